/*
 * Checks that AppUpdateChecker does not call its listener when no update should be offered.
 * fetchRemoteConfig feeds new remote values to the application through a temporary file, and check
 * records every URL the listener receives.
 */
package in.weldato.teercounterapp.Activity;

import static org.junit.Assert.assertEquals;

import in.weldato.teercounterapp.App.TeerCounterApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateCheckerTest {

    /** Lets the application fetch and activate these remote values, as it does when it starts. */
    public static void fetchRemoteConfig(String properties) throws Exception {
        File config = File.createTempFile("remote", ".properties");
        Files.writeString(config.toPath(), properties);
        // The path is passed through a system property only while onCreate runs; the finally block
        // clears it even if onCreate throws, so later code never sees it.
        System.setProperty("remote.config", config.getPath());
        try {
            ((TeerCounterApplication) RuntimeEnvironment.getApplication()).onCreate();
        } finally {
            System.clearProperty("remote.config");
        }
    }

    private static List<String> check() {
        final List<String> offered = new ArrayList<>();
        AppUpdateChecker.newBuilder(RuntimeEnvironment.getApplication()).setListener(new AppUpdateChecker.UpdateListener() {
            @Override
            public void onUpdateAvailable(String updateUrl) {
                offered.add(updateUrl);
            }
        }).buildAndCheck();
        // Holds only what the listener received before buildAndCheck returned.
        return offered;
    }

    @Test
    public void noUpdateIsOfferedForTheSameVersionOrWhenUpdatesAreOff() throws Exception {
        // Checks first with the values the application started with, then with isUpdate=false.
        assertEquals(0, check().size());
        fetchRemoteConfig("isUpdate=false\nversion_update=2.2.0\n");
        assertEquals(0, check().size());
    }
}
