/*
 * Requests a single runtime permission for an activity, but only when the activity does not
 * already hold it.
 */
package com.taldemex.xmlgenerator.utils;

import android.app.Activity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class Permission {

    public static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 1001;
    public static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1002;

    public static void checkPermission(Activity activity, String permission, int requestCode) {
        // -1 is PackageManager.PERMISSION_DENIED, so a permission already granted skips the
        // request.
        if (ContextCompat.checkSelfPermission(activity, permission) == -1) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }
}
