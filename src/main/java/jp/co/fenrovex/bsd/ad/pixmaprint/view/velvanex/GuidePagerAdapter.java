/*
 * ViewPager2 adapter that creates one PreviewFragment per entry of inkSetsItem.items and gives
 * each page only its position as an argument. The entry itself reaches the page through a
 * StatusViewModel in the activity's store, keyed by position; for example, position 2 uses the key
 * "page2".
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.print.model.InkSetItem;
import app.print.model.InkSetsItem;
import app.viewmodel2.StatusViewModel;

import velvanex.PreviewFragment;

public final class GuidePagerAdapter extends FragmentStateAdapter {

    public final SmartGettingStartFragment fragment;
    public final InkSetsItem inkSetsItem;

    /**
     * fragment supplies the activity whose ViewModel store holds the page data; parent goes to
     * FragmentStateAdapter, whose child fragment manager and lifecycle own the pages.
     */
    public GuidePagerAdapter(
            SmartGettingStartFragment fragment, Fragment parent, InkSetsItem inkSetsItem) {
        super(parent);

        this.fragment = fragment;
        this.inkSetsItem = inkSetsItem;
    }

    @NonNull
    @Override
    public final Fragment createFragment(int position) {
        // The item reaches the page through the StatusViewModel.resultLiveData kept under the
        // page's position, which the page gets as its argument. Every entry must be an InkSetItem.
        new ViewModelProvider(fragment.requireActivity())
                .get("page" + position, StatusViewModel.class)
                .resultLiveData.setValue((InkSetItem) inkSetsItem.items.get(position));

        PreviewFragment page = new PreviewFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        page.setArguments(args);
        return page;
    }

    @Override
    public final int getItemCount() {
        // Read on each call, so an empty list gives no pages.
        return inkSetsItem.items.size();
    }
}
