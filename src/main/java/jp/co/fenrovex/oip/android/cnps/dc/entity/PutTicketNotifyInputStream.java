package jp.co.fenrovex.oip.android.cnps.dc.entity;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.fenrovex.oip.android.cnps.dc.type.ConstValueType;
import jp.co.fenrovex.oip.android.cnps.dc.utility.CustomUploadStream;

/**
 * プリントチケット送信完了の通知のボディ: アップロードステータス (end) のJSON.
 */
class PutTicketNotifyInputStream extends EntityContentStream {

    PutTicketNotifyInputStream(final PutTicketNotifyEntity entity) {
        JSONObject json = new JSONObject();
        try {
            json.put(ConstValueType.UPLOAD_STATUS, ConstValueType.END);
        } catch (JSONException e) {
            // 文字列の値では発生しない
        }
        add(new CustomUploadStream(json.toString(), false));
        entity.mTotalBytes = getContentLength();
    }
}
