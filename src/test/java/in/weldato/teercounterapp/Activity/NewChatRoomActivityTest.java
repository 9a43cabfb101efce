/*
 * Robolectric tests of the chat-room creation screen. @Before starts the server, inserts two rows
 * into the local users table so the user list has two entries, then opens the screen and drains
 * the looper. create() types a room name and clicks create. Tests check the local chat-room store,
 * the member list the server reports, and that bad input or a server error keeps the screen open.
 */
package in.weldato.teercounterapp.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import in.weldato.teercounterapp.Backend;
import in.weldato.teercounterapp.R;
import in.weldato.teercounterapp.Ui;
import in.weldato.teercounterapp.e.DatabaseHelper;
import in.weldato.teercounterapp.e.PreferenceStore;
import in.weldato.teercounterapp.model.ChatRoom;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewChatRoomActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same database the activity reads, so rows inserted here appear in its lists.
     */
    private final DatabaseHelper db = new DatabaseHelper(app);
    private NewChatRoomActivity screen;

    @Before
    public void open() {
        Backend.start();
        // The inserted rows carry server ids 2 and 3. Position 1 in the list is the second row.
        db.getWritableDatabase().execSQL("INSERT INTO users (id_on_server, name, mobile) VALUES (2, 'Ibadahun Lyngdoh', '8794056781'), (3, 'Rituraj Das', '7002987654')");
        screen = Robolectric.buildActivity(NewChatRoomActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void create(String name) {
        ((EditText) screen.findViewById(R.id.chatRoomName)).setText(name);
        screen.findViewById(R.id.createButton).performClick();
    }

    @Test
    public void aRoomIsCreatedWithTheTickedUsersStoredAndListed() throws Exception {
        // The logged-in user with id 1 is the creator. After ticking position 1, only that row's
        // select icon is visible, and the server later lists two members: the creator and the
        // ticked user.
        new PreferenceStore(app).saveLogin(1, "Bankitlang Syiem", "9862012345", "key");
        RecyclerView users = (RecyclerView) screen.findViewById(R.id.userList);
        Ui.tap(users, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, users.getChildAt(1).findViewById(R.id.selectIcon).getVisibility());
        assertEquals(View.INVISIBLE, users.getChildAt(0).findViewById(R.id.selectIcon).getVisibility());
        create("Weekend Teer");
        Backend.await(screen::isFinishing);

        // The new room is read from the local store, and its members are queried from the server
        // directly.
        ChatRoom room = db.getChatRooms().get(0);
        assertEquals("Weekend Teer", room.getTitle());
        String members = Backend.post("http://chat.example/api/v2/index.php/chat_room/users", "chat_room_id=" + room.getId());
        assertEquals(2, new JSONObject(members).getJSONArray("users").length());
        assertTrue(members.contains("Rituraj Das"));

        // A freshly opened ChatActivity lists the stored room.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        assertEquals(1, ((RecyclerView) chat.findViewById(R.id.chatRoomRV)).getAdapter().getItemCount());
    }

    @Test
    public void anEmptyNameOrAServerErrorKeepsTheScreen() {
        // A name of only spaces counts as empty. Idling one second shows that no delayed finish
        // follows the toast.
        create("  ");
        assertEquals("Enter a name for the chat room", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(screen.isFinishing());

        // A logged-in id the server does not know makes it answer "User not found". The screen
        // stays open and nothing is stored locally.
        new PreferenceStore(app).saveLogin(99, "Nobody", "9000000000", "key");
        create("Weekend Teer");
        Backend.await(() -> "User not found".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertTrue(db.getChatRooms().isEmpty());
    }
}
