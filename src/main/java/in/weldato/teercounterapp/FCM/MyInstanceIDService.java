/*
 * Sends the device's Firebase Instance ID token to the app's server whenever the token is
 * refreshed. onTokenRefresh reads the new token and passes it to sendRegistrationToServer. That
 * method looks up the stored user and posts the token to the user's endpoint through the shared
 * Volley queue. The server replies with JSON carrying an error flag. Success is announced by the
 * local broadcast "sentTokenToServer", while a server error or an unparsable reply is shown to the
 * user as a toast.
 */
package in.weldato.teercounterapp.FCM;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import in.weldato.teercounterapp.App.TeerCounterApplication;
import in.weldato.teercounterapp.model.User;
import in.weldato.teercounterapp.e.PreferenceStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInstanceIDService extends FirebaseInstanceIdService {
    final String TAG = "FCM Instance";

    @Override
    public void onTokenRefresh() {

        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("InstanceId", "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Needs a stored user, because the endpoint is built from the user's id. With no user it
     * returns before any request is queued, so this call sends nothing.
     */
    private void sendRegistrationToServer(final String token) {

        final User user = (new PreferenceStore(MyInstanceIDService.this)).getUser();

        if (user == null) {
            // user not logged in yet
            return;
        }

        // The _ID_ placeholder is replaced by the user id, so an id of 42 gives a URL ending in
        // /user/42.
        final String endPointUrl = "http://api.example/api/v2/index.php/user/_ID_".replace("_ID_", user.getId());
        Log.e(TAG, "endpoint: " + endPointUrl);

        StringRequest strReq = new StringRequest(
                Request.Method.POST, endPointUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "response: " + response);

                        // Volley delivers responses on the main thread, which is why the toasts
                        // below can be shown directly from this listener.
                        try {
                            JSONObject obj = new JSONObject(response);

                            // check for success response
                            if (!obj.getBoolean("error")) {
                                Intent registrationComplete = new Intent("sentTokenToServer");
                                android.support.v4.content.LocalBroadcastManager.getInstance(MyInstanceIDService.this.getApplicationContext()).sendBroadcast(registrationComplete);
                            } else {
                                // Server returned an error. Get the error message
                                String errorMessage = obj.getString("message");
                                Toast.makeText(MyInstanceIDService.this.getApplicationContext(),
                                        "Unable to send gcm registration id to our sever. " + errorMessage, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // JSON error
                            Log.e(TAG, "json parsing error: " + e.getMessage());
                            Toast.makeText(MyInstanceIDService.this.getApplicationContext(), "Json parse error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                com.android.volley.NetworkResponse networkResponse = error.networkResponse;
                // networkResponse is null when no HTTP response arrived, as on a timeout or a
                // connection failure, and is then logged as "null".
                Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + networkResponse);
            }
        }) {

            // Volley calls this while building the POST body and sends the token form-encoded as
            // device_id. The token parameter is final so this anonymous subclass can capture it.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the user endpoint
                Map<String, String> params = new HashMap<String, String>();
                params.put("device_id", token);

                Log.e(TAG, "params: " + params.toString());
                return params;
            }

        };

        // Adding request to request queue
        TeerCounterApplication.getInstance().addToRequestQueue(strReq);
    }
}
