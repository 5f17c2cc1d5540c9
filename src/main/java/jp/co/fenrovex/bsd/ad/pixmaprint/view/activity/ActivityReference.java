/*
 * Immutable holder for a guide activity; the guide activity sets one as its Wi-Fi search's
 * listener.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

public final class ActivityReference {

    public final IJPrinterSetupNetworkSettingGuideActivity activity;

    public ActivityReference(IJPrinterSetupNetworkSettingGuideActivity activity) {
        this.activity = activity;
    }
}
