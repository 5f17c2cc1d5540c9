/*
 * Builds the same paper-setting dialog, which cannot be cancelled, but without the "never show"
 * check box. It shows the selected size and media type read from the arguments that newInstance
 * stores from a PaperSettingArgs. The yes button gets a PaperSettingConfirmListener holding the
 * activity-scoped PaperSettingViewModel and the argument bundle. The no button gets a
 * PaperSettingCancelListener holding this fragment. show logs ShowReplacePaperDialog1 with the
 * model name when both the arguments and the name exist. A failure while building dismisses the
 * fragment and falls back to the default dialog.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog.papersettingmanual;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import bc.PaperSettingViewModel;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import r9.PaperSettingCancelListener;

import u9.Analytics;

import yb.PaperSettingConfirmListener;

import za.PaperSettingArgs;

/**
 * 用紙設定説明画面のダイヤログクラス
 */
public class PaperSettingManualDialogFragment extends DialogFragment {

    public static final int INITIAL_VALUE = 0;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        try {
            final Context context = requireContext();
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Back presses and touches outside are ignored, so the dialog closes through a button.
            setCancelable(false);
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // 選択している用紙情報を取得
            Bundle bundle = getArguments();
            // If getArguments returned null this throws and is caught below; absent keys give
            // null, which the text below prints as "null".
            final String paperType = bundle.getString(
                    "args_paper_type");
            final String paperSize = bundle.getString(
                    "args_paper_size");

            // Inflated with no parent since setView attaches it to the dialog later.
            @SuppressLint("InflateParams")
            View v = inflater.inflate(R.layout.dialog_paper_setting_manual, null);

            // 用紙情報の設定
            String userSetting = getString(R.string.n7_7_size) + ":" + paperSize + "\n" +
                    getString(R.string.n7_8_media) + ":" + paperType;

            // Example: size L and type Glossy give two lines, the size label then ":L", and the
            // media label then ":Glossy".
            TextView tvPaperSet = v.findViewById(R.id.paper_settings);
            tvPaperSet.setText(userSetting);

            // Activityと同じViewModelを扱う
            final PaperSettingViewModel paperSettingViewModel = new ViewModelProvider(
                    requireActivity()).get(PaperSettingViewModel.class);

            // The confirm listener is given the whole argument bundle along with the shared view
            // model.
            builder.setPositiveButton(R.string.n69_28_yes,
                    new PaperSettingConfirmListener(paperSettingViewModel, bundle));

            builder.setNegativeButton(R.string.n69_29_no,
                    new PaperSettingCancelListener(this));

            AlertDialog dialog = builder.create();
            dialog.setView(v);

            return dialog;
        } catch (Exception e) {
            // Dismissing on failure and returning the superclass dialog keeps the method from
            // returning null.
            dismiss();
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // Showing happens first; the analytics checks below never stop the dialog from appearing.
        super.show(manager, tag);

        // アナリティクス送信
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }

        String modelName = arguments.getString("args_model_name");
        if (modelName == null) {
            return;
        }

        Analytics analytics = Analytics.getInstance();
        // Logged once per show call with a count of 1.
        analytics.logEvent("ShowReplacePaperDialog1", modelName, 1L);
    }

    /**
     * Creates a new instance instead of setting arguments on this one; keys match what
     * onCreateDialog and show read.
     */
    public PaperSettingManualDialogFragment newInstance(@NonNull PaperSettingArgs paperSettingArgs) {
        PaperSettingManualDialogFragment fragment = new PaperSettingManualDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("args_model_name", paperSettingArgs.modelName);
        bundle.putString("args_paper_size", paperSettingArgs.paperSize);
        bundle.putString("args_paper_type", paperSettingArgs.paperType);

        fragment.setArguments(bundle);
        return fragment;
    }
}
