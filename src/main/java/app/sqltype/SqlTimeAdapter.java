/*
 * Converts java.sql.Time to and from JSON strings for Gson using a 12-hour "hh:mm:ss a" pattern
 * with an AM/PM marker. FACTORY creates an adapter only for the exact Time class. Every use of the
 * adapter's formatter is synchronized on the adapter because SimpleDateFormat is not thread-safe.
 * JSON null reads as null, and a null Time writes JSON null.
 */
package app.sqltype;

import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Adapter for java.sql.Time<br><br>
 */
public final class SqlTimeAdapter extends TypeAdapter<Time> {

    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @SuppressWarnings("unchecked")
        @Override
        public final <T> TypeAdapter<T> create(Gson gson, com.google.gson.reflect.TypeToken<T> type) {
            return type.getRawType() == Time.class ? (TypeAdapter<T>)new SqlTimeAdapter() : null;
        }
    };
    /**
     * The pattern has no date fields, so a parsed value lands on the formatter's base day and
     * carries only the time of day.
     */
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss a");

    @Override
    public final Time read(com.google.gson.stream.JsonReader in) throws java.io.IOException {
        if (in.peek() == com.google.gson.stream.JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        else {
            String str = in.nextString();
            try {
                synchronized (this) { return new Time(timeFormat.parse(str).getTime()); }
            }
            catch (ParseException error) {
                // The message carries the rejected text and the JSON path of the value.
                throw new JsonSyntaxException("Failed parsing '" + str + "' as SQL Time; at path " + in.getPreviousPath(), error);
            }
        }
    }

    @Override
    public final void write(com.google.gson.stream.JsonWriter out, Time time) throws java.io.IOException {
        if (time == null) {
            out.nullValue();
        } else {
            String timeString;
            synchronized (this) { timeString = timeFormat.format(time); }
            out.value(timeString);
        }
    }
}
//----------------------------------------------------------------------------------------------------------------------
