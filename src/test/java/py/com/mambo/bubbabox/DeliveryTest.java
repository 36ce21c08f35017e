/*
 * Covers the Delivery form, which is reached from Paquetes as a logged-in client with two packages
 * at a branch. Tests tick rows, fill the address, phone and reference fields, and confirm through
 * the action dialog. The outcome is read from the server's stored deliveries, the dialog text and
 * the state of the request button. The cases are a confirmed request, a server-side refusal, the
 * local checks and a stopped server.
 */
package py.com.mambo.bubbabox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@Config(qualifiers = "w360dp-h640dp") // a common phone's screen: the form leaves room for both rows
public class DeliveryTest extends Host {

    @Test
    public void confirmedRequestSendsTheTickedPackagesAndGoesHome() throws Exception {
        // open returns only after both rows are drawn, so getChildAt(0) and getChildAt(1) are
        // never null here.
        Delivery delivery = open();
        ListView rows = delivery.findViewById(R.id.paquetesListView);
        rows.getChildAt(0).performClick();
        rows.getChildAt(1).performClick();
        // Tapping the first row a second time unticks it, which leaves only the second row ticked.
        rows.getChildAt(0).performClick();
        assertFalse(((CheckBox) rows.getChildAt(0).findViewById(R.id.paqueteCheckbox)).isChecked());
        assertTrue(((CheckBox) rows.getChildAt(1).findViewById(R.id.paqueteCheckbox)).isChecked());
        // a row scrolled off and back is made anew, and shows its package still ticked
        assertTrue(((CheckBox) rows.getAdapter().getView(1, null, rows).findViewById(R.id.paqueteCheckbox)).isChecked());
        // The fields are filled after the ticks, so filling text does not reset the ticked rows.
        fill(delivery, "Calle Palma 123", "0981123456", "Frente a la plaza");
        confirm(delivery);
        Intent home = follow(delivery).getIntent();
        // Only one package is reported because the first row was unticked again.
        assertEquals("Delivery solicitado para 1 paquete(s)", home.getStringExtra("message"));
        // The server keeps each delivery with its package ids as strings; the list holds the one
        // id from the second row.
        assertEquals("[\"105\"]", server.data.getJSONArray("deliveries").getJSONObject(0).getJSONArray("paquetes").toString());
    }

    @Test
    public void serverErrorShowsItsMessageAndGivesTheButtonBack() throws Exception {
        Delivery delivery = open();
        ((ListView) delivery.findViewById(R.id.paquetesListView)).getChildAt(0).performClick();
        fill(delivery, "Calle Palma 123", "0981123456", "Frente a la plaza");
        // The server's copy of a package is changed after the list loaded, so the screen still
        // offers it and the server refuses the request.
        server.data.getJSONArray("paquetes").getJSONObject(3).put("estado", "retirado"); // picked up meanwhile
        confirm(delivery);
        waitFor(() -> dialogText() != null);
        assertEquals("El paquete 104 no está en sucursal", dialogText());
        // After the refusal, the button that was disabled for the request is enabled again.
        assertTrue(delivery.findViewById(R.id.solicitarDeliveryImageButton).isEnabled());
    }

    @Test
    public void emptyFieldOrNoPackageSendsNothing() throws Exception {
        Delivery delivery = open();
        // The phone is empty while no row is ticked either, and the field message comes out first.
        fill(delivery, "Calle Palma 123", "", "Frente a la plaza");
        delivery.solicitarDelivery(null);
        assertEquals("Debe completar todos los campos.", dialogText());
        // Once the fields are complete, the missing package is what gets reported.
        fill(delivery, "Calle Palma 123", "0981123456", "Frente a la plaza");
        delivery.solicitarDelivery(null);
        assertEquals("Debe seleccionar al menos un paquete.", dialogText());
        // Neither attempt reached the server, since it never created its "deliveries" array.
        assertFalse(server.data.has("deliveries"));
    }

    @Test
    public void noServerGivesTheButtonBack() throws Exception {
        Delivery delivery = open();
        ((ListView) delivery.findViewById(R.id.paquetesListView)).getChildAt(0).performClick();
        fill(delivery, "Calle Palma 123", "0981123456", "Frente a la plaza");
        // Stopped only after the list loaded, so just the delivery request fails.
        server.stop();
        confirm(delivery);
        // Checked right after confirming, while the request and its retries are still pending.
        assertFalse(delivery.findViewById(R.id.solicitarDeliveryImageButton).isEnabled());
        assertTrue(waitFor(() -> "Sin Conexión".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertTrue(delivery.findViewById(R.id.solicitarDeliveryImageButton).isEnabled());
    }

    /** Paquetes' Solicitar delivery, as a logged-in client with two packages at a branch. */
    private Delivery open() throws Exception {
        // Paquetes must have finished loading before solicitarDelivery will open the form, so
        // PaquetesTest.load waits for that.
        logIn();
        Paquetes paquetes = PaquetesTest.load(new Intent(app, Paquetes.class));
        paquetes.solicitarDelivery(null);
        Delivery delivery = (Delivery) follow(paquetes);
        // The form loads its packages on its own, so the wait is for both rows to be drawn.
        waitFor(() -> ((ListView) delivery.findViewById(R.id.paquetesListView)).getChildCount() == 2);
        return delivery;
    }

    /**
     * Overwrites all three fields each time, so a second call replaces what the first set.
     */
    private static void fill(Delivery delivery, String direccion, String celular, String referencia) {
        ((EditText) delivery.findViewById(R.id.direccionEditText)).setText(direccion);
        ((EditText) delivery.findViewById(R.id.celularEditText)).setText(celular);
        ((EditText) delivery.findViewById(R.id.referenciaEditText)).setText(referencia);
    }

    /** Taps Solicitar delivery and the action dialog's Solicitar. */
    private static void confirm(Delivery delivery) {
        // The tap only opens the confirmation dialog; nothing is sent until its action button is
        // pressed.
        delivery.findViewById(R.id.solicitarDeliveryImageButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("¿Seguro que desea solicitar el delivery de los paquetes seleccionados?", dialogText());
        dialog.findViewById(R.id.actionButton).performClick();
        // The dialog closes itself once the request is confirmed.
        assertFalse(dialog.isShowing());
    }
}
