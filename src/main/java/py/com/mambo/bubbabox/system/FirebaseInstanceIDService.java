/*
 * Responds to a Firebase token refresh by posting the new token, with the stored cliente_id as
 * usuario_id, to "/save_token" through the shared Ctx. The success and retry-limit listeners are
 * built once, in the constructor, and reused on each refresh. A response that contains "token"
 * sets the "token_enviado" preference to true.
 */
package py.com.mambo.bubbabox.system;

import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Response;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    Response.Listener<JSONObject> successListener;
    CustomObjectListeners customObjectListeners;
    /**
     * Set in sendRegistrationToServer before the request is sent, so the success listener, which
     * reads it, finds it ready.
     */
    Ctx ctx;
    JSONObject jsonObject = new JSONObject();

    public FirebaseInstanceIDService() {
        initListeners();
    }

    @Override
    public void onTokenRefresh() {
        sendRegistrationToServer();
    }

    private void sendRegistrationToServer() {
        ctx = CtxSingleton.getInstance().ctx;
        // With no saved client, nothing is sent. Because contains() is checked first, the default
        // value 1 for getInt is never used.
        if (ctx.preferences.contains("cliente_id")) {
            String token = FirebaseInstanceId.getInstance().getToken();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("usuario_id", ctx.preferences.getInt("cliente_id", 1));
                jsonObject.put("token", token);

                // Starting at retryCount 0 gives the full run of resends in Ctx.
                ctx.sendDataJson("/save_token", jsonObject, successListener, customObjectListeners, 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    void initListeners() {
        successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.has("token")) {
                    // commit() writes to disk before it returns, so the flag is saved as soon as
                    // this callback ends.
                    ctx.preferences.edit().putBoolean("token_enviado", true).commit();
                }
            }
        };
        customObjectListeners = new CustomObjectListeners();
        // Set so that Ctx finds a non-null volleryListener once resends run out. The handler does
        // nothing, so the token stays unsent until the next refresh.
        customObjectListeners.setVolleryListener(new CustomObjectListeners.VolleyListener() {
            @Override
            public void onRetryLimitReached() {
                return;
            }
        });
    }

    private class tokenTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.d("progressUpdate", "" + values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("result", result);
        }

        @Override
        protected String doInBackground(String... strings) {
            return "Hola";
        }
    }
}
