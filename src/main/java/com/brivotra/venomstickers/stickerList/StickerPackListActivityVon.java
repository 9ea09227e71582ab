/*
 * Shows sticker packs from the launching intent in two tabs, free then paid, and may ask once per
 * process for an app rating. onCreate loads the shared preferences before initUI, because
 * showRateDialog at the end of initUI reads them. The rating prompt stores the user's answer under
 * one preference key, and that key decides whether later launches prompt again. Back goes to the
 * start screen with an exit extra, and billing results are passed on to every fragment.
 */
package com.brivotra.venomstickers.stickerList;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.brivotra.venomstickers.R;
import com.brivotra.venomstickers.entity.FragmentItem;
import com.brivotra.venomstickers.entity.StickerListItem;
import com.brivotra.venomstickers.entity.StickerPack;
import com.brivotra.venomstickers.ui.AddStickerPackActivityVon;
import com.brivotra.venomstickers.ui.StartActivityVon;
import com.brivotra.venomstickers.ui.division.FirstDivisionFragmentVonVon;
import com.brivotra.venomstickers.ui.division.SecondDivisionFragmentVonVon;
import com.brivotra.venomstickers.ui.division.adapter.FragmentDivisionPagerAdapter;

import java.util.ArrayList;

public class StickerPackListActivityVon extends AddStickerPackActivityVon {

    /**
     * Static and reassigned in each onCreate; the dialog's button listeners write the user's
     * answer through it.
     */
    private static SharedPreferences preferences;
    /**
     * Static, so the rating dialog appears at most once per process, even when the activity is
     * recreated.
     */
    private static boolean shownThisTime = false;

    /**
     * Color and star count preset on the dialog's rating bar; the bar's value is not read back
     * when the user answers.
     */
    private final String ratingColor = "#FFD307";
    private final int rating = 5;

    /**
     * Kept so both dialog buttons and onDestroy can dismiss it.
     */
    private AlertDialog alertDialog;

    private static final String APP_PREFS = "sharedPreferences";
    /**
     * Key absent means no answer yet; true means the user chose later, so the next process prompts
     * again; false means they chose to rate, which stops the prompts.
     */
    private static final String PREF_SHOW_LATER = "PREF_SHOW_SETTTING";

    private void initPreferences() {
        preferences = getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack_list);
        // Must run before initUI, since showRateDialog reads preferences.
        initPreferences();
        initUI();
    }

    private void initUI() {

        final ViewPager pager = findViewById(R.id.pager);

        FragmentDivisionPagerAdapter adapter =
                new FragmentDivisionPagerAdapter(getSupportFragmentManager(),getFragmentList());

        pager.setAdapter(adapter);

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(pager);

        showRateDialog();

    }
    @Override
    public void onBackPressed() {
        // Brings the start screen forward with an exit extra instead of finishing here;
        // FLAG_ACTIVITY_CLEAR_TOP removes activities stacked above it when it is already in the
        // task.
        Intent intent = new Intent(this, StartActivityVon.class);
        intent.putExtra(StartActivityVon.BUNDLE_EXIT, 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    /**
     * With no stored answer, the dialog shows only on the launch where the counter equals
     * rate_counter minus one; for example, if that resource held 3 it would show when
     * appLaunchCounter is 2. parseInt throws NumberFormatException if the resource is not a
     * number.
     */
    private void showRateDialog() {
        if (preferences.contains(PREF_SHOW_LATER)) {
            System.out.println("ggggggg contains");
            if (preferences.getBoolean(PREF_SHOW_LATER, false)) {
                System.out.println("ggggggg show later");
                show();
            }
            else {
                System.out.println("ggggggg estimated");
            }
        }
        else {
            System.out.println("ggggggg ordinary");
            int counter = StartActivityVon.appLaunchCounter;
            int rate = Integer.parseInt(getString(R.string.rate_counter));
            Log.i("EntryActivityVonVon", " count " + counter);
            if (counter != rate - 1) {
                return;
            }
            show();
        }
    }
    /**
     * The static guard is set before the dialog is built, so a second call in the same process
     * returns at once.
     */
    private void show() {
        if (shownThisTime) {
            return;
        }
        shownThisTime = true;

        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_rate, null);

        RatingBar ratingBar = dialogView.findViewById(R.id.ratingBar);
        // Layer 1 is made transparent and layer 2 gets the rating color, so only the filled stars
        // show; the cast needs the bar's progress drawable to be a LayerDrawable.
        LayerDrawable layerDrawable = (LayerDrawable) ratingBar.getProgressDrawable();
        DrawableCompat.setTint(layerDrawable.getDrawable(1), Color.TRANSPARENT);
        DrawableCompat.setTint(layerDrawable.getDrawable(2), Color.parseColor(ratingColor));
        ratingBar.setRating(rating);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setNegativeButton(getString(R.string.text_button_later), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Later stores true, so the next process prompts again.
                        preferences.edit().putBoolean(PREF_SHOW_LATER, true).apply();
                        alertDialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.text_button_rate), (dialog, id) -> {
                    openRateScreen();
                    // Rate stores false, which ends prompting on later launches.
                    preferences.edit().putBoolean(PREF_SHOW_LATER, false).apply();
                    alertDialog.dismiss();
                });

        alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }
    public void openRateScreen() {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_rate)));
        startActivity(intent);
    }

    private ArrayList<FragmentItem> getFragmentList() {
        // Keys must match those written by start(); an intent without an extra gives null for that
        // tab's list.
        ArrayList<StickerPack> stickerPackListFree = getIntent().getParcelableArrayListExtra("sticker_pack_list");
        ArrayList<StickerPack> stickerPackListPaid = getIntent().getParcelableArrayListExtra("sticker_pack_paid_list");


        ArrayList<FragmentItem> list = new ArrayList<>();

        list.add(new FragmentItem(FirstDivisionFragmentVonVon.newInstance(stickerPackListFree),
                getString(R.string.razdel_freeVon)));
        list.add(new FragmentItem(SecondDivisionFragmentVonVon.newInstance(stickerPackListPaid),
                getString(R.string.razdel_paidVon)));

        return list;
    }

    public static void start(Context context, StickerListItem stickerListItem) {
        Intent intent = new Intent(context, StickerPackListActivityVon.class);
        intent.putParcelableArrayListExtra("sticker_pack_list", stickerListItem.getFreeStickerList());
        intent.putParcelableArrayListExtra("sticker_pack_paid_list", stickerListItem.getPaidStickerList());
        context.startActivity(intent);
    }

    /**
     * The billing library starts its purchase from this activity, so its result is handed on to the
     * tabs, where the paid tab's BillingProcessor reads it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no dialog was built; dismissing keeps its window from outliving the activity.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }
}
