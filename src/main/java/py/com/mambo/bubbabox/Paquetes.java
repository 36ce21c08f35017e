/*
 * Shows a client's packages split into four statuses (casilla, transito, sucursal and retirado),
 * each in its own panel with a tab button, and lets the user pay online or ask for delivery of
 * packages in sucursal. Each onResume posts the client id to /get_paquetes. The success listener
 * then stores the four arrays, rebuilds the lists, re-enables the delivery button and selects the
 * tab again. Panels and tab buttons sit in two index-aligned lists that changeState walks
 * together, and simularClick picks the tab from an optional "estado" extra. initViews and
 * initListeners must run before any request is sent.
 */
package py.com.mambo.bubbabox;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import py.com.mambo.bubbabox.system.Ctx;
import py.com.mambo.bubbabox.system.CtxSingleton;
import py.com.mambo.bubbabox.system.CustomObjectListeners;
import py.com.mambo.bubbabox.ui.MasterClass;
import py.com.mambo.bubbabox.ui.PaquetesListAdapter;

public class Paquetes extends MasterClass {
    Ctx ctx;
    /**
     * The four arrays stay null until the first successful /get_paquetes response, and each later
     * success replaces all four.
     */
    JSONArray paquetesCasilla, paquetesTransito, paquetesSucursal, paquetesRetirados;
    /**
     * Tab name from the "estado" extra, kept for the life of the screen, so every reload selects
     * this tab again.
     */
    String estadoSeleccionado;

    //Views
    RelativeLayout progressBarLayoutMain, paquetesCasillaView, paquetesTransitoView, paquetesSucursalView, paquetesRetiradoView;
    ImageButton transitoImageButton, sucursalImageButton, retiradoImageButton, casillaImageButton, solicitarDeliveryButton;
    /**
     * Index-aligned with estadosButtons: 0 casilla, 1 transito, 2 sucursal, 3 retirado. This is
     * the same order simularClick uses for its positions.
     */
    List<RelativeLayout> estadosLists = new ArrayList<>();
    List<ImageButton> estadosButtons = new ArrayList<>();
    ListView casillaListView, transitoListView, sucursalListView, retiradoListView;

    //Listeners
    CustomObjectListeners customObjectListeners;
    Response.Listener<JSONObject> successListener;

    //Estaticos
    private static Integer SIN_PAQUETES_TAG = 999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paquetes);
        super.initialize(this);

        ctx = CtxSingleton.getInstance().ctx;

        // The extra is optional; without it simularClick falls back to the casilla tab.
        if (getIntent().getExtras() != null){
            if (getIntent().hasExtra("estado"))
                estadoSeleccionado = getIntent().getExtras().get("estado").toString();
        }

        initViews();
        initListeners();
        // Selects a tab at once, so a panel is visible while the first request is still pending.
        simularClick();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen, not only on first creation.
        getPaquetes();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Shows the panel whose tag is the same object as the clicked view's tag, hides the rest, and
     * swaps each button image between its pressed and normal drawable. Drawables are looked up by
     * a name built from the tag: a tag of casilla would resolve botonera_casilla_button_click when
     * selected and botonera_casilla_button otherwise. The tags on panels and buttons must
     * therefore match these drawable names.
     */
    public void changeState(View v){
        // Walks both lists by the same index, which relies on estadosLists and estadosButtons
        // having the same length and order.
        for (int i = 0; i < estadosLists.size(); i++){
            RelativeLayout list = estadosLists.get(i);
            ImageButton button = estadosButtons.get(i);

            if (list.getTag() == (v.getTag())){//Show
                list.setVisibility(View.VISIBLE);
                button.setImageResource(getResources().getIdentifier("py.com.mambo.bubbabox:drawable/botonera_" + v.getTag() + "_button_click", null, null));
            } else {//Hide
                list.setVisibility(View.GONE);
                button.setImageResource(getResources().getIdentifier("py.com.mambo.bubbabox:drawable/botonera_" + button.getTag() + "_button", null, null));
            }
        }
    }

    public void pagosOnline(View v){
        // Needs at least one package in sucursal; before the first response the array is null and
        // the dialog is shown instead.
        if (paquetesSucursal != null && paquetesSucursal.length() > 0){
            // The current Firebase instance token is appended to the server URL path, and the
            // resulting page opens in whatever app handles ACTION_VIEW for it.
            String token = FirebaseInstanceId.getInstance().getToken();
            String url = ctx.rootServerUrl + "/login_token_pagar/" + token;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } else
            ctx.displaySimpleInfoDialog(this, "No tiene paquetes en sucursal");
    }

    /**
     * Hands the sucursal packages to Delivery as a JSON string extra. The button is disabled from
     * each request until a successful response, so it is normally tapped only after the array has
     * been filled.
     */
    public void solicitarDelivery(View v){
        if (paquetesSucursal.length() > 0){
            Intent i = new Intent(this, Delivery.class);
            i.putExtra("paquetes_sucursal", paquetesSucursal.toString());
            startActivity(i);
        } else
            ctx.displaySimpleInfoDialog(this, "No tiene paquetes en sucursal");
    }

    /**
     * Maps the estado name to a tab index and clicks that tab button as a user tap would. Any
     * other name, or no name, selects casilla; for example "retirado" gives pos 3 and clicks
     * retiradoImageButton.
     */
    void simularClick(){
        if (estadoSeleccionado != null){
            int pos = -1;
            switch (estadoSeleccionado){
                case "casilla":
                    pos = 0;
                    break;
                case "transito":
                    pos = 1;
                    break;
                case "sucursal":
                    pos = 2;
                    break;
                case "retirado":
                    pos = 3;
                    break;
            }

            switch (pos){
                case 0:
                    casillaImageButton.performClick();
                    break;
                case 1:
                    transitoImageButton.performClick();
                    break;
                case 2:
                    sucursalImageButton.performClick();
                    break;
                case 3:
                    retiradoImageButton.performClick();
                    break;
                default:
                    casillaImageButton.performClick();
                    break;
            }
        } else
            casillaImageButton.performClick();
    }

    void getPaquetes(){
        // Disabled and dimmed to half opacity while loading; only the success path restores it.
        solicitarDeliveryButton.setEnabled(false);
        solicitarDeliveryButton.setAlpha(0.5F);
        progressBarLayoutMain.setVisibility(View.VISIBLE);
        // The reply reaches successListener, or onRetryLimitReached if the request keeps failing,
        // and both of them hide the spinner shown above.
        ctx.sendDataJson("/get_paquetes", getClienteParams(), successListener, customObjectListeners, 0);
    }

    void initViews(){
        progressBarLayoutMain = findViewById(R.id.progressBarLayoutMain);

        casillaListView = findViewById(R.id.casillaListView);
        transitoListView = findViewById(R.id.transitoListView);
        sucursalListView = findViewById(R.id.sucursalListView);
        retiradoListView = findViewById(R.id.retiradoListView);

        paquetesCasillaView = findViewById(R.id.paquetesCasillaView);
        paquetesTransitoView = findViewById(R.id.paquetesTransitoView);
        paquetesSucursalView = findViewById(R.id.paquetesSucursalView);
        paquetesRetiradoView = findViewById(R.id.paquetesRetiradoView);

        casillaImageButton = findViewById(R.id.casillaImageButton);
        transitoImageButton = findViewById(R.id.transitoImageButton);
        sucursalImageButton = findViewById(R.id.sucursalImageButton);
        retiradoImageButton = findViewById(R.id.retiradoImageButton);
        solicitarDeliveryButton = findViewById(R.id.solicitarDeliveryButton);

        cargarListViews();
        cargarButtons();
    }

    /**
     * The order here must match cargarButtons and the positions in simularClick.
     */
    void cargarListViews(){
        estadosLists.add(paquetesCasillaView);
        estadosLists.add(paquetesTransitoView);
        estadosLists.add(paquetesSucursalView);
        estadosLists.add(paquetesRetiradoView);
    }

    void cargarButtons(){
        estadosButtons.add(casillaImageButton);
        estadosButtons.add(transitoImageButton);
        estadosButtons.add(sucursalImageButton);
        estadosButtons.add(retiradoImageButton);
    }

    /**
     * For each of the four statuses, sets a fresh adapter. An empty array hides the ListView and
     * shows the panel's placeholder tagged SIN_PAQUETES_TAG; a non-empty array does the reverse.
     * Call this only after all four arrays are assigned.
     */
    void cargarTablas(){
        PaquetesListAdapter adapterCasilla = new PaquetesListAdapter(this, paquetesCasilla);
        casillaListView.setAdapter(adapterCasilla);
        if (paquetesCasilla.length() <= 0) {
            casillaListView.setVisibility(View.GONE);
            paquetesCasillaView.findViewWithTag("" + SIN_PAQUETES_TAG).setVisibility(View.VISIBLE);
        } else {
            casillaListView.setVisibility(View.VISIBLE);
            paquetesCasillaView.findViewWithTag("" + SIN_PAQUETES_TAG).setVisibility(View.GONE);
        }

        PaquetesListAdapter adapterTransito = new PaquetesListAdapter(this, paquetesTransito);
        transitoListView.setAdapter(adapterTransito);
        if (paquetesTransito.length() <= 0) {
            transitoListView.setVisibility(View.GONE);
            paquetesTransitoView.findViewWithTag("" + SIN_PAQUETES_TAG).setVisibility(View.VISIBLE);
        } else {
            transitoListView.setVisibility(View.VISIBLE);
            paquetesTransitoView.findViewWithTag("" + SIN_PAQUETES_TAG).setVisibility(View.GONE);
        }

        PaquetesListAdapter adapterSucursal = new PaquetesListAdapter(this, paquetesSucursal);
        sucursalListView.setAdapter(adapterSucursal);
        if (paquetesSucursal.length() <= 0){
            sucursalListView.setVisibility(View.GONE);
            paquetesSucursalView.findViewWithTag("" + SIN_PAQUETES_TAG).setVisibility(View.VISIBLE);
        } else {
            sucursalListView.setVisibility(View.VISIBLE);
            paquetesSucursalView.findViewWithTag("" + SIN_PAQUETES_TAG).setVisibility(View.GONE);
        }

        PaquetesListAdapter adapterRetirados = new PaquetesListAdapter(this, paquetesRetirados);
        retiradoListView.setAdapter(adapterRetirados);
        if (paquetesRetirados.length() <= 0){
            retiradoListView.setVisibility(View.GONE);
            paquetesRetiradoView.findViewWithTag("" + SIN_PAQUETES_TAG).setVisibility(View.VISIBLE);
        } else {
            retiradoListView.setVisibility(View.VISIBLE);
            paquetesRetiradoView.findViewWithTag("" + SIN_PAQUETES_TAG).setVisibility(View.GONE);
        }

    }

    void initListeners(){
        successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d("response", response.toString());
                    if (response.has("status")) {
                        if (response.getString("status").equals("success")) {
                            // Only a payload whose message text contains "Paquetes" is applied;
                            // other success responses just show their message and leave the
                            // delivery button disabled.
                            if (response.has("object") && response.getString("message").contains("Paquetes")) {
                                JSONObject object = (JSONObject) response.get("object");
                                // A missing key makes getJSONArray throw JSONException before
                                // cargarTablas runs, so the lists are not rebuilt and the
                                // parse-error toast is shown.
                                paquetesCasilla = object.getJSONArray("casilla");
                                paquetesTransito = object.getJSONArray("transito");
                                paquetesSucursal = object.getJSONArray("sucursal");
                                paquetesRetirados = object.getJSONArray("retirado");
                                cargarTablas();
                                solicitarDeliveryButton.setEnabled(true);
                                solicitarDeliveryButton.setAlpha(1F);
                                // Applies the tab from the estado extra again, so a tab the user
                                // picked by hand is reset to it after each reload.
                                simularClick();
                            }
                        }
                    }
                    // The spinner is hidden for any status, even when the payload check above did
                    // not match.
                    progressBarLayoutMain.setVisibility(View.GONE);
                    // The server's message is toasted for every response that has one; a missing
                    // message throws and is reported as a parse error.
                    Toast.makeText(Paquetes.this, response.getString("message"), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    Log.d("JSONError", "Ocurrió un error al parsear JSON");
                    progressBarLayoutMain.setVisibility(View.GONE);
                    Toast.makeText(Paquetes.this, "Ocurrió un error al parsear JSON", Toast.LENGTH_LONG).show();
                }
            }
        };

        customObjectListeners = new CustomObjectListeners();
        customObjectListeners.setVolleryListener(new CustomObjectListeners.VolleyListener() {
            @Override
            public void onRetryLimitReached() {
                progressBarLayoutMain.setVisibility(View.GONE);
                Toast.makeText(Paquetes.this, "Sin Conexión", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private JSONObject getClienteParams() {
        JSONObject clienteJSONObject = new JSONObject();
        try {
            // Falls back to cliente_id 1 when the preference has not been stored.
            clienteJSONObject.put("cliente_id", ctx.preferences.getInt("cliente_id", 1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return clienteJSONObject;
    }

}
