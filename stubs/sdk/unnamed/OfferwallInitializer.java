// Stand-in for the Supersonic SDK initializer (Supersonic SDK not served by any registry): only records the call.
package unnamed;

import android.app.Activity;

public class OfferwallInitializer {
    public static OfferwallInitializer instance;
    public boolean initialized;

    public static synchronized OfferwallInitializer getInstance() {
        if (instance == null) {
            instance = new OfferwallInitializer();
        }
        return instance;
    }

    public void init(Activity activity) {
        initialized = true;
    }
}
