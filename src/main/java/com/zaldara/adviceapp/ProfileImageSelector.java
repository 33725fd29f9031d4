package com.zaldara.adviceapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;

import java.io.File;

public class ProfileImageSelector {
    public ProfileImageSelector(int titleRes) {
    }

    public void openImagePickerDialogBox(Activity activity, Fragment fragment) {
    }

    public File getTempFileInstance() {
        return null;
    }

    public Bitmap getImageBitmap(String path) {
        return null;
    }

    public String getPath(Uri uri, Activity activity) {
        return null;
    }

    public void saveCameraImage(File file, Bitmap bitmap) {
    }
}
