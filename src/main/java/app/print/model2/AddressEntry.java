/*
 * Stores one address row in the Room table address_table and carries it between Android components
 * as a Parcelable. writeToParcel writes the row id first and then the four nullable strings, and
 * CREATOR reads them back in that same order into a new instance.
 */
package app.print.model2;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "address_table")
public final class AddressEntry implements Parcelable {
    @ColumnInfo(name = "address_setting") @Nullable public String addressSetting;
    @ColumnInfo(name = "address_name") @Nullable public String addressName;
    @ColumnInfo(name = "address") @Nullable public String address;
    @ColumnInfo(name = "hash") @Nullable public String hash;
    /**
     * Room assigns a new id on insert while this is 0, which is its value on a new instance.
     */
    @PrimaryKey(autoGenerate = true) public int rowId;

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rowId);
        dest.writeString(hash);
        dest.writeString(addressSetting);
        dest.writeString(address);
        dest.writeString(addressName);
    }

    public AddressEntry() {
    }

    public static final Creator<AddressEntry> CREATOR = new Creator<>() {
        @Override public AddressEntry createFromParcel(Parcel in) {
            AddressEntry addressEntry = new AddressEntry();
            // Reads follow the order that writeToParcel writes, so moving one write means moving
            // the matching read as well.
            addressEntry.rowId = in.readInt();
            addressEntry.hash = in.readString();
            addressEntry.addressSetting = in.readString();
            addressEntry.address = in.readString();
            addressEntry.addressName = in.readString();
            return addressEntry;
        }

        @Override public AddressEntry[] newArray(int size) {
            return new AddressEntry[size];
        }
    };
}
