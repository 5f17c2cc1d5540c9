package app.view;

import androidx.annotation.Nullable;

import base.PresenterBase;
import base.TaskContext;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.ApKey;

/**
 * Presenter of the cableless setup wizard, bound to a SetupView.
 */
public abstract class SetupController extends PresenterBase<SetupView> {
    public abstract void attach(TaskContext view);
    public abstract void detach();
    public abstract void onSetupPhase(int setupType);
    public abstract void onOtherMethodRequested();
    public abstract void onStop(boolean finishing);
    public abstract void onBackground();
    public abstract void onStartResult(int result);
    public abstract void onPermissionResult(boolean granted);
    public abstract void onSsidSuggestion();
    public abstract void onRefreshEvent();
    public abstract void onSecureConnect();
    public abstract void onExecutionModeChanged(int executionMode, boolean isAutoSetup);
    public abstract void onSetupOptionSelected();
    public abstract void onHelpOptions();
    public abstract void onOtherMethodYes();
    public abstract void onOtherMethodNo();
    public abstract void onManualOpened();
    public abstract void onSetupMethodRequested();
    public abstract void onFaqManualSelected();
    public abstract void onDeviceSetupSelected();
    public abstract void onShowSetupInfo();
    public abstract void onSetupDeviceReady();
    public abstract void onSetupStepClosed();
    public abstract void onPhaseChanged(int setupType);
    public abstract void onRedisplayRequested();
    public abstract void onRedisplayPasswordDialog();
    public abstract void onReturnToAp();
    public abstract void onResultRequested(int resultFlags);
    public abstract void onWaitRequested();
    public abstract void onActionSelected(int actionIndex);
    public abstract void onWifiDirectToggled(boolean enabled);
    public abstract void onDialogResult(int dialogResult);
    public abstract void onPasswordEntered(int resultFlags, String password, boolean isRecommended);
    public abstract void onCancelPending();
    public abstract void onConnectSelected();
    public abstract void onWifiConnectRequested(String targetSsid);
    public abstract void onWifiConnectResult(int errorCode, String ssid);
    public abstract void onRetryAfterDismiss();
    public abstract void onRetryRequested(int dialogResult);
    public abstract void onWifiStateChecked();
    public abstract void onSetupRequested();
    public abstract void onSelectIndex(int index);
    public abstract void onDeferredStart();
    public abstract void onInfraSetupStarted();
    public abstract void onContinue(boolean confirmed);
    public abstract void onSummaryRequested(boolean isAutoRequest);
    public abstract void onDeviceUpdated(@Nullable ApKey device);
    public abstract void onSetupRetry();
    public abstract void onContinue();
    public abstract void onResult(int which);
    public abstract void onDialogButtonClicked(int which);
    public abstract void onRetry();
    public abstract void onClose();
    public abstract void onSkip();
    public abstract void onNextClicked();
    public abstract void onFinishRequested();
}
