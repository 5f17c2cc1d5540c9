package jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.print.model.IconItem;
import app.print.model.SectionItem;
import app.viewmodel2.StatusViewModel;

import velvanex.ImageFragment;

/**
 * One page per entry of section.items; every entry must be an IconItem.
 */
public final class ContentPagerAdapter extends FragmentStateAdapter {

    public final ViewModelStoreOwner owner;
    public final SectionItem section;

    public ContentPagerAdapter(
            Fragment fragment, ViewModelStoreOwner owner, SectionItem section) {
        super(fragment);

        this.owner = owner;
        this.section = section;
    }

    @Override
    @NonNull
    public final Fragment createFragment(int position) {
        // The page's item is passed through the owner's StatusViewModel kept under the page's
        // position, which the page gets as its argument, so pages created later keep their own.
        new ViewModelProvider(owner)
                .get("page" + position, StatusViewModel.class)
                .stateLiveData.setValue((IconItem) section.items.get(position));

        ImageFragment page = new ImageFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        page.setArguments(args);
        return page;
    }

    @Override
    public final int getItemCount() {
        return section.items.size();
    }
}
