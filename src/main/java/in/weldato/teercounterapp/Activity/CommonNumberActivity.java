/*
 * Shows the latest stored common number entry: a city, two sets of direct, house and ending
 * values, and a formatted date. onCreate displays what DatabaseHelper already holds. If nothing is
 * stored, it shows a spinner and starts DataDownloadService. The receiver registered in onResume
 * then redraws from the database when a "common_number_downloaded" broadcast arrives. A banner ad
 * loads with the page, and an interstitial is shown once it has loaded, but only when
 * PreferenceStore allows it.
 */
package in.weldato.teercounterapp.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import in.weldato.teercounterapp.R;
import in.weldato.teercounterapp.Services.DataDownloadService;
import in.weldato.teercounterapp.e.DatabaseHelper;
import in.weldato.teercounterapp.e.DateUtils;
import in.weldato.teercounterapp.e.PreferenceStore;
import in.weldato.teercounterapp.model.CommonNumber;

public class CommonNumberActivity extends AppCompatActivity {
    BroadcastReceiver downloadReceiver;
    DatabaseHelper dataStore;
    private AdView bannerAdView;
    private InterstitialAd interstitialAd;

    LinearLayout contentBlock;
    TextView firstHourText, firstDayText, firstEveningText, dateText, cityText, secondHourText, secondDayText, secondEveningText;
    ProgressBar loadingBar;

    /**
     * Reveals the content and hides the spinner before filling the fields. Any exception while
     * setting text or formatting the date is only printed, and fields set before the failure keep
     * their new values.
     */
    private void showCommonNumber(CommonNumber commonNumber) {

        contentBlock.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        try {
            cityText.setText(commonNumber.getCity());
            firstDayText.setText(commonNumber.getDirect1());
            firstHourText.setText(commonNumber.getHouse1());
            firstEveningText.setText(commonNumber.getEnding1());
            secondDayText.setText(commonNumber.getDirect2());
            secondHourText.setText(commonNumber.getHouse2());
            secondEveningText.setText(commonNumber.getEnding2());
            dateText.setText(DateUtils.formatDate(commonNumber.getDate()));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called from onAdLoaded, so the isLoaded check is expected to pass. The current time is saved
     * only when an ad is actually shown.
     */
    private void showInterstitialAd() {
        if (new PreferenceStore(this).shouldShowAd()) {
            {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    new PreferenceStore(this).saveLastAdTime(System.currentTimeMillis());
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_number);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Drawable upArrow = getResources().getDrawable(R.drawable.back_button);
        upArrow.setColorFilter(getResources().getColor(R.color.textColorPrimary), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        // Loading starts here, but showing waits for the listener below, because the ad is fetched
        // asynchronously and is not ready when loadAd returns.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitialAd();
            }
        });

        // Banner add loading started
        AdRequest adRequest1 = new AdRequest.Builder().build();
        bannerAdView = (AdView) findViewById(R.id.adView);
        bannerAdView.loadAd(adRequest1);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        dataStore = new DatabaseHelper(this);
        contentBlock = (LinearLayout) findViewById(R.id.cnBlock);
        dateText = (TextView) findViewById(R.id.dateText);
        cityText = (TextView) findViewById(R.id.cityText);
        firstHourText = (TextView) findViewById(R.id.h1);
        firstDayText = (TextView) findViewById(R.id.d1);
        firstEveningText = (TextView) findViewById(R.id.e1);
        secondHourText = (TextView) findViewById(R.id.h2);
        secondDayText = (TextView) findViewById(R.id.d2);
        secondEveningText = (TextView) findViewById(R.id.e2);
        // Created here but registered only in onResume. A broadcast sent while it is not
        // registered is not delivered here; onCreate's own read covers data already stored.
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Rereads the newest row rather than reading the intent, so the broadcast only
                // signals that the store changed.
                showCommonNumber(dataStore.getLatestCommonNumber());
            }
        };
        // Must be assigned before the branch below, because both showCommonNumber and the else
        // branch set its visibility.
        loadingBar = (ProgressBar) findViewById(R.id.loadingProgressBar);
        CommonNumber commonNumber = dataStore.getLatestCommonNumber();
        if (commonNumber != null) {
            showCommonNumber(commonNumber);
        } else {
            contentBlock.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
            startService(new Intent(this, DataDownloadService.class));
        }


    }

    @Override
    public void onDestroy() {
        // Destroy ad if such present
        if (bannerAdView != null) {
            // Releases the banner before the activity is destroyed.
            bannerAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Unregisters the receiver and pauses the banner before super.onPause. onResume runs super
        // first and then registers and resumes them.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter("common_number_downloaded"));
        if (bannerAdView != null) {
            bannerAdView.resume();
        }
    }
}
