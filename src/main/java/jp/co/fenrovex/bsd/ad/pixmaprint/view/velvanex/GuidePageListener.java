/*
 * Page callback for the ink-set guide pager. On selection it takes the entry at that position of
 * inkSetsItem.items as an InkSetItem, shows its name as the toolbar title, and puts the key of its
 * extra pair into the body text and the value into the footer text. An entry with ink-set info
 * shows the help icon and publishes the info to the activity's ContentViewModel; otherwise the
 * help icon is hidden.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import app.print.model.InkSetInfo;
import app.print.model.InkSetItem;
import app.print.model.InkSetsItem;
import app.print.model.OptionPair;
import app.ui.binding.FullDetailDataBinding;
import app.viewmodel2.ContentViewModel;

public final class GuidePageListener extends ViewPager2.OnPageChangeCallback {

    public final SmartGettingStartFragment fragment;
    public final InkSetsItem inkSetsItem;

    public final FullDetailDataBinding binding;

    public GuidePageListener(SmartGettingStartFragment fragment, InkSetsItem inkSetsItem, FullDetailDataBinding binding) {
        this.fragment = fragment;
        this.inkSetsItem = inkSetsItem;
        this.binding = binding;
    }

    @Override
    public final void onPageSelected(int position) {
        super.onPageSelected(position);

        fragment.setPageTitle(((InkSetItem) inkSetsItem.items.get(position)).name);
        // Each entry must be an InkSetItem, or the cast throws ClassCastException.
        InkSetItem item = (InkSetItem) inkSetsItem.items.get(position);
        fragment.setPageTitle(item.name);
        OptionPair optionPair = item.extra;
        binding.setBodyText(optionPair.key);
        binding.setFooterText(optionPair.value);

        InkSetInfo inkSetInfo = item.inkSet;
        if (inkSetInfo != null) {
            fragment.setHelpVisible(true);
            ContentViewModel model = new ViewModelProvider(fragment.requireActivity())
                    .get(ContentViewModel.class);
            model.inkSetLiveData.setValue(inkSetInfo);
        } else {
            fragment.setHelpVisible(false);
        }
    }
}
