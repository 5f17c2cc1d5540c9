/*
 * Receives the cloud service list and passes it to the printer validator reached through the
 * status holder's callback chain. success parses the services and the terms block and rejects the
 * list if any service lacks an address or model, or if the terms version, EULA or privacy policy
 * is missing. Otherwise it stores the terms on the validator and feeds the services to its
 * thumbnail adapter. error retries once on code 1002; otherwise, while service.ready is false, it
 * reports the code to the ServiceListRequest listener.
 */
package app.cloud;

import android.os.Handler;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

import app.printer.select3.CloseRunnable;
import app.printer.select3.DismissRunnable;
import app.printer.select3.PrinterValidator;
import app.printer.select3.RefreshRunnable;
import app.printer.select3.UpdateRunnable;
import app.fenvoria.status.FenvoriaJobStatusCallback;
import app.fenvoria.status.FenvoriaStatusHolder;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.helper.ThumbnailListAdapter;
import tasks.NotifyDataSetRunnable;
import tasks.LoadingStateBinding;
import app.webarchive.DeviceInfo;
import jp.co.fenrovex.libccs.LibCCS;

/*****************************************************************************
 * Impl/Listener
 * Вызывается при получении списка услуг CCS.
 ***************************************************************************/
public final class ServiceListCallbackImpl implements LibCCS.GetServiceListCallback {
    public final CloudParser service;

    public final FenvoriaStatusHolder callback;

    /**
     * Set only on the retry listener, so each request gets at most one retry.
     */
    private boolean retried;

    public ServiceListCallbackImpl(CloudParser service, FenvoriaStatusHolder callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public final void error(@NonNull LibCCS.ErrorInfo errorInfo) {
        Objects.toString(errorInfo);

        // Ошибка 1002: повтор запроса через 0.5 секунды
        if (!retried && Integer.valueOf(1002).equals(errorInfo.getErrorCode())) {
            try { Thread.sleep(500L); } catch (InterruptedException e) { /* ignore */ }

            // получения списка услуг
            service.ready = false;
            // A single retry keeps the same status holder, so the same ServiceListRequest receives
            // the final outcome.
            ServiceListCallbackImpl listener = new ServiceListCallbackImpl(service, callback);
            listener.retried = true;
            CloudParser.CCS_LIBRARY.getServiceList(listener);
        } else if (!service.ready) {
            // эта функция обрабатывает ошибку парсера при попытке получить онлайн список услуг
            int code = errorInfo.getErrorCode();

            ((ServiceListRequest) ((FenvoriaJobStatusCallback) callback.callback).dispatcher).listener.onError(code);
        }
    }

    @Override
    public final void progress(int percent) {}

    @Override
    public final void success(final Map result) {
        // callback.callback must be a FenvoriaJobStatusCallback whose dispatcher is a
        // ServiceListRequest; otherwise these casts throw.
        FenvoriaJobStatusCallback statusCallback = (FenvoriaJobStatusCallback) callback.callback;
        ArrayList<DeviceInfo> items;
        String termsVersion;
        String eula;
        String privacyPolicy;

        try {
            items = CloudParser.parseServices(service, result);

            @SuppressWarnings("unchecked")
            Map<String, String> terms = (Map<String, String>) result.get("terms");
            // A missing terms map gives empty strings and a map without the key gives null; the
            // checks below reject both the same way.
            termsVersion = terms == null ? "" : terms.get("termsVersion");

            @SuppressWarnings("unchecked")
            Map<String, String> eulaTerms = (Map<String, String>) result.get("terms");
            eula = eulaTerms == null ? "" : eulaTerms.get("eula");


            @SuppressWarnings("unchecked")
            Map<String, String> ppTerms = (Map<String, String>) result.get("terms");
            privacyPolicy = ppTerms == null ? "" : ppTerms.get("pp");
        } catch (Exception e) {
            // Ответ не удалось разобрать
            ((ServiceListRequest) statusCallback.dispatcher).listener.onError(-1);
            return;
        }

        // Проверка полученных сервисов на корректность
        final PrinterValidator.ServiceListListener listener = ((ServiceListRequest) statusCallback.dispatcher).listener;
        final PrinterValidator validator = listener.owner;
        // validating is cleared before any outcome is posted, so it is false whichever branch
        // follows.
        validator.validating = false;
        Handler uiThread = validator.handler;
        // An empty list skips every check and only posts RefreshRunnable, leaving the stored terms
        // and the adapter untouched.
        if (!items.isEmpty()) {
            // при незаполненных полях услуги список не принимается
            for (DeviceInfo info : items) {
                // One service with a null or empty address or model rejects the whole list;
                // nothing reaches the adapter and the terms are not stored.
                if (info.address == null || info.address.isEmpty()
                  || info.model == null || info.model.isEmpty()) {
                    if (validator.view != null)
                        uiThread.post(new CloseRunnable(listener));
                    return;
                }
            }
            // без версии условий, EULA или политики конфиденциальности список не принимается
            if (termsVersion == null || termsVersion.isEmpty()
             ||     eula == null ||     eula.isEmpty()
             || privacyPolicy == null || privacyPolicy.isEmpty()) {
                if (validator.view != null)
                    uiThread.post(new DismissRunnable(listener));
                return;
            }

            // The terms are stored only after every service and all three documents have passed
            // the checks.
            validator.termsVersion  = termsVersion;
            validator.eula = eula;
            validator.privacyPolicy = privacyPolicy;

            ThumbnailListAdapter adapter = validator.thumbnailAdapter;
            Handler handler = adapter.handler;
            // The first accepted list becomes the adapter list and gets a full data-set
            // notification; later lists are appended and a loading-state binding is posted
            // instead.
            if (adapter.items == null) {
                adapter.items = items;
                handler.post(new NotifyDataSetRunnable(adapter, 1));
            } else {
                adapter.items.addAll(items);
                handler.post(new LoadingStateBinding(adapter, 1));
            }
            uiThread.post(new UpdateRunnable(listener));
        } else if (validator.view != null)
            uiThread.post(new RefreshRunnable(listener));
    }
}
