/*
 * Declares the void operations a setup view exposes on top of TaskContext; callers push ApInfo
 * items, ApKey commands, progress indexes, result codes and display flags into it and read nothing
 * back.
 */
package app.view;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import base.TaskContext;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.ApInfo;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.ApKey;

public interface SetupView extends TaskContext {
    void showSetupStart();

    void showSetupDone();

    void showSetupError();

    void hideSetupError();

    void showSetupStep();
    void showSetupItems(ApInfo[] items, boolean showItems);
    /**
     * A call with no keys passes an empty, non-null array, which satisfies the non-null
     * annotation.
     */
    void showSetupCommands(@NonNull ApKey... apKeys);

    void showSetupItem(ApInfo item);

    void showSetupResultCode(int resultOfEnteringPassword);

    void setSetupProgress(int index);
    /**
     * ssidText, ipAddressText and imageData may each be null independently; the three booleans
     * choose whether reset, finish and retry buttons are offered.
     */
    void showSetupResult(int result, String text1, @Nullable String ssidText, @Nullable String ipAddressText, boolean showResetButton, boolean showFinishButton, boolean showRetryButton, @Nullable byte[] imageData);

    void showSetupMessage(String message);

    void hideSetupStep();
    void showSetupLoading();
    /**
     * ssidText, ssidMask and description are nullable, so a detail step may arrive without SSID or
     * description data.
     */
    void showSetupDetail(int index, int max, boolean skipEnabled, String skipLabel, boolean skipView, @Nullable String ssidText, @Nullable byte[] ssidMask, @Nullable String description, boolean showTitle);

    void hideSetupLoading();

    void showSetupOption(int checked, int showPanel, String passwordHint, boolean showPassword);

    void showSetupPanel();
    void setSetupMode(int currentItem);

    void hideSetupPanel();

    void onSetupNext();

    void onSetupBack();

    void showSetupTitle(String title);

    void showSetupSummary(int maxProgress, String text1, @Nullable String ssidText, @Nullable String ipAddressText, boolean showResetButton, boolean showFinishButton, boolean showReference, @Nullable byte[] exceptionMessage);

    void setSetupIndex(int index);
    void showSetupName(String name);

    void setSetupFlag(int visible, boolean show);
}
