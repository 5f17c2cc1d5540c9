/*
 * Page callback that refreshes the screen for the selected page of a section. The item at that
 * position, which must be an IconItem, supplies the toolbar title, the body text (the key of its
 * extra pair) and the footer text (the value of that pair). Pages with ink-set info show the help
 * icon and publish the info; other pages hide the icon.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import app.print.model.IconItem;
import app.print.model.InkSetInfo;
import app.print.model.OptionPair;
import app.print.model.SectionItem;
import app.ui.binding.FullDetailDataBinding;
import app.viewmodel2.ContentViewModel;

public final class ContentPageListener extends ViewPager2.OnPageChangeCallback {

    public final SmartGettingStartFragment fragment;
    public final SectionItem section;

    public final FullDetailDataBinding binding;

    public ContentPageListener(SmartGettingStartFragment fragment, SectionItem section, FullDetailDataBinding binding) {
        this.fragment = fragment;
        this.section = section;
        this.binding = binding;
    }

    @Override
    public final void onPageSelected(int position) {
        super.onPageSelected(position);
        IconItem iconItem = (IconItem) section.items.get(position);
        fragment.setPageTitle(iconItem.name);
        OptionPair optionPair = iconItem.extra;
        binding.setBodyText(optionPair.key);
        binding.setFooterText(optionPair.value);

        InkSetInfo inkSetInfo = iconItem.inkSet;
        if (inkSetInfo != null) {
            fragment.setHelpVisible(true);
            // Scoped to the activity, so every fragment of that activity sees the same
            // ContentViewModel and the latest ink set put into it.
            ContentViewModel model = new ViewModelProvider(fragment.requireActivity())
                    .get(ContentViewModel.class);
            model.inkSetLiveData.setValue(inkSetInfo);
        } else {
            fragment.setHelpVisible(false);
        }
    }
}
