package it.sephiroth.android.library.imagezoom;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int ic_launcher = 2131231209;
        private drawable() {

        }
    }

    public static final class layout {
        public static final int main = 2131493007;

        private layout() {

        }
    }

    public static final class string {
        private string() {

        }

        public static final int app_name = 2131689524;
        public static final int hello = 2131689761;
    }
}
