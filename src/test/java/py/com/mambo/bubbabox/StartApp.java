/*
 * Walks the app screen by screen. Each pass waits up to 3000 ms for the current screen to start
 * another, then starts that one from the recorded intent and prints it. When nothing starts, it
 * logs in once on Login if an email was given; otherwise the run ends.
 */
package py.com.mambo.bubbabox;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

/**
 * Starts the app the way its host does, against the server replacement, and prints each screen
 * reached: mvn test -Dtest=StartApp [-Demail=... -Dpassword=...] (with them, it logs in on Login).
 */
public class StartApp extends Host {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Activity screen = start(Splash.class, new Intent(Intent.ACTION_MAIN).setClassName(app, Splash.class.getName()));
        String email = System.getProperty("email");
        print(screen);
        while (true) {
            Activity from = screen;
            // A one-slot array lets the lambda hand the started intent back, since a lambda can
            // only capture effectively final locals.
            Intent[] next = new Intent[1];
            if (waitFor(() -> (next[0] = started(from)) != null, 3000)) {
                screen = start((Class<Activity>) Class.forName(next[0].getComponent().getClassName()), next[0]);
                print(screen);
            } else if (screen instanceof Login && email != null) {
                fill((Login) screen, email, System.getProperty("password", "")).login(null);
                // Cleared so that a Login still showing after the attempt ends the run instead of
                // looping on it.
                email = null;
            } else {
                return;
            }
        }
    }

    private static void print(Activity screen) throws InterruptedException {
        waitFor(() -> false, 1000);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("  shows: " + String.join(" | ", texts(screen.getWindow().getDecorView())));
        if (dialogText() != null) {
            System.out.println("  dialog: " + dialogText());
        }
    }
}
