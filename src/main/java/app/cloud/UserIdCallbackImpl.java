package app.cloud;

import androidx.annotation.NonNull;

import java.util.Map;

import app.printer.select3.BaseLoader;
import app.printer.select3.MessageHolder;
import app.printer.select3.ShowDialogRunnable;
import app.printer.select3.ShowMessageRunnable;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.libccs.LibCCS;

/**
 * Listener for the user details request. Results reach the UI only through the presenter handler.
 */
public final class UserIdCallbackImpl implements LibCCS.GetUserIdCallback {
    public final CloudParser service;

    public final MessageHolder callback;

    public final String userId;

    private boolean retried;

    public UserIdCallbackImpl(CloudParser service, MessageHolder callback, String userId) {
        this.service = service;
        this.callback = callback;
        this.userId = userId;
    }

    @Override
    public final void error(@NonNull LibCCS.ErrorInfo errorInfo) {
        // Ошибка 1002: повтор запроса через 0.5 секунды
        if (!retried && Integer.valueOf(1002).equals(errorInfo.getErrorCode())) {
            // A single retry reuses the same holder and userId. An interrupted sleep does not stop
            // it.
            try { Thread.sleep(500L); } catch (InterruptedException e) { /* ignore */ }
            service.ready = false;
            final UserIdCallbackImpl listener = new UserIdCallbackImpl(service, callback, userId);
            listener.retried = true;
            CloudParser.CCS_LIBRARY.getUserId(userId, listener);
        } else if (!service.ready) {
            // эта функция обрабатывает ошибку парсера при попытке получить онлайн данные о пользователе
            errorInfo.getErrorCode();
            // Only a dialog is shown here; the error code is not passed on.
            BaseLoader presenter = callback.loader;
            if (presenter.view != null) {
                presenter.handler.post(new ShowDialogRunnable(callback));
            }
        }
    }

    @Override
    public final void progress(int percent) {}

    // Метод вызывается при получении данных о пользователе
    @Override
    public final void success(final Map result) {
        // Обработка данных, полученных при залогинивании

        // Извлечение email
        Object email = result.get("email");
        // A missing or non-String email becomes an empty string, so the message is still posted.
        String  mail = email instanceof String ? (String) email : "";

        // Для отображения пользователю показывать email и название сервиса
        BaseLoader presenter = callback.loader;
        // Nothing is posted while no view is attached.
        if (presenter.view != null) {
            // The service name is null if it was never stored in the serviceName preferences.
            String serviceName = MyApplication.getAppContext().getSharedPreferences("serviceName", android.content.Context.MODE_PRIVATE).getString("keyServiceName", null);
            presenter.handler.post(new ShowMessageRunnable(callback, serviceName, mail));
        }
    }
}
