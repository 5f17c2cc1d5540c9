/*
 * Receives the result of one cloud file download and turns it into UI work on the download
 * activity. On success it records the local file Uri and posts an opener. On code 1002 it waits
 * half a second and repeats the same getContent call once. Otherwise, while service.ready is
 * false, it posts a connection-error or download-error runnable.
 */
package app.cloud;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.Objects;

import app.ui.handlers.ConnectionErrorRunnable;
import app.ui.handlers.CloudContentDownloadHolder;
import app.ui.handlers.DownloadErrorRunnable;
import app.ui.handlers.OpenDownloadedFileRunnable;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.CloudContentDownloadActivity;
import jp.co.fenrovex.libccs.LibCCS;

// загрузка файла облака
public final class ContentCallbackImpl implements LibCCS.GetContentCallback {
    public final CloudParser service;

    public final CloudContentDownloadHolder holder;

    public final String contentId;

    public final String token;

    public final String path;

    /**
     * True only on the listener built for the retry, so a second 1002 error goes to normal error
     * handling instead of retrying again.
     */
    private final boolean retried;

    public ContentCallbackImpl(CloudParser service, CloudContentDownloadHolder holder, String contentId, String token, String path) {
        this(service, holder, contentId, token, path, false);
    }

    private ContentCallbackImpl(CloudParser service, CloudContentDownloadHolder holder, String contentId, String token, String path, boolean retried) {
        this.retried = retried;
        this.service = service;
        this.holder = holder;
        this.contentId = contentId;
        this.token = token;
        this.path = path;
    }

    @Override
    public final void error(@NonNull LibCCS.ErrorInfo errorInfo) {
        Objects.toString(errorInfo);

        // Ошибка 1002: повтор запроса через 0.5 секунды
        boolean retry = !retried && Integer.valueOf(1002).equals(errorInfo.getErrorCode());
        if (retry) {
            service.ready = false;
            // An interrupt restores the flag and cancels the retry; because ready was just set to
            // false, the error is then reported by the else-if branch.
            try { Thread.sleep(500L); } catch (InterruptedException e) { Thread.currentThread().interrupt(); retry = false; }
        }
        if (retry) {
            // The retry repeats the same content id, token and path once; an interrupt
            // stops it.
            final ContentCallbackImpl listener = new ContentCallbackImpl(service, holder, contentId, token, path, true);
            CloudParser.CCS_LIBRARY.getContent(contentId, token, path, listener);
        } else if (!service.ready) {
            int code = errorInfo.getErrorCode();
            CloudContentDownloadActivity activity = holder.activity;
            // Codes 1004 and 1099 show the connection-error UI; every other code shows the generic
            // download error.
            if (code != 1004 && code != 1099) {
                activity.runOnUiThread(new DownloadErrorRunnable(activity));
            } else {
                activity.runOnUiThread(new ConnectionErrorRunnable(activity));
            }
        }
    }

    @Override
    public final void progress(int percent) {}

    @Override
    public final void success() {
        // После скачивания сохраняется Uri файла и файл открывается на UI потоке
        Uri uri = Uri.fromFile(new File(holder.name));
        CloudContentDownloadActivity activity = holder.activity;
        activity.downloadedFileUri = uri;
        activity.runOnUiThread(new OpenDownloadedFileRunnable(activity));
    }
}
