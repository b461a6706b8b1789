package com.youdao.dnscache;

public final class R {
    public static final class string {
        public static final int action_clear=0x7f090067;
        public static final int action_printf_domain=0x7f090069;
        public static final int action_printf_ip=0x7f09006a;
        public static final int action_settings=0x7f09006c;
        public static final int app_name=0x7f09008e;
        public static final int hello_world=0x7f090205;
    }

    public static final class menu {
        public static final int menu_main=0x7f110014;
    }

    public static final class layout {
        public static final int activity_main=0x7f040051;
    }

    public static final class id {
        public static final int action_clear=0x7f1007cf;
        public static final int action_printf_domain=0x7f1007d0;
        public static final int action_printf_ip=0x7f1007d1;
        public static final int action_settings=0x7f1007d2;
        public static final int button=0x7f1001c4;
        public static final int editText=0x7f1001c3;
        public static final int textView=0x7f1001c2;
    }

    public static final class drawable {
        public static final int ic_launcher=0x7f020223;
    }
}
