/*
 * Shows the splash screen and, when its activity is created, prepares device information files and
 * brings the stored function list in line with the configuration list. Stored entries whose
 * function name is missing from ConfigItemProvider's list are removed. Config entries that have a
 * function name, value and image name and are not yet stored are appended, and SplashSettingsStore
 * is committed only if something changed. A JobAccountPassword preference is created when absent,
 * and tapping the top text opens TOP001_TOP once.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.top;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import j8.AppContextHolder;
import config.ConfigItemProvider;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseFragment;
import feature.FeatureUtil;
import fragmenthelper.SplashSettingsStore;
import l7.ScreenRouter;
import l7.ScreenRouter.ScreenType;
import printsettings.PrefsStore;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.common.plist.CNMLPListLoader;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.print.CNMLPrintLibrary;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * スプラッシュ画面のクラス。
 * class of the splash dialog.
 *
 */
public class CNDESplashFragment extends CNDEBaseFragment implements View.OnClickListener {

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * コンストラクタ。
     */
    public CNDESplashFragment() {
    }

    @Override
    public ScreenType getFragmentType() {
        return ScreenType.HOM003_SPLASH;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The listener is attached only when the view is found; onClick reacts to that view alone.
        final TextView top = getActivity().findViewById(R.id.home_003_splash_txt_top);
        if (top != null) {
            top.setOnClickListener(this);
        }
        CNMLPrintLibrary.setupDeviceInformationFiles(AppContextHolder.context);
        SplashSettingsStore store = new SplashSettingsStore();
        FragmentActivity activity = getActivity();
        boolean isUpdated = false;
        // 設定リストに含まれる機能名を取得しておく
        ArrayList<String> endpointList = new ArrayList<>();
        final String FUNC_DIRECT_CONNECT = "gl_directConnect";
        final String FUNC_DIRECT_LOGIN   = "gl_bleLogin";
        // The first pass collects the functionName of each dictionary item, skipping other items
        // and items without that key. A null list leaves endpointList empty, and then every saved
        // entry with a non-empty name counts as obsolete below.
        CNMLPListLoader.ArrayItem configListArray = ConfigItemProvider.getConfigList();
        if (configListArray != null) {
            for (Object configListItem : configListArray.getItems()) {
                if (configListItem instanceof CNMLPListLoader.DictItem) {
                    CNMLPListLoader.DictItem dictItem
                            = (CNMLPListLoader.DictItem) configListItem;
                    String functionName
                            = store.getDictString(dictItem, "functionName");
                    if (functionName != null) {
                        endpointList.add(functionName);
                    }
                }
            }
        }
        // 設定リストにない保存済み項目を削除する
        ArrayList<HashMap<String, String>> cmnInfo = store.loadEntries();
        for (HashMap<String, String> map : cmnInfo) {
            String key = map.get("functionName");
            // Removal is keyed by the name parsed as an int: a saved name "3" missing from the
            // list removes entry 3, while a non-numeric name stays in place. In either case
            // isUpdated is set, so the store is committed.
            if (!CNMLJCmnUtil.isEmpty(key) && !endpointList.contains(key)) {
                try {
                    int keyInt = Integer.valueOf(key);
                    store.removeEntry(keyInt);
                } catch (Exception e) {
                    // 数値でない場合は何もしない
                }
                isUpdated = true;
            }
        }
        // The second pass re-reads the list and appends each item that has all three keys and
        // whose functionName is not already stored; store.contains keeps a rerun from adding
        // duplicates.
        CNMLPListLoader.ArrayItem configList = ConfigItemProvider.getConfigList();
        if (configList != null) {
            for (Object object : configList.getItems()) {
                if (object instanceof CNMLPListLoader.DictItem) {
                    CNMLPListLoader.DictItem element = (CNMLPListLoader.DictItem) object;
                    String functionName = store.getDictString(element, "functionName");
                    String value = store.getDictString(element, "Value");
                    String imageName = store.getDictString(element, "imageName");
                    if ((functionName != null)
                          && (value != null)
                          && (imageName != null)
                          && (!store.contains(functionName))
                    ) {
                        // カード設置受信可のみfeatureでフィルタ、あとはそのまま追加
                        boolean isCardItem = FUNC_DIRECT_CONNECT.equals(functionName) ||
                                FUNC_DIRECT_LOGIN.equals(functionName);
                        // The two card items are added only when FeatureUtil.isRestricted(9,
                        // activity) is false; every other qualifying item is added
                        // unconditionally.
                        if (isCardItem) {
                            if (!FeatureUtil.isRestricted(
                                    9,
                                    activity
                            )) {
                                store.addEntry(functionName, value, imageName, store.nextIndex());
                                isUpdated = true;
                            }
                        } else {
                            // カード設置受信可以外はそのまま追加
                            store.addEntry(
                                    functionName, value, imageName, store.nextIndex()
                            );
                            isUpdated = true;
                        }
                    }
                }
            }
        }
        // Nothing is written when no entry was added or handled as stale.
        if (isUpdated) {
            store.commit();
        }
        // A missing JobAccountPassword is stored as an empty string, so later reads of this
        // preference find a saved value rather than the default.
        String password = PrefsStore.getPreference("JobAccountPassword", null);
        if (password == null) {
            PrefsStore.putPreference("JobAccountPassword", "");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onBackKey() {
        // Always returns false; this fragment does no navigation of its own on back.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.hom003_splash, container, false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        CNMLACmnLog.outObjectMethod(2, this, "onClick");
        // mClickedFlg is set on the first click of any view, before the id check, so all later
        // clicks are ignored and the top screen opens at most once.
        if (mClickedFlg) {
            return;
        }
        mClickedFlg = true;
        if (v.getId() == R.id.home_003_splash_txt_top) {
            ScreenRouter.instance.openScreen(ScreenType.TOP001_TOP, null, null);
        }
    }
}
