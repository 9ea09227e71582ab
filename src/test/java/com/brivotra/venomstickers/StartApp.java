/*
 * Drives the launch chain screen by screen and prints what it reaches. Each recorded intent is
 * resolved to its activity class by name, built through its full lifecycle and logged. The tabs of
 * the final sticker list are then walked one by one, printing every laid-out row. The tall screen
 * qualifier gives RecyclerView room to lay out several rows per tab. The run asserts nothing
 * itself, so it fails only through a timed-out wait, an unknown class name or a null view.
 */
package com.brivotra.venomstickers;

import static com.brivotra.venomstickers.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's start under Robolectric, its host here: `mvn test -Dtest=StartApp`. Runs the launcher
 * activity that the manifest names, waits out the splash, skips the onboarding of a first launch,
 * lets the loading screen load the packs and prints what the sticker list shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp {

    /**
     * Loads the component's class, checks that it is an Activity, and runs create, start, resume
     * and visible with the intent as the activity's own.
     */
    private Activity follow(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("screen: " + type.getSimpleName());
        return activity;
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity start = follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Thread.sleep(4000);
        // On a first launch onboarding appears and btnSkip exists; on a later launch the start
        // screen goes straight to the next activity instead.
        waitFor(() -> start.findViewById(R.id.btnSkip) != null || shadowOf(app).peekNextStartedActivity() != null);
        if (start.findViewById(R.id.btnSkip) != null) {
            System.out.println("screen: onboarding, Skip");
            start.findViewById(R.id.btnSkip).performClick();
        }
        // The next intent is the loading screen; the wait that follows lasts until that screen has
        // launched the list.
        follow(TestSupport.nextStartedActivity());
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity list = follow(TestSupport.nextStartedActivity());
        TabLayout tabs = list.findViewById(R.id.tabLayout);
        ViewPager pager = list.findViewById(R.id.pager);
        for (int tab = 0; tab < tabs.getTabCount(); tab++) {
            pager.setCurrentItem(tab);
            waitFor(() -> true);
            System.out.println("tab: " + tabs.getTabAt(tab).getText());
            // Tab fragments are found by the FragmentPagerAdapter tag after paging to each one,
            // because the adapter creates them only as they come near the current page.
            RecyclerView rows = ((AppCompatActivity) list).getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab).requireView().findViewById(R.id.sticker_pack_list);
            for (int row = 0; row < rows.getChildCount(); row++) {
                TextView title = rows.getChildAt(row).findViewById(R.id.sticker_pack_title);
                TextView size = rows.getChildAt(row).findViewById(R.id.sticker_pack_filesize);
                // A row without a title view is a plain TextView, such as the "Ad" row, and is
                // printed by its own text.
                System.out.println("  " + (title == null ? ((TextView) rows.getChildAt(row)).getText() : title.getText() + ", " + size.getText()));
            }
        }
    }
}
