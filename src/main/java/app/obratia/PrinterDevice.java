/*
 * Printer subclass that adds a device ID, connected SSID, connection type and separate copy and
 * border settings for image and document printing. load and save keep these in SharedPreferences
 * under the same keys, after the base class handles its own fields. getSettings turns the copy and
 * border values into PrinterSetting rows for display, correcting out-of-range copy counts first.
 */
package app.obratia;

import android.content.Context;
import android.content.SharedPreferences;

import app.net.NetUtils;
import app.net.NetworkUtils;
import resource.ListResources;
import printer.Printer;
import printer.PrinterSetting;

import java.util.ArrayList;
import java.util.List;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public final class PrinterDevice extends Printer {
  public String deviceId;
  public String connectedSsid;
  public int connectionType = -1;
  public int imgPrintCopies = 1;  // image print copies
  public String imgPrintBorder;  // "ON" or "OFF"
  public int docPrintCopies = 1;  // document print copies
  public String docPrintBorder;  // "ON" or "OFF"
  public PrinterDevice ( ) {
    setDeviceCategory ( 2 );
    imgPrintBorder = "ON";
    docPrintBorder = "OFF";
    }
  public byte [ ] getMacAddressBinary ( ) {
    return NetUtils.parseMac ( super.getMacAddress ( ) );
    }

  public boolean isSameAsConnectedAP ( Context context ) {
    if ( context == null ) throw new IllegalArgumentException ( "context cannot be null" );
    // Returns false when no BSSID is available; otherwise it compares the BSSID with this
    // printer's MAC ignoring case, so upper- and lower-case hex digits match.
    String apMac = NetworkUtils.getWifiBssid ( context );
    return apMac != null && apMac.equalsIgnoreCase ( getMacAddress ( ) );
    }

  public void load ( SharedPreferences store ) {
    super.load ( store );
    // Missing keys fall back to the given defaults, such as 1 copy and -1 for the connection type.
    super.setNickname ( store.getString ( "nickname", null ) );
    deviceId = store.getString ( "devid", null );
    connectedSsid = store.getString ( "connected_ssid", null );
    connectionType = store.getInt ( "connection_type", -1 );
    imgPrintCopies = store.getInt ( "img_print_copies", 1 );
    imgPrintBorder = store.getString ( "img_print_border", "ON" );
    docPrintCopies = store.getInt ( "doc_print_copies", 1 );
    docPrintBorder = store.getString ( "doc_print_border", "ON" );
    }

  public void save ( SharedPreferences store ) {
    super.save ( store );
    // Each group is committed synchronously through its own editor, so the three groups are stored
    // one after another rather than in a single commit.
    SharedPreferences.Editor editor = store.edit ( );
    editor.putString ( "nickname", super.getNickname ( ) );
    editor.putString ( "devid", deviceId );
    editor.putString ( "connected_ssid", connectedSsid );
    editor.putInt ( "connection_type", connectionType );
    editor.commit ( );
    editor = store.edit ( );
    editor.putInt ( "img_print_copies", imgPrintCopies );
    editor.putString ( "img_print_border", imgPrintBorder );
    editor.commit ( );
    editor = store.edit ( );
    editor.putInt ( "doc_print_copies", docPrintCopies );
    editor.putString ( "doc_print_border", docPrintBorder );
    editor.commit ( );
	}

  public List <PrinterSetting> getSettings ( Context context, int mode ) {
    ArrayList <PrinterSetting> settings = new ArrayList < PrinterSetting > ( );
    if ( mode == 1 ) {
      // Counts outside 1 to 100 are reset to 1 and written back to the field, so a later save
      // stores the corrected value; for example, 0 or 101 becomes 1.
      if ( imgPrintCopies <= 0 || imgPrintCopies > 100) imgPrintCopies = 1;
      settings.add ( new PrinterSetting ( context.getString ( R.string.printer_settings_summary_text_5fe ),
          context.getString ( R.string.printer_settings_summary_text_600, imgPrintCopies ) ) );
      String [ ] values = ListResources.getArrayByName ( context, "list_pborder" );
      // Any value other than OFF, including ON, picks entry 1 of the list_pborder array; OFF picks
      // entry 0.
      int index = imgPrintBorder.equals ( "OFF" ) ? 0 : 1;
      settings.add ( new PrinterSetting ( context.getString ( R.string.printer_settings_summary_text_612 ), values [ index ] ) );
      }
    else {
      // Any mode other than 1 yields only the copies row, with no border row.
      if ( docPrintCopies <= 0 || docPrintCopies > 100) docPrintCopies = 1;
      settings.add ( new PrinterSetting ( context.getString ( R.string.printer_settings_summary_text_5fe ),
          context.getString ( R.string.printer_settings_summary_text_600, docPrintCopies ) ) );
      }
    return settings;
    }
  }
