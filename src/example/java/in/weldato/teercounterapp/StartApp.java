/*
 * Launches the app through its manifest launcher intent, with Backend started first, then moves
 * time forward and inspects each screen it reaches. waitFor advances the main looper and the real
 * clock together, runStartedServices drains the queue of services the app asked for, and show
 * prints an outline of an activity's visible views and saves its picture. The second screen is
 * built from the intent the first one started, so that intent can only be read after the login
 * screen has finished.
 */
package in.weldato.teercounterapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app against the stand-in server the way Android does: Robolectric creates the
 * application and the launcher activity from the manifest. It signs up on the login form, runs
 * the services the app starts, and prints and saves a screenshot of each screen it reaches.
 * An example, not a test: run it with `mvn -B test -Pstart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Walks the view tree depth first and prints its text; a view that is not VISIBLE is skipped
     * along with its whole subtree. EditText is tested before TextView because it is a TextView,
     * so fields print as [hint: text] instead of bare text.
     */
    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            out.append("  [").append(((EditText) view).getHint()).append(": ").append(((EditText) view).getText()).append("]\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        // Runs pending main-thread work first, so the outline and the picture show the latest
        // state. A root with zero width or height makes Bitmap.createBitmap throw.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + " ==\n");
        describe(root, out);
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        try (FileOutputStream file = new FileOutputStream("target/" + name + ".png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        System.out.print(out + "  (screenshot: target/" + name + ".png)\n");
    }

    /** Runs the services the app has started, as Android would. */
    private void runStartedServices() throws Exception {
        Intent intent;
        // The queue is read again after each start, so a service that another service starts is
        // run as well.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // Each service is created and then given one start command, with flags 0 and start id
            // 1.
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        }
    }

    private static void waitFor(long millis) throws Exception {
        // Rounds up to whole 50 ms steps: 120 ms gives three steps (0, 50, 100), so 150 ms in all,
        // and 3500 ms gives 70 steps. Sleeping for real as well lets work on other threads make
        // progress while the looper clock is advanced.
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    @Test
    public void start() throws Exception {
        Backend.start();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        waitFor(3500);
        runStartedServices();
        show(splash, "screen-1-login");

        ((EditText) splash.findViewById(R.id.nameText)).setText("Daphira Lyngdoh");
        ((EditText) splash.findViewById(R.id.mobileText)).setText("9856012345");
        splash.findViewById(R.id.sendOTPButton).performClick();
        // Waits until the login screen finishes; only then can the activity it started be read
        // from its shadow.
        Backend.await(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Built with the same intent that was started, so its extras reach the main screen.
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        waitFor(2000);
        show(main, "screen-2-main");
        Backend.stop();
    }
}
