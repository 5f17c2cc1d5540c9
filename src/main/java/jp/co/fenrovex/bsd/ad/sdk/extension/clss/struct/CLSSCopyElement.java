package jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct;

import clss.struct.CopyElement;

/**
 * CLSSコピーのエレメント (CLSS ID とその状態ビット).
 */
public class CLSSCopyElement extends CopyElement {

    public CLSSCopyElement(int value, int status) {
        super(value, status);
    }
}
