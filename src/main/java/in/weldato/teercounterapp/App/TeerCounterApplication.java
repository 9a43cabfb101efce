/*
 * Holds app-wide state: one shared Volley request queue, reached through the static instance, and
 * the Firebase Remote Config setup. onCreate stores the instance before anything else, so
 * getInstance returns null only before the application object has been created. The queue is built
 * on first use. Remote Config gets local defaults and then a fetch whose values take effect only
 * if it succeeds.
 */
package in.weldato.teercounterapp.App;

import android.app.Application;

import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import in.weldato.teercounterapp.Activity.AppUpdateChecker;

import java.util.HashMap;
import java.util.Map;

public class TeerCounterApplication extends Application{

    public static final String TAG = TeerCounterApplication.class.getSimpleName();
    private static TeerCounterApplication instance;
    private RequestQueue requestQueue;

    public static synchronized TeerCounterApplication getInstance() {
        return instance;
    }

    /**
     * Every request gets the same TAG, so all queued requests can be cancelled together with the
     * queue's cancelAll(TAG).
     */
    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Synchronized so that callers on different threads, such as service worker threads and the
     * main thread, create at most one queue. The application context is used so the queue outlives
     * any single activity or service.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TeerCounterApplication.instance = this;

        final FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();

        // Defaults used by the update check until remote values are fetched
        Map<String, Object> defaultConfigMap = new HashMap<>();
        defaultConfigMap.put(AppUpdateChecker.isUpdateKey, true);
        defaultConfigMap.put(AppUpdateChecker.versionUpdateKey, "2.1.2");
        defaultConfigMap.put(AppUpdateChecker.updateUrlKey, "https://play.google.com/store/apps/details?id=in.weldato.teercounterapp");

        config.setDefaults(defaultConfigMap);
                    // The argument is a cache expiry of 5 seconds. Until activateFetched runs
                    // after a successful fetch, reads return the defaults set above.
                    config.fetch(5L).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            config.activateFetched();
                        }
                    }
                });
    }
}
