/*
 * A startup screen that shows a progress view while a background task fetches sticker packs from
 * the app's content provider, splits them into paid and non-paid lists, and runs the pack
 * validator on each pack. When the task finishes, the activity either opens the sticker pack list
 * screen with both lists and finishes itself, or hides the progress view and shows an error text.
 * The task's result is a pair that holds either an error message or the loaded lists, never both.
 * The task holds the activity only weakly, and the activity cancels the task when it is destroyed.
 */
package com.brivotra.venomstickers.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.brivotra.venomstickers.R;
import com.brivotra.venomstickers.entity.StickerListItem;
import com.brivotra.venomstickers.entity.StickerPack;
import com.brivotra.venomstickers.provider.StickerContentProvider;
import com.brivotra.venomstickers.provider.StickerPackLoader;
import com.brivotra.venomstickers.provider.StickerPackValidator;
import com.brivotra.venomstickers.stickerList.StickerPackListActivityVon;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

// loads the sticker packs and opens the sticker pack list
public class EntryActivityVonVon extends BaseActivityVon {


    /**
     * Kept so onDestroy can cancel a load that is still running.
     */
    private LoadListAsyncTask loadListAsyncTask;
    private View progressBar;


    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fresco.initialize(this);
        setContentView(R.layout.activity_entry);
        // Zero for both animation resources turns off the enter and exit transition;
        // showStickerPack does the same when leaving.
        overridePendingTransition(0,0);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        progressBar = findViewById(R.id.entry_activity_progress);

        loadListAsyncTask = new LoadListAsyncTask(this);
        loadListAsyncTask.execute();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Finishing right after starting the list screen means Back from that screen does not return
     * to this loading screen.
     */
    private void showStickerPack(StickerListItem stickerListItem) {
        progressBar.setVisibility(View.GONE);
        StickerPackListActivityVon.start(this, stickerListItem);
        finish();
        overridePendingTransition(0,0);




    }

    /**
     * The activity stays open on error, with the message inserted into the error_message string
     * resource.
     */
    private void showErrorMessage(String errorMessage) {
        progressBar.setVisibility(View.GONE);
        Log.e("EntryActivityVonVon", "error fetching sticker packs, " + errorMessage);
        TextView errorMessageTV = findViewById(R.id.error_message);
        errorMessageTV.setText(getString(R.string.error_message, errorMessage));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once cancelled, AsyncTask does not deliver onPostExecute, so no navigation or error text
        // reaches a destroyed activity.
        if (loadListAsyncTask != null && !loadListAsyncTask.isCancelled()) {
            loadListAsyncTask.cancel(true);
        }
    }

    // AsyncTask to load the list in a background thread
    static class LoadListAsyncTask extends AsyncTask<Void, Void, Pair<String, StickerListItem>> {
        /**
         * Only a weak link, so a pending task does not keep a destroyed activity in memory; get()
         * returns null once it is collected.
         */
        private final WeakReference<EntryActivityVonVon> contextWeakReference;

        LoadListAsyncTask(EntryActivityVonVon activity) {
            this.contextWeakReference = new WeakReference<>(activity);
        }

        @Override
        protected Pair<String, StickerListItem> doInBackground(Void... voids) {
            ArrayList<StickerPack> paidPacks = new ArrayList<>();
            try {
                EntryActivityVonVon entryActivity = contextWeakReference.get();
                if (entryActivity != null) {
                    ArrayList<StickerPack> stickerPackList = StickerPackLoader.fetchStickerPacks(entryActivity,
                            StickerContentProvider.AUTHORITY_URI);

                    // Removal goes through the iterator so the list can shrink during traversal
                    // without a ConcurrentModificationException. For packs [A free, B paid, C
                    // free], the loop leaves stickerPackList as [A, C] and paidPacks as [B].
                    Iterator<StickerPack> iterator = stickerPackList.listIterator();
                    while (iterator.hasNext()) {
                         StickerPack stickerPack = iterator.next();
                        if(stickerPack.isPaid()) {
                            paidPacks.add(stickerPack);
                            iterator.remove();
                        }

                    }

                    // The load fails only when both lists are empty; a set made up only of paid
                    // packs still proceeds.
                    if (stickerPackList.size() == 0 && paidPacks.size() ==0) {
                        return new Pair<>("could not find any packs", null);
                    }

                    // Validation runs on this background thread. Any exception it throws ends the
                    // whole load in the catch block below.
                    for ( StickerPack stickerPack : stickerPackList) {
                        StickerPackValidator.verifyStickerPackValidity(entryActivity, stickerPack);
                    }
                    for ( StickerPack stickerPack : paidPacks) {
                        StickerPackValidator.verifyStickerPackValidity(entryActivity, stickerPack);
                    }
                    return new Pair<>(null, new StickerListItem(stickerPackList, paidPacks));
                } else {
                    // The activity was already gone before any work started.
                    return new Pair<>("could not fetch sticker packs", null);
                }

            } catch (Exception e) {
                // Falls back to toString when the message is null, so the error slot is never null
                // and onPostExecute takes the error branch, not the success branch with a null
                // item.
                return new Pair<>(e.getMessage() != null ? e.getMessage() : e.toString(), null);
            }
        }

        @Override
        protected void onPostExecute(Pair<String, StickerListItem> stringListPair) {
            // If the activity has been collected, the result is dropped silently.
            EntryActivityVonVon entryActivity = contextWeakReference.get();
            if (entryActivity != null) {
                // A non-null first element marks an error; in that case the second element is
                // null.
                if (stringListPair.first != null) {
                    entryActivity.showErrorMessage(stringListPair.first);
                } else {
                    entryActivity.showStickerPack(stringListPair.second);
                }
            }
        }
    }
}
