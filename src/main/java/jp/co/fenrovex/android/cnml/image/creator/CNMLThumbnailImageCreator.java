package jp.co.fenrovex.android.cnml.image.creator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.fenrovex.android.cnml.image.creator.event.CNMLImageCreatorEvent;

/**
 * Thumbnail Image Creater Class for Mobile Device Connection Library.<br>
 */
public class CNMLThumbnailImageCreator extends CNMLImageCreator {

    /**
     * Thumbnail Image Creator Interface
     */
    public interface ReceiverInterface {
        void thumbnailImageCreatorNotify(@NonNull CNMLThumbnailImageCreator creator, @Nullable CNMLImageCreatorEvent event);
    }

    /**
     * One shared instance. Every thumbnail caller shares a single receiver and a single operation
     * key, so setReceiver replaces any earlier receiver and cancelAll() stops every caller's
     * thumbnail work.
     */
    @NonNull
    private static final CNMLThumbnailImageCreator creator = new CNMLThumbnailImageCreator();

    @Nullable
    private ReceiverInterface mReceiver;

    //-------------------------------------------------------------------------------------------
    /**
     * Constructor.<br>
     * This is just to create a singleton.<br>
     */
    private CNMLThumbnailImageCreator() {
        mReceiver = null;
    }

    //-------------------------------------------------------------------------------------------
    /**
     * This API is used for getting instance.<br>
     *
     * @return Instance.<br>
     */
    @NonNull
    public static CNMLThumbnailImageCreator getInstance() {
        return creator;
    }

    //-------------------------------------------------------------------------------------------
    /**
     * This API is used for callback notification when created the thumbnail image.<br>
     *
     * @param event Thread Operate Result Event<br>
     */
    @Override
    public void callImageCreatedNotify(@Nullable final CNMLImageCreatorEvent event) {
        // With no receiver set, finished results are dropped. The creator passed along is always
        // this singleton.
        if (mReceiver != null) {
            mReceiver.thumbnailImageCreatorNotify(this, event);
        }
    }

    //-------------------------------------------------------------------------------------------
    /**
     * This API is used for getting thumbnail operation key.<br>
     *
     * @return Operation Key<br>
     */
    @NonNull
    @Override
    public String getOperationKey() {
        // Key under which CNMLOperationManager groups thumbnail operations. It differs from the
        // preview key "PreviewImage", so cancelAll() on one creator leaves the other's operations
        // alone.
        return "Image";
    }

    //-------------------------------------------------------------------------------------------
    /**
     * This API is used to set the callback class.<br>
     *
     * @param receiver Thumbnail Image Creator Interface<br>
     */
    public void setReceiver(@Nullable final ReceiverInterface receiver) {
        mReceiver = receiver;
    }

    //-------------------------------------------------------------------------------------------
    /**
     * This API is used for getting cache type in thumbnail image creator.<br>
     * @return Cache type.
     */
    @Override
    public int getCacheType() {
        // Passed to CNMLImageCacheManager for both lookup and creation. It is distinct from the
        // preview creator's 1.
        return 0;
    }
}
