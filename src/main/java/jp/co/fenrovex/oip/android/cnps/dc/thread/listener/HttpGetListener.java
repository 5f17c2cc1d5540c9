package jp.co.fenrovex.oip.android.cnps.dc.thread.listener;

import jp.co.fenrovex.oip.android.cnps.dc.event.HttpGetEvent;
import jp.co.fenrovex.oip.android.cnps.dc.utility.log.listener.CbioListenerBase;

/**
 * GETリクエストイベントリスナー.
 */
public interface HttpGetListener extends CbioListenerBase {
    /**
     * GETリクエストレスポンス通知.
     * @param cbioEventSender イベント発生元
     */
    void getNotify(final HttpGetEvent cbioEventSender);

}
