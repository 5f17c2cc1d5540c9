package app.cloud;

import androidx.annotation.NonNull;

import app.fenvoria.status.FenvoriaJobStatusCallback;
import app.fenvoria.status.FenvoriaStatusHolder;

import java.util.Objects;

import jp.co.fenrovex.libccs.LibCCS;

/**
 * Initialisation listener; on success it goes straight on to request the service list.
 */
public final class InitializeCallbackImpl implements LibCCS.InitializeCallback  {
    public final CloudParser service;

    public final FenvoriaJobStatusCallback callback;

    public InitializeCallbackImpl(CloudParser service, FenvoriaJobStatusCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    // эта функция обрабатывает ошибку инициализации парсера
    @Override
    public final void error(@NonNull LibCCS.ErrorInfo errorInfo) {
        Objects.toString(errorInfo);

        if (!service.ready) {
            // Errors are passed on only while service.ready is false. callback.dispatcher must be a
            // ServiceListRequest or the cast throws.
            int code = errorInfo.getErrorCode();
            ((ServiceListRequest) callback.dispatcher).listener.onError(code);
        }
    }

    @Override
    public final void progress(int percent) {}
    // вызывается при успешной инициализации библиотеки
    // происходит вызов функции получения списка услуг
    @Override
    public final void success() {
        CloudParser parser = ((ServiceListRequest) callback.dispatcher).parser;
        // The status callback is wrapped so the service list listener can reach the
        // ServiceListRequest later.
        FenvoriaStatusHolder holder = new FenvoriaStatusHolder(callback);

        // получения списка услуг
        parser.ready = false;
        // The parser comes from the ServiceListRequest, not from the service field.
        final ServiceListCallbackImpl listener = new ServiceListCallbackImpl(parser, holder);
        CloudParser.CCS_LIBRARY.getServiceList(listener);
    }
}
