/*
 * Covers the sticker list screen, the details screen and the exit and rate dialogs, starting from
 * the intent that the real loading screen produces. Static flags and counters held by the list,
 * its tabs and the start screen are reset before each test and by tests that simulate a new
 * process. Helpers page the ViewPager, fetch a tab fragment by its adapter tag and read rows from
 * its RecyclerView. Helpers also pop the next recorded activity start to check that a tap opened
 * details or asked WhatsApp. WhatsApp is present only when a test installs it through TestSupport,
 * which sets which pack identifiers it reports as already added.
 */
package com.brivotra.venomstickers;

import static com.brivotra.venomstickers.TestSupport.ENABLE_STICKER_PACK;
import static com.brivotra.venomstickers.TestSupport.goOffline;
import static com.brivotra.venomstickers.TestSupport.installWhatsApp;
import static com.brivotra.venomstickers.TestSupport.loadedListIntent;
import static com.brivotra.venomstickers.TestSupport.nextStartedActivity;
import static com.brivotra.venomstickers.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brivotra.venomstickers.entity.StickerPack;
import com.brivotra.venomstickers.stickerList.StickerPackListActivityVon;
import com.brivotra.venomstickers.ui.EntryActivityVonVon;
import com.brivotra.venomstickers.ui.StartActivityVon;
import com.brivotra.venomstickers.ui.StickerPackDetailsActivityVonVon;
import com.brivotra.venomstickers.ui.division.BaseFragmentVon;
import com.brivotra.venomstickers.ui.division.FirstDivisionFragmentVonVon;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class StickerListTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);

    /** Each test is a new process for the app's static state. */
    @Before
    public void freshProcess() {
        StartActivityVon.appLaunchCounter = 0;
        // These statics persist across tests in one JVM; the field names must match the private
        // fields exactly or ReflectionHelpers throws.
        ReflectionHelpers.setStaticField(StickerPackListActivityVon.class, "shownThisTime", false);
        ReflectionHelpers.setStaticField(FirstDivisionFragmentVonVon.class, "adsWasAdded", false);
        ReflectionHelpers.setStaticField(BaseFragmentVon.class, "counter", 0);
    }

    /**
     * Builds the list with the given extras and runs one looper pass so its tabs and rows are laid
     * out.
     */
    private StickerPackListActivityVon openList(Intent intent) throws InterruptedException {
        StickerPackListActivityVon list = Robolectric.buildActivity(StickerPackListActivityVon.class, intent).setup().get();
        waitFor(() -> true);
        return list;
    }

    /**
     * Returns the tab's fragment, or null if the adapter has not created it for that position.
     */
    private Fragment tab(StickerPackListActivityVon list, int position) throws InterruptedException {
        ((ViewPager) list.findViewById(R.id.pager)).setCurrentItem(position);
        waitFor(() -> true);
        return list.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    private View row(Fragment tab, int position) {
        RecyclerView rows = tab.requireView().findViewById(R.id.sticker_pack_list);
        // findViewHolderForAdapterPosition is null for positions not laid out, so only rows that
        // fit on the tall test screen can be read.
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Consumes the next recorded start, checks that it opens details, and returns the pack passed
     * in it.
     */
    private StickerPack openedPack() {
        Intent intent = nextStartedActivity();
        assertEquals(StickerPackDetailsActivityVonVon.class.getName(), intent.getComponent().getClassName());
        return intent.getParcelableExtra("sticker_pack");
    }

    /**
     * Checks the four parts of the intent that asks WhatsApp to add a pack: action, pack id, this
     * app's provider authority and pack name.
     */
    private void assertAskedWhatsApp(String identifier, String name) {
        Intent intent = nextStartedActivity();
        assertEquals(ENABLE_STICKER_PACK, intent.getAction());
        assertEquals(identifier, intent.getStringExtra("sticker_pack_id"));
        assertEquals(BuildConfig.CONTENT_PROVIDER_AUTHORITY, intent.getStringExtra("sticker_pack_authority"));
        assertEquals(name, intent.getStringExtra("sticker_pack_name"));
    }

    private AlertDialog latestDialog() {
        // getLatestDialog keeps returning a dialog after it is dismissed, so only one that is
        // still showing counts.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void press(int button) throws InterruptedException {
        // Throws a NullPointerException when no dialog is showing.
        latestDialog().getButton(button).performClick();
        waitFor(() -> true);
    }

    @Test
    public void stickerListShowsFreeAndPaidTabs() throws InterruptedException {
        StickerPackListActivityVon list = openList(loadedListIntent());
        TabLayout tabs = list.findViewById(R.id.tabLayout);
        assertEquals("Free", tabs.getTabAt(0).getText());
        assertEquals("Paid", tabs.getTabAt(1).getText());
        assertEquals("Black Symbiote", text(row(tab(list, 0), 0), R.id.sticker_pack_title));
        View paid = row(tab(list, 1), 1);
        assertEquals("Purple Riot", text(paid, R.id.sticker_pack_title));
        assertEquals("Brivotra", text(paid, R.id.sticker_pack_publisher));
        assertTrue(text(paid, R.id.sticker_pack_filesize).endsWith("kB"));
        assertNull(latestDialog());
    }

    @Test
    public void rateDialogComesBackAfterLaterAndNotAfterRate() throws InterruptedException {
        Intent intent = loadedListIntent();
        // One below the configured rate_counter, so the list opened next reaches the threshold and
        // shows the rate dialog.
        StartActivityVon.appLaunchCounter = Integer.parseInt(app.getString(R.string.rate_counter)) - 1;
        openList(intent);
        // "Later" stores PREF_SHOW_SETTTING as true; after freshProcess zeroes the counter, the
        // next list still shows the dialog because of that stored flag.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs.getBoolean("PREF_SHOW_SETTTING", false));
        freshProcess();
        openList(intent);
        press(DialogInterface.BUTTON_POSITIVE);
        Intent rate = nextStartedActivity();
        // "Rate" opens the configured rate link with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(app.getString(R.string.link_rate), rate.getDataString());
        freshProcess();
        // After rating, even reaching the threshold again brings no dialog.
        StartActivityVon.appLaunchCounter = Integer.parseInt(app.getString(R.string.rate_counter)) - 1;
        openList(intent);
        assertNull(latestDialog());
    }

    @Test
    public void backBringsTheStartScreenWithTheExitDialog() throws InterruptedException {
        // Back on the list starts the start screen with BUNDLE_EXIT set to 1 and CLEAR_TOP;
        // building that activity from the intent then shows the exit question.
        openList(loadedListIntent()).onBackPressed();
        Intent start = nextStartedActivity();
        assertEquals(StartActivityVon.class.getName(), start.getComponent().getClassName());
        assertEquals(1, start.getIntExtra(StartActivityVon.BUNDLE_EXIT, 0));
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        Robolectric.buildActivity(StartActivityVon.class, start).setup();
        waitFor(() -> true);
        assertEquals(app.getString(R.string.exit_question), ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void freeTabPutsAnAdRowEveryThirdPlaceAndMarksAddedPacks() throws InterruptedException {
        // Only pack "2" is reported to WhatsApp's whitelist check as added.
        installWhatsApp("2");
        Fragment free = tab(openList(loadedListIntent()), 0);
        // Position 3 holds an ad row, so the fourth pack moves to position 4.
        assertEquals("Ad", ((TextView) row(free, 3)).getText().toString());
        assertEquals("Night Web", text(row(free, 4), R.id.sticker_pack_title));
        // Rows 0 to 2 hold packs 1 to 3; only pack 2, the whitelisted one, shows the added icon.
        int[] icons = {R.drawable.sticker_3rdparty_add, R.drawable.sticker_3rdparty_added, R.drawable.sticker_3rdparty_add};
        for (int i = 0; i < icons.length; i++) {
            ImageView add = row(free, i).findViewById(R.id.add_button_on_list);
            // Drawable instances differ on each load, so their constant states are compared
            // instead.
            assertEquals(app.getDrawable(icons[i]).getConstantState(), add.getDrawable().getConstantState());
        }
    }

    @Test
    public void freeTabTapsOpenTheDetailsAndPlusAsksWhatsApp() throws InterruptedException {
        // With strict checking, a start of an intent that resolves to no activity fails as on a
        // device instead of being recorded.
        shadowOf(app).checkActivities(true);
        Fragment free = tab(openList(loadedListIntent()), 0);
        // Offline, the ad shown on the first open is followed by one that fails: the fourth tap goes on without it.
        goOffline();
        for (int tap = 0; tap < 5; tap++) {
            // tap % 3 cycles rows 0, 1, 2, 0, 1, which hold packs 1, 2, 3, 1, 2.
            row(free, tap % 3).performClick();
            assertEquals(String.valueOf(tap % 3 + 1), openedPack().identifier);
        }
        // Without WhatsApp installed, the plus button shows the error toast instead of starting
        // anything.
        row(free, 0).findViewById(R.id.add_button_on_list).performClick();
        assertEquals(app.getString(R.string.error_adding_sticker_pack), ShadowToast.getTextOfLatestToast());
        installWhatsApp();
        row(free, 0).findViewById(R.id.add_button_on_list).performClick();
        assertAskedWhatsApp("1", "Black Symbiote");
    }

    @Test
    public void paidTabAsksWhatsAppOnlyAfterThePurchase() throws InterruptedException {
        installWhatsApp();
        // Offline the ad fails to load: the first open goes on without it.
        goOffline();
        StickerPackListActivityVon list = openList(loadedListIntent());
        Fragment paid = tab(list, 1);
        row(paid, 0).performClick();
        assertEquals("5", openedPack().identifier);
        row(paid, 0).findViewById(R.id.add_button_on_list).performClick();
        waitFor(() -> true);
        // Before the purchase, the plus button on a paid pack starts nothing.
        assertNull(shadowOf(app).peekNextStartedActivity());
        // Google Play's answer to a completed purchase, as the billing library reads it.
        Intent purchase = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"venom_gold_pack\",\"purchaseToken\":\"t\"}");
        // A successful result delivered straight to the list's onActivityResult completes the
        // purchase, and the list then asks WhatsApp to add pack 5.
        shadowOf(list).callOnActivityResult(32459, Activity.RESULT_OK, purchase);
        assertAskedWhatsApp("5", "Golden Venom");
    }

    private StickerPackDetailsActivityVonVon details() {
        // Builds the details screen from the intent that start recorded, consuming it.
        return Robolectric.buildActivity(StickerPackDetailsActivityVonVon.class, nextStartedActivity()).setup().get();
    }

    @Test
    public void detailsAddAFreePackButNotAPaidOne() throws InterruptedException {
        Intent lists = loadedListIntent();
        ArrayList<StickerPack> free = lists.getParcelableArrayListExtra("sticker_pack_list");
        ArrayList<StickerPack> paid = lists.getParcelableArrayListExtra("sticker_pack_paid_list");
        installWhatsApp("2");
        StickerPackListActivityVon list = openList(lists);
        // The free packs are opened with the four-argument start and the paid one with the
        // three-argument start; the test relies only on what each screen then shows.
        StickerPackDetailsActivityVonVon.start(list, free.get(0), true, true);
        StickerPackDetailsActivityVonVon details = details();
        assertEquals("Black Symbiote", ((TextView) details.findViewById(R.id.pack_name)).getText().toString());
        assertEquals("Brivotra", ((TextView) details.findViewById(R.id.author)).getText().toString());
        // Pack 1 has three stickers, each placed in the grid.
        assertEquals(3, ((GridLayout) details.findViewById(R.id.sticker_grid)).getChildCount());
        assertEquals(View.GONE, details.findViewById(R.id.already_added_text).getVisibility());
        details.findViewById(R.id.add_to_whatsapp_button).performClick();
        assertAskedWhatsApp("1", "Black Symbiote");
        StickerPackDetailsActivityVonVon.start(list, free.get(1), true, true);
        details = details();
        // Pack 2 is whitelisted, so the add button is hidden and the already-added text is shown.
        assertEquals(View.GONE, details.findViewById(R.id.add_to_whatsapp_button).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.already_added_text).getVisibility());
        StickerPackDetailsActivityVonVon.start(list, paid.get(0), true);
        details = details();
        assertEquals("Golden Venom", ((TextView) details.findViewById(R.id.pack_name)).getText().toString());
        // The paid pack hides the add button although WhatsApp does not report it as added.
        assertEquals(View.GONE, details.findViewById(R.id.add_to_whatsapp_button).getVisibility());
    }

    @Test
    public void exitDialogLeavesOrStays() throws InterruptedException {
        Intent fromList = new Intent(app, StartActivityVon.class).putExtra(StartActivityVon.BUNDLE_EXIT, 1);
        StartActivityVon start = Robolectric.buildActivity(StartActivityVon.class, fromList).setup().get();
        waitFor(() -> true);
        // "Leave" finishes the start screen.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(start.isFinishing());
        start = Robolectric.buildActivity(StartActivityVon.class, fromList).setup().get();
        waitFor(() -> true);
        // "Stay" keeps the start screen and opens the loading screen.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(start.isFinishing());
        assertEquals(EntryActivityVonVon.class.getName(), nextStartedActivity().getComponent().getClassName());
        // Back on the start screen itself: Stay only closes the dialog.
        StartActivityVon splash = Robolectric.buildActivity(StartActivityVon.class).setup().get();
        // Back on a plain start screen shows the same dialog, but Stay only dismisses it and
        // starts nothing.
        splash.onBackPressed();
        waitFor(() -> true);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(latestDialog());
        assertNull(shadowOf(app).peekNextStartedActivity());
        // The splash still completes afterwards: either a start is recorded or the onboarding's
        // Next button appears.
        Thread.sleep(4000);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null || splash.findViewById(R.id.btnNext) != null);
    }
}
