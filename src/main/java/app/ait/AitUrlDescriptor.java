/*
 * Holds an AIT control code with the combined url that AitParser builds, as an immutable metadata
 * entry that can be written to and rebuilt from a Parcel.
 */
package app.ait;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.media3.common.Metadata;

/**
 * An application information table (AIT) descriptor with URL information.
 */
public final class AitUrlDescriptor implements Metadata.Entry {

    public final int controlCode;
    public final String url;

    public AitUrlDescriptor(int controlCode, String url) {
        this.controlCode = controlCode;
        this.url = url;
    }

    @Override
    public String toString() {
        // Example output: Ait(controlCode=1,url=apps/main.html).
        return "Ait(controlCode="
                + controlCode
                + ",url="
                + url
                + ")";
    }

    @Override
    public int describeContents() {
        // No special objects such as file descriptors are written, hence 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Order is url then controlCode; createFromParcel reads in the same order, so both must
        // change together.
        parcel.writeString(url);
        parcel.writeInt(controlCode);
    }

    public static final Parcelable.Creator<AitUrlDescriptor> CREATOR = new Parcelable.Creator<AitUrlDescriptor>() {
        @Override
        public AitUrlDescriptor createFromParcel(Parcel parcel) {
            String url = y0.a_2.e(parcel.readString());
            int controlCode = parcel.readInt();
            return new AitUrlDescriptor(controlCode, url);
        }

        @Override
        public AitUrlDescriptor[] newArray(int size) {
            return new AitUrlDescriptor[size];
        }
    };
}
