package py.com.mambo.bubbabox;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

/**
 * Starts the app the way its host does, against the server replacement, and prints each screen
 * reached: mvn test -Dtest=StartApp [-Demail=... -Dpassword=...] (with them, it logs in on Login).
 */
public class StartApp extends Host {

    @Test
    public void start() throws Exception {
        Activity screen = start(Splash.class, new Intent(Intent.ACTION_MAIN).setClassName(app, Splash.class.getName()));
        print(screen);
        while (true) {
            final Activity from = screen;
            if (waitFor(() -> started(from) != null, 3000)) {
                screen = follow(screen);
            } else if (screen instanceof Login && System.getProperty("email") != null) {
                ((EditText) screen.findViewById(R.id.emailEditText)).setText(System.getProperty("email"));
                ((EditText) screen.findViewById(R.id.passwordEditText)).setText(System.getProperty("password", ""));
                ((Login) screen).login(null);
                System.setProperty("email", "");
                continue;
            } else {
                return;
            }
            print(screen);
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
