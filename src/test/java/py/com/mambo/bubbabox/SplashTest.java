/*
 * Robolectric tests that start Splash through Host's helpers and check where it sends the user: to
 * Login a second after start when logged out, and to MainActivity when logged in and the version
 * server reports the matching version. When the versions differ, it must show an update dialog
 * whose positive button opens the store listing. For a notification's extras, it must open
 * Paquetes at a state, or MainActivity with the title shown in a dialog. Time is driven by idling
 * the main looper by hand.
 */
package py.com.mambo.bubbabox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class SplashTest extends Host {

    @Test
    public void notLoggedInOpensLoginAfterASecond() {
        Splash splash = start(Splash.class);
        // Idling 900 ms and then 100 more pins the handoff to the 1000 ms mark: nothing may be
        // started at 900, and Login must be started by 1000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(started(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Login.class.getName(), started(splash).getComponent().getClassName());
    }

    @Test
    public void loggedInWithTheLatestVersionOpensHome() throws Exception {
        logIn();
        assertEquals(MainActivity.class, follow(start(Splash.class)).getClass());
    }

    @Test
    public void loggedInWithAnotherVersionOffersTheUpdateInTheStore() throws Exception {
        logIn();
        // Keeps whatever dialog is latest before Splash starts, so the wait below ends only once a
        // newer dialog appears.
        AlertDialog playServicesDialog = ShadowAlertDialog.getLatestAlertDialog();
        // Makes the version server report 1.1 for this app id, which the test takes to differ from
        // the installed version.
        server.data.getJSONObject("versiones").put("py.com.mambo.bubbabox", "1.1");
        Splash splash = start(Splash.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != playServicesDialog);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("¡Actualización disponible!"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's queued work so the store intent is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = started(splash);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=py.com.mambo.bubbabox", store.getDataString());
    }

    @Test
    public void notificationWithDataOpensPaquetesAtItsState() throws Exception {
        logIn();
        Intent atBranch = new Intent(app, Splash.class).putExtra("data", "{\"estado_id\":\"4\"}");
        Intent other = new Intent(app, Splash.class).putExtra("data", "{\"estado_id\":\"2\"}");
        // An estado_id of 4 must map to sucursal and 2 to casilla in the started screen's estado
        // extra.
        assertEquals("sucursal", follow(start(Splash.class, atBranch)).getIntent().getStringExtra("estado"));
        assertEquals("casilla", follow(start(Splash.class, other)).getIntent().getStringExtra("estado"));
    }

    @Test
    public void notificationWithTitleShowsItOnHome() throws Exception {
        logIn();
        Intent notification = new Intent(app, Splash.class).putExtra("title", "Tu paquete llegó a sucursal");
        assertEquals(MainActivity.class, follow(start(Splash.class, notification)).getClass());
        assertEquals("Tu paquete llegó a sucursal", dialogText());
    }
}
