/*
 * Tests the chat-room download service for a logged-in user, once with the backend running and
 * once with it stopped. Before each test a user is stored as logged in, and a local listener
 * records the success and error actions. download() handles one intent and waits for the first of
 * those actions.
 */
package in.weldato.teercounterapp.Services;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import in.weldato.teercounterapp.Backend;
import in.weldato.teercounterapp.e.DatabaseHelper;
import in.weldato.teercounterapp.e.PreferenceStore;
import in.weldato.teercounterapp.model.ChatRoom;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetChatRoomServiceTest {
    /**
     * JUnit makes a new instance for each test, so each test starts with its own empty list of
     * heard actions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();

    @Before
    public void loginAndListen() {
        Backend.start();
        new PreferenceStore(app).saveLogin(4, "Wanphai Kharkongor", "9436112233", "key");
        IntentFilter filter = new IntentFilter("chatRoomDownloaded");
        filter.addAction("chatRoomDownloadError");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, filter);
    }

    private void download() {
        Robolectric.buildIntentService(GetChatRoomService.class, new Intent(app, GetChatRoomService.class)).create().handleIntent();
        // Returns as soon as either action is heard, so callers must check which one it was.
        Backend.await(() -> !heard.isEmpty());
    }

    @Test
    public void roomsOfTheUserAreSaved() {
        download();
        assertTrue(heard.contains("chatRoomDownloaded"));
        List<String> names = new ArrayList<>();
        for (ChatRoom room : new DatabaseHelper(app).getChatRooms()) {
            names.add(room.getTitle());
        }
        // The list text serves as the failure message. Only rooms the logged-in user belongs to
        // should be stored, so one known room must appear and the other must not.
        assertTrue(names.toString(), names.contains("Khanapara Teer") && !names.contains("Shillong Teer"));
    }

    @Test
    public void anUnreachableServerIsReported() {
        Backend.stop();
        try {
            download();
        } finally {
            Backend.start();
        }
        assertTrue(heard.contains("chatRoomDownloadError"));
        // The error must leave no chat rooms stored.
        assertTrue(new DatabaseHelper(app).getChatRooms().isEmpty());
    }
}
