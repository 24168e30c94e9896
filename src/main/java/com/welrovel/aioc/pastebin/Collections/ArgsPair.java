/*
 * Holds ParcelableNameValuePair entries in the order add appended them and carries them through a
 * Parcel. writeToParcel writes the whole list with writeTypedList. CREATOR reads it back into a
 * fresh instance using the element type's CREATOR, so the order survives the trip.
 */
package com.welrovel.aioc.pastebin.Collections;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The form arguments of a request, in order, as a list that can travel in an Intent.
 * getList() gives them to UrlEncodedFormEntity.
 */
public class ArgsPair implements Parcelable {

	private final ArrayList<ParcelableNameValuePair> list = new ArrayList<ParcelableNameValuePair>();

	public ArgsPair() {
	}

	public void add(ParcelableNameValuePair pair) {
		list.add(pair);
	}

	/**
	 * Returns the backing list itself, so a caller that changes it changes this object too.
	 */
	public List<ParcelableNameValuePair> getList() {
		return list;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(list);
	}

	public static final Parcelable.Creator<ArgsPair> CREATOR = new Parcelable.Creator<ArgsPair>() {
		@Override
		public ArgsPair createFromParcel(Parcel in) {
			ArgsPair args = new ArgsPair();
			// Reads straight into the new instance's private list; the element CREATOR must match
			// how ParcelableNameValuePair writes itself.
			in.readTypedList(args.list, ParcelableNameValuePair.CREATOR);
			return args;
		}

		@Override
		public ArgsPair[] newArray(int size) {
			return new ArgsPair[size];
		}
	};
}
