/*
 * Holds one photo's texture and overlay choice and carries it between screens as a Parcelable. set
 * and the copy constructor copy the id too, while reset clears only the two indexes, so a reset
 * parameter still belongs to the same photo. isParameterReallyChanged compares only the indexes,
 * so two parameters with different ids but equal choices count as unchanged.
 */
package com.bramerel.frame.collageFunction.helper;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The texture and overlay chosen for one photo. Index 0 of each means none. The id tells apart
 * the photos of a collage, each taking the next value of uniqueId.
 */
public class Parameter implements Parcelable {
    /**
     * Static, so its count carries on from one collage to the next and starts again at 0 after a
     * process restart.
     */
    public static AtomicInteger uniqueId = new AtomicInteger();

    public int selectedTextureIndex;
    public int selectedOverlayIndex;
    private int id;

    public Parameter() {
    }

    public Parameter(Parameter other) {
        set(other);
    }

    public void set(Parameter other) {
        selectedTextureIndex = other.selectedTextureIndex;
        selectedOverlayIndex = other.selectedOverlayIndex;
        id = other.id;
    }

    public void reset() {
        selectedTextureIndex = 0;
        selectedOverlayIndex = 0;
    }

    public boolean isParameterReallyChanged(Parameter other) {
        return selectedTextureIndex != other.selectedTextureIndex
                || selectedOverlayIndex != other.selectedOverlayIndex;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order of texture, overlay and id must match the read order in
        // createFromParcel; since all three are ints, swapping two writes swaps their values
        // without any error.
        dest.writeInt(selectedTextureIndex);
        dest.writeInt(selectedOverlayIndex);
        dest.writeInt(id);
    }

    public static final Creator<Parameter> CREATOR = new Creator<Parameter>() {
        @Override
        public Parameter createFromParcel(Parcel in) {
            Parameter parameter = new Parameter();
            parameter.selectedTextureIndex = in.readInt();
            parameter.selectedOverlayIndex = in.readInt();
            parameter.id = in.readInt();
            return parameter;
        }

        @Override
        public Parameter[] newArray(int size) {
            return new Parameter[size];
        }
    };
}
