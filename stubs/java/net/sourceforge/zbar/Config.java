// Stand-in for zbar's Config (scanner setting names). zbar's native library cannot be had here;
// the stand-in scanner decodes with zxing and keeps these settings without using them.
package net.sourceforge.zbar;

public class Config {

    /** Scan every n-th column. */
    public static final int X_DENSITY = 256;
    /** Scan every n-th row. */
    public static final int Y_DENSITY = 257;

    private Config() {
    }
}
