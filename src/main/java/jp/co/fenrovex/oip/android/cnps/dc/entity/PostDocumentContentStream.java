package jp.co.fenrovex.oip.android.cnps.dc.entity;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.fenrovex.oip.android.cnps.dc.utility.CustomUploadStream;

/**
 * 文書登録 (POST documents) のボディ: 文書タイプのJSON.
 */
class PostDocumentContentStream extends EntityContentStream {

    PostDocumentContentStream(final PostDocumentEntity entity) {
        JSONObject json = new JSONObject();
        try {
            json.put("documentType", entity.mDocumentType);
        } catch (JSONException e) {
            // 文字列の値では発生しない
        }
        add(new CustomUploadStream(json.toString(), false));
        entity.mTotalBytes = getContentLength();
    }
}
