/*
 * Shows the preview method setting as a list and switches it between Genie and Cloud on each tap.
 * onActivityCreated fills a PreviewMethodAdapter through PrintSettingsBuilder.buildSettingList
 * with the argument 9. onClick reads the CNMLSettingItem tag of the tapped view, writes the other
 * method into the shared PrintSettingHolder.printSetting and rebuilds the list. The inherited
 * mClickedFlg drops taps while one is being handled, and meanwhile the back key is consumed
 * without navigating.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.printsetting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ListView;

import androidx.annotation.NonNull;

import c7.PreviewMethodAdapter;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseRenderingErrorHandlingFragment;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrintSetting;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import j8.AppContextHolder;

import l7.ScreenRouter;

import app.printing.settings.PrintSettingsBuilder;

import w6.PrintSettingHolder;

/**
 * Fragment 処理：プリント設定-PreviewMethod.
 */
public class CNDEPrintSettingPreviewMethodFragment extends CNDEBaseRenderingErrorHandlingFragment
        implements View.OnClickListener {
    /**
     * メンバ変数：アダプタ.
     */
    public PreviewMethodAdapter adapter;

    @Override
    public ScreenRouter.ScreenType getFragmentType() {
        return ScreenRouter.ScreenType.PREVIEW_METHOD_SETTING_VIEW;
    }

    /**
     * Unlike the page size screen, the list view stays local because onClick never needs it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CNMLACmnLog.outObjectMethod(3,
                this, "onActivityCreated", "savedInstanceState:" + savedInstanceState);

        // メンバ変数にView設定
        ListView listView = getActivity().findViewById(R.id.previewmethod_listSetting);
        listView.setDivider(null);
        adapter = new PreviewMethodAdapter(AppContextHolder.context, this);
        listView.setAdapter(adapter);

        // データ更新
        PrintSettingsBuilder.buildSettingList(adapter, 9);

        // アダプタに表示を強制更新依頼
        adapter.notifyDataSetChanged();
    }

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

        // 押下アイテムを取得
        CNMLSettingItem data = null;
        // Views without a CNMLSettingItem tag release the guard and are ignored.
        if (view.getTag() instanceof CNMLSettingItem) {
            data = (CNMLSettingItem) view.getTag();
        }

        if (null == data) {
            mClickedFlg = false;
            return;
        }
        // 値が一致するものを探して適用
        String key = data.getKey();
        String value = data.getValue();
        CNMLPrintSetting printSetting = PrintSettingHolder.printSetting;

        // Only PreviewMethod items change anything, and without a print setting the tap changes
        // nothing; every path releases the guard.
        if ("PreviewMethod".equals(key)) {
            // メソッドボタン押下
            if (null != printSetting) {
                // The new value comes from the tapped row's tag, not the stored setting: Genie
                // gives Cloud, and any other value, null included, gives Genie.
                String newValue = "Genie".equals(value)
                        ? "Cloud" : "Genie";
                printSetting.setValue("PreviewMethod", newValue);

                // アダプタに表示を強制更新依頼
                PrintSettingsBuilder.buildSettingList(adapter, 9);
                // The list is rebuilt from the new setting before this notify, so the rows show
                // the switched method.
                adapter.notifyDataSetChanged();

                // 押下ビューにTYPE_VIEW_FOCUSEDイベント強制実行
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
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
        View view = inflater.inflate(R.layout.setting19_previewmethod, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CNMLACmnLog.outObjectMethod(2, this, "onDestroy");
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
