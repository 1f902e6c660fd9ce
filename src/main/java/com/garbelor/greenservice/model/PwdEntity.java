/*
 * Carries a flat record of identity, password, owner, location and review fields between Android
 * components as a Parcelable. writeToParcel flattens the id and every string field in a fixed
 * order. CREATOR rebuilds an instance through the private Parcel constructor, which reads them
 * back in that same order. Fields default to empty strings, and several flags are held as the
 * strings "0" or "1".
 */
package com.garbelor.greenservice.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PwdEntity implements Parcelable {

	public int _id = -1;
	public String identityCode = "";
	public String stripeCode = "";
	public String openPassword = "";
	public String projectName = "";
	public String ownerName = "";
	public String ownerPhone = "";
	public String note = "";
	public String date = "";
	public String time = "";
	public String dateTime = "";
	public String province = "";
	public String city = "";
	public String district = "";
	public String street = "";
	public String industry = "";
	public String remark = "";
	public String phone = "";
	public String sparebootPwd = "";
	/**
	 * These flags are strings, so callers compare them against "0"/"1" text, not numbers.
	 */
	public String isBigUnit = "0";
	public String verifyStatus = "0";
	public String refuseReason = "";
	// 1完成
	public String finished = "0";

	public PwdEntity() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel wrote them, with dateTime last even though
	 * it is declared earlier. Adding a field means placing its read and write at matching
	 * positions, or every later field shifts.
	 */
	private PwdEntity(Parcel in) {
		_id = in.readInt();
		// A string written as null reads back as null, so a null field does not regain its
		// empty-string default after the round trip.
		identityCode = in.readString();
		stripeCode = in.readString();
		openPassword = in.readString();
		projectName = in.readString();
		ownerName = in.readString();
		ownerPhone = in.readString();
		note = in.readString();
		date = in.readString();
		time = in.readString();
		province = in.readString();
		city = in.readString();
		district = in.readString();
		street = in.readString();
		industry = in.readString();
		remark = in.readString();
		phone = in.readString();
		sparebootPwd = in.readString();
		isBigUnit = in.readString();
		verifyStatus = in.readString();
		refuseReason = in.readString();
		finished = in.readString();
		dateTime = in.readString();

	}

	public static final Parcelable.Creator<PwdEntity> CREATOR = new Parcelable.Creator<PwdEntity>() {
		@Override
		public PwdEntity createFromParcel(Parcel in) {
			return new PwdEntity(in);
		}

		@Override
		public PwdEntity[] newArray(int size) {
			return new PwdEntity[size];
		}
	};

	@Override
	public int describeContents() {
		// Zero means the flattened form contains no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(_id);
		dest.writeString(identityCode);
		dest.writeString(stripeCode);
		dest.writeString(openPassword);
		dest.writeString(projectName);
		dest.writeString(ownerName);
		dest.writeString(ownerPhone);
		dest.writeString(note);
		dest.writeString(date);
		dest.writeString(time);
		dest.writeString(province);
		dest.writeString(city);
		dest.writeString(district);
		dest.writeString(street);
		dest.writeString(industry);
		dest.writeString(remark);
		dest.writeString(phone);
		dest.writeString(sparebootPwd);
		dest.writeString(isBigUnit);
		dest.writeString(verifyStatus);
		dest.writeString(refuseReason);
		dest.writeString(finished);
		dest.writeString(dateTime);

	}
}
