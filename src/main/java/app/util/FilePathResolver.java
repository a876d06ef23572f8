/*
 * Turns a content, file or document Uri into a filesystem path string, choosing the method by
 * document authority and scheme. getPath records the Uri in the static uriToSave before it
 * dispatches. getDataColumn reads the _data column, and when that column is missing it copies the
 * bytes of uriToSave into a cache file and returns that file's path. So the fallback only works on
 * the Uri most recently passed to getPath, and the shared static makes concurrent calls interfere.
 * getFileName and getDisplayName derive a bare file name for the Downloads case.
 */
package app.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class FilePathResolver {
    /**
     * Written by every getPath call and read only by the getDataColumn fallback.
     */
    private static Uri uriToSave;

    /**
     * Returns the _data value of the first matching row, or null when the query yields no cursor
     * or no rows. getColumnIndexOrThrow throws IllegalArgumentException when the column is absent,
     * which is what sends control into the copy fallback.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String path;
        String column = "_data";
        String[] projection = {column};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(column));
            } else {
                if (cursor == null) {
                    return null;
                }
                cursor.close();
                return null;
            }
        } catch (IllegalArgumentException e) {
            // The "_data" column is not available: copy the content of the last resolved uri into the cache
            try {
                e.printStackTrace();
                // The cache file is always named tmp, so each fallback overwrites the previous
                // copy.
                path = new File(context.getCacheDir(), "tmp").getAbsolutePath();
                try {
                    ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uriToSave, "r");
                    if (parcelFileDescriptor != null) {
                        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                        FileInputStream fileInputStream = new FileInputStream(fileDescriptor);
                        FileOutputStream fileOutputStream = new FileOutputStream(path);
                        while (true) {
                            // Copies in 4096-byte chunks until read returns −1 at end of stream.
                            // An IOException during the copy makes the method return null.
                            byte[] buffer = new byte[4096];
                            int read = fileInputStream.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            fileOutputStream.write(buffer, 0, read);
                        }
                        fileInputStream.close();
                        fileOutputStream.close();
                        path = new File(path).getAbsolutePath();
                    } else {
                        if (cursor == null) {
                            return null;
                        }
                        cursor.close();
                        return null;
                    }
                } catch (IOException e2) {
                    e2.printStackTrace();
                    if (cursor == null) {
                        return null;
                    }
                    cursor.close();
                    return null;
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        if (cursor != null) {
            cursor.close();
            return path;
        }
        return path;
    }

    /**
     * path starts empty, so the test always passes and the Uri's string form is used. When no
     * existing file has that name, the content display name is used instead.
     */
    public static String getFileName(Context context, Uri uri) {
        String path = "";
        if (TextUtils.isEmpty(path)) {
            path = uri.toString();
        }
        String fileNameFromPath = getFileNameFromPath(path);
        return TextUtils.isEmpty(fileNameFromPath) ? getDisplayName(context, uri) : fileNameFromPath;
    }

    /**
     * Returns the last path component only when a file exists at that path, otherwise null.
     */
    public static String getFileNameFromPath(String path) {
        String name;
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (file.exists()) {
            name = file.getName();
        } else {
            name = null;
        }
        return name;
    }

    /**
     * For content URIs this reads the _display_name column of the first row. Otherwise, or if that
     * gave null, it falls back to the text after the last '/' (char 47) of the Uri path.
     */
    private static final String getDisplayName(Context context, Uri uri) {
        String name = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        name = cursor.getString(cursor.getColumnIndex("_display_name"));
                    }
                } catch (Throwable th) {
                    cursor.close();
                    throw th;
                }
                cursor.close();
            }
        }
        if (name == null) {
            name = uri.getPath();
            int slashIndex = name.lastIndexOf(47);
            if (slashIndex != -1) {
                name = name.substring(slashIndex + 1);
            }
        }
        return name;
    }

    public static String getPath(Context context, Uri uri) {
        int i = Build.VERSION.SDK_INT;
        uriToSave = uri;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                // A document id such as "primary:DCIM/a.jpg" becomes the external storage
                // directory + "/DCIM/a.jpg". Volumes other than primary fall through and return
                // null.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(uri)) {
                // On API 28 and above the path is assembled as the Download folder plus the
                // resolved file name, without any query.
                if (i >= 28) {
                    String fileName = getFileName(context, uri);
                    return Environment.getExternalStorageDirectory().toString() + "/Download/" + fileName;
                }
                // Below API 28 the document id is parsed as a number, so a non-numeric id throws
                // NumberFormatException here.
                String documentId = DocumentsContract.getDocumentId(uri);
                return getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId).longValue()), null, null);
            } else if (isMediaDocument(uri)) {
                // An id such as "image:42" selects the Images collection and queries _id=42.
                String[] split2 = DocumentsContract.getDocumentId(uri).split(":");
                String type = split2[0];
                // This stays null for any type other than image, video or audio, which has no path.
                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                if (contentUri == null) {
                    return null;
                }
                return getDataColumn(context, contentUri, "_id=?", new String[]{split2[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // For this authority the last path segment itself is returned as the result.
            if (isGooglePhotosUri(uri)) {
                return uri.getLastPathSegment();
            }
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * These authority checks compare exactly, and a null authority yields false.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
