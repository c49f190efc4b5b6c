package me.brilenia.scrollbanner;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class id {
        public static final int jazzy_ads=0x7f070001;
        public static final int jazzy_ads_dots=0x7f070000;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
}
