/*
 * Refreshes the app's locally stored data from the server. Each handled intent builds four GET
 * requests, for version info, results, the common number and dream numbers, and adds them to the
 * shared Volley queue without waiting for replies. Each success listener parses the JSON reply and
 * maps it to model objects. It stores them through DatabaseHelper or PreferenceStore and, except
 * for the version check, sends a local broadcast so screens can reload. Failures are only logged,
 * so a failed request leaves stored data unchanged and sends no broadcast.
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
import in.weldato.teercounterapp.model.CommonNumber;
import in.weldato.teercounterapp.model.DreamNumber;
import in.weldato.teercounterapp.model.FeedItem;
import in.weldato.teercounterapp.e.DatabaseHelper;
import in.weldato.teercounterapp.e.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataDownloadService extends IntentService {

    /**
     * IntentService needs a no-argument constructor so the system can create the service; the name
     * given here labels its worker thread.
     */
    public DataDownloadService() {
        super("DataDownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A null intent, which the system may pass when it restarts the service, does nothing.
        if (intent != null) {
            // Created once here and captured by all four listeners, which run later on the main
            // thread as Volley returns each response.
            final DatabaseHelper db = new DatabaseHelper(this);

            StringRequest versionRequest = new StringRequest
                    (Request.Method.GET, "http://api.example/api/v2/index.php/version_check", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("Version Check", response);

                            // No error flag is checked for this reply. Both version numbers must
                            // be present as integers; otherwise the JSONException skips saving
                            // either of them.
                            try {
                                JSONObject obj = new JSONObject(response);
                                int min_app_version = obj.getInt("min_app_version");
                                int latest_app_version = obj.getInt("latest_app_version");
                                (new PreferenceStore(DataDownloadService.this)).saveVersions(min_app_version, latest_app_version);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // error.getMessage() can be null, and logging a null message throws.
                            // The try/catch keeps that exception inside the listener and logs its
                            // own message instead.
                            try {
                                Log.d("Get Result error", error.getMessage());
                            } catch (Exception ex) {
                                Log.d("Get Result error", ex.getMessage());
                            }
                        }
                    });

            StringRequest resultRequest = new StringRequest
                    (Request.Method.GET, "http://api.example/api/v2/index.php/results", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("Get Result Response", response);

                            try {
                                JSONObject obj = new JSONObject(response);

                                // check for success response
                                if (!obj.getBoolean("error")) {
                                    // Reached only when the reply's "error" field is false. A true
                                    // flag sends no broadcast and leaves the stored results
                                    // unchanged.
                                    List<FeedItem> items = new ArrayList<FeedItem>();

                                    JSONArray feedArray = obj.getJSONArray("results");

                                    // Every item needs all seven fields, so a single missing key
                                    // throws and drops the whole batch before saveResults, and no
                                    // partial list is saved. An empty results array still reaches
                                    // saveResults as an empty list and still sends the broadcast.
                                    for (int i = 0; i < feedArray.length(); i++) {
                                        JSONObject feedObj = feedArray.getJSONObject(i);

                                        FeedItem item = new FeedItem(feedObj.getInt("id"), feedObj.getString("city"), feedObj.getString("date"), feedObj.getString("first_round_time"), feedObj.getString("first_round"), feedObj.getString("second_round_time"), feedObj.getString("second_round"));

                                        items.add(item);
                                    }

                                    // The whole list is saved in one call before the broadcast, so
                                    // receivers that reload from the database see the new rows.
                                    db.saveResults(items);
                                    // result downloaded
                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("result_downloaded"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                Log.d("Get Result error", error.getMessage());
                            } catch (Exception ex) {
                                Log.d("Get Result error", ex.getMessage());
                            }
                        }
                    });

            StringRequest commonNumRequest = new StringRequest
                    (Request.Method.GET, "http://api.example/api/v2/index.php/common_number", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("Get Common Num Response", response);

                            try {
                                JSONObject obj = new JSONObject(response);

                                // check for success response
                                if (!obj.getBoolean("error")) {
                                    // This endpoint returns a single object rather than an array,
                                    // so each download yields exactly one CommonNumber.
                                    JSONObject xfeedObj = obj.getJSONObject("common_number");
                                    CommonNumber commonNum = new CommonNumber(xfeedObj.getInt("id"), xfeedObj.getString("city"), xfeedObj.getString("date"), xfeedObj.getString("direct_1"), xfeedObj.getString("house_1"), xfeedObj.getString("ending_1"), xfeedObj.getString("direct_2"), xfeedObj.getString("house_2"), xfeedObj.getString("ending_2"));
                                    Log.d("CN :", "" + xfeedObj.getInt("id") + xfeedObj.getString("city") + xfeedObj.getString("date") + xfeedObj.getString("direct_1") + xfeedObj.getString("house_1") + xfeedObj.getString("ending_1") + xfeedObj.getString("direct_2") + xfeedObj.getString("house_2") + xfeedObj.getString("ending_2"));


                                    // Saved before broadcasting, for the same reason as the
                                    // results: receivers read the stored value.
                                    db.saveCommonNumber(commonNum);
                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("common_number_downloaded"));

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                Log.d("Get Result error", error.getMessage());
                            } catch (Exception ex) {
                                Log.d("Get Result error", ex.getMessage());
                            }
                        }
                    });

            StringRequest dreamNumRequest = new StringRequest
                    (Request.Method.GET, "http://api.example/api/v2/index.php/dream_number", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("Get Dream Num Response", response);

                            try {
                                JSONObject obj = new JSONObject(response);

                                // check for success response
                                if (!obj.getBoolean("error")) {
                                    List<DreamNumber> items = new ArrayList<DreamNumber>();

                                    JSONArray feedArray = obj.getJSONArray("dream_number");

                                    // Each entry maps its dream text and its direct, house and
                                    // ending values into one DreamNumber. As with results, a
                                    // missing key in any entry drops the whole list.
                                    for (int i = 0; i < feedArray.length(); i++) {
                                        JSONObject feedObj = feedArray.getJSONObject(i);

                                        DreamNumber item = new DreamNumber(feedObj.getInt("id"), feedObj.getString("dream"), feedObj.getString("direct"), feedObj.getString("house"), feedObj.getString("ending"));
                                        items.add(item);
                                    }

                                    db.saveDreamNumbers(items);
                                    // dream numbers downloaded
                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("dream_number_downloaded"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                Log.d("Get Result error", error.getMessage());
                            } catch (Exception ex) {
                                Log.d("Get Result error", ex.getMessage());
                            }
                        }
                    });

            // The order in which requests are added does not fix the order of replies. Volley runs
            // them on a pool of network threads, so the three broadcasts can arrive in any order.
            TeerCounterApplication.getInstance().addToRequestQueue(versionRequest);
            TeerCounterApplication.getInstance().addToRequestQueue(resultRequest);
            TeerCounterApplication.getInstance().addToRequestQueue(commonNumRequest);
            TeerCounterApplication.getInstance().addToRequestQueue(dreamNumRequest);
        }
    }
}
