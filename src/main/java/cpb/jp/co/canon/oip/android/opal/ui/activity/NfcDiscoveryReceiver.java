/*
 * Receives the NFC-discovered broadcast MainActivity registers in onResume; onReceive is empty, so
 * a received broadcast has no effect.
 */
package cpb.jp.co.canon.oip.android.opal.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * NFC検出通知を受け取るレシーバークラス。
 */
public final class NfcDiscoveryReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
    }
}
