package jp.co.fenrovex.oip.android.cnps.dc.entity;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.fenrovex.oip.android.cnps.dc.type.ConstValueType;
import jp.co.fenrovex.oip.android.cnps.dc.utility.CustomUploadStream;

/**
 * 変換処理 (POST convertjobs) のボディ: 文書IDとコンテントタイプのJSON.
 */
class ConvertContentStream extends EntityContentStream {

    ConvertContentStream(final ConvertEntity entity) {
        JSONObject json = new JSONObject();
        try {
            json.put(ConstValueType.DOCUMENTID, entity.mDocumentId);
            json.put("contentType", entity.mContentType);
        } catch (JSONException e) {
            // 文字列の値では発生しない
        }
        add(new CustomUploadStream(json.toString(), false));
        entity.mTotalBytes = getContentLength();
    }
}
