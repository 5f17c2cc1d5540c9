package jp.co.fenrovex.oip.android.cnps.dc.entity;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.fenrovex.oip.android.cnps.dc.type.ConstValueType;
import jp.co.fenrovex.oip.android.cnps.dc.utility.CustomUploadStream;

/**
 * アップロード+変換の通知のボディ: 変換ジョブIDのJSON.
 */
class UploadAndConvertNotifyInputStream extends EntityContentStream {

    UploadAndConvertNotifyInputStream(final UploadAndConvertNotifyEntity entity) {
        JSONObject json = new JSONObject();
        try {
            json.put(ConstValueType.CONVERTJOBID, entity.mConvertJobId);
        } catch (JSONException e) {
            // 文字列の値では発生しない
        }
        add(new CustomUploadStream(json.toString(), false));
        entity.mTotalBytes = getContentLength();
    }
}
