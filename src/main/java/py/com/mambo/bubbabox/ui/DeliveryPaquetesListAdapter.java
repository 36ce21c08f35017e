/*
 * Turns a JSONArray of package objects into list rows, each with a checkbox and a label of the
 * form "descripcion - tracking". Each getView call inflates a new row and ignores the recycled
 * view it is given.
 */
package py.com.mambo.bubbabox.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import py.com.mambo.bubbabox.R;

public class DeliveryPaquetesListAdapter extends BaseAdapter {
    private Context mContext;
    private JSONArray paquetesJSONArray;

    public DeliveryPaquetesListAdapter(Context context, JSONArray array) {
        mContext = context;
        paquetesJSONArray = array;
    }

    @Override
    public int getCount() {
        return paquetesJSONArray.length();
    }

    @Override
    public Object getItem(int i) {
        try {
            return paquetesJSONArray.get(i);
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with no parent on each call, so rows are never reused and any checkbox state is
        // lost once a row is rebuilt.
        LinearLayout paqueteRow = (LinearLayout) inflater.inflate(R.layout.paquete_row, null);
        try {
            JSONObject paqueteJSONObject = (JSONObject) paquetesJSONArray.get(i);
            final CheckBox checkBox = paqueteRow.findViewById(R.id.paqueteCheckbox);
            // The checked state stays only in this row's CheckBox. It is not written back into the
            // JSON array.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            TextView descripcionPaqueteTextView = paqueteRow.findViewById(R.id.descripcionPaqueteTextView);
            // For {"descripcion":"Shoes","tracking":"X1"} the label reads "Shoes - X1". A missing
            // key throws JSONException, which is caught, and the row is returned with its label
            // unset.
            descripcionPaqueteTextView.setText(paqueteJSONObject.getString("descripcion") + " - " + paqueteJSONObject.getString("tracking"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return paqueteRow;
    }
}
