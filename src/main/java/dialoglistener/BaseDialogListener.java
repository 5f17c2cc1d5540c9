package dialoglistener;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ダイアログのリスナーの基底クラス。リスナーはダイアログの引数(Bundle)に入れて渡すため、Parcelableとする。
 */
public abstract class BaseDialogListener implements Parcelable
{
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
    }
}
