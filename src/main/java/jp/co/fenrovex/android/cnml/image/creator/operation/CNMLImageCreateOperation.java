package jp.co.fenrovex.android.cnml.image.creator.operation;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.fenrovex.android.cnml.common.operation.CNMLOperation;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.image.CNMLImage;
import jp.co.fenrovex.android.cnml.image.CNMLImageCacheManager;
import jp.co.fenrovex.android.cnml.image.creator.CNMLImageCreator;
import jp.co.fenrovex.android.cnml.image.creator.event.CNMLImageCreatorEvent;

/**
 * Image Create Operation Class for Mobile Device Connection Library.<br>
 */
public class CNMLImageCreateOperation extends CNMLOperation {

    /**
     * Notify interface
     */
    public interface ReceiverInterface {

        /**
         * This API is used to gets notification from Thread.
         *
         * @param event Image Creator Event<br>
         */
        void imageCreatedNotify(@Nullable CNMLImageCreatorEvent event);
    }

    /**
     * Receiver Instance
     */
    @Nullable
    private ReceiverInterface mReceiver;

    /**
     * Main Thread Handler
     */
    @NonNull
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Image Creator Event Instance
     */
    @NonNull
    private final CNMLImageCreatorEvent mItem = new CNMLImageCreatorEvent(0, 0);

    /**
     * CacheType Instance
     */
    private final int mCacheType;

    //-------------------------------------------------------------------------------------------
    /**
     * Constructor.
     *
     * @param creator Image Creator<br>
     * @param info SparseArray data info<br>
     * @param cacheType CacheType<br>
     */
    public CNMLImageCreateOperation(@Nullable final CNMLImageCreator creator, @Nullable final SparseArray<Object> info, final int cacheType) {
        super();

        // One event per operation, filled in by run() and handed as the same instance to the
        // receiver.
        mItem.setCreator(creator);
        mItem.setInfo(info);

        mCacheType = cacheType;
    }

    //-------------------------------------------------------------------------------------------
    /**
     * This API is used to gets notification from Thread.<br>
     *
     * @param receiver  Operation Notification Receive Interface<br>
     * @param event Image Create Event<br>
     */
    private void notifyToMainThread(@NonNull final ReceiverInterface receiver, @NonNull final CNMLImageCreatorEvent event) {
        // Receivers always run on the main thread, posted through a Handler bound to the main
        // looper when the operation was created.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // If the creator has been collected by the time the post runs, the notification is
                // dropped.
                if (event.getCreator() != null) {
                    receiver.imageCreatedNotify(event);
                }
            }
        });
    }

    //-------------------------------------------------------------------------------------------
    /**
     * This API is used for getting notification from Thread when operation run.<br>
     */
    @Override
    public void run() {
        // Canceled before starting: returns before the try block, so the finally block never runs
        // and the receiver hears nothing for this request.
        if (super.isCanceled()) { return; }

        try {
            // Reset to CANCEL so that every early return below is reported as canceled by the
            // finally block.
            mItem.setErrorCode(CNMLImageCreator.ResultType.CANCEL);

            if (super.isCanceled()) { return; }

            final CNMLImage bitmap = CNMLImageCacheManager.getInstance().findOrCreateBitmap(mItem.getInfo(), mCacheType);

            // A cancel during findOrCreateBitmap still reports CANCEL even if a bitmap was
            // produced. The image is then not set on the event.
            if (super.isCanceled()) { return; }

            if (bitmap != null) {
                mItem.setImage(bitmap);
                mItem.setErrorCode(CNMLImageCreator.ResultType.SUCCESS);
            } else {
                CNMLACmnLog.outObjectError(CNMLImageCreateOperation.class, "run", "findOrCreateBitmap() = null");
                mItem.setErrorCode(CNMLImageCreator.ResultType.ERROR);
            }
        } finally {
            // In finally, so the receiver is notified even if findOrCreateBitmap throws. The code
            // then stays CANCEL and the exception still propagates.
            if (mReceiver != null) {
                notifyToMainThread(mReceiver, mItem);
            }
        }
    }

    //-------------------------------------------------------------------------------------------
    /**
     * This API is used to receive image creator operation event.<br>
     *
     * @param receiver Image Creator Operation Interface<br>
     */
    public void setReceiver(@Nullable final ReceiverInterface receiver) {
        // Must be set before the operation runs. CNMLImageCreator.request sets it before
        // addOperation.
        mReceiver = receiver;
    }
}
