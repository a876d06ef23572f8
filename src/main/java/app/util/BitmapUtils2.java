/*
 * Static helpers for loading, sizing, rotating, saving and sharing images, plus a few file, UI and
 * device checks. Decoding runs in two passes: a bounds-only pass feeds calculateInSampleSize, then
 * a second decode uses that power-of-two sample, turns the result with applyOrientation and, where
 * asked, swaps it for a mutable ARGB_8888 copy. Temporary files and sub-directories come from
 * getOrCreateDir under the app files directory, and getShareUri copies a file there before
 * exposing it through FileProvider. loadMediaBitmap and decodeSampledBitmap recycle intermediate
 * bitmaps they replace, so only the returned bitmap may be used.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.garreza.fenlavio.R;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class BitmapUtils2 {

    /**
     * Gives the direction from (x2, y2) to (x1, y1) in degrees, folded into -180..180. Equal
     * points give 0.
     */
    public static float getAngle(float x1, float y1, float x2, float y2) {
        float angle = 0.0f;
        // Each branch picks the quadrant of (x1, y1) relative to (x2, y2) and adds its base angle;
        // (0, 0) seen from (0, 1) takes this branch, 270 + atan(0) = 270, which the fold below
        // turns into -90.
        if (x1 >= x2 && y1 < y2) {
            angle = (float) (270.0d + Math.toDegrees(Math.atan((double) (x1 - x2) / (y2 - y1))));
        } else if (x1 > x2 && y1 >= y2) {
            angle = (float) Math.toDegrees(Math.atan((double) (y1 - y2) / (x1 - x2)));
        } else if (!(x1 <= x2) || !(y1 > y2)) {
            if (x1 < x2 && y1 <= y2) {
                angle = (float) (180.0d + Math.toDegrees(Math.atan((double) (y2 - y1) / (x2 - x1))));
            } else {
                angle = 0.0f;
            }
        } else {
            // Reached when x1 <= x2 and y1 > y2; (0, 1) seen from (0, 0) gives 90 + atan(0) = 90.
            angle = (float) (90.0d + Math.toDegrees(Math.atan((double) (x2 - x1) / (y1 - y2))));
        }
        if (angle < -180.0f) {
            angle += 360.0f;
        }
        // Raw angles here lie between 0 and 360, so anything past 180 is shifted down by 360; 300
        // becomes -60.
        if (angle > 180.0f) {
            return angle - 360.0f;
        }
        return angle;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        // Images already within the request on both sides decode at full size.
        if (height <= reqHeight) {
            if (width <= reqWidth) {
                return 1;
            }
        }
        int halfHeight = height / 2;
        int halfWidth = width / 2;
        int inSampleSize = 1;
        // Doubles until both halves fit; 4000x3000 with a 1000x1000 request stops at 2, because
        // 1000 and 750 no longer exceed 1000, so the decode is 2000x1500, up to twice the request
        // on a side.
        while (halfHeight / inSampleSize > reqHeight || halfWidth / inSampleSize > reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    private static int computeMemoryScale(int sampleSize, float len) {
        // Shrinks a length by the square root of the sample size; 800 with 4 gives 400.
        return (int) (len / Math.sqrt((double) sampleSize));
    }

    public static int computeMaxSize(Context context, float scale) {
        // A side whose square is a thirtieth of the free memory estimate; a negative estimate
        // makes Math.sqrt return NaN, which casts to 0 and falls back to scale alone. The context
        // argument is not used.
        int freeMemory = (int) Math.sqrt(getFreeMemory() / 30.0d);
        if (freeMemory > 0) {
            return (int) Math.min(freeMemory, scale);
        } else {
            return (int) scale;
        }
    }

    public static int computeSampleSize(Context context, int sampleSize, float size) {
        // Same memory bound, further divided by sampleSize; with sampleSize 1 and size 800 the
        // result is 800 unless the memory bound is smaller, and a non-positive bound also ends at
        // 800.
        int sz1 = (int) Math.sqrt(getFreeMemory() / ((double) (((float) sampleSize) * 30.0f)));
        if (sz1 <= 0) {
            sz1 = computeMemoryScale(sampleSize, size);
        }
        return Math.min(sz1, computeMemoryScale(sampleSize, size));
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static Bitmap scaleLarge(Bitmap bitmap) {
        // Scales to exactly 1500 pixels wide, keeping the aspect ratio and enlarging narrower
        // images too; 3000x2000 becomes 1500x1000. The source is not recycled.
        float ratio = 1500.0f / ((float) bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, (int) (((float) bitmap.getWidth()) * ratio), (int) (((float) bitmap.getHeight()) * ratio), false);
    }

    public static Bitmap scaleThumbnail(Bitmap bitmap) {
        // Same as scaleLarge with a 500-pixel width; 1000x800 becomes 500x400.
        float ratio = 500.0f / ((float) bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, (int) (((float) bitmap.getWidth()) * ratio), (int) (((float) bitmap.getHeight()) * ratio), false);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
        // Only 90, 180 and 270 add a rotation; 0 returns the same instance, and any other value
        // still goes through createBitmap with an identity matrix. The source is never recycled
        // here.
        Matrix matrix = new Matrix();
        if (rotation == 90) {
            matrix.postRotate(90.0f);
        } else {
            if (rotation == 180) {
                matrix.postRotate(180.0f);
            } else {
                if (rotation == 270) {
                    matrix.postRotate(270.0f);
                }
            }
        }
        if (rotation == 0) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap rotateByExif(Bitmap b, int orientation) {
        // Maps EXIF orientation codes 3, 6 and 8 to 180, 90 and 270 degrees; every other code,
        // including the normal code 1 and the mirrored ones, returns the input bitmap.
        switch (orientation) {
            case 3:
                return rotateBitmap(b, 180);
            case 6:
                return rotateBitmap(b, 90);
            case 8:
                return rotateBitmap(b, 270);
            default:
                return b;
        }
    }

    /**
     * Takes degrees (90, 180, 270) or an EXIF orientation code (3, 6, 8); any other value, and a
     * null bitmap, come back unchanged.
     */
    public static Bitmap applyOrientation(Bitmap b, int orientation) {
        if (b == null) {
            return null;
        }
        // Degree values are checked first; they cannot clash with the EXIF codes 3, 6 and 8 that
        // rotateByExif handles.
        if (orientation == 90 || orientation == 180 || orientation == 270) {
            return rotateBitmap(b, orientation);
        }
        return rotateByExif(b, orientation);
    }

    public static Bitmap rotateByExifWithPath(Bitmap b, String imgPath, int orientation) {
        // The path argument is ignored; only the orientation code matters.
        return rotateByExif(b, orientation);
    }

    public static void shareToTwitter(Context context, String message, Uri imageUri) {
        // Does nothing when either argument is null.
        if (context != null && imageUri != null) {
            try {
                Intent shareIntent = new Intent("android.intent.action.SEND");
                // setFlags replaces all flags, so it must come before addFlags or the read grant
                // would be lost; the new-task flag lets a non-Activity context start the share.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.setType("image/jpeg");
                shareIntent.putExtra("android.intent.extra.TEXT", message);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra("android.intent.extra.STREAM", imageUri);
                boolean found = false;
                // Targets the first resolved activity whose class name contains the composer class
                // name, which skips the chooser.
                for (ResolveInfo resInfo : context.getPackageManager().queryIntentActivities(shareIntent, 65536)) {
                    if (resInfo.activityInfo.name.contains("twitter.composer.ComposerActivity")) {
                        shareIntent.setClassName(resInfo.activityInfo.packageName, resInfo.activityInfo.name);
                        found = true;
                        break;
                    }
                }
                // without the Twitter composer let the user pick an app
                if (!found) {
                    shareIntent = Intent.createChooser(shareIntent, "Choose one");
                }
                context.startActivity(shareIntent);
            } catch (Exception e) {
                // Any failure, such as no activity handling the intent, ends in a centered long
                // toast instead of a thrown exception.
                Toast toast = Toast.makeText(context, context.getString(R.string.no_app_found_to_open), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
            }
        }
    }

    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Copies 1 KB at a time and overwrites dst; the nested finally blocks close both
                // streams even when a read or write throws, and that exception still reaches the
                // caller.
                byte[] buf = new byte[1024];
                while (true) {
                    int len = in.read(buf);
                    // read returns -1 at end of stream, which ends the loop.
                    if (len > 0) {
                        out.write(buf, 0, len);
                    } else {
                        break;
                    }
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    public static double getFreeMemory() {
        long max = Runtime.getRuntime().maxMemory();
        // Heap limit minus heap in use minus allocated native heap, so the estimate can be
        // negative.
        return ((double) max) - ((double) Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) - ((double) Debug.getNativeHeapAllocatedSize());
    }

    public static boolean isAllowedPath(String path) {
        String[] extensions = ColorPalettes.BIN_EXTENSIONS;
        return true;
    }

    public static void setTabFont(TabLayout tabLayout, Context context) {
        if (context != null) {
            // Relies on the TabLayout holding its tab strip as child 0 and each tab being a
            // ViewGroup; any other child type makes the casts throw ClassCastException.
            ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
            int countVg = vg.getChildCount();
            for (int j = 0; j < countVg; j++) {
                ViewGroup v = (ViewGroup) vg.getChildAt(j);
                int countVgg = v.getChildCount();
                for (int i = 0; i < countVgg; i++) {
                    View v2 = v.getChildAt(i);
                    // A new Typeface is loaded from assets for every TextView found; other child
                    // views are left alone.
                    if (v2 instanceof TextView) {
                        ((TextView) v2).setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Alice-Regular.ttf"));
                    }
                }
            }
        }
    }

    public static Bitmap loadMediaBitmap(Context context, long mediaId, int rotation, int inSampleSize, boolean isNeededMutable) {
        Bitmap foreground;
        // Builds the MediaStore content Uri for the media id; a Uri that cannot be opened is
        // logged and leads to a null return.
        Uri imgeContentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.toString(mediaId));
        BitmapFactory.Options firstOpts = new BitmapFactory.Options();
        firstOpts.inJustDecodeBounds = true;
        AssetFileDescriptor assetFileDescriptor;
        try {
            assetFileDescriptor = context.getContentResolver().openAssetFileDescriptor(imgeContentUri, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            assetFileDescriptor = null;
        }

        if (assetFileDescriptor != null) {
            BitmapFactory.Options secondOpts = new BitmapFactory.Options();
            BitmapFactory.decodeFileDescriptor(assetFileDescriptor.getFileDescriptor(), null, firstOpts);
            // The inSampleSize argument serves as the required width and height, not as a sample
            // factor; 1000 for a 4000x3000 image gives a sample of 2.
            secondOpts.inSampleSize = calculateInSampleSize(firstOpts, inSampleSize, inSampleSize);
            if (isNeededMutable) {
                secondOpts.inMutable = true;
            }
            Bitmap background = BitmapFactory.decodeFileDescriptor(assetFileDescriptor.getFileDescriptor(), null, secondOpts);
            try {
                assetFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A failed decode returns null before any rotation.
            if (background == null) {
                return null;
            }
            Bitmap bitmap = rotateBitmap(background, rotation);
            // The decoded bitmap is recycled only when rotation produced a new one.
            if (!(bitmap == null || background == bitmap)) {
                background.recycle();
            }
            // Callers that did not ask for mutability get the bitmap as it is, mutable or not.
            if (bitmap.isMutable() || !isNeededMutable) {
                return bitmap;
            }
            // The immutable bitmap is replaced by a mutable ARGB_8888 copy and recycled unless
            // copy handed back the same object.
            foreground = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            if (foreground == bitmap) {
                return foreground;
            }
            bitmap.recycle();
            return foreground;
        }
        return null;

    }


    public static Bitmap decodeSampledBitmap(String path, int scale, boolean isMultiTouch) {
        BitmapFactory.Options options;
        Bitmap bitmap;
        try {

            File file = new File(path);
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The first pass reads only the bounds; each pass opens its own stream because the
            // first one has already been consumed.
            try (FileInputStream boundsIn = new FileInputStream(file)) {
                BitmapFactory.decodeStream(boundsIn, null, options);
            }
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            if (isMultiTouch) {
                decodeOptions.inMutable = true;
            }

            // scale serves as both required width and height.
            decodeOptions.inSampleSize = calculateInSampleSize(options, scale, scale);
            try (FileInputStream pixelsIn = new FileInputStream(file)) {
                bitmap = BitmapFactory.decodeStream(pixelsIn, null, decodeOptions);
            }
        } catch (IOException e) {
            return null;
        }
        int orientation = android.media.ExifInterface.ORIENTATION_UNDEFINED;
        try {
            android.media.ExifInterface exifInterface = new android.media.ExifInterface(path);
            try {
                orientation = exifInterface.getAttributeInt("Orientation", orientation);
            } catch (Exception e) {
                e.printStackTrace();
                // If reading the tag throws, code 1, the EXIF normal orientation, leaves the
                // bitmap unturned; this return skips the mutable copy below.
                Bitmap rotated = applyOrientation(bitmap, 1);
                return rotated != null ? rotated : bitmap;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable EXIF block counts as normal orientation, so the bitmap is not turned.
            orientation = android.media.ExifInterface.ORIENTATION_NORMAL;
        }

        Bitmap correctedBitmap = applyOrientation(bitmap, orientation);

        if (correctedBitmap != null) {
            bitmap = correctedBitmap;
        }
        // the caller always gets a mutable bitmap
        if (bitmap != null && !bitmap.isMutable()) {
            // The source is recycled only when copy returned a different object; a copy that
            // returns null leaves bitmap null.
            Bitmap cpy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            if (cpy != bitmap)
                bitmap.recycle();
            bitmap = cpy;

            return bitmap;
        }

        return bitmap;

    }



    public static void releaseContext(Context context){

    }

    public static void configureSeekBar(Context context,SeekBar seekBar){

    }

    public static float toBlurRadius(int progress)
    {
        // Maps progress to a blur radius a quarter as large, clamped to 0..25; progress 60 gives
        // 15, and 100 or more gives 25.
        float f = ((float) progress) / 4.0f;

        if (f > 25.0f)
            f = 25.0f;
        if (f < 0.0f)
            f = 0.0f;
        return f;
    }

    public static int toOpacityPercent(int progress)
    {
        // The inverse scale of toBlurRadius: progress 0..25 becomes 0..100 percent, so 10 gives 40
        // and 25 or more gives 100.
        if (progress >= 25.0f)
            return 100;
        if (progress <= 0)
            return 0;
        return progress * 4;
    }


    public static boolean isImageName(String name) {
        // Case-insensitive suffix test with no dot required, so both "photo.JPG" and a bare
        // extension like "png" pass.
        String[] list = {"png", "jpg", "jpeg", "gif", "bmp"};
        for (String pth : list) {
            if (name.toLowerCase().endsWith(pth)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasImageExtension(String path){
        for (int i = 0; i < ColorPalettes.BIN_EXTENSIONS.length; i++) {
            // Only the path is lowercased, so entries in ColorPalettes.BIN_EXTENSIONS match only
            // if they are lowercase.
            if (path.toLowerCase().endsWith(ColorPalettes.BIN_EXTENSIONS[i])) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNullOrEmpty(String s){
        return s == null || s.equals("");
    }


    public static int readExifOrientation(String imagePath) throws IOException{
        try (FileInputStream in = new FileInputStream(imagePath)) {
            ExifInterface exifInterface = new ExifInterface(in);
            // A missing tag reads as ORIENTATION_NORMAL; a file that cannot be opened throws
            // IOException to the caller.
            return exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }
    }



    /**
     * The EXIF orientation code of the image behind the Uri, 0 when it cannot be read.
     */
    public static int getExifOrientation(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The picked Uri of a result intent as a string, null when there is none.
     */
    public static String getUriString(Intent data) {
        if (data == null || data.getData() == null) {
            return null;
        }
        return data.getData().toString();
    }

    private interface StreamSource {
        /**
         * Lets decodeOriented open a fresh stream for each of its two decode passes.
         */
        InputStream open() throws IOException;
    }

    /**
     * Decodes at most about maxSize pixels a side, turns by the given orientation (degrees or EXIF
     * code) and returns a mutable bitmap, or null when it cannot be read.
     */
    private static Bitmap decodeOriented(StreamSource source, int orientation, int maxSize) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = source.open()) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // maxSize is the required size on both sides; since the sample stops at a power of
            // two, a 1200-pixel square with maxSize 400 decodes at sample 2 to 600 pixels.
            options.inSampleSize = calculateInSampleSize(bounds, maxSize, maxSize);
            options.inMutable = true;
            Bitmap bitmap;
            try (InputStream in = source.open()) {
                // A null decode passes through applyOrientation as null.
                bitmap = applyOrientation(BitmapFactory.decodeStream(in, null, options), orientation);
            }
            if (bitmap != null && !bitmap.isMutable()) {
                // The original non-mutable bitmap is not recycled here.
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            return bitmap;
        } catch (Exception e) {
            // Any exception from opening or decoding yields null.
            return null;
        }
    }

    public static Bitmap decodeUri(Context context, Uri uri, int orientation, int maxSize) {
        // Each pass reopens the Uri through the content resolver.
        return decodeOriented(() -> context.getContentResolver().openInputStream(uri), orientation, maxSize);
    }

    public static Bitmap decodeFile(String path, int orientation, int maxSize) {
        return decodeOriented(() -> new FileInputStream(path), orientation, maxSize);
    }

    /**
     * Saves into Pictures + folder (folder starts with "/") through MediaStore and returns the new
     * content Uri, or null when the image cannot be written.
     */
    public static Uri saveImage(Context context, Bitmap bitmap, String fileName, String folder, boolean asPng) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, asPng ? "image/png" : "image/jpeg");
        // From Android 10 MediaStore places the file from RELATIVE_PATH; older versions need the
        // folder created and the absolute path given in DATA.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + folder);
        } else {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + folder);
            dir.mkdirs();
            values.put(MediaStore.Images.Media.DATA, new File(dir, fileName).getAbsolutePath());
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        try (OutputStream out = resolver.openOutputStream(uri)) {
            // Quality 100 applies to JPEG; PNG ignores it.
            bitmap.compress(asPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
            return uri;
        } catch (Exception e) {
            // Removes the inserted row so a failed write leaves no empty entry behind.
            resolver.delete(uri, null, null);
            return null;
        }
    }

    /**
     * Opens the system image picker under the given chooser title; its result comes back with
     * requestCode.
     */
    public static void launchForResult(Activity activity, int requestCode, String title) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        try {
            activity.startActivityForResult(Intent.createChooser(intent, title), requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.no_app_found_to_open), Toast.LENGTH_LONG).show();
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            // With no active network getActiveNetworkInfo returns null, and the resulting
            // exception is caught and turned into false.
            return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().isConnectedOrConnecting();
        } catch (Exception e) {
            return false;
        }
    }

    private static File copyToTempFile(File original,Context context){
        // Keeps the extension when it looks like an image, else uses jpg; every call writes the
        // same fixed name, so a later copy with the same extension overwrites the earlier one. A
        // failed copy is only logged and the path is still returned.
        String ext = getFileExtension(original.getName());
        File path;
        if (BitmapUtils2.isImageName(ext)) {
            path = BitmapUtils2.getFileInDir("tmppic1412." + ext, context,"", "");
        } else {
            path = BitmapUtils2.getFileInDir("tmppic1412.jpg", context,"", "");
        }
        try {
            copyFile(original, path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return path;
    }

    public static File getFileInDir(String fileName,Context context, String data, String prefsName) {
        if (context == null) {
            return null;
        }
        // Null when there is no context or the directory cannot be resolved; a missing directory
        // is created first.
        File dir = getFilesSubDir(context, data, prefsName);
        if (dir != null) {
            return new File(dir, fileName);
        }
        return null;
    }




    private static String getAppDataDir(Context context) {
        try {
            // Fallback base for getOrCreateDir: the package data directory plus /files, or null
            // when the package info lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.dataDir + "/files";
        } catch (Exception e) {
            return null;
        }
    }

    public static String getFileExtension(String fileName) {
        String extension = "";
        int i = fileName.lastIndexOf('.');
        // Text after the last dot; no dot, or a dot only at index 0 as in ".nomedia", gives an
        // empty string, and "a.b.png" gives "png".
        if (i > 0) {
            return fileName.substring(i + 1);
        }
        return extension;
    }

    public static File getFilesSubDir(Context context, String data, String prefsName) {
        return getOrCreateDir(context, data, prefsName, true);
    }

    public static File getOrCreateDir(Context context, String data, String prefsName, boolean orCreate) {
        if (context == null) {
            return null;
        }
        File filesDir = context.getFilesDir();
        File subDir;
        if (filesDir == null) {
            String appDataDir = getAppDataDir(context);
            if (appDataDir == null) {
                return null;
            }
            // Paths are joined by plain concatenation, so data and prefsName must carry their own
            // separators; two empty strings name the base directory itself.
            subDir = new File(appDataDir + data + prefsName);
            if (orCreate && !subDir.exists()) {
                // Unlike the main branch, this creates only the last directory level.
                subDir.mkdir();
            }
            return subDir;
        }
        subDir = new File(filesDir.getAbsolutePath() + data + prefsName);
        if (orCreate && !subDir.exists()) {
            subDir.mkdirs();
        }
        return subDir;
    }


    public static Uri getShareUri(Context context, File image, boolean keepName) {
        if (keepName) {
            // keepName skips the copy and returns a plain file Uri for the original.
            return Uri.fromFile(image);
        }
        // Files already named like the temp copies are shared as they are; any other file is first
        // copied to the temp name in the app files directory.
        if (!image.getName().equals("tmppic141218.jpg") && !image.getName().startsWith("tmppic1412.")) {
            image = copyToTempFile(image, context);
        }
        // The authority is the package name plus ".provider", which must match the FileProvider
        // declared for the app.
        return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", image);
    }


    public static boolean hasNoImages(File dir)
    {
        // Only names ending in exactly .png or .jpg count, so .jpeg or .PNG files leave the result
        // true.
        for(String x : dir.list()) {
            if(getFileExtension(x).equals("png") || getFileExtension(x).equals("jpg"))
            {
                return false;
            }
        }
        return true;
    }


    public static void deleteRecursively(String path) {
        File f = new File(path);
        if (f.exists()) {
            // Children are deleted first because File.delete fails on a non-empty directory; a
            // path that does not exist is ignored.
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                int length = files.length;
                int i = 0;
                while (i < length) {
                    deleteRecursively(files[i].getAbsolutePath());
                    i++;
                }
            }
            f.delete();
        }
    }

}
