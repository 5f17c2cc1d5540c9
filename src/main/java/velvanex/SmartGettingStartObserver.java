/*
 * Renders a PageItem into the shared FullDetailDataBinding as a single content page. It sets the
 * fragment's help visibility and title, all five binding flags false, the cover image, the
 * description, the three layout texts, enabled email, address and category views, and the header.
 * An ink set, when present, is also pushed into the activity-scoped ContentViewModel. A subtitle
 * listed in SmartGettingStartFragment.waitingStates also restyles the email view.
 */
package velvanex;

import app.ui.binding.FullDetailDataBinding;

import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import java.util.HashSet;

import app.print.model.InkSetInfo;
import app.print.model.PageItem;
import app.print.model.TextTriple;
import app.print.model.TextValue;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.SmartGettingStartFragment;

import app.viewmodel2.ContentViewModel;

public final class SmartGettingStartObserver implements Observer {
    public final SmartGettingStartFragment fragment;
    public final FullDetailDataBinding binding;

    public SmartGettingStartObserver(SmartGettingStartFragment fragment, FullDetailDataBinding binding) {
        this.fragment = fragment;
        this.binding = binding;
    }

    @Override
    public final void onChanged(Object object) {
        PageItem pageItem = (PageItem)object;
        HashSet states = SmartGettingStartFragment.waitingStates;
        SmartGettingStartFragment fragment = this.fragment;
        fragment.getClass();
        InkSetInfo inkSets = pageItem.inkSets;
        if(inkSets != null) {
            fragment.setHelpVisible(true);
            // setValue is allowed directly because LiveData calls onChanged on the main thread.
            new ViewModelProvider(fragment.requireActivity()).get(ContentViewModel.class).inkSetLiveData.setValue(inkSets);
        } else {
            fragment.setHelpVisible(false);
        }

        fragment.setPageTitle(pageItem.name);
        Boolean falseFlag = false;
        FullDetailDataBinding binding = this.binding;
        binding.setEnabledFlag(falseFlag);
        // The visible flag is false here, while ListObserver sets it true for its list layout.
        binding.setVisibleFlag(falseFlag);
        binding.setSelectedFlag(falseFlag);
        binding.setCheckedFlag(falseFlag);
        binding.setLoadingFlag(falseFlag);

        Drawable icon = pageItem.icon;
        ImageView iconView = binding.coverImage;
        if(icon != null) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(icon);
        } else {
            // Without an icon the cover image is set to GONE, so the layout closes the gap.
            iconView.setVisibility(View.GONE);
        }

        binding.descriptionView.setText(pageItem.title);
        TextTriple triple = pageItem.layout;
        // layout must be non-null; only its entries may be null, and a null entry clears the
        // matching text.
        TextValue left = triple.first;
        if(left != null) {
            binding.setCaptionText(left.text);
        } else {
            binding.setCaptionText(null);
        }

        TextValue center = triple.second;
        if(center != null) {
            binding.setSubtitleText(center.text);
        } else {
            binding.setSubtitleText(null);
        }

        TextValue hint = triple.third;
        if(hint != null) {
            binding.setPlaceholderText(hint.text);
        } else {
            binding.setPlaceholderText(null);
        }
        // An animated cover does not play until start is called, which happens after the texts are
        // set.
        if(icon instanceof AnimatedImageDrawable) {
            ((AnimatedImageDrawable)icon).start();
        }

        TextView emailView = binding.emailView;
        emailView.setEnabled(true);
        binding.addressView.setEnabled(true);
        binding.categoryView.setEnabled(true);
        HashSet waiting = SmartGettingStartFragment.waitingStates;
        String subtitle = pageItem.subtitle;
        // The email view is restyled only for subtitles in waitingStates; otherwise it keeps its
        // current appearance, including one applied by an earlier call on the same binding.
        if(waiting.contains(subtitle)) {
            TextViewCompat.setTextAppearance(emailView, R.style.TextAppearance_SmartGettingStart_Email);
            emailView.setBackgroundResource(R.drawable.ic_smart_getting_start_observer_on_changed);
        }

        // The subtitle is both the key for the restyling check and the header text.
        binding.setHeaderText(subtitle);
    }
}
