package jp.co.fenrovex.android.cnml.common.event;

/**
 * Base of the events of the CNML common event framework.<br>
 */
public class CNMLJCmnEventBase {

    /**
     * Event group
     */
    protected final int mGroup;

    /**
     * Event sub group
     */
    protected final int mSubGroup;

    /**
     * Constructor
     */
    public CNMLJCmnEventBase(final int group, final int subGroup) {
        mGroup = group;
        mSubGroup = subGroup;
    }
}
