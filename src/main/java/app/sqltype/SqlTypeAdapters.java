/*
 * Detects once, at class load, whether java.sql.Date is present, and then publishes Gson helpers
 * for the java.sql date types. When it is present, two DateType bridges turn parsed java.util.Date
 * values into java.sql.Date and Timestamp, and the three factory fields point at the adapters'
 * FACTORY constants. Otherwise all five of those fields are null.
 */
package app.sqltype;

import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.bind.DefaultDateTypeAdapter;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * Type adapters useful for (de)serializing the java.sql.* data types; they are only set when java.sql is available
 */
public final class SqlTypeAdapters {

    /**
     * When false, the five fields below are all null.
     */
    public static final boolean SQL_DATE_SUPPORTED;
    public static DefaultDateTypeAdapter.DateType dateBridge;
    public static DefaultDateTypeAdapter.DateType timestampBridge;
    public static TypeAdapterFactory sqlDateAdapterFactory;
    public static TypeAdapterFactory sqlTimeAdapterFactory;
    public static TypeAdapterFactory sqlTimestampAdapterFactory;

    static {
        boolean sqlDateSupported;
        try {
            // Only loading the class matters; the returned Class is discarded.
            Class.forName("java.sql.Date");
            sqlDateSupported = true;
        } catch (ClassNotFoundException error) {
            sqlDateSupported = false;
        }
        SQL_DATE_SUPPORTED = sqlDateSupported;

        if (sqlDateSupported) {
            dateBridge = new DefaultDateTypeAdapter.DateType(Date.class) {
                @Override
                protected final java.util.Date deserialize(java.util.Date input) {
                    // Keeps the millisecond value and changes only the class of the result.
                    return new Date(input.getTime());
                }
            };
            timestampBridge = new DefaultDateTypeAdapter.DateType(Timestamp.class) {
                @Override
                protected final java.util.Date deserialize(java.util.Date input) {
                    // Same conversion, producing a Timestamp.
                    return new Timestamp(input.getTime());
                }
            };
            sqlDateAdapterFactory = SqlDateAdapter.FACTORY;
            sqlTimeAdapterFactory = SqlTimeAdapter.FACTORY;
            sqlTimestampAdapterFactory = SqlTimestampAdapter.FACTORY;
        }
        else {
            dateBridge = null;
            timestampBridge = null;
            sqlDateAdapterFactory = null;
            sqlTimeAdapterFactory = null;
            sqlTimestampAdapterFactory = null;
        }
    }
}
//----------------------------------------------------------------------------------------------------------------------
