/*
 * Shows a contact form and sends it to the server. enviarMensaje checks that name, phone, email
 * and message are filled and that the email passes isValidEmail. It then disables the button and
 * posts all six fields, plus the stored cliente_id, as JSON to /enviar_mensaje through
 * ctx.sendDataJson. onCreate must run initViews and initListeners before any send, because
 * enviarMensaje reads the view fields and passes the listener fields. A success response opens
 * MainActivity with the server's message and closes this screen.
 */
package py.com.mambo.bubbabox;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import py.com.mambo.bubbabox.system.Ctx;
import py.com.mambo.bubbabox.system.CtxSingleton;
import py.com.mambo.bubbabox.system.CustomObjectListeners;
import py.com.mambo.bubbabox.ui.MasterClass;

public class Contactenos extends MasterClass {

    Ctx ctx;
    Response.Listener<JSONObject> successListener;
    CustomObjectListeners customObjectListeners;


    EditText nombreEditText;
    EditText empresaEditText;
    EditText telefonoEditText;
    EditText emailEditText;
    EditText asuntoEditText;
    EditText mensajeEditText;
    ImageButton enviarImageButton;

    RelativeLayout progressBarLayoutMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactenos);
        super.initialize(this);
        // Shared Ctx from the singleton; this screen uses it for dialogs, stored preferences and
        // the network send.
        ctx = CtxSingleton.getInstance().ctx;

        initViews();
        initListeners();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    void initViews(){
        nombreEditText = findViewById(R.id.nombreEditText);
        empresaEditText = findViewById(R.id.empresaEditText);
        telefonoEditText = findViewById(R.id.telefonoEditText);
        emailEditText = findViewById(R.id.emailEditText);
        asuntoEditText = findViewById(R.id.asuntoEditText);
        mensajeEditText = findViewById(R.id.mensajeEditText);
        enviarImageButton = findViewById(R.id.enviarImageButton);
        progressBarLayoutMain = findViewById(R.id.progressBarLayoutMain);
    }

    /**
     * Takes a View so it can act as a click handler; the view itself is never read.
     */
    public void enviarMensaje(View view){

        // Only these four fields are required, so empresa and asunto may be empty; a field holding
        // only spaces still counts as filled.
        if(nombreEditText.getText().length() < 1 ||
                telefonoEditText.getText().length() < 1 ||
                emailEditText.getText().length() < 1 ||
                mensajeEditText.getText().length() < 1
                ){
            ctx.displaySimpleInfoDialog(this, "Debe completar todos los campos obligatorios.");
            return;
        }

        if(!isValidEmail(emailEditText.getText())){
            ctx.displaySimpleInfoDialog(this, "Debe ingresar un email válido.");
            return;
        }



        // The button stays disabled while the request is in flight. The non-success branch of
        // successListener and the retry limit turn it back on.
        enviarImageButton.setEnabled(false);
        enviarImageButton.setAlpha(0.5f);
        progressBarLayoutMain.setVisibility(View.VISIBLE);
        ctx.sendDataJson("/enviar_mensaje", getSendParams(), successListener, customObjectListeners, 0);
    }

    void initListeners(){
        successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d("response", response.toString());

                    // A missing status or any value other than success falls to the else branch,
                    // where a missing message throws and lands in the catch.
                    if(response.has("status") && response.getString("status").equals("success")){

                        Intent intent = new Intent(Contactenos.this, MainActivity.class);
                        // If message is absent, get throws JSONException, the catch shows a toast,
                        // and the screen stays open.
                        intent.putExtra("message", response.get("message").toString());
                        startActivity(intent);
                        finish();
                    }else{
                        enviarImageButton.setEnabled(true);
                        enviarImageButton.setAlpha(1f);
                        ctx.displaySimpleInfoDialog(Contactenos.this, response.getString("message"));
                    }
                } catch (JSONException e) {
                    Log.d("JSONError", "Ocurrió un error al parsear JSON");
                    e.printStackTrace();
                    Toast.makeText(Contactenos.this, "Ocurrió un error al parsear JSON", Toast.LENGTH_LONG).show();
                }
                // Runs after either branch and after a parse error, so the progress overlay never
                // stays on once a response arrives.
                progressBarLayoutMain.setVisibility(View.GONE);
            }
        };



        customObjectListeners = new CustomObjectListeners();

        customObjectListeners.setVolleryListener(
                new CustomObjectListeners.VolleyListener() {
                    @Override
                    public void onRetryLimitReached() {
                        enviarImageButton.setEnabled(true);
                        enviarImageButton.setAlpha(1f);
                        progressBarLayoutMain.setVisibility(View.GONE);
                        Toast.makeText(Contactenos.this, "Sin Conexión", Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    JSONObject getSendParams() {
        JSONObject jsonObject = new JSONObject();
        try {


            // Falls back to cliente_id 1 when no value is stored in preferences.
            jsonObject.put("cliente_id", ctx.preferences.getInt("cliente_id", 1));
            jsonObject.put("nombre", nombreEditText.getText());
            jsonObject.put("empresa", empresaEditText.getText());
            jsonObject.put("telefono", telefonoEditText.getText());
            jsonObject.put("email", emailEditText.getText());
            jsonObject.put("asunto", asuntoEditText.getText());
            jsonObject.put("mensaje", mensajeEditText.getText());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
