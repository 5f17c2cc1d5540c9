package app.sqltype;

import C1.D_2;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * Type adapters useful for (de)serializing the java.sql.* data types; they are only set when java.sql is available
 */
public final class SqlTypeAdapters {

    public static final boolean SQL_DATE_SUPPORTED;
    public static F1.d_2.a_2 dateBridge;
    public static F1.d_2.a_2 timestampBridge;
    public static D_2 sqlDateAdapterFactory;
    public static D_2 sqlTimeAdapterFactory;
    public static D_2 sqlTimestampAdapterFactory;

    static {
        boolean sqlDateSupported;
        try {
            Class.forName("java.sql.Date");
            sqlDateSupported = true;
        } catch (ClassNotFoundException error) {
            sqlDateSupported = false;
        }
        SQL_DATE_SUPPORTED = sqlDateSupported;

        if (sqlDateSupported) {
            dateBridge = new F1.d_2.a_2(Date.class) {
                @Override
                public final java.util.Date a(java.util.Date input) {
                    return new Date(input.getTime());
                }
            };
            timestampBridge = new F1.d_2.a_2(Timestamp.class) {
                @Override
                public final java.util.Date a(java.util.Date input) {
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
