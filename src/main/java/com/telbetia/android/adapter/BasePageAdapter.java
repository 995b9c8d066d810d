/*
 * Keeps two parallel lists, the fragments and the tabs, filled by addFragment. The pager pulls
 * pages by position through getItem and getCount, and each page's title comes from the tab at the
 * same position. Fragments are built up front in addFragment, and getItem only returns them.
 */
package com.telbetia.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import com.telbetia.android.resource.TabCategorys;
import com.telbetia.android.view.MyCostFragmentNew;
import com.telbetia.android.view.MyOrderFragment;
import com.telbetia.android.view.MyRepairFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the user center: one fragment per tab, titled by the tab's name.
 */
public class BasePageAdapter extends FragmentPagerAdapter {

    private final FragmentActivity mActivity;
    private final List<Fragment> mFragments = new ArrayList<Fragment>();
    private final List<TabCategorys> mTabs = new ArrayList<TabCategorys>();

    public BasePageAdapter(FragmentActivity activity) {
        super(activity.getSupportFragmentManager());
        mActivity = activity;
    }

    /**
     * Adds one page per tab; names.get(i) names the fragment shown for tabs.get(i).
     */
    public void addFragment(List<TabCategorys> tabs, List<String> names) {
        // The loop runs over names, so tabs needs at least as many entries, and any extra tabs are
        // ignored. When createFragment throws for an unknown name, neither list gets that entry,
        // so both lists keep the same length, but the earlier pages stay added.
        for (int i = 0; i < names.size(); i++) {
            mFragments.add(createFragment(names.get(i)));
            mTabs.add(tabs.get(i));
        }
    }

    /** The fragment a page name stands for ("MyCostFragment" is MyCostFragmentNew). */
    private Fragment createFragment(String name) {
        // Both names map to the same fragment class.
        if ("MyCostFragment".equals(name) || "MyCostFragmentNew".equals(name)) {
            return MyCostFragmentNew.newInstance(mActivity);
        } else if ("MyOrderFragment".equals(name)) {
            return MyOrderFragment.newInstance(mActivity);
        } else if ("MyRepairFragment".equals(name)) {
            return MyRepairFragment.newInstance(mActivity);
        }
        throw new IllegalArgumentException("Unknown page: " + name);
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the prebuilt instance; FragmentPagerAdapter asks for it only when its fragment
        // manager holds no fragment for that position.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs.get(position).getName();
    }
}
