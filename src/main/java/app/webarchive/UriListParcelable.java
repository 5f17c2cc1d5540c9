/*
 * Carries two Uri lists, a title, a subtitle and four flags, all kept in a UriListData.
 * writeToParcel and CREATOR must use the same order: uris, extraUris, title, the four flags as one
 * byte each from one to four, then subtitle. A change to one side must be mirrored on the other.
 */
package app.webarchive;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public final class UriListParcelable implements Parcelable {
    public static final Parcelable.Creator<UriListParcelable> CREATOR = new Parcelable.Creator() {
        @NonNull
        public final Object createFromParcel(Parcel source) {
            UriListParcelable parcelable = new UriListParcelable(0);
            UriListData data = new UriListData();
            parcelable.data = data;
            // Uri's class loader is needed so that the list elements can be unparcelled as Uri
            // objects.
            data.uris = source.readArrayList(Uri.class.getClassLoader());
            data.extraUris = source.readArrayList(Uri.class.getClassLoader());
            data.title = source.readString();
            data.flagOne = source.readByte() != 0;
            data.flagTwo = source.readByte() != 0;
            data.flagThree = source.readByte() != 0;
            data.flagFour = source.readByte() != 0;
            data.subtitle = source.readString();
            return parcelable;
        }

        public final Object[] newArray(int size) {
            return new UriListParcelable[size];
        }
    };
    public UriListData data;

    public UriListParcelable() {
        this.data = new UriListData();
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(@NonNull Parcel parcel, int flags) {
        UriListData data = this.data;
        parcel.writeList(data.uris);
        parcel.writeList(data.extraUris);
        parcel.writeString(data.title);
        parcel.writeByte((byte) (data.flagOne ? 1 : 0));
        parcel.writeByte((byte) (data.flagTwo ? 1 : 0));
        parcel.writeByte((byte) (data.flagThree ? 1 : 0));
        parcel.writeByte((byte) (data.flagFour ? 1 : 0));
        parcel.writeString(data.subtitle);
    }

    /**
     * Copy constructor: the lists are new ArrayLists holding the same Uri objects, a null list
     * stays null, and the other fields are copied directly.
     */
    public UriListParcelable(@NonNull UriListParcelable other) {
        this.data = new UriListData();
        this.data.uris = other.data.uris != null ? new ArrayList<>(other.data.uris) : null;
        this.data.extraUris = other.data.extraUris != null ? new ArrayList<>(other.data.extraUris) : null;
        UriListData data = this.data;
        data.title = other.data.title;
        data.flagOne = other.data.flagOne;
        data.flagTwo = other.data.flagTwo;
        data.flagThree = other.data.flagThree;
        data.flagFour = other.data.flagFour;
        data.subtitle = other.data.subtitle;
    }

    /**
     * Leaves data null; CREATOR assigns it right after construction.
     */
    public UriListParcelable(int ignored) {
    }

    public static final class UriListData {
        public ArrayList<Uri> extraUris;
        public boolean flagOne;
        public boolean flagThree;
        public boolean flagTwo;
        public boolean flagFour;
        public String subtitle;
        public String title;
        public ArrayList<Uri> uris;
    }
}
