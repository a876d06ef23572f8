/*
 * Describes one cell of an image grid. A cell is either a folder with its name, image count and
 * thumbnail media id, or a single image with its path; each carries an orientation and a mutable
 * selection count. Bitmaps load on request through BitmapUtils2: getImage uses the media id,
 * getOriginImage reads imagePath as a file path, and getOriginImageByUri reads imagePath as a Uri
 * string. The Parcel constructor must read the fields in exactly the order writeToParcel writes
 * them.
 */
package com.garreza.fenlavio.model;

import app.util.BitmapUtils2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class GridViewItem implements Parcelable {
    /**
     * Rebuilds items through the protected Parcel constructor; newArray only allocates an array of
     * nulls.
     */
    public static final Creator<GridViewItem> CREATOR = new Creator<GridViewItem>() {
        @Override
        public GridViewItem createFromParcel(Parcel in) {
            return new GridViewItem(in);
        }

        @Override
        public GridViewItem[] newArray(int size) {
            return new GridViewItem[size];
        }
    };
    /**
     * Not written to the Parcel, so an item rebuilt by CREATOR has a null context, which getImage
     * and getOriginImageByUri pass on to BitmapUtils2.
     */
    Activity context;
    int count;
    long imageIdForThumb;
    int selectedItemCount = 0;
    private String folderName;
    private boolean isDirectory;
    int orientation;
    private String imagePath;

    public GridViewItem(Activity context, String folderName, int count, boolean isDirectory, long imageIdForThumb,
                        int orientation) {
        this.folderName = folderName;
        this.isDirectory = isDirectory;
        this.count = count;
        this.context = context;
        this.imageIdForThumb = imageIdForThumb;
        this.orientation = orientation;
    }

    /**
     * Single-image item: folderName stays null, count and imageIdForThumb stay 0, and isDirectory
     * stays false.
     */
    public GridViewItem(Activity context, int orientation, String path) {
        this.context = context;
        this.orientation = orientation;
        imagePath = path;
    }

    /**
     * Reads in this order: count, folderName, imageIdForThumb, isDirectory as one byte,
     * orientation, selectedItemCount, imagePath. Any change must be made here and in writeToParcel
     * together.
     */
    protected GridViewItem(Parcel in) {
        count = in.readInt();
        folderName = in.readString();
        imageIdForThumb = in.readLong();
        isDirectory = in.readByte() != 0;
        orientation = in.readInt();
        selectedItemCount = in.readInt();
        imagePath = in.readString();
    }

    public GridViewItem(Activity context, String folderName, int count, boolean isDirectory, long imageIdForThumb,
                        int orientation, String imagePath) {
        this(context, folderName, count, isDirectory, imageIdForThumb, orientation);
        this.imagePath = imagePath;
    }
    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        dest.writeString(folderName);
        dest.writeLong(imageIdForThumb);
        // The boolean is stored as byte 1 or 0, and the reader treats any non-zero byte as true.
        dest.writeByte((byte) (isDirectory ? 1 : 0));
        dest.writeInt(orientation);
        dest.writeInt(selectedItemCount);
        dest.writeString(imagePath);
    }

    public int getCount() {
        return count;
    }

    public String getFolderName() {
        return folderName;
    }

    public Bitmap getImage() {
        return BitmapUtils2.loadMediaBitmap(context, imageIdForThumb, orientation,
                200, false);
    }

    public long getImageIdForThumb() {
        return imageIdForThumb;
    }

    public String getImagePath() {
        return imagePath;
    }

    public Bitmap getOriginImage(int MAX_SIZE) {
        return BitmapUtils2.decodeFile(imagePath, orientation, MAX_SIZE);
    }

    public Bitmap getOriginImageByUri(int MAX_SIZE) {
        return BitmapUtils2.decodeUri(context, Uri.parse(imagePath), orientation,
                MAX_SIZE);
    }

    public int getOrientation() {
        return orientation;
    }

    public int getSelectedItemCount() {
        return selectedItemCount;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public void setSelectedItemCount(int selectedItemCount) {
        this.selectedItemCount = selectedItemCount;
    }
}
