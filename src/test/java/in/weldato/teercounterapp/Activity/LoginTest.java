/*
 * Robolectric tests of the splash screen's sign-up and login flow. Each test builds
 * SplashScreenActivity and advances the main looper past the intro so the form appears. It then
 * types into the fields and clicks buttons, and waits through Backend while network answers arrive
 * on other threads. Outcomes are read from toasts, view visibility, started activities and
 * services, and PreferenceStore. Some tests seed shared preferences or the server first so the
 * screen reopens at a later step.
 */
package in.weldato.teercounterapp.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import in.weldato.teercounterapp.Backend;
import in.weldato.teercounterapp.FCM.MyInstanceIDService;
import in.weldato.teercounterapp.R;
import in.weldato.teercounterapp.Receiver.SMSReceiverTest;
import in.weldato.teercounterapp.e.PreferenceStore;
import in.weldato.teercounterapp.model.User;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Robolectric's application, handed to PreferenceStore and getSharedPreferences so the tests
     * read and write the same preferences the activity uses.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() {
        // Runs before every test because most flows post to the server and wait for its answer.
        // The one test that stops the server starts it again itself.
        Backend.start();
    }

    /**
     * Creates and resumes the splash screen, then advances the main looper's clock by millis so
     * tasks posted with a delay during setup run. With 3200 the sign-up form is showing, as
     * StartTest checks. With 5200 the returning-user path has gone past the intro.
     */
    private static SplashScreenActivity afterIntro(long millis) {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return splash;
    }

    /**
     * The cast fails for a view that is not an EditText. setText fires the field's text watchers
     * synchronously, which is how typing hides error icons without another click.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns right after the click without waiting, so callers await whatever the network answer
     * produces.
     */
    private static SplashScreenActivity submit(String name, String mobile) {
        SplashScreenActivity splash = afterIntro(3200);
        type(splash, R.id.nameText, name);
        type(splash, R.id.mobileText, mobile);
        splash.findViewById(R.id.sendOTPButton).performClick();
        return splash;
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static void awaitToast(String text) {
        // The toast produced by a server answer appears only after Volley's callback reaches the
        // main looper, so this polls rather than checking once. It fails after Backend.await's
        // deadline.
        Backend.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void assertOpensMain(Activity splash) {
        // The switch to MainActivity happens in a network callback, so finishing is awaited first.
        // getNextStartedActivity removes the intent it returns, so each start can be checked only
        // once.
        Backend.await(splash::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** The OTP step as it reopens for a user the server has sent an OTP to. */
    private SplashScreenActivity waitingForOtp(String mobile) throws Exception {
        // Asks the server for an OTP for this mobile directly, so that otpOf can later read back
        // the code the server issued.
        Backend.post("https://backend.example/api/v2/index.php/get_started", "name=Waiting+User&mobile=" + mobile);
        // isWaiting plus the stored name and mobile make the activity open straight at the OTP
        // step. commit writes synchronously, so the values are in place before the activity is
        // built.
        app.getSharedPreferences("TeerCounterPref", 0).edit()
                .putBoolean("isWaiting", true).putString("name", "Waiting User").putString("mobile_no", mobile).commit();
        return afterIntro(3200);
    }

    @Test
    public void signUpSavesProfileSubscribesTopicsAndOpensMain() {
        // Clears the recorded topics so the containsAll check at the end can only pass through
        // this sign-up's subscriptions.
        com.google.firebase.messaging.FirebaseMessaging.getInstance().topics.clear();
        SplashScreenActivity splash = submit("Kynsai Nongrum", "9774001122");

        assertOpensMain(splash);
        User user = new PreferenceStore(app).getUser();
        assertEquals("Kynsai Nongrum", user.getName());
        assertEquals("9774001122", user.getMobile());
        assertTrue(com.google.firebase.messaging.FirebaseMessaging.getInstance().topics.containsAll(Arrays.asList("result", "commonNumber")));
    }

    @Test
    public void formChecksNameAndMobileAndWatchersHideTheIcons() {
        // A two-letter name and a mobile containing a letter both fail the local check: both error
        // icons show, the mobile toast appears and no dialog opens.
        SplashScreenActivity splash = submit("Al", "98x76");

        assertEquals(View.VISIBLE, visibility(splash, R.id.nameError));
        assertEquals(View.VISIBLE, visibility(splash, R.id.mobileError));
        assertEquals("Invalid Mobile Number, Enter Your Mobile No", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Valid text hides both icons through the text watchers alone; no second click is needed.
        type(splash, R.id.nameText, "Alan");
        type(splash, R.id.mobileText, "9876543210");
        assertEquals(View.GONE, visibility(splash, R.id.nameError));
        assertEquals(View.GONE, visibility(splash, R.id.mobileError));
    }

    @Test
    public void serverErrorShowsItsMessageAndAnUnreachableServerAsksToRetry() {
        // A five-digit mobile passes the form's own check but the server rejects it, and the
        // server's message becomes the toast; nothing is saved.
        SplashScreenActivity splash = submit("Kynsai Nongrum", "12345");
        awaitToast("Invalid mobile number, enter your 10 digit mobile number");
        assertFalse(new PreferenceStore(app).isLoggedIn());

        // With the server down the request fails and the generic retry toast is shown. The finally
        // block restarts the server even if the wait times out, because later tests share it.
        Backend.stop();
        try {
            type(splash, R.id.mobileText, "9774005566");
            splash.findViewById(R.id.sendOTPButton).performClick();
            awaitToast("Something went wrong, please try again.");
        } finally {
            Backend.start();
        }
        assertFalse(new PreferenceStore(app).isLoggedIn());
    }

    @Test
    public void otpStepChecksTheTypedOtpWithTheServer() throws Exception {
        SplashScreenActivity splash = waitingForOtp("9774002233");
        // In the waiting state only the OTP step is shown, the mobile field is locked, and
        // READ_SMS is requested with code 9999 so an incoming OTP SMS can be read.
        assertEquals(View.VISIBLE, visibility(splash, R.id.step2Login));
        assertEquals(View.VISIBLE, visibility(splash, R.id.otpText));
        assertEquals(View.GONE, visibility(splash, R.id.nameText));
        assertFalse(splash.findViewById(R.id.mobileText).isEnabled());
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(9999, asked.requestCode);
        assertEquals(Manifest.permission.READ_SMS, asked.requestedPermissions[0]);

        // Five digits are rejected locally with the six-digit message and the error icon, before
        // any request is made.
        type(splash, R.id.otpText, "12345");
        splash.findViewById(R.id.verifyButton).performClick();
        assertEquals("Invalid OTP, OTP be must be of 6 digits", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, visibility(splash, R.id.otpError));

        String otp = Backend.otpOf("9774002233");
        // Picks a six-digit code that cannot match the real one: all ones if the server's OTP is
        // all zeros, otherwise all zeros. For a real OTP of 483920 this types 000000.
        type(splash, R.id.otpText, otp.equals("000000") ? "111111" : "000000");
        assertEquals(View.GONE, visibility(splash, R.id.otpError));
        splash.findViewById(R.id.verifyButton).performClick();
        awaitToast("Invalid OTP, please try again");
        assertFalse(new PreferenceStore(app).isLoggedIn());

        // The real OTP logs the user in, opens MainActivity and saves the mobile.
        type(splash, R.id.otpText, otp);
        splash.findViewById(R.id.verifyButton).performClick();
        assertOpensMain(splash);
        assertEquals("9774002233", new PreferenceStore(app).getUser().getMobile());
    }

    @Test
    public void editMobileGoesBackToTheFirstForm() throws Exception {
        SplashScreenActivity splash = waitingForOtp("9774003344");
        splash.findViewById(R.id.editMobileButton).performClick();
        // Advancing 600 ms lets the delayed switch back to the first form run. After that the
        // stored name is prefilled and the mobile field is editable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        assertEquals(View.VISIBLE, visibility(splash, R.id.nameText));
        assertEquals("Waiting User", ((TextView) splash.findViewById(R.id.nameText)).getText().toString());
        assertTrue(splash.findViewById(R.id.mobileText).isEnabled());
        assertEquals(View.GONE, visibility(splash, R.id.step2Login));
        assertEquals(View.VISIBLE, visibility(splash, R.id.sendOTPButton));
    }

    @Test
    public void otpSmsFromTeercrIsFilledInAndVerified() throws Exception {
        SplashScreenActivity splash = waitingForOtp("9774004455");
        String otp = Backend.otpOf("9774004455");
        // An SMS from the sender TEERCR carrying the code is broadcast. idle() delivers it, so the
        // OTP field holds the code.
        app.sendBroadcast(SMSReceiverTest.sms("TEERCR", "OTP " + otp + " is your verification code"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(otp, ((TextView) splash.findViewById(R.id.otpText)).getText().toString());

        // Advancing 2000 ms more lets the delayed verification start with the filled-in code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertOpensMain(splash);
    }

    @Test
    public void returningUserRegistersTokenAndOpensMain() {
        // A saved login skips the form entirely.
        new PreferenceStore(app).saveLogin(2, "Ibadahun Lyngdoh", "8794056781", "key");
        SplashScreenActivity splash = afterIntro(5200);
        assertEquals(View.GONE, visibility(splash, R.id.loginForm));
        // The first started service is the data download and is discarded, so the next one can be
        // checked as the token service.
        shadowOf(app).getNextStartedService(); // the data download
        assertEquals(MyInstanceIDService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertOpensMain(splash);
    }

    @Test
    public void returningUserBelowTheMinimumVersionMustUpdate() {
        PreferenceStore store = new PreferenceStore(app);
        store.saveLogin(2, "Ibadahun Lyngdoh", "8794056781", "key");
        // Stored versions that the installed app is below make the screen block on the update
        // dialog instead of opening MainActivity.
        store.saveVersions(99, 99);
        SplashScreenActivity splash = afterIntro(5200);

        // The support AlertDialog's title is read through appcompat's alertTitle id.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Update Required", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Each click is followed by idle() so posted handlers run. The positive button opens the
        // store page and the negative button finishes the screen.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=in.weldato.teercounterapp", shadowOf(splash).getNextStartedActivity().getDataString());
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }
}
