/*
 * Runs the app's launch screen: a timed intro animation, then one of three paths chosen from the
 * stored session. A logged-in user goes to the version gate, a waiting user gets the OTP step
 * back, and anyone else gets the name and mobile form. The form posts to get_started or verify_otp
 * through the application's Volley queue. Each success saves the returned profile, subscribes to
 * messaging topics when the Play services check passes, and calls checkAppVersion, which either
 * blocks with an update dialog or opens MainActivity and finishes. bindViews must run before
 * anything touches views or animations.
 */
package in.weldato.teercounterapp.Activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import in.weldato.teercounterapp.App.TeerCounterApplication;
import in.weldato.teercounterapp.R;
import in.weldato.teercounterapp.Services.DataDownloadService;
import in.weldato.teercounterapp.Services.GetChatRoomService;
import in.weldato.teercounterapp.notification.NotificationHelper;
import in.weldato.teercounterapp.FCM.MyInstanceIDService;
import in.weldato.teercounterapp.e.DateUtils;
import in.weldato.teercounterapp.e.PreferenceStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity implements View.OnClickListener {

    private String logTag = MainActivity.class.getSimpleName();
    private Animation pushDownIn, pushUpIn, fastFadeIn, fastFadeOut, fadeIn, slideUpIn, formIn, formOut;
    private ImageView circleImage, arrowImage, logoImage, teerCounterImage;
    private ImageView nameError, mobileError, otpError;
    private TextView nameLabel, mobileLabel, otpLabel;
    private LinearLayout loginForm, otpForm;
    private EditText nameInput, mobileInput, otpInput;
    private TextView sendOtpButton, editMobileButton, verifyButton;
    /**
     * Created in onCreate before bindViews; the request callbacks, the SMS receiver and the intro
     * read login, waiting, mobile and minimum-version state from it.
     */
    private PreferenceStore sessionManager;
    /**
     * Built in bindViews and registered for the local "otp_delivered" action only between onResume
     * and onPause.
     */
    private BroadcastReceiver smsReceiver;
    private KenBurnsView kenBurnsView;

    /**
     * Posts the name and mobile no to the server; on success saves the returned profile
     * and continues with the app version check, otherwise shows the server's message
     *
     * @param name   Name of the user
     * @param mobile Mobile No of the user
     */
    private void requestOtp(String name, String mobile) {
        // Not cancelable, so the user cannot tap Send OTP again while this request is pending.
        // Both the response and the error callback dismiss it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The anonymous subclass overrides getParams, so Volley sends name and mobile as form
        // fields in the POST body.
        StringRequest req = new StringRequest(Request.Method.POST, "https://backend.example/api/v2/index.php/get_started",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("REQ OTP Response", "received");
                        progressDialog.dismiss();
                        try {
                            // A body that fails to parse is only printed. The dialog is already
                            // dismissed and no toast appears, so the user stays on the form.
                            JSONObject jobj = new JSONObject(response);
                            // The "error" flag picks the branch; a missing key throws
                            // JSONException and lands in the catch below.
                            boolean error = jobj.getBoolean("error");
                            if (error) {
                                String message = jobj.getString("message");
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            } else {
                                JSONObject userObj = jobj.getJSONObject("profile");
                                // Each getLong or getString throws if its field is absent, so
                                // saveLogin runs only when id, name, mobile and apikey are all
                                // present.
                                long uid = userObj.getLong("id");
                                String userName = userObj.getString("name");
                                String userMobile = userObj.getString("mobile");
                                String apiKey = userObj.getString("apikey");

                                // The profile is stored before the Play services check, so it is
                                // kept whichever branch follows.
                                sessionManager.saveLogin(uid, userName, userMobile, apiKey);
                                String token;
                                // checkPlayServices may show its own dialog or toast here; only a
                                // false result marks chat as unavailable.
                                if (checkPlayServices()) {
                                    token = FirebaseInstanceId.getInstance().getToken();
                                    Log.d("TOKEN", String.valueOf(token));
                                    FirebaseMessaging.getInstance().subscribeToTopic("result");
                                    FirebaseMessaging.getInstance().subscribeToTopic("commonNumber");
                                } else {
                                    sessionManager.setChatAvailability(false);
                                }
                                // Either shows the blocking update dialog or starts MainActivity
                                // and finishes this activity.
                                checkAppVersion();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures only toast; the form stays as it was, so the
                        // user can tap Send OTP again.
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(),
                                "Something went wrong, please try again.", Toast.LENGTH_LONG).show();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to login url
                Map<String, String> params = new HashMap<String, String>();
                params.put("name", name);
                params.put("mobile", mobile);
                Log.e("Posting params: ", params.toString());
                return params;
            }
        };

        // The callbacks above run later, so this method returns before any result arrives.
        TeerCounterApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * Validates OTP and returns true if it complies standard requirement
     * else displays toast to let the user know the error
     *
     * @param otp OTP
     */
    private boolean isOtpValid(String otp) {
        // Both DateUtils.isValid and a length of exactly six must pass; "12345" fails on length
        // alone.
        if (!DateUtils.isValid(otp) || otp.length() != 6) {
            Toast.makeText(SplashScreenActivity.this, "Invalid OTP, OTP be must be of 6 digits", Toast.LENGTH_SHORT).show();
            // The icon is only switched on here; the otpInput watcher switches it off again.
            if (otpError.getVisibility() == View.GONE) {
                otpError.setVisibility(View.VISIBLE);
            }
            return false;
        }
        return true;
    }

    /**
     * makes the mobile field editable and other fields viewable on tapping the edit mobile no
     * button shown in the second login step.
     */
    private void showEditMobileForm() {
        // formOut plays first and the view swap waits 500 ms, so fields change while the form is
        // out of sight before formIn brings it back.
        loginForm.startAnimation(formOut);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nameLabel.setVisibility(View.VISIBLE);
                nameInput.setVisibility(View.VISIBLE);
                mobileInput.setEnabled(true);
                mobileInput.requestFocus();
                otpLabel.setVisibility(View.GONE);
                otpInput.setVisibility(View.GONE);
                otpError.setVisibility(View.GONE);
                otpForm.setVisibility(View.GONE);
                sendOtpButton.setVisibility(View.VISIBLE);
                // The name is refilled only when the session holds one; otherwise the field keeps
                // its current text.
                if (sessionManager.getName() != null) {
                    nameInput.setText(sessionManager.getName());
                }
                loginForm.startAnimation(formIn);
            }
        }, 500);
    }

    /**
     * Show second step of login where user gets the otp to enter in the otp block and submits
     *
     * @param activeStep true if the otp step was already active and is shown without the
     *                   form out animation
     */
    private void showOtpStep(boolean activeStep) {
        // With activeStep true the delay stays 0, but the swap is still posted to the handler
        // rather than run inline.
        int delay = 0;
        if (!activeStep) {
            loginForm.startAnimation(formOut);
            delay = 500;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nameLabel.setVisibility(View.GONE);
                nameInput.setVisibility(View.GONE);
                nameError.setVisibility(View.GONE);
                // The mobile field is locked while the OTP step is shown; editMobileButton is the
                // way back to editing it.
                mobileInput.setEnabled(false);
                mobileError.setVisibility(View.GONE);
                otpLabel.setVisibility(View.VISIBLE);
                otpInput.setVisibility(View.VISIBLE);
                otpInput.requestFocus();
                otpForm.setVisibility(View.VISIBLE);
                sendOtpButton.setVisibility(View.GONE);
                loginForm.startAnimation(formIn);

                // Overwrites the field with the stored number, which onClick later reads and sends
                // with the OTP.
                mobileInput.setText(sessionManager.getMobileNo());
            }
        }, delay);
    }

    /**
     * Validate name and mobile no locally before they are sent to the server
     *
     * @param name   Name of the user
     * @param mobile Mobile No of the user
     */
    private boolean validateDetails(String name, String mobile) {
        boolean isValid = true;
        // Both checks always run, so each failing field gets its own toast and icon; a two-letter
        // name such as "Al" fails.
        if (name.length() < 3) {
            Toast.makeText(SplashScreenActivity.this, "Invalid Name, Enter Your Full Name", Toast.LENGTH_SHORT).show();
            if (nameError.getVisibility() == View.GONE) {
                nameError.setVisibility(View.VISIBLE);
            }
            isValid = false;
        }
        // Here the mobile is checked only with DateUtils.isValid; the ten-digit rule starting with
        // 9, 8 or 7 exists only in the mobile watcher, which merely hides the icon.
        if (!DateUtils.isValid(mobile)) {
            Toast.makeText(SplashScreenActivity.this, "Invalid Mobile Number, Enter Your Mobile No", Toast.LENGTH_SHORT).show();
            if (mobileError.getVisibility() == View.GONE) {
                mobileError.setVisibility(View.VISIBLE);
            }
            isValid = false;
        }
        return isValid;
    }

    /**
     * Sends the mobile no and otp to the server for verification; on success saves the
     * returned profile and continues with the app version check
     *
     * @param mobile Mobile No of user
     * @param otp    OTP
     */
    private void verifyOtp(String mobile, String otp) {
        // Unlike requestOtp, this dialog keeps the default cancelable setting, so Back can close
        // it while the request is pending.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        StringRequest req = new StringRequest(Request.Method.POST, "https://backend.example/api/v2/index.php/verify_otp",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Verify OTP Response", "received");
                        progressDialog.dismiss();

                        try {
                            JSONObject jobj = new JSONObject(response);
                            // Branches on "verified" rather than "error"; when it is false, the
                            // server's "message" is toasted and the OTP form stays open.
                            boolean verified = jobj.getBoolean("verified");
                            if (verified) {
                                JSONObject profile = jobj.getJSONObject("profile");
                                long uid = profile.getLong("id");
                                String uName = profile.getString("name");
                                String uMobile = profile.getString("mobile");
                                String uApiKey = profile.getString("apikey");

                                // Same success path as requestOtp: store the profile, subscribe to
                                // the result and commonNumber topics or mark chat unavailable,
                                // then run the version gate.
                                sessionManager.saveLogin(uid, uName, uMobile, uApiKey);
                                String token;
                                if (checkPlayServices()) {
                                    token = FirebaseInstanceId.getInstance().getToken();
                                    Log.d("TOKEN", String.valueOf(token));
                                    FirebaseMessaging.getInstance().subscribeToTopic("result");
                                    FirebaseMessaging.getInstance().subscribeToTopic("commonNumber");
                                } else {
                                    sessionManager.setChatAvailability(false);
                                }
                                checkAppVersion();
                            } else {
                                String message = jobj.getString("message");
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(),
                                "Something went wrong, please try again.", Toast.LENGTH_LONG).show();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to login url
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", mobile);
                params.put("otp", otp);
                // Only the key names are logged here, not the mobile or OTP values.
                Log.e("Posting params: ", params.keySet().toString());
                return params;
            }
        };

        TeerCounterApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * Binds all views and their  onClick listener
     */
    private void bindViews() {

        // On an "otp_delivered" broadcast, the OTP extra is shown in otpInput and verified two
        // seconds later without a tap on Verify.
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                final String otp = intent.getStringExtra("OTP");
                Log.d("OTP in activity ", "received");
                otpInput.setText(otp);
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Sends the session's mobile number rather than mobileInput's text, and
                        // does not go through isOtpValid.
                        verifyOtp(sessionManager.getMobileNo(), otp);
                    }
                }, 2000);

            }
        };

        // Mobile Ads is initialised on every onCreate with the app id from resources.
        MobileAds.initialize(this, getString(R.string.ad_mob_app_id));

        circleImage = (ImageView) findViewById(R.id.circleImage);
        arrowImage = (ImageView) findViewById(R.id.arrowImage);
        logoImage = (ImageView) findViewById(R.id.logoImage);
        kenBurnsView = (KenBurnsView) findViewById(R.id.kbv);

        teerCounterImage = (ImageView) findViewById(R.id.teerCounterImage);
        loginForm = (LinearLayout) findViewById(R.id.loginForm);
        otpForm = (LinearLayout) findViewById(R.id.step2Login);

        nameInput = (EditText) findViewById(R.id.nameText);
        mobileInput = (EditText) findViewById(R.id.mobileText);
        otpInput = (EditText) findViewById(R.id.otpText);

        sendOtpButton = (TextView) findViewById(R.id.sendOTPButton);
        editMobileButton = (TextView) findViewById(R.id.editMobileButton);
        verifyButton = (TextView) findViewById(R.id.verifyButton);

        nameLabel = (TextView) findViewById(R.id.nameLabel);
        mobileLabel = (TextView) findViewById(R.id.mobileLabel);
        otpLabel = (TextView) findViewById(R.id.otpLabel);

        nameError = (ImageView) findViewById(R.id.nameError);
        mobileError = (ImageView) findViewById(R.id.mobileError);
        otpError = (ImageView) findViewById(R.id.otpError);

        addInputWatchers();

        sendOtpButton.setOnClickListener(this);
        editMobileButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);

        // slideUpIn loads the same push_up_in resource as pushUpIn but is a separate instance, so
        // the arrow and the login form do not share one animation object.
        pushDownIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_in);
        pushUpIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in);
        fastFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fast_fade_in);
        fastFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fast_fade_out);
        fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        slideUpIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in);
        formIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.form_in);
        formOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.form_out);
    }

    /**
     * Add watchers that hide a field's error icon once its input looks valid:
     * name length  > 2,
     * mobile no of 10 digits starting with 9, 8 or 7,
     * otp of six characters or numeric
     */
    private void addInputWatchers() {

        // Each watcher only ever hides its icon; validateDetails and isOtpValid are what show
        // them.
        nameInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // Three characters clear the name icon, the same minimum validateDetails uses.
                if (nameError.getVisibility() == View.VISIBLE && nameInput.getText().length() >= 3) {
                    nameError.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        mobileInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if (mobileError.getVisibility() == View.VISIBLE) {
                    String mobile = mobileInput.getText().toString();
                    // Stricter than validateDetails: "9876543210" clears the icon, while
                    // "6876543210" or a nine-digit number leaves it shown.
                    if (DateUtils.isValid(mobile) && mobile.length() == 10) {
                        if (mobile.charAt(0) == '9' || mobile.charAt(0) == '8' || mobile.charAt(0) == '7') {
                            mobileError.setVisibility(View.GONE);
                        }
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        otpInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if (otpError.getVisibility() == View.VISIBLE) {
                    String otp = otpInput.getText().toString();
                    if ((otp.length() == 6 || DateUtils.isValid(otp))) {
                        otpError.setVisibility(View.GONE);
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

    }

    private void requestSmsPermission() {
        String permission = Manifest.permission.READ_SMS;
        // Nothing is requested when READ_SMS is already granted. The request uses code 9999.
        int grant = ContextCompat.checkSelfPermission(this, permission);
        if (grant != PackageManager.PERMISSION_GRANTED) {
            String[] permission_list = new String[1];
            permission_list[0] = permission;
            // A request is made only when shouldShowRequestPermissionRationale returns false; the
            // answer arrives in onRequestPermissionsResult under the same code.
            if (!android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                android.support.v4.app.ActivityCompat.requestPermissions(this, permission_list, 9999);
            }
        }
    }

    private void startDataDownload() {
        Intent intent = new Intent(this, DataDownloadService.class);
        // Started on every launch once the intro reaches the logo, before the session branch is
        // chosen.
        startService(intent);
    }

    /**
     * Plays the intro animation of the splash screen and on completion checks whether the
     * user is in waiting state or is logged in already and takes its action accordingly
     */
    private void playIntroAnimation() {
        // Timeline from this call: circle at 0 ms, arrow at 1100 ms, logo, title and download
        // service at 2100 ms, session branch at 3100 ms, and for a logged-in user the version gate
        // at 5100 ms.
        circleImage.startAnimation(pushDownIn);
        circleImage.setVisibility(View.VISIBLE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                arrowImage.startAnimation(pushUpIn);
                arrowImage.setVisibility(View.VISIBLE);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        circleImage.setVisibility(View.GONE);
                        arrowImage.setVisibility(View.GONE);

                        logoImage.setVisibility(View.VISIBLE);

                        teerCounterImage.startAnimation(fadeIn);
                        teerCounterImage.setVisibility(View.VISIBLE);
                        startDataDownload();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Checked in this order, so a logged-in session wins even if the
                                // waiting flag is also set.
                                if (sessionManager.isLoggedIn()) {
                                    // User is already logged in. Take him to main activity
                                    Log.d("SESSION", sessionManager.getUser().getSummary());
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // startRegistration runs only when checkPlayServices
                                            // returns true, while onSessionReady and
                                            // checkAppVersion run either way.
                                            if (checkPlayServices()) {
                                                startRegistration();
                                            }
                                            onSessionReady();

                                            checkAppVersion();
                                        }
                                    }, 2000);
                                } else if (sessionManager.isWaiting()) {
                                    // Passing true skips formOut; the form becomes visible 100 ms
                                    // later, after the step's views have been swapped.
                                    showOtpStep(true);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            loginForm.setVisibility(View.VISIBLE);
                                        }
                                    }, 100);
                                    // The SMS permission is asked for only on this waiting path.
                                    requestSmsPermission();
                                } else {
                                    loginForm.startAnimation(slideUpIn);
                                    loginForm.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 1000);
                    }
                }, 1000);

            }
        }, 1100);
    }

    /**
     * Empty; it is called only from the logged-in branch of the intro.
     */
    private void onSessionReady() {
    }

    /**
     * Asks the user to update if the installed version is below the required minimum,
     * otherwise opens the main screen
     */
    private void checkAppVersion() {
        try {
            // Uses the integer versionCode, not versionName: with a stored minimum of 12 and
            // versionCode 10, the dialog appears and MainActivity is not started.
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            Log.d("App Version", sessionManager.getMinVersion() + " " + versionCode);
            if (sessionManager.getMinVersion() > versionCode) {
                new AlertDialog.Builder(this)
                        .setMessage("Update the app to continue")
                        .setTitle("Update Required")
                        .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                try {
                                    // Tries the market: scheme first and falls back to the Play
                                    // Store web page when no activity handles it.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                            }
                        })
                        .setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Dismiss closes the splash screen without ever reaching
                                // MainActivity.
                                finish();
                            }
                        })
                        .create().show();
                // Returning leaves this activity open behind the dialog; only a passing check or
                // the catch reach the lines below.
                return;
            }
        } catch (Exception e) {
            // Any failure in the lookup is only logged, and control falls through to open
            // MainActivity.
            Log.d("Exception : ", e.getMessage());
        }
        // finish removes the splash screen from the back stack, so Back from MainActivity does not
        // return here.
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        NotificationHelper.cancelAllNotifications();
        // Must exist before bindViews, because the SMS receiver and the intro callbacks read it.
        sessionManager = new PreferenceStore(this);
        bindViews();
        nameInput.requestFocus();
        playIntroAnimation();
    }

    @Override
    protected void onPause() {
        // Unregistered on every pause, so an "otp_delivered" broadcast sent while the screen is in
        // the background is not received.
        android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(smsReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(smsReceiver,
                new IntentFilter("otp_delivered"));
    }

    @Override
    public void onClick(View view) {
        // All three fields are read on every click, whichever button was tapped.
        String name = nameInput.getText().toString();
        String mobile = mobileInput.getText().toString();
        String otp = otpInput.getText().toString();
        switch (view.getId()) {
            case R.id.sendOTPButton:
                if (validateDetails(name, mobile)) {
                    requestOtp(name, mobile);
                }
                break;

            case R.id.editMobileButton:
                showEditMobileForm();
                break;
            case R.id.verifyButton:
                // The mobile sent is the field's text, which showOtpStep filled from the session.
                if (isOtpValid(otp)) {
                    verifyOtp(mobile, otp);
                }
            default:
                break;
        }
    }

    private void startRegistration() {
        Intent registerIntent = new Intent(this, MyInstanceIDService.class);
        registerIntent.putExtra("key", "register");
        startService(registerIntent);
    }

    /**
     * Returns true when the result code is 0 or when isUserResolvableError(resultCode) holds, after showing a dialog
     * with request code 9000. Otherwise it toasts and returns false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // 0 is ConnectionResult.SUCCESS.
        if (resultCode != 0) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, 9000)
                        .show();
                // A resolvable error still returns true, so callers go on to the token and topic
                // calls while the dialog is shown.
                return true;
            } else {
                Log.i(logTag, "This device is not supported. Google Play Services not installed!");
                Toast.makeText(getApplicationContext(), "This device is not supported. Google Play Services not installed!", Toast.LENGTH_LONG)
                        .show();
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 9999:
                // grantResults can be empty when the request is interrupted, which takes the toast
                // branch.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The chat-room service starts from here only after a grant through the
                    // dialog; if READ_SMS is already held, requestSmsPermission makes no request
                    // and this callback never runs.
                    Intent intent = new Intent(this, GetChatRoomService.class);
                    startService(intent);
                } else {
                    Toast.makeText(this,
                            "Chat will not work until requested permission not granted",
                            Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
