/*
 * Shows the free sticker pack list with a banner ad, ad placeholder entries mixed into the list,
 * and an interstitial ad before some pack openings. onCreate reads the pack list from the
 * arguments and inserts the placeholders once; onCreateView loads the banner and preloads an
 * interstitial; onViewCreated builds the adapter; onResume refreshes each pack's whitelist flag. A
 * tap on a pack goes through onClicksCounter, which shows the interstitial on the first ever tap
 * or on each barrier-th tap and otherwise opens the details screen directly, while the add button
 * goes to the shared add-pack helper.
 */
package com.brivotra.venomstickers.ui.division;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ixidev.gdpr.GDPRChecker;
import com.brivotra.venomstickers.AppMetVon;
import com.brivotra.venomstickers.R;
import com.brivotra.venomstickers.entity.StickerPack;
import com.brivotra.venomstickers.provider.WhitelistCheck;
import com.brivotra.venomstickers.stickerList.StickerPackListAdapterWithAdsVon;
import com.brivotra.venomstickers.ui.StickerPackDetailsActivityVonVon;
import com.brivotra.venomstickers.ui.StickerPackListItemViewHolderVon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FirstDivisionFragmentVonVon extends BaseFragmentVon {
    public static final String EXTRA_STICKER_PACK_LIST_DATA = "sticker_pack_list";
    private static final int STICKER_PREVIEW_DISPLAY_LIMIT = 5;
    private static final String PREFERENCE_FIRST_PACK_OPEN = "prefFirstPackOpening";
    /**
     * Static, so only the first instance created while the class is loaded inserts placeholders;
     * later instances keep their lists unchanged.
     */
    private static boolean adsWasAdded = false;
    /**
     * Replaced by a fresh instance on each preload; showInterstitialAd always reads whichever
     * instance is current.
     */
    private InterstitialAd mInterstitialAd;


    private StickerPackListAdapterWithAdsVon allStickerPacksListAdapter;
    private RecyclerView packRecyclerView;
    private LinearLayoutManager packLayoutManager;
    private ArrayList<StickerPack> stickerPackList = new ArrayList<>();

    /**
     * checkPackFirstLaunch runs first and short-circuits, so the first ever tap shows the ad
     * without stepping the shared counter.
     */
    private final StickerPackListAdapterWithAdsVon.OnClicksCounter onClicksCounter = (pack, fromList) -> {
        if (checkPackFirstLaunch(pack)) {
            showInterstitialAd(pack, fromList);
        } else if (checkCounter()) {
            showInterstitialAd(pack, fromList);
        } else {
            StickerPackDetailsActivityVonVon.start(getContext(), pack, fromList, true);
        }
    };
    private final StickerPackListAdapterWithAdsVon.OnAddButtonClickedListener onAddButtonClickedListener = pack -> {
        addStickerPackToWhatsApp(pack.identifier, pack.name);
    };

    public static FirstDivisionFragmentVonVon newInstance(ArrayList<StickerPack> stickerPackList) {
        FirstDivisionFragmentVonVon fragment = new FirstDivisionFragmentVonVon();
        Bundle args = new Bundle();
        args.putParcelableArrayList(EXTRA_STICKER_PACK_LIST_DATA, stickerPackList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the shared static threshold that checkCounter uses, from a string resource; a
        // non-numeric value throws NumberFormatException here.
        barrier = Integer.parseInt(getContext().getString(R.string.interstitial_counter));
        if (getArguments() != null) {
            // Without arguments the list stays empty, and addUnifiedAd then inserts nothing.
            stickerPackList = getArguments().getParcelableArrayList(EXTRA_STICKER_PACK_LIST_DATA);
        }
        if (!adsWasAdded) {
            addUnifiedAd();
        }
    }

    /**
     * Inserts placeholder packs (every field "add") into stickerPackList in place. The first loop
     * collects the multiples of 3 from 1 to size-1, and amountAds shifts each target past the
     * placeholders already inserted: 7 packs give 3 and 6, inserted at 3 and 7, for 9 items. Lists
     * of 0 to 3 packs collect nothing, and only a list of exactly 3 gets one placeholder appended
     * at the end.
     */
    private void addUnifiedAd() {
        adsWasAdded = true;
        List<Integer> integerArrayList = new ArrayList<>();
        int amountAds = 0;
        for (int i = 0; i < stickerPackList.size() - 1; ) {
            i++;
            if (i % 3 == 0) integerArrayList.add(i);
        }
        for (Integer num : integerArrayList) {
            System.out.println(" CCCC реклама добавить " + num);
            stickerPackList.add(num + amountAds, new StickerPack("add", "add", "add", "add", "add", "add", "add", "add", "add", "add"));
            amountAds++;
        }
        if (stickerPackList.size() == 3) {
            stickerPackList.add(3, new StickerPack("add", "add", "add", "add", "add", "add", "add", "add", "add", "add"));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_first_division, container, false);
        packRecyclerView = view.findViewById(R.id.sticker_pack_list);
        setupAd(view);
        // A new interstitial starts loading each time the view is created.
        preloadInterstitialAds();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses the list that onCreate already extended with placeholders.
        showStickerPackList(stickerPackList);

    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume comes after onViewCreated, so the adapter built there exists when the list is
        // refreshed.
        setStickerPack();
    }

    private void setupAd(View view) {
        AdView adView = view.findViewById(R.id.banner);
        adView.loadAd(AppMetVon.getAdRequest());
    }


    private void showStickerPackList(List<StickerPack> stickerPackList) {
        allStickerPacksListAdapter = new StickerPackListAdapterWithAdsVon(
                stickerPackList,
                onAddButtonClickedListener,
                onClicksCounter, getActivity());
        packRecyclerView.setAdapter(allStickerPacksListAdapter);
        packLayoutManager = new LinearLayoutManager(requireContext());
        packLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(packRecyclerView.getContext(), packLayoutManager.getOrientation());
        packRecyclerView.addItemDecoration(dividerItemDecoration);
        packRecyclerView.setLayoutManager(packLayoutManager);
        // Runs on every layout pass of the view tree, so the column count follows size changes
        // such as rotation.
        packRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(() -> recalculateColumnCount());
    }

    /**
     * Returns true only while this key is missing from the host activity's preferences, and writes
     * the key with a synchronous commit so the next call sees it. SecondDivisionFragmentVonVon
     * uses the same key, so under the same activity the first tap in either list uses up the flag.
     */
    private boolean checkPackFirstLaunch(final StickerPack pack) {
        if (getActivity().getPreferences(Context.MODE_PRIVATE).contains(PREFERENCE_FIRST_PACK_OPEN)) {
            Log.i("FirstDivisionFragmentVonVon", " checkPackFirstLaunch  NOT FIRST LAUNCH ");
            return false;
        } else {
            getActivity().getPreferences(Context.MODE_PRIVATE).edit().putBoolean(PREFERENCE_FIRST_PACK_OPEN, true).commit();
            Log.i("FirstDivisionFragmentVonVon", " checkPackFirstLaunch  FIRST ");
            return true;
        }
    }

    /**
     * If the current ad is loaded, shows it and opens the details screen once it closes, loading a
     * new ad first. If it is still loading, retries every 100 ms while the fragment stays added,
     * so the tap waits until loading ends. Otherwise reloads and opens the details screen with no
     * ad.
     */
    private void showInterstitialAd(final StickerPack pack, final boolean fromList) {
        System.out.println("xxxxx showInterstitialAd    mInterstitialAd!= null " + (mInterstitialAd != null) + "  isLoaded  " + mInterstitialAd.isLoaded());
        if (mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded()) {

                System.out.println("xxxxx show interstitial");
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        preloadInterstitialAds();
                        StickerPackDetailsActivityVonVon.start(getContext(), pack, fromList, true);
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        preloadInterstitialAds();
                        StickerPackDetailsActivityVonVon.start(getContext(), pack, fromList, true);
                    }
                });
                mInterstitialAd.show();
            } else if (mInterstitialAd.isLoading()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("xxxxx show interstitial DELAYED");
                        if (isAdded()) showInterstitialAd(pack, fromList);
                    }
                }, 100);
            } else {
                preloadInterstitialAds();
                StickerPackDetailsActivityVonVon.start(getContext(), pack, fromList, true);
            }
        }
    }

    public void preloadInterstitialAds() {
        System.out.println("xxxxx  proload ad");
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id_sticker_pack));
        AdRequest.Builder builder = new AdRequest.Builder();
        // When the consent choice is non-personalized, the AdMob extras carry npa=1 to ask for
        // non-personalized ads.
        if (GDPRChecker.getRequest() == GDPRChecker.Request.NON_PERSONALIZED) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        mInterstitialAd.loadAd(builder.build());
    }

    /**
     * Fits as many preview images as the first row's measured width allows, at least 1 and at most
     * STICKER_PREVIEW_DISPLAY_LIMIT: 300 px with 56 px previews gives 300/56 = 5, so 5 columns; 40
     * px gives 0, raised to 1.
     */
    private void recalculateColumnCount() {
        final int previewSize = getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        int firstVisibleItemPosition = packLayoutManager.findFirstVisibleItemPosition();
        // Only measures while position 0, which addUnifiedAd never fills with a placeholder, is
        // the first visible item.
        if (firstVisibleItemPosition == 0) {
            StickerPackListItemViewHolderVon viewHolder = (StickerPackListItemViewHolderVon) packRecyclerView.findViewHolderForAdapterPosition(firstVisibleItemPosition);
            if (viewHolder != null) {
                final int max = Math.max(viewHolder.imageRowView.getMeasuredWidth() / previewSize, 1);
                final int numColumns = Math.min(STICKER_PREVIEW_DISPLAY_LIMIT, max);
                allStickerPacksListAdapter.setMaxNumberOfStickersInARow(numColumns);
            }
        }
    }

    /**
     * Copies the list into an array, sets each entry's whitelisted flag from WhitelistCheck
     * (placeholders included), and gives the adapter a fixed-size list backed by that array.
     */
    private void setStickerPack() {
        StickerPack[] packs = stickerPackList.toArray(new StickerPack[stickerPackList.size()]);
        for (StickerPack pack : packs) {
            pack.setIsWhitelisted(WhitelistCheck.isWhitelisted(requireContext(), pack.identifier));
        }
        allStickerPacksListAdapter.setStickerPackList(Arrays.asList(packs));
        allStickerPacksListAdapter.notifyDataSetChanged();
    }

}
