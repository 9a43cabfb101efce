/*
 * Robolectric tests of the web-page screens under network states set through
 * ShadowConnectivityManager. connect() marks Wi-Fi active and connected with the given subtype,
 * and disconnect() clears the active network and marks both mobile and Wi-Fi disconnected. Tests
 * check the loaded URL, the cache mode, whether the WebView or the connection message is visible,
 * toasts and dialogs, and the refresh paths.
 */
package in.weldato.teercounterapp.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import in.weldato.teercounterapp.R;
import in.weldato.teercounterapp.Services.DataDownloadService;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the system connectivity service. Each test changes network state only through it,
     * before building the page.
     */
    private final ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));

    private void connect(int subtype) {
        // The subtype is what the slow-network test varies: 0 is used as a normal connection and
        // NETWORK_TYPE_EDGE as a slow one.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, subtype, true, NetworkInfo.State.CONNECTED);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        network.setActiveNetworkInfo(wifi);
    }

    private void disconnect() {
        // Clearing the active network and also marking each type disconnected covers pages that
        // check either the active network or the per-type info.
        network.setActiveNetworkInfo(null);
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    private static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.webView);
    }

    @Test
    public void commonNumberPageLoadsRefreshesAndWarnsOfASlowNetwork() {
        connect(0);
        CommonNumberrActivity page = Robolectric.buildActivity(CommonNumberrActivity.class).setup().get();
        // On a normal connection the page loads its URL and keeps the WebView visible with the
        // connection message hidden.
        assertEquals("http://numbers.example/MA/commom_number.html", shadowOf(webView(page)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, webView(page).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.txtConnection).getVisibility());

        // Refresh on a good network reloads exactly once and shows the toast.
        page.findViewById(R.id.refresh).performClick();
        assertEquals(1, shadowOf(webView(page)).getReloadInvocations());
        assertEquals("Refreshing....", ShadowToast.getTextOfLatestToast());

        // The same button on an EDGE subtype hides the WebView and shows a dialog instead of
        // reloading.
        connect(TelephonyManager.NETWORK_TYPE_EDGE);
        page.findViewById(R.id.refresh).performClick();
        assertEquals(View.GONE, webView(page).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void previousResultsPageOfflineUsesTheCacheAndPullToRefreshDownloads() throws Exception {
        disconnect();
        PreviousResulttActivity page = Robolectric.buildActivity(PreviousResulttActivity.class).setup().get();
        assertEquals("http://results.example/MA/previous_result.html", shadowOf(webView(page)).getLastLoadedUrl());
        // Offline, the page still loads, but with LOAD_CACHE_ELSE_NETWORK, and shows the message,
        // the toast and a dialog.
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, webView(page).getSettings().getCacheMode());
        assertEquals(View.VISIBLE, page.findViewById(R.id.txtConnection).getVisibility());
        assertEquals(" Please check your Internet connection and try again. ", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Progress below 100 sets the title to "Loading..."; progress 100 restores the app title.
        shadowOf(webView(page)).getWebChromeClient().onProgressChanged(webView(page), 40);
        assertEquals("Loading...", page.getTitle().toString());
        shadowOf(webView(page)).getWebChromeClient().onProgressChanged(webView(page), 100);
        assertEquals("Teer Counter", page.getTitle().toString());

        // SwipeRefreshLayout has no getter for its refresh listener, so the private mListener
        // field is read by reflection. This depends on the support library keeping that field
        // name. Calling onRefresh must start DataDownloadService.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        assertEquals(DataDownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void bothPagesOpenOnADeviceWithoutAMobileRadio() {
        // A null entry for TYPE_MOBILE models a device with no mobile radio; both pages must still
        // show their WebView.
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        connect(0);
        assertEquals(View.VISIBLE, webView(Robolectric.buildActivity(CommonNumberrActivity.class).setup().get()).getVisibility());
        assertEquals(View.VISIBLE, webView(Robolectric.buildActivity(PreviousResulttActivity.class).setup().get()).getVisibility());
    }

    @Test
    public void dreamNumberPageShowsTheAsset() throws Exception {
        // The page loads the bundled asset through a file URL, and the asset itself is read to
        // confirm it contains a table.
        DreamNumberActivity page = Robolectric.buildActivity(DreamNumberActivity.class).setup().get();
        assertEquals("file:///android_asset/dream_number.html", shadowOf(webView(page)).getLastLoadedUrl());
        try (InputStream asset = app.getAssets().open("dream_number.html")) {
            assertTrue(new String(asset.readAllBytes(), StandardCharsets.UTF_8).contains("<table>"));
        }
    }
}
