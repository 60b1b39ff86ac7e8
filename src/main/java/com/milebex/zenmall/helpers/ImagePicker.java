package com.milebex.zenmall.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.milebex.zenmall.models.BitmapImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks an image (an avatar) from the camera or the gallery.
 */
public class ImagePicker {

    /**
     * Gallery pictures are decoded at most about this many pixels on their longer side.
     */
    private static final int MAX_IMAGE_SIZE = 1024;

    public enum ImagePickerIntentType {
        CAMERA,
        GALLERY
    }

    /**
     * An intent offering the given sources; with more than one, a chooser whose first entries are
     * the earlier ones. The camera returns its small picture in the result's "data" extra.
     */
    public static Intent getPickImageIntent(Context context, ImagePickerIntentType... types) {
        List<Intent> intents = new ArrayList<>();
        for (ImagePickerIntentType type : types) {
            if (type == ImagePickerIntentType.CAMERA) {
                intents.add(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
            } else {
                intents.add(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
            }
        }
        if (intents.size() == 1) {
            return intents.get(0);
        }
        Intent chooser = Intent.createChooser(intents.remove(intents.size() - 1), null);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[intents.size()]));
        return chooser;
    }

    /**
     * The picked image, or null when nothing was picked. A gallery pick keeps its content Uri; a
     * camera picture is written to the cache directory as avatar.jpg and gets that file's Uri, so
     * both can be read back through the ContentResolver.
     */
    public static BitmapImage getImageFromResult(Context context, int resultCode, Intent data) throws IOException {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        Uri uri = data.getData();
        Bitmap bitmap;
        if (uri != null) {
            bitmap = decodeBitmap(context, uri);
        } else {
            bitmap = (Bitmap) data.getExtras().get("data");
            File file = new File(context.getCacheDir(), "avatar.jpg");
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            uri = Uri.fromFile(file);
        }
        return new BitmapImage(bitmap, uri);
    }

    private static Bitmap decodeBitmap(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }

        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_IMAGE_SIZE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;

        in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
