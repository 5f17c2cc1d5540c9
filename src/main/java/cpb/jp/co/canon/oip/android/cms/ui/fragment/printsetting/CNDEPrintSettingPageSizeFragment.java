/*
 * Shows the page size and margin list of the print settings and applies a tap to the shared print
 * setting. onActivityCreated attaches a PageSizeAdapter to the list and has
 * PrintSettingsBuilder.buildSettingList fill it with the argument 3. onClick finds the tapped row
 * by the position stored in the button's tag. It then writes PageSize or toggles MarginType in
 * PrintSettingHolder.printSetting and rebuilds the list so it shows the new values. When
 * accessibility is enabled, extra steps run so that focus and radio state follow the tap.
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

import c7.PageSizeAdapter;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseRenderingErrorHandlingFragment;
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrintSetting;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import j8.AppContextHolder;

import l7.ScreenRouter;

import app.printing.settings.PrintSettingsBuilder;

import w6.PrintSettingHolder;

/**
 * Fragment 処理：プリント設定-印刷サイズとマージン.
 */
public class CNDEPrintSettingPageSizeFragment extends CNDEBaseRenderingErrorHandlingFragment
        implements View.OnClickListener {

    /**
     * メンバ変数：アダプタ.
     */
    public PageSizeAdapter adapter;

    /**
     * メンバ変数：一覧.
     */
    public ListView listView;

    @Override
    public ScreenRouter.ScreenType getFragmentType() {
        return ScreenRouter.ScreenType.PAPER_SIZE_SETTING_VIEW;
    }

    /**
     * The list view is kept in a field because onClick needs it for the accessibility refresh. The
     * divider is removed, and the adapter is filled before the first notify.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CNMLACmnLog.outObjectMethod(3,
                this, "onActivityCreated", "savedInstanceState:" + savedInstanceState);

        // メンバ変数にView設定

        listView = getActivity().findViewById(R.id.papersizesetting_listSetting);
        listView.setDivider(null);
        adapter = new PageSizeAdapter(AppContextHolder.context, this);
        listView.setAdapter(adapter);

        // データ更新
        PrintSettingsBuilder.buildSettingList(adapter, 3);

        // アダプタに表示を強制更新依頼
        adapter.notifyDataSetChanged();
    }

    /**
     * While a click is in progress the back key is consumed; otherwise it returns to the print
     * setting screen.
     */
    @Override
    public boolean onBackKey() {
        CNMLACmnLog.outObjectMethod(2, this, "onBackKey");
        if (mClickedFlg) {
            return true;
        }
        return ScreenRouter.appStateHolder.navigate(
                ScreenRouter.ScreenType.PRINT_SETTING_VIEW, null, null);
    }

    @Override
    public void onClick(View view) {
        CNMLACmnLog.outObjectMethod(2, this, "onClick");
        if (null == view) {
            return;
        }

        // 連打ガードチェック
        if (mClickedFlg) {
            return;
        }
        mClickedFlg = true;

        // Only the row button is handled; any other view just releases the guard.
        if (view.getId() == R.id.setting04_frame_row_button) {
            // 選択ボタン押下

            // 押下アイテムを取得
            CNMLSettingItem data = null;
            CNMLPrintSetting printSetting = PrintSettingHolder.printSetting;
            // The button's tag must hold the row position as an Integer, because it indexes
            // adapter.items, which buildSettingList fills.
            int position = (int) view.getTag();
            if (null != printSetting && null != adapter.items) {
                data = adapter.items.get(position);
            }
            if (null == data || null == printSetting || null == listView) {
                mClickedFlg = false;
                return;
            }

            // 値が一致するものを探して適用
            String key = data.getKey();
            // PageSize takes the tapped row's value, while MarginType ignores the row value and
            // flips the stored one. Min becomes Normal, and any other value, null included,
            // becomes Min.
            if ("PageSize".equals(key)) {
                printSetting.setValue("PageSize", data.getValue());
            } else if ("MarginType".equals(key)) {
                String oldValue = printSetting.getValue("MarginType");
                String newValue = "Min".equals(oldValue)
                        ? "Normal"
                        : "Min";
                printSetting.setValue("MarginType", newValue);
            }

            // アダプタに表示を強制更新依頼
            PrintSettingsBuilder.buildSettingList(adapter, 3);
            if (MainActivity.isAccessibilityEnabled()) {
                // 印刷サイズとマージン先頭アイテムクリック時
                // のみ可視状態を再設定し、読み上げ更新する。
                if (position == 0) {
                    // Only the first row gets this hide-and-show pass; other rows rely on the
                    // focus event sent after the notify.
                    listView.setVisibility(View.INVISIBLE);
                    listView.setVisibility(View.VISIBLE);
                }
            }
            adapter.notifyDataSetChanged();

            // 押下ビューにTYPE_VIEW_FOCUSEDイベント強制実行
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);

            if (MainActivity.isAccessibilityEnabled()) {
                // clickしたアイテムのラジオボタンにチェックを設定する
                RadioButton actualRadioButton = view.findViewById(
                        R.id.common01_radio_row07_print);
                if (actualRadioButton != null) {
                    // Only page size rows get their radio checked and accessibility-focused here;
                    // a margin tap skips this step.
                    if ("PageSize".equals(key)) {
                        // 選択ボタンのラジオボタンはTalkbackよりクリックされていないため、
                        // 手動でチェックする
                        actualRadioButton.setChecked(true);

                        // ラジオボタンにTYPE_VIEW_ACCESSIBILITY_FOCUSEDイベント強制実行する
                        actualRadioButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                    }
                }
            }

            // 連打チェック無効
            mClickedFlg = false;
        } else {
            // 連打チェック無効
            mClickedFlg = false;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting04_outputsize, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CNMLACmnLog.outObjectMethod(2, this, "onDetach");
        listView = null;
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
}
