/*
 * Stand-in for the Play services availability check, which cannot run here.
 * isGooglePlayServicesAvailable(context) is 0 when the package com.google.android.gms is installed,
 * else 1 (missing); codes 1, 2 and 3 can be resolved by the user (isUserResolvableError);
 * getErrorDialog(activity, code, request) is a plain dialog saying so.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /**
     * Checks only that the package is installed, so never gives 2 or 3, unlike Play services,
     * which also checks version and enabled state.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return 0;
        } catch (PackageManager.NameNotFoundException ex) {
            return 1;
        }
    }

    public boolean isUserResolvableError(int resultCode) {
        return resultCode == 1 || resultCode == 2 || resultCode == 3;
    }

    /**
     * Ignores both codes.
     */
    public Dialog getErrorDialog(Activity activity, int resultCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are missing on this device.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
