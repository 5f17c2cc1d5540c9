/*
 * Shows the staple setting as a single-choice list and saves the chosen row's value into the
 * current print setting under Staple. onActivityCreated binds a ChoiceSettingAdapter to the list
 * and fills it with PrintSettingsBuilder.buildJobSettings(adapter, 13). onClick stores the clicked
 * row's value, rebuilds the adapter with the same call and refreshes the list. When accessibility
 * is on, it also moves focus to the selected radio button. mClickedFlg keeps clicks from
 * overlapping and makes the back key do nothing while one is handled.
 */
package ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.print.settings.ChoiceSettingAdapter;
import app.printing.settings.PrintSettingsBuilder;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.ErrorToastFragment;
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import l7.ScreenRouter.ScreenType;
import static l7.ScreenRouter.ScreenNavigator;
import printsettings.GeniePrintSetting;
import printsettings.SettingsApplier;

import java.util.List;

/**
 * 印刷設定ステープル画面．
 *
 */
public class StapleSettingFragment extends ErrorToastFragment implements View.OnClickListener {

    /**
     * リストビュー
     */
    public ListView listView;
    /**
     * アダプタ画面ビュー
     */
    @Nullable
    public ChoiceSettingAdapter adapter;

    @Override
    public final ScreenType getFragmentType() {
        return ScreenType.STAPLE_SETTING_VIEW;
    }

    @Override
    public final View onCreateView(@NonNull final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_list_simple, container, false);
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        CNMLACmnLog.outObjectMethod(3,
                this, "onActivityCreated", "savedInstanceState:" + savedInstanceState);

        if (getActivity() == null) {
            return;
        }

        Toolbar toolbar = getActivity().findViewById(R.id.toolbar_638)
                .findViewById(R.id.includeMyToolbar_toolbar);
        if (toolbar != null) {
            // 画面名を設定
            toolbar.setTitle(R.string.ids_lbl_staple);

            // ツールバーを上書き
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }

        listView = getActivity().findViewById(R.id.commonListSimple_listView);

        // リストビューにアダプタを設定する．
        listView.setDivider(null);
        adapter = new ChoiceSettingAdapter(
                MyApplication.getAppContext(), this);
        listView.setAdapter(adapter);

        // Fills the adapter's items; onClick repeats this call after storing a value so the list
        // is rebuilt with the change.
        PrintSettingsBuilder.buildJobSettings(adapter, 13);
        adapter.notifyDataSetChanged(); // リスト更新
    }

    @Override
    public final void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectMethod(2, this, "onResume");
    }

    @Override
    public final void onPause() {
        super.onPause();
        CNMLACmnLog.outObjectMethod(2, this, "onPause");
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // Only the list reference is dropped; while listView is null, onClick stores nothing but
        // still clears the flag.
        listView = null;
    }

    /**
     * 戻るキーインタフェース
     */
    @Override
    public final boolean onBackKey() {
        CNMLACmnLog.outObjectMethod(2, this, "onBackKey");

        // Consumes the back key during a click, otherwise returns to the print setting screen.
        if (mClickedFlg) {
            return true;
        }
        return ScreenNavigator.switchScreen(getActivity(), ScreenType.PRINT_SETTING_VIEW, null, null);
    }

    @Override
    public final void onClick(final View view) {
        CNMLACmnLog.outObjectMethod(2, this, "onClick");

        if (view == null) {
            return;
        }

        if (mClickedFlg) {
            return;
        }
        mClickedFlg = true;

        switch (view.getId()) {
            // The row's tag is read as an Integer and used as the position in adapter.items, so
            // tags and list order must stay in step.
            case R.id.commonListSimple_btn: {
                GeniePrintSetting printSetting = SettingsApplier.currentSetting;
                // Without a current setting or a live list nothing is stored or redrawn.
                if (printSetting != null && listView != null) {
                    int index = (Integer) view.getTag();
                    List<CNMLSettingItem> settingItems = adapter.items;
                    if (settingItems != null) {
                        CNMLSettingItem item = settingItems.get(index);

                        // A null item at that position leaves Staple unchanged, yet the list is
                        // still rebuilt.
                        if (item != null) {
                            printSetting.setValue("Staple", item.getValue());
                        }
                    }

                    PrintSettingsBuilder.buildJobSettings(adapter, 13);

                    // Applies only when accessibility is on and the first row, index 0, was
                    // chosen.
                    if (MainActivity.isAccessibilityEnabled() && index == 0) {
                        // 画面表示をクリア後，リストを再表示する．
                        listView.setVisibility(View.INVISIBLE);
                        listView.setVisibility(View.VISIBLE);
                    }

                    adapter.notifyDataSetChanged(); // リスト更新

                    // Reports the clicked row as focused to accessibility services after the
                    // refresh.
                    view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);

                    // ラジオボタンを選択状態にしてフォーカスを移す．
                    if (MainActivity.isAccessibilityEnabled()) {

                        // The radio is searched inside the clicked row, so only that row's button
                        // is checked and given accessibility focus.
                        RadioButton radioBtn = view.findViewById(R.id.commonListSimpleRdSelection_rdBtn);

                        if (radioBtn != null) {
                            radioBtn.setChecked(true);
                            radioBtn.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                        }
                    }
                }
            }

            // Reached after the case block, so the flag is cleared for every row click whether or
            // not a value was stored.
            mClickedFlg = false;
            break;

            default:
                mClickedFlg = false;
                break;
        }
    }
}
