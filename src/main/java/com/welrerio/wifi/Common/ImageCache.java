/*
 * Saves a Bitmap as a PNG file named by the key in the given directory, replacing any file of that
 * name, through one static instance.
 */
package com.welrerio.wifi.Common;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Keeps downloaded images as PNG files, one a key.
 */
public class ImageCache {
    private static final ImageCache instance = new ImageCache();

    public static ImageCache getInstance() {
        return instance;
    }

    public void put(String key, Bitmap bitmap, File dir) throws IOException {
        try (OutputStream out = new FileOutputStream(new File(dir, key))) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
