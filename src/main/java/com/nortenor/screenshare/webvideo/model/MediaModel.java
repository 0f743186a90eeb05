/*
 * Holds one media item's details as mutable fields: mostly strings, three ints for type and
 * positions, and an optional Bitmap preview. Instances move between Android components through
 * Parcel. writeToParcel and the Parcel constructor must process the fields in the same sequence,
 * and CREATOR connects the two. Java serialization is also supported, but the transient preview is
 * not written there and comes back null.
 */
package com.nortenor.screenshare.webvideo.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class MediaModel implements Parcelable, Serializable {
    String media_name;
    String media_path;
    String media_folder_name;
    String media_id;
    String media_thumb;
    String media_mime_type;
    String media_duration;
    String bucket_id;
    String number_of_files;
    String final_url;
    String date;
    String media_size;
    String audio_artist;
    int Media_type;
    String contentType;
    int current_position;
    int seekbar_position;

    public MediaModel() {
    }


    /**
     * Reads in write order rather than declaration order: fourteen strings ending with
     * contentType, then Media_type, current_position and seekbar_position, and last the preview.
     * Any change must be mirrored in writeToParcel.
     */
    protected MediaModel(Parcel in) {
        media_name = in.readString();
        media_path = in.readString();
        media_folder_name = in.readString();
        media_id = in.readString();
        media_thumb = in.readString();
        media_mime_type = in.readString();
        media_duration = in.readString();
        bucket_id = in.readString();
        number_of_files = in.readString();
        final_url = in.readString();
        date = in.readString();
        media_size = in.readString();
        audio_artist = in.readString();
        // contentType is declared after Media_type but travels before it, among the strings, on
        // both sides.
        contentType = in.readString();
        Media_type = in.readInt();
        current_position = in.readInt();
        seekbar_position = in.readInt();
        // A null preview was written as null, so this returns null for it.
        preview = in.readParcelable(Bitmap.class.getClassLoader());
    }



    /**
     * preview is declared after the constructor but is still written and read last. A Bitmap is
     * not Serializable, so the serialized form leaves it out.
     */
    transient Bitmap preview;

    @Override
    public int describeContents() {
        // Reports no special contents such as file descriptors.
        return 0;
    }

    public String getAudio_artist() {
        return audio_artist;
    }

    public String getBucket_id() {
        return bucket_id;
    }

    public String getContentType() {
        return contentType;
    }

    public int getCurrent_position() {
        return current_position;
    }

    public String getDate() {
        return date;
    }

    public String getFinal_url() {
        return final_url;
    }

    public String getMedia_duration() {
        return media_duration;
    }

    public String getMedia_folder_name() {
        return media_folder_name;
    }

    public String getMedia_id() {
        return media_id;
    }

    public String getMedia_mime_type() {
        return media_mime_type;
    }

    public String getMedia_name() {
        return media_name;
    }

    public String getMedia_path() {
        return media_path;
    }

    public String getMedia_size() {
        return media_size;
    }

    public String getMedia_thumb() {
        return media_thumb;
    }

    public int getMedia_type() {
        return Media_type;
    }

    public String getNumber_of_files() {
        return number_of_files;
    }

    /**
     * Returns the stored Bitmap instance itself, or null after Java deserialization because the
     * field is transient.
     */
    public Bitmap getPreview() {
        return preview;
    }

    public int getSeekbar_position() {
        return seekbar_position;
    }

    /**
     * Setters assign without checks; null strings and any int, negative included, are accepted.
     */
    public void setAudio_artist(String audio_artist) {
        this.audio_artist = audio_artist;
    }

    public void setBucket_id(String bucket_id) {
        this.bucket_id = bucket_id;
    }

    public void setContentType(String  contentType) {
        this.contentType = contentType;
    }

    public void setCurrent_position(int current_position) {
        this.current_position = current_position;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFinal_url(String final_url) {
        this.final_url = final_url;
    }

    public void setMedia_duration(String media_duration) {
        this.media_duration = media_duration;
    }

    public void setMedia_folder_name(String media_folder_name) {
        this.media_folder_name = media_folder_name;
    }

    public void setMedia_id(String media_id) {
        this.media_id = media_id;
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

    public void setMedia_size(String media_size) {
        this.media_size = media_size;
    }

    public void setMedia_thumb(String media_thumb) {
        this.media_thumb = media_thumb;
    }

    /**
     * The parameter differs from the field only in case, so no "this" qualifier is needed.
     */
    public void setMedia_type(int media_type) {
        Media_type = media_type;
    }

    public void setNumber_of_files(String number_of_files) {
        this.number_of_files = number_of_files;
    }

    public void setPreview(Bitmap preview) {
        this.preview = preview;
    }

    public void setSeekbar_position(int seekbar_position) {
        this.seekbar_position = seekbar_position;
    }


    @Override
    public String toString() {
        // Lists every field except preview.
        return "MediaModel{" +
                "media_name='" + media_name + '\'' +
                ", media_path='" + media_path + '\'' +
                ", media_folder_name='" + media_folder_name + '\'' +
                ", media_id='" + media_id + '\'' +
                ", media_thumb='" + media_thumb + '\'' +
                ", media_mime_type='" + media_mime_type + '\'' +
                ", media_duration='" + media_duration + '\'' +
                ", bucket_id='" + bucket_id + '\'' +
                ", number_of_files='" + number_of_files + '\'' +
                ", final_url='" + final_url + '\'' +
                ", date='" + date + '\'' +
                ", media_size='" + media_size + '\'' +
                ", audio_artist='" + audio_artist + '\'' +
                ", Media_type=" + Media_type +
                ", contentType='" + contentType + '\'' +
                ", current_position=" + current_position +
                ", seekbar_position=" + seekbar_position +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The fourteen strings come first, in the same order the Parcel constructor reads them.
        parcel.writeString(media_name);
        parcel.writeString(media_path);
        parcel.writeString(media_folder_name);
        parcel.writeString(media_id);
        parcel.writeString(media_thumb);
        parcel.writeString(media_mime_type);
        parcel.writeString(media_duration);
        parcel.writeString(bucket_id);
        parcel.writeString(number_of_files);
        parcel.writeString(final_url);
        parcel.writeString(date);
        parcel.writeString(media_size);
        parcel.writeString(audio_artist);
        parcel.writeString(contentType);
        // The three ints follow, with Media_type first.
        parcel.writeInt(Media_type);
        parcel.writeInt(current_position);
        parcel.writeInt(seekbar_position);
        // must match readParcelable in the Parcel constructor
        parcel.writeParcelable(preview, flags);

    }

    /**
     * Android uses CREATOR to rebuild instances; createFromParcel hands the Parcel to the
     * protected constructor, which consumes it in write order.
     */
    public static final Parcelable.Creator<MediaModel> CREATOR = new Parcelable.Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };

}
