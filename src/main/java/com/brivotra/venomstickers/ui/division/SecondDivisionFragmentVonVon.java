/*
 * Shows the paid sticker pack list with a banner ad and interstitial ads, and sells packs through
 * an in-app billing processor. onViewCreated builds the adapter from the argument list and creates
 * the billing processor; the add button starts a purchase for the pack's product id and remembers
 * the pack in mPack. When the billing callback reports a purchase, that pack goes to the shared
 * add-pack helper, and activity results go to the billing processor first. Pack taps follow the
 * same first-tap and shared-counter rule as the free list, and whitelist flags refresh each time
 * the page is reported visible.
 */
package com.brivotra.venomstickers.ui.division;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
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

public class SecondDivisionFragmentVonVon extends BaseFragmentVon implements BillingProcessor.IBillingHandler {
    public static final String EXTRA_STICKER_PAID_PACK_LIST_DATA = "sticker_pack_paid_list";

    private static final int STICKER_PREVIEW_DISPLAY_LIMIT = 5;
    private static final String PREFERENCE_FIRST_PACK_OPEN = "prefFirstPackOpening";
    private StickerPackListAdapterWithAdsVon allStickerPacksListAdapter;
    private RecyclerView packRecyclerView;
    private LinearLayoutManager packLayoutManager;
    private ArrayList<StickerPack> stickerPackList = new ArrayList<>();
    /**
     * The pack whose add button was pressed last; onProductPurchased and check read it, so they
     * rely on a press having happened first.
     */
    private StickerPack mPack;

    //////////////////////////////////////////////////////////////////// Ad zone /////
    private InterstitialAd mInterstitialAd;

    /**
     * Created in onViewCreated and released before it is re-created and in onDestroy, so at most
     * one processor is live per fragment.
     */
    private BillingProcessor mBillingProcessor;
    /**
     * First ever tap or each barrier-th tap shows the interstitial. This class never sets barrier,
     * and counter is static in the base class, so taps in both division lists step the same count.
     */
    private final StickerPackListAdapterWithAdsVon.OnClicksCounter onClicksCounter = (pack, fromList) -> {
        if (checkPackFirstLaunch(pack)) {
            showInterstitialAd(pack, fromList);
        } else if (checkCounter()) {
            showInterstitialAd(pack, fromList);
        } else {
            StickerPackDetailsActivityVonVon.start(getContext(), pack, fromList);
        }
    };
    private final StickerPackListAdapterWithAdsVon.OnAddButtonClickedListener onAddButtonClickedListener = pack -> {
        mPack = pack;
        System.out.println("bbbbbbbb onAddButtonClickedListener ");
        // A pack with an empty product id does nothing on the add button; otherwise the purchase
        // flow starts and its outcome returns through onActivityResult and onProductPurchased.
        if (!pack.getProductId().isEmpty()) {
            boolean purchaseStarted = mBillingProcessor.purchase(requireActivity(), pack.getProductId());
            System.out.println("bbbbbbbb onAddButtonClickedListener fffff" + purchaseStarted);
        }
    };

    public static SecondDivisionFragmentVonVon newInstance(ArrayList<StickerPack> stickerPackList) {
        SecondDivisionFragmentVonVon fragment = new SecondDivisionFragmentVonVon();
        Bundle args = new Bundle();
        args.putParcelableArrayList(EXTRA_STICKER_PAID_PACK_LIST_DATA, stickerPackList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the free list's layout, which supplies the sticker_pack_list and banner views.
        View view = inflater.inflate(R.layout.fragment_first_division, container, false);
        packRecyclerView = view.findViewById(R.id.sticker_pack_list);
        setupAd(view);
        /////////////////////////////////////////////////////////////////// Ad zone
        preloadInterstitialAds();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Unlike the free list, the list is read here, so without arguments no adapter is created.
        if (getArguments() != null) {
            stickerPackList = getArguments().getParcelableArrayList(EXTRA_STICKER_PAID_PACK_LIST_DATA);
            showStickerPackList(stickerPackList);
        }
        // Runs on each view creation; initBillingClient releases any earlier processor first.
        initBillingClient();
    }

    private void initBillingClient() {
        if (mBillingProcessor != null) {
            mBillingProcessor.release();
        }
        // Billing callbacks come back to this fragment through the handler argument.
        mBillingProcessor = new BillingProcessor(requireContext(), null, this);
    }


    /**
     * Refreshes the whitelist flags each time the page is reported visible, where the free list
     * does this in onResume.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            setStickerPack();
        }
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
        packRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(() -> recalculateColumnCount());
    }

    /**
     * Shares the preference key with the free list, so under the same activity the first tap in
     * either list uses up the flag; the log tag names that class too.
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
     * Same flow as the free list, with one more branch: when no interstitial exists yet, the
     * details screen opens at once.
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
                        StickerPackDetailsActivityVonVon.start(getContext(), pack, fromList);
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        preloadInterstitialAds();
                        StickerPackDetailsActivityVonVon.start(getContext(), pack, fromList);
                    }
                });
                mInterstitialAd.show();
            } else if (mInterstitialAd.isLoading()) {
                // Polls every 100 ms while the ad loads, stopping once the fragment is no longer
                // added.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("xxxxx show interstitial DELAYED");
                        if (isAdded()) showInterstitialAd(pack, fromList);
                    }
                }, 100);
            } else {
                preloadInterstitialAds();
                StickerPackDetailsActivityVonVon.start(getContext(), pack, fromList);
            }
        } else {
            StickerPackDetailsActivityVonVon.start(getContext(), pack, fromList);
        }
    }

    public void preloadInterstitialAds() {
        System.out.println("xxxxx  proload ad");
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id_sticker_pack));
        AdRequest.Builder builder = new AdRequest.Builder();
        // Non-personalized consent adds npa=1 to the AdMob extras.
        if (GDPRChecker.getRequest() == GDPRChecker.Request.NON_PERSONALIZED) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        mInterstitialAd.loadAd(builder.build());
    }

    /**
     * Unlike the free list, measures whichever item is first visible, not only position 0; width
     * divided by preview size, clamped to 1..STICKER_PREVIEW_DISPLAY_LIMIT, so 230 px over 56 px
     * gives 4 columns.
     */
    private void recalculateColumnCount() {
        final int previewSize = getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        int firstVisibleItemPosition = packLayoutManager.findFirstVisibleItemPosition();
        StickerPackListItemViewHolderVon viewHolder = (StickerPackListItemViewHolderVon) packRecyclerView.findViewHolderForAdapterPosition(firstVisibleItemPosition);
        if (viewHolder != null) {
            final int max = Math.max(viewHolder.imageRowView.getMeasuredWidth() / previewSize, 1);
            final int numColumns = Math.min(STICKER_PREVIEW_DISPLAY_LIMIT, max);
            allStickerPacksListAdapter.setMaxNumberOfStickersInARow(numColumns);
        }
    }

    /**
     * Copies the list, updates each pack's whitelisted flag and gives the adapter a fixed-size
     * list backed by the copy; it needs the adapter that showStickerPackList creates.
     */
    private void setStickerPack() {
        StickerPack[] packs = stickerPackList.toArray(new StickerPack[stickerPackList.size()]);
        for (StickerPack pack : packs) {
            pack.setIsWhitelisted(WhitelistCheck.isWhitelisted(requireContext(), pack.identifier));
        }
        allStickerPacksListAdapter.setStickerPackList(Arrays.asList(packs));
        allStickerPacksListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // mPack is the pack whose add button started the purchase; the add-pack intent then starts
        // for a result with ADD_PACK.
        addStickerPackToWhatsApp(mPack.identifier, mPack.name);
    }

    /**
     * After 4 seconds, asks the processor whether mPack's product is owned, only printing the
     * answer, and shows a non-cancellable dialog telling the user to press the plus button again
     * after buying to add the pack.
     */
    public void check() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean isPaid = mBillingProcessor.isPurchased(mPack.getProductId());
                System.out.println("bbbbbbbb isPurchased ssssss" + isPaid);
                new AlertDialog.Builder(getActivity())
                        .setTitle("Для добавления стикерпака после покупки повторно нажмите \"+\"")
                        .setPositiveButton(android.R.string.ok, null)
                        .setCancelable(false)
                        .create().show();
            }
        }, 4000);
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
    }

    @Override
    public void onBillingInitialized() {
        System.out.println("bbbbbbbb  onBillingInitialized ");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true when the result belongs to a purchase flow; only other
        // results, such as the ADD_PACK request started by the base class, reach the default
        // handling.
        if (!mBillingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            System.out.println("bbbbbbbb  onActivityResult ");
            super.onActivityResult(requestCode, resultCode, data);
        }
        System.out.println("bbbbbbbb  onActivityResult OUT");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the billing connection; the field is null when the view was never created.
        if (mBillingProcessor != null) {
            mBillingProcessor.release();
        }
    }
}
