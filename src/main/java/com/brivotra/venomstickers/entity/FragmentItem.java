package com.brivotra.venomstickers.entity;

import androidx.fragment.app.Fragment;

/**
 * A page of a ViewPager with the title that its tab shows.
 */
public class FragmentItem {

    private final Fragment fragment;
    private final String title;

    public FragmentItem(Fragment fragment, String title) {
        this.fragment = fragment;
        this.title = title;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public String getTitle() {
        return title;
    }
}
