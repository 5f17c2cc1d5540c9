/*
 * Finds printers over UDP port 8609 in two phases on a background thread. A search request goes to
 * the given host, and replies are collected until three receives time out; each reply yields an IP
 * and a MAC. Each candidate is then asked for its device ID and kept only if its MFG field
 * matches. It is reported through the callback only if the model lookup sets bit 0 of its data
 * types. stopSearch sets the stopped flag, which cancels the search with status 1; normal
 * completion reports 0.
 */
package app.obratia;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;

import app.net.NetUtils;
import app.printer.PrinterSearch;

public final class PrinterSearcher implements PrinterSearch {
  public final String host;
  public byte [ ] receiveBuffer = new byte [ 4096 ];  // Receiving data from the printer
  public final byte [ ] ipBytes = new byte [ 4 ];
  public final byte [ ] macBytes = new byte [ 6 ];
  /**
   * Volatile, so the search thread sees a stopSearch call made from another thread.
   */
  public volatile boolean stopped = false;
  public final ImageLoader modelLookup = new ImageLoader ( );

  /**
   * Gathers datagrams into receiveBuffer, up to 10 receives, until a full search response is
   * present, and returns its byte count or -1. A receive timeout propagates as
   * InterruptedIOException to the caller, which counts it.
   */
  public int receiveResponse ( DatagramSocket comm ) throws IOException {
    int totalReceived = 0;
    for ( int attempts = 0; attempts < 10 && totalReceived < receiveBuffer.length; attempts ++ ) {
      DatagramPacket packet = new DatagramPacket ( receiveBuffer, totalReceived, receiveBuffer.length - totalReceived );
  	  comm.receive ( packet );
      int length = packet.getLength ( );
      if ( length < 1 ) break;
      totalReceived += length;
      if ( totalReceived < 8 ) {
        NetUtils.pauseShort ( );
        continue;
        }
      // Once at least 8 bytes have arrived, the buffer is replaced by findPattern's result, and
      // the offsets below index into that result.
      byte [ ] located = NetUtils.findPattern ( Packets.searchResponseHeader, receiveBuffer, 8 );
      if ( located == null || located.length < 16 ) break;
      receiveBuffer = located;
      // Bytes 12 to 15 are a big-endian body length, and 16 header bytes are added to it; for
      // example, 00 00 00 20 gives 32 + 16 = 48 bytes needed.
      int neededBytes = ( 0x00000000 | ( receiveBuffer [ 12 ] & 0xFF ) << 0x18 ) | ( ( receiveBuffer [ 13 ] & 0xFF ) << 0x10 );
      neededBytes += ( receiveBuffer [ 14 ] & 0xFF ) << 8;
      neededBytes += ( receiveBuffer [ 15 ] & 0xFF ) >> 0;
      neededBytes += 0x10;
      if ( totalReceived >= neededBytes ) return totalReceived;
      NetUtils.pauseShort ( );
      }
    return -1;
    }

  public PrinterSearcher ( String ipAddress ) {
    host = ipAddress;
    }

  public final class SearchThread extends Thread {
    public final PrinterSearch.DeviceFinderCallback callback;
    public void run ( ) {
      android.os.Process.setThreadPriority ( android.os.Process.THREAD_PRIORITY_BACKGROUND );
      PrinterSearch.DeviceFinderCallback findCallback = callback;
      byte [ ] mac = macBytes;
      byte [ ] ip = ipBytes;
      ArrayList < PrinterDevice > foundPrinters = new ArrayList < PrinterDevice > ( );
      DatagramSocket socket = null;
      try {
        socket = new DatagramSocket ( );
        socket.setSoTimeout ( 1000 );
        // Sends the first 16 bytes of Packets.searchRequest; replies are read with the one-second
        // timeout set just above.
        DatagramPacket packet = new DatagramPacket ( Packets.searchRequest, 16, InetAddress.getByName ( host ), 8609 );
        socket.send ( packet );
        NetUtils.pauseShort ( );
        int attempts = 0;
        // Only timeouts count as attempts, so the loop ends after three receives time out; any
        // other IOException ends the whole collection phase.
        while ( attempts < 3 ) {
          if ( stopped ) {
            findCallback.onSearchFinished ( 1 );  // Canceled
            return;
            }
          try {
            if ( receiveResponse ( socket ) > 0 && receiveBuffer.length >= 32 ) {
              // The IP is taken from offsets 28 to 31 and the MAC from offsets 22 to 27; the
              // shared arrays are overwritten for each reply after being turned into strings.
              System.arraycopy ( receiveBuffer, 28, ip, 0, ip.length );
              System.arraycopy ( receiveBuffer, 22, mac, 0, mac.length );
              String ipAddress = NetUtils.ipv4ToString ( ip );
              String macAddress = NetUtils.macToString ( mac );
              if ( ipAddress != null && macAddress != null ) {
                PrinterDevice pd = new PrinterDevice ( );
                pd.setIpAddress ( ipAddress );
                pd.setMacAddress ( macAddress );
                foundPrinters.add ( pd );
                }
              }
            }
          catch ( InterruptedIOException ge ) { attempts ++; }
          }
        }
      catch ( UnknownHostException uhe ) { }
      catch ( IOException ioe ) { }
      finally {
        if ( socket != null ) socket.close ( );
        }
      // Report only the printers whose device ID and info match
      Iterator < PrinterDevice > i = foundPrinters.iterator ( );
      while ( i.hasNext ( ) ) {
        PrinterDevice pd = i.next ( );
        if ( stopped ) {
          findCallback.onSearchFinished ( 1 );  // Canceled
          return;
          }
        String address = pd.getIpAddress ( );

        // Query the device ID
        String deviceId = null;
        if ( address != null ) {
          byte [ ] buffer = new byte [ 4096 ];
          socket = null;
          try {
            socket = new DatagramSocket ( );
            socket.setSoTimeout ( 1000 );
            // Sends the first 20 bytes of Packets.deviceIdRequest to the candidate's own address.
            DatagramPacket packet = new DatagramPacket ( Packets.deviceIdRequest, 20, InetAddress.getByName ( address ), 8609 );
            DatagramPacket response = new DatagramPacket ( buffer, 4096 );
            socket.send ( packet );
            NetUtils.sleep ( 10 );
            int attempts = 0;
            while ( attempts < 5 ) {
              try {
                socket.receive ( response );
                byte [ ] data = response.getData ( );
                byte [ ] found = NetUtils.findPattern ( Packets.deviceIdResponseHeader, data, 8 );
                // Replies that don't match go straight to the next receive without counting an
                // attempt, so only five timeouts end the loop.
                if ( found == null || found.length < 18 ) continue;
                int msgsize = ( found [ 12 ] & 0x000000FF ) << 0x18 | ( found [ 13 ] & 0x000000FF ) << 0x10;
                msgsize |= ( found [ 14 ] & 0x000000FF ) << 8 | ( found [ 15 ] & 0x000000FF );
                if ( msgsize > found.length - 1 ) continue;
                if ( msgsize > 1024 ) continue;
                // The length counts two bytes ahead of the ID text, which starts at offset 18; for
                // example, a length of 10 yields 8 ASCII characters from offsets 18 to 25.
                if ( msgsize < 2 || msgsize - 2 > found.length - 18 ) continue;
                msgsize -= 2;
                byte [ ] message = new byte [ msgsize ];
                System.arraycopy ( found, 18, message, 0, msgsize );
                deviceId = new String ( message, 0, msgsize, "US-ASCII" );
                break;
                }
              catch ( InterruptedIOException io ) { ++ attempts; }
              }
            }
          catch ( IOException ioe ) { }
          finally {
            if ( socket != null ) socket.close ( );
            }
          }
        if ( deviceId == null ) continue;  // No device ID, next printer
        if ( !NetUtils.containsValue ( deviceId, "MFG", "Canon" ) ) continue;

        pd.deviceId = deviceId;
        PrinterInfo pi = modelLookup.queryInfo ( pd.getIpAddress ( ) );
        // The model name comes from the MDL field of the device ID and also becomes the nickname.
        if ( pi != null && ( pi.availableDataTypes & 1L ) == 1L ) {
          pd.setModelName ( NetUtils.extractValue  ( pd.deviceId, "MDL" ) );
          pd.setNickname ( pd.getModelName ( ) );
          findCallback.onPrinterFound ( pd );
          }
        }
      findCallback.onSearchFinished ( 0 );  // Finished successfully
      }
    public SearchThread ( PrinterSearch.DeviceFinderCallback c ) {
      callback = c;
      }
    }

  public int startSearch ( PrinterSearch.DeviceFinderCallback callback ) {
    // Cleared before the thread starts, so an earlier stopSearch does not cancel this search.
    // Results arrive through the callback on the new thread, and 0 is returned at once.
    stopped = false;
    new SearchThread ( callback ).start ( );
    return 0;
    }

  public int stopSearch ( ) {
    // Checked only between responses and between printers, so a pending receive may still wait up
    // to 1000 ms. stopped is reset when the next search starts.
    stopped = true;
    return 0;
    }
  }
