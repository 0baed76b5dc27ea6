package com.torrovo.iptv;

public final class R {
    private R() {}

    public static final class color {
        public static int text_color_selector = 2131099795;

        private color() {}
    }

    public static final class drawable {
        public static int bg_channel_card = 2131230799;
        public static int bg_list_item = 2131230800;
        public static int bg_list_item_focused = 2131230801;
        public static int bg_list_item_selector = 2131230802;
        public static int bg_mic_circle = 2131230803;
        public static int bg_voice_text = 2131230804;
        public static int ic_launcher = 2131230892;
        public static int ic_mic = 2131230893;
        public static int tv_banner = 2131230959;
        public static int tv_banner2 = 2131230960;
        public static int tv_banner_final = 2131230961;
        public static int tv_banner_v2 = 2131230962;

        private drawable() {}
    }

    public static final class id {
        public static int iv_channel_logo = 2131427580;
        public static int iv_favorite = 2131427581;
        public static int iv_logo = 2131427582;
        public static int iv_voice_mic = 2131427583;
        public static int ll_channel_list = 2131427622;
        public static int player_view = 2131427664;
        public static int rv_category_columns = 2131427676;
        public static int rv_column_channels = 2131427677;
        public static int rv_quick_switcher = 2131427678;
        public static int tv_channel_input = 2131427748;
        public static int tv_channel_name = 2131427749;
        public static int tv_column_title = 2131427750;
        public static int tv_name = 2131427751;
        public static int tv_refresh_status = 2131427752;

        private id() {}
    }

    public static final class layout {
        public static int activity_main = 2131623964;
        public static int item_category_column = 2131623976;
        public static int item_channel_card = 2131623977;
        public static int item_channel_vertical = 2131623978;
        public static int item_list_focus = 2131623979;

        private layout() {}
    }

    public static final class string {
        public static int accessibility_service_description = 2131820571;
        public static int app_name = 2131820573;
        public static int shortcut_hbo_long = 2131820667;
        public static int shortcut_hbo_short = 2131820668;
        public static int shortcut_htv_long = 2131820669;
        public static int shortcut_htv_short = 2131820670;
        public static int shortcut_vtc_long = 2131820671;
        public static int shortcut_vtc_short = 2131820672;
        public static int shortcut_vtv1_long = 2131820673;
        public static int shortcut_vtv1_short = 2131820674;
        public static int shortcut_vtv2_long = 2131820675;
        public static int shortcut_vtv2_short = 2131820676;
        public static int shortcut_vtv3_long = 2131820677;
        public static int shortcut_vtv3_short = 2131820678;
        public static int voice_mic = 2131820680;

        private string() {}
    }

    public static final class xml {
        public static int accessibility_service_config = 2132082688;
        public static int actions = 2132082689;
        public static int provider_paths = 2132082690;
        public static int searchable = 2132082691;
        public static int shortcuts = 2132082692;

        private xml() {}
    }
}
