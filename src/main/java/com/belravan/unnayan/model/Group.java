/*
 * Models a chat group and moves it between three forms: an Android Parcel, full JSON keyed by
 * names such as _id, code and gtyp, and a tiny JSON holding only the last message, its time and
 * the pending count. fromJson and arrayFromJson read what toJSON writes, and fromTinyJSON reads
 * what toTinyJSON writes. The Parcel carries only eight fields, so act, school id, class, members
 * and mute state are lost across it.
 */
package com.belravan.unnayan.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Group implements Parcelable {
	public static final String TAG = Group.class.getSimpleName();
	private String mId;
	private String mCode;
	private String mName;
	private Boolean mAct;
	private String mSchoolId;
	/**
	 * Starts at -1, the same value the JSON readers use when "clss" is absent.
	 */
	private Integer mClss = -1;
	/**
	 * False matches GROUP_TYPE.ONE_WAY and the default the JSON readers use for "gtyp".
	 */
	private Boolean mGroupType = false;
	private int mPendingNotificationCount;
	private String mLastMessage;
	private String mLastMessageTime;
	/**
	 * Set only by the two name-and-avatar constructors or setAvatar; the JSON forms leave it at 0,
	 * while the Parcel carries it.
	 */
	private int mAvatar;
	/**
	 * Set only through setMembers; every constructor leaves it null, and neither the JSON nor the
	 * Parcel form carries it, though toString prints it.
	 */
	private ArrayList<Member> mMembers;
	/**
	 * Stays null until setIsMute is called; no constructor, JSON reader or Parcel sets it.
	 */
	private Boolean mIsMute = null;

	public Group() {
	}

	/**
	 * Builds a group for display only: id, code, act and school id stay null, class stays -1 and
	 * the type stays one-way.
	 */
	public Group(String name, int avatar, int pendingNotificationCount, String message, String messageTime) {
		mName = name;
		mAvatar = avatar;
		mPendingNotificationCount = pendingNotificationCount;
		mLastMessage = message;
		mLastMessageTime = messageTime;
	}

	/**
	 * Used by both JSON readers; pendingNotifications is unboxed into an int, so it must not be
	 * null.
	 */
	public Group(String mId, String mCode, String mName, Boolean mAct, String mSchoolId, Integer mClss, Boolean mGroupType, String lastMessage, String lastMessageTime, Integer pendingNotifications) {
		this.mId = mId;
		this.mCode = mCode;
		this.mName = mName;
		this.mAct = mAct;
		this.mSchoolId = mSchoolId;
		this.mClss = mClss;
		this.mGroupType = mGroupType;
		this.mPendingNotificationCount = pendingNotifications;
		this.mLastMessage = lastMessage;
		this.mLastMessageTime = lastMessageTime;
	}

	/**
	 * Starts with zero pending notifications and empty strings, not null, for the last message and
	 * its time.
	 */
	public Group(String name, int avatar, String code) {
		mName = name;
		mAvatar = avatar;
		mCode = code;
		mPendingNotificationCount = 0;
		mLastMessage = "";
		mLastMessageTime = "";
	}

	/**
	 * Same defaults as above for the pending count, last message and time, which the caller cannot
	 * pass here.
	 */
	public Group(String mId, String mCode, String mName, Boolean mAct, String mSchoolId, Integer mClss, Boolean mGroupType) {
		this.mId = mId;
		this.mCode = mCode;
		this.mName = mName;
		this.mAct = mAct;
		this.mSchoolId = mSchoolId;
		this.mClss = mClss;
		this.mGroupType = mGroupType;
		this.mPendingNotificationCount = 0;
		this.mLastMessage = "";
		this.mLastMessageTime = "";
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one side without the
	 * other shifts every later value. readBooleanArray needs an array of the length that was
	 * written, which is one.
	 */
	private Group(Parcel in) {
		mId = in.readString();
		mCode = in.readString();
		mName = in.readString();
		mAvatar = in.readInt();
		boolean[] groupType = new boolean[1];
		in.readBooleanArray(groupType);
		mGroupType = groupType[0];
		mPendingNotificationCount = in.readInt();
		mLastMessage = in.readString();
		mLastMessageTime = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeString(mCode);
		dest.writeString(mName);
		dest.writeInt(mAvatar);
		// Wraps the group type in a one-element array; mGroupType is unboxed here, so it must not
		// be null when parcelling.
		dest.writeBooleanArray(new boolean[]{mGroupType});
		dest.writeInt(mPendingNotificationCount);
		dest.writeString(mLastMessage);
		dest.writeString(mLastMessageTime);
	}

	public static final Creator CREATOR = new Creator() {
		@Override
		public Group createFromParcel(Parcel in) {
			return new Group(in);
		}

		@Override
		public Group[] newArray(int size) {
			return new Group[size];
		}
	};

	public String getLastMessage() {
		return mLastMessage;
	}

	public void setLastMessage(String lastMessage) {
		mLastMessage = lastMessage;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public int getAvatar() {
		return mAvatar;
	}

	public void setAvatar(int avatar) {
		this.mAvatar = avatar;
	}

	public int getPendingNotificationCount() {
		return mPendingNotificationCount;
	}

	public void setPendingNotificationCount(int pendingNotificationCount) {
		this.mPendingNotificationCount = pendingNotificationCount;
	}

	public String getLastMessageTime() {
		return mLastMessageTime;
	}

	public void setLastMessageTime(String lastMessageTime) {
		mLastMessageTime = lastMessageTime;
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public Boolean getAct() {
		return mAct;
	}

	public void setAct(Boolean act) {
		mAct = act;
	}

	public String getSchoolId() {
		return mSchoolId;
	}

	public void setSchoolId(String schoolId) {
		mSchoolId = schoolId;
	}

	public Boolean getGroupType() {
		return mGroupType;
	}

	public void setGroupType(Boolean groupType) {
		mGroupType = groupType;
	}

	public Integer getClss() {
		return mClss;
	}

	public void setClss(Integer clss) {
		mClss = clss;
	}

	public String getCode() {
		return mCode;
	}

	public void setCode(String code) {
		mCode = code;
	}

	public ArrayList<Member> getMembers() {
		return mMembers;
	}

	public void setMembers(ArrayList<Member> members) {
		this.mMembers = members;
	}

	public Boolean getIsMute() {
		return mIsMute;
	}

	public void setIsMute(Boolean mute) {
		this.mIsMute = mute;
	}

	/**
	 * Names the two values of mGroupType and of the "gtyp" key: false is one-way, true is two-way.
	 */
	public static class GROUP_TYPE {
		final public static Boolean ONE_WAY = false;
		final public static Boolean TWO_WAY = true;
	}

	@Override
	public String toString() {
		return "Group{" +
				"mId='" + mId + '\'' +
				", mCode='" + mCode + '\'' +
				", mName='" + mName + '\'' +
				", mAct=" + mAct +
				", mSchoolId='" + mSchoolId + '\'' +
				", mClss=" + mClss +
				", mGroupType=" + mGroupType +
				", mPendingNotificationCount=" + mPendingNotificationCount +
				", mLastMessage='" + mLastMessage + '\'' +
				", mLastMessageTime='" + mLastMessageTime + '\'' +
				", mAvatar=" + mAvatar +
				", mMembers=" + mMembers +
				", mIsMute=" + mIsMute +
				'}';
	}

	public static Group fromJson(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// _id, code, name and act are required; if any is missing or has the wrong type, the
			// JSONException is logged and null returned. Other keys fall back, e.g.
			// {"_id":"a","code":"c","name":"n","act":true} gives school id null, class -1,
			// one-way, empty message and time, and 0 pending.
			return new Group(jsonObject.getString("_id"),                    //mId
					jsonObject.getString("code"),                //mCode
					jsonObject.getString("name"),                //mName
					jsonObject.getBoolean("act"),                //mAct
					jsonObject.optString("sid", null),            //mSchoolId
					jsonObject.optInt("clss", -1),                //mClss
					jsonObject.optBoolean("gtyp", false),        //mGroupType
					jsonObject.optString("lmsg", ""),            //mLastMessage
					jsonObject.optString("lmsgt", ""),            //mLastMessageTime
					jsonObject.optInt("notif", 0)                //pendingNotificationCount
			);
		} catch (JSONException e) {
			Log.e(TAG, "error", e);
			return null;
		}
	}

	public static Group fromTinyJSON(String json) {
		try {
			// Only the last message, its time and the pending count are set; id, name and the rest
			// keep their defaults. All three keys are required, and a missing one is logged and
			// gives null.
			Group group = new Group();
			JSONObject jsonObject = new JSONObject(json);
			group.setLastMessage(jsonObject.getString("lmsg"));
			group.setLastMessageTime(jsonObject.getString("lmsgt"));
			group.setPendingNotificationCount(jsonObject.getInt("notif"));
			return group;
		} catch (JSONException e) {
			Log.e(TAG, "error", e);
			return null;
		}
	}

	/**
	 * Unlike fromJson, this lets JSONException reach the caller, so one bad element fails the
	 * whole array; an empty array gives an empty Group[].
	 */
	public static Group[] arrayFromJson(String json) throws JSONException {
		JSONArray jsonArray = new JSONArray(json);
		ArrayList<Group> groups = new ArrayList<>();
		for (int i = 0; i < jsonArray.length(); i++) {
			// An element that is not an object throws ClassCastException here.
			JSONObject jsonObject = (JSONObject) jsonArray.get(i);
			final Group group = new Group(jsonObject.getString("_id"),                    //mId
					jsonObject.getString("code"),                //mCode
					jsonObject.getString("name"),                //mName
					jsonObject.getBoolean("act"),                //mAct
					jsonObject.optString("sid", null),            //mSchoolId
					jsonObject.optInt("clss", -1),                //mClss
					jsonObject.optBoolean("gtyp", false),        //mGroupType
					jsonObject.optString("lmsg", ""),            //mLastMessage
					jsonObject.optString("lmsgt", ""),            //mLastMessageTime
					jsonObject.optInt("notif", 0)                //pendingNotificationCount
			);
			groups.add(group);
		}
		return groups.toArray(new Group[groups.size()]);
	}

	/**
	 * Writes the three keys fromTinyJSON reads. Android's JSONObject.put drops a key whose value
	 * is null, so a null message or time yields JSON that fromTinyJSON rejects.
	 */
	public static String toTinyJSON(String mLastMessage, String mLastMessageTime, Integer pendingNotifications) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("lmsg", mLastMessage);
			jsonObject.put("lmsgt", mLastMessageTime);
			jsonObject.put("notif", pendingNotifications);
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "exception", e);
			return null;
		}
	}

	/**
	 * Writes the keys fromJson reads. put leaves out a null value: that does no harm for optional
	 * keys such as sid, but a null id, code, name or act makes fromJson return null for this
	 * output.
	 */
	public static String toJSON(Group group) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("_id", group.getId());
			jsonObject.put("code", group.getCode());
			jsonObject.put("name", group.getName());
			jsonObject.put("act", group.getAct());
			jsonObject.put("sid", group.getSchoolId());
			jsonObject.put("clss", group.getClss());
			jsonObject.put("gtyp", group.getGroupType());
			jsonObject.put("lmsg", group.getLastMessage());
			jsonObject.put("lmsgt", group.getLastMessageTime());
			jsonObject.put("notif", group.getPendingNotificationCount());
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "exception", e);
			return null;
		}
	}

	/**
	 * Joins each group's JSON text with commas and wraps the result in brackets, not using a
	 * JSONArray; two groups give "[{...},{...}]" and an empty input gives "[]", and arrayFromJson
	 * reads both.
	 */
	public static String toJSON(Group[] groups) {
		JSONArray jsonArray = new JSONArray();
		String[] groupJSONArray = new String[groups.length];
		for (int i = 0; i < groups.length; i++) {
			groupJSONArray[i] = toJSON(groups[i]);
		}
		StringBuilder convert = new StringBuilder(TextUtils.join(",", groupJSONArray));
		convert.insert(0, "[");
		convert.append("]");
		return convert.toString();
	}

}
