/*
 * Shows a dream number page bundled in the app's assets, in a WebView with JavaScript and image
 * loading on and the app cache off. The toolbar's navigation button finishes the activity, and a
 * custom WebViewClient keeps any link that is followed inside the same view.
 */
package in.weldato.teercounterapp.Activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import in.weldato.teercounterapp.R;
import in.weldato.teercounterapp.model.DreamNumber;

import java.util.ArrayList;
import java.util.List;

public class DreamNumberActivity extends AppCompatActivity {

    List<DreamNumber> dreamNumbers = new ArrayList<DreamNumber>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dream_number);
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
        WebView myWebView = (WebView) findViewById(R.id.webView);
        Drawable upArrow = getResources().getDrawable(R.drawable.back_button);
        upArrow.setColorFilter(getResources().getColor(R.color.textColorPrimary), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // This will restrict All the URLs to be opened from app only
        myWebView.setWebViewClient(new UrlLoadingWebViewClient());


        myWebView.getSettings().setLoadsImagesAutomatically(true);
        // Enable Javascript
        myWebView.getSettings().setJavaScriptEnabled(true);
        // Disable cache
        myWebView.getSettings().setAppCacheEnabled(false);
        myWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Loading page from assets
        myWebView.loadUrl("file:///android_asset/" + "dream_number.html");

    }

    /**
     * Applies to every navigation the page starts, including links followed from the bundled
     * asset.
     */
    private class UrlLoadingWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {

            view.loadUrl(url);
            // Returning false tells the WebView to carry out the navigation itself instead of
            // handing the URL to another app.
            return false;
        }
    }
}
