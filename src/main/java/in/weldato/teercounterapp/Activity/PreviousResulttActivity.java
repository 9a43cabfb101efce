/*
 * Shows a remote results page in a WebView, with a toolbar whose back arrow closes the screen.
 * onCreate finds the views, configures the WebView, starts the page load and then runs the two
 * network checks. checkInternetConnection and showInternetError both switch between the WebView
 * and the connection message, and showInternetError runs second, so its choice wins. The refresh
 * button reloads the page and repeats both checks. A swipe starts DataDownloadService and clears
 * the spinner after one minute.
 */
package in.weldato.teercounterapp.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import in.weldato.teercounterapp.R;
import in.weldato.teercounterapp.Services.DataDownloadService;

/**
 * Registers itself as the swipe listener, so onRefresh below handles the pull-down gesture.
 */
public class PreviousResulttActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * These views are null until onCreate assigns them, so both network checks must run only after
     * that.
     */
    WebView webView;
    ImageView refreshButton;
    TextView connectionText;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Returns false when there is no active network, since getActiveNetworkInfo then gives null.
     * It is used only once, to pick the cache mode when the screen is created.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return false;
        }
        return ni.isConnected();
    }

    /**
     * Only the mobile and Wi-Fi types are checked. The result is true if either one is connected
     * or connecting. For example, mobile DISCONNECTED with Wi-Fi CONNECTED takes the first branch
     * and shows the page. The callers in this class ignore the return value and rely on the
     * visibility changes.
     */
    public final boolean checkInternetConnection() {

        // get Connectivity Manager object to check connection
        getBaseContext();
        ConnectivityManager connec =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A device without a mobile or Wi-Fi radio has no info for that type: it counts as disconnected
        NetworkInfo mobileInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State mobileState = mobileInfo == null ? NetworkInfo.State.DISCONNECTED : mobileInfo.getState();
        NetworkInfo.State wifiState = wifiInfo == null ? NetworkInfo.State.DISCONNECTED : wifiInfo.getState();

        // Check for network connections
        if (mobileState ==
                android.net.NetworkInfo.State.CONNECTED ||
                mobileState ==
                        android.net.NetworkInfo.State.CONNECTING ||
                wifiState ==
                        android.net.NetworkInfo.State.CONNECTING ||
                wifiState ==
                        android.net.NetworkInfo.State.CONNECTED) {

            webView.setVisibility(View.VISIBLE);
            connectionText.setVisibility(View.GONE);
            return true;


        } else if (
                mobileState ==
                        NetworkInfo.State.DISCONNECTED ||
                        wifiState ==
                                NetworkInfo.State.DISCONNECTED) {

            webView.setVisibility(View.GONE);
            connectionText.setVisibility(View.VISIBLE);
            Toast.makeText(this, " Please check your Internet connection and try again. ",
                    Toast.LENGTH_LONG).show();

        }
        // This is also reached when neither state is connected, connecting or DISCONNECTED (for
        // example both SUSPENDED). In that case no view is changed and no toast is shown.
        return false;

    }

    /**
     * This check treats no active network and the five listed mobile subtypes alike: it hides the
     * page and shows a dialog whose OK button only dismisses it. Any other subtype shows the page.
     */
    public void showInternetError() {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        if (networkInfo == null) {
            webView.setVisibility(View.GONE);
            AlertDialog.Builder builder = new AlertDialog.Builder(PreviousResulttActivity.this);

            builder.setTitle(getResources().getString(R.string.app_name))
                    .setMessage(getResources().getString(R.string.internet_error))
                    .setPositiveButton(
                            "OK",
                            null)
                    .show();

        } else if (networkInfo != null) {

            // The subtype is compared with TelephonyManager constants. A network with no matching
            // telephony subtype, such as Wi-Fi, falls to the final else.
            int networkType = networkInfo.getSubtype();

            if (networkType == TelephonyManager.NETWORK_TYPE_GPRS) { // 2G

                webView.setVisibility(View.GONE);
                AlertDialog.Builder builder = new AlertDialog.Builder(PreviousResulttActivity.this);

                builder.setTitle(getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.internet_error))
                        .setPositiveButton(
                                "OK",
                                null)
                        .show();
            } else if (networkType == TelephonyManager.NETWORK_TYPE_EDGE) { // 2.75G

                webView.setVisibility(View.GONE);
                AlertDialog.Builder builder = new AlertDialog.Builder(PreviousResulttActivity.this);

                builder.setTitle(getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.internet_error))
                        .setPositiveButton(
                                "OK",
                                null)
                        .show();
            } else if (networkType == TelephonyManager.NETWORK_TYPE_EVDO_0) { // 3G

                webView.setVisibility(View.GONE);
                AlertDialog.Builder builder = new AlertDialog.Builder(PreviousResulttActivity.this);

                builder.setTitle(getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.internet_error))
                        .setPositiveButton(
                                "OK",
                                null)
                        .show();
            } else if (networkType == TelephonyManager.NETWORK_TYPE_EVDO_A) { // 3G

                webView.setVisibility(View.GONE);
                AlertDialog.Builder builder = new AlertDialog.Builder(PreviousResulttActivity.this);

                builder.setTitle(getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.internet_error))
                        .setPositiveButton(
                                "OK",
                                null)
                        .show();
            } else if (networkType == TelephonyManager.NETWORK_TYPE_HSPA) { // 3.5G

                webView.setVisibility(View.GONE);
                AlertDialog.Builder builder = new AlertDialog.Builder(PreviousResulttActivity.this);

                builder.setTitle(getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.internet_error))
                        .setPositiveButton(
                                "OK",
                                null)
                        .show();
            } else {

                // This can undo a hide made by checkInternetConnection just before, because this
                // method runs second.
                webView.setVisibility(View.VISIBLE);

            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.activity_previous_resultt);

        // This turns the title-bar progress on, so that the setProgress calls below have something
        // to update.
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        connectionText = (TextView) findViewById(R.id.txtConnection);
        webView = (WebView) findViewById(R.id.webView);
        refreshButton = (ImageView) findViewById(R.id.refresh);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // The back arrow drawable is tinted with the primary text colour and then used as the up
        // indicator.
        Drawable upArrow = getResources().getDrawable(R.drawable.back_button);
        upArrow.setColorFilter(getResources().getColor(R.color.textColorPrimary),
                PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {

                // Activities and WebViews measure progress with different scales.
                // The progress meter will automatically disappear when we reach 100%

                PreviousResulttActivity.this.setTitle("Loading...");
                // WebView progress runs from 0 to 100, but Activity progress runs from 0 to 10000.
                // A value of 42 therefore becomes 4200.
                PreviousResulttActivity.this.setProgress(progress * 100);
                // Every update first sets the title to "Loading...", so the app name comes back
                // only on the final 100 callback.
                if (progress == 100) {
                    PreviousResulttActivity.this.setTitle(R.string.app_name);
                }
            }
        });
        // 5 * 1024 * 1024 gives 5242880 bytes for the app cache.
        webView.getSettings().setAppCacheMaxSize(5 * 1024 * 1024);                // 5MB
        webView.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        // Page access to the local file system is turned off, both directly and from file URLs.
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);            // default cache behaviour
        // The cache mode is chosen only once, here. Later reloads keep this mode even if
        // connectivity changes.
        if (!isNetworkConnected()) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // prefer cache when offline

        }
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The load starts before the checks below, so it runs even when offline. In that case it
        // may be served from the cache set up above.
        webView.loadUrl("http://results.example/MA/previous_result.html");

        // The order matters: showInternetError runs last, so its visibility choice is the one that
        // stays.
        checkInternetConnection();
        showInternetError();

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "Refreshing....", Toast.LENGTH_SHORT).show();
                // The reload starts before the checks, just as in onCreate.
                webView.reload();

                checkInternetConnection();
                showInternetError();


            }
        });

    }

    @Override
    public void onRefresh() {
        // A swipe does not reload the WebView. It only starts DataDownloadService.
        startService(new Intent(PreviousResulttActivity.this, DataDownloadService.class));

        // The spinner is cleared after 60000 ms (one minute), whatever the service has done by
        // then. The isRefreshing check skips the call if the spinner has already stopped.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        }, 60000);

    }


}
