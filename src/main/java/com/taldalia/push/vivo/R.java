package com.taldalia.push.vivo;

public final class R {

    private R() {
    }

    public static final class id {

        private id() {
        }

        public static final int webid_view = 0x7f05002b;
    }

    public static final class layout {

        private layout() {
        }

        public static final int lelangf_activity_webid = 0x7f060002;
    }
}
