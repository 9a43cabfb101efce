/*
 * Shows a remote common number web page in a WebView and reports connection problems around it.
 * onCreate sets up an app cache, falls back to cached content when isNetworkConnected finds no
 * active network, and loads the page. It then runs hasInternetConnection and
 * showNetworkErrorDialog, in that order. The refresh button reloads the page and repeats both
 * checks. hasInternetConnection reads the mobile and Wi-Fi states to show or hide the offline
 * text, and showNetworkErrorDialog reads the active network and has the final say on whether the
 * WebView is visible.
 */
package in.weldato.teercounterapp.Activity;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import in.weldato.teercounterapp.R;

public class CommonNumberrActivity extends AppCompatActivity {
    WebView webView;
    TextView connectionText;
    ImageView refreshButton;


    /**
     * True only when an active network exists and reports itself connected; a null active network
     * counts as offline.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        return ni != null && ni.isConnected();
    }

    /**
     * Returns true as soon as mobile or Wi-Fi is connected or connecting, and hides the offline
     * text. Otherwise, if either is disconnected, it hides the WebView and shows the offline text
     * and a toast. Example: mobile DISCONNECTED with Wi-Fi CONNECTED takes the first branch. Any
     * other pair, such as both SUSPENDED, returns false and leaves the views alone.
     */
    public final boolean hasInternetConnection() {
        getBaseContext();

        android.net.ConnectivityManager connManager = (android.net.ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A device without a mobile or Wi-Fi radio has no info for that type: it counts as disconnected
        NetworkInfo mobileInfo = connManager.getNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connManager.getNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State mobileState = mobileInfo == null ? NetworkInfo.State.DISCONNECTED : mobileInfo.getState();
        NetworkInfo.State wifiState = wifiInfo == null ? NetworkInfo.State.DISCONNECTED : wifiInfo.getState();
        if ((mobileState == android.net.NetworkInfo.State.CONNECTED)
                || (mobileState == android.net.NetworkInfo.State.CONNECTING)
                || (wifiState == android.net.NetworkInfo.State.CONNECTING)
                || (wifiState == android.net.NetworkInfo.State.CONNECTED)) {
            connectionText.setVisibility(View.GONE);
            return true;
        } else if ((mobileState == android.net.NetworkInfo.State.DISCONNECTED)
                || (wifiState == android.net.NetworkInfo.State.DISCONNECTED)) {
            webView.setVisibility(View.GONE);
            connectionText.setVisibility(View.VISIBLE);
            Toast.makeText(CommonNumberrActivity.this, " Please check your Internet connection and try again.  ", Toast.LENGTH_LONG).show();

        }

        return false;
    }


    /**
     * Hides the WebView and shows an alert with the app name, the internet_error text and an OK
     * button that only dismisses. This happens when there is no active network, or when its
     * subtype is GPRS, EDGE, EVDO_0, EVDO_A or HSPA. Any other subtype makes the WebView visible.
     * Every path sets the WebView's visibility, so this call overrides whatever
     * hasInternetConnection decided before it.
     */
    public void showNetworkErrorDialog() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {

            // There are no active networks.


            webView.setVisibility(View.GONE);
            AlertDialog.Builder builder = new AlertDialog.Builder(CommonNumberrActivity.this);
            builder.setTitle(getResources().getString(R.string.app_name))
                    .setMessage(getResources().getString(R.string.internet_error))
                    .setPositiveButton("OK", null).show();

        } else if (ni.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS) {
            webView.setVisibility(View.GONE);

            AlertDialog.Builder builder = new AlertDialog.Builder(CommonNumberrActivity.this);
            builder.setTitle(getResources().getString(R.string.app_name))
                    .setMessage(getResources().getString(R.string.internet_error))
                    .setPositiveButton("OK", null).show();
        } else if (ni.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE) {
            webView.setVisibility(View.GONE);

            AlertDialog.Builder builder = new AlertDialog.Builder(CommonNumberrActivity.this);
            builder.setTitle(getResources().getString(R.string.app_name))
                    .setMessage(getResources().getString(R.string.internet_error))
                    .setPositiveButton("OK", null).show();
        } else if (ni.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_0) {
            webView.setVisibility(View.GONE);

            AlertDialog.Builder builder = new AlertDialog.Builder(CommonNumberrActivity.this);
            builder.setTitle(getResources().getString(R.string.app_name))
                    .setMessage(getResources().getString(R.string.internet_error))
                    .setPositiveButton("OK", null).show();

        } else if (ni.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_A) {
            webView.setVisibility(View.GONE);


            AlertDialog.Builder builder = new AlertDialog.Builder(CommonNumberrActivity.this);
            builder.setTitle(getResources().getString(R.string.app_name))
                    .setMessage(getResources().getString(R.string.internet_error))
                    .setPositiveButton("OK", null).show();

        } else if (ni.getSubtype() == TelephonyManager.NETWORK_TYPE_HSPA) {
            webView.setVisibility(View.GONE);


            AlertDialog.Builder builder = new AlertDialog.Builder(CommonNumberrActivity.this);
            builder.setTitle(getResources().getString(R.string.app_name))
                    .setMessage(getResources().getString(R.string.internet_error))
                    .setPositiveButton("OK", null).show();

        } else {

            webView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_numberr);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        webView = (WebView) findViewById(R.id.webView);
        refreshButton = (ImageView) findViewById(R.id.refresh);
        connectionText = (TextView) findViewById(R.id.txtConnection);
        Drawable upArrow = getResources().getDrawable(R.drawable.back_button);
        upArrow.setColorFilter(getResources().getColor(R.color.textColorPrimary), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        // 5 * 1024 * 1024 = 5,242,880 bytes. This is the cap for the WebView app cache, which is
        // kept in the app's cache directory.
        int cacheSize = 5 * 1024 * 1024;
        webView.getSettings().setAppCacheMaxSize(cacheSize);
        webView.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_DEFAULT follows normal HTTP caching rules when a network is present.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // With no active network, the mode switches to LOAD_CACHE_ELSE_NETWORK so a previously
        // cached copy of the page can be shown even if stale. The mode is chosen only here, so
        // refresh reloads with whatever mode was set at creation.
        if (!isNetworkConnected()) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The page starts loading before the connectivity checks run, so the checks may hide a
        // view that is already fetching.
        webView.loadUrl("http://numbers.example/MA/commom_number.html");

        // Checking Network connectivity
        hasInternetConnection();
        // Showing Network error dialog
        showNetworkErrorDialog();


        // Reloads first, then resets the views with the same two checks used at startup, so the
        // offline text and dialog match the state at the moment of the tap.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "Refreshing....", Toast.LENGTH_SHORT).show();
                webView.reload();
                hasInternetConnection();
                showNetworkErrorDialog();

            }
        });
    }

}
