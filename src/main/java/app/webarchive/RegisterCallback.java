/*
 * Reacts to search events for a PrinterRegister. The first printer found cancels the search, sets
 * the owner's finished flag, refreshes the list and starts registration. Printers found after that
 * only cancel the search again. When the search finishes, it is cancelled and the selection is
 * ended.
 */
package app.webarchive;

import androidx.annotation.WorkerThread;

import app.printer.discovery.Search;
import printer.Printer;

/**
 * @filename RegisterCallback.java
 * @brief プリンター選択終了時通知
 */
public final class RegisterCallback implements Search.Callback {

    /** 登録処理のインスタンス */
    public final PrinterRegister owner;

    /**
     * コンストラクタ
     */
    public RegisterCallback(PrinterRegister OwnerThis){
        owner = OwnerThis;
    }

    /**
     * 接続処理開始通知
     */
    @WorkerThread
    @Override
    public final void onSearchFinished() {
        owner.connectionGuard.cancel();
        owner.selectPresenter.finishSelection();

    }

    @Override
    public final void onPrinterFound(Printer printer) {
        owner.connectionGuard.cancel();
        if(!owner.finished){
            owner.finished = true;
            owner.selectPresenter.refreshList();
            PrinterRegister.handleRegistration(owner,printer);
        }


    }


}
