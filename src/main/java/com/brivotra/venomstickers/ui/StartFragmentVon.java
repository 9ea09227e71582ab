/*
 * A paged introduction hosted by StartActivityVon. Its buttons and status bar colours are set for
 * pages 0 to 4. Each page selection recolours the status bar, updates the Skip and Next buttons,
 * and pushes the page onto a history stack. When the latest move goes from page 1 to page 2, it
 * shows an interstitial ad that was preloaded when the view was created. Skip, or Next on the last
 * page, asks the host to open the entry activity, and ad requests are marked non-personalized when
 * the GDPR checker says so.
 */
package com.brivotra.venomstickers.ui;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ixidev.gdpr.GDPRChecker;
import com.brivotra.venomstickers.R;
import com.brivotra.venomstickers.ui.onboarding.OnboardingPagerAdapter;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.util.Stack;

public class StartFragmentVon extends Fragment {


    private View viewRoot;
    /**
     * Tracks the current page. Next pre-increments it before moving the pager, and onPageSelected
     * then stores the same value again.
     */
    private int adapterPosition = 0;
    private DotsIndicator dotsIndicator;
    private ViewPager viewPager;
    private AppCompatButton btnSkip, btnNext;
    private OnboardingPagerAdapter adapter;
    private StartActivityVon activity;
    private InterstitialAd mInterstitialAd;
    /**
     * History of selected pages, seeded with 0 and never popped, so it grows by one on each
     * selection.
     */
    private Stack<Integer> stack;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewRoot = inflater.inflate(R.layout.fragment_start, container, false);
        activity = (StartActivityVon) getActivity();

        stack = new Stack<>();
        // The seed ensures the stack holds at least two entries by the time canShowAd runs, so
        // get(size - 2) is always in range.
        stack.push(0);

        // Requested up front so the ad has time to load before the user reaches page 2.
        preloadInterstitialAds();

        btnNext = viewRoot.findViewById(R.id.btnNext);
        btnSkip = viewRoot.findViewById(R.id.btnSkip);
        dotsIndicator = viewRoot.findViewById(R.id.dots_indicator);
        viewPager = viewRoot.findViewById(R.id.view_pager);
        adapter = new OnboardingPagerAdapter(getFragmentManager());
        viewPager.setAdapter(adapter);
        dotsIndicator.setViewPager(viewPager);

        // ViewPager does not call onPageSelected for the initial page, so page 0's colour and
        // buttons are applied here by hand.
        initialSetUp();


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageSelected(int position) {

                setStatusBarColor(position);
                manageButtons(position);

                adapterPosition = position;
                // Pushed before canShowAd, which reads the new page from the top of the stack.
                stack.push(position);
                canShowAd();


            }


            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        btnSkip.setOnClickListener(view -> exit());

        btnNext.setOnClickListener(view -> {
            // On page 3, Next moves to page 4; on page 4, the same tap calls exit instead.
            if (adapterPosition < 4)

                viewPager.setCurrentItem(++adapterPosition, true);

            else
                exit();
        });

        return viewRoot;
    }

    /**
     * While the ad is loading, this re-checks every 100 ms as long as the fragment is added. An ad
     * that failed to load is asked for again, for the next move to page 2.
     */
    private void showInterstitialAd() {
        System.out.println("xxxxx showInterstitialAd    mInterstitialAd!= null " + (mInterstitialAd != null)
                + "  isLoaded  " + (mInterstitialAd != null && mInterstitialAd.isLoaded()));
        if (mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded()) {
                System.out.println("xxxxx show interstitial");
                mInterstitialAd.show();
            } else if (mInterstitialAd.isLoading()) {
                // The Handler binds to the calling thread's looper, the main thread here. Each
                // pass posts one more check, so polling continues while the ad is loading and the
                // fragment is added.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("xxxxx show interstitial DELAYED");
                        if (isAdded()) showInterstitialAd();
                    }
                }, 100);
            } else {
                preloadInterstitialAds();
            }
        }
    }

    public void preloadInterstitialAds() {
        System.out.println("xxxxx  proload ad");
        // Each call replaces the previous ad object, so only the newest request is shown or
        // polled.
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id_slider));
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        if (GDPRChecker.getRequest() == GDPRChecker.Request.NON_PERSONALIZED) {
            Bundle extras = new Bundle();
            // The npa extra set to "1" is AdMob's flag for non-personalized ads.
            extras.putString("npa", "1");
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        // A fresh ad is requested after each close, so one may be ready for the next show. After a
        // load failure, showInterstitialAd asks for one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                preloadInterstitialAds();
            }
        });
        mInterstitialAd.loadAd(adRequestBuilder.build());
    }

    private boolean canShowAd() {
        Log.i("StartFragmentVon "," stack.size" + stack.size());
        // Example: for the stack [0, 1, 2], the top is 2 and the entry below it is 1, so the ad
        // shows. For [0, 1, 2, 3, 2], the entry below the top is 3, so it does not. Moving back
        // from 2 to 1 and forward to 2 again qualifies again.
        if ((stack.peek() == 2) && (stack.get(stack.size() - 2) == 1)) {
            Log.i("StartFragmentVon ", "  last element " + stack.get(0) + " previous element " + stack.get(1));
            showInterstitialAd();
            return true;
        }
        return false;
    }

    private void manageButtons(int pos) {
        Log.i("ffffff", " position " + pos);

        // Skip is visible only on pages 2 and 3; page 4 turns Next into Close. Other positions
        // only hide Skip and leave the button text as it was.
        switch (pos) {
            case 0:
                btnSkip.setVisibility(View.GONE);
                btnNext.setText(getString(R.string.next));
                break;
            case 1:
                btnSkip.setVisibility(View.GONE);
                btnNext.setText(getString(R.string.next));
                break;
            case 2:
                btnSkip.setVisibility(View.VISIBLE);
                btnNext.setText(getString(R.string.next));
                break;
            case 3:
                btnSkip.setVisibility(View.VISIBLE);
                btnNext.setText(getString(R.string.next));

                break;
            case 4:
                btnSkip.setVisibility(View.GONE);
                btnNext.setText(getString(R.string.close));
                break;

            default:
                btnSkip.setVisibility(View.GONE);
                break;
        }
    }

    private void setStatusBarColor(int position) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int endColor;

            Log.i("ffffff", "status position " + position);

            // Positions beyond 4 fall back to transparent.
            switch (position) {
                case 0:
                    endColor = ContextCompat.getColor(getContext(), R.color.colorViolet);
                    break;
                case 1:
                    endColor = ContextCompat.getColor(getContext(), R.color.colorFaintGreen);
                    break;
                case 2:
                    endColor = ContextCompat.getColor(getContext(), R.color.colorYellow);
                    break;
                case 3:
                    endColor = ContextCompat.getColor(getContext(), R.color.colorBrightGreen);
                    break;
                case 4:
                    endColor = ContextCompat.getColor(getContext(), R.color.colorPink);
                    break;
                default:
                    endColor = ContextCompat.getColor(getContext(), R.color.transparent);
                    break;
            }
            setStatusBar(endColor);

        }
    }

    private void initialSetUp() {
        setStatusBar(ContextCompat.getColor(getContext(), R.color.colorViolet));
        manageButtons(0);
    }

    private void setStatusBar(int color) {
        // The colour is applied to the host activity's window, so it outlasts this fragment until
        // onDestroyView resets it.
        Window window = activity.getWindow();
// clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
// finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(color);
        }
    }

    /**
     * Skip and the final Next both end up here; the host activity itself stays open.
     */
    private void exit() {
        activity.openEntryActivity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resets the host window's status bar to transparent, so the last page colour does not
        // remain after this view goes away.
        setStatusBar(ContextCompat.getColor(getContext(), R.color.transparent));
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


}
