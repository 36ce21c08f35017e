/*
 * Holds optional callbacks that callers pass to Ctx.sendDataJson. Both start null and are set
 * through the setters. In the code shown, sendDataJson calls only volleryListener, once its
 * resends are used up.
 */
package py.com.mambo.bubbabox.system;

public class CustomObjectListeners {

    public VolleyListener volleryListener;
    public DbListener dbListener;

    public interface VolleyListener {
        void onRetryLimitReached();
    }

    public interface DbListener {
        void onDbDownloaded();
    }

    public CustomObjectListeners() {

        volleryListener = null;
        dbListener = null;
    }

    public void setVolleryListener(VolleyListener listener) {
        volleryListener = listener;
    }

    public void setDbListener(DbListener listener) {
        dbListener = listener;
    }
}
