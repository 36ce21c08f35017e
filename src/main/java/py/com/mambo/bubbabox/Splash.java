/*
 * Startup screen that decides where the app goes next. Each onResume first checks permissions.
 * Once they are granted, init reads the "logueado" preference and either opens Login after a
 * one-second delay or compares the installed version name with one fetched by a background task. A
 * matching or unavailable latest version leads to the main flow, where launch extras pick Paquetes
 * with an estado or MainActivity with a message; a different version shows a non-cancelable update
 * dialog instead. onPause clears the handler and cancels the task, so the whole sequence starts
 * over on the next onResume.
 */
package py.com.mambo.bubbabox;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.Response;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import py.com.mambo.bubbabox.system.Ctx;
import py.com.mambo.bubbabox.system.CustomObjectListeners;

public class Splash extends AppCompatActivity {
    Ctx ctx;
    /**
     * Delay in milliseconds before either navigation.
     */
    private final int SPLASH_DISPLAY_LENGTH = 1000;
    CustomObjectListeners customObjectListeners;
    ProgressBar mainProgressBar;
    Response.Listener<JSONObject> successListener;
    Dialog dialog;
    String currentVersion, latestVersion;
    /**
     * Created on the main thread; both delayed navigations post here, so onPause can drop them
     * with one call.
     */
    Handler handler = new Handler();
    GetLatestVersion getLatestVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // A new Ctx is built here rather than taken from CtxSingleton as the other screens do.
        ctx = new Ctx(this);

        mainProgressBar = findViewById(R.id.mainProgressBar);

        // Logs every stored preference; init repeats this each time it finds permissions granted.
        Map<String, ?> allEntries = ctx.preferences.getAll();
        Log.d("map values", allEntries.toString());
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            Log.d("map values", entry.getKey() + ": " + entry.getValue().toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //check permissions on resume of app
        if (!ctx.tienePermisosOtorgados(this)) {
            Log.d("denegado", "denegado");
            // init is not called on this path, so navigation only starts from an onResume that
            // finds permissions granted.
            ctx.pedirTodosLosPermisos(this);
        } else {
            Log.d("otorgado", "otorgado");
            init();
        }
    }

    /**
     * Stops the pending start and version check; onResume runs init again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Passing null removes every pending callback, cancelling a scheduled move to Login or to
        // the main flow.
        handler.removeCallbacksAndMessages(null);
        if (getLatestVersion != null) {
            // A cancelled task does not reach onPostExecute, so no navigation or dialog follows
            // from it.
            getLatestVersion.cancel(true);
        }
    }

    void init() {
        Map<String, ?> allEntries = ctx.preferences.getAll();
        Log.d("map values", allEntries.toString());
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            Log.d("map values", entry.getKey() + ": " + entry.getValue().toString());
        }

        // A missing preference counts as not logged in.
        Boolean ya_registrado = ctx.preferences.getBoolean("logueado", false);


        // Only logged-in users go through the version check; everyone else goes straight to Login.
        if (ya_registrado) {
            getCurrentVersion();
        }
        else
            waitAndGoLogin();
    }

    void waitAndGoLogin() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Splash.this, Login.class);
                startActivity(intent);
                finish();
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    void waitAndGoMain() {
        mainProgressBar.setVisibility(View.GONE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i;
                // Extras come from the launching intent. "data" takes precedence over "title", and
                // with neither the plain MainActivity opens.
                if (getIntent().getExtras() != null){
                    if (getIntent().hasExtra("data")) {
                        i = new Intent(Splash.this, Paquetes.class);
                        String data = getIntent().getExtras().get("data").toString();
                        String estado = null;
                        try{
                            JSONObject jsonObject = new JSONObject(data);
                            String estadoId = jsonObject.getString("estado_id");
                            // default sits before case "1", so any estado_id other than "4" yields
                            // casilla, and "4" yields sucursal. A malformed data string or a
                            // missing estado_id leaves estado null.
                            switch (estadoId){
                                default:
                                case "1"://casilla
                                    estado = "casilla";
                                    break;
                                case "4"://sucursal
                                    estado = "sucursal";
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        i.putExtra("estado", estado);
                    } else if (getIntent().hasExtra("title")){
                        i = new Intent(Splash.this, MainActivity.class);
                        String message = getIntent().getExtras().get("title").toString();
                        i.putExtra("message", message);
                    } else
                        i = new Intent(Splash.this, MainActivity.class);
                } else
                    i = new Intent(Splash.this, MainActivity.class);
                // finish removes the splash from the back stack, so Back from the next screen does
                // not return here.
                startActivity(i);
                finish();
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    /**
     * Reads the installed version name and starts the check for the latest version
     */
    private void getCurrentVersion() {
        PackageInfo pInfo = null;

        try {
            pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        // currentVersion is the package's versionName and is later compared as text.
        currentVersion = pInfo.versionName;

        getLatestVersion = new GetLatestVersion();
        getLatestVersion.execute();
    }

    /**
     * Using Jsoup to get the latest app version from the version server
     */
    private class GetLatestVersion extends AsyncTask<String, String, JSONObject> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                //The version server returns the latest version as the page body
                Document doc = Jsoup.connect("http://version-check.example/check_version.php?id=py.com.mambo.bubbabox").get();
                // The HTML of the page body becomes latestVersion. Any failure is only logged and
                // leaves the field unchanged, null if no fetch has ever succeeded.
                latestVersion = doc.getElementsByTag("body").html();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The returned object is empty; the actual result travels through the latestVersion
            // field, which AsyncTask makes visible to onPostExecute on the main thread.
            return new JSONObject();
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            Log.d("currentVersion: ", "" + currentVersion);
            Log.d("latestVersion: ", "" + latestVersion);
            // With no fetched version the check is skipped and the app proceeds.
            if(latestVersion!=null){
                // Any difference, not only an older install, counts as an update, compared
                // ignoring case. For example, 1.2 installed against 1.3 fetched shows the dialog
                // and never calls waitAndGoMain.
                if (!currentVersion.equalsIgnoreCase(latestVersion)){
                    if(!isFinishing()){
                        showUpdateDialog();
                    }
                }
                else {
                    waitAndGoMain();
                }
            }
            else {
                waitAndGoMain();
            }

            super.onPostExecute(jsonObject);
        }
    }

    /**
     * Method to show the update dialog
     */
    private void showUpdateDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("¡Actualización disponible!");
        alertDialogBuilder.setMessage("Se recomienda actualizar la aplicación para una mejor experiencia de usuario");
        alertDialogBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Opens this package's store page through the market scheme, falling back
                        // to the web store page when no app handles that scheme.
                        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        dialog.dismiss();
                    }
                });
        // Back and outside taps cannot dismiss the dialog; Ok is the only way out of it.
        alertDialogBuilder.setCancelable(false);

        dialog = alertDialogBuilder.show();
    }

}
