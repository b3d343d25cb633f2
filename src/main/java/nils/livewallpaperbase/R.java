package nils.livewallpaperbase;

public final class R {
    public static final class drawable {
        public static int ic_launcher=0x7f02002f;
    }
    public static final class layout {
        public static int main=0x7f030007;
    }
    public static final class string {
        public static int app_name=0x7f060001;
        public static int hello=0x7f060000;
    }
}
