package jp.co.fenrovex.android.cnml.image.creator;

import android.util.SparseArray;

import androidx.annotation.Nullable;

import java.util.concurrent.Future;

import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;
import jp.co.fenrovex.android.cnml.image.CNMLImage;
import jp.co.fenrovex.android.cnml.image.CNMLImageCacheManager;
import jp.co.fenrovex.android.cnml.image.creator.event.CNMLImageCreatorEvent;
import jp.co.fenrovex.android.cnml.image.creator.operation.CNMLImageCreateOperation;

/**
 * Base Image Creater Class for Mobile Device Connection Library.<br>
 * Creating different Image is such as Thumbnail, Document Preview.<br>
 */
public abstract class CNMLImageCreator implements CNMLImageCreateOperation.ReceiverInterface {

    /**
     * Result Type
     */
    public static class ResultType {
        /**
         * Codes stored as the error code of CNMLImageCreatorEvent. CANCEL is also the event's
         * starting value, so a result that is never filled in reads as canceled.
         */
        public static final int SUCCESS = 0;
        public static final int CANCEL = 1;
        public static final int ERROR = 2;
    }

    /**
     * Operation Future
     */
    private Future<?> mFuture;

    //-------------------------------------------------------------------------------------------
    /**
     * This API used for cancel Image Creating.<br>
     * Only the last requested operation is canceled.<br>
     * Please use cancel All API.<br>
     */
    @Deprecated
    public void cancel() {
        // Only the Future of the most recent request() is kept, so operations queued by earlier
        // requests are not reached here. cancelAll() reaches them through the operation key.
        if (mFuture != null) {
            mFuture.cancel(true);
        }
    }

    //-------------------------------------------------------------------------------------------
    /**
     * Cancel All Request<br>
     * Even if multiple requests are made, all will be canceled.<br>
     */
    public void cancelAll() {
        // Cancels every operation registered under this creator's key. Clearing mFuture afterwards
        // stops cancel() from acting on an operation that is already canceled.
        CNMLOperationManager.cancelOperations(getOperationKey(), false);
        mFuture = null;
    }

    //-------------------------------------------------------------------------------------------
    /**
     * This API is used to gets notification from Thread to call callImageCreatedNotify(CNMLImageCreatorEvent event).<br>
     *
     * @param event Thread Operate Result Event<br>
     */
    @Override
    public void imageCreatedNotify(@Nullable final CNMLImageCreatorEvent event) {
        callImageCreatedNotify(event);
    }

    //-------------------------------------------------------------------------------------------
    /**
     * This API is used to callback notification when created the image.<br>
     *
     * @param event Thread Operate Result Event<br>
     */
    public abstract void callImageCreatedNotify(@Nullable CNMLImageCreatorEvent event);

    //-------------------------------------------------------------------------------------------
    /**
     * This API for Requesting the Bitmap.<br>
     * Returns the cached image, or null after starting an operation to create it.<br>
     *
     * @param info Requesting the information data<br>
     * @return Requesting the Bitmap Data<br>
     */
    @Nullable
    public CNMLImage request(@Nullable final SparseArray<Object> info) {
        // The cache type is read once and passed to both the lookup and the new operation, so both
        // work on the same cache.
        int cache = getCacheType();
        CNMLImage image = CNMLImageCacheManager.getInstance().getImage(info, cache);

        // On a cache miss this returns null. The image arrives later through
        // callImageCreatedNotify on the main thread. Each miss queues its own operation.
        if (image == null) {
            CNMLImageCreateOperation operation = new CNMLImageCreateOperation(this, info, cache);
            // The operation notifies only a receiver set here. Without one, run() finishes and
            // nothing is reported.
            operation.setReceiver(this);
            mFuture = CNMLOperationManager.addOperation(getOperationKey(), operation);
        }

        return image;
    }

    //-------------------------------------------------------------------------------------------
    /**
     * This API is used for terminated from Thread.<br>
     */
    public void terminate() {
        // Only cancels queued and running work. Subclass receivers stay registered.
        cancelAll();
    }

    //-------------------------------------------------------------------------------------------
    /**
     * This API is used for getting operation key in image creator.<br>
     *
     * @return Operation Key<br>
     */
    @Nullable
    public abstract String getOperationKey();

    //-------------------------------------------------------------------------------------------
    /**
     * This API is used for getting cache type in image creator.<br>
     * @return Cache type.
     */
    public abstract int getCacheType();
}
