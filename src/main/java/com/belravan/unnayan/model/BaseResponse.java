/*
 * Base for Parcelable responses that carry a success flag and one Parcelable payload of the
 * subclass's type T, written and read in that order.
 */
package com.belravan.unnayan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.ParameterizedType;

abstract public class BaseResponse<T extends Parcelable> implements Parcelable {
	private boolean success;

	private T data;

	protected BaseResponse(Parcel in) {
		success = in.readByte() != 0;
		// Finds T's class loader through the subclass's generic superclass, so a subclass must
		// extend BaseResponse directly with a concrete class as T, or the casts fail.
		data = in.readParcelable(((Class)
				((ParameterizedType) getClass().getGenericSuperclass())
						.getActualTypeArguments()[0]).getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (success ? 1 : 0));
		dest.writeParcelable(data, flags);
	}

	public boolean getSuccess() {
		return success;
	}

	public T getData() {
		return data;
	}

	@Override
	public String toString() {
		return "Success:" + String.valueOf(success);
	}
}
