/*
 * Keeps the context given to init in a static field.
 */
package unnamed;

import android.content.Context;

public class StartupHelper {
    public static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }
}
