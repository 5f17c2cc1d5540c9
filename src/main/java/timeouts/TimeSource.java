/*
 * Collects character and radix checks, localized message lookup by numeric code, a clock based on
 * time since boot, and a value supplier selected by the int given at construction. The checks
 * throw IllegalArgumentException with a descriptive message instead of returning a flag. get()
 * switches on the instance number the same way as other ResultSource implementations, and getTime
 * needs no setup.
 */
package timeouts;

import kotlin.ranges.IntRange;

import printer.flow.ResultFormatter;

import android.content.Context;
import android.os.SystemClock;

import com.google.android.gms.internal.measurement.F5_2;
import com.google.android.gms.internal.measurement.G5_2;
import com.google.android.gms.internal.measurement.N4_2;
import com.google.android.gms.internal.measurement.O4_2;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

import app.measurement.ResultSource;

import app.time2.TimeProvider;

import listeners.FragmentEventListener;

public class TimeSource implements TimeProvider, ResultSource, FragmentEventListener {
   public final int instance;

   public TimeSource(int instance) {
      this.instance = instance;
   }

   public static void checkRadix(int radix) {
      // Accepts radixes 2 through 36 inclusive; e.g. 37 fails with a message ending in the range
      // 2..36.
      if (2 > radix || radix >= 37) {
         StringBuilder builder = ResultFormatter.buildMessage(radix, "radix ", " was not in valid range ");
         builder.append(new IntRange(2, 36));
         String message = builder.toString();
         throw new IllegalArgumentException(message.toString());
      }
   }

   public static int digitValue(char value) {
      // Character.digit also accepts Unicode decimal digits beyond ASCII, and returns -1 for
      // anything else, e.g. 'a' fails while '7' gives 7.
      int digit = Character.digit((int) value, 10);
      if (digit < 0) {
         StringBuilder builder = new StringBuilder("Char ");
         builder.append(value);
         builder.append(" is not a decimal digit");
         throw new IllegalArgumentException(builder.toString());
      } else {
         return digit;
      }
   }

   public static final boolean charsEqual(char first, char second, boolean ignoreCase) {
      if (first == second) {
         return true;
      } else if (!ignoreCase) {
         return false;
      } else {
         // Comparing upper-case forms, then the lower-case forms of those, also matches letters
         // whose upper-case forms differ but whose lower-case forms agree.
         char upperFirst = Character.toUpperCase(first);
         char upperSecond = Character.toUpperCase(second);
         return upperFirst == upperSecond || Character.toLowerCase(upperFirst) == Character.toLowerCase(upperSecond);
      }
   }

   public static boolean isWhitespaceOrSpace(char value) {
      boolean whitespace = Character.isWhitespace(value);
      boolean result = true;
      if (!whitespace) {
         // Unicode space characters that Java does not treat as whitespace, such as the no-break
         // space, also return true.
         if (Character.isSpaceChar(value)) {
            result = true;
         } else {
            result = false;
         }
      }

      return result;
   }

   public static String getMessageForCode(int code) {
      Context context = MyApplication.getAppContext();
      // Without an application context an empty string is returned instead of a message.
      if (context == null) {
         return "";
      } else {
         switch(code) {
         case 0:
            return context.getString(R.string.print_preview_fragment_message_1d4);
         case 1:
            return context.getString(R.string.print_controller_status_message_1ee);
         case 2:
            return context.getString(R.string.print_preview_controller_status);
         case 3:
            return context.getString(R.string.print_settings_builder_text_1bb);
         case 4:
            return context.getString(R.string.time_source_text);
         // Any code outside 0 to 4 gets the same message as code 1.
         default:
            return context.getString(R.string.print_controller_status_message_1ee);
         }
      }
   }

   public void noOp() {
   }

   @Override
   public long getTime() {
      // Elapsed time since boot in milliseconds, including sleep, so changes to the wall clock do
      // not affect it.
      return SystemClock.elapsedRealtime();
   }

   @Override
   public Object get() {
      Object result;
      switch(this.instance) {
      // Instance 4 reads from the G5_2 supplier, and any other instance number falls through to
      // the O4_2 supplier.
      case 4:
         result = ((F5_2)G5_2.supplier.get()).zza();
         break;
      default:
         result = ((N4_2)O4_2.supplier.get()).i();
      }

      return result;
   }

   public void unsupported() {
      throw null;
   }
}
