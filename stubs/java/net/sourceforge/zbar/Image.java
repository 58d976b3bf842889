// Stand-in for zbar's Image (zbar's native library cannot be had here): a camera frame of the
// given size and format. For "Y800" (8-bit grey) the data's first width*height bytes are the
// luminance, which is also how an NV21 preview frame begins.
package net.sourceforge.zbar;

public class Image {

    final int width;
    final int height;
    final String format;
    byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
