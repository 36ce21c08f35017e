/*
 * Exercises the Login screen. It checks what a successful login stores in preferences and the
 * server's refusal message. It also covers a success reply fed straight to the listener, an empty
 * field, an unreachable server and the two links that open pages. assertFormEnabled ties the state
 * of the form's inputs to the visibility of the progress bar.
 */
package py.com.mambo.bubbabox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends Host {

    @Test
    public void logInStoresTheClientAndOpensHome() throws Exception {
        logIn();
        // These preference values are copied from the client record the server returns for this
        // account.
        assertEquals(1, ctx.preferences.getInt("cliente_id", 0));
        assertEquals("Juan Pérez", ctx.preferences.getString("nombre", null));
        assertEquals("BB1001", ctx.preferences.getString("codigo", null));
        // The whole client record is also stored as a JSON string, and fields such as cedula are
        // read back from it.
        assertEquals("1234567", new JSONObject(ctx.preferences.getString("cliente_json", "{}")).getString("cedula"));
        assertTrue(ctx.preferences.getBoolean("logueado", false));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEnablesTheForm() throws Exception {
        Login login = fill(start(Login.class), "juan@correo.example", "otra");
        login.login(null);
        waitFor(() -> dialogText() != null);
        assertEquals("Email o contraseña incorrectos", dialogText());
        assertFormEnabled(login, true);
        // A refused login writes no "logueado" key at all.
        assertFalse(ctx.preferences.contains("logueado"));
    }

    @Test
    public void successWithoutTheClientStillOpensHome() throws Exception {
        Login login = start(Login.class);
        // Passes a success reply with no client object straight to the listener, so no request is
        // made and nothing is stored.
        login.successListener.onResponse(new JSONObject("{\"status\":\"success\",\"message\":\"Token guardado\",\"token\":\"t1\"}"));
        // started only reads the requested intent and does not start home, which is enough to show
        // it was asked for.
        assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
    }

    @Test
    public void emptyFieldAsksForBoth() throws Exception {
        // One empty field is enough to get the message, and nothing is sent.
        Login login = fill(start(Login.class), "juan@correo.example", "");
        login.login(null);
        assertEquals("Debe completar ambos campos para loguearse", dialogText());
        assertFormEnabled(login, true);
    }

    @Test
    public void noServerSaysSinConexionOnceTheRetriesAreSpent() throws Exception {
        server.stop();
        Login login = fill(start(Login.class), "juan@correo.example", "clave123");
        login.login(null);
        // The form is disabled while the request and its retries are still running.
        assertFormEnabled(login, false);
        assertTrue(waitFor(() -> "Sin Conexión".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertFormEnabled(login, true);
        // A failed login never asks for another activity.
        assertNull(started(login));
    }

    @Test
    public void forgottenPasswordAndSignUpOpenTheirPages() {
        Login login = start(Login.class);
        login.restaurarPassword(null);
        assertEquals("https://api-server.example/enviar_mail", started(login).getDataString());
        // started removes each intent from the queue as it reads it, so this read returns the
        // sign-up intent, not the earlier one.
        login.registrate(null);
        Intent registro = started(login);
        assertEquals(Intent.ACTION_VIEW, registro.getAction());
        assertEquals("https://api-server.example/registro", registro.getDataString());
    }

    private static void assertFormEnabled(Login login, boolean enabled) {
        LinearLayout form = login.findViewById(R.id.formLinearLayout);
        // Starts at index 2, so the form's first two children are left out of the check.
        for (int i = 2; i < form.getChildCount(); i++) {
            assertEquals(enabled, form.getChildAt(i).isEnabled());
        }
        // The progress bar is visible exactly when the form is disabled.
        assertEquals(enabled ? View.GONE : View.VISIBLE, login.findViewById(R.id.mainProgressBar).getVisibility());
    }
}
