package com.valvavex.keyboard;

public final class R {

    private R() {}

    public static final class color {
        private color() {}

        public static int accent = 0x7f050019;
        public static int accent_bright = 0x7f05001a;
        public static int card_background = 0x7f05002d;
        public static int card_border = 0x7f05002e;
        public static int card_text = 0x7f05002f;
        public static int context_background = 0x7f050030;
        public static int context_text = 0x7f050031;
        public static int kb_background = 0x7f05003c;
        public static int key_background = 0x7f05003d;
        public static int key_special = 0x7f05003e;
        public static int key_text = 0x7f05003f;
        public static int toolbar_background = 0x7f050062;
        public static int toolbar_text = 0x7f050063;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher = 0x7f07005d;
    }

    public static final class string {
        private string() {}

        public static int abc = 0x7f0c0000;
        public static int app_name = 0x7f0c001d;
        public static int capture_prompt = 0x7f0c0025;
        public static int choose_keyboard = 0x7f0c0026;
        public static int clear = 0x7f0c0027;
        public static int coach = 0x7f0c0028;
        public static int copilot = 0x7f0c0029;
        public static int done = 0x7f0c002a;
        public static int enable_keyboard = 0x7f0c002b;
        public static int keyboard_name = 0x7f0c002c;
        public static int numbers = 0x7f0c002d;
        public static int setup_body = 0x7f0c002f;
        public static int setup_title = 0x7f0c0030;
        public static int subtype_en = 0x7f0c0032;
        public static int symbols = 0x7f0c0033;
        public static int tone = 0x7f0c0034;
    }

    public static final class style {
        private style() {}

        public static int Theme_ValvaVex = 0x7f0d010a;
    }

    public static final class xml {
        private xml() {}

        public static int method = 0x7f0f0000;
    }
}
