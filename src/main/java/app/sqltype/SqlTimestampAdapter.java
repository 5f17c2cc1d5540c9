package app.sqltype;

import C1.C_2;
import C1.D_2;
import C1.i_2;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Adapter for java.sql.Timestamp, delegating to the adapter for java.util.Date<br><br>
 */
public final class SqlTimestampAdapter extends C_2<Timestamp> {

    public static final D_2 FACTORY = new D_2() {
        @SuppressWarnings("unchecked")
        @Override
        public final <T> C_2<T> a(i_2 gson, J1.a_2<T> type) {
            if (type.a == Timestamp.class) {
                C_2<Date> dateTypeAdapter = gson.f(new J1.a_2<>(Date.class));
                return (C_2<T>)new SqlTimestampAdapter(dateTypeAdapter);
            }
            return null;
        }
    };
    public final C_2<Date> dateAdapter;

    public SqlTimestampAdapter(C_2<Date> dateAdapter) {
        this.dateAdapter = dateAdapter;
    }

    @Override
    public final Timestamp a(K1.a_2 in) {
        Date date = dateAdapter.a(in);
        return date != null ? new Timestamp(date.getTime()) : null;
    }

    @Override
    public final void b(K1.c_2 out, Timestamp value) {
        dateAdapter.b(out, value);
    }
}
//----------------------------------------------------------------------------------------------------------------------
