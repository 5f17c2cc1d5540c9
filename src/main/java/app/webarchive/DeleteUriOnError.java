/*
 * Error callback for an archive write: when invoked, it deletes the target uri through the
 * archiver's content resolver and returns Unit.
 */
package app.webarchive;

import android.net.Uri;
import kotlin.jvm.functions.Function1;

public final class DeleteUriOnError implements Function1<Object, Object> {
    public final kotlinx.coroutines.CoroutineScope scope;
    public final MhtmlArchiver archiver;
    public final Uri uri;

    public DeleteUriOnError(kotlinx.coroutines.CoroutineScope scope, MhtmlArchiver archiver, Uri uri) {
        this.scope = scope;
        this.archiver = archiver;
        this.uri = uri;
    }

    @Override
    public Object invoke(Object arg) {
        Throwable error = (Throwable) arg;
        MhtmlArchiver archiver = this.archiver;
        Uri uri = this.uri;
        // A throwable from delete is kept as a failed result instead of propagating.
        try {
            // With null selection and arguments, the delete applies to the uri as given.
            archiver.context.getContentResolver().delete(uri, null, null);
        } catch (Throwable t) {
            kotlin.ResultKt.createFailure(t);
        }
        return kotlin.Unit.INSTANCE;
    }
}
