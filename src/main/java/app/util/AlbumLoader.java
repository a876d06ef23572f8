/*
 * Groups the device's images into albums by MediaStore bucket and prepares the grid items that an
 * album picker shows. loadAlbums checks the read-images permission, queries MediaStore newest
 * first and folds each row into the Album for its bucket. It then appends one extra summary Album
 * whose grid items are one folder tile per bucket. After that, buildGridItems gives every real
 * Album one tile per image. getThumbnail loads a small MediaStore thumbnail for an image id.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.provider.MediaStore;

import com.garreza.fenlavio.R;
import com.garreza.fenlavio.model.Album;
import com.garreza.fenlavio.model.GridViewItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class AlbumLoader {

    /**
     * Uses checkCallingOrSelfPermission, so a grant held by either the calling process or this app
     * counts.
     */
    private static boolean hasPermission(Activity activity, String perm) {
        return activity.checkCallingOrSelfPermission(perm) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds one tile per image of the album at albumIndex, with an empty name, a count of 0 and
     * the flag false. It relies on imageIdList, orientationList and imagePathList being parallel
     * (same length and order), which loadAlbums keeps by appending to all three for every row.
     */
    private static List buildGridItems(Activity activity, ArrayList albums, int albumIndex) {
        List gridItems = new ArrayList();

        Album album = (Album) albums.get(albumIndex);
        List imageIdList = album.imageIdList;
        List orientationList = album.orientationList;
        List imagePathList = album.imagePathList;

        for (int i = 0; i < imageIdList.size(); i++) {
            gridItems.add(new GridViewItem(activity, "", 0,
                    false, ((Long) imageIdList.get(i)).longValue(),
                    ((Integer) orientationList.get(i)).intValue(), (String) imagePathList.get(i)));
        }
        return gridItems;
    }

    /**
     * Returns the MINI_KIND thumbnail for the image id thumb, or null when context is null or the
     * lookup throws; the exception is swallowed. The orientation argument is not read here.
     */
    public static Bitmap getThumbnail(Context context, long thumb, int orientation) {
        Bitmap bitmap = null;
        if (context == null) return null;
        try {
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), thumb,
                    MediaStore.Images.Thumbnails.MINI_KIND, null);
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Delegates with appOnly true, so by default only images whose stored path contains the app
     * name are listed.
     */
    public static ArrayList loadAlbums(Activity activity) {
        return loadAlbums(activity, true);
    }

    /**
     * With appOnly false, every image of the device is listed (the collage picker).
     */
    public static ArrayList loadAlbums(Activity activity, boolean appOnly) {

        // From API 33 (TIRAMISU) reading images needs READ_MEDIA_IMAGES, and older releases use
        // READ_EXTERNAL_STORAGE. Without the permission an empty list is returned and no query
        // runs.
        boolean readMediaPermission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            readMediaPermission = hasPermission(activity, Manifest.permission.READ_MEDIA_IMAGES);
        } else {
            readMediaPermission = hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!readMediaPermission) {
            return new ArrayList<>();
        }
        ArrayList albums = new ArrayList();
        // dirs holds bucket ids in the same order as albums, so dirs.indexOf(bucketId) is that
        // bucket's index in albums.
        List dirs = new ArrayList();
        Cursor cursor;
        // With appOnly, only images whose _data contains the app_name string are selected; newest
        // modified first. Each bucket's albums position follows its newest image.
        cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "bucket_display_name", "bucket_id", "_id", "orientation", "_data"}, appOnly ? "_data like ? " : null, appOnly ? new String[]{"%" + activity.getString(R.string.app_name) + "%"} : null, "date_modified DESC");
        {

            if (cursor != null && cursor.moveToFirst()) {
                int name = cursor.getColumnIndex("bucket_display_name");
                int bucketId = cursor.getColumnIndex("bucket_id");
                int album_id = cursor.getColumnIndex("_id");
                int orientation = cursor.getColumnIndex("orientation");
                int path = cursor.getColumnIndex("_data");
                Uri uri = null;

                do {
                    Album album = new Album();
                    int id = cursor.getInt(bucketId);
                    album.ID = id;
                    // Rows for buckets A, B, A give albums [A with 2 images, B with 1] and dirs
                    // [A, B]. The second A row is appended to the existing Album, and only the
                    // first, newest row sets imageIdForThumb and the name.
                    if (dirs.contains(Integer.valueOf(album.ID))) {
                        Album albumTemp = (Album) albums.get(dirs.indexOf(Integer.valueOf(album.ID)));
                        albumTemp.imageIdList.add(Long.valueOf(cursor.getLong(album_id)));
                        albumTemp.orientationList.add(Integer.valueOf(cursor.getInt(orientation)));
                        // Each image is stored as its content URI string built from its id, not as
                        // the _data path.
                        uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getInt(album_id));
                        albumTemp.imagePathList.add(uri.toString());
                    } else {
                        String title = cursor.getString(name);
                        dirs.add(Integer.valueOf(id));
                        album.name = title;
                        long i = cursor.getLong(album_id);

                        album.imageIdForThumb = i;
                        album.imageIdList.add(Long.valueOf(i));
                        albums.add(album);
                        album.orientationList.add(Integer.valueOf(cursor.getInt(orientation)));
                        uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getInt(album_id));
                        album.imagePathList.add(uri.toString());
                    }
                } while (cursor.moveToNext());

                // One folder tile per album, holding the image count, the flag true, the newest
                // image's id as thumbnail and that image's orientation. Every album has at least
                // one entry, so get(0) is in range.
                List list = new ArrayList();

                for (int i = 0; i < albums.size(); i++) {

                    list.add(new GridViewItem(activity, ((Album) albums.get(i)).name,
                            ((Album) albums.get(i)).imageIdList.size(),
                            true,
                            ((Album) albums.get(i)).imageIdForThumb,
                            ((Album) albums.get(i)).orientationList.get(0).intValue()));
                }

                // The summary Album goes last and carries the folder tiles. The loop below stops
                // before it, so the returned list has one element per bucket plus one.
                albums.add(new Album());
                ((Album) albums.get(albums.size() - 1)).gridItems = list;

                for (int i = 0; i < albums.size() - 1; i++) {
                    ((Album) albums.get(i)).gridItems = buildGridItems(activity, albums, i);
                }

                cursor.close();
                return albums;
            }
            // Reached when the query gave null or no rows. albums is still empty here, so the
            // result is a single summary Album with an empty tile list.
            if (cursor != null) {
                cursor.close();
            }
            List list = new ArrayList();

            for (int i = 0; i < albums.size(); i++) {
                list.add(new GridViewItem(activity, ((Album) albums.get(i)).name,
                        ((Album) albums.get(i)).imageIdList.size(),
                        true,
                        ((Album) albums.get(i)).imageIdForThumb,
                        ((Album) albums.get(i)).orientationList.get(0).intValue()));
            }

            albums.add(new Album());
            ((Album) albums.get(albums.size() - 1)).gridItems = list;

            for (int i = 0; i < albums.size() - 1; i++)
                ((Album) albums.get(i)).gridItems = buildGridItems(activity, albums, i);

            return albums;
        }
    }

    public static void logMemoryInfo() {

        long nativeHeap = Debug.getNativeHeapAllocatedSize();

        long nativeHeapSize = Debug.getNativeHeapSize();
        long nativeHeapFreeSize = Debug.getNativeHeapFreeSize();

        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2);
        decimalFormat.setMinimumFractionDigits(2);
    }
}
