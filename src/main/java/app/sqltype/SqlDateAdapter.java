/*
 * Converts java.sql.Date to and from JSON strings for Gson using the pattern "MMM d, yyyy".
 * FACTORY hands out a new adapter only for the exact Date class. Each adapter guards its own
 * SimpleDateFormat with synchronized, since that formatter keeps mutable state between calls. JSON
 * null maps to a null Date and back.
 */
package app.sqltype;

import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Adapter for java.sql.Date<br><br>
 */
public final class SqlDateAdapter extends TypeAdapter<Date> {

    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @SuppressWarnings("unchecked")
        @Override
        public final <T> TypeAdapter<T> create(Gson gson, com.google.gson.reflect.TypeToken<T> type) {
            // Compares raw types exactly, so subclasses of java.sql.Date are not matched;
            // returning null lets Gson try other factories.
            return type.getRawType() == Date.class ? (TypeAdapter<T>)new SqlDateAdapter() : null;
        }
    };

    /**
     * Built with the default locale, so month abbreviations follow that locale when parsing and
     * writing.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");

    @Override
    public final Date read(com.google.gson.stream.JsonReader in) throws java.io.IOException {
        if (in.peek() == com.google.gson.stream.JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        else {
            String str = in.nextString();
            try {
                synchronized (this) {
                    return new Date(dateFormat.parse(str).getTime());
                }
            }
            catch (ParseException error) {
                // Wraps the parse error with the rejected text and the JSON path, so the caller
                // sees where it failed.
                throw new JsonSyntaxException("Failed parsing '" + str + "' as SQL Date; at path " + in.getPreviousPath(), error);
            }
        }
    }

    @Override
    public final void write(com.google.gson.stream.JsonWriter out, Date value) throws java.io.IOException {
        if (value == null) {
            out.nullValue();
        } else {
            String dateStr;
            synchronized (this) {
                dateStr = dateFormat.format(value);
            }
            out.value(dateStr);
        }
    }
}
//----------------------------------------------------------------------------------------------------------------------
