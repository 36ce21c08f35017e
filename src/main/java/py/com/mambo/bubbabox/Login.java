/*
 * Signs a client in. The email and password go through the shared Ctx to /login, and the reply
 * decides between two outcomes: store the client profile in preferences and move on to
 * MainActivity, or show the server's message. onCreate must run initViews before initListeners,
 * because both listeners touch the form layout and the progress bar. disableButtons and
 * enableButtons bracket each request. Every failure path (bad status, failed parse, exhausted
 * retries) gives the form back, while a successful login leaves this screen.
 */
package py.com.mambo.bubbabox;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import py.com.mambo.bubbabox.system.Ctx;
import py.com.mambo.bubbabox.system.CtxSingleton;
import py.com.mambo.bubbabox.system.CustomObjectListeners;

public class Login extends AppCompatActivity {

    Ctx ctx;
    EditText emailEditText, passwordEditText;
    LinearLayout formLinearLayout;

    /**
     * ProgressBar que se muestra mientras la operación se esta ejecutando, por ejemplo, durante el login
     */
    ProgressBar mainProgressBar;

    /**
     * Handles every /login reply; it is built once in initListeners and reused for each attempt.
     */
    Response.Listener<JSONObject> successListener;
    /**
     * Carries the retry-limit callback, which is the network-failure path that restores the form
     * and reports no connection.
     */
    CustomObjectListeners customObjectListeners;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The shared Ctx supplies the preferences, server URL, dialogs and request sender used
        // throughout this screen.
        ctx = CtxSingleton.getInstance().ctx;
        initViews();
        initListeners();
    }

    void initViews(){
        formLinearLayout = findViewById(R.id.formLinearLayout);
        emailEditText = findViewById(R.id.emailEditText);
        passwordEditText = findViewById(R.id.passwordEditText);
        mainProgressBar = findViewById(R.id.mainProgressBar);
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
                    // A missing or non-success status falls to the else branch, which shows the
                    // server's message; if that reply has no message key, getString throws and the
                    // catch block runs instead.
                    if(response.has("status")&&response.getString("status").equals("success")) {
                        SharedPreferences.Editor prefsEditor = ctx.preferences.edit();
                        // Profile fields are stored only when the reply carries an object; getInt
                        // and getString throw on a missing id, nombre or codigo, so the catch runs
                        // before apply and none of the edits are saved.
                        if(response.has("object")) {
                            JSONObject jsonobject = response.getJSONObject("object");
                            //stored to variables
                            prefsEditor.putString("cliente_json", jsonobject.toString());
                            prefsEditor.putInt("cliente_id", jsonobject.getInt("id"));
                            prefsEditor.putString("nombre", jsonobject.getString("nombre") );
                            prefsEditor.putString("codigo", jsonobject.getString("codigo"));
                            prefsEditor.putBoolean("logueado", true);
                            prefsEditor.apply();
                        }
                        // A token key marks the push token as already sent, so MainActivity's
                        // checkToken skips sending it again.
                        if(response.has("token")){
                            enableButtons();
                            ctx.preferences.edit().putBoolean("token_enviado", true).apply();
                            Toast.makeText(Login.this, (String)response.get("message"), Toast.LENGTH_LONG).show();
                        }
                        // The greeting reads nombre back from preferences, so a reply without an
                        // object shows whatever name an earlier login stored, or an empty string.
                        Toast.makeText(Login.this, "Bienvenido "+ctx.preferences.getString("nombre", ""), Toast.LENGTH_SHORT).show();
                        Intent mainIntent = new Intent(Login.this, MainActivity.class);
                        startActivity(mainIntent);
                        // Finishing removes the login screen, so Back from MainActivity does not
                        // return here.
                        finish();
                    }else{
                        enableButtons();
                        ctx.displaySimpleInfoDialog(Login.this, response.getString("message"));
                    }
                } catch (JSONException e) {
                    Log.d("JSONError", "Ocurrió un error al parsear JSON");
                    enableButtons();
                    Toast.makeText(Login.this, "Ocurrió un error al parsear JSON", Toast.LENGTH_LONG).show();
                }
            }
        };

        customObjectListeners = new CustomObjectListeners();

        customObjectListeners.setVolleryListener( new CustomObjectListeners.VolleyListener(){
            @Override
            public void onRetryLimitReached() {
                enableButtons();
                Toast.makeText(Login.this, "Sin Conexión", Toast.LENGTH_SHORT).show();
            }
        });
    }

    void enableButtons() {
        // Only direct children of the form layout are checked, and the exact-class test matches
        // plain AppCompatButton and AppCompatImageButton, not their subclasses or buttons inside
        // nested layouts.
        for( int i=0; i<formLinearLayout.getChildCount(); i++ ) {
            View nextChild = formLinearLayout.getChildAt(i);
            Class<?> clase = nextChild.getClass();
            Log.d("OBJECT CLASS", clase.toString());
            if (clase.equals(AppCompatImageButton.class) || clase.equals(AppCompatButton.class)) {
                nextChild.setEnabled(true);
                nextChild.setAlpha(1);
            }
        }
        // Hiding the progress bar pairs with disableButtons showing it.
        mainProgressBar.setVisibility(View.GONE);
    }

    /**
     * Mirrors enableButtons: dims the matching buttons to half opacity and shows the progress bar
     * while a request is in flight.
     */
    void disableButtons(){
        for( int i=0; i<formLinearLayout.getChildCount(); i++ ) {
            View nextChild = formLinearLayout.getChildAt(i);
            Class<?> clase = nextChild.getClass();
            if (clase.equals(AppCompatImageButton.class) || clase.equals(AppCompatButton.class)) {
                nextChild.setEnabled(false);
                nextChild.setAlpha(0.5f);
            }
        }
        mainProgressBar.setVisibility(View.VISIBLE);
    }

    private JSONObject getSendParams(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", emailEditText.getText());
            jsonObject.put("password", passwordEditText.getText());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public void login(View view){
        // TextUtils.isEmpty treats only a zero-length field as missing; a field holding only
        // spaces passes and is sent as typed.
        if(!TextUtils.isEmpty(emailEditText.getText()) && !TextUtils.isEmpty(passwordEditText.getText())) {
            disableButtons();
            // The reply goes to successListener; when retries run out, customObjectListeners calls
            // onRetryLimitReached instead.
            ctx.sendDataJson("/login", getSendParams(), successListener,
                    customObjectListeners, 0);
        }else{
            ctx.displaySimpleInfoDialog(this, "Debe completar ambos campos para loguearse");
        }
    }

    /**
     * Both link handlers open the system browser on a path under ctx.rootServerUrl and leave the
     * form state untouched.
     */
    public void restaurarPassword(View view){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ctx.rootServerUrl+"/enviar_mail"));
        startActivity(intent);
    }

    public void registrate(View view){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ctx.rootServerUrl+"/registro"));
        startActivity(intent);
    }

}
