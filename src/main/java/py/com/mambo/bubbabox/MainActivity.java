/*
 * Home screen for a signed-in client: it shows the stored name and code, a banner from the server
 * and three package counters, and it hosts the navigation drawer. Each resume posts the stored
 * cliente_id to /get_paquetes. One shared success listener handles both that reply and the
 * /save_token reply sent by checkToken, telling them apart by the token key and the message text.
 * onCreate builds the views, menu, crash-report tags and listeners before checkToken sends
 * anything. onResume follows onCreate, so the package request always finds its listener built.
 */
package py.com.mambo.bubbabox;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import py.com.mambo.bubbabox.system.Ctx;
import py.com.mambo.bubbabox.system.CtxSingleton;
import py.com.mambo.bubbabox.system.CustomObjectListeners;
import py.com.mambo.bubbabox.ui.MenuHandling;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    Ctx ctx;
    TextView nombreClienteTextView, codigoClienteTextView, contadorCasilla, contadorTransito, contadorSucursal;
    MenuHandling menuHandling;
    CustomObjectListeners customObjectListeners;
    Response.Listener<JSONObject> successListener;
    RelativeLayout progressBarLayoutMain;
    private static final int MI_CUENTA_ACTUALIZADA = 8706;
    ImageButton bannerImageButton;

    //FIREBASE
    String TAG = "CHECK FB TOKEN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ctx = CtxSingleton.getInstance().ctx;
        // MiCuenta starts this screen with a message extra after a profile save, and this dialog
        // shows that text.
        if(getIntent().hasExtra("message")){
            ctx.displaySimpleInfoDialog(this, getIntent().getExtras().getString("message"));
        }
        initViews();
        initMenu();
        initCrashlytics();
        initListeners();
        checkToken();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, not only on first start, so the counters refresh
        // after visits to other screens.
        getPaquetes();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed without any action; every other item goes to the
        // superclass.
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Drawer navigation is delegated to MenuHandling, which receives this activity to act on.
        return menuHandling.onNavigationItemSelected(item, this);
    }

    public void goToPaquetes(View view){
        Intent intent = new Intent(this, Paquetes.class);
        // When the clicked view has a tag, its text is passed as the estado extra; an untagged
        // view starts Paquetes with no extra. This screen then finishes.
        if(view.getTag()!=null){
            intent.putExtra("estado", view.getTag().toString());
        }
        startActivity(intent);
        finish();
    }

    public void goToMain(View view){
        // Each goTo method starts its target only when this activity is not already an instance of
        // that class, then finishes this one.
        if( !MainActivity.class.isInstance(this))
        {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    public void goToMiCuenta(View view){
        if(!MiCuenta.class.isInstance(this)) {
            Intent intent = new Intent(this, MiCuenta.class);
            startActivity(intent);
            finish();
        }
    }

    public void goToContactenos(View view){
        if(!Contactenos.class.isInstance(this)) {
            Intent intent = new Intent(this, Contactenos.class);
            startActivity(intent);
            finish();
        }
    }

    void getPaquetes(){
        progressBarLayoutMain.setVisibility(View.VISIBLE);
        ctx.sendDataJson("/get_paquetes", getSendParams(), successListener, customObjectListeners, 0);
    }

    /**
     * Deletes depth first: children go before their directory because File.delete fails on a
     * directory that still has entries; the boolean results are ignored.
     */
    public static void deleteDirectoryTree(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteDirectoryTree(child);
            }
        }
        file.delete();
    }


    void initViews() {
        progressBarLayoutMain = findViewById(R.id.progressBarLayoutMain);
        nombreClienteTextView = findViewById(R.id.nombreClienteTextView);
        codigoClienteTextView = findViewById(R.id.codigoClienteTextView);
        contadorCasilla = findViewById(R.id.contadorCasilla);
        contadorTransito = findViewById(R.id.contadorTransito);
        contadorSucursal = findViewById(R.id.contadorSucursal);
        bannerImageButton = findViewById(R.id.bannerImageButton);

        // The fallback texts appear only when no login has stored nombre or codigo.
        nombreClienteTextView.setText(ctx.preferences.getString("nombre", "NOMBRE APELLIDO"));
        codigoClienteTextView.setText(ctx.preferences.getString("codigo", "BB12345"));
        // Empties the app cache directory, subdirectories included, on every creation of this
        // screen.
        deleteDirectoryTree( getCacheDir() );
        String url_banner = ctx.rootServerUrl+"/assets/banners/app_banner.png";
        Log.d("BANNER", url_banner);
        // The banner bypasses Picasso's memory cache and shows the placeholder drawable until the
        // image loads.
        Picasso.with(this).load(url_banner).
                skipMemoryCache().placeholder(R.drawable.banner_sin_conexion).into(
                bannerImageButton);
    }

    void initMenu(){
        menuHandling = new MenuHandling();
        menuHandling.initializeMenu(this);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    void initCrashlytics(){
        String nombre;
        try {
            // A parse failure or a missing nombre leaves the crash-report name empty instead of
            // stopping startup.
            JSONObject cliente_json = new JSONObject(ctx.preferences.getString("cliente_json", "{cliente:\"Hola\""));
            nombre = cliente_json.getString("nombre");
        } catch (JSONException e) {
            e.printStackTrace();
            nombre = "";
        } catch (Exception e) {
            e.printStackTrace();
            nombre = "";
        }
        // Crash reports are tagged with the stored client id (1 when none is stored) and the name
        // read above.
        Crashlytics.setString("cliente_id", ""+ctx.preferences.getInt("cliente_id", 1));
        Crashlytics.setString("nombre", nombre);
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
                    // Serves both /save_token and /get_paquetes replies; a token key records that
                    // the push token reached the server.
                    if(response.has("status")&&response.getString("status").equals("success")) {
                        if(response.has("token")){
                            ctx.preferences.edit().putBoolean("token_enviado", true).apply();
                        }
                        //Paquetes
                        if(response.has("object") && response.getString("message").contains("Paquetes")) {
                            JSONObject objeto = (JSONObject) response.get("object");
                            JSONArray arrayCasilla = objeto.getJSONArray("casilla");
                            JSONArray arrayTransito = objeto.getJSONArray("transito");
                            JSONArray arraySucursal = objeto.getJSONArray("sucursal");
                            contadorCasilla.setText(""+arrayCasilla.length());
                            contadorTransito.setText(""+arrayTransito.length());
                            contadorSucursal.setText(""+arraySucursal.length());

                        }
                    }else{
                        Log.d("OBJECT", "" + response.opt("object"));
                        ctx.displaySimpleInfoDialog(MainActivity.this, response.getString("message"));
                    }
                    // Hidden on every parsed reply; because the token and package requests share
                    // this listener, whichever reply arrives first hides it.
                    progressBarLayoutMain.setVisibility(View.GONE);
                } catch (JSONException e) {
                    Log.d("JSONError", "Ocurrió un error al parsear JSON");
                    progressBarLayoutMain.setVisibility(View.GONE);
                    Toast.makeText(MainActivity.this, "Ocurrió un error al parsear JSON", Toast.LENGTH_LONG).show();
                }
            }
        };

        customObjectListeners = new CustomObjectListeners();

        customObjectListeners.setVolleryListener( new CustomObjectListeners.VolleyListener(){
            @Override
            public void onRetryLimitReached() {
                progressBarLayoutMain.setVisibility(View.GONE);
                ctx.displaySimpleInfoDialog(MainActivity.this,"Sin conexión");
            }
        });
    }

    private JSONObject getSendParams(){
        JSONObject jsonObject = new JSONObject();
        try {
            // Falls back to client id 1 when preferences hold none, the same default used
            // elsewhere in this class.
            jsonObject.put("cliente_id", ctx.preferences.getInt("cliente_id", 1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    void checkToken(){
        // Skipped once a reply with a token key has set token_enviado; until then, each creation
        // subscribes again and resends the token.
        if(!ctx.preferences.getBoolean("token_enviado", false)) {
            if (checkPlayServices()) {
                subscribe();
                String token = FirebaseInstanceId.getInstance().getToken();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("cliente_id", ctx.preferences.getInt("cliente_id", 1));
                    jsonObject.put("token", token);
                    Log.d("jsontoken", jsonObject.toString());
                    // The reply goes through successListener, which stores token_enviado when the
                    // server returns a token key.
                    ctx.sendDataJson("/save_token", jsonObject, successListener,
                            customObjectListeners, 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, "Notificaciones no activadas", Toast.LENGTH_LONG).show();
            }
        }
    }

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Returns true only on SUCCESS; an error the user can resolve also shows the Play services
     * dialog, but the result is still false, so this pass skips registration.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            }
            return false;
        }
        return true;
    }

    private void subscribe() {
        // Every device that passes the Play services check joins the news topic before its token
        // is sent.
        FirebaseMessaging.getInstance().subscribeToTopic("news");
        String msg = getString(R.string.msg_subscribed);
        Log.d(TAG, msg);
    }

}
