/*
 * Models a user profile with ids, names, a picture, a phone number, a numeric role and an array of
 * Group objects. It converts to and from a compact JSON form with the keys _id, aid, nam, cnam,
 * role and ppic, and it can also be written to a Parcel. JSON carries neither the phone number nor
 * the groups, and arrayFromJson gives each profile an empty group array. The parcel path keeps
 * both. The string fields start as empty strings, which the shorter constructors leave in place
 * for the fields they don't take.
 */
package com.belravan.unnayan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.belravan.unnayan.Belravan;

public class Profile implements Parcelable {
    String mId = "";
    String mAccountId = "";
    String mProfileName = "";
    String mChildName = "";
    String mPic = "";
    String mPhoneNumber = "";

    //Role Types :- 0: student 1: teacher 2: parent
    Integer mRoleType;
    /**
     * Null when built by either of the two constructors without a group parameter; writeToParcel
     * encodes that case with a count of -1.
     */
    Group[] mGroups;
    
    public Profile(String id, String profileName, Integer roleType, String pic) {
        mId = id;
        mProfileName = profileName;
        mRoleType = roleType;
        mPic = pic;
    }

    public Profile(String id, String profileName, Integer roleType) {
        mId = id;
        mProfileName = profileName;
        mRoleType = roleType;
    }

    public Profile(String id, String accountId, String profileName, String childName, int roleType, String pic, Group[] groups) {
        mId = id;
        mAccountId = accountId;
        mProfileName = profileName;
        mChildName = childName;
        mRoleType = roleType;
        mPic = pic;
        mGroups = groups;
    }

    public Profile(String id, String accountId, String profileName, String childName, int roleType, Group[] groups) {
        mId = id;
        mAccountId = accountId;
        mProfileName = profileName;
        mChildName = childName;
        mRoleType = roleType;
        mGroups = groups;
    }

    public String getPic() {
        return mPic;
    }

    public void setPic(String pic) {
        this.mPic = pic;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.mPhoneNumber = phoneNumber;
    }

    /**
     * Each element must be an object with string keys _id, aid, nam and cnam and an int role, or
     * JSONException is thrown and no partial result comes back. ppic is optional: when it is
     * absent, the picture stays "". An empty array gives a zero-length result.
     */
    public static Profile[] arrayFromJson(String jsonString) throws JSONException {
        JSONArray jsonArray = new JSONArray(jsonString);
        ArrayList<Profile> profiles = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = (JSONObject) jsonArray.get(i);
            if(obj.has("ppic")) {
                profiles.add(new Profile(obj.getString("_id"), obj.getString("aid"), obj.getString("nam"), obj.getString("cnam"), obj.getInt("role"), obj.getString("ppic"), new Group[0]));
            } else {
                profiles.add(new Profile(obj.getString("_id"), obj.getString("aid"), obj.getString("nam"), obj.getString("cnam"), obj.getInt("role"), new Group[0]));
            }
        }
        Profile[] p = new Profile[profiles.size()];
        p = profiles.toArray(p);
        return p;
    }


    public static Profile[] arrayFromJson(JSONArray jsonArray) throws JSONException {
        ArrayList<Profile> profiles = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = (JSONObject) jsonArray.get(i);
            if(obj.has("ppic")) {
                profiles.add(new Profile(obj.getString("_id"), obj.getString("aid"), obj.getString("nam"), obj.getString("cnam"), obj.getInt("role"), obj.getString("ppic"), new Group[0]));
            } else {
                profiles.add(new Profile(obj.getString("_id"), obj.getString("aid"), obj.getString("nam"), obj.getString("cnam"), obj.getInt("role"), new Group[0]));
            }
        }
        Profile[] p = new Profile[profiles.size()];
        p = profiles.toArray(p);
        return p;
    }

    /**
     * Returns null as soon as any profile fails to serialize, rather than a partial array; an
     * empty input gives "[]".
     */
    public static String arrayToJson(Profile[] profiles) {
        JSONArray array = new JSONArray();
        try {
            for(int i = 0; i < profiles.length; i++) {
                String t = profiles[i].toJSON();
                if(t == null) {
                    return null;
                }
                // toJSON returns text, so it is parsed back into an object here before it goes
                // into the array.
                array.put(new JSONObject(t));
            }

            return array.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Writes the six keys that arrayFromJson reads, so phone number and groups are not included.
     * org.json's put drops a key whose value is null, so a null role or picture is left out of the
     * output.
     */
    public String toJSON() {
        try {
            JSONObject object = new JSONObject();
            object.put("_id", getId());
            object.put("aid", getAccountId());
            object.put("nam", getProfileName());
            object.put("cnam", getChildName());
            object.put("role", getRoleType());
            object.put("ppic", getPic());
            return object.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public String getAccountId() {
        return mAccountId;
    }

    public void setAccountId(String accountId) {
        this.mAccountId = accountId;
    }

    public String getChildName() {
        return mChildName;
    }

    public void setChildName(String childName) {
        this.mChildName = childName;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public Integer getRoleType() {
        return mRoleType;
    }

    public void setRoleType(Integer roleType) {
        this.mRoleType = roleType;
    }

    /**
     * Unlike the other getters, this one never returns null: a null name reads as "".
     */
    public String getProfileName() {
        return mProfileName == null ? "" : mProfileName;
    }

    public void setProfileName(String profileName) {
        this.mProfileName = profileName;
    }

    public Group[] getGroups() {
        return mGroups;
    }

    public void setGroups(Group[] groups) {
        this.mGroups = groups;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match Profile(Parcel): six strings, then role, group count and groups. The role
     * is unboxed to an int here. A null group array is written as a count of -1 with no groups.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mId);
        dest.writeString(this.mAccountId);
        dest.writeString(this.mProfileName);
        dest.writeString(this.mChildName);
        dest.writeString(this.mPic);
        dest.writeString(this.mPhoneNumber);
        dest.writeInt(this.mRoleType);
        if (this.mGroups == null) {
            dest.writeInt(-1);
            return;
        }
        dest.writeInt(this.mGroups.length);
        dest.writeTypedArray(this.mGroups, flags);

    }

    /**
     * Android looks up this public static field by name when it rebuilds a Profile from a parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Profile createFromParcel(Parcel in) {
            return new Profile(in);
        }

        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };

    private Profile(Parcel in) {
        this.mId = in.readString();
        this.mAccountId = in.readString();
        this.mProfileName = in.readString();
        this.mChildName = in.readString();
        this.mPic = in.readString();
        this.mPhoneNumber = in.readString();
        // The int is boxed back into mRoleType, so a profile that came from a parcel always has a
        // non-null role.
        this.mRoleType = in.readInt();
        // writeToParcel writes -1 for a null group array. Any negative count restores null, while
        // 0 gives an empty array.
        int n = in.readInt();
        if (n < 0) {
            this.mGroups = null;
            return;
        }
        this.mGroups = new Group[n];
        in.readTypedArray(this.mGroups, Group.CREATOR);
    }

    /**
     * Reads the role from the profile passed in, not from this one. Any code other than the
     * teacher and parent constants yields "Student". A null role in pro throws when it is unboxed.
     */
    public String getRoleTypeForSidebar(Profile pro) {
        int roleCode = pro.getRoleType();
        String roleForSidebar;
        if(roleCode == Belravan.USER_ROLE.TEACHER){
            roleForSidebar = "Teacher";
        } else if(roleCode==Belravan.USER_ROLE.PARENT){
            roleForSidebar = "Parent";
        } else{
            roleForSidebar = "Student" ;
        }
        return roleForSidebar;
    }

}
