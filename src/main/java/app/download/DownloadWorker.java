package app.download;

import app.pdf.ConversionSession;
import app.valmevex.CloudRenderer;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.oip.android.opal.mobileatp.ATPCAMSConnectSetting;
import jp.co.fenrovex.oip.android.opal.mobileatp.ATPMobileATP;
import jp.co.fenrovex.oip.android.opal.mobileatp.ATPProxySetting;
import jp.co.fenrovex.oip.android.opal.mobileatp.token.ATPResultAccessToken;

/**
 * Fetches the access token for cloud conversion on its own thread and hands the result to the
 * renderer's onCamsNotify.
 */
public final class DownloadWorker {
    /** The token server; the worker's proxy is resolved against it. */
    public static String serverUrl;
    /** The conversion client, from the server profile chosen for the country. */
    public static String clientId;
    public static String clientSecret;
    /** Conversion progress last reported; cleared when the worker is restarted. */
    public static int progressMark;

    public Thread thread;
    public CloudRenderer callback;
    /** When the running fetch began (ms), 0 before it starts. */
    public long startTime;
    public ATPProxySetting proxySetting;

    public final class WorkerTask implements Runnable {
        @Override
        public void run() {
            startTime = System.currentTimeMillis();
            // The same scope, realm and connection settings as the device registration.
            String[] scopes = {"oip.prt.AppPrint", null};
            ATPCAMSConnectSetting setting = new ATPCAMSConnectSetting(3, 5000L, 10000, 20000,
                    ConversionSession.buildUserAgent(), clientId, clientSecret);
            ATPResultAccessToken result = new ATPMobileATP(setting).getAccessToken(scopes,
                    MyApplication.getAppContext(), "/oip/prt.AppPrint", proxySetting);
            CloudRenderer target;
            synchronized (DownloadWorker.this) {
                target = callback;
            }
            // A renderer that stopped the worker has cleared the callback and gets nothing.
            if (target != null) {
                target.onCamsNotify(result.getResultCode(), result.getAccessToken());
            }
        }
    }
}
