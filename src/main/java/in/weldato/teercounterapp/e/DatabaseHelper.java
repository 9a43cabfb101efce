/*
 * Keeps the app's local SQLite copy of draw results, common numbers, dream numbers, chat rooms,
 * messages and users, at schema version 12. Save methods run a SELECT on a server-side key, then
 * update the matching row or insert a new one, and close the database before returning. The list
 * versions first empty the table, then call the single save once per item. Read methods walk a
 * cursor into model objects and return an empty list, or null for a single item, when no row
 * matches. Chat room reads run one unread-count query per room.
 */
package in.weldato.teercounterapp.e;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import in.weldato.teercounterapp.model.ChatRoom;
import in.weldato.teercounterapp.model.CommonNumber;
import in.weldato.teercounterapp.model.DreamNumber;
import in.weldato.teercounterapp.model.FeedItem;
import in.weldato.teercounterapp.model.User;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        // The version number drives onUpgrade: raising it on an installed database drops and
        // recreates tables on the next open.
        super(context, "TeerCounter", null, 12);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets onUpgrade call this again without failing on the chat_room and
        // message tables it does not drop.
        db.execSQL("CREATE TABLE IF NOT EXISTS results(_id INTEGER PRIMARY KEY,result_id INTEGER, city TEXT, date TEXT, first_round_time TEXT, first_round TEXT, second_round_time TEXT, second_round TEXT )");
        db.execSQL("CREATE TABLE IF NOT EXISTS common_number(_id INTEGER PRIMARY KEY,result_id INTEGER, city TEXT, date TEXT, direct_1 TEXT, house_1 TEXT, ending_1 TEXT, direct_2 TEXT, house_2 TEXT, ending_2 TEXT )");
        db.execSQL("CREATE TABLE IF NOT EXISTS contacts (_id INTEGER PRIMARY KEY,name TEXT, phone1 TEXT, phone2 TEXT, phone3 TEXT, email TEXT, organization TEXT )");
        db.execSQL("CREATE TABLE IF NOT EXISTS users (_id INTEGER PRIMARY KEY,id_on_server INTEGER,name TEXT, mobile TEXT )");
        db.execSQL("CREATE TABLE IF NOT EXISTS chat_room(_id INTEGER PRIMARY KEY,id_on_server INTEGER, name TEXT, last_msg TEXT, last_msg_time TEXT, created_at TEXT )");
        db.execSQL("CREATE TABLE IF NOT EXISTS dream_number(_id INTEGER PRIMARY KEY,id_on_server INTEGER, dream TEXT, direct TEXT, house TEXT, ending TEXT )");
        db.execSQL("CREATE TABLE IF NOT EXISTS message(_id INTEGER PRIMARY KEY,id_on_server INTEGER, chat_room_id TEXT, message TEXT, message_type TEXT, sender_id TEXT, sender_name TEXT, sender_mobile TEXT, created_at TEXT, read TEXT )");


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops five tables and loses their rows; chat_room and message keep their data and
        // schema, since onCreate skips tables that already exist.
        db.execSQL("DROP TABLE IF EXISTS results");
        db.execSQL("DROP TABLE IF EXISTS common_number");
        db.execSQL("DROP TABLE IF EXISTS contacts");
        db.execSQL("DROP TABLE IF EXISTS users");
        db.execSQL("DROP TABLE IF EXISTS dream_number");
        onCreate(db);
    }

    /**
     * Upserts one result keyed by the item's type, stored as result_id. update() returns a count
     * of affected rows rather than -1, so after the update path this returns true; false comes
     * only from a failed insert.
     */
    public boolean saveResult(FeedItem item) {
        SQLiteDatabase database = this.getWritableDatabase();
        long last_id = -1;
        ContentValues contentValues;
        // The key is placed straight into the SQL text rather than bound, so it must form a valid
        // value for the WHERE clause.
        Cursor cursor = database.rawQuery("SELECT _id FROM results WHERE result_id=" + item.getType(), null);
        int rowCount = cursor.getCount();
        cursor.close();
        if (rowCount > 0) {
            contentValues = new ContentValues();
            contentValues.put("city", item.getTitle());
            contentValues.put("date", item.getSubtitle());
            // A round is overwritten only when its new value is non-empty and not "-", so a blank
            // later feed keeps the stored number. For example, with first_round "45" saved and a
            // url of "-", only city and date change.
            if (item.getUrl() != null && !item.getUrl().equalsIgnoreCase("") && !item.getUrl().equalsIgnoreCase("-")) {
                contentValues.put("first_round", item.getUrl());
                contentValues.put("first_round_time", item.getThumbnail());
            }

            if (item.getAuthor() != null && !item.getAuthor().equalsIgnoreCase("") && !item.getAuthor().equalsIgnoreCase("-")) {
                contentValues.put("second_round", item.getAuthor());
                contentValues.put("second_round_time", item.getDate());
            }
            last_id = database.update("results", contentValues, "result_id = " + item.getType(), null);
        } else {
            // A new row takes every value as given, including empty or "-" rounds.
            contentValues = new ContentValues();
            contentValues.put("result_id", item.getType());
            contentValues.put("city", item.getTitle());
            contentValues.put("date", item.getSubtitle());
            contentValues.put("first_round", item.getUrl());
            contentValues.put("second_round", item.getAuthor());
            contentValues.put("first_round_time", item.getThumbnail());
            contentValues.put("second_round_time", item.getDate());
            last_id = database.insert("results", null, contentValues);
        }
        // Because the database closes here, each later getWritableDatabase call, such as the next
        // item in saveResults, opens it again.
        database.close();
        return last_id != -1;
    }

    public boolean saveResults(List<FeedItem> results) {
        SQLiteDatabase database = this.getWritableDatabase();
        // rawQuery runs the statement only when the cursor is read, so getCount is what makes the
        // DELETE happen. The logged number is the cursor's row count, not the count of deleted
        // rows.
        Cursor cursor = database.rawQuery("DELETE FROM results", null);
        int rowCount = cursor.getCount();
        cursor.close();
        Log.d("DELETE COUNT", rowCount + "");
        // VACUUM is forced the same way, to reclaim the space freed by the delete.
        Cursor cursor1 = database.rawQuery("VACUUM", null);
        cursor1.getCount();
        cursor1.close();


        // Stops at the first failed save, leaving earlier items stored and the rest missing. An
        // empty list leaves the table empty and returns true.
        for (FeedItem item : results) {
            if (!saveResult(item))
                return false;
        }
        return true;
    }

    /**
     * Upserts by result_id like saveResult, but on update every column is overwritten, including
     * empty values. The true/false result follows the same row-count versus insert-id logic.
     */
    public boolean saveCommonNumber(CommonNumber numberObj) {
        SQLiteDatabase database = this.getWritableDatabase();
        long last_id = -1;
        ContentValues contentValues;
        Cursor cursor = database.rawQuery("SELECT _id FROM common_number WHERE result_id=" + numberObj.getResultId(), null);
        int rowCount = cursor.getCount();
        cursor.close();
        if (rowCount > 0) {
            contentValues = new ContentValues();
            contentValues.put("city", numberObj.getCity());
            contentValues.put("date", numberObj.getDate());
            contentValues.put("direct_1", numberObj.getDirect1());
            contentValues.put("house_1", numberObj.getHouse1());
            contentValues.put("ending_1", numberObj.getEnding1());
            contentValues.put("direct_2", numberObj.getDirect2());
            contentValues.put("house_2", numberObj.getHouse2());
            contentValues.put("ending_2", numberObj.getEnding2());
            last_id = database.update("common_number", contentValues, "result_id = " + numberObj.getResultId(), null);
        } else {
            contentValues = new ContentValues();
            contentValues.put("result_id", numberObj.getResultId());
            contentValues.put("city", numberObj.getCity());
            contentValues.put("date", numberObj.getDate());
            contentValues.put("direct_1", numberObj.getDirect1());
            contentValues.put("house_1", numberObj.getHouse1());
            contentValues.put("ending_1", numberObj.getEnding1());
            contentValues.put("direct_2", numberObj.getDirect2());
            contentValues.put("house_2", numberObj.getHouse2());
            contentValues.put("ending_2", numberObj.getEnding2());
            last_id = database.insert("common_number", null, contentValues);
        }

        database.close();
        if (last_id != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Upserts keyed by id_on_server; on update every value column is replaced. The result follows
     * the same logic as saveResult.
     */
    public boolean saveDreamNumber(DreamNumber numberObj) {
        SQLiteDatabase database = this.getWritableDatabase();
        long last_id = -1;
        ContentValues contentValues;
        Cursor cursor = database.rawQuery("SELECT _id FROM dream_number WHERE id_on_server=" + numberObj.getIdOnServer(), null);
        int rowCount = cursor.getCount();
        cursor.close();
        if (rowCount > 0) {
            contentValues = new ContentValues();
            contentValues.put("dream", numberObj.getDream());
            contentValues.put("direct", numberObj.getDirect());
            contentValues.put("house", numberObj.getHouse());
            contentValues.put("ending", numberObj.getEnding());
            last_id = database.update("dream_number", contentValues, "id_on_server = " + numberObj.getIdOnServer(), null);
        } else {
            contentValues = new ContentValues();
            contentValues.put("id_on_server", numberObj.getIdOnServer());
            contentValues.put("dream", numberObj.getDream());
            contentValues.put("direct", numberObj.getDirect());
            contentValues.put("house", numberObj.getHouse());
            contentValues.put("ending", numberObj.getEnding());
            last_id = database.insert("dream_number", null, contentValues);
        }

        database.close();
        if (last_id != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same clear-then-save pattern as saveResults. It stops at the first false.
     */
    public boolean saveDreamNumbers(List<DreamNumber> numbers) {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery("DELETE FROM dream_number", null);
        int rowCount = cursor.getCount();
        cursor.close();
        Log.d("DELETE COUNT", rowCount + "");
        Cursor cursor1 = database.rawQuery("VACUUM", null);
        cursor1.getCount();
        cursor1.close();


        for (DreamNumber dreamNumber : numbers) {
            if (!saveDreamNumber(dreamNumber))
                return false;
        }
        return true;
    }

    /**
     * Saves each room in turn without clearing the table first, so rooms missing from the list
     * stay stored; nothing reports a failure.
     */
    public void saveChatRooms(List<ChatRoom> chatRooms) {
        for (ChatRoom room : chatRooms) {
            saveChatRoom(room);
        }
    }

    public void saveChatRoom(ChatRoom chatRoom) {
        SQLiteDatabase readableDatabase = this.getWritableDatabase();
        ContentValues contentValues;
        // The room is matched on its server id, passed as a bound argument.
        Cursor cursor = readableDatabase.rawQuery("SELECT _id FROM chat_room WHERE id_on_server=?", new String[]{String.valueOf(chatRoom.getId())});
        int rowCount = cursor.getCount();
        cursor.close();

        // An existing room gets only name and created_at replaced; last_msg and last_msg_time are
        // written only when the row is first inserted.
        if (rowCount > 0) {
            contentValues = new ContentValues();
            contentValues.put("name", chatRoom.getTitle());
            contentValues.put("created_at", chatRoom.getImageUrl());
            readableDatabase.update("chat_room", contentValues, "id_on_server = ?", new String[]{String.valueOf(chatRoom.getId())});
        } else {
            contentValues = new ContentValues();
            contentValues.put("id_on_server", chatRoom.getId());
            contentValues.put("name", chatRoom.getTitle());
            // created_at and last_msg_time both take getImageUrl, so a new row starts with equal
            // values in those two columns.
            contentValues.put("created_at", chatRoom.getImageUrl());
            contentValues.put("last_msg", chatRoom.getDescription());
            contentValues.put("last_msg_time", chatRoom.getImageUrl());
            readableDatabase.insert("chat_room", null, contentValues);

        }

        readableDatabase.close();


    }

    /**
     * Counts the room's messages whose read column is 0; markMessagesRead sets it to 1, which
     * drops them from this count. The database is left open, and getChatRooms calls this while its
     * own cursor on the same database is still in use.
     */
    public int countUnreadMessages(String chatRoomId) {
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT _id FROM message WHERE read=0 AND chat_room_id = ?", new String[]{String.valueOf(chatRoomId)});
        int rowCount = cursor.getCount();
        cursor.close();
        return rowCount;
    }

    /**
     * Returns the row with the greatest date text, or null when the table is empty. Since date is
     * a TEXT column, the order comes from string comparison, and LIMIT 1 means the loop runs at
     * most once.
     */
    public CommonNumber getLatestCommonNumber() {
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM common_number ORDER BY date DESC LIMIT 1", null);
        CommonNumber number = null;
        if (cursor.moveToFirst()) {
            do {
                number = new CommonNumber(
                        cursor.getInt(cursor.getColumnIndex("_id")), cursor.getInt(cursor.getColumnIndex("result_id")),
                        cursor.getString(cursor.getColumnIndex("city")),
                        cursor.getString(cursor.getColumnIndex("date")),
                        cursor.getString(cursor.getColumnIndex("direct_1")),
                        cursor.getString(cursor.getColumnIndex("house_1")),
                        cursor.getString(cursor.getColumnIndex("ending_1")),
                        cursor.getString(cursor.getColumnIndex("direct_2")),
                        cursor.getString(cursor.getColumnIndex("house_2")),
                        cursor.getString(cursor.getColumnIndex("ending_2"))

                );
                Log.d("CNNN : ", cursor.getInt(cursor.getColumnIndex("_id")) + " " + cursor.getInt(cursor.getColumnIndex("result_id")) + " " + cursor.getString(cursor.getColumnIndex("city")) + " " + cursor.getString(cursor.getColumnIndex("date")) + " " + cursor.getString(cursor.getColumnIndex("direct_1")) + " " + cursor.getString(cursor.getColumnIndex("house_1")) + " " + cursor.getString(cursor.getColumnIndex("ending_1")) + " " + cursor.getString(cursor.getColumnIndex("direct_2")) + " " + cursor.getString(cursor.getColumnIndex("house_2")) + " " + cursor.getString(cursor.getColumnIndex("ending_2")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return number;
    }

    /**
     * Returns all users sorted by name, with id_on_server read as a string; an empty table gives
     * an empty list.
     */
    public ArrayList<User> getUsers() {
        ArrayList<User> users = new ArrayList<User>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM users ORDER BY name", null);
        if (cursor.moveToFirst()) {
            do {
                User user = new User(cursor.getString(cursor.getColumnIndex("id_on_server")), cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("mobile")));
                users.add(user);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return users;
    }

    /**
     * Sets read to 1 on every message in the room, so countUnreadMessages then returns 0 for it.
     */
    public void markMessagesRead(String chatRoomId) {
        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("read", 1);

        database.update("message", contentValues, "chat_room_id = ?", new String[]{String.valueOf(chatRoomId)});
    }

    /**
     * Rooms come back with the greatest last_msg_time text first, each with its unread count from
     * a separate query on the same database.
     */
    public ArrayList<ChatRoom> getChatRooms() {
        ArrayList<ChatRoom> rooms = new ArrayList<ChatRoom>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM chat_room ORDER BY last_msg_time DESC", null);
        if (cursor.moveToFirst()) {
            do {
                ChatRoom room = new ChatRoom(
                        cursor.getString(cursor.getColumnIndex("id_on_server")),
                        cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getString(cursor.getColumnIndex("last_msg")),
                        cursor.getString(cursor.getColumnIndex("last_msg_time")),
                        cursor.getString(cursor.getColumnIndex("created_at")),
                        countUnreadMessages(cursor.getString(cursor.getColumnIndex("id_on_server")))
                );
                rooms.add(room);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return rooms;
    }

    /**
     * Returns every stored result in descending order of date text, or an empty list when none are
     * stored.
     */
    public List<FeedItem> getResults() {
        List<FeedItem> items = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM results ORDER BY date DESC", null);
        if (cursor.moveToFirst()) {
            do {
                // Argument order must match FeedItem's constructor: the two ids, then city and
                // date, then each round's time before its number.
                FeedItem item = new FeedItem(
                        cursor.getInt(cursor.getColumnIndex("_id")),
                        cursor.getInt(cursor.getColumnIndex("result_id")),
                        cursor.getString(cursor.getColumnIndex("city")),
                        cursor.getString(cursor.getColumnIndex("date")),
                        cursor.getString(cursor.getColumnIndex("first_round_time")),
                        cursor.getString(cursor.getColumnIndex("first_round")),
                        cursor.getString(cursor.getColumnIndex("second_round_time")),
                        cursor.getString(cursor.getColumnIndex("second_round"))
                );
                items.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

}
