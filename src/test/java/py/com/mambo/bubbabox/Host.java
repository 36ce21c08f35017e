package py.com.mambo.bubbabox;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import py.com.mambo.bubbabox.system.Ctx;
import py.com.mambo.bubbabox.system.CtxSingleton;

/**
 * Runs the app as its host does: the server replacement stands in for its servers, the installer
 * has granted INTERNET, and each activity the app asks for is started as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {

    protected ApiServer server;
    protected Application app;
    protected Ctx ctx;

    @Before
    public void startHost() throws Exception {
        server = new ApiServer().useAsProxy();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // CtxSingleton outlives Robolectric's per-test application: give it this test's one.
        CtxSingleton.getInstance().ctx = ctx = new Ctx(app);
        // So does Picasso's, whose dispatcher thread Robolectric ends with each test.
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
    }

    @After
    public void stopHost() {
        server.stop();
    }

    /** Runs the main looper, its clock going with real time, until the condition holds. */
    protected static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        if (!waitFor(condition, 10000)) {
            throw new AssertionError("timed out");
        }
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    protected <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(app, activity));
    }

    /** Takes the intent of the next activity that the app asked for, or null. */
    protected static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Starts the activity that `from` asks for, once it has asked for one. */
    @SuppressWarnings("unchecked")
    protected static Activity follow(Activity from) throws Exception {
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = started(from)) != null);
        return start((Class<Activity>) Class.forName(intent[0].getComponent().getClassName()), intent[0]);
    }

    /** Logs in on the Login screen as a user would, and returns the home screen it opens. */
    protected MainActivity logIn(String email, String password) throws Exception {
        Login login = fill(start(Login.class), email, password);
        login.login(null);
        return (MainActivity) follow(login);
    }

    protected static Login fill(Login login, String email, String password) {
        ((EditText) login.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        return login;
    }

    protected MainActivity logIn() throws Exception {
        return logIn("juan@correo.example", "clave123");
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "py.com.mambo.bubbabox");
    }

    /** The texts that the view shows, depth first. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The message of the app's latest dialog on screen, or null. */
    protected static String dialogText() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            TextView texto = dialogs.get(i).findViewById(R.id.dialogoInfoTexto);
            if (dialogs.get(i).isShowing() && texto != null) {
                return texto.getText().toString();
            }
        }
        return null;
    }
}
