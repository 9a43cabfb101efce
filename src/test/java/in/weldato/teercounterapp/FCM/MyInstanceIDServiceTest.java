/*
 * Robolectric tests of MyInstanceIDService. Before each test the server is started and a local
 * receiver for "sentTokenToServer" is registered that sets sent. With a login stored, starting the
 * service ends in that broadcast, and the server records the current token as the device id of
 * user 3. Without a login, no broadcast arrives within a fixed wait.
 */
package in.weldato.teercounterapp.FCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;

import in.weldato.teercounterapp.Backend;
import in.weldato.teercounterapp.e.PreferenceStore;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyInstanceIDServiceTest {
    /**
     * JUnit creates a new instance per test, so each test's receiver sets its own flag.
     */
    private final AtomicBoolean sent = new AtomicBoolean();

    @Before
    public void listen() {
        Backend.start();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.set(true);
            }
        }, new IntentFilter("sentTokenToServer"));
    }

    @Test
    public void tokenIsSentAsDeviceIdOfTheLoggedInUser() {
        new PreferenceStore(RuntimeEnvironment.getApplication()).saveLogin(3, "Rituraj Das", "7002987654", "key");
        // startCommand runs onStartCommand with flags 0 and start id 1 after create.
        Robolectric.buildService(MyInstanceIDService.class).create().startCommand(0, 1);
        Backend.await(sent::get);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), Backend.deviceIdOf("3"));
    }

    @Test
    public void nothingIsSentWithoutALogin() throws Exception {
        Robolectric.buildService(MyInstanceIDService.class).create().startCommand(0, 1);
        // Fifty rounds of 100 ms looper time and 10 ms real sleep, about 5 s simulated and 0.5 s
        // real, give background work the chance to post the broadcast. If sent is still false
        // after that, nothing was sent.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertFalse(sent.get());
    }
}
