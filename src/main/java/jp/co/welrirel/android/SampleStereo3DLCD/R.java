package jp.co.welrirel.android.SampleStereo3DLCD;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int android=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int welcome=0x7f020002;
        public static final int welcome3d=0x7f020003;
    }
    public static final class id {
        public static final int Info=0x7f050002;
        public static final int ListView=0x7f050003;
        public static final int Title=0x7f050001;
        public static final int base_frame=0x7f050000;
        public static final int video_view=0x7f050004;
    }
    public static final class layout {
        public static final int frame=0x7f030000;
        public static final int list_at=0x7f030001;
        public static final int main=0x7f030002;
        public static final int player=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
    }
}
