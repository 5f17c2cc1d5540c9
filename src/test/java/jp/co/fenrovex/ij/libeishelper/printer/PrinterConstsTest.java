package jp.co.fenrovex.ij.libeishelper.printer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jp.co.fenrovex.ij.libeishelper.printer.PrinterConsts.ConnectivityError;
import jp.co.fenrovex.ij.libeishelper.printer.PrinterConsts.PrinterConncectivityErrorCode;

public class PrinterConstsTest {

    @Test
    public void printerErrorKeepsItsCodeWhenAnotherThreadChecksMeanwhile() throws Exception {
        ConnectivityError mine = ConnectivityError.getCode(PrinterConncectivityErrorCode.PC_SUCCESS, PrinterConsts.CED_PRINTER_BUSY_ERROR);
        Thread other = new Thread(() -> ConnectivityError.getCode(PrinterConncectivityErrorCode.NONE, PrinterConsts.CED_OFF_POWER_ERROR));
        other.start();
        other.join();
        assertEquals(PrinterConsts.CED_PRINTER_BUSY_ERROR, mine.getErrorCode());
    }
}
