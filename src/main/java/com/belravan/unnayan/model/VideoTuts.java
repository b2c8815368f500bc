/*
 * Describes one video tutorial as an int id, a title, a list of VideoTopic entries and a seen
 * flag, and writes them to a Parcel in that order.
 */
package com.belravan.unnayan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class VideoTuts implements Parcelable {
    private int id;
    private String title;
    private List<VideoTopic> topics;
    private boolean seen;

    public VideoTuts(int id, String title, List<VideoTopic> topics, boolean seen) {
        this.id = id;
        this.title = title;
        this.topics = topics;
        this.seen = seen;
    }

    protected VideoTuts(Parcel in) {
        id = in.readInt();
        title = in.readString();
        // A marker byte before the list tells a null list from a present one. 0x01 means a list
        // follows and any other value restores null, so an empty list stays empty instead of
        // becoming null.
        if (in.readByte() == 0x01) {
            topics = new ArrayList<VideoTopic>();
            // readList needs VideoTopic's class loader to find the CREATOR for each element that
            // writeList stored.
            in.readList(topics, VideoTopic.class.getClassLoader());
        } else {
            topics = null;
        }
        // Any non-zero byte reads back as seen, though the writer only ever writes 0x01 or 0x00.
        seen = in.readByte() != 0x00;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        if (topics == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            // writeList writes each element's class along with its contents, so every topic has to
            // be a type that Parcel can write as a value.
            dest.writeList(topics);
        }
        dest.writeByte((byte) (seen ? 0x01 : 0x00));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoTuts> CREATOR = new Creator<VideoTuts>() {
        @Override
        public VideoTuts createFromParcel(Parcel in) {
            return new VideoTuts(in);
        }

        @Override
        public VideoTuts[] newArray(int size) {
            return new VideoTuts[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<VideoTopic> getTopics() {
        return topics;
    }

    public void setTopics(List<VideoTopic> topics) {
        this.topics = topics;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }
}
