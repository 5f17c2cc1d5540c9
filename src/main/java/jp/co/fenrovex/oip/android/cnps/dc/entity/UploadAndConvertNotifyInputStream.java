package jp.co.fenrovex.oip.android.cnps.dc.entity;

import jp.co.fenrovex.oip.android.cnps.dc.type.ConstValueType;

/**
 * アップロード+変換の通知のボディ: 変換ジョブIDのJSON.
 */
class UploadAndConvertNotifyInputStream extends EntityContentStream {

    UploadAndConvertNotifyInputStream(final UploadAndConvertNotifyEntity entity) {
        addJson(ConstValueType.CONVERTJOBID, entity.mConvertJobId);
        entity.mTotalBytes = getContentLength();
    }
}
