/*
 * Exercises DatabaseHelper's save and query rules. Results, common numbers, dream numbers and chat
 * rooms are upserted by id, and placeholder values do not overwrite stored ones. Results are read
 * newest first, and unread message counts are kept per room. The row counts these tests assert
 * assume every table starts empty.
 */
package in.weldato.teercounterapp.e;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import in.weldato.teercounterapp.model.ChatRoom;
import in.weldato.teercounterapp.model.CommonNumber;
import in.weldato.teercounterapp.model.DreamNumber;
import in.weldato.teercounterapp.model.FeedItem;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    /**
     * Counts all rows of a table. The name is joined straight into the SQL, so pass only known
     * table names.
     */
    private int count(String table) {
        try (Cursor cursor = db.getReadableDatabase().rawQuery("SELECT * FROM " + table, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void anUpdateKeepsStoredRoundsOverPlaceholders() {
        // Three saves of the same id. After the second, "-" and null are placeholders, so the
        // first round stays 90 at 03:30 PM and the second stays 12. The third save's empty first
        // round is skipped too, while 55 replaces 12 together with its time, 04:32 PM.
        db.saveResult(new FeedItem(5, "Juwai", "2026-12-15", "03:30 PM", "90", "04:30 PM", "12"));
        db.saveResult(new FeedItem(5, "Juwai", "2026-12-15", "03:31 PM", "-", "04:31 PM", null));
        db.saveResult(new FeedItem(5, "Juwai", "2026-12-15", "03:32 PM", "", "04:32 PM", "55"));

        FeedItem stored = db.getResults().get(0);
        // The getters map as follows: getUrl is the first round, getThumbnail its time, getAuthor
        // the second round, and getDate its time.
        assertEquals("90", stored.getUrl());
        assertEquals("03:30 PM", stored.getThumbnail());
        assertEquals("55", stored.getAuthor());
        assertEquals("04:32 PM", stored.getDate());
        assertEquals(1, count("results"));
    }

    @Test
    public void saveResultsReplacesAllAndResultsComeNewestFirst() {
        // The later call replaces every stored result, so the id 1 row is gone and three rows
        // remain.
        db.saveResults(Arrays.asList(new FeedItem(1, "Shillong", "2026-12-10", "", "11", "", "22")));
        db.saveResults(Arrays.asList(
                new FeedItem(2, "Shillong", "2026-12-14", "", "33", "", "44"),
                new FeedItem(3, "Juwai", "2026-12-15", "", "55", "", "66"),
                new FeedItem(4, "Khanapara", "2026-12-13", "", "77", "", "88")));

        List<FeedItem> results = db.getResults();
        assertEquals(3, results.size());
        // Rows are ordered by the date text, descending, not by insertion order.
        assertEquals("2026-12-15", results.get(0).getSubtitle());
        assertEquals("2026-12-14", results.get(1).getSubtitle());
        assertEquals("2026-12-13", results.get(2).getSubtitle());
    }

    @Test
    public void commonAndDreamNumbersAreUpserted() {
        // Same id twice: the row is replaced, so direct 1 and ending 2 come from the second save.
        db.saveCommonNumber(new CommonNumber(1, "Shillong", "2026-12-15", "12", "1", "2", "36", "3", "6"));
        db.saveCommonNumber(new CommonNumber(1, "Shillong", "2026-12-15", "21", "2", "1", "63", "6", "3"));
        assertEquals(1, count("common_number"));
        assertEquals("21", db.getLatestCommonNumber().getDirect1());
        assertEquals("3", db.getLatestCommonNumber().getEnding2());

        // Dream numbers follow the same rule: saving id 7 twice leaves one row holding the second
        // save's dream and direct value.
        db.saveDreamNumber(new DreamNumber(7, "Snake", "14", "1", "4"));
        db.saveDreamNumber(new DreamNumber(7, "Cobra", "41", "4", "1"));
        assertEquals(1, count("dream_number"));
        try (Cursor dream = db.getReadableDatabase().rawQuery("SELECT dream, direct FROM dream_number", null)) {
            dream.moveToFirst();
            assertEquals("Cobra", dream.getString(0));
            assertEquals("41", dream.getString(1));
        }
    }

    @Test
    public void updatingAChatRoomKeepsItsLastMessage() {
        db.saveChatRoom(new ChatRoom("1", "Shillong Teer", "Hello", "", "2026-11-02 10:15:00", 0));
        // The update keeps "Hello" because its own last message is empty, while the title is
        // replaced.
        db.saveChatRoom(new ChatRoom("1", "Shillong Teer Club", "", "", "2026-11-03 09:00:00", 0));
        List<ChatRoom> rooms = db.getChatRooms();
        assertEquals(1, rooms.size());
        assertEquals("Shillong Teer Club", rooms.get(0).getTitle());
        assertEquals("Hello", rooms.get(0).getDescription());
    }

    @Test
    public void onlyTheRoomsUnreadMessagesAreCountedAndMarkedRead() {
        // Each row is (room, read flag): room 1 has two unread messages and one read, and room 2
        // has one unread.
        for (String[] message : new String[][]{{"1", "0"}, {"1", "0"}, {"1", "1"}, {"2", "0"}}) {
            db.getWritableDatabase().execSQL("INSERT INTO message (chat_room_id, read) VALUES (?, ?)", message);
        }
        assertEquals(2, db.countUnreadMessages("1"));
        // Only room 1's messages are marked read, so room 2 still counts one.
        db.markMessagesRead("1");
        assertEquals(0, db.countUnreadMessages("1"));
        assertEquals(1, db.countUnreadMessages("2"));
    }
}
