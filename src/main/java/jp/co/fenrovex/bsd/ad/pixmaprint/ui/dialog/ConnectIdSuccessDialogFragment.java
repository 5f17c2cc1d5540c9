/*
 * Shows a connection ID taken from the arguments in a custom layout that has a copy action and a
 * close action. Copy posts the ID on copyConnectIdEvent of the activity-scoped ConnectIdViewModel
 * and leaves the actual copying to whoever observes it, while close only dismisses the dialog.
 * Back and outside touches are ignored because cancelation is disabled on both the fragment and
 * the builder.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog;

import ac.ConnectIdViewModel;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * 接続ID取得結果ダイアログ.<br>
 */
public class ConnectIdSuccessDialogFragment extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // キャンセル時に閉じない
        setCancelable(false);

        // 引数取得
        Bundle args = getArguments();
        // Without arguments there is no ID to show, so the fragment dismisses itself and returns
        // the default dialog.
        if (args == null) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }

        // getString yields null when the key is absent.
        String connectId = args.getString("key_args_connect_id");

        try {
            // ViewModel
            final ConnectIdViewModel viewModel =
                    new ViewModelProvider(requireActivity()).get(ConnectIdViewModel.class);

            // ダイアログ
            Context context = requireContext();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setTitle(null);
            dialogBuilder.setCancelable(false);

            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams")
            View dialogView =
                    inflater.inflate(R.layout.dialog_connect_id_ok, null);

            // The AlertDialog is created first and the view is attached afterwards through setView
            // with zero spacing on all four sides, so the layout fills the dialog without the
            // default padding.
            final AlertDialog dialog = dialogBuilder.create();
            dialog.setView(dialogView, 0, 0, 0, 0);

            // 接続ID
            TextView textConnectId = dialogView.findViewById(R.id.text_view_connect_id_result);
            textConnectId.setText(connectId);

            // IDをコピーボタンタップ
            dialogView.findViewById(R.id.connect_id_copy).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 通知を行う
                            viewModel.copyConnectIdEvent.postValue(connectId);
                        }
                    });

            // 閉じるボタンタップ
            TextView textClose = dialogView.findViewById(R.id.text_view_connect_id_close);
            textClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ダイアログを消す
                    dialog.dismiss();
                }
            });

            return dialog;
        } catch (Exception e) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
    }
}
