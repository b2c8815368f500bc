/*
 * Holds an account's id, country code, mobile number and a verify flag, all set by the constructor
 * and each changeable through a plain getter and setter.
 */
package com.belravan.unnayan.model;

public class Account {
	private String mId;
	private String mCountryCode;
	private String mMobile;
	/**
	 * A boxed Boolean, so it may be null as well as true or false.
	 */
	private Boolean mVerify;

	public Account(String id, String countryCode, String mobile, Boolean verify) {
		mId = id;
		mCountryCode = countryCode;
		mMobile = mobile;
		mVerify = verify;
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getCountryCode() {
		return mCountryCode;
	}

	public void setCountryCode(String countryCode) {
		mCountryCode = countryCode;
	}

	public String getMobile() {
		return mMobile;
	}

	public void setMobile(String mobile) {
		mMobile = mobile;
	}

	public Boolean getVerify() {
		return mVerify;
	}

	public void setVerify(Boolean verify) {
		mVerify = verify;
	}
}
