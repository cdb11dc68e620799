package com.dortavo;

public final class R {

    public static final class string {
        public static final int app_name = 0x7f0f003c;
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f100005;

        public static final int AppTheme = 0x7f100006;
        public static final int MyDialog = 0x7f1000ae;
    }

    public static final class layout {
        public static final int mydialog_layout = 0x7f0b013d;

        public static final int new_version_download_apk_dialog = 0x7f0b013f;
        public static final int toast_view = 0x7f0b01a5;
    }

    public static final class id {
        public static final int fl_msg_dialog = 0x7f090230;
        public static final int ll_sure_dialog = 0x7f0903d2;
        public static final int message = 0x7f090466;
        public static final int msg_close = 0x7f09046d;
        public static final int msg_message = 0x7f09046e;
        public static final int msg_title = 0x7f09046f;
        public static final int no = 0x7f090473;
        public static final int progress = 0x7f0904a6;
        public static final int progress_number = 0x7f0904ac;
        public static final int progress_percent = 0x7f0904ad;
        public static final int title = 0x7f0905ca;
        public static final int tv_message_toast = 0x7f0906d1;

        public static final int yes = 0x7f090815;
    }

    public static final class drawable {
        public static final int close = 0x7f080108;
        public static final int dialog_bg = 0x7f080170;

        public static final int mydialog_shape = 0x7f08029f;
        public static final int progressbar = 0x7f0802da;
        public static final int shape_8000_5corners = 0x7f08031b;
    }

    public static final class color {
        public static final int float_transparent = 0x7f06009b;

        public static final int new_apk_transparent = 0x7f0600f6;
    }
}
