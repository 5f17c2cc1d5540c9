/*
 * Keeps a list of item listeners for a data fragment. addListener and removeListener change the
 * list while holding this fragment's lock, and getListenerCount reports its size. The lifecycle
 * overrides only pass through to Fragment.
 */
package cpb.jp.co.canon.android.cnml.ui.data;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * データ用のベースフラグメント.
 *
 */
public abstract class CNMLBaseDataFragment<T> extends Fragment {

    /**
     * フラグメント処理とのインターフェース
     * 
     * @param <T> フラグメント内データ型
     */
    public interface ItemListener<T> {
        /**
         * アイテム変更時のイベント
         * 
         * @param fragment
         *            フラグメント
         * @param itemCount
         *            アイテム数
         * @param adapter
         *            データ
         * @param updateState 
         *            更新状態
         */
        void onItemChanged(CNMLBaseDataFragment<T> fragment,
                int itemCount,
                @Nullable T adapter,
                int updateState);

    }

    /**
     * GUI-アクティビティとリンクさせるリスナ管理.
     */
    @NonNull
    public final List<ItemListener<T>> listeners = new ArrayList<>();

    /**
     * リスナーを除去する.
     * 
     * @param callback コールバック
     */
    synchronized public void removeListener(@Nullable final ItemListener<T> callback) {
        // Removes the first entry equal to callback. A callback that was never added leaves the
        // list unchanged.
        listeners.remove(callback);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * リスナーを追加する<br>
     * 同一インスタンスは追加しない
     * 
     * @param callback コールバック
     */
    synchronized public void addListener(@Nullable final ItemListener<T> callback) {
        // The contains check uses equals, so adding the same listener twice leaves one entry. Both
        // methods are synchronized on this fragment, so the check and the add cannot interleave
        // with another add or remove.
        if (!listeners.contains(callback)) {
            listeners.add(callback);
        }
    }

    /**
     * リスナーの数を取得します.
     * 
     * @return リスナーの数
     */
    public int getListenerCount() {
        // Returns the number of registered listeners. Each distinct listener counts once, because
        // addListener skips duplicates.
        return listeners.size();
    }
}
