/*
 * Holds one group chat message, built either from local values through the constructor or from a
 * server JSON object through fromJson. fromJson fixes direction 2 and sent status 2, and attaches
 * a GroupChatFileDetail only when the fob key holds a non-null value. The file flag and the file
 * detail are stored separately, and doesMessageContainAFile requires both, which decides whether
 * summarizeMessage reports a document. Everything else is plain state that callers set after
 * construction, such as ids, media paths, download progress and counts. Defaults are a zero
 * picture identifier, role and member types of 0, and an empty profile name.
 */
package com.belravan.unnayan.model;

import android.util.Log;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One group chat message. Content types: 1 text (or a document when a file object is present),
 * 2 image, 4 audio, 5 and 8 group notifications. Direction 1 is a message of this device's
 * profile, 2 one from another member. Sent status: 0 pending, 2 sent, -1 failed. It travels over
 * the socket with the short keys mid, gid, pid, pnam, body, type, tim, pi and fob, and is kept in
 * persisted jobs, hence Serializable.
 */
public class GroupChat implements Serializable {
    /**
     * Log tag for parse failures in fromJson(String, ...).
     */
    public static final String TAG = GroupChat.class.getSimpleName();

    private String mId;
    private String mGroupId;
    private String mProfileId;
    /**
     * Starts empty, the same value fromJson stores when pnam is absent, so getProfileName returns
     * null only after setProfileName(null).
     */
    private String mProfileName = "";
    private String mTextMessage;
    private int mMessageContentType;
    private int mMessageDirectionType;
    /**
     * Boxed, but the only constructor and setMessageTime both assign it, so it is never null once
     * an object exists; summarizeMessage callers such as SharedPref unbox it directly.
     */
    private Long mMessageTime;
    private int mSenderProfileImage;
    private String mSenderProfilePictureUrl;
    /**
     * Defaults to zero, which is also what fromJson stores when pi is missing, so readers get a
     * non-null value unless a setter passes null.
     */
    private BigInteger mProfilePictureIdentifier = BigInteger.ZERO;
    /**
     * Role and member type start at 0; only fromJson(String, Integer, Integer) overwrites them,
     * and it may store null if the caller passes null.
     */
    private Integer mRoleType = 0;
    private Integer mMemberType = 0;
    private String mLocalMediaPath;
    private String mRemoteMediaPath;
    /**
     * Left at 0 (pending) by the constructor; only fromJson marks a message 2 (sent) itself.
     */
    private int mSentStatus;
    private int mDownloadStatus;
    private int mDownloadProgress;
    private int mIsImageUploaded;
    private int mIsLiked;
    private int mTotalLikes;
    private int mTotalViewCount;
    /**
     * Kept apart from the file detail; doesMessageContainAFile needs both this flag and a non-null
     * detail before a message counts as a document.
     */
    private boolean mIsFilesObjectPresent;
    private GroupChatFileDetail mGroupChatFileDetail;

    /**
     * The photo names the local image file (the local media path); audio callers set their path
     * themselves, and read and resend counts are not shown, so those are not kept.
     */
    public GroupChat(int senderProfileImage, int messageContentType, int messageDirectionType, String textMessage,
                     Photo photo, Audio audio, double messageTime, int readCount, int viewCount, int resendCount,
                     boolean isFilesObjectPresent, GroupChatFileDetail groupChatFileDetail) {
        // Only some arguments are kept: the sender image, content and direction types, text, photo
        // filename, time, view count, file flag and file detail.
        mSenderProfileImage = senderProfileImage;
        mMessageContentType = messageContentType;
        mMessageDirectionType = messageDirectionType;
        mTextMessage = textMessage;
        // Without a photo the local media path stays null until setLocalMediaPath is called.
        mLocalMediaPath = photo == null ? null : photo.getFilename();
        // The cast truncates toward zero, so a time of 1500.9 is stored as 1500.
        mMessageTime = (long) messageTime;
        mTotalViewCount = viewCount;
        mIsFilesObjectPresent = isFilesObjectPresent;
        mGroupChatFileDetail = groupChatFileDetail;
    }

    /** Parses a message as the server sends it; null when a required key is missing. */
    public static GroupChat fromJson(String json, Integer roleType, Integer memberType) {
        try {
            // Any JSONException from the JSONObject overload propagates here and becomes a null
            // return.
            GroupChat chat = fromJson(new JSONObject(json));
            // Role and member type are set only on this path; messages parsed with the JSONObject
            // overload keep the 0 defaults.
            chat.setRoleType(roleType);
            chat.setMemberType(memberType);
            return chat;
        } catch (JSONException | NumberFormatException e) {
            Log.e(TAG, "error", e);
            return null;
        }
    }

    public static GroupChat fromJson(JSONObject json) throws JSONException {
        // isNull is true both when fob is missing and when it is JSON null, so either way the
        // message has no detail and its file flag is false.
        GroupChatFileDetail fileDetail = json.isNull("fob") ? null : GroupChatFileDetail.parseFileDetails(json.getJSONObject("fob"));
        // getInt, getString and getLong throw JSONException when type, body or tim is missing or
        // of the wrong type. Every parsed message gets direction 2 and sender image 0, and the
        // long time is widened to double for the constructor.
        GroupChat chat = new GroupChat(0, json.getInt("type"), 2, json.getString("body"), null, null,
                json.getLong("tim"), 0, 0, 0, fileDetail != null, fileDetail);
        // mid, gid and pid are required, so a missing one also throws and the String overload
        // returns null.
        chat.setId(json.getString("mid"));
        chat.setGroupId(json.getString("gid"));
        chat.setProfileId(json.getString("pid"));
        // A missing pnam gives an empty name, not an exception.
        chat.setProfileName(json.optString("pnam", ""));
        // pi is parsed as a decimal integer, with "0" when absent; a non-numeric value throws
        // NumberFormatException out of this overload.
        chat.setProfilePictureIdentifier(new BigInteger(json.optString("pi", "0")));
        // Server messages are marked sent, whereas locally built ones stay at 0 until the caller
        // changes them.
        chat.setSentStatus(2);
        return chat;
    }

    /** Content types whose sender is a member (text/document, image, audio), not the group itself. */
    public static ArrayList<Integer> getMessageContentTypesWithFilenames() {
        // A fresh list on each call, so a caller that modifies it does not affect later calls.
        return new ArrayList<>(Arrays.asList(1, 2, 4));
    }

    /** One line for a notification: the text, or what kind of media the message holds. */
    public String summarizeMessage() {
        // Image and audio are checked before the file test, so a type 2 message that also carries
        // a file detail still summarizes as "Photo".
        if (mMessageContentType == 2) {
            return "Photo";
        } else if (mMessageContentType == 4) {
            return "Audio";
        } else if (doesMessageContainAFile()) {
            return "Document: " + mGroupChatFileDetail.getFileName();
        }
        // Plain text and group notifications of types 5 and 8 fall through to the text, which may
        // be null.
        return mTextMessage;
    }

    public boolean doesMessageContainAFile() {
        return mIsFilesObjectPresent && mGroupChatFileDetail != null;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public void setGroupId(String groupId) {
        mGroupId = groupId;
    }

    public String getProfileId() {
        return mProfileId;
    }

    public void setProfileId(String profileId) {
        mProfileId = profileId;
    }

    public String getProfileName() {
        return mProfileName;
    }

    public void setProfileName(String profileName) {
        mProfileName = profileName;
    }

    public String getTextMessage() {
        return mTextMessage;
    }

    public void setTextMessage(String textMessage) {
        mTextMessage = textMessage;
    }

    public int getMessageContentType() {
        return mMessageContentType;
    }

    /**
     * The Integer is unboxed into an int field, so a null argument throws NullPointerException.
     */
    public void setMessageContentType(Integer messageContentType) {
        mMessageContentType = messageContentType;
    }

    public int getMessageDirectionType() {
        return mMessageDirectionType;
    }

    public void setMessageDirectionType(int messageDirectionType) {
        mMessageDirectionType = messageDirectionType;
    }

    /** Unix time in milliseconds. */
    public Long getMessageTime() {
        return mMessageTime;
    }

    /**
     * Truncates like the constructor, so 2999.7 becomes 2999.
     */
    public void setMessageTime(double messageTime) {
        mMessageTime = (long) messageTime;
    }

    public void setSenderProfileImage(int senderProfileImage) {
        mSenderProfileImage = senderProfileImage;
    }

    public String getSenderProfilePictureUrl() {
        return mSenderProfilePictureUrl;
    }

    public void setSenderProfilePictureUrl(String senderProfilePictureUrl) {
        mSenderProfilePictureUrl = senderProfilePictureUrl;
    }

    public BigInteger getProfilePictureIdentifier() {
        return mProfilePictureIdentifier;
    }

    public void setProfilePictureIdentifier(BigInteger profilePictureIdentifier) {
        mProfilePictureIdentifier = profilePictureIdentifier;
    }

    public Integer getRoleType() {
        return mRoleType;
    }

    public void setRoleType(Integer roleType) {
        mRoleType = roleType;
    }

    public Integer getMemberType() {
        return mMemberType;
    }

    public void setMemberType(Integer memberType) {
        mMemberType = memberType;
    }

    public String getLocalMediaPath() {
        return mLocalMediaPath;
    }

    public void setLocalMediaPath(String localMediaPath) {
        mLocalMediaPath = localMediaPath;
    }

    public String getRemoteMediaPath() {
        return mRemoteMediaPath;
    }

    public void setRemoteMediaPath(String remoteMediaPath) {
        mRemoteMediaPath = remoteMediaPath;
    }

    public int getSentStatus() {
        return mSentStatus;
    }

    public void setSentStatus(int sentStatus) {
        mSentStatus = sentStatus;
    }

    public int getDownloadStatus() {
        return mDownloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        mDownloadStatus = downloadStatus;
    }

    public int getDownloadProgress() {
        return mDownloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        mDownloadProgress = downloadProgress;
    }

    public void setIsImageUploaded(int isImageUploaded) {
        mIsImageUploaded = isImageUploaded;
    }

    public void setIsLiked(int isLiked) {
        mIsLiked = isLiked;
    }

    public void setTotalLikes(int totalLikes) {
        mTotalLikes = totalLikes;
    }

    public int getTotalViewCount() {
        return mTotalViewCount;
    }

    public void setTotalViewCount(int totalViewCount) {
        mTotalViewCount = totalViewCount;
    }

    public void setIsFilesObjectPresent(boolean isFilesObjectPresent) {
        mIsFilesObjectPresent = isFilesObjectPresent;
    }

    public GroupChatFileDetail getGroupChatFileDetail() {
        return mGroupChatFileDetail;
    }

    public void setGroupChatFileDetail(GroupChatFileDetail groupChatFileDetail) {
        mGroupChatFileDetail = groupChatFileDetail;
    }
}
