/*
 * Parcelable holder for a MAC, a list of image URIs, a name and a description. Each field is
 * written as an int marker, 0 for present and -1 for absent, followed by its value when present.
 * CREATOR reads the markers back in the same order.
 */
package app.obratia;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

public final class PrintPayload implements Parcelable {
	public byte [ ] macBytes;
	public List <Uri> imageUris;
	public String name;
	public String description;
	public int describeContents ( ) {
		return 0;
	}
	public void writeToParcel ( Parcel parcel, int flags ) {
		// A MAC that is not exactly six bytes is written as absent, so it reads back as null.
		if ( macBytes == null ) parcel.writeInt ( -1 );
		else if ( macBytes.length != 6 ) parcel.writeInt ( -1 );
		else {
			parcel.writeInt ( 0 );
			parcel.writeByteArray ( macBytes );
			}
		if ( imageUris == null ) parcel.writeInt ( -1 );
		else {
			parcel.writeInt ( 0 );
			parcel.writeParcelableArray ( imageUris.toArray ( new Uri [ imageUris.size ( ) ] ), 0 );
			}
		if ( name == null ) parcel.writeInt ( -1 );
		else {
			parcel.writeInt ( 0 );
			parcel.writeString ( name );
			}
		if ( description == null ) parcel.writeInt ( -1 );
		else {
			parcel.writeInt ( 0 );
			parcel.writeString ( description );
			}
		}
	public static final Creator <PrintPayload> CREATOR = new Creator< PrintPayload > ( ) {
		public PrintPayload createFromParcel ( Parcel parcel ) {
			PrintPayload payload = new PrintPayload ( 0 );
			payload.macBytes = null;
			if ( parcel.readInt ( ) == 0 ) {
				// Six bytes are allocated because readByteArray needs an array of the written
				// length, and the writer only writes six-byte MACs.
				payload.macBytes = new byte [ 6 ];
				parcel.readByteArray ( payload.macBytes );
				}
			payload.imageUris = null;
			if ( parcel.readInt ( ) == 0 ) {
				Parcelable [ ] array = parcel.readParcelableArray ( Uri.class.getClassLoader ( ) );
				// Copies the elements into a Uri array so the list is typed; Arrays.asList returns
				// a fixed-size list.
				payload.imageUris = Arrays.asList ( Arrays.copyOf ( array, array.length, Uri [ ].class ) );
				}
			payload.name = null;
			if ( parcel.readInt ( ) == 0 ) {
				payload.name = parcel.readString ( );
				}
			payload.description = null;
			if ( parcel.readInt ( ) == 0 ) {
				payload.description = parcel.readString ( );
				}
			return payload;
			}
		public PrintPayload [ ] newArray ( int count ) {
			return new PrintPayload [ count ];
			}
		};
	/**
	 * Throws NullPointerException; CREATOR builds instances through the int constructor instead.
	 */
	public PrintPayload ( ) {
		throw null;
		}
	public PrintPayload ( int unused ) {
		}
	}
