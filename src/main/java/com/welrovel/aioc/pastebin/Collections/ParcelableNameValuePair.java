/*
 * An immutable name and value that meets Apache's NameValuePair for form encoding and Parcelable
 * for Intents. writeToParcel writes the two strings and CREATOR reads them back in the same order.
 */
package com.welrovel.aioc.pastebin.Collections;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.http.NameValuePair;

/**
 * A name/value pair of a request's form arguments that can travel in an Intent.
 */
public class ParcelableNameValuePair implements NameValuePair, Parcelable {

	private final String name;
	private final String value;

	public ParcelableNameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Name first, then value; createFromParcel depends on this order.
		dest.writeString(name);
		dest.writeString(value);
	}

	public static final Parcelable.Creator<ParcelableNameValuePair> CREATOR = new Parcelable.Creator<ParcelableNameValuePair>() {
		@Override
		public ParcelableNameValuePair createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the first readString yields the name and
			// the second the value; writeString and readString also carry null, so a null value
			// comes back as null.
			return new ParcelableNameValuePair(in.readString(), in.readString());
		}

		@Override
		public ParcelableNameValuePair[] newArray(int size) {
			return new ParcelableNameValuePair[size];
		}
	};
}
