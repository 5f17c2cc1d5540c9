/*
 * Tracks which named operations are in progress so callers can ask whether a given operation
 * should be blocked. The static initializer fills a fixed set of recognized keys once. Only those
 * keys can enter the shared pending set, which every mutating method and isBlocked use under a
 * lock on that set. When the pending set is cleared, or a removal leaves it empty, the router is
 * switched back to the system default network, provided SessionState.pendingReady is false and
 * NetworkRouter.networkMode is not -1.
 */
package app.blocking;

import app.network.NetworkRouter;
import app.network.SessionState;

import java.util.HashSet;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

public final class BlockKeyManager {

    /**
     * Recognized key names, filled once by the static block below. Reads elsewhere take no lock,
     * and any method taking a key ignores a key that is absent here.
     */
    public static final HashSet<String> blockKeys = new HashSet<String>();

    /** 待機中ブロックキー用セット */
    public static final HashSet<String> pendingBlockKeys = new HashSet<String>();


    static {
        // ブロックキーを追加
        blockKeys.add("scanning");                  // スキャン
        blockKeys.add("documentCopying");
        blockKeys.add("additionalUpdating");        // 追加機能更新
        blockKeys.add("printPreviewCreating");      // プリントプレビュー作成中
        blockKeys.add("printPrinting");             // プリント処理中
        blockKeys.add("printRendering");            // プリント
        blockKeys.add("cloudRendering");            // クラウド
        blockKeys.add("printerRegistering");        // プリンター登録
        blockKeys.add("splashStarting");            // スプラッシュの起動
        blockKeys.add("printerSetting");            // プリンター設定
        blockKeys.add("captureRunning");
        blockKeys.add("deviceChoosing");            // デバイス選択
        blockKeys.add("nfcAutoPrinting");           // NFC自動プリント
        blockKeys.add("deviceCommunicating");       // デバイス通信処理
        blockKeys.add("printRelease");
        blockKeys.add("provideAddress");            // アドレス表示
        blockKeys.add("bleRunning");                // BLE
        blockKeys.add("webCapture");                // WEBキャプチャ
        blockKeys.add("remoteUi");                  // リモートUI
        blockKeys.add("vncViewer");
        blockKeys.add("appolonRunnning");
    }

    /**
     * ブロックキーを追加します。
     * @param blockKey ブロックキー
     */
    public static void addBlockKey(String blockKey){
        // Unregistered, null or empty keys are dropped silently. Adding a key that is already
        // pending leaves the HashSet unchanged.
        if(isBlockKeyRegistered(blockKey)){
            synchronized(pendingBlockKeys){
                pendingBlockKeys.add(blockKey);
                CNMLACmnLog.outStaticMethod(3, BlockKeyManager.class.getName(), "addBlockKey", "■ブロックキー追加："+ blockKey);
            }
        }
    }

    /**
     * 登録確認
     * ブロックキーが登録されているかをチェックします。
     * @param blockKey 対象のブロックキー名
     * @return 登録されていればtrue/未登録の場合false
     */
    public static boolean isBlockKeyRegistered(String blockKey){
        // 空、または登録されていないキーはブロックしない
        if (CNMLJCmnUtil.isEmpty(blockKey) || !blockKeys.contains(blockKey)) {
            // Matching is exact and case-sensitive, so isBlockKeyRegistered("scan") returns false
            // because only "scanning" is registered.
            return false;
        }

        return true;
    }

    /**
     * ブロックキーがブロックすべきかのチェック
     * @param blockKey 対象のブロックキー
     * @return ブロックすべきならtrue/不要ならfalseを返却。
     */
    public static boolean isBlocked(String blockKey){
        // ブロックキーが登録されていなければ、ブロックしない
        if(!isBlockKeyRegistered(blockKey)){
            return false;
        }

        // The result is true only while the key has been added and not yet removed or cleared. For
        // example, after addBlockKey("printPrinting"), isBlocked("printPrinting") is true and
        // isBlocked("scanning") is false.
        synchronized(pendingBlockKeys){
            // セットの数が0、またはキーが含まれないときはブロックする必要なし
            if (pendingBlockKeys.size() > 0 && pendingBlockKeys.contains(blockKey)) {
                return true;
            }
            return false;
        }
    }

    /**
     * ブロックキーのクリア
     */
    public static void removeAllBlockKeys(){
        synchronized(pendingBlockKeys){
            pendingBlockKeys.clear();
            // The network is reset even if the set was already empty before the clear, as long as
            // pendingReady is false and networkMode is not -1.
            if (!SessionState.pendingReady && -1 != NetworkRouter.networkMode) {
                NetworkRouter.INSTANCE.setSystemDefaultNetwork();
            }
            CNMLACmnLog.outStaticMethod(3, BlockKeyManager.class.getName(), "removeAllBlockKey", "■ブロックキーをすべて削除");
        }
    }

    /**
     * ブロックキーの削除を行います。
     * @param blockKey 削除するブロックキー
     */
    public static void removeBlockKey(String blockKey){
        if(isBlockKeyRegistered(blockKey)){
            synchronized(pendingBlockKeys){
                // Removing a key that is not pending leaves the set as it is, but the network
                // check below still runs.
                pendingBlockKeys.remove(blockKey);

                boolean pendingBlockKeysEmpty = false;
                synchronized(BlockKeyManager.class) {
                    // 削除後に残っているブロックキーがあるかを取得。
                    pendingBlockKeysEmpty = pendingBlockKeys.size() > 0;
                }

                // 残っているブロックキーがある場合はネットワークを戻さない。
                if (!pendingBlockKeysEmpty && !SessionState.pendingReady) {
                    // ブロックキーがなくなったのでネットワークを既定値に戻す。
                    if(-1 != NetworkRouter.networkMode){
                        // Example: with pending keys {scanning, printPrinting}, removing scanning
                        // leaves one key, so nothing changes. Removing printPrinting next empties
                        // the set, and with pendingReady false and networkMode not -1 the network
                        // is reset.
                        NetworkRouter.INSTANCE.setSystemDefaultNetwork();
                    }
                }
                CNMLACmnLog.outStaticMethod(3, BlockKeyManager.class.getName(), "removeBlockKey", "■ブロックキー削除："+ blockKey);
            }
        }
    }

}
