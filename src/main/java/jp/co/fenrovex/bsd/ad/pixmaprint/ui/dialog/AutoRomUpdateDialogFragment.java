/*
 * Builds the automatic ROM update dialog from the dialog_fragment_auto_rom_update layout and hands
 * all view wiring to an AutoRomUpdateShowListener, which runs once the dialog is shown. That
 * listener receives this fragment, the inflated view and an activity-scoped
 * AutoRomUpdateViewModel, so it shares one ViewModel instance with the hosting activity and its
 * other fragments.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment.MyDialogFragment;

import lc.AutoRomUpdateViewModel;

import app.dialog.AlertDialogBuilder;

import yb.AutoRomUpdateShowListener;

/**
 * 自動ROM更新ダイアログ.<br>
 */
public class AutoRomUpdateDialogFragment extends MyDialogFragment {
    public static final int DEFAULT_VALUE = 0;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Building can fail, for example when requireActivity or requireContext throws on a
        // detached fragment; the fragment then dismisses itself and returns the superclass dialog.
        try {
            // 自動ROM更新ViewModel
            AutoRomUpdateViewModel autoRomViewModel =
                    new ViewModelProvider(requireActivity()).get(AutoRomUpdateViewModel.class);

            // ダイアログフラグメントに表示するViewのインスタンスを取得
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            // A null root is passed because the view goes into an AlertDialog, not into a parent
            // view group.
            @SuppressLint("InflateParams")
            View dialogView = layoutInflater.inflate(R.layout.dialog_fragment_auto_rom_update, null);

            // ダイアログ生成
            Dialog dialog = new AlertDialogBuilder(requireContext()).setView(dialogView).create();

            // Viewの制御
            dialog.setOnShowListener(new AutoRomUpdateShowListener(this, dialogView, autoRomViewModel));
            return dialog;
        } catch (Exception e) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
    }
}
