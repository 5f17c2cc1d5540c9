/*
 * Built by the fragment's observer callback and run through its main-thread handler. A non-zero
 * result code shows the fragment's no-connection alert. Otherwise the status string chooses the
 * next screen, and an unmatched value is logged and frees the fragment's click guard.
 */
package app.beldeto;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import l7.ScreenRouter;

/** Switches to the screen that matches the MEAP applet status reported by the device. */
public final class MeapStatusRunnable implements Runnable  {
    public MeapStatusRunnable(MeapNotInstallFragment owner, int resultCode, String meapStatus) {
        this.owner = owner;
        this.resultCode = resultCode;
        this.meapStatus = meapStatus;
    }

    @Override
    public void run() {
        if (resultCode != 0) {
            owner.showAlertDialog();
            return;
        }
        String str =meapStatus;
        // Comparing from the literal side keeps a null status from throwing; a null status ends in
        // the else branch, which logs it and resets the flag.
        if ("0".equals(str)) {
            owner.switchFragment(ScreenRouter.ScreenType.SCN004_WEBDAV);
        } else if ("1".equals(str)) {
            owner.switchFragment(ScreenRouter.ScreenType.SCN024_MEAP_NOT_ENSURE);
        } else if ("2".equals(str)) {
            owner.switchFragment(ScreenRouter.ScreenType.SCN025_WEBDAV_MEAP);
        } else {
            CNMLACmnLog.outObjectInfo(2, this, "onActivityCreated", "unidentified MEAP Status.");
            MeapNotInstallFragment.resetClickedFlagOnUnknownStatus(owner);
        }
    }

    public final MeapNotInstallFragment owner;
    public final int resultCode;
    public final String meapStatus;
}
