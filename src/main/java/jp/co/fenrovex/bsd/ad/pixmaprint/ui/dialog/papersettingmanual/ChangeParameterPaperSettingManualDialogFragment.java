/*
 * Builds a dialog that cannot be cancelled and that shows the selected paper size and media type,
 * read from the arguments that newInstance packs from a PaperSettingArgs. Both buttons get a
 * DialogButtonClickListener sharing the activity-scoped PaperSettingViewModel and the "never show"
 * check box. The positive one also gets the argument bundle, and the negative one gets this
 * fragment. show logs an analytics event with the model name and skips it when the arguments or
 * the name are absent. If building throws, the fragment dismisses itself and the default dialog is
 * returned.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog.papersettingmanual;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import bc.DialogButtonClickListener;
import bc.PaperSettingViewModel;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import u9.Analytics;

import za.PaperSettingArgs;

/**
 * 用紙設定説明画面のダイヤログクラス
 */
public class ChangeParameterPaperSettingManualDialogFragment extends DialogFragment {

    public static final int INITIAL_VALUE = 0;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        try {
            final Context context = requireContext();
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // With cancelling off, the back key and touches outside do not close the dialog, so
            // the user has to pick a button.
            setCancelable(false);
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // 選択している用紙情報を取得
            Bundle bundle = getArguments();
            // A null argument bundle throws here and lands in the catch below; a missing key only
            // gives null.
            final String paperType = bundle.getString(
                    "args_paper_type");
            final String paperSize = bundle.getString(
                    "args_paper_size");

            // The view is inflated with no parent because it is attached later through setView, so
            // the lint warning about a null root is suppressed.
            @SuppressLint("InflateParams")
            View v = inflater.inflate(R.layout.dialog_paper_setting_manual, null);

            // 用紙情報の設定
            String userSetting = getString(R.string.n7_7_size) + ":" + paperSize + "\n" +
                    getString(R.string.n7_8_media) + ":" + paperType;

            // Example: size A4 and type Plain give two lines, the size label then ":A4", and the
            // media label then ":Plain", with labels from string resources.
            TextView tvPaperSet = v.findViewById(R.id.paper_settings);
            tvPaperSet.setText(userSetting);

            // チェックボックス設定
            final CheckBox chkBox = v.findViewById(R.id.checkbox_never_show);
            // The check box is made visible here whatever the layout declares, and the same
            // instance is handed to both button listeners.
            chkBox.setVisibility(View.VISIBLE);

            // Activityと同じViewModelを扱う
            final PaperSettingViewModel paperSettingViewModel = new ViewModelProvider(
                    requireActivity()).get(PaperSettingViewModel.class);

            // Both listeners take the view model and check box; the third argument differs, the
            // bundle here and this fragment for the negative button.
            builder.setPositiveButton(R.string.n69_28_yes,
                    new DialogButtonClickListener(paperSettingViewModel, chkBox, bundle));

            builder.setNegativeButton(R.string.n69_29_no,
                    new DialogButtonClickListener(this, paperSettingViewModel, chkBox));

            AlertDialog dialog = builder.create();
            // The content view is set on the built dialog, which must happen before it is shown.
            dialog.setView(v);

            return dialog;
        } catch (Exception e) {
            // On any failure the fragment dismisses itself, and the default DialogFragment dialog
            // is returned so the method still returns a Dialog.
            dismiss();
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // The superclass call comes first, so the dialog is still shown even when a check below
        // returns early.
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
        // ShowReplacePaperDialog2 sets this dialog apart from the one that logs
        // ShowReplacePaperDialog1, counting 1 per show.
        analytics.logEvent("ShowReplacePaperDialog2", modelName, 1L);
    }

    /**
     * Returns a new fragment rather than changing this one, storing the three values under the
     * keys that onCreateDialog and show read back.
     */
    public ChangeParameterPaperSettingManualDialogFragment newInstance(
            @NonNull PaperSettingArgs paperSettingArgs) {
        ChangeParameterPaperSettingManualDialogFragment fragment =
                new ChangeParameterPaperSettingManualDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("args_model_name", paperSettingArgs.modelName);
        bundle.putString("args_paper_size", paperSettingArgs.paperSize);
        bundle.putString("args_paper_type", paperSettingArgs.paperType);

        fragment.setArguments(bundle);
        return fragment;
    }
}
