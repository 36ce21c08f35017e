package py.com.mambo.bubbabox.system;

import android.app.Application;

/**
 * The app's Application. It keeps itself so that code without a Context at hand, such as
 * CtxSingleton, can reach the application context.
 */
public class App extends Application {

    private static App instance;

    public static App get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
