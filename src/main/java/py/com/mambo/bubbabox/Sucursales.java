/*
 * Lists branches or shipping addresses fetched from /get_sucursales. The tipo_sucursal extra,
 * "sucursal" by default, chooses which kind is requested and is passed on to the list adapter; the
 * value "oficina" also changes the screen title. onCreate wires the views and listeners before it
 * sends the single request. The success listener fills the list only when the reply's message
 * mentions Sucursales.
 */
package py.com.mambo.bubbabox;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import py.com.mambo.bubbabox.system.Ctx;
import py.com.mambo.bubbabox.system.CtxSingleton;
import py.com.mambo.bubbabox.system.CustomObjectListeners;
import py.com.mambo.bubbabox.ui.ListAdapterSucursales;
import py.com.mambo.bubbabox.ui.MasterClass;

public class Sucursales extends MasterClass {
    Ctx ctx;
    RelativeLayout progressBarLayoutMain;
    ListView sucursalesListView;
    TextView tituloSeccionTextView;
    String tipoSucursal;

    //Listeners
    CustomObjectListeners customObjectListeners;
    Response.Listener<JSONObject> successListener;
    JSONArray sucursalesJSONArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sucursales);
        super.initialize(this);

        ctx = CtxSingleton.getInstance().ctx;
        // Default used when no tipo_sucursal extra is given.
        tipoSucursal = "sucursal";

        if (getIntent().hasExtra("tipo_sucursal")){
            tipoSucursal = getIntent().getExtras().getString("tipo_sucursal");
        }
        Log.d("tipoSucursal", tipoSucursal);

        initViews();
        initListeners();

        getSucursales();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    void initViews(){
        progressBarLayoutMain = findViewById(R.id.progressBarLayoutMain);
        tituloSeccionTextView = findViewById(R.id.tituloSeccionTextView);
        sucursalesListView = findViewById(R.id.sucursalesListView);

        // Any value other than "oficina" keeps the title set in the layout.
        if (tipoSucursal.equals("oficina"))
            tituloSeccionTextView.setText("DIRECCIONES DE ENVÍO");
    }

    void getSucursales() {
        // Sent once from onCreate; returning to the screen does not refresh the list.
        ctx.sendDataJson("/get_sucursales", getSendParams(), successListener, customObjectListeners, 0);
    }

    void initListeners() {
        successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d("response", response.toString());
                    if (response.has("status")) {
                        if (response.getString("status").equals("success")) {
                            // Only a payload whose message contains "Sucursales" is shown; other
                            // success responses leave the list empty and show no message.
                            if (response.has("object") && response.getString("message").contains("Sucursales")) {
                                // Here object is read directly as an array, unlike /get_paquetes,
                                // where it holds one array per status.
                                sucursalesJSONArray = response.getJSONArray("object");
                                ListAdapterSucursales adapter = new ListAdapterSucursales(Sucursales.this, sucursalesJSONArray, tipoSucursal);
                                sucursalesListView.setAdapter(adapter);
                                sucursalesListView.setDivider(null);
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.d("JSONError", "Ocurrió un error al parsear JSON");
                    e.printStackTrace();
                    ctx.displaySimpleInfoDialog(Sucursales.this, "Ocurrió un error al parsear JSON");
                }
                // Runs after the try/catch, so the spinner hides for every response, whether it
                // parsed or not.
                progressBarLayoutMain.setVisibility(View.GONE);
            }
        };

        customObjectListeners = new CustomObjectListeners();
        customObjectListeners.setVolleryListener(new CustomObjectListeners.VolleyListener() {
            @Override
            public void onRetryLimitReached() {
                progressBarLayoutMain.setVisibility(View.GONE);
                Toast.makeText(Sucursales.this, "Sin Conexión", Toast.LENGTH_SHORT).show();
            }
        });
    }

    JSONObject getSendParams(){
        JSONObject sendJSONObject = new JSONObject();
        try {
            // The same tipoSucursal value is also given to ListAdapterSucursales, so the request
            // and the adapter see one kind.
            sendJSONObject.put("tipo_sucursal", tipoSucursal);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendJSONObject;
    }
}
