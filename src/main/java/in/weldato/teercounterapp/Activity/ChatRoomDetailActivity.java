/*
 * Shows one chat room's title and the users in it, fetched from the server. onCreate reads the
 * ChatRoom from the "chat_room" extra, binds an empty participants list to UserListAdapter and
 * calls loadParticipants. That call posts the room id with Volley and refills the same list from
 * the JSON reply. The error text, progress bar and list are toggled so that one state shows at a
 * time. Closing the add-user dialog triggers a fresh load so that new members appear.
 */
package in.weldato.teercounterapp.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.weldato.teercounterapp.App.TeerCounterApplication;
import in.weldato.teercounterapp.R;
import in.weldato.teercounterapp.adapter.UserListAdapter;
import in.weldato.teercounterapp.dialog.AddUserDialog;
import in.weldato.teercounterapp.e.DividerDecoration;
import in.weldato.teercounterapp.model.ChatRoom;
import in.weldato.teercounterapp.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomDetailActivity extends AppCompatActivity {
    TextView titleText, errorText;
    RecyclerView participantList;
    LinearLayout addParticipantButton;
    ProgressBar loadingBar;

    /**
     * Set from the launching intent in onCreate. loadParticipants reads its id when the request
     * builds its parameters, so it must be set before the first load.
     */
    ChatRoom chatRoom;
    UserListAdapter participantAdapter;
    ArrayList<User> participants;

    /**
     * Can be called more than once. Each call queues a new POST on the application-wide request
     * queue and shows the spinner until the reply or error callback runs.
     */
    public void loadParticipants() {

        StringRequest participantReq = new StringRequest(Request.Method.POST,
                "https://chat.example/api/v2/index.php/chat_room/users", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("Chat Room Details", "response: " + response);
                loadingBar.setVisibility(View.GONE);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // The reply must be an object with a boolean "error". If that field is
                    // missing, JSONException is thrown and handled in the catch below.
                    boolean error = jObj.getBoolean("error");
                    // checking for error node in json
                    if (!error) {
                        JSONArray userArray = jObj.getJSONArray("users");

                        // Empties the list in place instead of replacing it, so the ArrayList
                        // passed to UserListAdapter in onCreate is the one refilled. Clearing
                        // happens only after the server reports success, so an error reply leaves
                        // the previous participants in memory.
                        int size = participants.size();
                        for (int i = 0; i < size; i++) {
                            participants.remove(0);
                        }
                        // Each entry needs "id", "name" and "mobile" strings. If one is missing,
                        // parsing stops with the earlier users already added and the list view
                        // hidden.
                        for (int i = 0; i < userArray.length(); i++) {
                            JSONObject userTemp = userArray.getJSONObject(i);
                            String id = userTemp.getString("id");
                            String name = userTemp.getString("name");
                            String mobile = userTemp.getString("mobile");
                            User newUser = new User(id, name, mobile);
                            participants.add(newUser);
                        }
                    } else {
                        String errorMsg = jObj.getString("message");
                        Toast.makeText(getApplicationContext(),
                                "" + errorMsg, Toast.LENGTH_LONG).show();
                        errorText.setVisibility(View.VISIBLE);
                        loadingBar.setVisibility(View.GONE);
                        participantList.setVisibility(View.GONE);
                        return;
                    }
                } catch (JSONException e) {
                    // JSON error
                    Log.e("User", "json parsing error: " + e.getMessage());
                    Toast.makeText(getApplicationContext(), "json parse error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    errorText.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.GONE);
                    participantList.setVisibility(View.GONE);
                    return;
                }
                // Reached only after a successful parse. An empty "users" array still shows the
                // list, just with no rows.
                errorText.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
                participantList.setVisibility(View.VISIBLE);
                participantAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingBar.setVisibility(View.GONE);
                // networkResponse is null when no HTTP response arrived, such as on a timeout, and
                // is then logged as "null".
                NetworkResponse networkResponse = error.networkResponse;
                Log.e("User", "Volley error: " + error.getMessage() + ", code: " + networkResponse);
                Toast.makeText(getApplicationContext(), "Volley error: " + error.getMessage(), Toast.LENGTH_SHORT).show();

                errorText.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);
                participantList.setVisibility(View.GONE);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to url
                Map<String, String> params = new HashMap<String, String>();
                params.put("chat_room_id", chatRoom.getId());

                Log.e("TAG", "Params: " + params.toString());

                return params;
            }
        };

        // The spinner is shown before the request is queued, so whichever callback runs has a
        // visible spinner to hide.
        errorText.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        participantList.setVisibility(View.GONE);

        // Adding request to request queue
        TeerCounterApplication.getInstance().addToRequestQueue(participantReq);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room_detail);

        titleText = (TextView) findViewById(R.id.chatRoomTitle);
        errorText = (TextView) findViewById(R.id.errorText);
        addParticipantButton = (LinearLayout) findViewById(R.id.addParticipantButton);
        participantList = (RecyclerView) findViewById(R.id.participantList);
        loadingBar = (ProgressBar) findViewById(R.id.loadingProgressBar);

        Intent i = getIntent();
        chatRoom = (ChatRoom) i.getSerializableExtra("chat_room");

        titleText.setText(chatRoom.getTitle());
        participants = new ArrayList<User>();

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        participantList.addItemDecoration(new DividerDecoration(getApplicationContext()));
        participantList.setLayoutManager(mLayoutManager);
        participantList.setItemAnimator(new DefaultItemAnimator());

        participantAdapter = new UserListAdapter(participants);
        participantList.setAdapter(participantAdapter);
        loadParticipants();
        addParticipantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss listener fires however the dialog closes, so the participants reload
                // whether or not anyone was added.
                AddUserDialog dialog = new AddUserDialog(ChatRoomDetailActivity.this, chatRoom.getId());
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        loadParticipants();
                    }
                });
                dialog.show();
            }
        });
    }
}
