package jp.co.fenrovex.oip.android.cnps.dc.thread.listener;

import jp.co.fenrovex.oip.android.cnps.dc.event.HttpPostEvent;
import jp.co.fenrovex.oip.android.cnps.dc.utility.log.listener.CbioListenerBase;

/**
 * POSTリクエストイベントリスナー.
 */
public interface HttpPostListener extends CbioListenerBase {

    /**
     * POSTリクエストレスポンス通知.
     * @param cbioEventSender イベント発生元
     */
    void postNotify(final HttpPostEvent cbioEventSender);
}
