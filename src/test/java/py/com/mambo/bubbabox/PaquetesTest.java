/*
 * Covers the Paquetes screen. It has one panel and one image button for each of four states, with
 * ids and drawable names built from the state name. Tests check which panel is shown for an
 * intent's estado extra or a tapped button, the placeholder shown for an empty state, a row's
 * detail dialog, and the payment link, which needs packages at a branch and a finished load. load,
 * used by DeliveryTest too, waits until loading has enabled solicitarDeliveryButton.
 */
package py.com.mambo.bubbabox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PaquetesTest extends Host {

    /**
     * The four states in the order used to build view ids and drawable names.
     */
    private static final String[] ESTADOS = {"casilla", "transito", "sucursal", "retirado"};

    @Test
    public void listsLoadAndTheTappedStateShowsAlone() throws Exception {
        logIn();
        Paquetes paquetes = load(new Intent(app, Paquetes.class).putExtra("estado", "transito"));
        assertShown(paquetes, "transito");
        // The other states' lists are filled as well, even though their panels are hidden.
        assertEquals(2, list(paquetes, "casilla").getAdapter().getCount());
        assertEquals(2, list(paquetes, "sucursal").getAdapter().getCount());
        // Tapping a state's button shows its panel and switches its image to the _click one.
        paquetes.findViewById(R.id.sucursalImageButton).performClick();
        assertShown(paquetes, "sucursal");
        paquetes.findViewById(R.id.retiradoImageButton).performClick();
        assertShown(paquetes, "retirado");
    }

    @Test
    public void withoutStateCasillaShowsAndEmptyStatesShowTheirPlaceholder() throws Exception {
        // The second client has nothing in casilla but has packages in retirado.
        logIn("maria@correo.example", "secreta");
        Paquetes paquetes = load(new Intent(app, Paquetes.class));
        assertShown(paquetes, "casilla");
        View casilla = paquetes.findViewById(R.id.paquetesCasillaView);
        assertEquals(View.GONE, list(paquetes, "casilla").getVisibility());
        // The view tagged "999" takes the empty list's place.
        assertEquals(View.VISIBLE, casilla.findViewWithTag("999").getVisibility());
        View retirado = paquetes.findViewById(R.id.paquetesRetiradoView);
        assertEquals(View.VISIBLE, list(paquetes, "retirado").getVisibility());
        assertEquals(View.GONE, retirado.findViewWithTag("999").getVisibility());
    }

    @Test
    public void tappingAPackageShowsItsDetail() throws Exception {
        logIn();
        Paquetes paquetes = load(new Intent(app, Paquetes.class));
        // The rows are drawn after the load, so the test waits for the first one.
        waitFor(() -> list(paquetes, "casilla").getChildCount() > 0);
        View row = list(paquetes, "casilla").getChildAt(0);
        // The row shows the weight with a decimal comma and the cost with two decimals.
        assertEquals("[Zapatillas, 2,5 Kg., U$D 37.50]", texts(row).toString());
        row.performClick();
        TextView detalle = ShadowDialog.getLatestDialog().findViewById(R.id.dialogoInfoTexto);
        // Only the horizontal bits are compared, so the detail text is left-aligned whatever its
        // vertical gravity is.
        assertEquals(Gravity.LEFT, detalle.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // In the detail, the weight is shown with a decimal point and each field is separated by a
        // blank line.
        assertEquals("Descripción: Zapatillas\n\nPeso: 2.5 Kg\n\nCosto: U$D 37.50\n\nTipo de carga: Aérea\n\n"
                + "Procedencia: Miami\n\nTracking: 1Z999AA10123456784", dialogText());
    }

    @Test
    public void payOnlineOpensThePaymentPageOnlyWithPackagesAtABranch() throws Exception {
        logIn();
        Paquetes paquetes = load(new Intent(app, Paquetes.class));
        paquetes.pagosOnline(null);
        // The payment URL ends with the device's Firebase token.
        assertEquals("https://api-server.example/login_token_pagar/" + FirebaseInstanceId.getInstance().getToken(),
                started(paquetes).getDataString());

        // Logging in again replaces the stored client with the second one, which has no packages
        // at a branch.
        logIn("maria@correo.example", "secreta");
        paquetes = load(new Intent(app, Paquetes.class));
        paquetes.pagosOnline(null);
        assertEquals("No tiene paquetes en sucursal", dialogText());
        paquetes.solicitarDelivery(null);
        // solicitarDelivery also starts nothing for this client.
        assertEquals(null, started(paquetes));

        server.stop(); // its load never comes back
        Paquetes cargando = start(Paquetes.class);
        cargando.pagosOnline(null);
        // While the load has not answered, pagosOnline starts nothing.
        assertEquals(null, started(cargando));
    }

    @Test
    public void serverErrorHidesTheProgress() throws Exception {
        Paquetes paquetes = start(Paquetes.class);
        // An error reply given straight to the listener hides the progress overlay, even without a
        // logged-in client.
        paquetes.successListener.onResponse(new JSONObject("{\"status\":\"error\",\"message\":\"Cliente no encontrado\"}"));
        assertEquals(View.GONE, paquetes.findViewById(R.id.progressBarLayoutMain).getVisibility());
    }

    /** Opens Paquetes and waits for its load, which enables Solicitar delivery. */
    static Paquetes load(Intent intent) throws Exception {
        Paquetes paquetes = start(Paquetes.class, intent);
        waitFor(() -> paquetes.findViewById(R.id.solicitarDeliveryButton).isEnabled());
        return paquetes;
    }

    static ListView list(Paquetes paquetes, String estado) {
        // For example "casilla" gives the id casillaListView.
        return paquetes.findViewById(id(estado + "ListView"));
    }

    private static void assertShown(Paquetes paquetes, String shown) {
        for (String estado : ESTADOS) {
            // For example "transito" gives the id paquetesTransitoView.
            View panel = paquetes.findViewById(id("paquetes" + Character.toUpperCase(estado.charAt(0)) + estado.substring(1) + "View"));
            ImageButton button = paquetes.findViewById(id(estado + "ImageButton"));
            // For example, when "sucursal" is shown it expects botonera_sucursal_button_click, and
            // the other states expect their plain drawable, such as botonera_casilla_button.
            String image = "botonera_" + estado + "_button" + (estado.equals(shown) ? "_click" : "");
            // The state name is the failure message, so a mismatch says which panel was wrong.
            assertEquals(estado, estado.equals(shown) ? View.VISIBLE : View.GONE, panel.getVisibility());
            // Compares the resource name the button's drawable was created from.
            assertEquals(image, paquetes.getResources().getResourceEntryName(shadowOf(button.getDrawable()).getCreatedFromResId()));
        }
    }
}
