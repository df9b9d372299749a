/*
 * Supplies ViewPager2 pages from a list held by reference, so the page count follows that list's
 * size.
 */
package com.talvalix.freephotoeditor.fragment.Adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/**
 * Pages of a ViewPager2, one fragment each, in list order.
 */
public class NavigationFragmentAdapter extends FragmentStateAdapter {
    private final List<Fragment> fragments;

    public NavigationFragmentAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle, List<Fragment> fragments) {
        super(fragmentManager, lifecycle);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Hands back the list's own instance, not a new one, so position must lie in 0..size-1 and
        // each fragment serves only its one page.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
