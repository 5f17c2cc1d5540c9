/*
 * Shows an agreement screen with two checkboxes, a detail link and an agree button, and routes
 * away once the user agrees, opens the details or presses back. onCreateView inflates the layout,
 * then onActivityCreated looks the views up through the hosting activity and registers this
 * fragment as the single click listener. The inherited mClickedFlg serializes input: every click
 * or back press sets it, and only checkbox and unrelated clicks clear it again, so after a
 * navigating action further clicks and back presses are ignored. Agreeing stores the current app
 * version code in preferences before navigating.
 */
package app.ui.eula;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.R;
import settings.PrefStore;
import l7.ScreenRouter;
import app.util.StringFormatter;
import app.version.AppVersionUtil;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.ErrorToastFragment;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

public class EulaCloudFragment extends ErrorToastFragment implements View.OnClickListener {

    /**
     * ボタン
     */
    public TextView agreeButton = null;

    /**
     * 詳細
     */
    public TextView detailView = null;

    /**
     * 同意チェックボックス
     */
    public CheckBox firstCheckBox = null;
    /**
     * Both boxes must be checked before the agree button is enabled; see onClick.
     */
    public CheckBox secondCheckBox = null;

    /**
     * ActivityがCreateされた時に呼ばれる。
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        CNMLACmnLog.outObjectInfo(2, this,
                "onActivityCreated", " savedInstanceState:" + savedInstanceState);
        // Without an attached activity no views can be found, so setup stops and no listeners are
        // registered.
        if (getActivity() == null) {
            return;
        }

        // The action bar view is searched inside the toolbar container; if found, it becomes the
        // support action bar with the application name as its title.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar_view).findViewById(R.id.actionbar_view);
        if (toolbar != null) {
            toolbar.setTitle(R.string.cgw_application_name);
            ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        }

        // 同意するボタンのView情報を取得
        agreeButton = getActivity().findViewById(R.id.eula_agreement_button_layout);
        // 詳細ボタンのView情報を取得
        detailView = getActivity().findViewById(R.id.eula_detail_text);
        // チェックボックスのView情報を取得
        firstCheckBox = getActivity().findViewById(R.id.eula_first_checkbox);
        // チェックボックスのView情報を取得
        secondCheckBox = getActivity().findViewById(R.id.eula_second_checkbox);

        // 更新ありメッセージ表示エリア
        LinearLayout updateMessageView = getActivity().findViewById(R.id.eula_update_message_area);
        // When an update is required, the message is shown and the agree button disabled until
        // both boxes are checked; otherwise only the message is hidden and the button keeps its
        // layout state.
        if (null != updateMessageView && null != agreeButton) {
            if (AppVersionUtil.isEulaUpdateRequired()) {
                updateMessageView.setVisibility(View.VISIBLE);
                agreeButton.setEnabled(false);
            } else {
                updateMessageView.setVisibility(View.GONE);
            }
        }

        if (getActivity() != null) {
            String eulaMessage = StringFormatter.format(getActivity(), getActivity().getString(R.string.cgw_appli_eula_first_title));
            String privacyMessage = StringFormatter.format(getActivity(), getActivity().getString(R.string.cgw_appli_eula_second_title));
            TextView firstTitle = getActivity().findViewById(R.id.eula_first_title);
            TextView secondTitle = getActivity().findViewById(R.id.eula_second_title);
            firstTitle.setText(eulaMessage);
            secondTitle.setText(privacyMessage);
        }

        // チェックボックスにクリックリスナを登録する
        if (firstCheckBox != null) {
            firstCheckBox.setOnClickListener(this);
        }

        if (secondCheckBox != null) {
            secondCheckBox.setOnClickListener(this);
        }

        // ボタンにリスナーを登録する
        if (agreeButton != null) {
            agreeButton.setOnClickListener(this);
        }

        // 詳細ボタンにリスナーを登録する
        if (detailView != null) {
            detailView.setOnClickListener(this);
        }

    }

    /**
     * onCreateView呼び出し時に呼ばれる。
     *
     * @param inflater           LayoutInflater
     * @param container          ViewGroup
     * @param savedInstanceState Bundle
     * @return View
     */
    @Override
    public final View onCreateView(@NonNull final LayoutInflater inflater,
                                   final ViewGroup container, final Bundle savedInstanceState) {
        CNMLACmnLog.outObjectMethod(3, this, "onCreateView");
        // Inflated without attaching to the container; the views inside are looked up later in
        // onActivityCreated.
        View view = inflater.inflate(R.layout.fragment_web_cloud_eula, container, false);

        return view;
    }

    /**
     * バックキーの処理。
     *
     * @return boolean
     */
    @Override
    public final boolean onBackKey() {
        CNMLACmnLog.outObjectMethod(2, this, "onBackKey");
        // A back press after a navigation is swallowed and still reported as handled.
        if (mClickedFlg) {
            return true;
        }
        mClickedFlg = true;
        // メインプレビュー画面以外から表示された場合はダミー画面に遷移する。
        navigateAfterEula();
        // Navigation is requested before the base back handling runs, and true is returned in both
        // branches, so the key is never passed on.
        super.onBackKey();
        return true;
    }

    /**
     * クリックリスナのコールバック。
     *
     * @param view View
     */
    @Override
    public final void onClick(final View view) {
        super.onClick(view);
        CNMLACmnLog.outObjectMethod(2, this, "onClick");

        // Ignores clicks while a previous action holds the flag, including every click after a
        // navigating one, since those never clear it.
        if (mClickedFlg) {
            return;
        }
        mClickedFlg = true;
        if (view.getId() == R.id.eula_agreement_button_layout) {
            // 同意遷移を行う
            // 同意したバージョンコードを保存する。
            PackageInfo pkgInfo = AppVersionUtil.getPackageInfo();

            // Without package info nothing is saved, but navigation still happens.
            if (null != pkgInfo) {
                int versionCode = pkgInfo.versionCode;
                SharedPreferences.Editor edit = PrefStore.prefs.edit();
                edit.putInt("EULA_CLOUD_VERSION_CODE", versionCode);
                // commit writes synchronously, so the stored version code is persisted before
                // navigation starts.
                edit.commit();
            }
            navigateAfterEula();
        } else if (view.getId() == R.id.eula_detail_text) {
            // The detail link navigates the same way as agreeing but stores no version code.
            navigateAfterEula();
        } else if (view.getId() == R.id.eula_first_checkbox || view.getId() == R.id.eula_second_checkbox) {
            // If any of the three views is missing, the click is ignored and the flag cleared so
            // later clicks still work.
            if (null == agreeButton || null == firstCheckBox || null == secondCheckBox) {
                mClickedFlg = false;
                return;
            }
            boolean firstChecked = firstCheckBox.isChecked();
            boolean secondChecked = secondCheckBox.isChecked();
            // Example: checking the first box and then the second enables the button; unchecking
            // either one disables it again.
            if (firstChecked && secondChecked) {
                agreeButton.setEnabled(true);
            } else {
                agreeButton.setEnabled(false);
            }

            // Checkbox clicks do not navigate, so the flag is released for the next click.
            mClickedFlg = false;
        } else {
            mClickedFlg = false;
        }
    }

    /**
     * ライフサイクルの onResume が呼び出されたときに通知を受け取る。
     */
    @Override
    public final void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectMethod(2, this, "onResume");
    }

    /**
     * ライフサイクルの onPause が呼び出されたときに通知を受け取る。
     */
    @Override
    public final void onPause() {
        super.onPause();
        CNMLACmnLog.outObjectMethod(2, this, "onPause");
    }

    @Override
    public final ScreenRouter.ScreenType getFragmentType() {
        return ScreenRouter.ScreenType.WEB_CLOUD_EULA_VIEW;
    }

    /**
     * Reads the navigator's current screen at call time and passes the hosting activity from
     * getActivity for either target.
     */
    public final void navigateAfterEula() {
        // メインプレビュー画面から表示された場合はメイン画面に、それ以外はダミー画面に戻す。
        if (ScreenRouter.navigator.currentScreen == ScreenRouter.ScreenType.MAIN_PREVIEW_VIEW) {
            ScreenRouter.navigator.navigate(getActivity(), ScreenRouter.ScreenType.MAIN_PREVIEW_VIEW, null, null);
        } else {
            ScreenRouter.navigator.navigate(getActivity(), ScreenRouter.ScreenType.DUMMY_VIEW, null, null);
        }
    }
}
