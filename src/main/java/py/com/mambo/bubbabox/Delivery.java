/*
 * Lets the user request delivery of packages held at a branch. The packages arrive as a JSON
 * string in the paquetes_sucursal intent extra and are listed with DeliveryPaquetesListAdapter,
 * whose rows add or remove each package id in selectedPaquetesArray. solicitarDelivery checks the
 * three text fields and that at least one package is chosen, then asks for confirmation. Only when
 * the user confirms does it disable the button and call solicitar, which posts cliente_id, the
 * fields and the selected ids to /solicitar_delivery. selectedPaquetesArray is shared state
 * between the adapter rows and getSendParams.
 */
package py.com.mambo.bubbabox;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import py.com.mambo.bubbabox.system.Ctx;
import py.com.mambo.bubbabox.system.CtxSingleton;
import py.com.mambo.bubbabox.system.CustomObjectListeners;
import py.com.mambo.bubbabox.ui.MasterClass;

public class Delivery extends MasterClass {

    Ctx ctx;
    /**
     * Parsed package list; each element is read as an object with "id" and "descripcion".
     */
    JSONArray paquetesSucursalJSONArray;

    EditText direccionEditText;
    EditText celularEditText;
    EditText referenciaEditText;

    ListView paquetesSucursalListView;
    ImageButton solicitarDeliveryImageButton;
    /**
     * Selected package ids as strings. Rows set their checkbox from this list and add only while
     * unchecked, so an id is normally held once; remove drops the first match.
     */
    ArrayList<String> selectedPaquetesArray;

    RelativeLayout progressBarLayoutMain;

    Response.Listener<JSONObject> successListener;
    CustomObjectListeners customObjectListeners;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery);
        super.initialize(this);
        ctx = CtxSingleton.getInstance().ctx;
        // Created before initViews because the adapter's getView reads it as soon as rows are
        // drawn.
        selectedPaquetesArray = new ArrayList<String>();
        initViews();
        initListeners();
    }

    public void solicitarDelivery(View view){

        // All three fields are required here, and whitespace-only input still passes.
        if(direccionEditText.getText().length() <= 0 ||
            celularEditText.getText().length() <= 0 ||
            referenciaEditText.getText().length() <= 0){
            ctx.displaySimpleInfoDialog(this, "Debe completar todos los campos.");
            return;
        }

        if(selectedPaquetesArray.size() < 1){
            ctx.displaySimpleInfoDialog(this, "Debe seleccionar al menos un paquete.");
            return;
        }

        // Runs only if the user confirms; dismissing the dialog another way sends nothing and
        // leaves the button enabled.
        View.OnClickListener customActionDialogListener = new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                progressBarLayoutMain.setVisibility(View.VISIBLE);
                solicitarDeliveryImageButton.setEnabled(false);
                solicitarDeliveryImageButton.setAlpha(0.5f);
                // The dialog is passed to the listener through the clicked view's tag
                Dialog dialog = (Dialog)v.getTag();
                // The dialog is closed before the request starts, so the overlay is what shows
                // progress.
                dialog.dismiss();
                solicitar();
            }
        };

        ctx.displayActionDialog(this,
                "¿Seguro que desea solicitar el delivery de los paquetes seleccionados?",
                "Solicitar",
                customActionDialogListener
        );
    }

    void solicitar() {
        // The selected ids are read at this moment through getSendParams; the trailing 0 is passed
        // through unchanged.
        ctx.sendDataJson("/solicitar_delivery", getSendParams(), successListener, customObjectListeners, 0);
    }

    void initViews(){
        progressBarLayoutMain = findViewById(R.id.progressBarLayoutMain);
        direccionEditText = findViewById(R.id.direccionEditText);
        celularEditText = findViewById(R.id.celularEditText);
        referenciaEditText = findViewById(R.id.referenciaEditText);
        paquetesSucursalListView = findViewById(R.id.paquetesListView);
        solicitarDeliveryImageButton = findViewById(R.id.solicitarDeliveryImageButton);

        try {
            // If the extra is missing or is not a JSON array, the exception is caught and the list
            // gets no adapter. No package can then be selected, so solicitarDelivery always stops
            // at its package check.
            paquetesSucursalJSONArray = new JSONArray(getIntent().getExtras().getString("paquetes_sucursal"));

            DeliveryPaquetesListAdapter deliveryPaquetesListAdapter = new DeliveryPaquetesListAdapter(this, paquetesSucursalJSONArray);
            paquetesSucursalListView.setAdapter(deliveryPaquetesListAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    void initListeners(){

        successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d("response", response.toString());

                    // Only a "success" status leaves the screen. Any other status shows the
                    // server's message.
                    if(response.has("status") && response.getString("status").equals("success")){
                        progressBarLayoutMain.setVisibility(View.GONE);

                        Intent intent = new Intent(Delivery.this, MainActivity.class);
                        intent.putExtra("message", response.get("message").toString());
                        startActivity(intent);
                        finish();

                    } else {
                        // A missing message key throws here and is handled by the catch, which
                        // shows its own dialog instead.
                        ctx.displaySimpleInfoDialog(Delivery.this, response.getString("message"));
                    }
                } catch (JSONException e) {
                    Log.d("JSONError", "Ocurrió un error al parsear JSON");
                    e.printStackTrace();
                    ctx.displaySimpleInfoDialog(Delivery.this, "Ocurrió un error al parsear JSON");
                }
                // This runs for every response and after parse errors, so the request can be sent
                // again.
                solicitarDeliveryImageButton.setEnabled(true);
                solicitarDeliveryImageButton.setAlpha(1f);
                progressBarLayoutMain.setVisibility(View.GONE);
            }
        };



        customObjectListeners = new CustomObjectListeners();

        customObjectListeners.setVolleryListener(
                new CustomObjectListeners.VolleyListener() {
                    @Override
                    public void onRetryLimitReached() {
                        Toast.makeText(Delivery.this, "Sin Conexión", Toast.LENGTH_SHORT).show();
                        solicitarDeliveryImageButton.setEnabled(true);
                        solicitarDeliveryImageButton.setAlpha(1f);
                        progressBarLayoutMain.setVisibility(View.GONE);
                    }
                }
        );
    }

    /**
     * Serializes the form. Example: selecting packages "12" and then "7" sends paquetes as
     * ["12","7"], in selection order. cliente_id falls back to 1 when none is stored.
     */
    private JSONObject getSendParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cliente_id", ctx.preferences.getInt("cliente_id", 1));
            jsonObject.put("direccion", direccionEditText.getText());
            jsonObject.put("celular", celularEditText.getText());
            jsonObject.put("referencia", referenciaEditText.getText());
            jsonObject.put("paquetes", new JSONArray(selectedPaquetesArray));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Inner class, so its rows read and change the activity's selectedPaquetesArray directly.
     */
    private class DeliveryPaquetesListAdapter extends BaseAdapter {

        private Context mContext;
        private JSONArray paquetesJSONArray;

        public DeliveryPaquetesListAdapter(Context context, JSONArray array) {
            mContext = context;
            paquetesJSONArray = array;
        }

        @Override
        public int getCount() {
            return paquetesJSONArray.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                return paquetesJSONArray.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
                // Returns 0 instead of a package when the position cannot be read.
                return 0;
            }
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are told apart by position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(mContext);

            // A new row is inflated on each call and convertView is ignored, so no state carries
            // over from a recycled view.
            LinearLayout rowView = (LinearLayout) inflater.inflate(R.layout.delivery_paquete_row, null);

            try {
                final JSONObject paqueteJSON = (JSONObject)paquetesJSONArray.get(position);

                final CheckBox paqueteCheckbox = rowView.findViewById(R.id.paqueteCheckbox);
                paqueteCheckbox.setTag(paqueteJSON);
                // The checked state is rebuilt from selectedPaquetesArray each time a row is
                // drawn, so selections survive scrolling.
                paqueteCheckbox.setChecked(selectedPaquetesArray.contains(paqueteJSON.getString("id")));

                TextView descripcionPaqueteTextView = rowView.findViewById(R.id.descripcionPaqueteTextView);
                descripcionPaqueteTextView.setText(paqueteJSON.getString("descripcion"));

                // Clicking the row toggles the package's selection
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The checkbox's current state decides between add and remove, which
                            // keeps the box and the list in step.
                            if (!paqueteCheckbox.isChecked()) {
                                selectedPaquetesArray.add(paqueteJSON.getString("id"));
                                paqueteCheckbox.setChecked(true);
                            } else {
                                selectedPaquetesArray.remove(paqueteJSON.getString("id"));
                                paqueteCheckbox.setChecked(false);
                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return rowView;
        }
    }
}
