/*
 * Shows the print range choices as a list and writes the tapped choice into the shared print
 * setting (`PrintSettingHolder.printSetting`), setting the From and To pages to match. The choice
 * is also stored in `ErrorSourceHolder.instance.printRange`. Choosing "PrintRangeSelected" opens a
 * dialog with start and end page fields; its OK button is enabled only while 1 <= start <= end <=
 * the page count (99 when the count is unknown), and confirming writes the typed pages back.
 * `mClickedFlg` blocks repeated taps and the back key from the moment a row is tapped. It is
 * cleared on every path that opens no dialog, or when the range dialog is dismissed.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.printsetting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import c7.PrintRangeSettingAdapter;

import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDECustomDialog;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseRenderingErrorHandlingFragment;
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;

import j8.AppContextHolder;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrintSetting;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import dialoglistener.BaseDialogListener;

import l7.ScreenRouter;
import l7.ScreenRouter.ScreenType;

import app.printing.settings.PrintSettingsBuilder;

import cooperation.CooperationState;

import w6.PrintSettingHolder;

import w7.ErrorSourceHolder;

public class CNDEPrintSettingPrintRangeFragment extends
        CNDEBaseRenderingErrorHandlingFragment implements View.OnClickListener {
    public static final int DEFAULT_VALUE = 0;
    /**  プリントレンジリストビュー. */
    public ListView settingList;
    /**  プリントレンジアダプター. */
    public PrintRangeSettingAdapter rangeAdapter;

    @Override
    public ScreenType getFragmentType() {
        return ScreenType.PRINT_RANGE_SETTING_VIEW;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CNMLACmnLog.outObjectMethod(3, this,
                "onActivityCreated", "savedInstanceState:" + savedInstanceState);

        // The list is looked up through the activity, so the layout inflated in onCreateView must
        // already be attached when this runs.
        settingList = (ListView) getActivity().findViewById(
                R.id.printrangesetting_listSetting);
        settingList.setDivider(null);

        rangeAdapter = new PrintRangeSettingAdapter(
                AppContextHolder.context, this);
        settingList.setAdapter(rangeAdapter);

        // Fills the adapter's items from the current print setting; this must happen before
        // notifyDataSetChanged so the first draw shows the rows.
        PrintSettingsBuilder.buildSettingList(rangeAdapter,
                4);
        rangeAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onBackKey() {
        CNMLACmnLog.outObjectMethod(2, this, "onBackKey");

        // While a tap is being handled or the range dialog is open, back is consumed (returns
        // true) and no screen change happens.
        if (mClickedFlg) {
            return true;
        }
        return ScreenRouter.instance.changeView(
                ScreenType.PRINT_SETTING_VIEW, null, null);
    }

    @Override
    public void onClick(View v) {
        CNMLACmnLog.outObjectMethod(2, this, "onClick");
        if (v == null) {
            return;
        }
        if (mClickedFlg) {
            return;
        }
        // Set before any checks so a second tap is ignored at once; each exit below that opens no
        // dialog clears it again.
        mClickedFlg = true;
        if (v.getId() != R.id.setting06_frame_row_button) {
            mClickedFlg = false;
            return;
        }

        CNMLSettingItem printRangeItem = null;
        String printRangeValue = null;
        CNMLPrintSetting printSetting = PrintSettingHolder.printSetting;
        // The row's tag holds its index into the adapter's settingItems, which is used to find the
        // tapped choice.
        int position = (Integer) v.getTag();
        if (printSetting != null && rangeAdapter.settingItems != null) {
            printRangeItem = rangeAdapter.settingItems.get(position);
        }
        if (printRangeItem != null) {
            printRangeValue = printRangeItem.getValue();
        }
        // If there is no choice value, no print setting or the list was already released, the tap
        // is dropped and the flag is cleared.
        if ((printRangeValue == null) || (printSetting == null)
                || (settingList == null)) {
            mClickedFlg = false;
            return;
        }
        ErrorSourceHolder settings = ErrorSourceHolder.instance;
        settings.printRange = printRangeValue;

        if (printRangeValue.equals("PrintRangeAll")) {
            // For "PrintRangeAll", To becomes the page count, or 99 when the count is unknown. For
            // example, with 12 pages the range becomes 1 to 12.
            if (settings.isPageCountUnknown()) {
                printSetting.setValue("PrintRangeTo",
                        String.valueOf(99));
            } else {
                printSetting.setValue("PrintRangeTo",
                        String.valueOf(settings.getPageCount()));
            }
            printSetting.setValue("PrintRangeFrom",
                    "1");

        } else if (printRangeValue.equals("PrintRangeNowPage")) {
            // From is reset to 1 before To is written, then raised to the current page, so From
            // never exceeds To at any step. For example, with a range of 5 to 8 and current page
            // 3, the writes are From 1, To 3, From 3. The dialog's OK path uses the same order.
            int currentPage = CooperationState.currentPage;
            printSetting.setValue("PrintRangeFrom",
                    String.valueOf(1));
            printSetting.setValue("PrintRangeTo",
                    String.valueOf(currentPage));
            printSetting.setValue("PrintRangeFrom",
                    String.valueOf(currentPage));
        }
        // Rebuilds the row items so the list reflects the new range values.
        PrintSettingsBuilder
                .buildSettingList(rangeAdapter, 4);
        if (MainActivity.isAccessibilityEnabled()) {
            if (position == 0) {
                settingList.setVisibility(View.INVISIBLE);
                settingList.setVisibility(View.VISIBLE);
            }
        }
        rangeAdapter.notifyDataSetChanged();
        // Moves accessibility focus to the tapped row; with accessibility on, its radio button is
        // also checked and announced.
        v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        if (MainActivity.isAccessibilityEnabled()) {
            RadioButton radio = (RadioButton) v
                    .findViewById(R.id.common01_radio_row07_print);
            if (radio != null) {
                radio.setChecked(true);
                radio.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
            }
        }

        // Only a custom page range needs further input. The setting list has already been updated
        // with "PrintRangeSelected" before the dialog opens.
        if (printRangeValue.equals("PrintRangeSelected")) {
            if (PrintSettingHolder.printSetting == null) {
                mClickedFlg = false;
                return;
            }
            FragmentManager fragmentManager =
                    ScreenRouter.instance.getFragmentManager();
            // A dialog is opened only if a fragment manager exists and no dialog with this tag is
            // already shown; otherwise the flag is cleared so taps work again.
            if (fragmentManager != null
                        && (fragmentManager.findFragmentByTag(
                                "PRINT_RANGE_SETTING_TAG")
                                        == null)) {
                // The callback is an inner class, so it can reach rangeAdapter and clear
                // mClickedFlg when the dialog closes.
                CNDECustomDialog
                        .newInstanceById(
                                new
                                CNDEPrintSettingPrintRangeFragment.PrintRangeDialogCallback(),
                                R.string.gl_PaperRange, 0, R.string.gl_Ok,
                                R.string.gl_Cancel,
                                R.layout.setting12_pagerange, true)
                        .addFragmentAllowingStateLoss(fragmentManager,
                                "PRINT_RANGE_SETTING_TAG");
            } else {
                mClickedFlg = false;
            }
        } else {
            mClickedFlg = false;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting06_printrange, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CNMLACmnLog.outObjectMethod(2, this, "onDetach");
        // Releasing the list makes any later onClick stop at its null check without changing
        // settings.
        settingList = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        CNMLACmnLog.outObjectMethod(2, this, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectMethod(2, this, "onResume");
    }

    /**
     * プリントレンジダイアログ表示するクラス<br>.
     */
    public class PrintRangeDialogCallback extends BaseDialogListener
            implements
            CNDECustomDialog.DialogListener {

        /** 開始ページテキストビュー. */
        public EditText startEdit = null;

        /** 終了ページテキストビュー. */
        public EditText endEdit = null;

        /**
         * ダイアログ表示時処理<br>.
         * 及び、プリントレンジの範囲チェック(範囲があっていたら[OK]ボタン活性化)<br>.
         * .
         *
         * @param tag    特定するタグ.
         * @param dialog ダイアログ.
         */
        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {
            // Fills and validates only this fragment's range dialog. The two fields are kept in
            // the callback so onDialogDismissed can read them.
            if (tag == null) {
                return;
            }
            if (tag.equals("PRINT_RANGE_SETTING_TAG")
                    && dialog != null) {
                startEdit = (EditText) dialog
                        .findViewById(R.id.setting12_edit_start);
                endEdit = (EditText) dialog
                        .findViewById(R.id.setting12_edit_end);
                if ((startEdit != null) && (endEdit != null)) {
                    ErrorSourceHolder settings = ErrorSourceHolder.instance;
                    // The upper limit for the end page is 99 unless the page count is known. For
                    // example, with 12 pages, an end of 13 keeps OK disabled.
                    int maxPage = 99;
                    if (settings.isPageCountUnknown()) {
                        maxPage = 99;
                    } else {
                        maxPage = settings.getPageCount();
                    }
                    final Button okButton = dialog
                            .getButton(DialogInterface.BUTTON_POSITIVE);
                    // Final copies of the limit and the OK button are captured so both text
                    // watchers can use them.
                    final int mPageMax = maxPage;
                    startEdit.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {
                            // do nothing
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s,
                                                      int start,
                                                      int count, int after) {
                            // do nothing
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // -1 marks a field that is empty, not a number or (for the edited
                            // start field) written with a leading zero, and it fails the check
                            // below. With start "3", end "10" and a limit of 12, OK is enabled.
                            // With start "03", or an empty end field, OK is disabled.
                            int start = -1;
                            int end = -1;
                            try {
                                end = Integer.parseInt(endEdit
                                        .getText().toString());
                            } catch (NumberFormatException e) {
                            }
                            try {
                                int tmp = Integer.parseInt(s.toString());
                                // Any text starting with "0" is rejected, including "0" itself and
                                // "012", so start must be written as a plain positive number.
                                if (s.toString().startsWith("0")) {
                                    start = -1;
                                } else {
                                    start = tmp;
                                }
                            } catch (NumberFormatException e) {
                            }

                            if ((start > 0)
                                    && (start <= end) && (end <= mPageMax)) {
                                okButton.setEnabled(true);
                            } else {
                                okButton.setEnabled(false);
                            }
                        }
                    });

                    // Mirrors the start watcher: it reads start from the other field and applies
                    // the leading-zero rule to the end text being edited.
                    endEdit.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {
                            // do nothing
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s,
                                                      int start,
                                                      int count, int after) {
                            // do nothing
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            int start = -1;
                            int end = -1;
                            try {
                                start = Integer.parseInt(startEdit
                                        .getText().toString());
                            } catch (NumberFormatException e) {
                            }
                            try {
                                int tmp = Integer.parseInt(s.toString());
                                if (s.toString().startsWith("0")) {
                                    end = -1;
                                } else {
                                    end = tmp;
                                }
                            } catch (NumberFormatException e) {
                            }

                            // Same rule as the start watcher: start > 0, start <= end and end <=
                            // limit; otherwise OK stays disabled.
                            if ((start > 0)
                                    && (start <= end) && (end <= mPageMax)) {
                                okButton.setEnabled(true);
                            } else {
                                okButton.setEnabled(false);
                            }
                        }
                    });

                    // Prefills the fields from the current range. If From cannot be parsed, both
                    // stay 1. If only To fails, start keeps its parsed value and end stays 1.
                    CNMLPrintSetting printSetting = PrintSettingHolder.printSetting;
                    int end = 1;
                    int start = 1;
                    try {
                        start = Integer.parseInt(
                                printSetting.getValue(
                                        "PrintRangeFrom"));
                        end = Integer.parseInt(
                                printSetting.getValue(
                                        "PrintRangeTo"));
                    } catch (NumberFormatException e) {
                        CNMLACmnLog.out(e);
                    }

                    // setText fires the watchers: first the start watcher, then the end watcher,
                    // which decides the OK button's state when the dialog first appears.
                    startEdit.setText(String.valueOf(start));
                    endEdit.setText(String.valueOf(end));
                    // Selecting all text lets the user type over the prefilled numbers directly.
                    startEdit.selectAll();
                    endEdit.selectAll();
                }
            }
        }

        /**
         * ダイアログが破棄されたときの動作<br>.
         * .
         *
         * @param tag    特定するタグ.
         * @param button `0`:Cancelボタン, `1`:OKボタン, 詳しくは [CNDECustomDialog].
         */
        @Override
        public void onDialogDismissed(String tag, int button) {
            if (tag == null) {
                return;
            }
            if (tag.equals("PRINT_RANGE_SETTING_TAG")) {
                // Button 1 is OK; cancel leaves the setting unchanged and only clears the flag
                // below.
                if (button == 1) {
                    // Positiveボタンを押した場合、設定に反映する
                    if (startEdit != null && endEdit != null) {
                        try {
                            CNMLPrintSetting printSetting = PrintSettingHolder.printSetting;
                            // From is set to 1 first, then To, then the typed From, so From is
                            // never above To while the values change. The texts are stored exactly
                            // as typed, and OK can only be pressed while they passed the watchers'
                            // check.
                            printSetting.setValue(
                                    "PrintRangeFrom",
                                    "1");
                            // エンドを後からセットする
                            printSetting.setValue(
                                    "PrintRangeTo",
                                    endEdit.getText().toString());
                            printSetting.setValue(
                                    "PrintRangeFrom",
                                    startEdit.getText().toString());

                            // Redraws the list so the rows show the confirmed range.
                            if (rangeAdapter != null) {
                                rangeAdapter.notifyDataSetChanged();
                            }
                        } catch (NumberFormatException e) {
                        }
                    }
                }
                // Cleared on any dismissal of this dialog, whether OK or cancel, so taps and the
                // back key work again.
                mClickedFlg = false;
            }
        }
    }
}
