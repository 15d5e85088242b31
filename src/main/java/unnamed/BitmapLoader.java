package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Decodes picture files at a bounded size.
 */
public class BitmapLoader {

    /**
     * Decodes the file at path so that neither side exceeds maxSize (no bound when maxSize is not
     * positive); null when the file is missing or cannot be decoded.
     */
    public static Bitmap decodeScaled(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        decode(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        // Subsamples by powers of two while the result stays at least maxSize, then scales the rest.
        int longest = Math.max(options.outWidth, options.outHeight);
        while (maxSize > 0 && longest / (options.inSampleSize * 2) >= maxSize) options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(path, options);
        if (bitmap == null || maxSize <= 0) return bitmap;
        longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest <= maxSize) return bitmap;
        float scale = (float) maxSize / longest;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** Decodes through a stream: decodeFile's own close fails where java.io is not opened to the app (Robolectric on JDK 17). */
    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
