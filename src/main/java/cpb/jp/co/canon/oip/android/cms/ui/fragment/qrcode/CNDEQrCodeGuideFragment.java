/*
 * Shows a guide before QR code reading. The back title and the cancel button return to
 * AppContextHolder.previousScreen. The continue button opens the QR reading screen, first storing
 * "1" under the preference key "QrCodeGuide" if the "don't show again" box is checked. A listener
 * keeps dispChecked in step with the checkbox, and only the continue path reads it. The inherited
 * mClickedFlg drops double taps and repeated back presses.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.qrcode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseRenderingErrorHandlingFragment;

import util.ViewUtil;

import j8.AppContextHolder;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import l7.ScreenRouter;

import v6.PrefValueStore;

/**
 * QRコード読み込みガイド画面
 */
public class CNDEQrCodeGuideFragment extends CNDEBaseRenderingErrorHandlingFragment
        implements View.OnClickListener {
    /**
     * タイトル<戻る
     */
    @Nullable
    public LinearLayout titleLayout;
    /**
     * <ボタン
     */
    @Nullable
    public ImageView titleImage;
    /**
     * 値変更チェックボタン
     */
    @Nullable
    public CheckBox dispCheckBox;
    /**
     * 次回からこのメッセージを表示しないチェックボタンのチェック状態
     */
    public boolean dispChecked = false;
    /**
     * 中止ボタン
     */
    @Nullable
    public ImageView cancelButton;
    /**
     * 次に進むボタン
     */
    @Nullable
    public ImageView continueButton;

    @Override
    public ScreenRouter.ScreenType getFragmentType() {
        return ScreenRouter.ScreenType.QRCODE_GUIDE;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleLayout = getActivity().findViewById(R.id.readqrcode_guide_linear_title);
        titleImage = getActivity().findViewById(R.id.readqrcode_guide_img_title);
        dispCheckBox = getActivity().findViewById(R.id.readqrcode_guide_check_disp);
        cancelButton = getActivity().findViewById(R.id.readqrcode_guide_img_btn_cancel);
        continueButton = getActivity().findViewById(R.id.readqrcode_guide_img_btn_continue);
        //タッチリスナ用セレクタに戻す
        ViewUtil.setViewImage(titleImage, R.drawable.ic_common_navibtn_back);
        ViewUtil.setBackgroundResource(cancelButton, R.drawable.d_common_selector_footer_btn);
        ViewUtil.setBackgroundResource(continueButton, R.drawable.d_common_selector_footer_btn);
        // クリックリスナ登録
        if (titleLayout != null) {
            titleLayout.setOnClickListener(this);
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }
        if (continueButton != null) {
            continueButton.setOnClickListener(this);
        }
        if (dispCheckBox != null) {
            dispCheckBox.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                            // dispChecked is only read when continue is tapped, so toggling the
                            // box has no effect until then.
                            dispChecked = isChecked;
                        }
                    });
        }
    }

    @Override
    public boolean onBackKey() {
        // Back is consumed and ignored while a tap or an earlier back press is being handled.
        if (mClickedFlg) {
            return true;
        } else {
            // The flag is raised before backTo and is not lowered here, so further back presses
            // are dropped while the screen changes.
            mClickedFlg = true;
            return ScreenRouter.appStateHolder.backTo(AppContextHolder.previousScreen);
        }
    }

    @Override
    public void onClick(final View view) {
        // ダブルクリック防止
        if (mClickedFlg) {
            return;
        }
        mClickedFlg = true;
        // 中止、or 前画面に戻る
        if (view.getId() == R.id.readqrcode_guide_linear_title ||
                view.getId() == R.id.readqrcode_guide_img_btn_cancel) {
            // ダブルクリック防止状態だけ戻す
            mClickedFlg = false;
            // The flag must be lowered first: onBackKey returns at once while it is raised, so
            // without the reset cancel and the title would do nothing.
            onBackKey();
        }
        // 次に進む
        else if (view.getId() == R.id.readqrcode_guide_img_btn_continue) {
            // The preference is written only when the box is checked; continuing with it unchecked
            // leaves any earlier stored value as it was.
            if (dispChecked) {
                // 以後ガイド画面は表示しない
                PrefValueStore.setValue("QrCodeGuide", "1");
            }
            // QRコード読み込み画面へ
            ScreenRouter.appStateHolder.changeScreen(ScreenRouter.ScreenType.QRCODE_READING, null, null);
        } else {
            // ダブルクリック防止状態だけ戻す
            mClickedFlg = false;
        }
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.qrcode01_guide, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //ビットマップ解放処理
        ViewUtil.releaseImage(titleImage);
        ViewUtil.releaseImage(cancelButton);
        ViewUtil.releaseImage(continueButton);

        // The references are dropped after release so the destroyed views are not held.
        titleImage = null;
        cancelButton = null;
        continueButton = null;
    }
}
