/*
 * Reads three Remote Config values (an on/off flag, a version string and an update URL) and, when
 * the flag is on and the version string differs from the installed versionName, hands the URL to
 * an UpdateListener. The Builder only gathers a context and a listener; buildAndCheck builds a
 * checker and runs the check straight away.
 */
package in.weldato.teercounterapp.Activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Compares the app's versionName with a version read through FirebaseRemoteConfig. It notifies
 * the listener when the two differ.
 */
public class AppUpdateChecker {
    /**
     * These keys are public, static and not final, so reassigning one changes the lookup for every
     * checker.
     */
    public static String isUpdateKey = "isUpdate";
    public static String versionUpdateKey = "version_update";
    public static String updateUrlKey = "update_url";
    private UpdateListener listener;
    private Context context;

    public AppUpdateChecker(Context context, UpdateListener listener) {
        this.listener = listener;
        this.context = context;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private String getAppVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            // Strips letters and hyphens, so "1.4.2-beta" becomes "1.4.2"; when the package lookup
            // fails, the empty string is returned instead.
            versionName = versionName.replaceAll("[a-zA-Z]|-", "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public void checkForUpdate() {
        FirebaseRemoteConfig fireConfig = FirebaseRemoteConfig.getInstance();
        // Nothing is compared unless getBoolean(isUpdateKey) holds.
        if(fireConfig.getBoolean(isUpdateKey)) {
            String serverVersion = fireConfig.getString(versionUpdateKey);
            String appVersion = getAppVersionName(context);
            String updateUrl = fireConfig.getString(updateUrlKey);
            // Any textual difference notifies, not only an older app: app "1.5" against server
            // "1.4" still calls the listener. With a null listener nothing happens.
            if (!TextUtils.equals(serverVersion, appVersion) && listener != null) {
                 listener.onUpdateAvailable(updateUrl);
            }
        }
    }

    public static class Builder {
        private UpdateListener listener;
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(UpdateListener listener) {
            this.listener = listener;
            return this;
        }

        public AppUpdateChecker build() {
            return new AppUpdateChecker(context, listener);
        }

        /**
         * Runs checkForUpdate synchronously against the values Remote Config currently holds; the
         * returned checker can run the check again later.
         */
        public AppUpdateChecker buildAndCheck() {
            AppUpdateChecker checker = build();
            checker.checkForUpdate();
            return checker;
        }
    }


    public interface UpdateListener {
        public void onUpdateAvailable(String updateUrl);
    }
}
