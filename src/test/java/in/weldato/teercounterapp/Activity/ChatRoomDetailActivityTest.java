/*
 * Opens ChatRoomDetailActivity for a room passed in the chat_room extra and checks what it shows
 * once its requests have finished. open waits until the loading bar is gone, so every check runs
 * after loading has ended; the last test also goes through AddUserDialog, waiting on its list
 * before and after each tap.
 */
package in.weldato.teercounterapp.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import in.weldato.teercounterapp.App.TeerCounterApplication;
import in.weldato.teercounterapp.Backend;
import in.weldato.teercounterapp.R;
import in.weldato.teercounterapp.Ui;
import in.weldato.teercounterapp.dialog.AddUserDialog;
import in.weldato.teercounterapp.e.DatabaseHelper;
import in.weldato.teercounterapp.model.ChatRoom;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomDetailActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() {
        // Started before every test, before any screen sends a request.
        Backend.start();
    }

    private static ChatRoomDetailActivity open(String roomId, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatRoomDetailActivity.class)
                .putExtra("chat_room", new ChatRoom(roomId, name, "", "", "2026-11-02 10:15:00", 0));
        ChatRoomDetailActivity room = Robolectric.buildActivity(ChatRoomDetailActivity.class, intent).setup().get();
        // The loading bar turning GONE marks the end of loading, for a found room and an unknown
        // one alike.
        Backend.await(() -> room.findViewById(R.id.loadingProgressBar).getVisibility() == View.GONE);
        return room;
    }

    private static RecyclerView participants(ChatRoomDetailActivity room) {
        return (RecyclerView) room.findViewById(R.id.participantList);
    }

    @Test
    public void participantsComeFromTheServer() {
        List<String> urls = new ArrayList<>();
        // Records, in order, the URL of every request the shared Volley queue finishes, so the
        // first one can be checked as the chat_room users request.
        TeerCounterApplication.getInstance().getRequestQueue().addRequestFinishedListener(
                (RequestQueue.RequestFinishedListener<Object>) request -> urls.add(request.getUrl()));
        ChatRoomDetailActivity room = open("1", "Shillong Teer");
        assertEquals("https://chat.example/api/v2/index.php/chat_room/users", urls.get(0));
        assertEquals("Shillong Teer", ((TextView) room.findViewById(R.id.chatRoomTitle)).getText().toString());
        assertEquals(View.VISIBLE, participants(room).getVisibility());
        // Room 1 comes back with three participants, and the list is shown.
        assertEquals(3, participants(room).getAdapter().getItemCount());
    }

    @Test
    public void anUnknownRoomShowsTheErrorText() {
        // Room 99 is not known, so the list is hidden and the error text and a toast take its
        // place.
        ChatRoomDetailActivity room = open("99", "Gone");
        assertEquals(View.VISIBLE, room.findViewById(R.id.errorText).getVisibility());
        assertEquals(View.GONE, participants(room).getVisibility());
        assertEquals("Chat room not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStoredUserIsAddedFromTheDialog() {
        DatabaseHelper db = new DatabaseHelper(app);
        // Stores two users locally, with server ids 3 and 4; the dialog should list both.
        db.getWritableDatabase().execSQL("INSERT INTO users (id_on_server, name, mobile) VALUES (3, 'Rituraj Das', '7002987654'), (4, 'Wanphai Kharkongor', '9436112233')");
        ChatRoomDetailActivity room = open("2", "Khanapara Teer");
        assertEquals(2, participants(room).getAdapter().getItemCount());

        room.findViewById(R.id.addParticipantButton).performClick();
        AddUserDialog dialog = (AddUserDialog) ShadowDialog.getLatestDialog();
        RecyclerView users = (RecyclerView) dialog.findViewById(R.id.recyclerView);
        Backend.await(() -> users.getChildCount() == 2);
        Ui.tap(users, 1);
        // The list is visible again once the tap has been handled; this user is already in the
        // room, so the dialog stays open and shows a toast.
        Backend.await(() -> users.getVisibility() == View.VISIBLE);
        assertEquals("User is already in this chat room", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // Tapping the other user adds them: the dialog closes and the room grows from two
        // participants to three.
        Ui.tap(users, 0);
        Backend.await(() -> !dialog.isShowing());
        Backend.await(() -> participants(room).getAdapter().getItemCount() == 3);
        assertFalse(room.findViewById(R.id.errorText).getVisibility() == View.VISIBLE);
    }
}
