/*
 * Checks the home screen after a real login. It covers the client's name and code, the three
 * package counters, the banner and its placeholder, and an error reply fed straight to the
 * listener. The last tests check how the messaging token is handled with and without Play
 * services, using a Robolectric shadow that reports them available. A reload is also checked to
 * reuse the running Volley request queue instead of starting new dispatcher threads.
 */
package py.com.mambo.bubbabox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.android.volley.NetworkDispatcher;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import py.com.mambo.bubbabox.system.FirebaseInstanceIDService;

public class MainActivityTest extends Host {

    @Test
    public void homeShowsTheClientItsCountersAndTheBanner() throws Exception {
        MainActivity home = logIn();
        assertEquals("Juan Pérez", text(home, R.id.nombreClienteTextView));
        assertEquals("BB1001", text(home, R.id.codigoClienteTextView));
        // The counters come from an asynchronous request; once the first one is set, the other two
        // have been filled by the same reply.
        waitFor(() -> text(home, R.id.contadorCasilla).equals("2"));
        assertEquals("1", text(home, R.id.contadorTransito));
        assertEquals("2", text(home, R.id.contadorSucursal));
        ImageButton banner = home.findViewById(R.id.bannerImageButton);
        // The banner shows its placeholder until the image has loaded.
        waitFor(() -> shadowOf(banner.getDrawable()).getCreatedFromResId() != R.drawable.banner_sin_conexion);
        // each load, as on every return to home, goes through the same request queue
        long dispatchers = dispatchers();
        // Called directly, as returning to home would do; the dispatcher count is taken before it
        // and compared after.
        home.getPaquetes();
        waitFor(() -> home.findViewById(R.id.progressBarLayoutMain).getVisibility() == View.GONE);
        assertEquals(dispatchers, dispatchers());
    }

    private static long dispatchers() {
        // Counts the live Volley NetworkDispatcher threads in the process; a new request queue
        // would add more.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void serverErrorShowsItsMessageAndHidesTheProgress() throws Exception {
        MainActivity home = logIn();
        // An error reply given straight to the listener shows the server's message and hides the
        // progress overlay.
        home.successListener.onResponse(new JSONObject("{\"status\":\"error\",\"message\":\"Cliente no encontrado\"}"));
        assertEquals("Cliente no encontrado", dialogText());
        assertEquals(View.GONE, home.findViewById(R.id.progressBarLayoutMain).getVisibility());
    }

    @Test
    public void bannerKeepsItsPlaceholderWithoutServer() throws Exception {
        logIn();
        // Stopped after login, so the new home screen's banner request can never succeed.
        server.stop();
        MainActivity home = start(MainActivity.class);
        ImageButton banner = home.findViewById(R.id.bannerImageButton);
        // The condition never holds, so this only runs the looper for one second to give a load
        // time to fail.
        waitFor(() -> false, 1000);
        assertEquals(R.drawable.banner_sin_conexion, shadowOf(banner.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void withoutPlayServicesNotificationsAreNotActivated() throws Exception {
        logIn();
        // Without the shadow below, home shows this toast and never marks the token as sent.
        assertEquals("Notificaciones no activadas", ShadowToast.getTextOfLatestToast());
        assertFalse(ctx.preferences.contains("token_enviado"));
    }

    /**
     * Robolectric shadow that makes GoogleApiAvailability report Play services as available.
     */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesAvailable {
        @Implementation
        public int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Test
    @Config(shadows = PlayServicesAvailable.class)
    public void withPlayServicesTheTokenIsSaved() throws Exception {
        logIn();
        // token_enviado is set only after the server has accepted the token.
        waitFor(() -> ctx.preferences.getBoolean("token_enviado", false));
        // The token is saved on the first client in the server's data, the one that logged in.
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                server.data.getJSONArray("clientes").getJSONObject(0).getString("token"));
    }

    @Test
    public void refreshedTokenIsSavedForTheStoredClient() throws Exception {
        logIn();
        // Starts the service with the instance-ID event intent, as the system would when the token
        // is refreshed; it sends for the client stored by the earlier login.
        Robolectric.buildService(FirebaseInstanceIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        waitFor(() -> ctx.preferences.getBoolean("token_enviado", false));
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                server.data.getJSONArray("clientes").getJSONObject(0).getString("token"));
    }
}
