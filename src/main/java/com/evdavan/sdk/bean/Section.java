/*
 * Describes one forum section as a Parcelable: id, fid, name, description and icon address. The
 * Parcel constructor and writeToParcel handle the fields in the same order, id, fid, name,
 * description, iconUrl, and that order must be kept on both sides.
 */
package com.evdavan.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 论坛版块: fid is the forum id the theme lists are asked for.
 */
public class Section implements Parcelable {

    /**
     * Lets Android rebuild a Section, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<Section> CREATOR = new Parcelable.Creator<Section>() {
        public Section createFromParcel(Parcel source) {
            return new Section(source);
        }

        public Section[] newArray(int size) {
            return new Section[size];
        }
    };

    private int id;
    private int fid;
    private String name;
    private String description;
    private String iconUrl;

    public Section() {
    }

    /**
     * Mirrors writeToParcel: two ints first, then three strings.
     */
    public Section(Parcel source) {
        id = source.readInt();
        fid = source.readInt();
        name = source.readString();
        description = source.readString();
        iconUrl = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(fid);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(iconUrl);
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The id the theme lists are asked for, distinct from the id field.
     */
    public int getFid() {
        return fid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
