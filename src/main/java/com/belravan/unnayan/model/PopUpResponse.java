/*
 * Carries a server's pop-up reply: a success flag plus one PopUpData record with id, title, text,
 * image, gid and a frequency. Gson fills the fields from JSON by field name, except where
 * @SerializedName gives another key. The Parcelable code writes an instance to a Parcel and
 * rebuilds it from one. Each class writes and reads its fields in one fixed order, so any change
 * to a writer needs the same change to its matching Parcel constructor.
 */
package com.belravan.unnayan.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PopUpResponse implements Parcelable{
    /**
     * The JSON key "data" fills this field; without the annotation Gson would look for a key named
     * popupData.
     */
    @SerializedName("data")
    private PopUpData popupData;
    private boolean success;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setPopupData(PopUpData popupData) {
        this.popupData = popupData;
    }

    public boolean isSuccess() {
        return success;
    }

    public PopUpData getPopupData() {
        return popupData;
    }

    public static class PopUpData implements Parcelable{

        @Override
        public int describeContents() {
            return 0;
        }

        private String _id;
        private String title;
        private String text;
        private String image;
        private String gid;
        /**
         * The JSON key "fr" fills this; if the key is missing, it stays 0.
         */
        @SerializedName("fr")
        private int frequency;

        public String getGid() {
            return gid;
        }

        public int getFrequency() {
            return frequency;
        }

        public String get_id() {
            return _id;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public String getImage() {
            return image;
        }

        /**
         * Writes _id, title, text, image, gid and frequency in this order. PopUpData(Parcel) must read them back
         * in the same order, or every later field shifts.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this._id);
            dest.writeString(this.title);
            dest.writeString(this.text);
            dest.writeString(this.image);
            dest.writeString(this.gid);
            dest.writeInt(this.frequency);
        }

        /**
         * Android looks up this public static field by name when it rebuilds a PopUpData from a
         * parcel, so its name and modifiers must stay as they are.
         */
        public static final Creator<PopUpData> CREATOR = new Creator<PopUpData>() {
            @Override
            public PopUpData createFromParcel(Parcel source) {
                return new PopUpData(source);
            }

            @Override
            public PopUpData[] newArray(int size) {
                return new PopUpData[size];
            }
        };

        public PopUpData(){}

        protected PopUpData(Parcel in) {
            this._id = in.readString();
            this.title = in.readString();
            this.text = in.readString();
            this.image = in.readString();
            this.gid = in.readString();
            this.frequency = in.readInt();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is stored as one byte, 1 or 0; the Parcel constructor reads any non-zero byte
        // back as true.
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
        // writeParcelable records the class name before the fields, so a null popupData is written
        // as a null marker and reads back as null.
        dest.writeParcelable(this.popupData, flags);
    }

    public PopUpResponse() {
    }

    protected PopUpResponse(Parcel in) {
        this.success = in.readByte() != 0;
        this.popupData = in.readParcelable(PopUpData.class.getClassLoader());
    }

    public static final Parcelable.Creator<PopUpResponse> CREATOR = new Parcelable.Creator<PopUpResponse>() {
        @Override
        public PopUpResponse createFromParcel(Parcel source) {
            return new PopUpResponse(source);
        }

        @Override
        public PopUpResponse[] newArray(int size) {
            return new PopUpResponse[size];
        }
    };
}
