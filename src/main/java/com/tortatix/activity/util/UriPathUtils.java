/*
 * Resolves a content or file Uri to a filesystem path and returns null when it cannot. On KitKat
 * and later, document Uris from the external-storage, downloads and media providers are decoded
 * from their document id, each in its own way. Other content Uris are queried directly for their
 * data column, and file Uris yield their path. queryDataColumn performs every provider lookup and
 * closes its cursor.
 */
package com.tortatix.activity.util;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class UriPathUtils {

  @SuppressLint("NewApi")
  public static String getFilePathFromUri(Context context, Uri uri) {
    String filePath = null;
    boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
      if (isExternalStorageDocument(uri)) {
        // ExternalStorageProvider
        final String docId = DocumentsContract.getDocumentId(uri);
        // Ids have the form type:path, e.g. primary:DCIM/a.jpg gives the external storage
        // directory plus /DCIM/a.jpg. The limit of 2 keeps any later colons inside the path. Only
        // the primary volume is handled, so ids for other volumes return null.
        final String[] split = docId.split(":", 2);
        final String type = split[0];
        if ("primary".equalsIgnoreCase(type) && split.length > 1) {
          filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
        }
      } else if (isDownloadsDocument(uri)) {
        // DownloadsProvider
        final String id = DocumentsContract.getDocumentId(uri);
        // A raw: id carries the path itself, e.g. raw:/storage/x.pdf gives /storage/x.pdf.
        // Otherwise the id must be numeric to be appended to the public downloads Uri, and a
        // non-numeric id yields null.
        if (id.startsWith("raw:")) {
          filePath = id.substring(4);
        } else {
          try {
            final Uri contentUri = ContentUris.withAppendedId(
                Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
            filePath = queryDataColumn(context, contentUri, null, null);
          } catch (NumberFormatException e) {
            filePath = null;
          }
        }
      } else if (isMediaDocument(uri)) {
        // MediaProvider
        final String docId = DocumentsContract.getDocumentId(uri);
        // Media ids have the form type:rowId, e.g. image:42 queries the Images table with _id=42.
        // Unknown types, or an id with no row part, return null.
        final String[] split = docId.split(":");
        final String type = split[0];
        Uri contentUri;
        if ("image".equals(type)) {
          contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if ("video".equals(type)) {
          contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if ("audio".equals(type)) {
          contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else {
          contentUri = null;
        }
        if (contentUri != null && split.length > 1) {
          filePath = queryDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
        }
      }
    } else if ("content".equalsIgnoreCase(uri.getScheme())) {
      // MediaStore (and general)
      filePath = queryDataColumn(context, uri, null, null);
    } else if ("file".equalsIgnoreCase(uri.getScheme())) {
      // File
      filePath = uri.getPath();
    }
    return filePath;
  }

  private static String queryDataColumn(Context context, Uri uri,
      String selection, String[] selectionArgs) {
    String filePath = null;
    Cursor cursor = null;
    String[] projection = {MediaStore.Images.Media.DATA};
    try {
      cursor = context.getContentResolver().query(
          uri, projection, selection,selectionArgs, null);
      // A null cursor or an empty result gives null. The finally block closes the cursor on every
      // path, including this early return and a missing-column exception.
      if (cursor == null || !cursor.moveToFirst()) {
        return null;
      }
      int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
      filePath = cursor.getString(index);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return filePath;
  }

  /**
   * @return Whether the Uri authority is ExternalStorageProvider.
   */
  private static boolean isExternalStorageDocument(Uri uri) {
    return "com.android.externalstorage.documents".equals(uri.getAuthority());
  }

  /**
   * @return Whether the Uri authority is DownloadsProvider.
   */
  private static boolean isDownloadsDocument(Uri uri) {
    return "com.android.providers.downloads.documents".equals(uri.getAuthority());
  }

  /**
   * @return Whether the Uri authority is MediaProvider.
   */
  private static boolean isMediaDocument(Uri uri) {
    return "com.android.providers.media.documents".equals(uri.getAuthority());
  }

}
