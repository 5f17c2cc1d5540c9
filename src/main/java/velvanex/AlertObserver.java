package velvanex;

import app.ui.binding.FullDetailDataBinding;

import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.print.model.InkSetInfo;
import app.print.model.PageMetaItem;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.SmartGettingStartFragment;

import app.viewmodel2.ContentViewModel;

/**
 * Fills the detail screen from a PageMetaItem: its icon, title and subtitle, while the loading
 * part of the layout shows.
 */
public final class AlertObserver implements Observer {
    public final SmartGettingStartFragment fragment;
    public final FullDetailDataBinding binding;

    public AlertObserver(SmartGettingStartFragment fragment, FullDetailDataBinding binding) {
        this.fragment = fragment;
        this.binding = binding;
    }

    @Override
    public final void onChanged(Object object) {
        PageMetaItem pageItem = (PageMetaItem)object;
        SmartGettingStartFragment fragment = this.fragment;
        InkSetInfo inkSet = pageItem.inkSet;
        if(inkSet != null) {
            fragment.setHelpVisible(true);
            new ViewModelProvider(fragment.requireActivity()).get(ContentViewModel.class).inkSetLiveData.setValue(inkSet);
        } else {
            fragment.setHelpVisible(false);
        }

        fragment.setPageTitle(pageItem.name);
        Boolean falseFlag = false;
        FullDetailDataBinding binding = this.binding;
        binding.setEnabledFlag(falseFlag);
        binding.setVisibleFlag(falseFlag);
        binding.setSelectedFlag(falseFlag);
        binding.setCheckedFlag(falseFlag);
        binding.setLoadingFlag(Boolean.TRUE);

        Drawable icon = pageItem.icon;
        ImageView iconView = binding.coverImage;
        if(icon != null) {
            iconView.setVisibility(0);
            iconView.setImageDrawable(icon);
        } else {
            iconView.setVisibility(8);
        }

        binding.descriptionView.setText(pageItem.title);
        if(icon instanceof AnimatedImageDrawable) {
            ((AnimatedImageDrawable)icon).start();
        }

        binding.setHeaderText(pageItem.subtitle);
    }
}
