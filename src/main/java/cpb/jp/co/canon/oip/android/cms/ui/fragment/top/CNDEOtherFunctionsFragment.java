/*
 * Shows a reorderable list of extra functions loaded from SplashSettingsStore and starts the flow
 * for the tapped entry: send settings, print release, direct connection, BLE login or remote
 * connection, or toggling a per-item ON/OFF preference. The inherited mClickedFlg blocks new taps
 * until a flow finishes or is abandoned. Device-bound flows check the default device and Wi-Fi
 * address, then start device tracking with a request type kept in pendingType under stateLock; the
 * tracking callback leads on to a device update. Print release continues through requestLogin and
 * the PrinterListener callbacks. Permission-gated flows resume in allowedPermission with request
 * codes 4, 5 and 6, and the wait overlay is always changed through the main-thread handler.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.top;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.Analytics;
import device.PrinterDevice;
import j8.AppContextHolder;
import app.PrintFlags;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEAlertDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDECustomDialog;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseFragment;
import dialoglistener.BaseDialogListener;
import n7.DialogShower;
import device.session.RemotePrinter;
import device.session.RemotePrinter.PrinterListener;
import feature.FeatureUtil;
import functions.DeviceUpdateReceiver;
import fragmenthelper.SplashSettingsStore;
import itemtouch.ItemMoveListener;
import itemtouch.ItemTouchCallback;
import v4.LocationPermissionUtil;
import auth.AuthStatus;
import otherfunctions.OtherFunctionsAdapter;
import otherfunctions.OtherFunctionsAdapter.Item;
import v6.PrefValueStore;
import settings.SecurePrefs;
import settings.UserInfo;
import power.PowerStatus;
import l7.ScreenRouter;
import l7.ScreenRouter.ScreenType;
import wifisetup.WifiUtil;
import analytics.AnalyticsLogger;
import print.ui.DialogUtils;
import util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * その他の機能フラグメントです。
 */
public class CNDEOtherFunctionsFragment extends CNDEBaseFragment implements View.OnClickListener, PrinterListener, ItemMoveListener {
	/** 処理種別の初期値 */
	public static final int DEFAULT_REQUEST = 0;
	/** 排他制御用オブジェクト */
	public final Object stateLock = new Object();
	/** 待ちの表示操作用 */
	@Nullable
	public ViewGroup waitView;

	/** 戻るボタン配置レイアウト */
	@Nullable
	public LinearLayout titleLayout;
	/** 戻るボタン配置レイアウトイメージ */
	@Nullable
	public ImageView titleImage;
	/** 戻るボタン配置レイアウトテキスト */
	@Nullable
	public TextView descriptionText;
	/** 編集ボタン配置レイアウトイメージ */
	@Nullable
	public ImageView editImage;

	/** 設定値読み書き用 */
	public final SplashSettingsStore settingsStore = new SplashSettingsStore();

	/** 順番保存を行うためのTouchHelper */
	@Nullable
	public ItemTouchHelper itemTouchHelper;
	/** リストビュー用アダプタ */
	@Nullable
	public OtherFunctionsAdapter adapter;
	/** リストビュー */
	@Nullable
	public RecyclerView recyclerView;

	/** 処理種別 */
	public int pendingType = DEFAULT_REQUEST;
	/** トラッキング中フラグ */
	public boolean trackingStarted = false;
	/** 待ち更新用handler */
	public final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * 待ち画面の表示状態を設定します。
	 */
	public static void setWaitVisibility(final CNDEOtherFunctionsFragment fragment, final int visibility) {
		// Posting to a handler bound to the main looper lets tracking and login callbacks change
		// the overlay from any thread; the change happens later, not during this call.
		fragment.mainHandler.post(new WaitVisibilityRunnable(fragment, visibility));
	}

	/**
	 * プリントリリースエラーダイアログを表示します。
	 * @param resId 文字列ID
	 */
	public final void showReleaseAlert(final int resId) {
		FragmentManager manager = ScreenRouter.appState.getFragmentManager();
		// No fragment manager means no alert is shown at all.
		if (manager == null) return;
		Fragment fragment = manager.findFragmentByTag("TOP_PRINT_RELEASE_ALERT_TAG");
		// At most one release alert exists at a time: while a fragment with this tag is present,
		// further requests are dropped, even ones with a different message.
		if (fragment == null) {
			CNDEAlertDialog newFragment = CNDEAlertDialog.newInstanceById(new ReleaseAlertListener(), resId, R.string.gl_Ok, 0, true);
			newFragment.addFragmentAllowingStateLoss(manager, "TOP_PRINT_RELEASE_ALERT_TAG");
		}
	}

	/**
	 * プリントリリースエラーに対するコールバッククラスです。
	 */
	public class ReleaseAlertListener extends BaseDialogListener implements CNDEAlertDialog.DialogListener {
		/**
		 * ダイアログ表示時の処理です。
		 * @see CNDEAlertDialog.DialogListener#onDialogShown(String, AlertDialog)
		 */
		@Override
		public void onDialogShown(String tag, AlertDialog dialog) {}

		/**
		 * ボタン押下時の処理です。
		 * @see CNDEAlertDialog.DialogListener#onDialogDismissed(String, int)
		 */
		@Override
		public void onDialogDismissed(String tag, int which) {
			// Dismissal ends the whole print-release attempt: the overlay is hidden, taps are
			// allowed again and pendingType returns to 0.
			setWaitVisibility(CNDEOtherFunctionsFragment.this, View.INVISIBLE);
			mClickedFlg = false;
			resetTrackingState();
		}
	}

	public CNDEOtherFunctionsFragment() {
		// The SecurePrefs is created only for its construction side effects and is not
		// kept.
		super();
		// 生成時の初期化処理を実行します（インスタンスは保持しません）
		new SecurePrefs();
	}

	/**
	 * アクティビティ生成時にインスタンス化したい内容を設定します。
	 * @see CNDEBaseFragment#onActivityCreated(Bundle)
	 */
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		CNMLACmnLog.outObjectInfo(2, this, "onActivityCreated", " savedInstanceState:" + savedInstanceState);
		Analytics.resetState();

		// The views come from the activity's layout, not the fragment's own view, and any of them
		// may be missing, so later code null-checks each one.
		titleLayout = (LinearLayout)getActivity().findViewById(R.id.top02_other_functions_linear_title);
		titleImage = (ImageView)getActivity().findViewById(R.id.top02_other_functions_img_title);
		descriptionText = (TextView)getActivity().findViewById(R.id.top02_other_functions_text_description);
		editImage = (ImageView)getActivity().findViewById(R.id.top02_img_edit);
		waitView = (ViewGroup)getActivity().findViewById(R.id.otherFunctions_include_wait);

		ViewUtil.setImageResource(titleImage, R.drawable.ic_common_navibtn_back);
		ViewUtil.setImageResource(editImage, R.drawable.d_doc003_selector_edit);

		// Clears the app-wide selected device each time the activity is created.
		AppContextHolder.selectedDevice = null;

		if (titleLayout != null) {
			titleLayout.setOnClickListener(this);
		}
		if (editImage != null) {
			editImage.setOnClickListener(this);
		}

		ScreenRouter.ScreenType type = ScreenRouter.ScreenType.TOP001_TOP;
		AppContextHolder.currentScreen = type;
	}

	/**
	 * 戻るキー押下時の処理を設定します。
	 * @see CNDEBaseFragment#onBackKey()
	 */
	@Override
	public boolean onBackKey() {
		CNMLACmnLog.outObjectMethod(2, this, "onBackKey");
		// While a flow is running, the back key is consumed and nothing else happens; in every
		// path this method returns true.
		if (mClickedFlg) {
			return true;
		}
		mClickedFlg = true;
		handleBackAction();
		super.onBackKey();
		return true;
	}

	/**
	 * View生成時の処理を設定します。
	 * @see CNDEBaseFragment#onCreateView(LayoutInflater,ViewGroup,Bundle)
	 */
	@Override
	public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		CNMLACmnLog.outObjectMethod(3, this, "onCreateView");
		return inflater.inflate(R.layout.top02_other_functions, container, false);
	}

	/**
	 * View生成後の処理を設定します。
	 * @see CNDEBaseFragment#onViewCreated(View,Bundle)
	 */
	@Override
	public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The fragment is passed in twice, once as click listener and once as item-move listener,
		// so row taps come back to onClick.
		adapter = new OtherFunctionsAdapter(this, settingsStore.loadItems(getActivity()), this);
		recyclerView = (RecyclerView)view.findViewById(R.id.top02_recycler_other_functions);
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(adapter);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);

		// Only String values with non-null keys go into deviceMap; if there are none, deviceMap
		// stays null and the list gets no header. For example, one stored String entry gives a
		// header made of the connecting text followed by that device's name.
		Map<String, ?> devices = AppContextHolder.context.getSharedPreferences("DirectConnectingDevice", Context.MODE_PRIVATE).getAll();
		HashMap<String, String> deviceMap = null;
		for (Map.Entry<String, ?> entry : devices.entrySet()) {
			String k = entry.getKey();
			Object v = entry.getValue();
			if (k != null && v instanceof String) {
				if (deviceMap == null) deviceMap = new HashMap<String, String>();
				deviceMap.put(k, (String)v);
			}
		}

		if (deviceMap != null) {
			CNMLDevice device = new PrinterDevice(deviceMap);
			String header = getString(R.string.gl_DirectConnectionConnecting) + device.getDeviceName();
			adapter.headerText = header;
			adapter.notifyDataSetChanged();
		}

		// Drag-to-reorder is handled by ItemTouchCallback, which wraps the same adapter.
		ItemTouchCallback callback = new ItemTouchCallback(adapter);
		itemTouchHelper = new ItemTouchHelper(callback);
		itemTouchHelper.attachToRecyclerView(recyclerView);
	}

	/**
	 * OnResume時の処理を設定します。
	 * @see CNDEBaseFragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		CNMLACmnLog.outObjectMethod(2, this, "onResume");
	}

	/**
	 * OnPause時の処理を設定します。
	 * @see CNDEBaseFragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		CNMLACmnLog.outObjectMethod(2, this, "onPause");
	}

	/**
	 * Destroy時のリソース解放を行います。
	 * @see CNDEBaseFragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		CNMLACmnLog.outObjectMethod(2, this, "onDestroy");
		// Only the title image is released here; the other view fields keep their references.
		ViewUtil.releaseImage(titleImage);
		titleImage = null;
	}

	/**
	 * クリック時の処理を設定します。
	 * @see CNDEBaseFragment#onClick(View)
	 */
	@Override
	public void onClick(final View v) {
		super.onClick(v);
		CNMLACmnLog.outObjectMethod(2, this, "onClick");

		// Each branch below either starts an asynchronous flow that clears the guard later or
		// clears it before returning.
		if (mClickedFlg) return;
		mClickedFlg = true;

		final int viewId = v.getId();
		if (viewId == R.id.top02_other_functions_linear_title) {
			// Outside edit mode, handleBackAction leaves the guard set, since it either navigates
			// away or waits for a running tracking request.
			handleBackAction();
		} else if (viewId == R.id.top02_img_edit) {
			if (adapter != null) {
				// Toggles edit mode, then refreshes both the list rows and the header views so
				// they match.
				adapter.editMode = !adapter.editMode;
				adapter.notifyDataSetChanged();
				updateEditModeViews();
			}
			mClickedFlg = false;
		} else if (viewId == R.id.top02_vg_other_function) {
			// Row views carry their Item as the view tag.
			Object obj = v.getTag();
			if (obj == null) {
				return;
			}
			mClickedFlg = true;
			if (obj instanceof Item) {
				int resid = ((Item)obj).labelResId;
				CNMLDevice device = CNMLDeviceManager.getDefaultDevice();
				if (resid == R.string.gl_SendSetting) {
					// In selected-printer mode, send settings needs a default device that was not
					// registered manually and a non-empty Wi-Fi IP address; only then does
					// tracking start with type 4.
					if (DialogUtils.isSelectedPrinterMode()) {
						if (device == null) {
							showAlert("TOP_DEVICE_NOT_SELECTED_ALERT_TAG", R.string.ms_DeviceNotSelected);
						} else {
							if (device.isManuallyRegister()) {
								showAlert("TOP_DEVICE_NOT_SELECTED_ALERT_TAG", R.string.ms_SendPrinterNotSupported);
							} else if (CNMLJCmnUtil.isEmpty(WifiUtil.getIpAddress())) {
								showAlert("TOP_NO_CONNECTION_ALERT_TAG", R.string.ms_DeviceStatus_NoConnection);
							} else {
								mClickedFlg = true;
								Analytics.startEvent("deviceCommunicating");
								settingViewWait(View.VISIBLE);
								startDeviceTracking(4);
							}
						}
					} else {
						// Otherwise the location pair is needed unless feature 9 is restricted,
						// and the camera unless feature 2 is restricted. With both restricted the
						// list is empty and the flow continues at once; if any listed permission
						// is missing, the whole list is requested under code 4.
						ArrayList<String> requiredPermissions = new ArrayList<>();
						if (!FeatureUtil.isRestricted(9, getActivity())) {
							requiredPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
							requiredPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
						}
						if (!FeatureUtil.isRestricted(2, getActivity())) {
							requiredPermissions.add(Manifest.permission.CAMERA);
						}
						if (requiredPermissions.size() == 0) {
							allowedPermission(4);
						} else {
							boolean allowed = true;
							for (String permission : requiredPermissions) {
								if (!isAllowedPermission(permission)) {
									allowed = false;
									break;
								}
							}
							if (allowed) {
								allowedPermission(4);
							} else {
								requestPermission(requiredPermissions.toArray(new String[0]), 4);
							}
						}
					}
				} else if (resid == R.string.gl_PrintRelease) {
					// Print release makes the same device, manual-registration and IP checks, then
					// starts tracking with type 3.
					if (device == null) {
						showAlert("TOP_DEVICE_NOT_SELECTED_ALERT_TAG", R.string.ms_DeviceNotSelected);
					} else {
						if (device.isManuallyRegister()) {
							showAlert("TOP_DEVICE_NOT_SELECTED_ALERT_TAG", R.string.ms_PrintReleaseNotSupported);
						} else if (CNMLJCmnUtil.isEmpty(WifiUtil.getIpAddress())) {
							showAlert("TOP_NO_CONNECTION_ALERT_TAG", R.string.ms_DeviceStatus_NoConnection);
						} else {
							mClickedFlg = true;
							settingViewWait(View.VISIBLE);
							Analytics.startEvent("deviceCommunicating");
							startDeviceTracking(3);
						}
					}
				} else if (resid == R.string.gl_DirectConnection) {
					// The guard is cleared before the permission step. Fine location is queried
					// only when coarse is granted, so isFine is false whenever isCoarse is.
					mClickedFlg = false;
					boolean isCoarse = isAllowedPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
					boolean isFine = isCoarse && isAllowedPermission(Manifest.permission.ACCESS_FINE_LOCATION);
					if(isCoarse && isFine) {
						allowedPermission(5);
					} else {
						String[] permissions = new String[2];
						permissions[0] = Manifest.permission.ACCESS_COARSE_LOCATION;
						permissions[1] = Manifest.permission.ACCESS_FINE_LOCATION;
						requestPermission(permissions, 5);
					}
				} else if (resid == R.string.gl_BLELogin) {
					// Same permission gate as direct connection, but resuming under request code
					// 6.
					mClickedFlg = false;
					boolean isCoarse = isAllowedPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
					boolean isFine = isCoarse && isAllowedPermission(Manifest.permission.ACCESS_FINE_LOCATION);
					if(isCoarse && isFine) {
						allowedPermission(6);
					} else {
						String[] permissions = new String[2];
						permissions[0] = Manifest.permission.ACCESS_COARSE_LOCATION;
						permissions[1] = Manifest.permission.ACCESS_FINE_LOCATION;
						requestPermission(permissions, 6);
					}
				} else if (resid == R.string.gl_RemoteConnection) {
					// Remote connection only shows a confirmation here; tracking with type 5
					// starts from AlertResultListener if the user confirms.
					if (device == null) {
						showAlert("TOP_DEVICE_NOT_SELECTED_ALERT_TAG", R.string.ms_DeviceNotSelected);
					} else if (CNMLJCmnUtil.isEmpty(WifiUtil.getIpAddress())){
						CNMLACmnLog.outObjectInfo(3, this, "showVncViewer", "[通信エラー]VNCボタンのタップ");
						showAlert("TOP_NO_CONNECTION_ALERT_TAG", R.string.ms_DeviceStatus_NoConnection);
					} else {
						FragmentManager manager = ScreenRouter.appState.getFragmentManager();
						if (manager == null) return;
						Fragment fragment = manager.findFragmentByTag("VNC_VIEWER_CONNECTION_NOTE_ALERT_TAG");
						if (fragment == null) {
							CNDEAlertDialog newFragment
								= CNDEAlertDialog.newInstanceById(
									new AlertResultListener(),
									R.string.ms_RemoteConnectionStart,
									R.string.gl_Connect, R.string.gl_Cancel, true);
							DialogShower.show(manager, newFragment, "VNC_VIEWER_CONNECTION_NOTE_ALERT_TAG");
						}
					}
				} else {
					mClickedFlg = false;
				}
			} else {
				mClickedFlg = false;
			}
		} else if (viewId == R.id.top02_checkbox_shortcut || viewId == R.id.top02_animator_mode) {
			Object obj = v.getTag();
			if (obj instanceof Item) {
				Item item = (Item)obj;
				SplashSettingsStore settingsStore = this.settingsStore;
				int resId = item.labelResId;
				String nextValue;

				final StringBuilder keyBuilder = new StringBuilder();
				keyBuilder.append(item.prefKey);
				keyBuilder.append("Value");
				final String prefKey = keyBuilder.toString();

				final String current = settingsStore.prefStore.getString(prefKey);
				boolean isChecked;
				if ("ON".equals(current)) {
					nextValue = "OFF";
					isChecked = false;
				} else {
					nextValue = "ON";
					isChecked = true;
				}

				// For the BLE login item, the new state is also logged as 1 or 0.
				if (resId == R.string.gl_BLELogin) {
					AnalyticsLogger.logValue(123, isChecked ? 1 : 0);
					AnalyticsLogger.flush();
				}

				// prefKey2 is built the same way as prefKey, so the write goes to the key that was
				// just read.
				final StringBuilder keyBuilder2 = new StringBuilder();
				keyBuilder2.append(item.prefKey);
				keyBuilder2.append("Value");
				final String prefKey2 = keyBuilder2.toString();

				// 保存
				SplashSettingsStore store = this.settingsStore;
				store.prefStore.putString(prefKey2, nextValue);
				// commit() is what makes the write persistent; the reload below reads the new
				// value back from the store.
				store.commit();
			}

			if (adapter != null) {
				// The items are reloaded even when the tag was not an Item, so the rows always
				// reflect the stored values.
				adapter.items = settingsStore.loadItems(getActivity());
				adapter.notifyDataSetChanged();
			}
			mClickedFlg = false;
		} else {
			mClickedFlg = false;
		}
	}

	/**
	 * 編集モードに応じて表示状態を更新します。
	 */
	public final void updateEditModeViews() {
		final int visibility;
		final int titleResId;
		final int editResId;
		final int contentDescId;
		// Edit mode hides the back layout, shows the sort title and labels the edit icon as done;
		// leaving edit mode restores the shortcut title and the edit label.
		if (adapter != null && adapter.editMode) {
			titleResId = R.string.gl_OtherFunctionsSort;
			editResId = R.drawable.d_doc003_selector_edit_mode;
			contentDescId = R.string.gl_Done;
			visibility = View.INVISIBLE;
		} else {
			titleResId = R.string.gl_DisplayShortCut;
			editResId = R.drawable.d_doc003_selector_edit;
			contentDescId = R.string.gl_sr_Edit;
			visibility = View.VISIBLE;
		}

		if (titleLayout != null) {
			titleLayout.setVisibility(visibility);
		}
		if (descriptionText != null) {
			descriptionText.setText(titleResId);
		}
		if (editImage != null) {
			editImage.setContentDescription(getString(contentDescId));
		}
		ViewUtil.setImageResource(editImage, editResId);
	}

	/**
	 * 戻る操作を処理します。編集モード中は編集モードを終了します。
	 */
	public final void handleBackAction() {
		// In edit mode, back only leaves edit mode and releases the guard.
		if (adapter != null && adapter.editMode) {
			adapter.editMode = !adapter.editMode;
			adapter.notifyDataSetChanged();
			updateEditModeViews();
			mClickedFlg = false;
			return;
		}
		int type;
		// pendingType is read under the lock because the tracking callback also writes it.
		// Navigation to the top screen happens only when no request is pending.
		synchronized (stateLock) {
			type = pendingType;
		}
		if (type == 0) {
			ScreenRouter.appState.navigate(ScreenType.TOP001_TOP, null, null);
		}
	}

	/**
	 * ダイアログに対するコールバッククラスです。
	 */
	public class AlertResultListener extends BaseDialogListener implements CNDEAlertDialog.DialogListener {
		/**
		 * ダイアログ表示時に待ち表示を消します。
		 * @see CNDEAlertDialog.DialogListener#onDialogShown(String, AlertDialog)
		 */
		@Override
		public void onDialogShown(String tag, AlertDialog dialog) {
			// Every dialog created with this listener hides the wait overlay as soon as it
			// appears.
			setWaitVisibility(CNDEOtherFunctionsFragment.this, View.INVISIBLE);
		}

		/**
		 * ボタン押下時の処理です。
		 * @see CNDEAlertDialog.DialogListener#onDialogDismissed(String, int)
		 */
		@Override
		public void onDialogDismissed(String tag, int which) {
			// For each tag, the follow-up action runs only when which is 1; other values just
			// close the dialog.
			if(tag.equals("COMMON_LOCATION_OFF_TAG")) {
				if (which == 1) {
					LocationPermissionUtil.openLocationSettings(getActivity());
				}
			} else if (tag.equals("TOP_DISABLE_BLUETOOTH_ALERT_TAG")) {
				if (which == 1) {
					LocationPermissionUtil.openBluetoothSettings(getActivity());
				}
			} else if (tag.equals("TOP_LOGIN_NOT_REGISTERED_DEVICE")) {
				if (which == 1) {
					AppContextHolder.returnScreen = AppContextHolder.currentScreen = ScreenRouter.ScreenType.TOP001_TOP;
					ScreenRouter.appState.navigate(ScreenType.BLE001_SEARCH, null, null);
				}
			} else if(tag.equals("VNC_VIEWER_CONNECTION_NOTE_ALERT_TAG")) {
				if (which == 1) {
					mClickedFlg = true;
					setWaitVisibility(CNDEOtherFunctionsFragment.this, View.VISIBLE);
					Analytics.startEvent("deviceCommunicating");
					startDeviceTracking(5);
				}
			}
			mClickedFlg = false;
			// pendingType is kept only after a confirmed remote connection, because
			// startDeviceTracking has just set it to 5; every other dismissal resets the tracking
			// state.
			if (!tag.equals("VNC_VIEWER_CONNECTION_NOTE_ALERT_TAG") || which != 1) {
				resetTrackingState();
			}
		}
	}

	/**
	 * 選択デバイスのトラッキングを開始します。
	 * @param type 処理種別
	 */
	public final void startDeviceTracking(int type) {
		CNMLDevice device = CNMLDeviceManager.getDefaultDevice();
		// Without a default device, no tracking is registered and the analytics event that the
		// caller opened is closed.
		if (device == null) {
			showAlert("TOP_NO_CONNECTION_ALERT_TAG", R.string.ms_DeviceStatus_NoConnection);
			Analytics.endEvent("deviceCommunicating");
			return;
		}

		// pendingType is always overwritten, even if tracking is already running, so the running
		// tracking finishes with the newest type; a second call returns here without registering
		// another receiver.
		synchronized (stateLock) {
			pendingType = type;
			if (trackingStarted) return;
			trackingStarted = true;
		}

		PrintFlags.instance.reset();
		// The receiver is registered before trackingDevices is called, so any finish notification
		// from that call reaches it.
		CNMLDeviceManager.setTrackingReceiver(new CNMLDeviceManager.TrackingReceiverInterface() {
			@Override
			public void deviceTrackingNotify(@Nullable CNMLDeviceManager deviceManager, @NonNull CNMLDevice device) {
			}

			@Override
			public void deviceTrackingFinishNotify(@Nullable CNMLDeviceManager deviceManager, int errorCode, @Nullable List<CNMLDevice> list) {
				// A finish with errorCode 2 is ignored and leaves both pendingType and
				// trackingStarted as they were.
				if (errorCode == 2) {
					return;
				}
				// If another screen is now current, only the analytics event is closed; the flag
				// and type are not cleared here.
				if (ScreenRouter.appState.currentScreen != ScreenRouter.ScreenType.OTHER_FUNCTIONS) {
					Analytics.endEvent("deviceCommunicating");
					return;
				}

				final int type;
				// Reading the type and clearing trackingStarted under one lock lets a new tracking
				// request start after this point.
				synchronized (stateLock) {
					type = pendingType;
					trackingStarted = false;
				}
				// Type 0 here means resetTrackingState ran while tracking was in progress, so only
				// cleanup follows.
				if (type == 0) {
					setWaitVisibility(CNDEOtherFunctionsFragment.this, View.INVISIBLE);
					Analytics.endEvent("deviceCommunicating");
					resetTrackingState();
					mClickedFlg = false;
				} else if (list != null && list.contains(CNMLDeviceManager.getDefaultDevice())) {
					showAlert("TOP_NO_CONNECTION_ALERT_TAG", R.string.ms_DeviceStatus_NoConnection);
					Analytics.endEvent("deviceCommunicating");
				} else {
					executeUpdateDevice();
				}
			}
		});

		ArrayList<CNMLDevice> array = new ArrayList<>();
		array.add(device);
		int ret = CNMLDeviceManager.trackingDevices(array);
		// A non-zero start result resets pendingType, shows the scan-not-supported alert and hides
		// the overlay; trackingStarted is not cleared on this path.
		if (ret != 0) {
			synchronized (stateLock) {
				pendingType = 0;
			}
			showAlert("TOP_HOM_SCAN_ALERT_TAG", R.string.ms_ScanNotSupported);
			settingViewWait(View.INVISIBLE);
			Analytics.endEvent("deviceCommunicating");
		}
	}

	/**
	 * トラッキング初期化を行います。
	 */
	public final void resetTrackingState() {
		// Clears both fields under one lock, so the tracking callback and handleBackAction never
		// see a half-reset state.
		synchronized (stateLock) {
			pendingType = 0;
			trackingStarted = false;
		}
	}

	/**
	 * トラッキング後にデバイス情報を更新します。
	 */
	private void executeUpdateDevice() {
		CNMLACmnLog.outStaticMethod(3, CNDETopFragment.class.getName(), "executeUpdateDevice");
		final CNMLDevice device = CNMLDeviceManager.getDefaultDevice();
		if (device == null) {
			showAlert("TOP_NO_CONNECTION_ALERT_TAG", R.string.ms_DeviceStatus_NoConnection);
			Analytics.endEvent("deviceCommunicating");
			return;
		}
		ArrayList<String> keys = new ArrayList<>();
		DeviceUpdateReceiver updateReceiver = new DeviceUpdateReceiver(this);
		int lastType;
		synchronized (stateLock) {
			lastType = pendingType;
		}
		// The request may have been reset between the tracking finish and this call; in that case
		// only cleanup runs.
		if (lastType == 0) {
			settingViewWait(View.INVISIBLE);
			Analytics.endEvent("deviceCommunicating");
			resetTrackingState();
			mClickedFlg = false;
			return;
		}
		// The key set depends on PowerStatus.getPowerState(lastType): a result of 1 asks for eight
		// keys, adding status and scan and feeder support types; any other result asks for six
		// name and version keys.
		if (PowerStatus.getPowerState(lastType) != 1) {
			keys.add("DeviceName");
			keys.add("ModelName");
			keys.add("FirmMainName");
			keys.add("FirmMainVersion");
			keys.add("FirmControllerPlatformName");
			keys.add("FirmControllerPlatformVersion");
		} else {
			keys.add("DeviceName");
			keys.add("MFPStatusCode");
			keys.add("WebDAVScanSupportType");
			keys.add("DocumentFeederSupportType");
			keys.add("FirmMainName");
			keys.add("FirmMainVersion");
			keys.add("FirmControllerPlatformName");
			keys.add("FirmControllerPlatformVersion");
		}
		// The receiver is attached before update() so the results reach this fragment's
		// DeviceUpdateReceiver; a non-zero return means no update runs, and the no-connection
		// alert is shown.
		device.setUpdateReceiver(updateReceiver);
		int ret = device.update(keys);
		if (ret != 0) {
			showAlert("TOP_NO_CONNECTION_ALERT_TAG", R.string.ms_DeviceStatus_NoConnection);
			Analytics.endEvent("deviceCommunicating");
		}
	}

	/**
	 * デバイスの確認結果を受け取ります。
	 */
	@Override
	public void onRequestFinished(@NonNull RemotePrinter device, int result) {
		switch (result) {
		// This exact result code is the only case that opens the self-signed certificate
		// confirmation, and it opens only if that dialog is not already showing.
		case 34484992:
			FragmentManager manager = ScreenRouter.appState.getFragmentManager();
			if (manager == null) return;
			final String tag = "TOP_PRINT_RELEASE_DIALOG_SKIP_CHECK_CERTIFICATE_TAG";
			Fragment fragment = manager.findFragmentByTag(tag);
			if (fragment == null) {
				CNDECustomDialog dialog = CNDECustomDialog.newInstanceById(
					new CertificateDialogListener(),
					0,
					R.string.ms_ConfirmAllowsSelfSignedCertificate,
					R.string.gl_AllowsSelfSignedCertificate,
					R.string.gl_Cancel,
					R.layout.common_certificate_dialog,
					true);
				dialog.addFragmentAllowingStateLoss(manager, tag);
			}
			break;
		case 0:
			// A result of 0 records that the certificate check passed, then logs in.
			ViewUtil.certificateChecked = true;
			connectDirectly();
			break;
		default:
			// Every other result ends the attempt with the release alert.
			showReleaseAlert(R.string.ms_DeviceStatus_NoConnection);
			Analytics.endEvent("deviceCommunicating");
			break;
		}
	}

	/**
	 * デバイスとの接続をします。
	 * @return 接続結果
	 */
	public final int connectDirectly() {
		CNMLDevice device = CNMLDeviceManager.getDefaultDevice();
		// Only a PrinterDevice can log in; the method returns 1 for a non-printer device or a null
		// user name, and otherwise returns requestLogin's result.
		if (!(device instanceof PrinterDevice)) {
			showReleaseAlert(R.string.ms_DeviceStatus_NoConnection);
			Analytics.endEvent("deviceCommunicating");
			return 1;
		}

		RemotePrinter bleDevice = (PrinterDevice)device;
		String userName = UserInfo.getUserName();
		if (userName == null) {
			showReleaseAlert(R.string.ms_DeviceStatus_NoConnection);
			Analytics.endEvent("deviceCommunicating");
			return 1;
		}
		String password = UserInfo.getPassword();
		String domain = UserInfo.getDomainName();

		// The listener is set before requestLogin so the login result reaches onLoginFinished on
		// this fragment.
		bleDevice.listener = this;
		int ret = bleDevice.requestLogin(userName, password, domain, true);
		if (ret != 0) {
			showReleaseAlert(R.string.ms_DeviceStatus_NoConnection);
			Analytics.endEvent("deviceCommunicating");
		}
		return ret;
	}

	/**
	 * 証明書確認ダイアログのコールバック処理を実施します。
	 */
	public class CertificateDialogListener extends BaseDialogListener implements CNDECustomDialog.DialogListener {
		@Nullable
		public CheckBox checkBox;

		@Override
		public void onDialogShown(String tag, AlertDialog dialog) {
			// The checkbox is captured when the dialog appears, because dismissal only gets the
			// tag and button.
			checkBox = (CheckBox)dialog.findViewById(R.id.common_certificate_neverDisplay);
		}

		@Override
		public void onDialogDismissed(String tag, int which) {
			// Any button other than 1 cancels: tracking state, analytics, overlay and guard are
			// all reset.
			if (which != 1) {
				resetTrackingState();
				Analytics.endEvent("deviceCommunicating");
				setWaitVisibility(CNDEOtherFunctionsFragment.this, View.INVISIBLE);
				mClickedFlg = false;
				return;
			}

			final CNMLDevice device = CNMLDeviceManager.getDefaultDevice();
			if (device instanceof PrinterDevice) {
				RemotePrinter bleDevice = (PrinterDevice)device;
				// If the checkbox was not found, the certificate preferences stay unchanged, but
				// login is still retried.
				if (checkBox != null) {
					bleDevice.setAllowsSelfSignedCertificate(checkBox.isChecked());
					bleDevice.setConfirmedSelfSignedCertificate(true);
					CNMLDeviceManager.savePreference();
				}
			}
			connectDirectly();
		}
	}

	/**
	 * パーミッションが許可されたときの処理を実施します。
	 * @see CNDEBaseFragment#allowedPermission(int)
	 */
	@Override
	public void allowedPermission(int requestCode) {
		// Without an activity listener, the result is handled as a denial.
		if (mActivityListener == null) {
			notAllowedPermission();
			return;
		}
		switch (requestCode) {
		case 4:
			AnalyticsLogger.logEvent(100);
			AnalyticsLogger.flush();
			mClickedFlg = true;
			// The send-address screen is told it was opened from this fragment's type before
			// navigating.
			AppContextHolder.sendAddressType = getFragmentType();
			ScreenRouter.appState.navigate(ScreenType.SEND_PROVIDE_ADDRESS, null, null);
			break;
		case 5: {
			// Direct connection needs location services on, then BLE hardware with an enabled
			// adapter; each failed check shows its own alert instead of navigating.
			if (!LocationPermissionUtil.isLocationEnabled()) {
				showAlert("COMMON_LOCATION_OFF_TAG", R.string.ms_DisableLocation);
				break;
			}
			boolean isBluetoothEnabled = false;
			Activity activity = getActivity();
			if (activity != null) {
				PackageManager packageManager = activity.getPackageManager();
				if (packageManager != null && packageManager.hasSystemFeature("android.hardware.bluetooth_le")) {
					// "bluetooth" is the string value of Context.BLUETOOTH_SERVICE.
					BluetoothAdapter bluetoothAdapter = ((BluetoothManager)activity.getSystemService("bluetooth")).getAdapter();
					if (bluetoothAdapter != null) {
						isBluetoothEnabled = bluetoothAdapter.isEnabled();
					}
				}
			}
			if (!isBluetoothEnabled) {
				showAlert("TOP_DISABLE_BLUETOOTH_ALERT_TAG", R.string.ms_DisableBluetooth);
			} else {
				mClickedFlg = true;
				// 他の機能からの遷移用
				AppContextHolder.directConnectType = getFragmentType();
				Analytics.startEvent("bleRunning");
				AnalyticsLogger.logEvent(97);
				AnalyticsLogger.flush();
				ScreenRouter.appState.navigate(ScreenType.DIRECT_CONNECT, null, null);
			}
			break;
		}
		case 6: {
			// The BLE login checks run in this order and stop at the first failure: chip type,
			// location services, Bluetooth, registered devices, guest login, user name.
			if ("NOTIFY_ONCE_CHIP".equals(PrefValueStore.getValue("AdvertiseBleChipType", null))) {
				showAlert("TOP_LOGIN_CANNOT_USE_TAG", R.string.ms_BLELoginCannotUse);
				break;
			}
			if (!LocationPermissionUtil.isLocationEnabled()) {
				showAlert("COMMON_LOCATION_OFF_TAG", R.string.ms_DisableLocation);
				break;
			}
			boolean isBluetoothEnabled = false;
			Activity activity = getActivity();
			if (activity != null) {
				PackageManager packageManager = activity.getPackageManager();
				if (packageManager != null && packageManager.hasSystemFeature("android.hardware.bluetooth_le")) {
					BluetoothAdapter bluetoothAdapter = ((BluetoothManager)activity.getSystemService("bluetooth")).getAdapter();
					if (bluetoothAdapter != null) {
						isBluetoothEnabled = bluetoothAdapter.isEnabled();
					}
				}
			}
			if (!isBluetoothEnabled) {
				showAlert("TOP_DISABLE_BLUETOOTH_ALERT_TAG", R.string.ms_DisableBluetooth);
			} else if (CNMLDeviceManager.getRegisteredDevices().size() <= 0) {
				FragmentManager manager = ScreenRouter.appState.getFragmentManager();
				if (manager == null) return;
				Fragment fragment = manager.findFragmentByTag("TOP_LOGIN_NOT_REGISTERED_DEVICE");
				if (fragment == null) {
					// This dialog uses AlertResultListener; its tag makes a which value of 1 open
					// the BLE search screen.
					final CNDEAlertDialog newFragment = CNDEAlertDialog.newInstanceById(new AlertResultListener(), R.string.ms_BLELoginNeedRegisterDevice, R.string.gl_Ok, R.string.gl_Cancel, true);
					DialogShower.show(manager, newFragment, "TOP_LOGIN_NOT_REGISTERED_DEVICE");
				}
			} else if ("1".equals(PrefValueStore.getValue("UserInfoGuestLogin", null))) {
				showAlert("TOP_USER_INFO_NOT_LOGIN_GUEST_TAG", R.string.ms_UserInfoNotLoginGuestUser);
			} else if (CNMLJCmnUtil.isEmpty(UserInfo.getUserName())) {
				showAlert("TOP_USER_INFO_NOT_SETTING_TAG", R.string.ms_UserInfoNotSetting);
			} else {
				Analytics.startEvent("bleRunning");
				AnalyticsLogger.logEvent(122);
				AnalyticsLogger.flush();
				mClickedFlg = true;
				AppContextHolder.bleLoginType = getFragmentType();
				ScreenRouter.appState.navigate(ScreenType.BLE025_LOGIN, null, null);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * パーミッションが許可されなかったときの処理を実施します。
	 * @see CNDEBaseFragment#notAllowedPermission()
	 */
	@Override
	public void notAllowedPermission() {
		// Denial lets the user tap again and hides any overlay shown for the request.
		mClickedFlg = false;
		settingViewWait(View.INVISIBLE);
	}

	/**
	 * フラグメント種別を取得します。
	 * @see CNDEBaseFragment#getFragmentType()
	 */
	@Override
	public ScreenType getFragmentType() {
		return ScreenType.OTHER_FUNCTIONS;
	}

	/**
	 * デバイスイベントの通知を受け取ります。
	 * @see RemotePrinter.PrinterListener#onStatusChanged(RemotePrinter, int)
	 */
	@Override
	public void onStatusChanged(@NonNull RemotePrinter device, final int event) {
	}

	/**
	 * ログイン処理の結果の通知を行います。
	 * @see RemotePrinter.PrinterListener#onLoginFinished(RemotePrinter,
	 *      AuthStatus, int)
	 */
	@Override
	public void onLoginFinished(@NonNull final RemotePrinter device, @NonNull final AuthStatus result, int printType) {
		// For printType 2, the guard is cleared and the overlay hidden, with no navigation or
		// alert.
		if (2 == printType) {
			mClickedFlg = false;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					setWaitVisibility(CNDEOtherFunctionsFragment.this, View.INVISIBLE);
				}
			});
			return;
		}
		// Navigation and dialogs run in a runnable posted to the main thread, since this
		// callback's thread is not fixed.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				int resId = 0;
				ScreenType nextScreen = ScreenType.PRINT_RELEASE;
				// The branches follow the declaration order of AuthStatus, so reordering its
				// constants changes the outcome. Cases 0 and 4 both open print release.
				switch (result.ordinal()) {
				case 0:
					CNMLACmnLog.outObjectInfo(2, this, "expansionPrinterLoginFinishNotify", "MLSログイン成功");
					Analytics.startEvent("printRelease");
					AnalyticsLogger.logEvent(99);
					AnalyticsLogger.flush();
					ScreenRouter.appState.navigate(nextScreen, null, null);
					break;
				case 1:
					CNMLACmnLog.outObjectInfo(2, this, "expansionPrinterLoginFinishNotify", "MLSログイン失敗");
					resId = R.string.ms_DeviceAuthenticationError;
					break;
				case 2:
					CNMLACmnLog.outObjectInfo(2, this, "expansionPrinterLoginFinishNotify", "通信エラー");
					resId = R.string.ms_DeviceStatus_NoConnection;
					break;
				case 3:
					CNMLACmnLog.outObjectInfo(2, this, "expansionPrinterLoginFinishNotify", "管理者のみログイン可能");
					resId = R.string.ms_LoginAdminOnly;
					break;
				case 4:
					CNMLACmnLog.outObjectInfo(2, this, "expansionPrinterLoginFinishNotify", "MLS利用の不許可");
					Analytics.startEvent("printRelease");
					AnalyticsLogger.logEvent(99);
					AnalyticsLogger.flush();
					ScreenRouter.appState.navigate(nextScreen, null, null);
					break;
				case 5:
					CNMLACmnLog.outObjectInfo(2, this, "expansionPrinterLoginFinishNotify", "WebUI不許可");
					resId = R.string.ms_WebUIUnavailable;
					break;
				case 6:
					CNMLACmnLog.outObjectInfo(2, this, "expansionPrinterLoginFinishNotify", "その他エラー");
					resId = R.string.ms_DeviceLoginError;
					break;
				default:
					break;
				}
				// resId stays 0 in the two navigating cases and in the default case, so no alert
				// is shown for them.
				if (resId != 0) {
					showReleaseAlert(resId);
				}
				// The analytics event is closed in every branch.
				Analytics.endEvent("deviceCommunicating");
			}
		});
	}

	/**
	 * アラートダイアログを表示します。
	 */
	public final void showAlert(final String tag, int resId) {
		FragmentManager manager = ScreenRouter.appState.getFragmentManager();
		// Nothing is shown for a null tag or a missing fragment manager, and at most one dialog
		// exists per tag.
		if (tag != null && manager != null && manager.findFragmentByTag(tag) == null) {
			CNDEAlertDialog newFragment =
				CNDEAlertDialog.newInstanceById(new AlertResultListener(), resId, R.string.gl_Ok, 0, true);
			DialogShower.show(manager, newFragment, tag);
		}
	}

	/**
	 * 待ち表示を行います。
	 */
	public final void settingViewWait(final int visibility) {
		// Instance form of setWaitVisibility, so the change is also posted to the main thread.
		setWaitVisibility(CNDEOtherFunctionsFragment.this, visibility);
	}
}
