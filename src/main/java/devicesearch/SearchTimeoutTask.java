package devicesearch;

import java.util.TimerTask;

import c8.DeviceHolder;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.selectdevice.CNDEManualSearchFragment;

/**
 * 検索の結果が返らないまま時間切れになったとき、検索を止めて見つからなかったことを表示します。
 */
public class SearchTimeoutTask extends TimerTask {

    private final CNDEManualSearchFragment fragment;

    public SearchTimeoutTask(CNDEManualSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        DeviceHolder.searchFinished = true;
        CNDEManualSearchFragment.stopDeviceSearch();
        fragment.postSearchResult(1);
    }
}
