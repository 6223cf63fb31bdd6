/*
 * Headless fragment that asks for write-external-storage permission on behalf of Unity and reports
 * the answer back as OnPermissionResult with "true" or "false". onCreate stores the most recently
 * created fragment in a static field, which is how AndroidMethods reaches it without holding a
 * reference.
 */
package com.ixtafen.unity;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

@SuppressWarnings("deprecation")
public class PermissionFragment extends Fragment {

    public static PermissionFragment instance;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked; an empty array, which a cancelled request yields,
        // counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            AndroidMethods.sendMessage("OnPermissionResult", "true");
        } else {
            AndroidMethods.sendMessage("OnPermissionResult", "false");
        }
    }

    /**
     * 请求sdcard读写权限
     */
    public void requestPermission() {
        // Below API 23, or when permission is already granted, no request is made and no
        // OnPermissionResult is sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
            }
        }
    }
}
