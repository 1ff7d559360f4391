// Stand-in for the crash reporter's core settings (not served by any registry), under the name its
// callers use: holds whether reporting is disabled.
package com.c.a.c;

public class f {

    public final boolean disabled;

    private f(boolean disabled) {
        this.disabled = disabled;
    }

    public static class a_2 {
        private boolean disabled;

        public a_2 a(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public f a() {
            return new f(disabled);
        }
    }
}
