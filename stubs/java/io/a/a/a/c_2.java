// Stand-in for the crash reporter's kit starter (not served by any registry), under the name its
// callers use: keeps the kits it is started with; nothing is sent anywhere.
package io.a.a.a;

import android.content.Context;

public class c_2 {

    private static Object[] kits = new Object[0];

    public static void a(Context context, Object... startedKits) {
        kits = startedKits;
    }
}
