/*
 * Bound service that can put itself in the foreground with a notification showing one of two texts
 * loaded at creation. Clients bind, get the instance through LocalBinder, and call
 * setForegroundMode.
 */
package com.fenrovex.oip.android.cms.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.notification2.NotificationHelper;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

public class CNDEService extends Service {

    public String runningText;
    public String pausedText;
    public boolean showingRunningText = false;
    public boolean showingPausedText = false;

    public final class LocalBinder extends Binder {
        // Gives bound clients the running service instance.
        public CNDEService getService() {
            return CNDEService.this;
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Context context = MyApplication.getAppContext();
        // Without an application context both texts stay null, and the notification keeps whatever
        // content text the helper's builder set.
        if (context != null) {
            runningText = context.getString(R.string.cnmlAcmn_proc_qrcode_analyzing);
            pausedText = context.getString(R.string.msgLoading);
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    public final void setForegroundMode(int mode) {
        CNMLACmnLog.outObjectMethod(3, this, "startForeground", "mode = " + mode);

        // Mode 0 selects the running text and mode 1 the paused text; any other mode returns
        // without posting a notification.
        switch (mode) {
            case 0:
                showingRunningText = true;
                break;

            case 1:
                showingPausedText = true;
                break;

            default:
                return;
        }

        NotificationCompat.Builder builder;

        NotificationHelper notificationHelper = NotificationHelper.getInstance();
            builder = notificationHelper.buildNotification(getApplicationContext());

        // The flags are only ever set, and the running text is checked first, so once mode 0 has
        // been used a later mode 1 still shows the running text.
        if (showingRunningText) {
            if (runningText != null) {
                builder.setContentText(runningText);
            }
        } else if (showingPausedText) {
            if (pausedText != null) {
                builder.setContentText(pausedText);
            }
        }

        Notification notification = builder.build();
        // Each call uses notification id 1, so it replaces the same notification.
        startForeground(1, notification);
    }

}
