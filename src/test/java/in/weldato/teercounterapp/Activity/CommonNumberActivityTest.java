/*
 * Checks CommonNumberActivity against numbers stored through DatabaseHelper and the app's
 * TeerCounterPref preferences. save stores one complete entry; each test builds the screen fresh
 * and reads its views, its started services or the last_ad_time preference. Without a stored entry
 * the screen waits for a download and redraws when the common_number_downloaded broadcast arrives.
 */
package in.weldato.teercounterapp.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import in.weldato.teercounterapp.R;
import in.weldato.teercounterapp.Services.DataDownloadService;
import in.weldato.teercounterapp.e.DatabaseHelper;
import in.weldato.teercounterapp.model.CommonNumber;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonNumberActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is private; the screen reads and writes last_ad_time in these same preferences.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("TeerCounterPref", 0);

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void save() {
        new DatabaseHelper(RuntimeEnvironment.getApplication()).saveCommonNumber(
                new CommonNumber(1, "Shillong", "2026-12-15", "12, 45", "1, 4", "2, 5", "36, 63", "3, 6", "6, 3"));
    }

    @Test
    public void storedNumberIsShownWithItsDate() {
        save();
        CommonNumberActivity screen = Robolectric.buildActivity(CommonNumberActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cnBlock).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.loadingProgressBar).getVisibility());
        assertEquals("Shillong", text(screen, R.id.cityText));
        // The stored yyyy-MM-dd date is shown in dd MMM yyyy form.
        assertEquals("15 Dec 2026", text(screen, R.id.dateText));
        assertEquals("12, 45", text(screen, R.id.d1));
        assertEquals("1, 4", text(screen, R.id.h1));
        assertEquals("2, 5", text(screen, R.id.e1));
        assertEquals("36, 63", text(screen, R.id.d2));
        assertEquals("3, 6", text(screen, R.id.h2));
        assertEquals("6, 3", text(screen, R.id.e2));
        // With an entry stored, no download service is started.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void withoutANumberItLoadsUntilTheDownloadArrives() {
        CommonNumberActivity screen = Robolectric.buildActivity(CommonNumberActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loadingProgressBar).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.cnBlock).getVisibility());
        // An empty store starts DataDownloadService right away.
        assertEquals(DataDownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        save();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("common_number_downloaded"));
        // Idling delivers the local broadcast, after which the screen reads the stored entry
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cnBlock).getVisibility());
        assertEquals("Shillong", text(screen, R.id.cityText));
    }

    @Test
    public void interstitialIsShownOnlyWhenDueAndItsTimeSaved() {
        save();
        // A time one minute back must be left untouched, which shows that no interstitial was due.
        long notDue = System.currentTimeMillis() - 60 * 1000;
        prefs.edit().putLong("last_ad_time", notDue).commit();
        Robolectric.buildActivity(CommonNumberActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(notDue, prefs.getLong("last_ad_time", 0));

        prefs.edit().putLong("last_ad_time", System.currentTimeMillis() - 4 * 60 * 1000).commit();
        Robolectric.buildActivity(CommonNumberActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A time four minutes back is due; the saved time must now be at least notDue plus one
        // minute, roughly when the test began, so it was rewritten with the current time.
        assertTrue(prefs.getLong("last_ad_time", 0) >= notDue + 60 * 1000);
    }
}
