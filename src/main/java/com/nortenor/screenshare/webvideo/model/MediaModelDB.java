package com.nortenor.screenshare.webvideo.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class MediaModelDB implements Parcelable {
    /**
     * With autoGenerate, inserting an object whose uid is 0 lets SQLite assign the next id.
     */
    @PrimaryKey(autoGenerate = true)
    private long uid;
    String media_name;
    String media_path;
    String media_mime_type;
    int Media_type;
    /**
     * Stored in a column declared INTEGER NOT NULL, so it defaults to 0 when unset.
     */
    long timeStamp;

    public MediaModelDB() {
    }

    /**
     * Must read in exactly the order writeToParcel writes.
     */
    protected MediaModelDB(Parcel in) {
        uid = in.readLong();
        media_name = in.readString();
        media_path = in.readString();
        media_mime_type = in.readString();
        Media_type = in.readInt();
        timeStamp = in.readLong();
    }


    public static final Creator<MediaModelDB> CREATOR = new Creator<MediaModelDB>() {
        @Override
        public MediaModelDB createFromParcel(Parcel in) {
            return new MediaModelDB(in);
        }

        @Override
        public MediaModelDB[] newArray(int size) {
            return new MediaModelDB[size];
        }
    };

    public String getMedia_mime_type() {
        return media_mime_type;
    }


    public String getMedia_name() {
        return media_name;
    }

    public String getMedia_path() {
        return media_path;
    }

    public int getMedia_type() {
        return Media_type;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public long getUid() {
        return uid;
    }

    public void setMedia_mime_type(String media_mime_type) {
        this.media_mime_type = media_mime_type;
    }

    public void setMedia_name(String media_name) {
        this.media_name = media_name;
    }

    public void setMedia_path(String media_path) {
        this.media_path = media_path;
    }

    public void setMedia_type(int media_type) {
        Media_type = media_type;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // uid goes first so the Parcel constructor reads it before the strings.
        parcel.writeLong(uid);
        parcel.writeString(media_name);
        parcel.writeString(media_path);
        parcel.writeString(media_mime_type);
        parcel.writeInt(Media_type);
        parcel.writeLong(timeStamp);
    }
}
