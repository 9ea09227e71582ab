/*
 * Exercises the app's start path under Robolectric: the application's first-launch flag, the start
 * activity's splash, the onboarding pager and the hand-off to the loading screen. Before each test
 * the static launch counter is reset, so the counts read back from shared preferences come from
 * the activities built in that test. The launch helper builds the start activity, checks its
 * splash and sleeps past it. It then idles the main looper until the splash is replaced or an
 * activity start has been recorded. Assertions read the fragment in the main container, the
 * preference file the app writes and the activity starts that Robolectric records.
 */
package com.brivotra.venomstickers;

import static com.brivotra.venomstickers.TestSupport.goOffline;
import static com.brivotra.venomstickers.TestSupport.nextStartedActivity;
import static com.brivotra.venomstickers.TestSupport.queued;
import static com.brivotra.venomstickers.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.brivotra.venomstickers.ui.EntryActivityVonVon;
import com.brivotra.venomstickers.ui.SplashFragmentVon;
import com.brivotra.venomstickers.ui.StartActivityVon;
import com.brivotra.venomstickers.ui.StartFragmentVon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The cast fails at construction if the manifest names a different application class.
     */
    private final AppMetVon app = (AppMetVon) RuntimeEnvironment.getApplication();
    /**
     * The app's own preference file; the tests read "keyFirstLaunch" and "counter" from it
     * directly.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);

    @Before
    public void freshProcess() {
        // A static field outlives the activities of earlier tests in the same JVM, so it is zeroed
        // here to make each test behave like a fresh process.
        StartActivityVon.appLaunchCounter = 0;
    }

    /**
     * Null until a fragment has been added to the main container.
     */
    private Fragment shown(StartActivityVon activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_container_main);
    }

    /** Launches the start screen and waits out its splash. */
    private StartActivityVon launch() throws InterruptedException {
        StartActivityVon activity = Robolectric.buildActivity(StartActivityVon.class).setup().get();
        assertTrue(shown(activity) instanceof SplashFragmentVon);
        assertEquals("Venom Stickers", ((TextView) activity.findViewById(R.id.shimmer_tv)).getText().toString());
        // Real time passes here before any polling. waitFor then idles the looper until either the
        // splash fragment is replaced (first launch) or a start is recorded (later launch), so the
        // helper serves both cases.
        Thread.sleep(4000);
        waitFor(() -> !(shown(activity) instanceof SplashFragmentVon)
                || shadowOf(app).peekNextStartedActivity() != null);
        return activity;
    }

    @Test
    public void appStartMarksTheFirstLaunch() throws InterruptedException {
        // The flag reads as a first launch before anything is stored; once "keyFirstLaunch" has
        // been written, a second onCreate stands in for the next process start and must read it
        // back as false.
        assertTrue(AppMetVon.getFirstLaunchStatus());
        waitFor(() -> prefs.contains("keyFirstLaunch"));
        app.onCreate();
        assertEquals(false, AppMetVon.getFirstLaunchStatus());
    }

    @Test
    public void startScreenShowsTheSplashThenTheOnboardingOnTheFirstLaunch() throws InterruptedException {
        StartActivityVon activity = launch();
        assertTrue(shown(activity) instanceof StartFragmentVon);
        // After the first launch the stored counter is 1.
        assertEquals(1, prefs.getInt("counter", 0));
    }

    @Test
    public void startScreenOpensTheStickerListOnALaterLaunch() throws InterruptedException {
        // commit writes synchronously, so the onCreate on the next line already sees a later
        // launch.
        prefs.edit().putBoolean("keyFirstLaunch", false).putInt("counter", 1).commit();
        app.onCreate();
        // One start screen is left during its splash; the user comes back to another in the middle of it.
        Robolectric.buildActivity(StartActivityVon.class).setup().pause().stop().destroy();
        ActivityController<StartActivityVon> start = Robolectric.buildActivity(StartActivityVon.class).setup();
        start.pause().resume();
        Thread.sleep(4000);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The extra half second and looper pass give a second, duplicate hand-off time to appear
        // before the queue is checked for it below.
        Thread.sleep(500);
        waitFor(() -> true);
        assertEquals(EntryActivityVonVon.class.getName(), nextStartedActivity().getComponent().getClassName());
        // Two start activities were built and one was paused and resumed, yet only one start of
        // the loading screen is recorded.
        assertNull(shadowOf(app).peekNextStartedActivity());
        // Two more launches: 2, then rate_counter (3), which starts the count again.
        assertEquals(0, prefs.getInt("counter", 0));
    }

    @Test
    public void onboardingWalksFivePagesAndLeadsToTheStickerList() throws InterruptedException {
        StartActivityVon activity = launch();
        StartFragmentVon start = (StartFragmentVon) shown(activity);
        View root = start.requireView();
        ViewPager pager = root.findViewById(R.id.view_pager);
        Button next = root.findViewById(R.id.btnNext);
        Button skip = root.findViewById(R.id.btnSkip);
        // The arrays below are indexed by this page count of five.
        assertEquals(5, pager.getAdapter().getCount());
        // Skip is visible only on pages 2 and 3, counting from 0.
        boolean[] skipShown = {false, false, true, true, false};
        int[] statusBar = {R.color.colorViolet, R.color.colorFaintGreen, R.color.colorYellow, R.color.colorBrightGreen, R.color.colorPink};
        for (int page = 0; page < 5; page++) {
            // Compared by reference after the move, so a different object means the fragment
            // replaced its interstitial.
            Object adBefore = ReflectionHelpers.getField(start, "mInterstitialAd");
            // Page 0 is already current after launch, so only later pages need a click on Next.
            if (page > 0) {
                next.performClick();
            }
            waitFor(() -> true);
            assertEquals(page, pager.getCurrentItem());
            assertEquals(skipShown[page], skip.getVisibility() == View.VISIBLE);
            assertEquals(app.getColor(statusBar[page]), activity.getWindow().getStatusBarColor());
            // Only the move from page 1 to page 2 shows an interstitial, which loads the next one.
            assertEquals(page == 2, adBefore != ReflectionHelpers.getField(start, "mInterstitialAd"));
            Fragment onboarding = activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + page);
            assertNotNull(((ImageView) onboarding.requireView().findViewById(R.id.ivOnboarding)).getDrawable());
        }
        // On the last page Next reads "Close", and until it is clicked nothing has been started.
        assertEquals("Close", next.getText().toString());
        assertNull(shadowOf(app).peekNextStartedActivity());
        next.performClick();
        assertEquals(EntryActivityVonVon.class.getName(), nextStartedActivity().getComponent().getClassName());
        // Skip, tapped after jumping back to page 2, also opens the loading screen.
        pager.setCurrentItem(2);
        skip.performClick();
        assertEquals(EntryActivityVonVon.class.getName(), nextStartedActivity().getComponent().getClassName());
        // Offline, the ad shown is followed by one that fails: the next move to page 2 asks again and waits for nothing.
        goOffline();
        // Two round trips from page 1 to page 2 with no network; queued then checks that
        // StartFragmentVon left no callback waiting on the main looper.
        for (int move = 0; move < 2; move++) {
            pager.setCurrentItem(1);
            pager.setCurrentItem(2);
            waitFor(() -> true);
        }
        assertFalse(queued(StartFragmentVon.class));
    }
}
