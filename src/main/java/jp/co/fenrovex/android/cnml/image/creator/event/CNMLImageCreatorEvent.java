package jp.co.fenrovex.android.cnml.image.creator.event;

import android.util.SparseArray;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

import jp.co.fenrovex.android.cnml.common.event.CNMLJCmnEventBase;
import jp.co.fenrovex.android.cnml.image.CNMLImage;
import jp.co.fenrovex.android.cnml.image.creator.CNMLImageCreator;

/**
 *  Thread Operate Result Event for Mobile Device Connection Library.<br>
 */
public class CNMLImageCreatorEvent extends CNMLJCmnEventBase {

    /**
     * Creator Instance
     */
    @Nullable
    private WeakReference<CNMLImageCreator> mCreator;

    /**
     * Image Instance
     */
    @Nullable
    private CNMLImage mImage;

    /**
     * Info Instance
     */
    @Nullable
    private SparseArray<Object> mInfo;

    /**
     * Error Result
     */
    private int mErrorCode = CNMLImageCreator.ResultType.CANCEL;

    //-------------------------------------------------------------------------------------------
    /**
     * Constructor
     */
    public CNMLImageCreatorEvent(final int group, final int subGroup) {
        // group and subGroup go unchanged to the base event. CNMLImageCreateOperation always uses
        // 0 and 0.
        super(group, subGroup);
    }

    //-------------------------------------------------------------------------------------------
    /**
     * This API is used for getting Creator.<br>
     *
     * @return Image Creator<br>
     */
    @Nullable
    public CNMLImageCreator getCreator() {
        // The creator is held weakly, so a pending event does not keep it alive. Returns null if
        // the creator was never set or has been collected. CNMLImageCreateOperation drops the
        // event in that case.
        return mCreator != null ? mCreator.get() : null;
    }

    //-------------------------------------------------------------------------------------------
    /**
     * This API is used for getting Error Code.<br>
     *
     * @return Error Code<br>
     */
    public int getErrorCode() {
        // One of CNMLImageCreator.ResultType. It stays CANCEL until set, so an event delivered
        // without a result reads as canceled.
        return mErrorCode;
    }

    //-------------------------------------------------------------------------------------------
    /**
     * This API is used for getting CNMLImage.<br>
     *
     * @return CNMLImage Class<br>
     */
    @Nullable
    public CNMLImage getImage() {
        // CNMLImageCreateOperation sets this only on SUCCESS. It is null for CANCEL and ERROR.
        return mImage;
    }

    //-------------------------------------------------------------------------------------------
    /**
     * This API is used for getting SparseArray info data.<br>
     *
     * @return SparseArray info<br>
     */
    @Nullable
    public SparseArray<Object> getInfo() {
        // The same SparseArray object given to request(), stored by reference. Receivers can use
        // it to match a result to its request.
        return mInfo;
    }

    //-------------------------------------------------------------------------------------------
    /**
     * This API is used for setting Creator.<br>
     *
     * @param creator ImageCreator Instance<br>
     */
    public void setCreator(@Nullable final CNMLImageCreator creator) {
        // Cleared first, so passing null drops a previously set creator instead of keeping it.
        mCreator = null;

        if (creator != null) {
            mCreator = new WeakReference<>(creator);
        }
    }

    //-------------------------------------------------------------------------------------------
    /**
     * This API is used for setting Error Code.<br>
     *
     * @param errorCode Error Code<br>
     */
    public void setErrorCode(final int errorCode) {
        mErrorCode = errorCode;
    }

    //-------------------------------------------------------------------------------------------
    /**
     * This API is used for setting Image.<br>
     *
     * @param image Image Class<br>
     */
    public void setImage(@Nullable final CNMLImage image) {
        mImage = image;
    }

    //-------------------------------------------------------------------------------------------
    /**
     * This API is used for setting SparseArray Info.<br>
     *
     * @param info SparseArray data Info<br>
     */
    public void setInfo(@Nullable final  SparseArray<Object> info) {
        mInfo = info;
    }
}
