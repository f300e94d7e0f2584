package com.lo.Android_PFUPermission;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int agree_btn_bg=2131165268;
        public static final int disagree_btn_bg=2131165280;
        public static final int pfu_back=2131165413;
        public static final int splash_pic2=2131165418;
        public static final int tips_dialog_bg=2131165419;
        public static final int title=2131165420;
        public static final int title_bg=2131165421;
        private drawable() {}
    }

    public static final class id {
        public static final int bottom=2131230751;
        public static final int end=2131230787;
        public static final int top=2131231037;
        private id() {}
    }

    public static final class string {
        public static final int permissions_tips=2131493002;
        public static final int privacy_policy_content=2131493003;
        public static final int tips_content_1=2131493011;
        public static final int tips_content_10=2131493012;
        public static final int tips_content_2=2131493013;
        public static final int tips_content_3=2131493014;
        public static final int tips_content_4=2131493015;
        public static final int tips_content_5=2131493016;
        public static final int tips_content_6=2131493017;
        public static final int tips_content_7=2131493018;
        public static final int tips_content_8=2131493019;
        public static final int tips_content_9=2131493020;
        private string() {}
    }

    public static final class style {
        public static final int dialogNoBg=2131558751;
        private style() {}
    }
}
