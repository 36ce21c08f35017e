/*
 * Loads frequently asked questions as soon as the screen opens. onCreate sets up views and
 * listeners and then calls getFaqs, which posts a fixed cliente_id to /get_preguntas_frecuentes.
 * The list is filled through FAQsListAdapter only when the response has status success, an object
 * array and a message containing "Preguntas"; otherwise it stays empty. The progress overlay is
 * hidden after every response and when retries run out.
 */
package py.com.mambo.bubbabox;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import py.com.mambo.bubbabox.system.Ctx;
import py.com.mambo.bubbabox.system.CtxSingleton;
import py.com.mambo.bubbabox.system.CustomObjectListeners;
import py.com.mambo.bubbabox.ui.FAQsListAdapter;
import py.com.mambo.bubbabox.ui.MasterClass;

public class FAQ extends MasterClass {

    Ctx ctx;
    Response.Listener<JSONObject> successListener;
    CustomObjectListeners customObjectListeners;

    ListView faqsListView;
    RelativeLayout progressBarLayoutMain;
    JSONArray faqsJSONArray;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        super.initialize(this);
        ctx = CtxSingleton.getInstance().ctx;

        initViews();
        initListeners();
        // Must come after initListeners, since it passes the listener fields, which would
        // otherwise still be null.
        getFaqs();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    void initViews(){
        progressBarLayoutMain = findViewById(R.id.progressBarLayoutMain);
        faqsListView = findViewById(R.id.faqsListView);
    }

    void getFaqs(){
        ctx.sendDataJson("/get_preguntas_frecuentes", getSendParams(), successListener, customObjectListeners, 0);
    }

    void initListeners(){
        successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d("response", response.toString());

                    if(response.has("status") && response.getString("status").equals("success")){
                        // A success response whose message lacks "Preguntas" leaves the list empty
                        // without notice; a missing message throws into the catch.
                        if(response.has("object") && response.getString("message").contains("Preguntas")) {
                            faqsJSONArray = response.getJSONArray("object");

                            FAQsListAdapter faqsListAdapter = new FAQsListAdapter(FAQ.this, faqsJSONArray);
                            faqsListView.setAdapter(faqsListAdapter);
                            // Removes the separator lines between list rows.
                            faqsListView.setDivider(null);
                        }
                    }
                } catch (JSONException e) {
                    Log.d("JSONError", "Ocurrió un error al parsear JSON");
                    e.printStackTrace();
                    ctx.displaySimpleInfoDialog(FAQ.this, "Ocurrió un error al parsear JSON");
                }
                progressBarLayoutMain.setVisibility(View.GONE);
            }
        };



        customObjectListeners = new CustomObjectListeners();

        customObjectListeners.setVolleryListener(
                new CustomObjectListeners.VolleyListener() {
                    @Override
                    public void onRetryLimitReached() {
                        progressBarLayoutMain.setVisibility(View.GONE);
                        Toast.makeText(FAQ.this, "Sin Conexión", Toast.LENGTH_SHORT).show();
                    }
                }
            );
    }

    private JSONObject getSendParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            // cliente_id is always sent as the string "1"; unlike the other screens, it does not
            // read the stored preferences.
            jsonObject.put("cliente_id", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
