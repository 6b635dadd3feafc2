// Stand-in for the com.photo.choosephotos photo chooser: one picture file, passed between the
// chooser's screens and the app as a Parcelable.
package com.photo.choosephotos.photo;

import android.os.Parcel;
import android.os.Parcelable;

public class Item implements Parcelable {

	private String photoPath;

	public Item() {
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	@Override
	public String toString() {
		return photoPath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(photoPath);
	}

	public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
		@Override
		public Item createFromParcel(Parcel source) {
			Item item = new Item();
			item.photoPath = source.readString();
			return item;
		}

		@Override
		public Item[] newArray(int size) {
			return new Item[size];
		}
	};
}
