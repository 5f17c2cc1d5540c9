package app.presenter;

import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs.CLSSSmartGettingStartContentsInfo;

/**
 * Holds the contents info that a FetchRequest is built from.
 */
public final class UiModelMapper {
    public final CLSSSmartGettingStartContentsInfo info;

    public UiModelMapper(CLSSSmartGettingStartContentsInfo info) {
        this.info = info;
    }
}
