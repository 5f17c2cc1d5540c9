/*
 * Overlay fragment that inflates the photo-print navigation layout through its constructor. It
 * binds that layout to the activity-scoped PhotoPrintViewModel and consumes every touch on its
 * root view, so nothing beneath it reacts.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import ha.PhotoPrintNavigationBinding;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import lc.PhotoPrintViewModel;

/**
 * 写真印刷のナビゲーションを表示するフラグメント
 */
public class PhotoPrintNavigationFragment extends Fragment {

    public PhotoPrintNavigationFragment() {
        // Passing the layout id lets the default onCreateView inflate it, so onViewCreated gets
        // that layout to bind.
        super(R.layout.fragment_photo_print_navigation);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // ぺージのバインド
        PhotoPrintNavigationBinding binding = DataBindingUtil.bind(view);
        // ActivityのViewModelを渡す
        PhotoPrintViewModel vm = new ViewModelProvider(requireActivity()).get(PhotoPrintViewModel.class);
        // The view model comes from the activity's provider, so this overlay shares one instance
        // with the activity.
        binding.setViewModel(vm);

        // 下のレイヤに触らないようにする
        view.setOnTouchListener(new View.OnTouchListener() {
            // Returning true consumes each touch event, keeping it from views layered below; no
            // click is performed, hence the accessibility lint suppression.
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 触られても無視
                return true;
            }
        });
    }
}
