/*
 * Parcelable set of print options: copy count, paper size, quality, color mode and two boolean
 * flag arrays. Fields are written in declaration order and CREATOR reads them in that same order,
 * so adding a field means changing both.
 */
package app.obratia;

import android.os.Parcel;
import android.os.Parcelable;

public final class PrintSettings implements Parcelable {
  public int copies;
  public int paperSize;
  public int quality;
  public int colorMode;
  public boolean [ ] selectedFlags;
  public boolean [ ] enabledFlags;

  public PrintSettings ( ) {
    copies = 1;
    paperSize = 0;
    quality = 0;
    colorMode = 0;
    selectedFlags = new boolean [ 1 ];
    selectedFlags [ 0 ] = false;
    enabledFlags = new boolean [ 1 ];
    enabledFlags [ 0 ] = false;
    }

  /**
   * Slots 0 to 3 hold copies, paperSize, quality and colorMode; slot 4 stays 0 and the flag arrays
   * are not included.
   */
  public int [ ] toIntArray ( ) {
    int [ ] result = new int [ 5 ];
    result [ 0 ] = copies;
    result [ 1 ] = paperSize;
    result [ 2 ] = quality;
    result [ 3 ] = colorMode;
    return result;
    }

  public int describeContents ( ) {
    return 0;
    }

  public void writeToParcel ( Parcel parcel, int flags ) {
    parcel.writeInt ( copies );
    parcel.writeInt ( paperSize );
    parcel.writeInt ( quality );
    parcel.writeInt ( colorMode );
    // CREATOR preallocates both arrays with one element, and readBooleanArray expects the written
    // length to match, so both arrays must keep exactly one element.
    parcel.writeBooleanArray ( selectedFlags );
    parcel.writeBooleanArray ( enabledFlags );
    }

  public static final Parcelable.Creator<PrintSettings> CREATOR = new Parcelable.Creator < PrintSettings > ( ) {
    public PrintSettings createFromParcel ( Parcel parcel ) {
      PrintSettings result = new PrintSettings ( 0 );
      result.copies = parcel.readInt ( );
      result.paperSize = parcel.readInt ( );
      result.quality = parcel.readInt ( );
      result.colorMode = parcel.readInt ( );
      result.selectedFlags = new boolean[1];
      parcel.readBooleanArray ( result.selectedFlags );
      result.enabledFlags = new boolean[1];
      parcel.readBooleanArray ( result.enabledFlags );
      return result;
      }
    public PrintSettings [ ] newArray ( int size ) {
      return new PrintSettings [ size ];
      }
    };

  /**
   * Leaves every field at its Java default; createFromParcel then sets them all from the parcel.
   */
  public PrintSettings ( int unused ) {
    }
  }
