/*
 * Shows the staple options as a list of CNMLSettingItem rows and writes the tapped row's value
 * into the shared print setting under the Staple key. onActivityCreated binds a SettingItemAdapter
 * and fills it through PrintSettingsBuilder.buildSettingList(adapter, 13). onClick repeats that
 * rebuild after each change and, when accessibility is on, moves focus to the tapped row's radio
 * button. mClickedFlg guards against overlapping taps and makes back a no-op while set; otherwise
 * back returns to the print setting screen.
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
import androidx.annotation.Nullable;

import adapters.SettingItemAdapter;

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

/**
 * 印刷設定(ステープル処理設定)画面のフラグメントを定義します。<br>
 * ステープル処理の設定を行うための画面となります。
 *
 */
public class CNDEPrintSettingStapleFragment extends CNDEBaseRenderingErrorHandlingFragment
        implements View.OnClickListener {

    /** リストビュー */
    public ListView listSetting;
    /** アダプタ */
    @Nullable
    public SettingItemAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CNMLACmnLog.outObjectMethod(3, this, "onActivityCreated", "savedInstanceState:" + savedInstanceState);
        // No null checks here: the activity and the staplesetting list view must exist when this
        // runs.
        listSetting = getActivity().findViewById(R.id.staplesetting_listSetting);
        listSetting.setDivider(null);

        adapter = new SettingItemAdapter(AppContextHolder.context, this);
        listSetting.setAdapter(adapter);

        // アダプタの更新をかける
        PrintSettingsBuilder.buildSettingList(adapter, 13);
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting24_staple, container, false);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        CNMLACmnLog.outObjectMethod(2, this, "onDestroy");
        listSetting = null;
    }

    @Override
    public ScreenRouter.ScreenType getFragmentType() {
        return ScreenRouter.ScreenType.STAPLE_SETTING_VIEW;
    }

    @Override
    public boolean onBackKey() {
        CNMLACmnLog.outObjectMethod(2, this, "onBackKey");
        if (mClickedFlg) {
            return true;
        }

        return ScreenRouter.AppStateHolder
                .changeScreen(ScreenRouter.ScreenType.PRINT_SETTING_VIEW, null, null);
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
        mClickedFlg = true;

        // Only the row button id is handled; taps on any other view just clear the flag.
        switch (v.getId()) {
            case R.id.common01_frame_row_button:
                // 印刷設定を取得する
                CNMLPrintSetting printSetting = PrintSettingHolder.printSetting;
                // Both the setting and the list must be present. Otherwise nothing changes and
                // only the flag is cleared below.
                if ((printSetting != null) && (listSetting != null)) {
                    // リストアイテムの取得
                    int position = (Integer) v.getTag();
                    List<CNMLSettingItem> items = adapter.items;
                    if (items != null) {
                        CNMLSettingItem item = items.get(position);
                        if (item != null) {
                            // 印刷設定に選択された値を反映する
                            printSetting.setValue("Staple", item.getValue());
                        }
                    }
                    // アダプタの更新をかける
                    PrintSettingsBuilder.buildSettingList(adapter, 13);

                    // 一度非表示にして、再度表示しなおします。
                    if (MainActivity.isAccessibilityEnabled()) {
                        // Only the first row gets the hide-and-show cycle, and only when
                        // accessibility is enabled.
                        if (position == 0) {
                            listSetting.setVisibility(View.INVISIBLE);
                            listSetting.setVisibility(View.VISIBLE);
                        }
                    }

                    // Notifying after the rebuild makes the list redraw with the newly selected
                    // value.
                    adapter.notifyDataSetChanged();
                    v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);

                    if (MainActivity.isAccessibilityEnabled()) {
                        // RadioButtonにフォーカスを移す
                        RadioButton radioButton = v.findViewById(R.id.common01_radio_row07_print);
                        if (radioButton != null) {
                            // Checks the radio button inside the tapped view directly and sends it
                            // accessibility focus.
                            radioButton.setChecked(true);
                            radioButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                        }
                    }
                }

                // Cleared on every path through this case, whether or not a value was saved.
                mClickedFlg = false;
                break;
            default:
                mClickedFlg = false;
        }
    }

}
