package app.cloud;

import androidx.annotation.NonNull;

import app.printer.select3.BaseLoader;
import app.printer.select3.ErrorHandler;
import app.printer.select3.OpenAuthorizeUrlRunnable;

import jp.co.fenrovex.libccs.LibCCS;

/*****************************************************************************
 * Impl/Listener
 * Вызывается при получении ссылки на вход в аккаунт CCS.
 ****************************************************************************/
public final class AuthorizeCallbackImpl implements LibCCS.AuthorizeCallback {
    public final CloudParser service;

    public final ErrorHandler callback;

    public final String token;

    private boolean retried;

    // Конструктор класса
    public AuthorizeCallbackImpl(CloudParser service, ErrorHandler callback, String token) {
        this.service = service;
        this.callback = callback;
        this.token = token;
    }

    @Override
    public final void error(@NonNull LibCCS.ErrorInfo errorInfo) {
        // Ошибка 1002: повтор запроса через 0.5 секунды
        if (!retried && Integer.valueOf(1002).equals(errorInfo.getErrorCode())) {
            // The sleep blocks whichever thread delivers the error. An interrupt is swallowed and
            // the retry still goes ahead.
            try { Thread.sleep(500L); } catch (InterruptedException e) { /* ignore */ }

            service.ready = false;
            // A single retry is made; it builds a fresh listener with the same token.
            final AuthorizeCallbackImpl listener = new AuthorizeCallbackImpl(service, callback, token);
            listener.retried = true;
            CloudParser.CCS_LIBRARY.authorize(token, "exampleapp://authcompleted", listener);
        } else if (!service.ready) {
            // Other codes reach the handler only while service.ready is false.
            callback.handleError(errorInfo.getErrorCode());
        }
    }

    @Override
    public final void progress(int percent) {}

    @Override
    public final void success(final String url) {
        // Полученная ссылка передается на UI поток
        if (url != null && !url.isEmpty()) {
            // The URL is handed on only while a view is attached; otherwise it is dropped without
            // any error.
            BaseLoader presenter = callback.owner.loader;
            if (presenter.view != null) {
                presenter.handler.post(new OpenAuthorizeUrlRunnable(callback, url));
            }
            return;
        }
        // Пустая ссылка считается ошибкой авторизации
        callback.handleError(-1);
    }
}
