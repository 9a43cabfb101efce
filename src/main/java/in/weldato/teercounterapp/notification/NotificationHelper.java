/*
 * Clears every notification this app has posted, using the system NotificationManager obtained
 * through the TeerCounterApplication singleton. The application instance must already exist when
 * it is called.
 */
package in.weldato.teercounterapp.notification;

import android.app.NotificationManager;
import android.content.Context;

import in.weldato.teercounterapp.App.TeerCounterApplication;

public class NotificationHelper {
    private static String tag = "b";

    public static void cancelAllNotifications() {
        //Cancel all notifications
        NotificationManager notificationManager = (NotificationManager) TeerCounterApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
