/*
 * Decodes image Uris into bitmaps of bounded size. Each stream is read twice: once for the bounds
 * only, then again for the pixels at a power-of-two sample size.
 */
package customgallery;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    /**
     * Decodes the image at uri, sampled down by powers of two toward reqWidth x reqHeight.
     * Returns null when the image can't be opened or decoded.
     */
    public static Bitmap checkIsImageValid(Context context, Uri uri, int reqWidth, int reqHeight) {
        ContentResolver resolver = context.getContentResolver();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = resolver.openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();

            int sampleSize = 1;
            // The size doubles while one more halving still meets both limits. For a 1000x800
            // image at 100x100 it goes 1, 2, 4, 8 and stops, because 1000/16 is 62, which is below
            // 100. The result decodes at 125x100.
            while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            in = resolver.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            // decodeStream also returns null for data it can't decode.
            return bitmap;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
