package com.melronex.bend;

/**
 * Manual substitute for `R` in Java/Android library project
 */
public final class R {
    private R() {
    }

    public final static class bool {
        public static final int is_tablet = 2131034119;

        private bool() {
        }
    }

    public final static class drawable {
        public static final int test = 2131231018;

        private drawable() {
        }
    }

    public final static class string {
        public static final int app_name = 2131820579;

        private string() {
        }
    }
}
