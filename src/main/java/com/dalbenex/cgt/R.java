package com.dalbenex.cgt;

public final class R {
    private R() {}

    public static final class string {
        public static int app_name = 0x7f030000;
        private string() {}
    }

    /** Launcher icon variants. */
    public static final class mipmap {
        public static int ic_launcher = 0x7f020000;
        public static int ic_launcher_background = 0x7f020001;
        public static int ic_launcher_foreground = 0x7f020002;
        public static int ic_launcher_round = 0x7f020003;
        private mipmap() {}
    }

    /** Glyphs for the on-screen controls. */
    public static final class drawable {
        public static int ctl_a = 0x7f010000;
        public static int ctl_a_on = 0x7f010001;
        public static int ctl_arrow_down = 0x7f010002;
        public static int ctl_arrow_down_on = 0x7f010003;
        public static int ctl_arrow_left = 0x7f010004;
        public static int ctl_arrow_left_on = 0x7f010005;
        public static int ctl_arrow_right = 0x7f010006;
        public static int ctl_arrow_right_on = 0x7f010007;
        public static int ctl_arrow_up = 0x7f010008;
        public static int ctl_arrow_up_on = 0x7f010009;
        public static int ctl_b = 0x7f01000a;
        public static int ctl_b_on = 0x7f01000b;
        public static int ctl_back = 0x7f01000c;
        public static int ctl_back_on = 0x7f01000d;
        public static int ctl_black = 0x7f01000e;
        public static int ctl_black_on = 0x7f01000f;
        public static int ctl_gear = 0x7f010010;
        public static int ctl_gear_on = 0x7f010011;
        public static int ctl_knob = 0x7f010012;
        public static int ctl_knob_on = 0x7f010013;
        public static int ctl_l3 = 0x7f010014;
        public static int ctl_l3_on = 0x7f010015;
        public static int ctl_lt = 0x7f010016;
        public static int ctl_lt_on = 0x7f010017;
        public static int ctl_r3 = 0x7f010018;
        public static int ctl_r3_on = 0x7f010019;
        public static int ctl_rt = 0x7f01001a;
        public static int ctl_rt_on = 0x7f01001b;
        public static int ctl_start = 0x7f01001c;
        public static int ctl_start_on = 0x7f01001d;
        public static int ctl_stick = 0x7f01001e;
        public static int ctl_white = 0x7f01001f;
        public static int ctl_white_on = 0x7f010020;
        public static int ctl_x = 0x7f010021;
        public static int ctl_x_on = 0x7f010022;
        public static int ctl_y = 0x7f010023;
        public static int ctl_y_on = 0x7f010024;
        private drawable() {}
    }
}
