/*
 * Holds one audio file name that the constructor sets and the setter replaces.
 */
package com.belravan.unnayan.model;

public class Audio {
	private String mFilename;

	public Audio(String mFilename) {
		this.mFilename = mFilename;
	}

	public String getFilename() {
		return mFilename;
	}

	public void setFilename(String mFilename) {
		this.mFilename = mFilename;
	}
}
