/*
 * Runs the first step of a conversion run: it registers this device through ATPMobileATP on a
 * background thread. On the main thread it then reports the result to the session's status
 * listener and, on success, starts TokenFetchTask with a TokenCallback wrapping the same
 * RegistrationCallback. Callers must set context and callback before execute.
 */
package app.pdf;

import android.content.Context;
import android.os.AsyncTask;

import config.AppInfo;

import jp.co.fenrovex.oip.android.opal.mobileatp.ATPCAMSConnectSetting;
import jp.co.fenrovex.oip.android.opal.mobileatp.ATPMobileATP;
import jp.co.fenrovex.oip.android.opal.mobileatp.ATPResult;
import jp.co.fenrovex.oip.android.opal.mobileatp.deviceregistration.ATPDeviceRegistrationRequest;

public final class DeviceRegistrationTask extends AsyncTask<Void, Void, ATPResult> {
    public Context context;
    public RegistrationCallback callback;

    public static class RegistrationCallbackBase {
    }

    @Override
    public final ATPResult doInBackground(Void... params) {
        ATPDeviceRegistrationRequest request = new ATPDeviceRegistrationRequest();
        request.setApplicationId(AppInfo.getPackageName());
        request.setClientName("PIXUS Print");
        request.setClientDescription("This is a free application for Acme inkjet printers or multi-function inkjet printers to easily print images, PDF files, etc.");
        request.setScopes(new String[]{"oip.prt.AppPrint"});
        request.setDefaultScopes(new String[]{"oip.prt.AppPrint"});
        request.setRealm("/oip/prt.AppPrint");
        // The same retry, timeout, user agent and client credential arguments are used again by
        // TokenFetchTask.
        ATPCAMSConnectSetting setting = new ATPCAMSConnectSetting(
                3, 5000L,
                10000, 20000,
                ConversionSession.buildUserAgent(),
                ConversionSession.clientId, ConversionSession.clientSecret);
        ATPMobileATP atp = new ATPMobileATP(setting);
        return atp.registerDevice(request, context.getApplicationContext(), null);
    }

    @Override
    public final void onPostExecute(ATPResult result) {
        // callback is cleared at the end, so a repeated delivery finds null and does nothing.
        RegistrationCallback cb = callback;
        if (cb != null) {
            ConversionSession s = cb.session;
            // Registration has answered, so the watchdog's inactivity clock restarts and it
            // reports to the status listener.
            if (s.progressTracker != null) {
                s.progressTracker.attachListener(s.statusListener);
            }
            // A cancelled session gets no status report and no token request.
            if (!s.cancelled) {
                s.progress = 5;
                if (s.statusListener != null) {
                    // Only result code 805 sets the third argument to true.
                    if (result.getResultCode() == 805) {
                        s.statusListener.onStatus(0,
                                ConversionSession.getResultMessage(s, result), true);
                    } else {
                        s.statusListener.onStatus(0,
                                ConversionSession.getResultMessage(s, result), false);
                    }
                }
                // Any non-zero code stops the watchdog and ends the run here; only 0 leads on to
                // the token step.
                if (result.getResultCode() != 0) {
                    if (s.progressTracker != null) {
                        s.progressTracker.cancelTimer();
                        s.progressTracker = null;
                    }
                } else {
                    TokenFetchTask tokenTask = new TokenFetchTask();
                    tokenTask.context = s.context;
                    TokenCallback tokenCb = new TokenCallback(cb);
                    tokenTask.callback = tokenCb;
                    tokenTask.execute();
                }
            }
            callback = null;
        }
    }
}
