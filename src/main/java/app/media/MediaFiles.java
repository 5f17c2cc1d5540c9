/*
 * Static helpers that find, register, copy, delete and describe media files given either a file
 * path or a Uri with a file or content scheme. Path lookups go through findMediaUriByPath, which
 * queries the external images table by exact DATA path; resolveUri, deleteByPath and
 * addToMediaStore build on it. Type decisions flow from getFileExtension through
 * getMimeTypeFromPath to MimeTypes. Cache copies and thumbnails live under the AppStorage temp and
 * thumbnail directories, and thumbnail names are built from the source path and a modification
 * time. Most failures come back as Uri.EMPTY, null, false or 0 rather than as exceptions.
 */
package app.media;

import app.net.NetUtils;
import app.settings.SettingsIntents;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * メディアファイル関連の機能を提供します。
 */
public final class MediaFiles {

  /**
   * パスからMediaStoreのインデックスを取得します。
   * @param cr アプリのコンテントリゾルバー
   * @param path メディアファイルのフルパス
   */
  @Nullable
  public static Uri findMediaUriByPath(@NonNull ContentResolver cr, @NonNull String path) {
    // Null input and an empty path both return the shared Uri.EMPTY constant, not null. resolveUri
    // and addToMediaStore test the result with ==, so every failure branch here must keep
    // returning that same constant.
    if (cr == null || path == null) {
      return Uri.EMPTY;
    }

    if (path.equals("")) {
      return Uri.EMPTY;
    }

    Long fileIndex = null;
    String sortOrder;
    String selection;
    String[] selectionArgs;
    Cursor cursor = null;
    String[] proj = new String[] {
      MediaStore.Files.FileColumns._ID,
      MediaStore.MediaColumns.DATA,
      MediaStore.MediaColumns.DATE_ADDED,
      MediaStore.MediaColumns.DATE_MODIFIED,
      MediaStore.MediaColumns.DISPLAY_NAME
    };

    // Matches rows of the external images table whose DATA column equals the full path exactly.
    // Sorting by _ID means that when several rows share the path, the lowest id is taken.
    sortOrder = MediaStore.Files.FileColumns._ID;
    selection = MediaStore.MediaColumns.DATA + " = ?";
    selectionArgs = new String[] {path};

    // The table is queried only when external storage reports mounted or mounted read-only;
    // otherwise cursor stays null and the method ends with Uri.EMPTY.
    String state = Environment.getExternalStorageState();
    if (state != null && (state.equals(Environment.MEDIA_MOUNTED) ||
        state.equals(Environment.MEDIA_MOUNTED_READ_ONLY))) {
      try {
        cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj,
            selection, selectionArgs, sortOrder);
      } catch (Exception e) {
        e.toString();
        cursor = null;
      }

      if (cursor != null) {
        cursor.moveToFirst();
        // A cursor with no rows is closed and dropped here, so the count check further down only
        // repeats this guard.
        int rowsCount = cursor.getCount();
        if (rowsCount <= 0) {
          cursor.close();
          cursor = null;
        }
      }
    }

    if (cursor != null) {
      if (cursor.getCount() == 0) {
        cursor.close();
        return Uri.EMPTY;
      }

      try {
        // Column 0 is _ID from the projection. A null id becomes "", which parseLong rejects, so
        // fileIndex stays null and Uri.EMPTY is returned. For an id of 42 the result is
        // EXTERNAL_CONTENT_URI with 42 appended.
        String indexStr = !cursor.isNull(0) ? cursor.getString(0) : "";
        fileIndex = Long.parseLong(indexStr);
      } catch (NumberFormatException ignored) {}
      cursor.close();

      if (fileIndex != null) {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fileIndex);
      }
    }

    return Uri.EMPTY;
  }

  @Nullable
  public static Uri resolveUri(@NonNull ContentResolver cr, @NonNull String path) {
    // A path whose extension has no known MIME type is refused before any query. Otherwise the
    // MediaStore entry is preferred, and a file Uri built from the path is the fallback.
    String type = getMimeTypeFromPath(path);
    if (type == null) {
      return Uri.EMPTY;
    }
    Uri res = null;
    res = findMediaUriByPath(cr, path);
    if (res == Uri.EMPTY) {
      try {
        res = Uri.fromFile(new File(path));
      } catch (Exception e) {
        e.toString();
        res = Uri.EMPTY;
      }
    }
    return res;
  }

  public static void copyStreamToUri(@NonNull ContentResolver cr, @NonNull InputStream input, @NonNull Uri dest) throws IOException {
    // Copies the whole input in 8 KiB chunks. The caller keeps ownership of input, which is not
    // closed here; the output is closed whenever it was opened, and errors are rethrown after
    // that.
    OutputStream output = null;
    try {
      output = cr.openOutputStream(dest);
      byte[] buf = new byte[8 * 1024];
      int size;
      while ((size = input.read(buf)) != -1) {
        output.write(buf, 0, size);
      }
    } catch (Exception e) {
      e.toString();
      throw e;
    } finally {
      if (output != null) {
        try {
          output.close();
        } catch (IOException e1) {
          e1.toString();
        }
      }
    }
  }

  public static boolean copyUri(@NonNull ContentResolver cr, @NonNull Uri src, @NonNull Uri dest) {
    // Unlike copyStreamToUri, any failure, including one while opening either end, is reported as
    // false instead of thrown. Both streams are closed in finally, and a false result can leave
    // dest partly written.
    InputStream input = null;
    OutputStream output = null;
    try {
      input = cr.openInputStream(src);
      output = cr.openOutputStream(dest);
      byte[] buf = new byte[8 * 1024];
      int size;
      while ((size = input.read(buf)) != -1) {
        output.write(buf, 0, size);
      }
      return true;
    } catch (Exception e) {
      e.toString();
      return false;
    } finally {
      if (input != null) {
        try {
          input.close();
        } catch (IOException e1) {
          e1.toString();
        }
      }
      if (output != null) {
        try {
          output.close();
        } catch (IOException e2) {
          e2.toString();
        }
      }
    }
  }

  public static void deleteUri(@NonNull ContentResolver editor, @NonNull Uri uri) {
    // Wraps the single Uri in a list and discards the deleted count that deleteUris returns.
    ArrayList<Uri> list = new ArrayList<>();
    list.add(uri);
    deleteUris(list, editor);
  }

  public static int deleteUris(@NonNull ArrayList<Uri> uriList, @NonNull ContentResolver editor) {
    int deletedCount = 0;
    // Returns -1 for a null list and 0 for a list holding only null; otherwise returns how many
    // entries were actually removed. Null entries and Uris without a scheme are skipped.
    if (uriList == null) {
      return -1;
    }
    if (uriList.size() == 1 && uriList.get(0) == null) {
      return 0;
    }
    for (int i = 0; i < uriList.size(); i++) {
      Uri fileUri = uriList.get(i);
      if (fileUri == null) {
        continue;
      }

      String scheme = fileUri.getScheme();
      if (scheme == null) {
        continue;
      }
      // content Uris are removed through the resolver, but only after isReadable shows the Uri can
      // be opened. A row count above zero counts as one deletion.
      if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
        if (editor != null) {
          if (isReadable(editor, fileUri)) {
            int i_row = editor.delete(fileUri, null, null);
            if (i_row > 0) {
              deletedCount++;
            }
          }
        }
      } else {
        // Any scheme other than content is treated as a file path, so a missing file is skipped
        // without being counted.
        File file = new File(fileUri.getPath());
        if (!file.exists()) {
          continue;
        }
        if (file.delete()) {
          deletedCount++;
        }
      }
    }
    return deletedCount;
  }

  public static void deleteCachedUris(@NonNull ArrayList<Uri> uriList, @NonNull ContentResolver editor) {
    try {
      if (uriList == null) {
        return;
      }

      ArrayList<Uri> deleteFiles = new ArrayList<>();
      deleteFiles.clear();

      for (int i = 0; i < uriList.size(); i++) {
        if (uriList.get(i).toString().startsWith("file://" + AppStorage.tempDir)) {
          deleteFiles.add(uriList.get(i));
        }
      }
      if (deleteFiles.size() > 0) {
        deleteUris(deleteFiles, editor);
      }
    } catch (Exception e) {
      e.toString();
    }
  }

  public static boolean isReadable(@NonNull ContentResolver editor, @NonNull Uri uri) {
    // Readability is probed by opening an input stream and closing it at once. Any exception,
    // including one from a null stream, gives false.
    if (editor == null || uri == null || uri == Uri.EMPTY) {
      return false;
    }
    boolean result = false;
    try {
      editor.openInputStream(uri).close();
      result = true;
    } catch (Exception ignored) {
    }
    return result;
  }

  @Nullable
  public static CipherInputStream createDecryptStream(InputStream in, @NonNull String t) {
    // Builds a decrypting stream with the "ARC4" cipher, keyed with the bytes NetUtils.toBytes
    // returns for t. If the cipher cannot be created or initialised, null is returned. Otherwise
    // the input is wrapped in a BufferedInputStream unless it already is one, and the caller
    // closes the returned stream.
    boolean err = false;
    Cipher key = null;
    try {
      key = Cipher.getInstance("ARC4");
      key.init(Cipher.DECRYPT_MODE, new SecretKeySpec(NetUtils.toBytes(t), "RC4"));
    } catch (Throwable th) {
      err = true;
    }

    CipherInputStream ret = null;
    if (!err) {
      InputStream buf = !(in instanceof BufferedInputStream)
          ? new BufferedInputStream(in)
          : in;
      ret = new CipherInputStream(buf, key);
    }
    return ret;
  }

  @Nullable
  public static String getFileExtension(@NonNull String path) {
    // The extension is the text after the last dot, but only when that dot comes after the last
    // slash, is not the first character and is not the last. For example "dir/a.txt" gives "txt",
    // while ".profile", "a.b/c" and "a." give null.
    String name = path;
    int index = name.lastIndexOf("/");
    int index2 = name.lastIndexOf(".");
    if (index2 < index || index2 < 1 || index2 == name.length() - 1 || index == name.length() - 1) {
      return null;
    }
    return name.substring(index2 + 1);
  }

  public static long getLastModified(@NonNull ContentResolver cr, @NonNull Uri uri) {
    // Returns milliseconds for both schemes. It returns 0 for null or empty input, for schemes
    // other than file and content, or when no value is found.
    if (cr == null || uri == null) {
      return 0;
    }
    long lastModified = 0;
    String scheme;
    if (uri == Uri.EMPTY) {
      return 0;
    }
    scheme = uri.getScheme();
    if (scheme == null) {
      return 0;
    }
    if (scheme.equals("file")) {
      File file = new File(uri.getPath());
      lastModified = file.lastModified();
    } else if (scheme.equals("content")) {
      // All columns of the row are queried. A missing date_modified column leaves the result at 0,
      // and a stored 100 is returned as 100000.
      Cursor cursor = cr.query(uri, null, null, null, null);
      if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
        final int INDEX_LAST_MODIFIED = cursor.getColumnIndex("date_modified");
        if (INDEX_LAST_MODIFIED >= 0) {
          // date_modified is in seconds; File.lastModified above is in milliseconds.
          lastModified = cursor.getLong(INDEX_LAST_MODIFIED) * 1000L;
        }
      }
      if (cursor != null) {
        cursor.close();
      }
    }
    return lastModified;
  }

  @Nullable
  public static String getDisplayName(@NonNull ContentResolver cr, @NonNull Uri uri) {
    // Unusable input or an empty cursor gives "", but a content row whose DATA value is null or
    // empty gives null, so callers must handle both.
    if (cr == null || uri == null) {
      return "";
    }
    String name = "";
    String scheme;
    if (uri == Uri.EMPTY) {
      return "";
    }
    scheme = uri.getScheme();
    if (scheme == null) {
      return "";
    }
    if (scheme.equals("file")) {
      name = uri.getLastPathSegment();
    } else if (scheme.equals("content")) {
      Cursor cursor = cr.query(uri, null, null, null, null);
      if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
        // Without a _display_name column, the DATA path is used, cut after its last slash, so
        // "/sdcard/x/a.jpg" becomes "a.jpg". A path with no slash is returned whole.
        final int INDEX_DISPLAY_NAME = cursor.getColumnIndex("_display_name");
        if (INDEX_DISPLAY_NAME < 0) {
          final int INDEX_PATH = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
          if (INDEX_PATH >= 0) {
            name = cursor.getString(INDEX_PATH);
            if (name != null && !"".equals(name)) {
              try {
                int index = name.lastIndexOf("/");
                if (index >= 0) {
                  index++;
                  name = name.substring(index);
                }
              } catch (Exception e) {
                e.toString();
                name = null;
              }
            } else {
              name = null;
            }
          }
        } else {
          name = cursor.getString(INDEX_DISPLAY_NAME);
        }
      }
      if (cursor != null) {
        cursor.close();
      }
    }
    return name;
  }

  @Nullable
  public static String getMimeType(@NonNull ContentResolver cr, @NonNull Uri uri) {
    // file Uris are typed from their extension through getMimeTypeFromPath, while every other
    // scheme, not only content, asks the resolver.
    if (cr == null || uri == null) {
      return null;
    }
    String mimeType;
    if (uri == Uri.EMPTY) {
      return null;
    }
    String scheme = uri.getScheme();
    if (scheme == null) {
      return null;
    }
    if (scheme.equals("file")) {
      mimeType = getMimeTypeFromPath(uri.getPath());
    } else {
      mimeType = cr.getType(uri);
    }
    return mimeType;
  }

  public static String getMimeTypeFromPath(String path) {
    // The extension gets a leading dot and is lowercased with the default locale before the
    // MimeTypes lookup, so "IMG.JPG" is looked up as ".jpg". A path without a usable extension
    // gives null.
    String ext = getFileExtension(path);
    if (ext == null) {
      return null;
    }
    String key = "." + ext;
    key = key.toLowerCase(Locale.getDefault());
    return MimeTypes.getMimeTypeForExtension(key);
  }

  /**
   * パスからメディアファイルを削除します。
   * @param cr アプリのコンテントリゾルバー
   * @param path メディアファイルのフルパス
   */
  public static void deleteByPath(@NonNull ContentResolver cr, @NonNull String path) {
    // Only an entry found in the external images table by exact path is deleted, through its id
    // Uri. The row count and any exception are discarded.
    if (path == null || cr == null) {
      return;
    }

    Uri mediaUri = null;
    mediaUri = findMediaUriByPath(cr, path);
    if (mediaUri == null || mediaUri == Uri.EMPTY) {
      return;
    }
    try {
      String selection = "";
      String[] selectionArgs = new String[]{};
      int rows = cr.delete(mediaUri, selection, selectionArgs);
    } catch (Exception e) {}
  }

  /**
   * ファイル名からメディアファイルを登録します。
   * @param cr アプリのコンテントリゾルバー
   * @param name メディア名
   */
  @Nullable
  public static Uri addToMediaStore(@NonNull ContentResolver cr, @NonNull String name) {
    // The entry is placed under AppStorage.picturesDir, so name is a file name relative to that
    // directory. A name whose extension has no MIME type is refused with Uri.EMPTY.
    String sdcardDir = AppStorage.picturesDir;
    if (cr == null || sdcardDir == null) {
      return Uri.EMPTY;
    }

    String mimeType = getMimeTypeFromPath(name);
    if (mimeType == null) {
      return Uri.EMPTY;
    }
    final String uriPath = sdcardDir + "/" + name;
    Uri mediaUri = findMediaUriByPath(cr, uriPath);
    if (mediaUri != Uri.EMPTY) {
      // すでにライブラリに登録されています。
      return mediaUri;
    }

    // Only the columns at indexes 1 to 6 are filled; _ID at index 0 is left for the provider to
    // assign.
    String[] proj = new String[]{
        MediaStore.Files.FileColumns._ID,
        MediaStore.MediaColumns.DATA,
        MediaStore.MediaColumns.DATE_ADDED,
        MediaStore.MediaColumns.DATE_MODIFIED,
        MediaStore.MediaColumns.DISPLAY_NAME,
        MediaStore.MediaColumns.TITLE,
        MediaStore.MediaColumns.MIME_TYPE
    };

    int columns = 6;

    ContentValues values = new ContentValues(columns);
    values.put(proj[5], name);
    values.put(proj[4], name);
    values.put(proj[6], mimeType);
    values.put(proj[1], uriPath);

    // DATE_ADDED is the current time in seconds. DATE_MODIFIED is the file's timestamp, also
    // turned from milliseconds into seconds, and the current time is used only if reading the
    // timestamp throws.
    long nowtime = System.currentTimeMillis() / 1000;
    values.put(proj[2], nowtime);
    try {
      File file = new File(uriPath);
      values.put(proj[3], file.lastModified() / 1000);
    } catch (Exception e) {
      values.put(proj[3], nowtime);
    }
    Uri ret;
    try {
      // A failed insert becomes Uri.EMPTY, so callers see the same failure value as from the
      // lookup above.
      ret = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    } catch (Exception e) {
      e.toString();
      ret = Uri.EMPTY;
    }
    return ret;
  }

  /**
   * キャッシュディレクトリにURIからメディアファイルをコピーします。
   * @param cr アプリのコンテントリゾルバー
   * @param uri もとのmedia Uri
   * @param mimeType メディアファイルのMIMEタイプ
   */
  @Nullable
  public static Uri copyToCacheFile(@NonNull ContentResolver cr, @NonNull Uri uri, String mimeType) {
    // Uri.EMPTY is the failure result throughout. On success the caller gets a file Uri in
    // AppStorage.tempDir, which deleteCachedUris can later remove.
    Uri dest = Uri.EMPTY;
    if (uri == null || cr == null) {
      return dest;
    }

    // The cache file's extension comes from the source's display name. If MimeTypes does not
    // recognise it, the extension mapped from mimeType is used; with neither, the method gives up
    // before reading anything.
    String ext = getDisplayName(cr, uri);
    ext = getFileExtension(ext);
    if (ext == null) {
      ext = "";
    }
    ext = "." + ext;

    if (MimeTypes.getFileTypeForExtension(ext) < 0) {
      ext = MimeTypes.getExtensionForMimeType(mimeType);
      if (ext == null) {
        return dest;
      }
    }

    InputStream is = null;
    OutputStream os = null;
    try {
      // A Uri that isAppFile accepts is returned unchanged without a copy, so the result is not
      // always a temp file. This check runs only after the extension check above has passed.
      if (isAppFile(uri)) {
        return uri;
      }

      is = cr.openInputStream(uri);
      if (is == null) {
        throw new Exception();
      }

      String cacheDir = AppStorage.tempDir;
      // The name carries the current time in milliseconds. For example, temp_1234 with extension
      // ".png" becomes tempDir + "/temp_1234.png".
      String dstImgName = "temp_" + System.currentTimeMillis();
      String dstFullPath = cacheDir + "/" + dstImgName + ext;

      File dstFile = new File(dstFullPath);
      os = new FileOutputStream(dstFile);

      byte[] bytes = new byte[4096];
      int len = 0;
      while (-1 != (len = is.read(bytes))) {
        os.write(bytes, 0, len);
      }
      dest = Uri.fromFile(dstFile);
    } catch (FileNotFoundException ignored) {
    } catch (Exception e) {
      e.toString();
    } catch (OutOfMemoryError e) {
      // Running out of memory during the copy is caught like the other failures, leaving dest as
      // Uri.EMPTY, and a garbage collection is requested.
      e.toString();
      System.gc();
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e1) {
          e1.toString();
        }
      }
      if (os != null) {
        try {
          os.close();
        } catch (IOException e) {
          e.toString();
        }
      }
    }
    return dest;
  }

  @Nullable
  public static Uri getThumbnailUri(long modified, @NonNull String uriPath) {
    // The name is the source path without its extension, plus "_" and modified, with "thumb_" in
    // front. For "/x/pic.png" and modified 5, the key is "/x/pic_5" and the file is thumbDir +
    // "/thumb_/x/pic_5.png".
    if (uriPath == null) {
      return null;
    }

    boolean png = false;
    String key = null;
    String name = null;

    try {
      // A path whose only dot is its first character leaves key null, which gives a null result. A
      // path with no dot at all uses the whole path as the key.
      int findex = uriPath.lastIndexOf(".");
      if (findex >= 0) {
        if (findex != 0) {
          key = uriPath.substring(0, findex);
        }
      } else {
        key = uriPath;
      }
    } catch (Exception e) {
      e.toString();
      key = null;
    }

    if (key == null) {
      name = null;
    } else {
      key = key + "_" + String.valueOf(modified);
      // Only lowercase ".bmp" and ".png" give a PNG name. Every other case, including uppercase
      // extensions or none at all (where ext becomes ".null"), gives ".jpg".
      String ext = getFileExtension(uriPath);
      ext = "." + ext;
      switch (ext) {
        case ".bmp":
        case ".png":
          png = true;
          break;
      }
      if (png) {
        name = "thumb_" + key + ".png";
      } else {
        name = "thumb_" + key + ".jpg";
      }

      if (name != null) {
        // A full path of 255 characters or more gives no thumbnail Uri.
        String path = AppStorage.thumbDir + "/" + name;
        if (path.length() >= 255) {
          name = null;
        }
      }
    }

    Uri retUri = null;
    if (name != null) {
      StringBuilder path = new StringBuilder();
      path.append(AppStorage.thumbDir).append("/").append(name);
      retUri = Uri.fromFile(new File(path.toString()));
    }
    return retUri;
  }

  /**
   * ファイルの名前を変更します。
   * @param src もとのファイルのUri
   * @param dest 新しいファイルのUri
   */
  public static boolean renameFile(Uri src, Uri dest) {
    try {
      // Both Uris are used only through getPath, so they must name local files. An existing
      // destination is deleted first, and if that delete fails the method returns false.
      File srcFile = new File(src.getPath());
      File destFile = new File(dest.getPath());
      if (destFile.exists()) {
        if (!destFile.delete()) {
          return false;
        }
      }

      return srcFile.renameTo(destFile);
    } catch (Exception e) {
      e.toString();
      return false;
    }
  }

  /**
   * ファイルをコピーし、もとのファイルを削除します。
   * @param cr アプリのコンテントリゾルバー
   * @param src もとのファイルのUri
   * @param dest 新しいファイルのUri
   */
  public static boolean copyFileDescriptor(@NonNull ContentResolver cr, @NonNull Uri src, @NonNull Uri dest) {
    ParcelFileDescriptor inFd = null;
    FileInputStream is = null;

    ParcelFileDescriptor outFd = null;
    FileOutputStream os = null;
    try {
      // The source is opened "r" and the destination "w" as file descriptors; if either cannot be
      // opened, false is returned before anything is copied.
      inFd = cr.openFileDescriptor(src, "r");
      if (inFd != null) {
        is = new FileInputStream(inFd.getFileDescriptor());
      } else {
        return false;
      }
      outFd = cr.openFileDescriptor(dest, "w");
      if (outFd != null) {
        os = new FileOutputStream(outFd.getFileDescriptor());
      } else {
        return false;
      }
      byte[] buf = new byte[4096];
      int len;
      while ((len = is.read(buf)) != -1) {
        os.write(buf, 0, len);
      }

      // The source is removed only after the copy completes, through the resolver for content Uris
      // and as a file otherwise. The delete result is not checked, so true reports a finished
      // copy.
      if (ContentResolver.SCHEME_CONTENT.equals(src.getScheme())) {
        cr.delete(src, null, null);
      } else {
        File srcFile = new File(src.getPath());
        srcFile.delete();
      }
      return true;
    } catch (Exception e) {
      return false;
    } finally {
      // Descriptors are closed before the streams that wrap them, and close errors are ignored.
      if (inFd != null) {
        try {
          inFd.close();
        } catch (IOException e1) {
        }
      }
      if (outFd != null) {
        try {
          outFd.close();
        } catch (IOException e2) {
        }
      }

      if (os != null) {
        try {
          os.close();
        } catch (IOException e1) {
        }
      }
      if (is != null) {
        try {
          is.close();
        } catch (IOException e1) {
        }
      }
    }
  }

  /**
   * 有効なサムネイルのUriを取得します。
   * @param modified 最終更新時間
   * @param uriPath メディアファイルのパス
   */
  @Nullable
  public static Uri getValidThumbnailUri(long modified, @NonNull String uriPath) {
    // A thumbnail counts as valid only if its file exists and was modified no earlier than
    // modified, both in File.lastModified milliseconds. For modified 5000, a thumbnail dated 4000
    // gives null, while 5000 or later returns the Uri.
    boolean validDate = true;
    Uri path = getThumbnailUri(modified, uriPath);
    if (path == null) {
      return null;
    }

    File fd = new File(path.getPath());
    if (fd.exists()) {
      long fileDate = fd.lastModified();
      validDate = modified <= fileDate;
    } else {
      validDate = false;
    }
    return validDate ? path : null;
  }

  /**
   * Uriのパスが外部ストレージ上にあり、直接読み込めるかどうかを示すブール値を取得します。
   * @param uri 確認するUri
   */
  public static boolean isAppFile(@NonNull Uri uri) {
    if (uri == null) {
      return false;
    }

    String path = uri.getPath();
    String sdcardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    // When SettingsIntents.isAndroidQOrLater() is true, no Uri counts as directly readable, so
    // copyToCacheFile copies every source there.
    if (SettingsIntents.isAndroidQOrLater()) {
      return false;
    }

    // Otherwise the path must contain the external storage directory or start with the text of the
    // images content Uri, and File.canRead must succeed.
    if (!(path.contains(sdcardDir)  ||
          path.startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()))) {
      return false;
    }
    try {
      if (new File(path).canRead()) {
        return true;
      }
    } catch (Exception e) {
    }
    return false;
  }

  /**
   * Bitmapを保存します。
   * @param cr アプリのコンテントリゾルバー
   * @param bitmap サムネイルBitmap
   * @param dest 出力先のUri
   */
  public static boolean saveBitmap(@NonNull ContentResolver cr, @NonNull Bitmap bitmap, @NonNull Uri dest) {
    // A null resolver or destination throws IllegalArgumentException instead of returning false. A
    // recycled bitmap returns false after the stream is opened, and finally still closes that
    // stream.
    if (cr == null || dest == null) {
      throw new IllegalArgumentException("");
    }

    boolean result = false;
    OutputStream os = null;
    try {
      os = cr.openOutputStream(dest);
      if (bitmap.isRecycled()) {
        return false;
      }

      // The bitmap is always written as JPEG at quality 100, whatever the extension of dest, and
      // the result follows the return value of compress.
      if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)) {
        result = true;
      } else {
        result = false;
      }
    } catch (Exception e) {
      e.toString();
    } finally {
      if (os != null) {
        try {
          os.close();
        } catch (IOException e1) {
          e1.toString();
        }
      }
    }
    return result;
  }
}
