package velvanex;

import app.ui.binding.FullDetailDataBinding;

import androidx.lifecycle.Observer;
import androidx.viewpager2.widget.ViewPager2;

import app.print.model.SectionItem;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.ContentPageListener;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.ContentPagerAdapter;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.SmartGettingStartFragment;

/**
 * Shows a SectionItem as pages, one per entry; the page listener follows the selected page.
 */
public final class SendObserver implements Observer {
    public final SmartGettingStartFragment fragment;
    public final FullDetailDataBinding binding;

    public SendObserver(SmartGettingStartFragment fragment, FullDetailDataBinding binding) {
        this.fragment = fragment;
        this.binding = binding;
    }

    @Override
    public final void onChanged(Object object) {
        SectionItem section = (SectionItem)object;
        SmartGettingStartFragment fragment = this.fragment;
        fragment.setPageTitle(section.title);
        Boolean falseFlag = false;
        FullDetailDataBinding binding = this.binding;
        binding.setEnabledFlag(falseFlag);
        binding.setVisibleFlag(falseFlag);
        binding.setSelectedFlag(falseFlag);
        binding.setCheckedFlag(Boolean.TRUE);
        binding.setLoadingFlag(falseFlag);

        ViewPager2 pager = binding.pager;
        // The pages read their item from this fragment's StatusViewModel, their parent's.
        pager.setAdapter(new ContentPagerAdapter(fragment, fragment, section));
        if (fragment.pageChangeCallback != null) {
            pager.unregisterOnPageChangeCallback(fragment.pageChangeCallback);
        }
        fragment.pageChangeCallback = new ContentPageListener(fragment, section, binding);
        pager.registerOnPageChangeCallback(fragment.pageChangeCallback);
    }
}
