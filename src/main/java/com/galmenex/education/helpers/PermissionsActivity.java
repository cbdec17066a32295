package com.galmenex.education.helpers;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseIntArray;
import android.view.View;

/**
 * Base activity for runtime permission requests. Subclasses override onPermissionsGranted to act
 * once every requested permission is held.
 */
public abstract class PermissionsActivity extends AppCompatActivity {

    private SparseIntArray mErrorString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, so on API 23 and up requestAppPermissions can only run after
        // super.onCreate.
        mErrorString = new SparseIntArray();
    }

    /**
     * Requests given permission.
     * If the permission has been denied previously, a Snackbar will prompt the user to grant the
     * permission, otherwise it is requested directly.
     * If the permission has been granted, onPermissionsGranted is called directly.
     */
    public void requestAppPermissions(final String[] requestedPermissions,
                                      final int stringId, final int requestCode) {
        // Below API 23 permissions are granted at install time, so the callback runs at once and
        // no message is stored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onPermissionsGranted(requestCode);
            return;
        }

        // Store the error message's string - we'll need it if the user denies the permission
        mErrorString.put(requestCode, stringId);

        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum stays 0 only if every
        // permission is granted.
        int permissionCheck = PackageManager.PERMISSION_GRANTED;

        boolean shouldShowRequestPermissionRationale = false;

        for (String permission : requestedPermissions) {
            permissionCheck = permissionCheck + ContextCompat.checkSelfPermission(this,
                    permission);
            // One permission needing a rationale is enough to show the snackbar first.
            shouldShowRequestPermissionRationale =
                    shouldShowRequestPermissionRationale ||
                            ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    permission);
        }
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // The snackbar stays until dismissed, and the system dialog opens only after GRANT is
            // tapped.
            if (shouldShowRequestPermissionRationale) {   // NEED REASON
                Snackbar.make(findViewById(android.R.id.content), stringId,
                        Snackbar.LENGTH_INDEFINITE).setAction("GRANT",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityCompat
                                        .requestPermissions
                                                (PermissionsActivity.this,
                                                        requestedPermissions, requestCode);

                            }
                        }).show();
            } else {
                // Request the permission. The result will be received in onRequestPermissionResult().
                ActivityCompat.requestPermissions(this, requestedPermissions, requestCode);
            }
        } else {
            // The permission is already available
            onPermissionsGranted(requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Same sum as above. An empty grantResults, as when the request is interrupted, counts as
        // denied.
        int permissionCheck = PackageManager.PERMISSION_GRANTED;

        for (int permission : grantResults) {
            permissionCheck = permissionCheck + permission;
        }
        if ((grantResults.length > 0) && permissionCheck == PackageManager.PERMISSION_GRANTED) {
            onPermissionsGranted(requestCode);
        } else {
            // Permission denied - Show a snackBar explaining why the permission is needed.
            // Launch the device's "Application Info" screen when the user clicks the "ENABLE"
            // button on the snack bar.
            Snackbar.make(findViewById(android.R.id.content), mErrorString.get(requestCode),
                    Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens this app's own settings page. The flags keep that screen out
                            // of the back stack and recents.
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivity(intent);
                        }
                    }).show();
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    public void onPermissionsGranted(int requestCode) {
    }

}
