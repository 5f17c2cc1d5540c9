/*
 * Converts java.sql.Timestamp by reusing whatever adapter the Gson instance has for
 * java.util.Date. FACTORY looks that adapter up when asked for Timestamp. read converts the Date
 * back to a Timestamp through its millisecond value, and write hands the Timestamp straight over,
 * since a Timestamp is a java.util.Date.
 */
package app.sqltype;

import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.Gson;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Adapter for java.sql.Timestamp, delegating to the adapter for java.util.Date<br><br>
 */
public final class SqlTimestampAdapter extends TypeAdapter<Timestamp> {

    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @SuppressWarnings("unchecked")
        @Override
        public final <T> TypeAdapter<T> create(Gson gson, com.google.gson.reflect.TypeToken<T> type) {
            if (type.getRawType() == Timestamp.class) {
                TypeAdapter<Date> dateTypeAdapter = gson.getAdapter(com.google.gson.reflect.TypeToken.get(Date.class));
                return (TypeAdapter<T>)new SqlTimestampAdapter(dateTypeAdapter);
            }
            return null;
        }
    };
    public final TypeAdapter<Date> dateAdapter;

    public SqlTimestampAdapter(TypeAdapter<Date> dateAdapter) {
        this.dateAdapter = dateAdapter;
    }

    @Override
    public final Timestamp read(com.google.gson.stream.JsonReader in) throws java.io.IOException {
        Date date = dateAdapter.read(in);
        // Rebuilding from getTime() keeps milliseconds only, so nanoseconds finer than that do not
        // survive a round trip; a null Date stays null.
        return date != null ? new Timestamp(date.getTime()) : null;
    }

    @Override
    public final void write(com.google.gson.stream.JsonWriter out, Timestamp value) throws java.io.IOException {
        dateAdapter.write(out, value);
    }
}
//----------------------------------------------------------------------------------------------------------------------
