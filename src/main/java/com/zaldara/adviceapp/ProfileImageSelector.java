/*
 * Helps a fragment choose a new profile image. A dialog starts either the camera, which writes its
 * photo to one fixed file on external storage, or the gallery picker. Both results go to the
 * fragment. The remaining methods turn a result into an image: getPath resolves a file or media
 * Uri to a path, getImageBitmap decodes it downsampled, and saveCameraImage writes a bitmap back
 * as JPEG.
 */
package com.zaldara.adviceapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Offers the camera (request 100) and the gallery (request 101) for a new profile picture; the
 * results go to the fragment's onActivityResult.
 */
public class ProfileImageSelector {
    /**
     * String resource used as the dialog title.
     */
    private int titleRes;

    public ProfileImageSelector(int titleRes) {
        this.titleRes = titleRes;
    }

    public void openImagePickerDialogBox(Activity activity, final Fragment fragment) {
        new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setItems(R.array.image_sources, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 of image_sources opens the camera; any other item opens the
                        // gallery.
                        if (which == 0) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera writes to the same file that getTempFileInstance returns
                            // later. Each capture overwrites the previous one.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFileInstance()));
                            fragment.startActivityForResult(intent, 100);
                        } else {
                            fragment.startActivityForResult(new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 101);
                        }
                    }
                })
                .show();
    }

    public File getTempFileInstance() {
        return new File(Environment.getExternalStorageDirectory(), "profile_camera.jpg");
    }

    /**
     * Decodes the file, halving its size while both sides stay at 600 px or more.
     */
    public Bitmap getImageBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass only reads the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Example: a 2400x1800 image gives 1200 and 900 at sample 2, both at least 600, so it
        // doubles. At sample 4, 1800/4 is 450, so it stops at 2 and decodes about 1200x900. Images
        // under 1200 px on either side stay at 1.
        while (options.outWidth / (options.inSampleSize * 2) >= 600
                && options.outHeight / (options.inSampleSize * 2) >= 600) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public String getPath(Uri uri, Activity activity) {
        // A file Uri already holds the path. Other Uris are looked up through the content
        // resolver, and the DATA column of the first row is read.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = activity.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        cursor.close();
        return path;
    }

    public void saveCameraImage(File file, Bitmap bitmap) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Writes at JPEG quality 90. An IOException is only logged to Crashlytics, so the
            // caller is not told that the save failed.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            Crashlytics.logException(e);
        }
    }
}
