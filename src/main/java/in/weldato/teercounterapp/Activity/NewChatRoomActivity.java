/*
 * Lets the user name a new chat room and tick users from the local database, then sends that
 * choice to the chat server. The ticks live in the users list of SelectableItem, which the adapter
 * shows and the touch listener toggles; createChatRoom reads them only when the button is pressed.
 * On success the returned room is saved through DatabaseHelper and the screen closes; any failure
 * leaves the screen open and shows a toast.
 */
package in.weldato.teercounterapp.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.weldato.teercounterapp.App.TeerCounterApplication;
import in.weldato.teercounterapp.R;
import in.weldato.teercounterapp.adapter.UserSelectAdapter;
import in.weldato.teercounterapp.e.DatabaseHelper;
import in.weldato.teercounterapp.e.DividerDecoration;
import in.weldato.teercounterapp.e.PreferenceStore;
import in.weldato.teercounterapp.model.ChatRoom;
import in.weldato.teercounterapp.model.SelectableItem;
import in.weldato.teercounterapp.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a chat room with a name and the ticked stored users; the room the server returns is
 * stored and the screen closes.
 */
public class NewChatRoomActivity extends AppCompatActivity {
    EditText nameInput;
    ArrayList<SelectableItem> users;
    UserSelectAdapter userAdapter;

    private void createChatRoom(final String name) {
        // Collects the server ids of the users ticked at the moment of the press; ticks made later
        // do not change a request that is already built.
        final List<String> userIds = new ArrayList<String>();
        for (SelectableItem item : users) {
            if (item.isSelected()) {
                userIds.add(item.getItem().getId());
            }
        }

        // Sent as a form POST through the application's shared Volley queue; Volley delivers
        // responses on the main thread, so the listeners can show toasts and finish the activity.
        StringRequest req = new StringRequest(Request.Method.POST, "https://chat.example/api/v2/index.php/chat_room/create", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    // The server reports a failure with error set to true and a message; a missing
                    // key or broken JSON goes to the catch below instead.
                    if (!jObj.getBoolean("error")) {
                        JSONObject room = jObj.getJSONObject("chat_room");
                        // The saved room keeps the server's id, name and creation time, with two
                        // empty text fields and 0 as its last value.
                        new DatabaseHelper(NewChatRoomActivity.this).saveChatRoom(new ChatRoom(room.getString("chat_room_id"), room.getString("name"), "", "", room.getString("created_at"), 0));
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), jObj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "json parse error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Something went wrong, please try again.", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("name", name);
                params.put("user_id", new PreferenceStore(NewChatRoomActivity.this).getUser().getId());
                params.put("users", TextUtils.join(",", userIds));
                return params;
            }
        };

        TeerCounterApplication.getInstance().addToRequestQueue(req);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_chat_room);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("New Chat Room");
        // The toolbar's up arrow closes the screen without creating anything.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nameInput = (EditText) findViewById(R.id.chatRoomName);
        users = new ArrayList<SelectableItem>();
        // Every stored user starts unticked.
        for (User user : new DatabaseHelper(this).getUsers()) {
            users.add(new SelectableItem(user, false));
        }

        RecyclerView userList = (RecyclerView) findViewById(R.id.userList);
        userList.setLayoutManager(new LinearLayoutManager(this));
        userList.addItemDecoration(new DividerDecoration(getApplicationContext()));
        userAdapter = new UserSelectAdapter(users);
        userList.setAdapter(userAdapter);
        userList.addOnItemTouchListener(new UserSelectAdapter.UserSelectTouchListener(getApplicationContext(), userList, new UserSelectAdapter.UserSelectClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Flips the tick and redraws only that row.
                users.get(position).setSelected(!users.get(position).isSelected());
                userAdapter.notifyItemChanged(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        findViewById(R.id.createButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed first, so a name made only of spaces counts as empty and
                // nothing is sent.
                String name = nameInput.getText().toString().trim();
                if (name.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Enter a name for the chat room", Toast.LENGTH_SHORT).show();
                } else {
                    createChatRoom(name);
                }
            }
        });
    }
}
