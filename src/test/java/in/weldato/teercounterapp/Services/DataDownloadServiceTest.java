/*
 * Runs the data download service once and checks that it stores the results, the latest common
 * number and the dream numbers, and that it announces each of the three downloads. A local
 * listener records the action names in a set. The service then handles one intent, and the test
 * waits until all three actions have arrived and the stored minimum version reads back as expected
 * before it opens the database.
 */
package in.weldato.teercounterapp.Services;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import in.weldato.teercounterapp.Backend;
import in.weldato.teercounterapp.e.DatabaseHelper;
import in.weldato.teercounterapp.e.PreferenceStore;
import in.weldato.teercounterapp.model.CommonNumber;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataDownloadServiceTest {

    @Test
    public void downloadFillsTheStoreAndAnnouncesEachPart() {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        // Because this is a set, a repeated broadcast of one action counts once, so size 3 means
        // each action was heard.
        final Set<String> heard = new TreeSet<>();
        IntentFilter filter = new IntentFilter("result_downloaded");
        filter.addAction("common_number_downloaded");
        filter.addAction("dream_number_downloaded");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, filter);

        Robolectric.buildIntentService(DataDownloadService.class, new Intent(app, DataDownloadService.class)).create().handleIntent();
        // Waiting on both conditions matters: the broadcasts alone do not show that the version
        // check has been saved.
        Backend.await(() -> heard.size() == 3 && new PreferenceStore(app).getMinVersion() == 20);

        DatabaseHelper db = new DatabaseHelper(app);
        assertEquals(6, db.getResults().size());
        // Results come back newest first, so index 0 holds the latest date.
        assertEquals("2026-12-15", db.getResults().get(0).getSubtitle());
        CommonNumber number = db.getLatestCommonNumber();
        assertEquals("Shillong", number.getCity());
        assertEquals("2026-12-15", number.getDate());
        try (Cursor dreams = db.getReadableDatabase().rawQuery("SELECT dream FROM dream_number", null)) {
            assertEquals(5, dreams.getCount());
        }
    }
}
