package app.sqltype;

import C1.C_2;
import C1.D_2;
import C1.i_2;
import C1.w_2;

import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Adapter for java.sql.Time<br><br>
 */
public final class SqlTimeAdapter extends C_2<Time> {

    public static final D_2 FACTORY = new D_2() {
        @SuppressWarnings("unchecked")
        @Override
        public final <T> C_2<T> a(i_2 gson, J1.a_2<T> type) {
            return type.a == Time.class ? (C_2<T>)new SqlTimeAdapter() : null;
        }
    };
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss a");

    @Override
    public final Time a(K1.a_2 in) {
        if (in.m0() == K1.b_2.NULL) {
            in.i0();
            return null;
        }
        else {
            String str = in.k0();
            try {
                synchronized (this) { return new Time(timeFormat.parse(str).getTime()); }
            }
            catch (ParseException error) {
                throw new w_2("Failed parsing '" + str + "' as SQL Time; at path " + in.K(), error);
            }
        }
    }

    @Override
    public final void b(K1.c_2 out, Time time) {
        if (time == null) {
            out.K();
        } else {
            String timeString;
            synchronized (this) { timeString = timeFormat.format(time); }
            out.b0(timeString);
        }
    }
}
//----------------------------------------------------------------------------------------------------------------------
