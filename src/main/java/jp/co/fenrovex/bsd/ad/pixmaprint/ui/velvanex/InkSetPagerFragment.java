/*
 * Shows the ink-set page of the getting-start pager by reading InkSetState from the
 * activity-scoped SmartGettingStartPagerViewModel once, when the view is created. The image is
 * shown or hidden depending on whether the state carries a drawable, and the text is always set
 * from the state. An animated drawable is started on API 28 and above. Later changes to
 * inkSetState are not observed, because only getValue is used.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex;

import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import binding.PagerFragmentSmartGettingStartInksetBinding;

import content.InkSetState;

import pager.SmartGettingStartPagerViewModel;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * Class which handles output of ink set type.
 *
 */
public class InkSetPagerFragment extends Fragment {
  
  public InkSetPagerFragment() {
    // The superclass inflates this layout, so onViewCreated only binds the already-created view.
    super(R.layout.pager_fragment_smart_getting_start_inkset);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    PagerFragmentSmartGettingStartInksetBinding binder =
      PagerFragmentSmartGettingStartInksetBinding.bind(view, DataBindingUtil.getDefaultComponent());

    // Below API 26 the image view draws on a software layer; newer levels keep the default layer
    // type.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      binder.image.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    // Activity scope, unlike ScenePagerFragment, which takes its view model from the parent
    // fragment, so the two read different stores.
    ViewModelProvider viewModelProvider = new ViewModelProvider(requireActivity());
    SmartGettingStartPagerViewModel viewModel = viewModelProvider.get(SmartGettingStartPagerViewModel.class);

    InkSetState inkSetState = viewModel.inkSetState.getValue();

    // With no state yet, the page keeps the layout's defaults and no animation starts.
    if (inkSetState == null) { return; }

    Drawable drawable = inkSetState.image;

    if (drawable != null) {
      binder.image.setVisibility(View.VISIBLE);
      binder.image.setImageDrawable(drawable);
    } else {
      // GONE also frees the image's space, so the text moves up.
      binder.image.setVisibility(View.GONE);
    }
    binder.text.setText(inkSetState.text);

    // AnimatedImageDrawable exists from API 28; instanceof is false for a null drawable, so the
    // hidden-image case is skipped.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
        && drawable instanceof AnimatedImageDrawable) {
      AnimatedImageDrawable animatedImageDrawable = (AnimatedImageDrawable) drawable;
      animatedImageDrawable.start();
    }
  }
}
