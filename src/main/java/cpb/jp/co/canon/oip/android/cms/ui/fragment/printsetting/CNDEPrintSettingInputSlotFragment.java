/*
 * Shows the choices for the print job's InputSlot as a single-choice list and stores the tapped
 * row's value in the shared PrintSettingHolder.printSetting. onActivityCreated attaches a
 * SettingItemAdapter and fills it through PrintSettingsBuilder.buildSettingList with selector 5. A
 * row tap reaches onClick, which saves the value, rebuilds the list with the same selector, and
 * gives accessibility focus to the row's radio button. mClickedFlg blocks overlapping taps and
 * makes back report as handled until the click finishes; otherwise back leads to the print setting
 * screen.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.printsetting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.annotation.NonNull;

import settingadapter.SettingItemAdapter;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseRenderingErrorHandlingFragment;
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;

import java.util.List;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrintSetting;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import j8.AppContextHolder;
import l7.ScreenRouter;
import app.printing.settings.PrintSettingsBuilder;
import w6.PrintSettingHolder;

public class CNDEPrintSettingInputSlotFragment extends CNDEBaseRenderingErrorHandlingFragment
        implements View.OnClickListener {

    /**
     * Cleared in onDestroy; onClick skips the update when it is null.
     */
    public ListView settingList;
    /**
     * onClick indexes its items with the row number found in the tapped view's tag.
     */
    public SettingItemAdapter adapter;

    @Override
    public ScreenRouter.ScreenType getFragmentType() {
        return ScreenRouter.ScreenType.PAPER_FEED_SETTING_VIEW;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        CNMLACmnLog.outObjectMethod(3, this, "onActivityCreated", "savedInstanceState:" + savedInstanceState);

        // Found through the activity, so the layout from onCreateView has to be attached by now.
        settingList = getActivity().findViewById(R.id.paperfeedsetting_listSetting);
        settingList.setDivider(null);
        // The fragment is handed to the adapter as the listener, which routes row taps to onClick.
        adapter = new SettingItemAdapter(AppContextHolder.context,this);
        settingList.setAdapter(adapter);
        // Selector 5 is used here and again in onClick so both builds produce the same list.
        PrintSettingsBuilder.buildSettingList(adapter, 5);
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.setting07_papersource, container, false);

        return view;
    }

    @Override
    public boolean onBackKey() {
        boolean ret;
        CNMLACmnLog.outObjectMethod(2, this, "onBackKey");
        // A pending click makes back a consumed no-op.
        if (mClickedFlg) {
            return true;
        }
        ret = ScreenRouter.AppStateHolder.navigate(ScreenRouter.ScreenType.PRINT_SETTING_VIEW,
                null, null);
        return ret;
    }

    @Override
    public void onClick(View view) {
        CNMLACmnLog.outObjectMethod(2, this, "onClick");
        if (view == null) {
            return;
        }

        // Ignores taps while one is in progress; each branch below sets the flag back to false.
        if (mClickedFlg) {
            return;
        }
        mClickedFlg = true;

        switch (view.getId()) {
            case R.id.common01_frame_row_button: {
                CNMLPrintSetting printSetting = PrintSettingHolder.printSetting;
                // Without a setting, or once onDestroy has run, no value is written, yet the flag
                // is still cleared.
                if (printSetting != null && settingList != null) {
                    // The tag has to be an Integer index; a tag of 0 picks items.get(0), the first
                    // row.
                    int position = (int) view.getTag();
                    List<CNMLSettingItem> items = adapter.items;
                    if (items != null) {
                        CNMLSettingItem settingItem = items.get(position);
                        if (settingItem != null) {
                            // 設定値が選択された場合
                            String valueTag = settingItem.getValue();
                            printSetting.setValue("InputSlot", valueTag);
                        }
                    }

                    // Building again after the write shows the newly chosen slot as checked.
                    PrintSettingsBuilder.buildSettingList(adapter, 5);
                    // アクセシビリティ有効時はリストを再描画させる
                    if (MainActivity.isAccessibilityEnabled()) {
                        // Applies to the first row only.
                        if (position == 0) {
                            settingList.setVisibility(View.INVISIBLE);
                            settingList.setVisibility(View.VISIBLE);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    // アクセシビリティ有効時は選択行のラジオボタンにフォーカスを通知する
                    if (MainActivity.isAccessibilityEnabled()) {
                        // Checks the radio button on the tapped row view itself instead of waiting
                        // for the rebind.
                        final RadioButton radioButton = view.findViewById(R.id.common01_radio_row07_print);
                        if (radioButton != null) {
                            radioButton.setChecked(true);
                            radioButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                        }
                    }
                }
                mClickedFlg = false;
                break;
            }
            default:
                mClickedFlg = false;
                break;
        }
    }

    // ライフサイクル

    @Override
    public void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectMethod(2, this, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        CNMLACmnLog.outObjectMethod(2, this, "onPause");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        CNMLACmnLog.outObjectMethod(2, this, "onDestroy");
        // Dropped here; onClick tests it for null first.
        settingList = null;
    }
}
