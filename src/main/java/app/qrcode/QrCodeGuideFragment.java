/*
 * Shows the QR code reading guide and moves the user either back to the screen held in
 * SessionState.nextView or on to the QR reading screen. onCreateView inflates the layout, and
 * onActivityCreated then finds the toolbar, buttons and checkbox in the activity's view tree and
 * wires them to this fragment. The inherited click flag blocks repeated taps: back and next set
 * it, while cancel clears it before delegating to onBackKey. Pressing next with the checkbox
 * ticked stores "1" under the QrCodeGuide preference key.
 */
package app.qrcode;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import l7.ScreenRouter;
import app.network.SessionState;
import settings.PrefStore;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.BaseFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * QRコード読み取り説明画面を制御するクラス<br>
 *
 */
public class QrCodeGuideFragment extends BaseFragment implements View.OnClickListener
{
	/**
	 * チェックボックスの状態<br>
	 */
	public boolean checked = false;

	/**
	 * フラグメントの画面ID取得<br>
	 *
	 * @return 画面ID(QRCODE_GUIDE)
	 */
	@Override
	public final ScreenRouter.ScreenType getFragmentType() {
		return ScreenRouter.ScreenType.QRCODE_GUIDE;
	}

	/**
	 * ツールバーと各ボタンのリスナーを設定する<br>
	 *
	 */
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Activity activity = getActivity();
		// Views are looked up through the activity, so with no activity the method returns before
		// any listener is set.
		if ( activity == null ) { return; }
		View v = activity.findViewById( R.id.qrcode_guide_header );
		Toolbar toolbar = v.findViewById(R.id.toolbar);
		if ( toolbar != null ) {
			toolbar.setTitle(R.string.qrcp_setup_qrcode_guide_title);
			((AppCompatActivity)activity).setSupportActionBar(toolbar);
		}

		CheckBox checkBox = activity.findViewById(R.id.qrcode_guide_checkbox);
		TextView cancelAction = activity.findViewById(R.id.qrcode_guide_cancel);
		TextView nextAction = activity.findViewById(R.id.qrcode_guide_next);
		if (cancelAction != null) {
			cancelAction.setOnClickListener(this);
		}
		if (nextAction != null) {
			nextAction.setOnClickListener(this);
		}
		if (checkBox != null) {
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// This field is the only record of the checkbox state, and onClick reads it
					// when next is pressed.
					checked = isChecked;
				}
			});
		}
	}

	/**
	 * バックキー押下時の処理<br>
	 *
	 * @return 画面遷移の結果
	 */
	@Override
	public final boolean onBackKey() {
		// Once a navigation has started, further back presses return true without switching
		// screens again.
		if ( mClickedFlg ) { return true; }
		mClickedFlg = true;
		return ScreenRouter.ScreenNavigator.switchScreen(getActivity(), SessionState.nextView, null, null);
	}

	/**
	 * Viewのレイアウト実行<br>
	 *
	 * @param inflater      レイアウト設定に必要
	 * @param container     レイアウト設定に必要
	 * @param savedInstanceState レイアウト設定に必要
	 * @return View オブジェクト
	 */
	@Override
	public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.qrcode_guide_layout, container, false);

	}

	/**
	 * クリックイベント処理<br>
	 *
	 * @param v View
	 */
	@Override
	public final void onClick(View v) {
		if ( mClickedFlg ) { return; }
		mClickedFlg = true;
		if ( v.getId() == R.id.qrcode_guide_cancel ) {
			// The flag is cleared first because onBackKey returns early when the flag is already
			// set; onBackKey then sets it again.
			mClickedFlg = false;
			onBackKey();
		} else if ( v.getId() == R.id.qrcode_guide_next ) {
			if (checked == true) {
				PrefStore.saveString("QrCodeGuide", "1");
			}
			// The flag stays set after next, so later taps are ignored while the reading screen
			// opens.
			ScreenRouter.ScreenNavigator.switchScreen(getActivity(), ScreenRouter.ScreenType.QRCODE_READING, null, null);
		} else {
			// Clicks from any other view release the flag, so later taps still work.
			mClickedFlg = false;
		}
	}
}
