/*
 * Produces the print-preview image through the shared CNMLImageCreator machinery, supplying the
 * operation key "PrintImage" and cache type 2 to the base class. Each completion event it receives
 * is forwarded to whichever receiver was set last. Callers obtain the single instance through
 * getInstance and register a receiver with setReceiver.
 */
package jp.co.fenrovex.android.cnml.print.image.creator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.fenrovex.android.cnml.image.creator.CNMLImageCreator;
import jp.co.fenrovex.android.cnml.image.creator.event.CNMLImageCreatorEvent;

/**
 * 印刷イメージ（印刷再開用のプレビューイメージ）生成クラス.
 *
 */
public class CNMLPrintImageCreator extends CNMLImageCreator {

    /**
     * インスタンス.
     */
    @NonNull
    private static final CNMLPrintImageCreator creator = new CNMLPrintImageCreator();

    /**
     * ジョブイメージ変換結果 通知を受けるインタフェース.
     */
    public interface ReceiverInterface {
        /**
         * 印刷イメージ生成の完了通知.
         *
         * @param imageCreator イメージ変換処理を行ったProvider
         * @param event         処理結果（成功時はイメージ、失敗時は失敗理由）
         */
        void printImageCreatorNotify(
            @NonNull CNMLPrintImageCreator imageCreator,
            @Nullable CNMLImageCreatorEvent event);
    }

    /**
     * 通知を受ける自身.
     */
    @Nullable
    private ReceiverInterface mReceiver;

    /**
     * コンストラクタ.
     */
    private CNMLPrintImageCreator() {
        // 処理なし
    }

    /**
     * CNMLPrintImageCreatorインスタンスの取得.
     *
     * @return CNMLPrintImageCreatorインスタンス
     */
    @NonNull
    public static CNMLPrintImageCreator getInstance() {
        // Every caller gets the same eagerly created instance, so a receiver set by one caller
        // replaces the one set by another.
        return creator;
    }


    @Override
    public void callImageCreatedNotify(@Nullable final CNMLImageCreatorEvent PrintImageCreatorEvent) {
        // With no receiver set, the event is dropped; a null event is passed on unchanged.
        if (mReceiver != null) {
            mReceiver.printImageCreatorNotify(this, PrintImageCreatorEvent);
        }
    }

    @NonNull
    @Override
    public String getOperationKey() {
        return "PrintImage";
    }

    @Override
    public int getCacheType() {
        return 2;
    }

    /**
     * 通知クラスの設定.
     *
     * @param receiver 通知クラス
     */
    public void setReceiver(@Nullable final ReceiverInterface receiver) {
        mReceiver = receiver;
    }
}
