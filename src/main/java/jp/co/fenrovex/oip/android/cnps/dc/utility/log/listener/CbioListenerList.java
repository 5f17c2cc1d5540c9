/*
 * Keeps listeners behind weak references and delivers events through subclass hooks:
 * isFineListener filters what may be added or removed, and fire does the type-specific dispatch.
 * Every list operation runs under one private lock, so fire is called while that lock is held.
 * Entries whose listener was collected stay in the list and are skipped until clearListener
 * empties it.
 */
package jp.co.fenrovex.oip.android.cnps.dc.utility.log.listener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.fenrovex.oip.android.cnps.dc.utility.event.CbioEventBase;

/**
 * リスナーリスト操作クラス　/
 */
public abstract class CbioListenerList {
    /** リスナーリスト操作 */
    private final Object mLock = new Object();
    /** リスナーリスト */
    private final ArrayList<WeakReference<CbioListenerBase>> mListeners = new
            ArrayList<WeakReference<CbioListenerBase>>();

    /**
     * リスナーの種類に応じたイベントの実行 /
     * @param listener リスナー
     * @param eventBase イベント
     */
    public abstract void fire(final CbioListenerBase listener,
            final CbioEventBase eventBase);

    /**
     * リスナーリストに追加可能なリスナーオブジェクトか /
     * @param listener リスナー
     * @return リスナーリストに追加可能なリスナーオブジェクトか
     */
    public abstract boolean isFineListener(final CbioListenerBase listener);

    /**
     * リスナーリストにリスナーを追加 /
     * @param listener リスナー
     */
    public void addListener(final CbioListenerBase listener) {
        synchronized (mLock) {
            if (isFineListener(listener)) {
                // Rejects a duplicate by equals against each live entry, so adding the same
                // listener twice leaves one entry.
                for (WeakReference<CbioListenerBase> item : mListeners) {
                    CbioListenerBase obj = item.get();
                    if (listener.equals(obj)) {
                        return;
                    }
                }
                mListeners.add(new WeakReference<CbioListenerBase>(listener));
            }
        }
    }

    /**
     * リスナーリストをクリア /
     */
    public void clearListener() {
        synchronized (mLock) {
            mListeners.clear();
        }
    }

    /**
     * リスナーに対して通知 /
     * @param event イベント
     */
    public void fireNotify(final CbioEventBase event) {
        synchronized (mLock) {
            // Listeners are notified in registration order, and a collected listener is passed
            // over.
            for (WeakReference<CbioListenerBase> listener : mListeners) {
                if (listener.get() != null) {
                    fire(listener.get(), event);
                }
            }
        }
    }

    /**
     * リスナーリストから対象のリスナーを削除 /
     * @param listener リスナー
     */
    public void removeListener(final CbioListenerBase listener) {
        synchronized (mLock) {
            if (isFineListener(listener)) {
                int count = mListeners.size();
                // Only the first equal live entry is removed, which is enough because addListener
                // stores no duplicates; the break also stops the loop before the fixed count
                // outruns the shrunken list.
                for (int i = 0; i < count; i++) {
                    CbioListenerBase item = mListeners.get(i).get();
                    if (item != null && listener.equals(item)) {
                        mListeners.remove(i);
                        break;
                    }
                }
            }
        }
    }
}
