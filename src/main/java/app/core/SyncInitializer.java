/*
 * Fetches credentials through CloudAccessHelper for the configured service type while holding one
 * static lock, so concurrent callers run one fetch at a time, then logs every field of the result
 * before returning it.
 */
package app.core;

import android.content.Context;

import credential.CredentialResult;
import app.log.AppLog;
import request.ServiceProvider;
import print.service.CloudAccessHelper;
import settings.DefaultSettings;

public final class SyncInitializer {

    public static final Object lock = new Object();

    public static CredentialResult initialize(final String[] fileList, final Context context, final ServiceProvider service) {

        String serviceType = DefaultSettings.SERVICE_TYPE;
        synchronized (lock) {
            AppLog.debug("start");
            // The result is dereferenced right away, so fetchCredentials must not return null.
            CredentialResult result = CloudAccessHelper.fetchCredentials(fileList, context, serviceType, service);
            AppLog.debug(result.resultCode);
            AppLog.debug(result.detailCode);
            AppLog.debug(result.message);
            AppLog.debug(result.endpoint);
            AppLog.debug(result.serviceId);
            AppLog.debug(result.statusCode);
            AppLog.debug(result.errorDetail);
            return result;
        }

    }
}
