/*
 * Checks a fresh-install launch end to end. It resolves the launcher activity from the package
 * manager instead of naming a class, confirms the application class, and posts a notification
 * before launch so that an empty notification list afterwards proves the launch cancels it. The
 * intro image shows first with the form hidden. After 3200 ms the first-step form is showing and
 * DataDownloadService has been started.
 */
package in.weldato.teercounterapp.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import in.weldato.teercounterapp.App.TeerCounterApplication;
import in.weldato.teercounterapp.R;
import in.weldato.teercounterapp.Services.DataDownloadService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherPlaysIntroAndShowsSignUpFormOnFreshInstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TeerCounterApplication);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(1, new Notification.Builder(app).setSmallIcon(R.drawable.ic_chat).setContentTitle("Result").build());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws if the launcher class is not an Activity; the launch intent itself is
        // passed to the builder.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        assertEquals(0, shadowOf(notifications).size());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.circleImage).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.loginForm).getVisibility());

        // 3200 ms of looper time is what LoginTest also waits to reach the form.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.loginForm).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.nameText).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.mobileText).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.step2Login).getVisibility());
        assertEquals(DataDownloadService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
