package com.taldalia.push.oppo;

public final class R {
    private R(){}

    public static final class layout{
        public static final int lelangf_activity_webid=2131099650;
        private layout(){}

    }

    public static final class string{

        public static final int system_default_channel=2131230755;

        private string(){}
    }

    public static final class id{

        public static final int webid_view=2131034155;
        private id(){}
    }
}
