/*
 * Groups static helpers with a value supplier chosen per instance. The helpers check for a hyphen
 * at an index, write chosen bytes of a long as two-byte pairs from a digit table, test or unwrap
 * values against the NO_SEGMENT marker, and compare the first three octets of the gateway address
 * with configured network prefixes. Each instance keeps the int given at construction, and get()
 * uses it to pick which supplier's value to return.
 */
package request;

import app.presenter.SmartGettingStartMapper;

import coroutines.PrefetchCallbackHandler;

import arc.network.AccessPointAdapter;

import hex.HexDigits;

import printer.flow.ResultFormatter;

import segments.Segment;
import segments.SegmentMarkers;

import com.google.android.gms.internal.measurement.N4_2;
import com.google.android.gms.internal.measurement.O4_2;
import com.google.android.gms.internal.measurement.c5_2;
import com.google.android.gms.internal.measurement.f5_2;

import java.util.HashMap;

import app.printer.notify.ServerUrls;

import app.measurement.ResultSource;

public class ServiceProvider implements ResultSource {
   public static HashMap cache;
   public static ServiceProvider sharedInstance;
   public final int instance;

   public ServiceProvider(int instance) {
      this.instance = instance;
   }

   public static PrefetchCallbackHandler createBuilder() {
      return new PrefetchCallbackHandler(null);
   }

   /**
    * A wrong character raises IllegalArgumentException naming the index and the character found;
    * an index past the end fails in charAt first.
    */
   public static final void checkHyphen(int index, String value) {
      if (value.charAt(index) != '-') {
         StringBuilder builder = ResultFormatter.buildMessage(index, "Expected '-' (hyphen) at index ", ", but was '");
         builder.append(value.charAt(index));
         builder.append('\'');
         String message = builder.toString();
         throw new IllegalArgumentException(message.toString());
      }
   }

   // each selected byte of value, high byte first, becomes two output bytes from the lookup table
   public static final void encodeLongInto(long value, byte[] destination, int destinationOffset, int startIndex, int endIndex) {
      // Byte 7 is the most significant (shift 56), so startIndex 0 and endIndex 4 write the high
      // four bytes as eight output bytes. If startIndex is not less than endIndex the loop body
      // never runs and nothing is written.
      int byteIndex = 7 - startIndex;

      int lastByteIndex;
      for(lastByteIndex = 8 - endIndex; lastByteIndex <= byteIndex; --byteIndex) {
         // The shift is byteIndex * 8, which isolates one byte from 0 to 255 to index the table.
         int byteValue = (int)(value >> (byteIndex << 3) & 255L);
         int digits = HexDigits.BYTE_TO_DIGITS[byteValue];
         int nextOffset = destinationOffset + 1;
         // The table entry packs two output bytes, high half first.
         destination[destinationOffset] = (byte)(digits >> 8);
         destinationOffset += 2;
         destination[nextOffset] = (byte)digits;
         // Reaching the lowest selected byte ends the write; destination must hold 2 * (endIndex -
         // startIndex) bytes from destinationOffset.
         if (byteIndex == lastByteIndex) {
            return;
         }
      }

   }

   public static final Segment requireSegment(Object value) {
      // Comparison is by identity, so only the marker object itself is rejected, and any other
      // value is cast to Segment.
      if (value == SegmentMarkers.NO_SEGMENT) {
         throw new IllegalStateException("Does not contain segment");
      } else {
         return (Segment)value;
      }
   }

   public static final boolean isPlaceholder(Object value) {
      boolean placeholder;
      if (value == SegmentMarkers.NO_SEGMENT) {
         placeholder = true;
      } else {
         placeholder = false;
      }

      return placeholder;
   }

   public static boolean isVersionSupported() {
      String address = AccessPointAdapter.getGatewayAddress();
      // A null address or one made of a single newline counts as no gateway.
      if (address != null && !"\n".equals(address)) {
         String[] parts = address.split("\\.");
         // Only a dotted form with exactly four parts is accepted; then the first three parts and
         // their dots form the prefix.
         if (parts.length != 4) {
            return false;
         } else {
            StringBuilder builder = new StringBuilder();
            builder.append(parts[0]);
            builder.append(".");
            builder.append(parts[1]);
            builder.append(".");
            String prefix = SmartGettingStartMapper.appendTwo(builder, parts[2], ".");
            String[] prefixes = ServerUrls.localNetworkPrefixes;

            // Only the first two entries of localNetworkPrefixes are compared, and the match must
            // be exact.
            for(int index = 0; index < 2; ++index) {
               if (prefixes[index].equals(prefix)) {
                  return true;
               }
            }

            return false;
         }
      } else {
         return false;
      }
   }

   @Override
   public Object get() {
      Object result;
      // Instance 5 reads from the c5_2 supplier, and any other instance number falls through to
      // the O4_2 supplier.
      switch(this.instance) {
      case 5:
         result = ((f5_2)c5_2.supplier.get()).zza();
         break;
      default:
         result = ((N4_2)O4_2.supplier.get()).q();
      }

      return result;
   }
}
