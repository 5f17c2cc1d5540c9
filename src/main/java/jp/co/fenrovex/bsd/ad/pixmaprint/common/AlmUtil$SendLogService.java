/*
 * Sends the stored ALM data on the IntentService worker thread: each intent builds an AlmPrefs on
 * AppUtils.appContext and sends it to AppUtils.almSendTarget.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.common;

import android.app.IntentService;
import android.content.Intent;

import alm.AlmPrefs;

/**
 * ALMデータ送信のサービス.
 *
 */
public class AlmUtil$SendLogService extends IntentService {

    public AlmUtil$SendLogService() {
        super("SendLogService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // ALMデータを送信する
        AlmPrefs almPrefs = new AlmPrefs(AppUtils.appContext);
        almPrefs.send(AppUtils.almSendTarget);
    }
}
