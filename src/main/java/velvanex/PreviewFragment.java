/*
 * A pager page that shows an ink-set icon and label for its position. onViewCreated binds the
 * inflated layout and fills it from the resultLiveData of the StatusViewModel stored under "page"
 * plus the "position" argument. Unlike ImageFragment, it always uses the activity's ViewModel
 * store, even when the page is hosted inside a parent fragment.
 */
package velvanex;

import app.ui.binding.ScrollContentBinding;

import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.print.model.InkSetItem;

import app.viewmodel2.StatusViewModel;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public class PreviewFragment extends Fragment {
    public PreviewFragment() {
        // Passing the layout to the Fragment constructor lets the framework inflate it, so
        // onViewCreated only binds.
        super(R.layout.pager_fragment_smart_getting_start_inkset);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int initFlag = ScrollContentBinding.LOCAL_FIELD_COUNT;
        ScrollContentBinding binding = (ScrollContentBinding) DataBindingUtil.bind(view, DataBindingUtil.getDefaultComponent());
        // Reads the activity-scoped value kept under this page's position once; later changes are
        // not observed, and null shows nothing.
        InkSetItem item = new ViewModelProvider(this.requireActivity()).get("page" + requireArguments().getInt("position"), StatusViewModel.class).resultLiveData.getValue();
        if(item == null) {
            return;
        }

        Drawable drawable = item.icon;
        // A missing icon hides the image view with GONE, and the label is still shown.
        if(drawable != null) {
            binding.iconView.setVisibility(View.VISIBLE);
            binding.iconView.setImageDrawable(drawable);
        } else {
            binding.iconView.setVisibility(View.GONE);
        }

        binding.titleView.setText(item.label);
        // Animated icons are started explicitly, since an AnimatedImageDrawable stays still until
        // start is called.
        if(drawable instanceof AnimatedImageDrawable) {
            ((AnimatedImageDrawable)drawable).start();
        }
    }
}
