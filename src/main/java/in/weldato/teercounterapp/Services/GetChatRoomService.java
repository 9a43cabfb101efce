/*
 * Downloads the current user's chat rooms and stores them locally. onHandleIntent keeps a
 * PreferenceStore in a field and builds a POST request whose body carries the stored user's id,
 * then queues it on the shared Volley queue. The reply's chatRooms array becomes ChatRoom objects,
 * which are saved through DatabaseHelper before the local broadcast "chatRoomDownloaded". A server
 * error flag, an unparsable reply and a network failure all send "chatRoomDownloadError" instead,
 * so each request ends in one of the two broadcasts.
 */
package in.weldato.teercounterapp.Services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.weldato.teercounterapp.App.TeerCounterApplication;
import in.weldato.teercounterapp.model.ChatRoom;
import in.weldato.teercounterapp.e.DatabaseHelper;
import in.weldato.teercounterapp.e.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetChatRoomService extends IntentService{

    /**
     * Set in onHandleIntent before the request is queued, so it is ready when Volley later calls
     * getParams.
     */
    PreferenceStore preferences;

    public GetChatRoomService() {
        super("GetChatRoomService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // The intent's contents are never read, so every call performs the same download.
        final DatabaseHelper db = new DatabaseHelper(this);
        preferences = new PreferenceStore(GetChatRoomService.this);

        StringRequest resultRequest = new StringRequest
                (Request.Method.POST, "http://api.example/api/v2/index.php/chat_room", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Get ChatRoom Response", response);

                        try {
                            JSONObject obj = new JSONObject(response);

                            // check for success response
                            if (!obj.getBoolean("error")) {
                                List<ChatRoom> items = new ArrayList<ChatRoom>();

                                JSONArray feedArray = obj.getJSONArray("chatRooms");

                                // Each room needs chat_room_id, name and created_at. One missing
                                // key sends the error broadcast and saves none of the rooms.
                                for (int i = 0; i < feedArray.length(); i++) {
                                    JSONObject feedObj = feedArray.getJSONObject(i);

                                    String chat_room_id = feedObj.getString("chat_room_id");
                                    String name = feedObj.getString("name");
                                    String created_at = feedObj.getString("created_at");

                                    // Only the id, name and creation time come from the server.
                                    // The remaining constructor arguments are two empty strings
                                    // and 0 for every room.
                                    ChatRoom chatRoom = new ChatRoom(chat_room_id, name, "", "", created_at, 0);

                                    items.add(chatRoom);
                                }

                                // An empty chatRooms array saves an empty list and still reports
                                // success.
                                db.saveChatRooms(items);
                                // chat rooms downloaded
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("chatRoomDownloaded"));
                            } else {
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("chatRoomDownloadError"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("chatRoomDownloadError"));
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A null error message makes the log call throw. The catch logs that
                        // exception instead, so the error broadcast below is still sent.
                        try {
                            Log.d("Get Chat Room error", error.getMessage());
                        }catch (Exception ex){
                            Log.d("Get Chat Room error", ex.getMessage());
                        }

                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("chatRoomDownloadError"));
                    }
                }){

            @Override
            protected Map<String, String> getParams() {
                // Posting the user id to the chat room endpoint
                Map<String, String> params = new HashMap<String, String>();
                // Expects a user to be stored, since its id is read directly when Volley builds
                // the body.
                params.put("user_id", preferences.getUser().getId());

                return params;
            }
        };

        // Adding request to request queue
        TeerCounterApplication.getInstance().addToRequestQueue(resultRequest);


    }
}
