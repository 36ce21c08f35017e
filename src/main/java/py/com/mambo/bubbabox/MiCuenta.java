/*
 * Lets the client edit the stored profile and choose a branch. On creation the form is filled from
 * the cliente_json preference and the save button is held disabled. The same parameters are then
 * posted to /get_sucursales_and_paquetes, and that reply fills the branch spinner and turns the
 * button on. Saving posts the form to /guardar_cambios. One shared success listener tells the two
 * replies apart by words in their message; on a save it stores the updated profile and returns to
 * MainActivity.
 */
package py.com.mambo.bubbabox;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import py.com.mambo.bubbabox.system.Ctx;
import py.com.mambo.bubbabox.system.CtxSingleton;
import py.com.mambo.bubbabox.system.CustomObjectListeners;
import py.com.mambo.bubbabox.ui.MasterClass;
import py.com.mambo.bubbabox.ui.SucursalesListAdapter;

public class MiCuenta extends MasterClass{

    Ctx ctx;
    /**
     * Profile parsed from preferences; the branch reply compares its sucursal_id against each
     * branch id.
     */
    JSONObject cliente;
    EditText nombreEditText, cedulaEditText, emailEditText, celularEditText, codigoEditText;
    Spinner sucursalesSpinner;
    TextView tienePendientes;
    /**
     * Set only when a branch reply arrives; devolverGuardarCambios checks it for null to decide
     * whether saving may be allowed again.
     */
    JSONArray sucursalesJSONArray;
    Response.Listener<JSONObject> successListener;
    CustomObjectListeners customObjectListeners;
    ImageButton guardarCambiosImageButton;
    RelativeLayout progressBarLayoutMain;
    private static final int MI_CUENTA_ACTUALIZADA = 8706;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mi_cuenta);
        // MasterClass setup runs right after the layout is set and before the fields are looked
        // up.
        super.initialize(this);
        ctx = CtxSingleton.getInstance().ctx;

        // Order matters: views must exist before cargarDatosCliente fills them, and listeners must
        // exist before getSucursales sends its request.
        initViews();
        cargarDatosCliente();
        initListeners();
        getSucursales();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void guardarCambios(View view){
        // Each of the four editable fields needs at least one character; codigo is neither checked
        // nor sent.
        if(nombreEditText.getText().length() >= 1 && cedulaEditText.getText().length() >= 1 &&
                emailEditText.getText().length() >= 1 && celularEditText.getText().length() >= 1){
            if(isValidEmail(emailEditText.getText())) {
                progressBarLayoutMain.setVisibility(View.VISIBLE);
                // Disabling the button before sending blocks a second save while the first is
                // pending; the listener or the retry callback gives it back.
                guardarCambiosImageButton.setEnabled(false);
                guardarCambiosImageButton.setAlpha(0.5f);
                ctx.sendDataJson("/guardar_cambios", getSendParams(), successListener, customObjectListeners, 0);
            }else{
                ctx.displaySimpleInfoDialog(this, "Debe ingresar un email válido.");
            }
        }else{
            ctx.displaySimpleInfoDialog(this, "Debe completar todos los campos para guardar los cambios.");
        }
    }

    void initViews(){
        codigoEditText = findViewById(R.id.codigoEditText);
        nombreEditText = findViewById(R.id.nombreEditText);
        cedulaEditText = findViewById(R.id.cedulaEditText);
        emailEditText = findViewById(R.id.emailEditText);
        celularEditText = findViewById(R.id.celularEditText);
        sucursalesSpinner = findViewById(R.id.sucursalesSpinner);
        tienePendientes = findViewById(R.id.tienePendientes);
        guardarCambiosImageButton = findViewById(R.id.guardarCambiosImageButton);
        progressBarLayoutMain = findViewById(R.id.progressBarLayoutMain);
        // Starts disabled, so nothing can be saved before the branch list has loaded and the
        // spinner holds a selection.
        guardarCambiosImageButton.setEnabled(false);
        guardarCambiosImageButton.setAlpha(0.5f);
    }

    void cargarDatosCliente(){
        try {
            // A JSONException, for example a stored profile without cedula, stops filling at that
            // field; fields set before it keep their values and later ones stay empty.
            cliente = new JSONObject(ctx.preferences.getString("cliente_json", "no"));
            Log.d("CLIENTEJSON", cliente.toString());
            codigoEditText.setText(cliente.getString("codigo"));
            nombreEditText.setText(cliente.getString("nombre"));
            cedulaEditText.setText(cliente.getString("cedula"));
            emailEditText.setText(cliente.getString("email"));
            celularEditText.setText(cliente.getString("celular"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void getSucursales(){
        // Uses the same parameter builder as saving, so this request carries the values
        // cargarDatosCliente just loaded along with cliente_id.
        ctx.sendDataJson("/get_sucursales_and_paquetes", getSendParams(), successListener,
                customObjectListeners, 0);
    }

    /**
     * Método que crea todos los Listeners de la actividad
     */
    void initListeners(){
        successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d("response", response.toString());
                    if(response.has("status")&&response.getString("status").equals("success")) {
                        if (response.has("object")) {
                            //Sucursales
                            if(response.getString("message").contains("Sucursales")) {
                                JSONObject objeto = (JSONObject) response.get("object");
                                sucursalesJSONArray = objeto.getJSONArray("sucursales");
                                SucursalesListAdapter adapter = new SucursalesListAdapter(MiCuenta.this, sucursalesJSONArray);
                                sucursalesSpinner.setAdapter(adapter);
                                int posicion = 0;
                                // The last branch whose id equals the client's sucursal_id wins;
                                // with no match the spinner stays on position 0, the first entry.
                                for(int i= 0; i<sucursalesJSONArray.length(); i++){
                                    if( ((JSONObject)sucursalesJSONArray.get(i)).getInt("id") == cliente.getInt("sucursal_id")){
                                        posicion = i;
                                    }
                                }
                                sucursalesSpinner.setSelection(posicion);
                                // Pending items lock the branch choice, but saving the other
                                // fields is still enabled below.
                                if( objeto.getBoolean("hasPendientes")){
                                    sucursalesSpinner.setEnabled(false);
                                    sucursalesSpinner.setAlpha(0.5f);
                                    tienePendientes.setVisibility(View.VISIBLE);
                                }
                                guardarCambiosImageButton.setEnabled(true);
                                guardarCambiosImageButton.setAlpha(1f);
                            }
                            // A save reply stores the returned profile with commit, which writes
                            // synchronously before MainActivity starts and reads nombre and codigo
                            // back.
                            if(response.getString("message").contains("Tus")) {
                                Log.d("PREFS", "Guardando localmente");
                                JSONObject jsonobject = (JSONObject) response.get("object");
                                //stored to variables
                                SharedPreferences.Editor prefsEditor = ctx.preferences.edit();
                                prefsEditor.putString("cliente_json", jsonobject.toString());
                                prefsEditor.putString("nombre", jsonobject.getString("nombre") );
                                prefsEditor.putString("codigo", jsonobject.getString("codigo"));
                                prefsEditor.commit();
                                Intent mainIntent = new Intent(MiCuenta.this, MainActivity.class);
                                mainIntent.putExtra("message", response.get("message").toString());
                                startActivityForResult(mainIntent, MI_CUENTA_ACTUALIZADA);
                                finish();
                            }
                        }
                    }else{
                        devolverGuardarCambios();
                        ctx.displaySimpleInfoDialog(MiCuenta.this, response.getString("message"));
                    }
                } catch (JSONException e) {
                    Log.d("JSONError", "Ocurrió un error al parsear JSON");
                    e.printStackTrace();
                    // Unlike the failure branch, a parse error re-enables the button even when no
                    // branch list has loaded yet.
                    guardarCambiosImageButton.setEnabled(true);
                    guardarCambiosImageButton.setAlpha(1f);
                    ctx.displaySimpleInfoDialog(MiCuenta.this, "Ocurrió un error al parsear JSON");
                }

                // Runs after both the normal path and the catch path, so the overlay is hidden
                // once a reply has been handled.
                progressBarLayoutMain.setVisibility(View.GONE);
            }
        };

        customObjectListeners = new CustomObjectListeners();

        customObjectListeners.setVolleryListener( new CustomObjectListeners.VolleyListener(){
            @Override
            public void onRetryLimitReached() {
                devolverGuardarCambios();
                progressBarLayoutMain.setVisibility(View.GONE);
                Toast.makeText(MiCuenta.this, "Sin Conexión", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A failed request gives the Guardar button back; it stays off until the branches load.
     */
    void devolverGuardarCambios(){
        if (sucursalesJSONArray != null) {
            guardarCambiosImageButton.setEnabled(true);
            guardarCambiosImageButton.setAlpha(1f);
        }
    }

    private JSONObject getSendParams(){
        JSONObject jsonObject = new JSONObject();
        try {
            // The client id defaults to 1 when none is stored.
            jsonObject.put("cliente_id", ctx.preferences.getInt("cliente_id", 1));
            jsonObject.put("nombre", nombreEditText.getText());
            jsonObject.put("cedula", cedulaEditText.getText());
            jsonObject.put("email", emailEditText.getText());
            jsonObject.put("celular", celularEditText.getText());
            // The value comes from the adapter's item id for the selected row, so its meaning is
            // set by SucursalesListAdapter.
            jsonObject.put("sucursal_id", sucursalesSpinner.getSelectedItemId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
