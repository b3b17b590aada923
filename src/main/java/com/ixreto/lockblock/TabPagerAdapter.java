/*
 * Supplies the main screen's two pager pages: AppListFragment at position 0 and
 * SystemAppListFragment at position 1, matching MainActivity's tab order.
 */
package com.ixreto.lockblock;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public final class TabPagerAdapter extends FragmentPagerAdapter {

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public final int getCount() {
        return 2;
    }

    @Override
    public final Fragment getItem(int position) {
        switch (position) {
        case 0:
            return new AppListFragment();
        case 1:
            return new SystemAppListFragment();
        default:
            return null;
        }
    }
}
