/*
 * Declares the void operations a main screen view exposes on top of TaskContext; each is a one-way
 * command, with arguments carrying names, titles, intents, device objects or setup keys and
 * nothing read back.
 */
package app.view;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.printer.discovery2.PrinterDeviceInfo;
import base.TaskContext;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.ApKey;
import printer.Printer;

public interface MainScreenView extends TaskContext {
    void hideProgressInfo();

    void showCamera();

    void hideTitle();

    void showSettings();

    void hidePreview();

    void showDevice(String name);
    /**
     * apKey may be null, so an implementation must cope with an index arriving without a key.
     */
    void showSetupItem(int index, @Nullable ApKey apKey);
    void hideSetup();
    void showSetup();


    void showItemAt(int index, String name);

    void showGallery();

    void hideDevices();

    void showWarning();

    void showScan();
    void showLoading();

    void hideSettings();

    void showProgressInfo(PrinterDeviceInfo printerDeviceInfo);

    void showPrint();

    void showRating();

    void showErrorView();


    void showDevices();


    void hideFeedback();

    void showEmptyView();

    /**
     * copies arrives as a String here and in showPairTitle, so any numeric formatting happens
     * before the call.
     */
    void showPairInfo(String name, String copies);

    /**
     * startAddress is required non-null while sessionId may be null, so an implementation must not
     * assume a session exists.
     */
    void showDeviceDetail(Printer device, int index, @NonNull String startAddress, @Nullable String sessionId);

    void showHelp();

    void showTitle(String title);

    void hideEmptyView();

    void hideScan();

    void hideItems();

    void showPreview();
    void launchIntent(Intent iData);
    void startIntent(Intent intent);
    void showAbout();

    void showToast(String toastMessage);

    void showIntro();

    void showUpdate();
    void hideTutorial();

    void showPairTitle(String name, String copies);

    void hideLoading();

    void showTutorial();

    void hideErrorView();

    void showNotice();

    void showPrintTitle(String localFilePath);
    void showFeedback();
    void showLicense();
    void hideUpdate();
}
