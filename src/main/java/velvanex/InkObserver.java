package velvanex;

import app.ui.binding.FullDetailDataBinding;

import androidx.lifecycle.Observer;
import androidx.viewpager2.widget.ViewPager2;

import app.print.model.InkSetsItem;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.GuidePageListener;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.GuidePagerAdapter;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.SmartGettingStartFragment;

/**
 * Shows an InkSetsItem as pages, one per ink set; the page listener follows the selected page.
 */
public final class InkObserver implements Observer {
    public final SmartGettingStartFragment fragment;
    public final FullDetailDataBinding binding;

    public InkObserver(SmartGettingStartFragment fragment, FullDetailDataBinding binding) {
        this.fragment = fragment;
        this.binding = binding;
    }

    @Override
    public final void onChanged(Object object) {
        InkSetsItem inkSetsItem = (InkSetsItem)object;
        SmartGettingStartFragment fragment = this.fragment;
        fragment.setPageTitle(inkSetsItem.title);
        Boolean falseFlag = false;
        FullDetailDataBinding binding = this.binding;
        binding.setEnabledFlag(falseFlag);
        binding.setVisibleFlag(falseFlag);
        binding.setSelectedFlag(falseFlag);
        // The checked flag shows the pages in place of the detail text.
        binding.setCheckedFlag(Boolean.TRUE);
        binding.setLoadingFlag(falseFlag);

        ViewPager2 pager = binding.pager;
        pager.setAdapter(new GuidePagerAdapter(fragment, fragment, inkSetsItem));
        // The listener of an earlier item is replaced, so only one follows the pages.
        if (fragment.pageChangeCallback != null) {
            pager.unregisterOnPageChangeCallback(fragment.pageChangeCallback);
        }
        fragment.pageChangeCallback = new GuidePageListener(fragment, inkSetsItem, binding);
        pager.registerOnPageChangeCallback(fragment.pageChangeCallback);
    }
}
