/*
 * Decides whether an incoming intent is one the app can serve with an image. GET_CONTENT and PICK
 * are judged by their MIME type alone. IMAGE_CAPTURE is judged by the output URI it supplies,
 * which must be writable and look like a JPEG. Every other action is rejected. Checked exceptions
 * thrown inside are rethrown unchanged through rethrowUnchecked.
 */
package app.printer.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

import java.io.IOException;

import app.media.MediaFiles;

public final class ImageIntentValidator
{
  /**
   * Projection for the output URI lookup. The row is read by position, so the file path must stay
   * first and the MIME type second.
   */
  public static final String[] queryColumns = { "_data", "mime_type" };

  public static boolean isAcceptableImageIntent( @NonNull Intent intent, @NonNull ContentResolver resolver )
  {
    try
    {
      String action = intent.getAction();
      // Any action other than GET_CONTENT and PICK enters this block and leaves it with a result;
      // only those two reach the type check at the end.
      if ( !"android.intent.action.GET_CONTENT".equals( action ) && !"android.intent.action.PICK".equals( action ) )
      {
        if ( "android.media.action.IMAGE_CAPTURE".equals( action ) )
        {
          // A capture target must be writable and, if its type is known, a JPEG.
          if ( intent.hasExtra( "output" ) )
          {
            Uri outputUri = (Uri) intent.getParcelableExtra( "output" );
            if ( outputUri == null )
            {
              return false;
            }
            String outputPath = null;
            String outputMime = null;
            String scheme = outputUri.getScheme();
            if ( "content".equals( scheme ) )
            {
              boolean canWrite = false;
              try
              {
                // Opening the URI for writing is the writability test, and the descriptor is
                // closed at once. An IOException or SecurityException leaves canWrite false, so
                // the intent is rejected.
                ParcelFileDescriptor descriptor = resolver.openFileDescriptor( outputUri, "w" );
                canWrite = descriptor != null;
                if ( descriptor != null )
                {
                  try
                  {
                    descriptor.close();
                  }
                  catch ( IOException e2 )
                  {
                    e2.toString();
                  }
                }
              }
              catch ( IOException | SecurityException e )
              {
                e.toString();
              }
              catch ( Throwable th )
              {
                throw th;
              }
              if ( !canWrite )
              {
                return false;
              }
              String[] projection = queryColumns;
              String[] row = null;
              Cursor cursor = null;
              try
              {
                // Reads the first row's _data and mime_type columns when the provider returns any.
                // The cursor is closed once it has been read, and a read error discards the row.
                cursor = resolver.query( outputUri, projection, null, null, null );
                if ( cursor != null )
                {
                  try
                  {
                    if ( cursor.moveToFirst() && cursor.getColumnCount() != 0 )
                    {
                      row = new String[2];
                      for ( int i = 0; i < 2; i++ )
                      {
                        row[i] = cursor.getString( i );
                      }
                      cursor.close();
                      cursor = null;
                    }
                    else if ( cursor != null )
                    {
                      cursor.close();
                      cursor = null;
                    }
                  }
                  catch ( Exception e3 )
                  {
                    e3.toString();
                    row = null;
                    if ( cursor != null )
                    {
                      cursor.close();
                      cursor = null;
                    }
                  }
                }
              }
              catch ( Exception e4 )
              {
                e4.toString();
              }
              catch ( Throwable th )
              {
                if ( cursor != null )
                {
                  cursor.close();
                }
                throw th;
              }
              if ( row != null && row.length == 2 )
              {
                outputPath = row[0];
                outputMime = row[1];
              }
              // When the provider gives no path, the URI's own path is used, so the extension test
              // below still has something to examine.
              if ( outputPath == null || outputPath.equals( "" ) )
              {
                outputPath = outputUri.getPath();
              }
            }
            else if ( "file".equals( scheme ) )
            {
              outputPath = outputUri.getPath();
            }
            else
            {
              return false;
            }
            // A missing path rejects the intent, because the extension cannot be judged.
            if ( outputPath == null )
            {
              return false;
            }
            // A null extension skips this test. Otherwise the extension passes when one of the
            // three JPEG spellings contains it; for example, an extension ".jpeg" matches the
            // second string.
            String extension = MediaFiles.getFileExtension( outputPath );
            if ( extension != null )
            {
              boolean validExt = ".jpg".contains( extension )
                  || ".jpeg".contains( extension )
                  || ".jpe".contains( extension );
              if ( !validExt )
              {
                return false;
              }
            }
            // The intent's declared type is used when the provider reports no MIME type. If both
            // are absent, the capture is accepted.
            if ( outputMime == null || outputMime.equals( "" ) )
            {
              outputMime = intent.getType();
            }
            return outputMime == null
                || outputMime.equals( "" )
                || outputMime.contains( "*/*" )
                || outputMime.contains( "image/*" )
                || outputMime.contains( "image/jpeg" );
          }
          return true;
        }
        return false;
      }
      // Types are matched by substring. "image/jpeg" or a type naming PDF passes, while
      // "image/png" alone is rejected, and a missing type is accepted.
      String type = intent.getType();
      return type == null
          || type.equals( "" )
          || type.contains( "*/*" )
          || type.contains( "image/*" )
          || type.contains( "image/jpeg" )
          || type.contains( "application/pdf" )
          || type.contains( "application/x-pdf" );
    }
    catch ( Throwable th )
    {
      throw rethrowUnchecked( th );
    }
  }

  @SuppressWarnings( "unchecked" )
  private static <T extends Throwable> RuntimeException rethrowUnchecked( Throwable thrown ) throws T
  {
    throw (T) thrown;
  }
}
