package zendetec.androidexamples;

public final class R {
    public static final class drawable {
        public static final int icon=0x7f020074;
    }
    public static final class id {
        public static final int Button01=0x7f070219;
        public static final int TextView01=0x7f070016;
    }
    public static final class layout {
        public static final int main=0x7f030070;
        public static final int timeline=0x7f030092;
    }
    public static final class string {
        public static final int app_name=0x7f060001;
        public static final int buttonname=0x7f060002;
        public static final int hello=0x7f060000;
    }
}
