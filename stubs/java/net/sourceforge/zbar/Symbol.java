// Stand-in for zbar's Symbol (one decoded barcode). zbar's native library cannot be had here.
package net.sourceforge.zbar;

public class Symbol {

    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    /** The barcode's text. */
    public String getData() {
        return data;
    }
}
