/*
 * Cloud EULA consent screen, built on the web base fragment. It inflates its layout, binds the
 * accept and decline texts and the terms and privacy check boxes, and shows the bottom bar only
 * while AppVersionUtil reports that acceptance is still required. Accept stays disabled until both
 * boxes are ticked. Pressing it stores the package versionCode under EULA_CLOUD_VERSION_CODE, then
 * routes on; decline and the back key route on without storing anything. proceedToNextScreen picks
 * the destination from ScreenRouter.currentScreen. The inherited mClickedFlg lets only the first
 * routing action through; check-box and unknown clicks reset it.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.web;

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

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import l7.ScreenRouter;
import l7.ScreenRouter.ScreenType;
import app.NfcStandbyManager;
import filename.FileNames;
import app.version.AppVersionUtil;
import v6.PrefValueStore;

/**
 * 【クラウド EULA 同意画面】
 */
public class CNDEWebCloudEulaFragment extends CNDEBaseWebFragment implements View.OnClickListener {
    public TextView acceptText = null;
    public TextView declineText = null;
    public CheckBox termsCheckBox = null;
    public CheckBox privacyCheckBox = null;

    /**
     * 画面種別を取得します。
     *
     * @return 画面種別
     */
    @Override
    public ScreenType getFragmentType() {
        return ScreenType.WEB_CLOUD_EULA_VIEW;
    }

    /**
     * Replaces the current screen based on where the user came from. The about screen and the
     * preview screen go back to themselves, and any other origin goes to the top screen.
     */
    public final void proceedToNextScreen() {
        final ScreenRouter router = ScreenRouter.instance;
        final ScreenType current = router.currentScreen;

        // アプリバージョン情報画面から遷移してきた場合は前画面に戻る
        if (current == ScreenType.ABT006_ABOUT_APPLICATION) {
            router.replace(ScreenType.ABT006_ABOUT_APPLICATION, null, null);
        } else if (current == ScreenType.MAIN_PREVIEW_VIEW) { // プレビュー画面から遷移してきた場合

            // NFC is restarted only while the cloud EULA is not yet accepted, and only when returning to the preview.
            if (AppVersionUtil.isEulaUpdateRequired()) {
                NfcStandbyManager.INSTANCE.startStandby();
            }

            // 実行中の画面がプレビュー画面の場合はプレビュー画面に戻る
            router.replace(ScreenType.MAIN_PREVIEW_VIEW, null, null);
        } else {
            // This covers every origin other than the two above, so the method always navigates
            // somewhere.
            router.replace(ScreenType.TOP001_TOP, null, null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CNMLACmnLog.outObjectInfo(2, this, "onActivityCreated", " savedInstanceState:" + savedInstanceState);

        // The views are looked up through the activity, not the fragment's own view, and may be
        // null, so each later use checks for null.
        this.acceptText = getActivity().findViewById(R.id.web02_text_cloud_eula_accept);
        this.declineText = getActivity().findViewById(R.id.web02_text_cloud_eula_decline);
        this.termsCheckBox = getActivity().findViewById(R.id.web02_check_termsOfUse);
        this.privacyCheckBox = getActivity().findViewById(R.id.web02_check_privacyStatement);

        LinearLayout layout = getActivity().findViewById(R.id.web02_bottombar);
        // The bottom bar is shown only while the cloud EULA is not yet accepted. Accept starts disabled until both
        // check boxes are ticked (see onClick).
        if (layout != null && this.acceptText != null) {
            if (AppVersionUtil.isEulaUpdateRequired()) {
                layout.setVisibility(View.VISIBLE);
                this.acceptText.setEnabled(false);
            } else {
                layout.setVisibility(View.GONE);
            }
        }

        if (getActivity() != null) {
            // Both labels come from filename string resources converted by
            // FileNames.getDisplayName, and are shown whether or not the bottom bar is visible.
            String eulaFilename = FileNames.getDisplayName(
                    getActivity(), getActivity().getString(R.string.use_filename));
            String privacyFilename = FileNames.getDisplayName(
                    getActivity(), getActivity().getString(R.string.privacy_filename));
            TextView eulaText = getActivity().findViewById(R.id.web02_txt_eula);
            TextView privacyText = getActivity().findViewById(R.id.web02_txt_privacy);
            eulaText.setText(eulaFilename);
            privacyText.setText(privacyFilename);
        }

        if (this.termsCheckBox != null) {
            // All four views share this fragment as their listener; onClick tells them apart by
            // id.
            this.termsCheckBox.setOnClickListener(this);
        }
        if (this.privacyCheckBox != null) {
            this.privacyCheckBox.setOnClickListener(this);
        }
        if (this.acceptText != null) {
            this.acceptText.setOnClickListener(this);
        }
        if (this.declineText != null) {
            this.declineText.setOnClickListener(this);
        }
    }

    @Override
    public boolean onBackKey() {
        CNMLACmnLog.outObjectMethod(2, this, "onBackKey");
        // If an earlier click or back press has already started routing, the key is consumed and
        // ignored, so only one navigation happens.
        if (mClickedFlg) {
            return true;
        }
        mClickedFlg = true;

        this.proceedToNextScreen();

        // super is called after routing; its false result is ignored and the key is always
        // reported as handled.
        super.onBackKey();

        return true;
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs before the duplicate-click guard, so it sees every click, including
        // ignored ones.
        super.onClick(v);

        CNMLACmnLog.outObjectMethod(2, this, "onClick");
        if (mClickedFlg) {
            return;
        }
        mClickedFlg = true;

        if (v.getId() == R.id.web02_text_cloud_eula_accept) {
            // 同意ボタン押下したらクラウド機能のEULA、プライバシーPolicy同意済みにする
            PackageInfo pInfo = AppVersionUtil.getPackageInfo();
            // With no package info, consent is not recorded but the screen still routes on, so the
            // EULA still counts as not accepted.
            if (pInfo != null) {
                int versionCode = pInfo.versionCode;
                SharedPreferences.Editor editor = PrefValueStore.preferences.edit();
                editor.putInt("EULA_CLOUD_VERSION_CODE", versionCode);
                // commit() writes synchronously, so the stored version code is on disk before
                // routing starts.
                editor.commit();
            }

            // 次画面へ遷移
            this.proceedToNextScreen();
        } else if (v.getId() == R.id.web02_text_cloud_eula_decline) {
            // 次画面へ遷移
            this.proceedToNextScreen();
        } else if (v.getId() == R.id.web02_check_termsOfUse
                || v.getId() == R.id.web02_check_privacyStatement) {
            // Each check-box click re-evaluates both boxes. For example, terms ticked and privacy
            // not gives true and false, so accept is disabled; ticking privacy then enables it.
            if (this.acceptText != null) {
                if (this.termsCheckBox != null && this.privacyCheckBox != null) {
                    boolean checked1 = this.termsCheckBox.isChecked();
                    boolean checked2 = this.privacyCheckBox.isChecked();
                    // 2つのチェックボックスにチェックが入っていれば「同意する」を押下できるようにする
                    if (checked1 && checked2) {
                        this.acceptText.setEnabled(true);
                    } else {
                        this.acceptText.setEnabled(false);
                    }
                }
            }

            // チェックボックスを押下したら、クリックフラグをfalseにする
            mClickedFlg = false;
        } else {
            // Clicks from any other view also reset the flag, so they cannot block a later accept
            // or decline.
            mClickedFlg = false;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CNMLACmnLog.outObjectMethod(3, this, "onCreateView");
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.web02_cloud_eula, container, false);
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
