/*
 * Shows the locally stored chat rooms in a RecyclerView and keeps that list current while the
 * screen is in front. loadChatRooms reads the rooms from DatabaseHelper and builds a fresh
 * ChatRoomAdapter over the ArrayList held in chatRooms. Later in-place edits by addChatRoomToTop
 * and updateChatRoom therefore reach the screen through that same adapter. Local broadcasts are
 * received only between onResume and onPause, and handleBroadcast turns them into reloads, error
 * toasts or push updates. Tapping a room clears its unread count in the store and on screen, then
 * opens ChatRoomDetailActivity with the room as an extra.
 */
package in.weldato.teercounterapp.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import in.weldato.teercounterapp.R;
import in.weldato.teercounterapp.adapter.ChatRoomAdapter;
import in.weldato.teercounterapp.e.DatabaseHelper;
import in.weldato.teercounterapp.e.DividerDecoration;
import in.weldato.teercounterapp.model.ChatRoom;
import in.weldato.teercounterapp.model.KeyValue;

import java.util.ArrayList;

public class ChatActivity extends AppCompatActivity {
    /**
     * Backing list shared with chatRoomAdapter. Every loadChatRooms call replaces it along with a
     * new adapter, so the two always refer to the same list.
     */
    ArrayList<ChatRoom> chatRooms;

    RecyclerView chatRoomList;
    TextView emptyText;
    ProgressBar loadingBar;
    ChatRoomAdapter chatRoomAdapter;
    BroadcastReceiver chatRoomReceiver;
    DatabaseHelper chatRoomStore;
    TextView toolbarTitle;

    /**
     * Inserts at index 0 and reports only that one insertion, so the newest room appears first
     * without rebinding the other rows. The visibility switch covers a list that was empty and
     * showing the placeholder text.
     */
    private void addChatRoomToTop(ChatRoom chatRoom) {

        chatRooms.add(0, chatRoom);
        chatRoomAdapter.notifyItemInserted(0);
        chatRoomList.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        Log.d("Chat List Size", "" + chatRooms.size());
    }

    /**
     * Finds the room with the matching id, stores the message text as its description, raises its
     * unread count by one and moves it to the top. Nothing happens when no id matches. Example:
     * for rooms [A, B, C] and a message for C at index 2, C is inserted at 0 to give [C, A, B, C],
     * the stale copy at index 3 is removed, and the adapter is told that item 2 moved to 0.
     */
    private void updateChatRoom(String chatRoomId, KeyValue keyValue) {

        for (int i = 0; i < chatRooms.size(); i++) {
            Log.i("Loop", "in" + i);
            ChatRoom chatRoom = chatRooms.get(i);
            if (chatRoom.getId().equals(chatRoomId)) {
                // If updating the fields fails, the failure is only printed and the reorder still
                // goes ahead.
                try {
                    chatRoom.setDescription(keyValue.getValue());
                    chatRoom.setCount(chatRoom.getCount() + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The change is signalled at the old position before the move, so the row is
                // redrawn with its new description and count.
                chatRoomAdapter.notifyItemChanged(i);
                chatRooms.add(0, chatRoom);
                // the original entry moved one place down after the insert at the top
                chatRooms.remove(i + 1);
                chatRoomAdapter.notifyItemMoved(i, 0);
                break;
            }
        }
    }

    private void handleBroadcast(Intent intent) {

        // Both download outcomes hide the spinner. A successful download rereads everything from
        // the database instead of patching the list.
        if (intent.getAction().equals("chatRoomDownloaded")) {
            loadingBar.setVisibility(View.GONE);
            loadChatRooms();
        } else if (intent.getAction().equals("chatRoomDownloadError")) {
            loadingBar.setVisibility(View.GONE);
            Toast.makeText(this, "Something went wrong, unable to refresh Chat Room List", Toast.LENGTH_SHORT).show();

        } else if (intent.getAction().equals("pushNotification")) {
            // type 1: a new chat room, type 2: a new message
            switch (intent.getIntExtra("type", 0)) {
                case 1:
                    // The room arrives as a Serializable extra and is shown as received, not
                    // looked up in the store.
                    ChatRoom createdChatRoom = (ChatRoom) intent.getSerializableExtra("chat_room");
                    Log.d("Chat Room", createdChatRoom.getTitle());
                    addChatRoomToTop(createdChatRoom);
                    break;
                case 2:
                    KeyValue keyValue = (KeyValue) intent.getSerializableExtra("message");
                    // The message's key is used as the id of the chat room it belongs to.
                    updateChatRoom(keyValue.getKey(), keyValue);
                    break;
            }
        }
    }

    /**
     * Swaps in the stored rooms and shows either the list or the "no chat room" text, depending on
     * whether any rooms exist. Runs from onCreate and again from onResume, so rooms stored while
     * another screen was in front appear on return.
     */
    private void loadChatRooms() {

        chatRooms = chatRoomStore.getChatRooms();
        if (chatRooms.size() > 0) {
            chatRoomList.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        } else {
            chatRoomList.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
        chatRoomAdapter = new ChatRoomAdapter(this, chatRooms);
        chatRoomList.setAdapter(chatRoomAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ChatActivity.this, NewChatRoomActivity.class);
                startActivity(i);
            }
        });
        fab.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(getApplicationContext(), "New Chat Room", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // Hides the default title and tints the back arrow with the primary text colour before
        // using it as the up indicator.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        Drawable upArrow = getResources().getDrawable(R.drawable.back_button);
        upArrow.setColorFilter(getResources().getColor(R.color.textColorPrimary), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        chatRoomStore = new DatabaseHelper(this);
        chatRoomList = (RecyclerView) findViewById(R.id.chatRoomRV);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        chatRoomList.addItemDecoration(new DividerDecoration(getApplicationContext()));
        chatRoomList.setLayoutManager(mLayoutManager);
        chatRoomList.setItemAnimator(new DefaultItemAnimator());
        // Positions come from the touch listener and index into chatRooms, which stays aligned
        // with what the adapter shows.
        chatRoomList.addOnItemTouchListener(new ChatRoomAdapter.RecyclerTouchListener(getApplicationContext(), chatRoomList, new ChatRoomAdapter.ChatRoomClickListener() {

            @Override
            public void onItemClick(View view, final int position) {
                final ChatRoom clickedChatRoom = chatRooms.get(position);
                // Clears the read state in the database first, so a later reload keeps the count
                // at zero. It then clears it in memory so the row updates at once.
                chatRoomStore.markMessagesRead(clickedChatRoom.getId());
                chatRooms.get(position).setCount(0);
                chatRoomAdapter.notifyItemChanged(position);
                Intent i = new Intent(ChatActivity.this, ChatRoomDetailActivity.class);
                i.putExtra("chat_room", clickedChatRoom);
                startActivity(i);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        // These views must be found before loadChatRooms runs below, because it toggles emptyText.
        emptyText = (TextView) findViewById(R.id.noChatRoom);
        loadingBar = (ProgressBar) findViewById(R.id.loadingProgressBar);
        // One receiver handles every registered action; handleBroadcast tells them apart by action
        // name.
        chatRoomReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleBroadcast(intent);
            }
        };

        loadChatRooms();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chat_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so broadcasts sent while the activity is paused
        // are not delivered here and are not applied to the list.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(chatRoomReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadChatRooms();
        // The same receiver is registered under three separate filters, one per action.
        LocalBroadcastManager.getInstance(this).registerReceiver(chatRoomReceiver, new IntentFilter("chatRoomDownloaded"));
        LocalBroadcastManager.getInstance(this).registerReceiver(chatRoomReceiver, new IntentFilter("chatRoomDownloadError"));
        LocalBroadcastManager.getInstance(this).registerReceiver(chatRoomReceiver, new IntentFilter("pushNotification"));
    }
}
