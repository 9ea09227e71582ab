/*
 * Host activity for the splash, start and exit fragments. When the intent carries BUNDLE_EXIT
 * equal to 1, it shows the exit dialog; otherwise it shows the splash, which later calls
 * showStartFragment or openEntryActivity. On creation it also sets a WebView data directory suffix
 * for secondary processes on Android P and later, runs a GDPR checker, and requests UMP consent
 * info, showing the consent form while consent is required. A launch counter is read from shared
 * preferences and its next value stored, wrapping to zero at the rate_counter resource value. Back
 * presses show the exit dialog instead of closing the activity.
 */
package com.brivotra.venomstickers.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.ixidev.gdpr.GDPRChecker;
import com.brivotra.venomstickers.R;

public class StartActivityVon extends AppCompatActivity implements View.OnClickListener {


    private static final String APP_PREFS = "sharedPreferences";
    private InterstitialAd interstitialAd;

    /**
     * Static, so one value is shared across the process. It is loaded from preferences in
     * initPreferences; saveCounter writes only the stored value and never changes this field.
     */
    public static int appLaunchCounter;

    public static final String BUNDLE_EXIT = "bundleExit";
    private final String KEY_COUNTER = "counter";
    private ConsentForm consentForm;
    private ConsentInformation consentInformation;


    /**
     * Static and assigned in initPreferences, which must run before saveCounter uses it.
     */
    private static SharedPreferences preferences;

    public StartActivityVon() {
    }

    /**
     * Finds this process's name by matching its pid against the running app processes. Returns
     * null for a null context or when no entry matches.
     */
    private String getProcessName(Context context) {
        if (context == null) return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_start);



        // From Android P on, WebView data directories cannot be shared between processes. A
        // process whose name differs from the package name, which is the main process's name, gets
        // its own suffix here, before any WebView is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(this);
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }


        setupGDPR();

        //EU consent
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // Runs asynchronously. On success, the form is loaded only if one is available; a failure
        // is ignored and startup continues.
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // The consent information state was updated.
                        // You are now ready to check if a form is available.
                        if (consentInformation.isConsentFormAvailable()) {
                            loadForm();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                    }
                });

        System.out.println("Start Activity onCreate");
        if (getIntent()!= null) {
            // The default of 8 means an intent without the extra shows the splash; only the value
            // 1 opens the exit dialog.
            if (getIntent().getIntExtra(BUNDLE_EXIT, 8) == 1) {
                showExitFragment();
            } else {
                showSplashFragment();
            }
        } else {
            showSplashFragment();
        }

        // Must come before saveCounter, which reads appLaunchCounter and writes through
        // preferences.
        initPreferences();
        // Counts only a fresh creation, so a recreation that restores saved state, such as after
        // rotation, is not counted as a launch.
        if (savedInstanceState == null)
            saveCounter();

    }





    /**
     * The loaded form is shown only while the consent status is REQUIRED. Each dismissal loads the
     * form again, so it keeps reappearing until the status changes.
     */
    public void loadForm() {
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        StartActivityVon.this.consentForm = consentForm;
                        if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            consentForm.show(
                                    StartActivityVon.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {
                                            // Handle dismissal by reloading form.
                                            loadForm();
                                        }
                                    });
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                    }
                }
        );
    }

    /**
     * Example, with rate_counter as 5: a stored 3 becomes 4, and a stored 4 gives next 5, so 0 is
     * written instead. A counter already at or above the limit writes nothing. parseInt throws
     * NumberFormatException if the resource is not a whole number.
     */
    private void saveCounter() {
        System.out.println("Start Activity  counter " + appLaunchCounter);

        if (appLaunchCounter < Integer.parseInt(getString(R.string.rate_counter))){
            int nextCounter = appLaunchCounter + 1;
            if (nextCounter == Integer.parseInt(getString(R.string.rate_counter))) {
                System.out.println("AppMetVon  reset ");
                preferences.edit().putInt(KEY_COUNTER, 0).commit();
            }
            else
                preferences.edit().putInt(KEY_COUNTER, nextCounter).commit();

        }
    }

    private void initPreferences() {
        preferences = getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
        // When the key is absent, appLaunchCounter keeps its current static value, which is 0 in a
        // new process.
        if (preferences.contains(KEY_COUNTER)) {
            appLaunchCounter = preferences.getInt(KEY_COUNTER, 0);
            System.out.println("AppMetVon  counter init pref  " + appLaunchCounter);
        }

    }




    private void showExitFragment() {
        ExitFragmentVon exitFragment = ExitFragmentVon.newInstance();
        // Set non-cancelable so a touch outside or Back does not dismiss the dialog; only the
        // fragment's own controls close it.
        exitFragment.setCancelable(false);
        exitFragment.onCancel(new DialogInterface() {
            @Override
            public void cancel() {

            }

            @Override
            public void dismiss() {

            }
        });
        exitFragment.show(getSupportFragmentManager(), "ExitFragmentVon");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never finishes this activity directly; it opens a fresh
        // exit dialog each time.
        ExitFragmentVon exitFragment = ExitFragmentVon.newInstance();
        exitFragment.setCancelable(false);
        exitFragment.onCancel(new DialogInterface() {
            @Override
            public void cancel() {

            }

            @Override
            public void dismiss() {

            }
        });
        exitFragment.show(getSupportFragmentManager(), "ExitFragmentVon");
    }


    private void setupGDPR() {

        // Passes the privacy link and publisher id from string resources, then runs the check;
        // StartFragmentVon later reads the chosen request type through GDPRChecker.getRequest().
        new GDPRChecker()
                .withContext(this)
                .withPrivacyUrl(getString(R.string.link_privacy))
                .withPublisherIds(getString(R.string.admob_pub_id))
                .check();
    }


    private void showSplashFragment() {
        getSupportActionBar().hide();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_container_main, new SplashFragmentVon())
                .commit();
    }

    /**
     * After the activity state has been saved a plain commit would throw; this one does not.
     */
    public void showStartFragment() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_container_main, new StartFragmentVon())
                .commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        }
    }






    /**
     * This activity does not call finish here, so the caller's screen stays beneath the entry
     * activity.
     */
    public void openEntryActivity() {
        Intent intent = new Intent(StartActivityVon.this, EntryActivityVonVon.class);
        startActivity(intent);

    }

    private void openMoreApps() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_more_apps)));
        startActivity(browserIntent);
    }

}
