package jp.co.fenrovex.android.cnml.common.event;

/**
 * 共通イベントの基底クラス. イベントの種類をグループとサブグループの2つの値で表す.
 */
public abstract class CNMLJCmnEventBase {
    /** グループ. */
    protected final int mGroup;
    /** サブグループ. */
    protected final int mSubGroup;

    protected CNMLJCmnEventBase(final int group, final int subGroup) {
        this.mGroup = group;
        this.mSubGroup = subGroup;
    }
}
