package jp.co.fenrovex.bsd.ad.pixmaprint.application;

import app.printer.notify.ServerUrls;

/**
 * Constants of the BLE printer search.
 */
public final class AppConstants {

    private AppConstants() {
    }

    /** The help page the search opens when no printer is found (the app's help on its URL server). */
    public static final String HELP_URL = ServerUrls.INSTANCE.getBaseUrl() + "rd.cgi?FNC=PPS_HELP&CHA=PPS2";
}
