package app.sqltype;

import C1.C_2;
import C1.D_2;
import C1.i_2;
import C1.w_2;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Adapter for java.sql.Date<br><br>
 */
public final class SqlDateAdapter extends C_2<Date> {

    public static final D_2 FACTORY = new D_2() {
        @SuppressWarnings("unchecked")
        @Override
        public final <T> C_2<T> a(i_2 gson, J1.a_2<T> type) {
            return type.a == Date.class ? (C_2<T>)new SqlDateAdapter() : null;
        }
    };

    public final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");

    @Override
    public final Date a(K1.a_2 in) {
        if (in.m0() == K1.b_2.NULL) {
            in.i0();
            return null;
        }
        else {
            String str = in.k0();
            try {
                synchronized (this) {
                    return new Date(dateFormat.parse(str).getTime());
                }
            }
            catch (ParseException error) {
                throw new w_2("Failed parsing '" + str + "' as SQL Date; at path " + in.K(), error);
            }
        }
    }

    @Override
    public final void b(K1.c_2 out, Date value) {
        if (value == null) {
            out.K();
        } else {
            String dateStr;
            synchronized (this) {
                dateStr = dateFormat.format(value);
            }
            out.b0(dateStr);
        }
    }
}
//----------------------------------------------------------------------------------------------------------------------
