/*
 * Shows the scene page of the getting-start pager from a SceneState read once from a
 * SmartGettingStartPagerViewModel scoped to the parent fragment. If a state exists, the binding's
 * loading flag is cleared and the drawable and text are applied. A missing drawable hides the
 * image, and an animated drawable starts on API 28 and above. Later state changes are not
 * observed.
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

import binding.PagerFragmentSmartGettingStartSceneBinding;

import content.SceneState;

import pager.SmartGettingStartPagerViewModel;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * Class used to handle scene type output.
 *
 */
public class ScenePagerFragment extends Fragment {

  public ScenePagerFragment() {
    // The superclass inflates this layout; onViewCreated binds to it.
    super(R.layout.pager_fragment_smart_getting_start_scene);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    PagerFragmentSmartGettingStartSceneBinding binder =
        PagerFragmentSmartGettingStartSceneBinding.bind(view, DataBindingUtil.getDefaultComponent());

    // Software layer only below API 26.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      binder.image.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    // requireParentFragment throws IllegalStateException if this page is not hosted inside another
    // fragment.
    ViewModelProvider viewModelProvider = new ViewModelProvider(requireParentFragment());
    SmartGettingStartPagerViewModel viewModel = viewModelProvider.get(SmartGettingStartPagerViewModel.class);

    SceneState sceneState = viewModel.sceneState.getValue();
    // Returning here leaves the binding's loading variable untouched, since it is cleared only
    // after a state is found.
    if (sceneState == null) { return; }

    binder.setLoading(false);

    Drawable drawable = sceneState.image;

    if (drawable != null) {
      binder.image.setVisibility(View.VISIBLE);
      binder.image.setImageDrawable(drawable);
    } else {
      // GONE removes the image from the layout rather than leaving a blank space.
      binder.image.setVisibility(View.GONE);
    }
    binder.text.setText(sceneState.text);

    // Starts playback only for animated drawables on API 28 and above; a null drawable fails the
    // instanceof test.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
        && drawable instanceof AnimatedImageDrawable) {
      AnimatedImageDrawable animatedImageDrawable = (AnimatedImageDrawable) drawable;
      animatedImageDrawable.start();
    }
  }
}
