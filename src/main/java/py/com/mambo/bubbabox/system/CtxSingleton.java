/*
 * Creates one Ctx from the application context as soon as the class loads, so every caller shares
 * its preferences and request queue.
 */
package py.com.mambo.bubbabox.system;

import android.content.Context;

public class CtxSingleton {
    private static final CtxSingleton ourInstance = new CtxSingleton();

    public Ctx ctx;

    public static CtxSingleton getInstance() {
        return ourInstance;
    }

    private CtxSingleton() {
        Context context = App.get().getApplicationContext();
        ctx = new Ctx(context);
    }
}
