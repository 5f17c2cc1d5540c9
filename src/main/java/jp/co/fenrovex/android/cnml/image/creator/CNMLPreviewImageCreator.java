package jp.co.fenrovex.android.cnml.image.creator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.fenrovex.android.cnml.image.creator.event.CNMLImageCreatorEvent;

/**
 * Preview Image Creater Class for Mobile Device Connection Library<br>
 */
public class CNMLPreviewImageCreator extends CNMLImageCreator {

    /**
     * Preview Image Creator Interface
     */
    public interface ReceiverInterface {
        void previewImageCreatorNotify(@NonNull CNMLPreviewImageCreator creator, @Nullable CNMLImageCreatorEvent event);
    }

    /**
     * One shared instance. Every preview caller shares a single receiver and a single operation
     * key, so setReceiver replaces any earlier receiver and cancelAll() stops every caller's
     * preview work.
     */
    @NonNull
    private static final CNMLPreviewImageCreator creator = new CNMLPreviewImageCreator();

    @Nullable
    private ReceiverInterface mReceiver;

    //-------------------------------------------------------------------------------------------
    /**
     * Constructor.<br>
     * This is just to create a singleton.<br>
     */
    private CNMLPreviewImageCreator() {
        mReceiver = null;
    }

    //-------------------------------------------------------------------------------------------
    /**
     * This API is used for getting instance.<br>
     *
     * @return Instance.<br>
     */
    @NonNull
    public static CNMLPreviewImageCreator getInstance() {
        return creator;
    }

    //-------------------------------------------------------------------------------------------
    /**
     * This API is used for callback notification when created the preview image.<br>
     *
     * @param event Thread Operate Result Event<br>
     */
    @Override
    public void callImageCreatedNotify(@Nullable final CNMLImageCreatorEvent event) {
        // With no receiver set, finished results are dropped. The creator passed along is always
        // this singleton.
        if (mReceiver != null) {
            mReceiver.previewImageCreatorNotify(this, event);
        }
    }

    //-------------------------------------------------------------------------------------------
    /**
     * This API is used for getting preview operation key.<br>
     *
     * @return Operation Key<br>
     */
    @NonNull
    @Override
    public String getOperationKey() {
        // Key under which CNMLOperationManager groups preview operations. It differs from the
        // thumbnail key "Image", so cancelAll() on one creator leaves the other's operations
        // alone.
        return "PreviewImage";
    }

    //-------------------------------------------------------------------------------------------
    /**
     * This API is used to set the callback class.<br>
     *
     * @param receiver Preview Image Creator Interface<br>
     */
    public void setReceiver(@Nullable final ReceiverInterface receiver) {
        mReceiver = receiver;
    }

    //-------------------------------------------------------------------------------------------
    /**
     * This API is used for getting cache type in preview image creator.<br>
     * @return Cache type.
     */
    @Override
    public int getCacheType() {
        // Passed to CNMLImageCacheManager for both lookup and creation. It is distinct from the
        // thumbnail creator's 0.
        return 1;
    }
}
