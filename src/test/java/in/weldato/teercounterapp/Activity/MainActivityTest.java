/*
 * Robolectric tests of the main screen. open() creates MainActivity and drains the main looper so
 * work posted at start-up has run. Tests first seed DatabaseHelper, PreferenceStore or the remote
 * config, then check the RecyclerView contents, the intents fired by drawer taps, and the update
 * dialog. No server is started here.
 */
package in.weldato.teercounterapp.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import in.weldato.teercounterapp.R;
import in.weldato.teercounterapp.Services.GetChatRoomService;
import in.weldato.teercounterapp.Ui;
import in.weldato.teercounterapp.e.DatabaseHelper;
import in.weldato.teercounterapp.e.PreferenceStore;
import in.weldato.teercounterapp.model.FeedItem;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idle() runs only tasks already due; delayed ones are not reached.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static RecyclerView list(MainActivity main, int id) {
        return (RecyclerView) main.findViewById(id);
    }

    @Test
    public void storedResultsAreListedAndReloadedWhenADownloadFinishes() {
        DatabaseHelper db = new DatabaseHelper(app);
        // One stored result fills a single row. The row shows the city and both rounds as stored,
        // and the date in a reformatted form.
        db.saveResults(Arrays.asList(new FeedItem(1, "Shillong", "2026-12-14", "03:45 PM", "27", "04:45 PM", "81")));
        MainActivity main = open();
        assertEquals(1, list(main, R.id.resultList).getAdapter().getItemCount());
        android.view.View row = list(main, R.id.resultList).getChildAt(0);
        assertEquals("Shillong", ((TextView) row.findViewById(R.id.city)).getText().toString());
        assertEquals("14 Dec 2026", ((TextView) row.findViewById(R.id.date)).getText().toString());
        assertEquals("27", ((TextView) row.findViewById(R.id.firstRound)).getText().toString());
        assertEquals("81", ((TextView) row.findViewById(R.id.secondRound)).getText().toString());

        // Saving a second list does not change the screen by itself. The list reloads only after
        // the "result_downloaded" local broadcast, and then shows two rows with the first saved
        // item on top.
        db.saveResults(Arrays.asList(new FeedItem(2, "Juwai", "2026-12-15", "03:30 PM", "90", "04:30 PM", "-"),
                new FeedItem(1, "Shillong", "2026-12-14", "03:45 PM", "27", "04:45 PM", "81")));
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("result_downloaded"));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView results = list(main, R.id.resultList);
        assertEquals(2, results.getAdapter().getItemCount());
        assertEquals("Juwai", ((TextView) results.getChildAt(0).findViewById(R.id.city)).getText().toString());
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        MainActivity main = open();
        Class<?>[] screens = {PreviousResulttActivity.class, CommonNumberActivity.class,
                CommonNumberrActivity.class, DreamNumberActivity.class, ChatActivity.class};
        // Drawer positions 0 to 4 map in order onto screens. Each tap's intent is removed as it is
        // checked, so every check sees only its own tap.
        for (int i = 0; i < screens.length; i++) {
            Ui.tap(list(main, R.id.drawerList), i);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // Opening the chat item also starts GetChatRoomService, which is checked after the loop.
        assertEquals(GetChatRoomService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void chatIsLeftOutWhenNotAvailable() {
        // With chat unavailable the drawer has four items and index 3 is Dream Number, so only the
        // chat entry is left out.
        new PreferenceStore(app).setChatAvailability(false);
        RecyclerView drawer = list(open(), R.id.drawerList);
        assertEquals(4, drawer.getAdapter().getItemCount());
        assertEquals("Dream Number", ((TextView) drawer.getChildAt(3).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void anotherRemoteVersionOffersTheUpdate() throws Exception {
        // A remote version other than the installed one makes the dialog appear at start-up. Its
        // positive button opens the configured update URL.
        AppUpdateCheckerTest.fetchRemoteConfig("version_update=2.2.0\nupdate_url=https://example.org/teer.apk\n");
        MainActivity main = open();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.org/teer.apk", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
