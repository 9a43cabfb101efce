/*
 * Shows a dialog listing the users stored in the local database and, when one is tapped, posts
 * that user's id together with the chat room id to the server. While the request runs, the list is
 * swapped for a progress bar. onCreate must run before addUser, because it binds recyclerView and
 * progressBar and loads users. addUser is reached from an item click. A successful reply (error
 * false) closes the dialog. An error flag, a JSON parse failure or a network error brings the list
 * back so another user can be picked.
 */
package in.weldato.teercounterapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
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
import in.weldato.teercounterapp.model.User;
import in.weldato.teercounterapp.e.DatabaseHelper;
import in.weldato.teercounterapp.e.DividerDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddUserDialog extends Dialog {

    RecyclerView recyclerView;
    TextView cancelButton;
    UserListAdapter adapter;
    Context context;
    ArrayList<User> users;
    ProgressBar progressBar;
    String chatRoomId;

    /**
     * The title feature has to be requested before setContentView, which onCreate calls, so it is
     * done here in the constructor.
     */
    public AddUserDialog(Context context, String chatRoomId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.chatRoomId = chatRoomId;
    }

    //Function to add the user to the group
    public void addUser(final String userId) {
        // Hiding the list right away means it can't be tapped again while the request is still
        // pending.
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // Volley delivers both listeners on the main thread, so they can touch the views directly.
        // The form fields come from getParams below.
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://chat.example/api/v2/index.php/chat_room/add/user", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("add user to chat", "response: " + response);
                //Hide the progress bar
                progressBar.setVisibility(View.GONE);
                // The body must be a JSON object with a boolean "error" and a string "message". A
                // missing key throws JSONException and is handled by the catch. For example,
                // {"error":false,"message":"..."} shows the toast and dismisses the dialog, while
                // "error":true shows the toast and the list again.
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    String message = jObj.getString("message");
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    if (error) {
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        dismiss();

                    }
                } catch (JSONException e) {
                    Log.e("User", "json parsing error: " + e.getMessage());
                    Toast.makeText(context, "json parse error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // networkResponse is null when no HTTP reply arrived, for example on a timeout or
                // with no connection. Here it is only concatenated into the log text, so null just
                // prints as "null".
                NetworkResponse response = error.networkResponse;
                Log.e("User", "Volley error: " + error.getMessage() + ", code: " + response);
                Toast.makeText(context.getApplicationContext(), "Volley error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }) {
            // Volley calls getParams when it builds the POST body and form-encodes the map.
            // chatRoomId is the value given to the constructor, and userId is the argument
            // captured from addUser.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to  url
                Map<String, String> params = new HashMap<String, String>();
                params.put("chat_room_id", chatRoomId);
                params.put("user", userId);
                Log.e("TAG", "Params: " + params.toString());
                return params;
            }
        };

        // Adding request to request queue
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        // addUser returns at once, and the outcome arrives later in one of the two listeners
        // above.
        TeerCounterApplication.getInstance().addToRequestQueue(strReq);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Include the dialog layout
        setContentView(R.layout.dialog_add_user_to_chatroom);
        // Back presses and outside taps won't close the dialog. In this class it closes only
        // through cancelButton or a successful add.
        setCancelable(false);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        cancelButton = (TextView) findViewById(R.id.cancelButton);
        progressBar = (ProgressBar) findViewById(R.id.loadingProgressBar);
        // Set progress bar not visible
        progressBar.setVisibility(View.GONE);
        // if button is clicked, close the custom dialog
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Get the users from database
        users = new DatabaseHelper(context).getUsers();
        RecyclerView.LayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(context);
        recyclerView.addItemDecoration(new DividerDecoration(context.getApplicationContext()));
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        //Add the touch listener, for picking the user to add
        recyclerView.addOnItemTouchListener(new UserListAdapter.UserListTouchListener(context, recyclerView, new UserListAdapter.UserListClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //Add the selected user to the chat room
                String userId = users.get(position).getId();
                addUser(userId);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        // Set the adapter
        adapter = new UserListAdapter(users);
        recyclerView.setAdapter(adapter);
    }
}
