/*
 * Turns a JSONArray of branch objects into rows showing each "nombre". Item ids come from each
 * object's "id" field. getDropDownView reuses the same row layout with its own text and background
 * colors, for use in a drop-down such as a Spinner.
 */
package py.com.mambo.bubbabox.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import py.com.mambo.bubbabox.R;

public class SucursalesListAdapter extends BaseAdapter {

    Context mContext;

    JSONArray sucursalesJSONArray;

    public SucursalesListAdapter(Context unContext, JSONArray unJSONArray){
        mContext = unContext;
        sucursalesJSONArray = unJSONArray;
    }

    @Override
    public int getCount() {
        return sucursalesJSONArray.length();
    }

    @Override
    public Object getItem(int position) {

        // Returned as null if get throws, for example for a position outside the array.
        Object sucursalObject = null;
        try {
            sucursalObject =  sucursalesJSONArray.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sucursalObject;
    }

    @Override
    public long getItemId(int position) {

        long sucursalId = 0;
        try {
            JSONObject sucursalJSONObject = (JSONObject) sucursalesJSONArray.get(position);
            // For {"id":7, ...} this yields 7. A missing or non-numeric id throws, and 0 is
            // returned instead.
            sucursalId = sucursalJSONObject.getInt("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sucursalId;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = LayoutInflater.from(mContext);

        LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.sucursal_row, null);

        try {
            // Any JSONException leaves the freshly inflated row with its layout's default text.
            JSONObject sucursalJSONObject = (JSONObject) sucursalesJSONArray.get(position);
            TextView sucursalTextView = linearLayout.findViewById(R.id.sucursalTextView);
            sucursalTextView.setText(sucursalJSONObject.getString("nombre"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return linearLayout;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Passing null means nothing is recycled. BaseAdapter's default getDropDownView delegates
        // to getView, so a new sucursal_row is inflated and filled, then only its colors are
        // changed here.
        convertView = super.getDropDownView(position, null, parent);
        TextView textView = convertView.findViewById(R.id.sucursalTextView);
        textView.setTextColor(Color.BLACK);
        // parseColor accepts an 8-digit string as ARGB and throws IllegalArgumentException on a
        // malformed one.
        textView.setBackgroundColor(Color.parseColor("#FFFFFFEE"));
        return convertView;
    }
}
