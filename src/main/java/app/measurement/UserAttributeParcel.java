/*
 * Parcelable holder for a named user attribute with a timestamp, an origin and a typed value in a
 * long, double or string field. The value-based constructor picks the field from the value's
 * runtime type and always sets type 2. The field-wise constructor stores a raw type and turns a
 * Float into a Double when the type is 1. writeToParcel writes the fields under numbered ids, and
 * getValue returns the first typed field that is set.
 */
package app.measurement;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import common.Preconditions;
import safeparcel.BaseParcelable;
import safeparcel.ParcelWriter;

public final class UserAttributeParcel extends BaseParcelable {
    public static final Parcelable.Creator<UserAttributeParcel> CREATOR = new UserAttributeParcelCreator();
    public final int type;
    public final String name;
    public final long timestampMicros;
    @Nullable
    public final Long longValue;
    @Nullable
    public final Double doubleValue;
    @Nullable
    public final String stringValue;
    public final String origin;

    /**
     * Delegates with the attribute's timestamp, value, name and origin, so the same type checks
     * apply.
     */
    public UserAttributeParcel(UserAttribute attribute) {
        this(attribute.timestamp, attribute.value, attribute.name, attribute.origin);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // start is handed back to finishObject at the end, so every field has to be written
        // between these two calls.
        int start = ParcelWriter.beginObject(parcel, 20293);
        // The int and long fields get explicit headers giving their size in bytes, 4 and 8, before
        // the raw value.
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.type);
        ParcelWriter.writeString(parcel, 2, this.name);
        ParcelWriter.writeHeader(parcel, 3, 8);
        parcel.writeLong(this.timestampMicros);
        Long longValue = this.longValue;
        // Null numeric fields are left out entirely; id 5 is never written, so a double value goes
        // out only under id 8.
        if (longValue != null) {
            ParcelWriter.writeHeader(parcel, 4, 8);
            parcel.writeLong(longValue.longValue());
        }
        ParcelWriter.writeString(parcel, 6, this.stringValue);
        ParcelWriter.writeString(parcel, 7, this.origin);
        Double doubleValue = this.doubleValue;
        if (doubleValue != null) {
            ParcelWriter.writeHeader(parcel, 8, 8);
            parcel.writeDouble(doubleValue.doubleValue());
        }
        ParcelWriter.finishObject(parcel, start);
    }

    @Nullable
    public final Object getValue() {
        Object value;
        // Checked in the order long, double, string; the value-based constructor sets at most one
        // field, so the order matters only for field-wise instances that set several.
        if (this.longValue != null) {
            value = this.longValue;
        } else if (this.doubleValue != null) {
            value = this.doubleValue;
        } else if (this.stringValue != null) {
            value = this.stringValue;
        } else {
            value = null;
        }
        return value;
    }

    public UserAttributeParcel(long timestampMicros, @Nullable Object value, String name, String origin) {
        Preconditions.checkNotEmpty(name);
        // Objects built from a value always carry type 2, so the Float conversion in the
        // field-wise constructor never applies to them.
        this.type = 2;
        this.name = name;
        this.timestampMicros = timestampMicros;
        this.origin = origin;
        if (value == null) {
            this.longValue = null;
            this.doubleValue = null;
            this.stringValue = null;
        } else {
            // Only Long, String and Double are accepted; an Integer or a Float, for example,
            // reaches the IllegalArgumentException.
            if (value instanceof Long) {
                this.longValue = (Long) value;
                this.doubleValue = null;
                this.stringValue = null;
            } else {
                if (value instanceof String) {
                    this.longValue = null;
                    this.doubleValue = null;
                    this.stringValue = (String) value;
                } else {
                    if (value instanceof Double) {
                        this.longValue = null;
                        this.doubleValue = (Double) value;
                        this.stringValue = null;
                    } else {
                        throw new IllegalArgumentException("User attribute given of un-supported type");
                    }
                }
            }
        }
    }

    public UserAttributeParcel(int type, String name, long timestampMicros, @Nullable Long longValue, Float floatValue, @Nullable String stringValue, String origin, @Nullable Double doubleValue) {
        this.type = type;
        this.name = name;
        this.timestampMicros = timestampMicros;
        this.longValue = longValue;
        // Type 1 carried floating point values as Float
        if (type == 1) {
            // With type 1 the doubleValue argument is ignored: floatValue 1.5f becomes doubleValue
            // 1.5, and a null floatValue gives a null doubleValue even when a Double was passed.
            if (floatValue != null) {
                doubleValue = Double.valueOf(floatValue.doubleValue());
            } else {
                doubleValue = null;
            }
        }
        this.doubleValue = doubleValue;
        this.stringValue = stringValue;
        this.origin = origin;
    }
}
