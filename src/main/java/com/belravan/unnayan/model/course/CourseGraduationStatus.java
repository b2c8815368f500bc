/*
 * Gathers what the graduation flow already holds for a course under data. That covers details with
 * earlier answers and flags, the saved address, linkedKeys with the certification name, license
 * number, URL and an expiry flag, the instructor, and the options offered for what went wrong. The
 * details and address fields carry the same names as the matching fields of
 * CourseGraduationRequest, and their setters let values be changed in place before being copied
 * into a request. Only the outer class and LinkedKeysEntity extend GsonParcelable; the other
 * nested classes do not.
 */
package com.belravan.unnayan.model.course;

import com.belravan.unnayan.model.GsonParcelable;

import java.util.List;

/**
 * Graduation (certificate) state of a course for the profile: what was already answered and
 * what the steps still need.
 */
public class CourseGraduationStatus extends GsonParcelable {
    public static final Creator<CourseGraduationStatus> CREATOR = creator(CourseGraduationStatus.class);

    /**
     * Holds everything. getData returns null if nothing was set, so callers reach the nested parts
     * only after checking it.
     */
    private CourseGraduationDataEntity data;

    public CourseGraduationDataEntity getData() {
        return data;
    }

    public static class CourseGraduationDataEntity {
        private DetailsEntity details;
        private Address address;
        private LinkedKeysEntity linkedKeys;
        private String instructor;
        /**
         * The choices offered. Earlier picks come back in details as alreadyNpsSelected, and new
         * picks go out in a request as whats_wrong.
         */
        private List<String> whatWentWrongOptions;

        public String getInstructor() {
            return instructor;
        }

        public List<String> getWhatWentWrongOptions() {
            return whatWentWrongOptions;
        }

        /**
         * Replaces the whole Address reference, so code still holding the previous Address keeps
         * seeing the old values.
         */
        public void setAddress(Address address) {
            this.address = address;
        }

        public DetailsEntity getDetails() {
            return details;
        }

        public Address getAddress() {
            return address;
        }

        public LinkedKeysEntity getLinkedKeys() {
            return linkedKeys;
        }

        public static class DetailsEntity {
            private String email;
            private String fdbk;
            private String rtng;
            private String idnt;
            private String studentName;
            private String userImage;
            private List<String> alreadyNpsSelected;
            /**
             * Boolean, so it can be null when no answer exists. Unlike the other details fields it
             * has no setter, so it keeps whatever value it was read with.
             */
            private Boolean adrs;
            /**
             * A primitive, so it reads false when nothing set it; like adrs, it has only a getter.
             */
            private boolean request_dispatch;

            public String getEmail() {
                return email;
            }

            public void setEmail(String email) {
                this.email = email;
            }

            public String getFdbk() {
                return fdbk;
            }

            public void setFdbk(String fdbk) {
                this.fdbk = fdbk;
            }

            public String getRtng() {
                return rtng;
            }

            public void setRtng(String rtng) {
                this.rtng = rtng;
            }

            public String getIdnt() {
                return idnt;
            }

            public void setIdnt(String idnt) {
                this.idnt = idnt;
            }

            public String getStudentName() {
                return studentName;
            }

            public void setStudentName(String studentName) {
                this.studentName = studentName;
            }

            public String getUserImage() {
                return userImage;
            }

            public void setUserImage(String userImage) {
                this.userImage = userImage;
            }

            public List<String> getAlreadyNpsSelected() {
                return alreadyNpsSelected;
            }

            /**
             * Stores the given list itself, not a copy, so later changes made through the caller's
             * reference show up here too.
             */
            public void setAlreadyNpsSelected(List<String> alreadyNpsSelected) {
                this.alreadyNpsSelected = alreadyNpsSelected;
            }

            public Boolean getAdrs() {
                return adrs;
            }

            public boolean isRequest_dispatch() {
                return request_dispatch;
            }
        }

        /**
         * Each of the six fields has the same name as an address field of CourseGraduationRequest,
         * so the values map across one to one, for example adrs_p_code to adrs_p_code.
         */
        public static class Address {
            private String adrs1;
            private String adrs2;
            private String adrs_cty;
            private String adrs_ste;
            private String adrs_cnty;
            private String adrs_p_code;

            public String getAdrs1() {
                return adrs1;
            }

            public void setAdrs1(String adrs1) {
                this.adrs1 = adrs1;
            }

            public String getAdrs2() {
                return adrs2;
            }

            public void setAdrs2(String adrs2) {
                this.adrs2 = adrs2;
            }

            public String getAdrs_cty() {
                return adrs_cty;
            }

            public void setAdrs_cty(String adrs_cty) {
                this.adrs_cty = adrs_cty;
            }

            public String getAdrs_ste() {
                return adrs_ste;
            }

            public void setAdrs_ste(String adrs_ste) {
                this.adrs_ste = adrs_ste;
            }

            public String getAdrs_cnty() {
                return adrs_cnty;
            }

            public void setAdrs_cnty(String adrs_cnty) {
                this.adrs_cnty = adrs_cnty;
            }

            public String getAdrs_p_code() {
                return adrs_p_code;
            }

            public void setAdrs_p_code(String adrs_p_code) {
                this.adrs_p_code = adrs_p_code;
            }
        }

        /**
         * The only nested type with its own CREATOR, so it can be put into a Parcel separately
         * from the outer object.
         */
        public static class LinkedKeysEntity extends GsonParcelable {
            public static final Creator<LinkedKeysEntity> CREATOR = creator(LinkedKeysEntity.class);

            private String certificationName;
            private String certificationLicenseNumber;
            /**
             * A primitive read through getCertificationDoesNotExpire. It stays false unless
             * something sets it, unlike the String fields, which stay null.
             */
            private boolean certificationDoesNotExpire;
            private String certificationUrl;

            public String getCertificationName() {
                return certificationName;
            }

            public String getCertificationLicenseNumber() {
                return certificationLicenseNumber;
            }

            public boolean getCertificationDoesNotExpire() {
                return certificationDoesNotExpire;
            }

            public String getCertificationUrl() {
                return certificationUrl;
            }
        }
    }
}
