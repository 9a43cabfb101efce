/*
 * Stand-in for the Play services availability check, which cannot run here. a(context) is 0 when
 * the package com.google.android.gms is installed, else 1 (missing); codes 1, 2 and 3 can be
 * resolved by the user; a(activity, code, request) is a plain dialog saying so.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

public class e {
    private static final e instance = new e();

    public static e a() {
        return instance;
    }

    public int a(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return 0;
        } catch (PackageManager.NameNotFoundException ex) {
            return 1;
        }
    }

    public boolean a(int resultCode) {
        return resultCode == 1 || resultCode == 2 || resultCode == 3;
    }

    public Dialog a(Activity activity, int resultCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are missing on this device.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
