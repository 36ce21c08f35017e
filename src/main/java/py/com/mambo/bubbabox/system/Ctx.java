/*
 * Holds shared app state, one per app through CtxSingleton, and offers helpers used across
 * screens. The state is a SharedPreferences file, two SimpleDateFormats, a Joda formatter, the
 * server URLs and a Volley queue that is created on first use. Permission helpers check and
 * request runtime permissions. Dialog helpers build a CustomMessageDialog with a see-through
 * window background. sendDataJson POSTs JSON to a path under serverUrl with an HTTP Basic header
 * and resends failed requests on its own, one second apart, until MAX_RETRY_COUNT is reached. Then
 * it calls the caller's VolleyListener.
 */
package py.com.mambo.bubbabox.system;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

import py.com.mambo.bubbabox.ui.CustomMessageDialog;

public class Ctx {

    public SharedPreferences preferences;
    /**
     * Timeout per Volley attempt in milliseconds: 120000 ms is two minutes.
     */
    public int MY_SOCKET_TIMEOUT_MS = 120000;
    /**
     * Limit on manual resends in sendDataJson. A call that starts with retryCount 0 is sent with
     * counts 0 through 5, so six times in all, before giving up.
     */
    public int MAX_RETRY_COUNT = 5;
    public String rootServerUrl = "https://api-server.example";
    /**
     * Built once, when the field is set up, so a later change to rootServerUrl does not change
     * serverUrl.
     */
    public String serverUrl = rootServerUrl + "/api";
    /**
     * Reads and writes timestamps such as "2000-01-31 13:05:09", with a 24-hour clock and seconds.
     */
    public DateTimeFormatter jodaDbFormatter;
    SimpleDateFormat dateTimeFormat, dateFormat;
    Context _context;
    /**
     * Null until the first sendDataJson call. After that, every request from this Ctx goes through
     * this one queue.
     */
    RequestQueue queue;

    public Ctx(Context context) {
        preferences = context.getSharedPreferences("bubbabox", Context.MODE_MULTI_PROCESS);
        Locale py = new Locale("es_PY");
        // The single "H" prints hours without padding, so 9:05 prints as "9:05", not "09:05".
        dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy H:mm", py);
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", py);
        _context = context;

        jodaDbFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Returns true below API 23, or when context or permissions is null, because runtime grants
     * only exist from API 23 on. Otherwise it stops at the first permission not granted and
     * returns false. An empty list gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Checks only INTERNET, not the storage and camera permissions that pedirTodosLosPermisos asks
     * for.
     */
    public boolean tienePermisosOtorgados(Activity contexto) {
        if (Ctx.hasPermissions(contexto, Manifest.permission.INTERNET))
            return true;
        else
            return false;
    }

    public void pedirTodosLosPermisos(Activity activity) {
        String[] PERMISSIONS = {Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (!Ctx.hasPermissions(activity, PERMISSIONS)) {
            // Request code 1 identifies this request when the result reaches the activity's
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, PERMISSIONS, 1);
        }
    }

    public void displaySimpleInfoDialog(Activity activity, String contenido) {
        // Info mode takes no action text or listener. The dialog's own close button dismisses it.
        CustomMessageDialog dialog = new CustomMessageDialog(activity, contenido, "", "info", null);
        // The window background is made transparent so that only the layout's own drawing shows
        // around the content.
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    public void displaySimpleInfoDialog(Activity activity, String contenido, String alineacion) {
        // The extra alignment value goes to the dialog: "left" aligns left and grays the text, and
        // any other value aligns right.
        CustomMessageDialog dialog = new CustomMessageDialog(activity, contenido, "", "info", null, alineacion);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    public void displayActionDialog(Activity activity, String contenido, String textoBoton, View.OnClickListener clickListener) {
        // The listener is set on the dialog's action button, which carries the dialog as its tag,
        // so the listener can reach the dialog and dismiss it.
        CustomMessageDialog dialog = new CustomMessageDialog(activity, contenido, textoBoton, "action", clickListener);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * url is a path appended to serverUrl, for example "/save_token". params must not be null,
     * since it is logged and sent as the body. Outside callers pass retryCount 0, and only the
     * error handler below raises it.
     */
    public void sendDataJson(final String url, final JSONObject params, final Response.Listener<JSONObject> successListener, final CustomObjectListeners customObjectListeners, final int retryCount) {

        if (queue == null) {
            queue = Volley.newRequestQueue(_context);
        }
        String fullUrl = serverUrl + url;
        Log.d("sendDataJson url", fullUrl);
        Log.d("sendDataJson paramas", params.toString());

        // Without a caller listener, the response is only logged
        Response.Listener<JSONObject> listener = successListener;
        if (successListener == null) {
            listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("ctx send data", "" + response.toString());
                }
            };
        }

        // A final copy is needed so the anonymous classes can use it. Resends reuse the resolved
        // listener, the logging one included.
        final Response.Listener<JSONObject> finalSuccessListener = listener;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, fullUrl, params, finalSuccessListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("send data json", "Error: " + error.getMessage());
                // On failure the same call is made again one second later with retryCount + 1,
                // which builds a new request. Volley delivers errors on the main thread, which
                // gives the CountDownTimer the looper it needs.
                if (retryCount < MAX_RETRY_COUNT) {
                    new CountDownTimer(1000, 1000) {
                        @Override
                        public void onTick(long l) {
                        }

                        @Override
                        public void onFinish() {
                            sendDataJson(url, params, finalSuccessListener, customObjectListeners, retryCount + 1);
                        }
                    }.start();
                } else {
                    // A CustomObjectListeners passed in here must have volleryListener set,
                    // because it is called without a null check.
                    if (customObjectListeners != null) {
                        customObjectListeners.volleryListener.onRetryLimitReached();
                    } else {
                        Log.d("ctx send data", "sin internet");
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return new HashMap<>();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // The credential pair is encoded again for each request. NO_WRAP keeps the Base64
                // text free of line breaks, which a header value can't contain.
                String creds = String.format("%s:%s", "api-user@mail.example", "PASSWORD_PLACEHOLDER");
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", auth);
                return headers;
            }
        };

        // A maxRetries of 1 lets Volley itself retry a timed-out attempt once before
        // onErrorResponse runs. With the six manual sends, this allows up to twelve network
        // attempts.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsObjRequest);
    }
}
