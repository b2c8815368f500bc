/*
 * Pairs a topic string with a link and makes the pair Parcelable, so that VideoTuts can write a
 * list of them to a Parcel. writeToParcel writes topic and then link, and the Parcel constructor
 * must read them back in that same order.
 */
package com.belravan.unnayan.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoTopic implements Parcelable {

    private String topic;
    private String link;

    public VideoTopic(String topic, String link) {
        this.topic = topic;
        this.link = link;
    }

    protected VideoTopic(Parcel in) {
        topic = in.readString();
        link = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(topic);
        dest.writeString(link);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel.readList finds this public static field by name in order to rebuild each VideoTopic
     * in a list.
     */
    public static final Creator<VideoTopic> CREATOR = new Creator<VideoTopic>() {
        @Override
        public VideoTopic createFromParcel(Parcel in) {
            return new VideoTopic(in);
        }

        @Override
        public VideoTopic[] newArray(int size) {
            return new VideoTopic[size];
        }
    };

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
