package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

import clss.struct.MediaInfoPrintMode;

/**
 * PrintMediaMap の構造体 (用紙種類ごとの表裏の印刷モード).
 */
public class CLSSPrintMediaMapInfo extends MediaInfoPrintMode {
}
