/*
 * Shows branch or office entries from a JSONArray. tipoSucursal "sucursal" uses sucursal_list_row,
 * and any other value uses oficina_list_row. Address, phone and email are hidden when their JSON
 * value is null. For "oficina" the observaciones text is also filled in and the email view is
 * always shown.
 */
package py.com.mambo.bubbabox.ui;

import android.content.Context;
import android.util.Log;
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

public class ListAdapterSucursales extends BaseAdapter {
    private Context mContext;
    private JSONArray sucursalesJSONArray;
    /**
     * Must not be null, since getView calls equals on it. A value other than "sucursal" and
     * "oficina" gets the office layout but no observaciones.
     */
    private String tipoSucursal;

    public ListAdapterSucursales(Context context, JSONArray array, String tipo) {
        mContext = context;
        sucursalesJSONArray = array;
        tipoSucursal = tipo;
    }

    @Override
    public int getCount() {
        return sucursalesJSONArray.length();
    }

    @Override
    public Object getItem(int i) {
        try {
            return sucursalesJSONArray.get(i);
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        LinearLayout sucursalRow;
        if (tipoSucursal.equals("sucursal"))
            sucursalRow = (LinearLayout) inflater.inflate(R.layout.sucursal_list_row, null);
        else
            sucursalRow = (LinearLayout) inflater.inflate(R.layout.oficina_list_row, null);
        try {
            JSONObject itemJSONObject = (JSONObject) sucursalesJSONArray.get(i);
            TextView nombreTextView = sucursalRow.findViewById(R.id.nombreTextView);
            // toUpperCase() follows the device's default locale.
            nombreTextView.setText(itemJSONObject.getString("nombre").toUpperCase());
            TextView direccionTextView = sucursalRow.findViewById(R.id.direccionTextView);
            // org.json's getString returns the text "null" for a JSON null, never a Java null, so
            // the "null" comparison is the check that hides the view. A missing key throws, and
            // the rest of the row stays as the layout left it.
            if (itemJSONObject.getString("direccion") != null && !itemJSONObject.getString("direccion").equals("null"))
                direccionTextView.setText("" + itemJSONObject.getString("direccion"));
            else
                direccionTextView.setVisibility(View.GONE);
            TextView telefonoTextView = sucursalRow.findViewById(R.id.telefonoTextView);
            if (itemJSONObject.getString("telefono") != null && !itemJSONObject.getString("telefono").equals("null"))
                telefonoTextView.setText("" + itemJSONObject.getString("telefono"));
            else
                telefonoTextView.setVisibility(View.GONE);
            TextView emailTextView = sucursalRow.findViewById(R.id.emailTextView);
            if (itemJSONObject.getString("email") != null && !itemJSONObject.getString("email").equals("null"))
                emailTextView.setText("" + itemJSONObject.getString("email"));
            else
                emailTextView.setVisibility(View.GONE);

            if (tipoSucursal.equals("oficina")) {
                // Shows the email view again even when the check above hid it for a null value.
                emailTextView.setVisibility(View.VISIBLE);
                Log.d("OFICINA", "Debe cargar la observacion");
                TextView observacionesTextView = sucursalRow.findViewById(R.id.observacionesTextView);
                // Replaces every "Importante: a" with "A", so "Importante: abierto" becomes
                // "Abierto". A missing "observaciones" key throws, and the error is caught and
                // logged.
                observacionesTextView.setText(itemJSONObject.getString("observaciones").replace("Importante: a", "A"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sucursalRow;
    }
}
