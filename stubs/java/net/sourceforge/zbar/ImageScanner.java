// Stand-in for zbar's ImageScanner (zbar's native library cannot be had here). It hands the
// image's luminance plane on to zxing (com.google.zxing:core), which finds and decodes the
// barcodes of every format it knows; the density settings are kept but zxing scans the whole frame.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageScanner {

    private final Map<String, Integer> config = new HashMap<String, Integer>();
    private SymbolSet results = new SymbolSet(new ArrayList<Symbol>());

    public ImageScanner() {
    }

    public void setConfig(int symbology, int config, int value) {
        this.config.put(symbology + "/" + config, value);
    }

    /** Scans the image and returns how many barcodes were found (0 for none). */
    public int scanImage(Image image) {
        List<Symbol> found = new ArrayList<Symbol>();
        // Missing or too short data gives 0 here. zbar reports errors as -1.
        if (image.data != null && image.data.length >= image.width * image.height) {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width,
                    image.height, 0, 0, image.width, image.height, false);
            try {
                Result[] decoded = new GenericMultipleBarcodeReader(new MultiFormatReader())
                        .decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)));
                for (Result result : decoded)
                    found.add(new Symbol(result.getText()));
            } catch (NotFoundException e) {
                // no barcode in this frame
            }
        }
        results = new SymbolSet(found);
        return found.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
