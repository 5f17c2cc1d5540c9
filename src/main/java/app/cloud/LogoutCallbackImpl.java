/*
 * Handles the result of a cloud logout request and reports it through the TextHolder's loader.
 * success posts the result's url for display, and error retries once on code 1002 after half a
 * second. Otherwise, while service.ready is false, error picks a UI reaction by code. Every UI
 * post goes through the loader's handler and is made only while its view is attached.
 */
package app.cloud;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.Objects;

import app.printer.select3.BaseLoader;
import app.printer.select3.TextHolder;
import app.printer.select3.ReloadRunnable;
import app.printer.select3.RetryRunnable;
import app.printer.select3.ShowTextRunnable;

import jp.co.fenrovex.libccs.LibCCS;

public final class LogoutCallbackImpl implements LibCCS.LogoutCallback {
    public final CloudParser service;

    public final TextHolder callback;

    public final String token;

    /**
     * Marks the retry listener so a repeated 1002 error is handled as a normal error.
     */
    private boolean retried;

    public LogoutCallbackImpl(CloudParser service, TextHolder callback, String token) {
        this.service = service;
        this.callback = callback;
        this.token = token;
    }

    @Override
    public final void error(@NonNull LibCCS.ErrorInfo errorInfo) {
        Objects.toString(errorInfo);

        // Ошибка 1002: повтор запроса через 0.5 секунды
        if (!retried && Integer.valueOf(1002).equals(errorInfo.getErrorCode())) {
            // An interrupted sleep is ignored and the retry still runs.
            try { Thread.sleep(500L); } catch (InterruptedException e) { /* ignore */ }

            // A single retry reuses the same token and holder.
            service.ready = false;
            final LogoutCallbackImpl listener = new LogoutCallbackImpl(service, callback, token);
            listener.retried = true;
            CloudParser.CCS_LIBRARY.logout(token, listener);
        } else if (!service.ready) {
            switch (errorInfo.getErrorCode()) {

                // Ошибка 1003 не отображается
                case 1003: { break; }

                // Codes 1004 and 1099 offer a retry, code 1003 shows nothing, and any other code
                // triggers a reload.
                case 1004:
                case 1099: {
                    BaseLoader presenter = callback.loader;
                    if (presenter.view != null) {
                        presenter.handler.post(new RetryRunnable(callback));
                    }
                    break;
                }
                default: {
                    BaseLoader presenter = callback.loader;
                    if (presenter.view != null) {
                        presenter.handler.post(new ReloadRunnable(callback));
                    }
                    break;
                }
            }
        }
    }

    @Override
    public final void progress(int percent) {}

    // после логаута полученная ссылка передается на UI поток
    @Override
    public final void success(final Map result) {
        // Извлечение URL и отображение
        Object url = result.get("url");
        // A missing or non-string url becomes an empty string, so ShowTextRunnable always receives
        // a non-null value.
        String ref = url instanceof String ? (String) url : "";
        BaseLoader presenter = callback.loader;
        if (presenter.view != null) {
            presenter.handler.post(new ShowTextRunnable(callback, ref));
        }
    }
}
