package com.brivotra.venomstickers.ui.division.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brivotra.venomstickers.entity.FragmentItem;

import java.util.ArrayList;

/**
 * The pages in list order, titled for the TabLayout. The one-argument constructor keeps the
 * user-visible-hint behaviour that SecondDivisionFragmentVonVon relies on.
 */
public class FragmentDivisionPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<FragmentItem> items;

    public FragmentDivisionPagerAdapter(FragmentManager fragmentManager, ArrayList<FragmentItem> items) {
        super(fragmentManager);
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        return items.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).getTitle();
    }
}
