/*
 * A splash fragment that runs a shimmer animation on a text view and then, after a fixed delay,
 * tells its host StartActivityVon what to do next. On the first launch the host shows its start
 * fragment; on later launches it opens the entry activity. The delay runs on a plain thread that
 * sleeps in 100 ms steps and posts the decision back to the UI thread.
 */
package com.brivotra.venomstickers.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.brivotra.venomstickers.AppMetVon;
import com.brivotra.venomstickers.R;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

public class SplashFragmentVon extends Fragment {


    private View viewRoot;
    private StartActivityVon activity;
    /**
     * Delay in milliseconds. Because the counter below starts at 100 and adds 100 after each
     * sleep, 4000 gives 39 sleeps, about 3.9 seconds.
     */
    protected long splashTime = 4000;
    Shimmer shimmer;
    ShimmerTextView shimmerTextView;
    private Thread splashThread;

    public SplashFragmentVon() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewRoot = inflater.inflate(R.layout.fragment_splash, container, false);
        // The host must be StartActivityVon, or this cast throws ClassCastException.
        activity = (StartActivityVon) getActivity();

        return viewRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        shimmerTextView = viewRoot.findViewById(R.id.shimmer_tv);
        // A shimmer left running by this same instance is cancelled rather than restarted;
        // otherwise a new one starts on the text view.
        if (shimmer != null && shimmer.isAnimating())
            shimmer.cancel();
        else {
            shimmer = new Shimmer();
            shimmer.start(shimmerTextView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every onResume starts a timer thread, which onPause stops. It navigates once it finishes,
        // if the splash is still resumed.
        splashThread = new Thread() {
            @Override
            public void run() {
                try {
                    long waited = 100;
                    while (waited < splashTime) {
                        sleep(100);
                        waited += 100;
                    }
                    Log.i("SplashFragmentVon", "is first Launch " + AppMetVon.getFirstLaunchStatus());
                    // Navigation is posted to the main thread because fragment transactions and
                    // starting activities must run there, not on this timer thread.
                    activity.runOnUiThread(() -> {
                        // Skips navigation if the fragment stopped being resumed between the post
                        // and the run.
                        if (!isResumed())
                            return;
                        if (AppMetVon.getFirstLaunchStatus())
                            activity.showStartFragment();
                        else {
                            activity.openEntryActivity();

                        }
                    });
                } catch (InterruptedException e) {
                    // An interrupt from onPause lands here while the thread sleeps, so the thread
                    // ends without navigating.
                    e.printStackTrace();
                }
            }
        };
        splashThread.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Interrupting the sleeping thread makes sleep throw InterruptedException, which cancels
        // this round's navigation.
        splashThread.interrupt();
    }



}
