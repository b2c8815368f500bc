/*
 * Represents a group member: name, secondary name, school, avatar, profile picture, phone number,
 * membership type and profile type. Identity rests only on the profile id, which equals, hashCode
 * and compareTo all use. Sets, maps and sorted collections therefore treat two members with the
 * same profile id as one member and order them by that id.
 */
package com.belravan.unnayan.model;

import androidx.annotation.NonNull;

public class Member implements Comparable<Member > {


    private String mName, mSecondaryName, mProfilePic, mProfileId, mSchoolName;
    String mPhoneNumber = "";
    private int mAvatar, mMembershipType, mProfileType;

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }


    public String getProfilePic() {
        return mProfilePic;
    }

    public void setProfilePic(String profilePic) {
        mProfilePic = profilePic;
    }


    public String getProfileId() {
        return mProfileId;
    }

    public void setProfileId(String profileId) {
        mProfileId = profileId;
    }


    public String getSecondaryName() {
        return mSecondaryName;
    }

    public void setSecondaryName(String secondaryName) {
        mSecondaryName = secondaryName;
    }

    public int getProfileType() {
        return mProfileType;
    }

    public void setProfileType(int profileType) {
        mProfileType = profileType;
    }

    public int getMembershipType() {
        return mMembershipType;
    }

    public void setMembershipType(int membershipType) {
        mMembershipType = membershipType;
    }

    public String getSchoolName() {
        return mSchoolName;
    }

    public void setSchoolName(String schoolName) {
        mSchoolName = schoolName;
    }

    public int getAvatar() {
        return mAvatar;
    }

    public void setAvatar(int avatar) {
        mAvatar = avatar;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * Secondary name, phone number and profile type are not set here; they keep their defaults
     * until a setter is called.
     */
    public Member(String name, String schoolName, int avatar, int membershipType, String profileId, String profilePic) {
        this.mName = name;
        this.mAvatar = avatar;
        this.mSchoolName = schoolName;
        this.mMembershipType = membershipType;
        this.mProfileId = profileId;
        this.mProfilePic = profilePic;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj)
            return true;

        if (obj == null || !(obj instanceof Member))
            return false;

        Member member = (Member) obj;
        // Compares only profile ids; differing names or pictures do not make two members unequal.
        return this.mProfileId.equals(member.mProfileId);
    }

    @Override
    public int hashCode() {
        // Stays in step with equals because both read only mProfileId, so equal members give equal
        // hash codes.
        return mProfileId.hashCode();
    }

    @Override
    public int compareTo(@NonNull Member member) {
        // Orders by String.compareTo on profile ids, so "a10" sorts before "a9". The result is 0
        // exactly when equals is true.
        return getProfileId().compareTo(member.getProfileId());
    }
}
