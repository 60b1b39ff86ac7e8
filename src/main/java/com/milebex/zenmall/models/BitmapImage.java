package com.milebex.zenmall.models;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * A picked image: the decoded bitmap to show and the Uri its content can be read from.
 */
public class BitmapImage {

    private final Bitmap mBitmap;
    private final Uri mUri;

    public BitmapImage(Bitmap bitmap, Uri uri) {
        mBitmap = bitmap;
        mUri = uri;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public Uri getUri() {
        return mUri;
    }
}
