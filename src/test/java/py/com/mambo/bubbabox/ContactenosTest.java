/*
 * Drives the Contactenos screen under the Host runner. Each test fills the four fields through
 * fill, calls enviarMensaje directly and reads the outcome from several places: the home intent,
 * the mock server's stored data, the dialog text, toasts and the send button's state. Cases
 * covered are a successful send, a server-side refusal, an unreachable server and the screen's own
 * checks that keep a message from going out.
 */
package py.com.mambo.bubbabox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ContactenosTest extends Host {

    @Test
    public void sentMessageGoesHomeWithTheServersAnswer() throws Exception {
        // Only this test logs in first; the other tests send without a stored client.
        logIn();
        Contactenos contacto = fill("Juan Pérez", "0981123456", "juan@correo.example", "¿Abren el sábado?");
        // Called directly with a null view instead of tapping the button.
        contacto.enviarMensaje(null);
        // Read before the looper runs, so the button is already disabled while the request is
        // still out.
        assertFalse(contacto.findViewById(R.id.enviarImageButton).isEnabled());
        // follow waits until the screen asks for another activity, then starts it; the thank-you
        // text travels as that intent's "message" extra.
        assertEquals("Gracias por escribirnos, pronto te responderemos", follow(contacto).getIntent().getStringExtra("message"));
        // The mock server appends each received message to its "mensajes" array, and this is the
        // first one.
        assertEquals("¿Abren el sábado?", server.data.getJSONArray("mensajes").getJSONObject(0).getString("mensaje"));
    }

    @Test
    public void serverErrorShowsItsMessageAndGivesTheButtonBack() throws Exception {
        // A name of only spaces gets past the screen's own check, so the server refuses it and its
        // message is shown.
        Contactenos contacto = fill("   ", "0981123456", "juan@correo.example", "Hola");
        contacto.enviarMensaje(null);
        // The answer comes back off the main thread, so the looper is idled until a dialog
        // appears.
        waitFor(() -> dialogText() != null);
        assertEquals("Falta completar el campo nombre", dialogText());
        assertTrue(contacto.findViewById(R.id.enviarImageButton).isEnabled());
    }

    @Test
    public void noServerGivesTheButtonBack() throws Exception {
        // Stopped before the send, so every attempt fails; the 20-second limit leaves room for the
        // retries to run out.
        server.stop();
        Contactenos contacto = fill("Juan Pérez", "0981123456", "juan@correo.example", "Hola");
        contacto.enviarMensaje(null);
        assertTrue(waitFor(() -> "Sin Conexión".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertTrue(contacto.findViewById(R.id.enviarImageButton).isEnabled());
        // The progress overlay is hidden again along with the button coming back.
        assertEquals(View.GONE, contacto.findViewById(R.id.progressBarLayoutMain).getVisibility());
    }

    @Test
    public void missingFieldOrBadEmailIsNotSent() throws Exception {
        // The empty email is reported first; the format check only runs once every field has text.
        Contactenos contacto = fill("Juan", "0981123456", "", "Hola");
        contacto.enviarMensaje(null);
        assertEquals("Debe completar todos los campos obligatorios.", dialogText());
        ((EditText) contacto.findViewById(R.id.emailEditText)).setText("juan.correo.example");
        contacto.enviarMensaje(null);
        assertEquals("Debe ingresar un email válido.", dialogText());
        // Neither local refusal leaves the button disabled.
        assertTrue(contacto.findViewById(R.id.enviarImageButton).isEnabled());
    }

    /**
     * Starts a new screen each time and only sets the fields; nothing is sent until the caller
     * asks.
     */
    private Contactenos fill(String nombre, String telefono, String email, String mensaje) {
        Contactenos contacto = start(Contactenos.class);
        ((EditText) contacto.findViewById(R.id.nombreEditText)).setText(nombre);
        ((EditText) contacto.findViewById(R.id.telefonoEditText)).setText(telefono);
        ((EditText) contacto.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) contacto.findViewById(R.id.mensajeEditText)).setText(mensaje);
        return contacto;
    }
}
