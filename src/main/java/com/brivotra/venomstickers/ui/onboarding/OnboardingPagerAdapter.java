/*
 * Supplies five onboarding pages to a pager. Each page is made through
 * FragmentOnboarding.newInstance with its index, so indices 0 to 4 each show their own image.
 */
package com.brivotra.venomstickers.ui.onboarding;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class OnboardingPagerAdapter extends FragmentPagerAdapter {

    private static final int PAGE_COUNT = 5;

    public OnboardingPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int i) {
        return FragmentOnboarding.newInstance(i);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
