/*
 * Sets up app-wide state when the process starts: it opens a private preferences file, records
 * whether a first-launch marker is already stored, activates AppMetrica with activity
 * auto-tracking, and initializes Mobile Ads. The first-launch flag is computed once and kept in
 * static state, and getFirstLaunchStatus writes the marker in the background, so the next process
 * start reads false. getAdRequest builds ad requests for the rest of the app.
 */
package com.brivotra.venomstickers;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.ixidev.gdpr.GDPRChecker;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

public class AppMetVon extends Application {

    private static SharedPreferences preferences;
    private static final String APP_PREFS = "sharedPreferences";
    private static final String KEY_FIRST_LAUNCH = "keyFirstLaunch";
    private static boolean isFirstLaunch;
    private final String KEY_COUNTER = "counter";

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any call to saveNotFirstLaunch, which dereferences the static
        // preferences field.
        initPreferences();
        YandexMetricaConfig.Builder builder =  YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY");
        YandexMetricaConfig config = builder.build();
        YandexMetrica.activate(getApplicationContext(), config);

        YandexMetrica.enableActivityAutoTracking(this);

        MobileAds.initialize(this, getString(R.string.admob_app_id));

        System.out.println("AppMetVon onCreate");
    }

    private void initPreferences(){
        preferences = getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
        checkFirstLaunch();
    }

    private void checkFirstLaunch (){
        // Only the key's presence decides the flag; the stored value is always false and is never
        // read.
        if (preferences.contains(KEY_FIRST_LAUNCH)) {
            isFirstLaunch = false;
        } else isFirstLaunch = true;
    }

    /**
     * Returns the value captured in onCreate, so within one process a fresh install keeps
     * answering true even after the marker is written.
     */
    public static boolean getFirstLaunchStatus () {
        new AsyncTask<Void , Void, Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                saveNotFirstLaunch();
                return null;
            }
        }.execute();

        return isFirstLaunch;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        saveNotFirstLaunch ();
    }

    private static void saveNotFirstLaunch () {
        // commit writes synchronously, which is why getFirstLaunchStatus runs it off the calling
        // thread.
        preferences.edit().putBoolean(KEY_FIRST_LAUNCH, false).commit();
    }

    private void saveCounter () {

    }

    public static AdRequest getAdRequest(){
        AdRequest.Builder builder = new AdRequest.Builder();
        if (GDPRChecker.getRequest() == GDPRChecker.Request.NON_PERSONALIZED){
            Bundle extras = new Bundle();
            // The "npa" extra set to "1" in the AdMob adapter bundle asks for non-personalized
            // ads.
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }
}
