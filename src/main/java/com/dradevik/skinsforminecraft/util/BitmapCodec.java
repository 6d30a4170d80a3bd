package com.dradevik.skinsforminecraft.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Carries a skin bitmap in an intent extra: a lossless PNG as Base64 text, and back.
 */
public class BitmapCodec {

    public static String encode(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, and the quality value 100 is ignored for it.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap decode(String text) {
        byte[] bytes = Base64.decode(text, Base64.NO_WRAP);
        // Returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
