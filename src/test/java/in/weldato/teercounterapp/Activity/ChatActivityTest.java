/*
 * Drives ChatActivity against a real DatabaseHelper: @Before stores two rooms and three messages,
 * and the tests then check the listed rows, reloads and pushes that arrive as local broadcasts,
 * and what a tap opens. broadcast idles the main looper after sending so the receivers have run
 * before the asserts, and text reads rows as laid-out children of the list.
 */
package in.weldato.teercounterapp.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import in.weldato.teercounterapp.R;
import in.weldato.teercounterapp.Ui;
import in.weldato.teercounterapp.adapter.ChatRoomAdapter;
import in.weldato.teercounterapp.e.DatabaseHelper;
import in.weldato.teercounterapp.model.ChatRoom;
import in.weldato.teercounterapp.model.KeyValue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DatabaseHelper db = new DatabaseHelper(app);
    private ChatActivity chat;

    @Before
    public void openWithTwoRooms() {
        db.saveChatRoom(new ChatRoom("1", "Shillong Teer", "Hello", "", "2026-11-02 10:15:00", 0));
        db.saveChatRoom(new ChatRoom("2", "Khanapara Teer", "Bye", "", "2026-11-20 18:40:30", 0));
        // Room 1 gets two unread messages and one read message, so its badge shows 2.
        for (String read : new String[]{"0", "0", "1"}) {
            db.getWritableDatabase().execSQL("INSERT INTO message (chat_room_id, message, read) VALUES ('1', 'hi', ?)", new Object[]{read});
        }
        // Built after the data is stored, so the first load already sees both rooms.
        chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView rooms() {
        return (RecyclerView) chat.findViewById(R.id.chatRoomRV);
    }

    private String text(int row, int id) {
        // getChildAt counts laid-out row views, so row is a position among the shown children, not
        // an adapter index.
        return ((TextView) rooms().getChildAt(row).findViewById(id)).getText().toString();
    }

    private void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        // Local broadcasts are delivered through the main looper, so without idling the receivers
        // would not have run yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storedRoomsAreListedAndReloadedAfterADownload() {
        // Room 2 has the later timestamp and comes first; it has no messages, so its count view is
        // hidden.
        assertEquals("Khanapara Teer", text(0, R.id.name));
        assertEquals(View.GONE, rooms().getChildAt(0).findViewById(R.id.count).getVisibility());
        assertEquals("Shillong Teer", text(1, R.id.name));
        assertEquals("Hello", text(1, R.id.message));
        assertEquals("2", text(1, R.id.count));
        // The expected time comes from ChatRoomAdapter.formatTimestamp, so the test does not fix
        // the display format.
        assertEquals(ChatRoomAdapter.formatTimestamp("2026-11-02 10:15:00"), text(1, R.id.timestamp));

        db.saveChatRoom(new ChatRoom("3", "Juwai Teer", "", "", "2026-12-01 09:00:00", 0));
        // The third stored room appears only after chatRoomDownloaded makes the screen reload from
        // the database.
        broadcast(new Intent("chatRoomDownloaded"));
        assertEquals(View.GONE, chat.findViewById(R.id.loadingProgressBar).getVisibility());
        assertEquals(3, rooms().getAdapter().getItemCount());

        broadcast(new Intent("chatRoomDownloadError"));
        assertEquals("Something went wrong, unable to refresh Chat Room List", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushedRoomsAndMessagesGoToTheTop() throws Exception {
        // A type 1 push carries a whole room, which is placed at the top.
        broadcast(new Intent("pushNotification").putExtra("type", 1)
                .putExtra("chat_room", new ChatRoom("5", "Juwai Teer", "", "", "2026-12-15 08:00:00", 0)));
        assertEquals("Juwai Teer", text(0, R.id.name));

        KeyValue message = new KeyValue();
        // key and value are set by reflection on KeyValue's declared fields; key is the room id
        // and value is the new text.
        for (String[] field : new String[][]{{"key", "1"}, {"value", "Result is out"}}) {
            Field f = KeyValue.class.getDeclaredField(field[0]);
            f.setAccessible(true);
            f.set(message, field[1]);
        }
        broadcast(new Intent("pushNotification").putExtra("type", 2).putExtra("message", message));
        // The message moves room 1 to the top with the new text and one more unread, 2 becoming 3,
        // while no row is added.
        assertEquals("Shillong Teer", text(0, R.id.name));
        assertEquals("Result is out", text(0, R.id.message));
        assertEquals("3", text(0, R.id.count));
        assertEquals("Juwai Teer", text(1, R.id.name));
        assertEquals(3, rooms().getAdapter().getItemCount());
    }

    @Test
    public void aRoomPushedToAnEmptyListIsShown() {
        // Emptying the table before building a second activity makes that activity start with the
        // placeholder shown.
        db.getWritableDatabase().execSQL("DELETE FROM chat_room");
        chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.noChatRoom).getVisibility());
        broadcast(new Intent("pushNotification").putExtra("type", 1)
                .putExtra("chat_room", new ChatRoom("5", "Juwai Teer", "", "", "2026-12-15 08:00:00", 0)));
        assertEquals(View.VISIBLE, rooms().getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.noChatRoom).getVisibility());
    }

    @Test
    public void tappingARoomMarksItReadAndOpensIt() {
        // Row 1 is room 1, because room 2, with the later timestamp, is listed first.
        Ui.tap(rooms(), 1);
        assertEquals(0, db.countUnreadMessages("1"));
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatRoomDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1", ((ChatRoom) opened.getSerializableExtra("chat_room")).getId());

        // A long press on the button only shows a toast; a plain click opens the new-room screen.
        chat.findViewById(R.id.fab).performLongClick();
        assertEquals("New Chat Room", ShadowToast.getTextOfLatestToast());
        chat.findViewById(R.id.fab).performClick();
        assertEquals(NewChatRoomActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }
}
