package xcrash.lib;

public final class R {
    private R() {}

    public static final class layout {
        public static final int lelangf_activity_webid = 2131099650;

        private layout() {}
    }

    public static final class id {
        public static final int webid_view = 2131034155;

        private id() {}
    }
}
