// Stand-in for the crash reporter's kit (not served by any registry), under the name its callers use:
// builds from a core and logs messages to logcat; it reports nothing.
package com.c.a;

import android.util.Log;

import com.c.a.c.f;

public class a_2 {

    private final f core;

    private a_2(f core) {
        this.core = core;
    }

    public static void a(String message) {
        Log.d("CrashReporter", message);
    }

    public static class a_3 {
        private f core;

        public a_3 a(f core) {
            this.core = core;
            return this;
        }

        public a_2 a() {
            return new a_2(core);
        }
    }
}
