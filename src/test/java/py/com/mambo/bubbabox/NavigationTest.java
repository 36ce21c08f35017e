/*
 * Checks how screens hand off to each other. It covers the home counters opening Paquetes at a
 * state, the footer buttons on several screens, and each drawer item, including cerrar sesión
 * clearing the stored session. Screens are started one at a time, and the intents they request are
 * read from Robolectric rather than followed. A screen that opens another is expected to finish
 * itself.
 */
package py.com.mambo.bubbabox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import org.junit.Test;

import java.time.Duration;

public class NavigationTest extends Host {

    @Test
    public void homeCountersOpenPaquetesAtTheirState() throws Exception {
        // Home finishes after each tap, so every round logs in again to get a new home screen.
        for (String estado : new String[]{"casilla", "transito", "sucursal"}) {
            MainActivity home = logIn();
            // Each counter button is found by a tag equal to its state name.
            View button = home.getWindow().getDecorView().findViewWithTag(estado);
            button.performClick();
            Intent paquetes = started(home);
            assertEquals(Paquetes.class.getName(), paquetes.getComponent().getClassName());
            assertEquals(estado, paquetes.getStringExtra("estado"));
            assertTrue(home.isFinishing());
        }
    }

    @Test
    public void footerOpensHomeAccountAndContactFromEveryOtherScreen() throws Exception {
        logIn();
        // For every screen, each of the three footer labels is tapped on its own new instance.
        for (Class<? extends Activity> screen : new Class[]{MainActivity.class, FAQ.class, MiCuenta.class, Contactenos.class}) {
            // Each footer button leads to its own screen, except on that screen itself, where
            // nothing is started.
            assertEquals(screen == MainActivity.class ? null : MainActivity.class, footer(screen, "Inicio"));
            assertEquals(screen == MiCuenta.class ? null : MiCuenta.class, footer(screen, "Mi cuenta"));
            assertEquals(screen == Contactenos.class ? null : Contactenos.class, footer(screen, "Contacto"));
        }
    }

    /** The screen that the footer's button opens, or null where it stays on this one. */
    private Class<?> footer(Class<? extends Activity> screen, String label) throws Exception {
        // A new instance each call, because a tap can finish the screen.
        Activity activity = start(screen);
        // texts also reads a button's children, so a button whose label sits in a child view is
        // still matched.
        for (View button : activity.getWindow().getDecorView().getTouchables()) {
            if (texts(button).contains(label)) {
                button.performClick();
                Intent next = started(activity);
                // A screen finishes exactly when it asks for another one.
                assertEquals(next != null, activity.isFinishing());
                return next == null ? null : Class.forName(next.getComponent().getClassName());
            }
        }
        // Fails with the label when no button on the screen shows it.
        throw new AssertionError(label);
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        logIn();
        assertEquals(MainActivity.class.getName(), drawer(R.id.home).getComponent().getClassName());
        assertEquals(Paquetes.class.getName(), drawer(R.id.paquetes).getComponent().getClassName());
        assertEquals(MiCuenta.class.getName(), drawer(R.id.miCuenta).getComponent().getClassName());
        assertEquals(FAQ.class.getName(), drawer(R.id.faqMenuButton).getComponent().getClassName());
        Intent sucursales = drawer(R.id.sucursalesMenuButton);
        assertEquals(Sucursales.class.getName(), sucursales.getComponent().getClassName());
        // Sucursales opened from the drawer carries the branch type in tipo_sucursal, sucursal
        // here and oficina for direccionesEnvio.
        assertEquals("sucursal", sucursales.getStringExtra("tipo_sucursal"));
        assertEquals("oficina", drawer(R.id.direccionesEnvio).getStringExtra("tipo_sucursal"));
    }

    @Test
    public void cerrarSesionClearsTheSessionAndOpensLogin() throws Exception {
        logIn();
        assertEquals(Login.class.getName(), drawer(R.id.cerrarSesionMenuButton).getComponent().getClassName());
        // Both session keys are removed, not just set to false or zero.
        assertFalse(ctx.preferences.contains("logueado"));
        assertFalse(ctx.preferences.contains("cliente_id"));
    }

    /** Picks the item in the drawer of a drawer screen; the drawer closes and the screen ends. */
    private Intent drawer(int item) {
        // Contactenos is used as the drawer screen for every item.
        Activity screen = start(Contactenos.class);
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is fully open before the item is picked.
        drawer.openDrawer(GravityCompat.START, false);
        NavigationView navigation = screen.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(item, 0);
        for (int frame = 0; frame < 30; frame++) { // the frames that the renderer would draw
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // computeScroll moves the drawer's closing animation on by one frame after the looper
            // has advanced.
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(screen.isFinishing());
        // Reads the intent that picking the item asked for.
        return started(screen);
    }
}
