/*
 * A pager page that shows an icon and a title for its position. onViewCreated binds the inflated
 * layout, looks up the StatusViewModel stored under "page" plus the "position" argument, and fills
 * the views from its stateLiveData value. The arguments must contain the position, since
 * requireArguments throws when there are none.
 */
package velvanex;

import app.ui.binding.VisibilityBinding;

import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import app.print.model.IconItem;

import app.viewmodel2.StatusViewModel;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public class ImageFragment extends Fragment {
    public ImageFragment() {
        // Passing the layout to the Fragment constructor makes the framework inflate it, so
        // onViewCreated only has to bind the existing view.
        super(R.layout.pager_fragment_smart_getting_start_scene);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int initFlag = VisibilityBinding.LOCAL_FIELD_COUNT;
        VisibilityBinding binding = (VisibilityBinding) DataBindingUtil.bind(view, DataBindingUtil.getDefaultComponent());
        // The view model is shared with the parent fragment if there is one, else with the activity
        Object owner = (this.getParentFragment() == null ? this.requireActivity() : this.requireParentFragment());

        // One read of the stateLiveData kept under this page's position; a null item leaves the
        // view as inflated.
        IconItem item = new ViewModelProvider((ViewModelStoreOwner) owner).get("page" + requireArguments().getInt("position"), StatusViewModel.class).stateLiveData.getValue();
        if(item == null) {
            return;
        }

        binding.setVisible(Boolean.FALSE);
        ImageView imageView = binding.iconView;
        Drawable drawable = item.icon;
        // Without an icon the image view is set to GONE, so it takes no space in the layout.
        if(drawable != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(drawable);
        } else {
            imageView.setVisibility(View.GONE);
        }

        binding.titleView.setText(item.title);
        // An AnimatedImageDrawable does not play until start is called.
        if(drawable instanceof AnimatedImageDrawable) {
            ((AnimatedImageDrawable)drawable).start();
        }
    }
}
