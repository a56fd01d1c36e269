package com.elbefen.ylspcore;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static final int colorAccent = 0x7f060030;
        public static final int colorPrimary = 0x7f060033;
        public static final int colorPrimaryDark = 0x7f060034;
    }

    public static final class id {
        private id() {
        }

        public static final int btnClose = 0x7f090155;
        public static final int btnCloseTest = 0x7f090156;
        public static final int btnInit = 0x7f0901d0;
        public static final int btnOpen = 0x7f0901de;
        public static final int btnSend = 0x7f0901f1;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_main = 0x7f0c0032;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static final int ic_launcher = 0x7f0e0015;
        public static final int ic_launcher_round = 0x7f0e0016;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 0x7f110044;
    }

    public static final class style {
        private style() {
        }

        public static final int AppTheme = 0x7f120009;
    }
}
