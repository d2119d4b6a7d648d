/*
 * Reads an image file's width and height without loading its pixels, and returns them or an error
 * message in an Info.
 */
package jp.jallatix.plugin.android.fantomPlugin;

import android.graphics.BitmapFactory;

final class AndroidImage {
    static final class Info {
        int width;
        int height;
        String error;
    }

    /**
     * Reads only the bounds of the image file, without decoding its pixels.
     */
    static final Info getSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        Info info = new Info();
        // A file that can't be read or decoded leaves outWidth and outHeight not positive; then
        // width and height stay 0 and only error is set.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            info.error = "No image size could be read from " + path;
        } else {
            info.width = options.outWidth;
            info.height = options.outHeight;
        }
        return info;
    }
}
