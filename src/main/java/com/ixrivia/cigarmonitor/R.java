package com.ixrivia.cigarmonitor;

public final class R {

    private R() {}

    public static final class drawable {
        public static int ic_launcher_bg = 0x7f040006;
        public static int ic_launcher_fg = 0x7f040007;
        public static int ic_stat_cigar = 0x7f040008;
        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;
        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f0a0001;
        private string() {}
    }

    public static final class style {
        public static int Theme_CigarMonitor = 0x7f0b0008;
        private style() {}
    }

    public static final class xml {
        public static int network_security_config = 0x7f0d0000;
        private xml() {}
    }
}
