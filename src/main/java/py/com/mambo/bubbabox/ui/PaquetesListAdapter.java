/*
 * Turns a JSONArray of package objects into list rows showing description, weight and cost.
 * Tapping a row shows a dialog with the full detail text through the Ctx held by CtxSingleton. A
 * new row layout is inflated on every getView call. The click handler casts the context to
 * Paquetes, so the adapter is meant for that screen.
 */
package py.com.mambo.bubbabox.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import py.com.mambo.bubbabox.Paquetes;
import py.com.mambo.bubbabox.R;
import py.com.mambo.bubbabox.system.Ctx;
import py.com.mambo.bubbabox.system.CtxSingleton;

public class PaquetesListAdapter extends BaseAdapter {

    private Context mContext;
    private JSONArray paquetesJSONArray;
    Ctx ctx;


    public PaquetesListAdapter(Context unContext, JSONArray unJSONArray) {
        this.mContext = unContext;
        this.paquetesJSONArray = unJSONArray;
        // Read once at construction, so CtxSingleton must already hold its ctx when the adapter is
        // built.
        ctx = CtxSingleton.getInstance().ctx;

    }

    @Override
    public int getCount() {
        return this.paquetesJSONArray.length();
    }

    @Override
    public Object getItem(int position) {

        // Stays the Integer 0 if get throws, for example for a position outside the array.
        Object paqueteObject = 0;
        try {
            paqueteObject = this.paquetesJSONArray.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return paqueteObject;
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = LayoutInflater.from(this.mContext);

        LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.paquete_row, null);

        try {
            // Elements must be JSONObjects. A missing key throws JSONException, which is caught
            // below. The row is then returned partly filled and without a click listener.
            JSONObject paqueteJSONObject = (JSONObject) this.paquetesJSONArray.get(position);

            TextView descripcionPaqueteTextView = linearLayout.findViewById(R.id.descripcionPaqueteTextView);
            descripcionPaqueteTextView.setText(paqueteJSONObject.getString("descripcion"));

            TextView pesoPaqueteTextView = linearLayout.findViewById(R.id.pesoPaqueteTextView);
            // Only the displayed weight swaps the decimal point for a comma: "2.5" shows as "2,5
            // Kg.", while the dialog text keeps "2.5".
            pesoPaqueteTextView.setText(paqueteJSONObject.getString("peso").replace(".", ",") + " Kg.");

            TextView costoPaqueteTextView = linearLayout.findViewById(R.id.costoPaqueteTextView);
            costoPaqueteTextView.setText("U$D " + paqueteJSONObject.getString("costo"));

            // Built once per row and captured as a final local by the click listener below.
            final String detallePaquete = "Descripci\u00f3n: " + paqueteJSONObject.getString("descripcion") + '\n' + '\n'
                    + "Peso: " + paqueteJSONObject.getString("peso") + " Kg" + '\n' + '\n'
                    + "Costo: " + "U$D " + paqueteJSONObject.getString("costo") + '\n' + '\n'
                    + "Tipo de carga: " + paqueteJSONObject.getString("tipo_carga") + '\n' + '\n'
                    + "Procedencia: " + paqueteJSONObject.getString("procedencia") + '\n' + '\n'
                    + "Tracking: " + paqueteJSONObject.getString("tracking");


            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Throws ClassCastException if mContext is not a Paquetes activity; "left" is
                    // passed through unchanged to the dialog call.
                    ctx.displaySimpleInfoDialog((Paquetes)mContext, detallePaquete, "left");
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return linearLayout;
    }
}
