/*
 * Parcelable photo record holding an ID, display name, file path and a selection flag.
 * writeToParcel writes ID, name and path, and the private constructor reads them back in the same
 * order, which must be kept in step. isSelected is not written, so a copy rebuilt from a parcel
 * has it false.
 */
package com.syrovio.echo.selectphoto.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Image implements Parcelable {
    public static final Creator<Image> CREATOR = new Creator<Image>() {
        public Image createFromParcel(Parcel parcel) {
            return new Image(parcel);
        }

        // Lets Android build typed arrays when unparceling a list of images.
        public Image[] newArray(int i) {
            return new Image[i];
        }
    };
    public long id;
    public String name;
    public String path;
    public boolean isSelected;

    /**
     * Zero means the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public Image(long id, String name, String path, boolean isSelected) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.isSelected = isSelected;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.id);
        parcel.writeString(this.name);
        parcel.writeString(this.path);
    }

    private Image(Parcel parcel) {
        this.id = parcel.readLong();
        this.name = parcel.readString();
        this.path = parcel.readString();
    }
}
