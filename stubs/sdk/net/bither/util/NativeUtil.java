// Stand-in for bither's NativeUtil (libjpeg through JNI): JPEG compression with Bitmap.compress,
// lowering the quality until the data fits the size asked.
package net.bither.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class NativeUtil {
    private static final int MIN_QUALITY = 5;

    /** Scales bit to fit width x height, then returns it decoded from a JPEG of at most maxBytes where reachable. */
    public static Bitmap compressBitmap(Bitmap bit, int width, int height, int maxBytes) {
        float scale = Math.min(1f, Math.min((float) width / bit.getWidth(), (float) height / bit.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bit, Math.max(1, Math.round(bit.getWidth() * scale)),
                Math.max(1, Math.round(bit.getHeight() * scale)), true);
        byte[] data = compress(scaled, maxBytes);
        if (scaled != bit) {
            scaled.recycle();
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /** Writes bit to fileName as a JPEG of at most maxSize bytes where reachable. */
    public static void compressBitmap(Bitmap bit, String fileName, long maxSize) {
        byte[] data = compress(bit, maxSize);
        try {
            FileOutputStream out = new FileOutputStream(fileName);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] compress(Bitmap bit, long maxSize) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int quality = 100;
        bit.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        while (bos.size() > maxSize && quality > MIN_QUALITY) {
            quality -= quality > 20 ? 10 : 5;
            bos.reset();
            bit.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        }
        return bos.toByteArray();
    }
}
