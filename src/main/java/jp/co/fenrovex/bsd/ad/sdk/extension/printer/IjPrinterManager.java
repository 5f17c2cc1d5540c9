/*
 * Specializes PrinterManager for IjCsPrinterExtension printers, so the selected printer can be
 * read from and written to either the main store or the "printerv4_tmp" shared preferences. The
 * useTempPrefs flag ties reads to writes: getSelectedPrinter records which store it read, and
 * savePrinter later writes back to that same store. collectModelNames prunes printers registered
 * through special setup paths and keeps a current printer selected.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.printer;

import android.content.Context;

import java.util.ArrayList;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterManager;
import printer.Printer;

public final class IjPrinterManager extends PrinterManager {
    /**
     * 選択中のプリンタを一時退避領域から読み書きするかどうか
     */
    public boolean useTempPrefs = false;

    public IjPrinterManager(Context context) {
        super(context);
    }

    /**
     * 今選択されているプリンタを取得
     *
     * @return 選択されているもの
     */
    @Override
    public final Printer getCurrentPrinter() {
        // Always reads the main store, and as a side effect of getSelectedPrinter it also resets
        // useTempPrefs to false.
        return getSelectedPrinter(false);
    }

    @Override
    public final void savePrinter(Printer printer) {
        // Writes to the temporary store when the last getSelectedPrinter call read from it.
        // IjCsPrinterExtension.cast converts the generic printer first.
        setSelectedPrinter(IjCsPrinterExtension.cast(printer), useTempPrefs);
    }

    /**
     * 簡単登録、APモード設定、ハンドオーバーによるAP変更、LEボンディングの
     * いずれかに該当するプリンタを一覧から削除し、その機種名リストを返す。<br>
     * 削除後に選択中のプリンタがなければ、一覧の先頭のプリンタを選択する。
     *
     * @param activity 接続中APとの比較に使う画面
     * @return 削除したプリンタの機種名リスト
     */
    public final ArrayList collectModelNames(PrinterConnectActivity activity) {
        ArrayList targetList = new ArrayList<>();
        for (Printer p : (ArrayList<Printer>) getAllPrinters()) {
            if (p instanceof IjCsPrinterExtension) {
                IjCsPrinterExtension printer = (IjCsPrinterExtension) p;

                // A printer is dropped if any one condition holds. The handover check counts only
                // when the printer's AP differs from the one the activity is connected to.
                if (printer.isEasyRegistration()
                        || printer.getSettingByApMode() == 2
                        || (printer.isWifiApChangedOnHandover() && !printer.isSameAsConnectedAP(activity))
                        || printer.isLeBonded()) {
                    targetList.add(printer.getModelName());
                    removePrinter(p);
                }
            }
        }

        // 一号機を保存
        ArrayList currentPrinters = getAllPrinters();
        // The list is read again after the removals. If nothing is selected now, the first
        // remaining printer becomes current; an empty list leaves no selection.
        if (super.getCurrentPrinter() == null
                && !currentPrinters.isEmpty()) {
            setCurrentPrinter((Printer) currentPrinters.get(0));
        }

        return targetList;
    }

    /**
     * 選択プリンタを取得
     *
     * @param readTmp テンポラリから読み出すかどうか
     * @return 現在選択されているもの
     */
    public final IjCsPrinterExtension getSelectedPrinter(boolean readTmp) {
        // Recording the source here is what makes a later savePrinter write to the same store.
        useTempPrefs = readTmp;
        if (readTmp) {
            IjCsPrinterExtension printer = new IjCsPrinterExtension();
            // A new object is filled from the temporary preferences on each call, so changes to it
            // are not stored until setSelectedPrinter writes them.
            printer.load(context.getSharedPreferences("printerv4_tmp", Context.MODE_PRIVATE));
            return printer;
        } else {
            Printer selected = super.getCurrentPrinter();
            // A null selection passes through to cast; only a selection that is not an IJ printer
            // throws.
            if (selected != null && !(selected instanceof IjCsPrinterExtension)) {
                throw new RuntimeException("Do not call this function if you are not sure that selected printer is an IJ printer");
            }
            return IjCsPrinterExtension.cast(selected);
        }
    }

    public final void setSelectedPrinter(IjCsPrinterExtension printer, boolean writeTmp) {
        // Null is rejected outright, so neither store is written with a missing printer.
        if (printer == null) {
            throw new IllegalArgumentException("printer instance cannot be null");
        }

        if (writeTmp) {
            printer.save(context.getSharedPreferences("printerv4_tmp", Context.MODE_PRIVATE));
        } else {
            super.savePrinter(printer);
        }
    }
}
