/*
 * Carries one location result: base-station, Wi-Fi and GPS location strings, coordinates, a
 * province/city/district set for server requests and another for display, a street, and a location
 * type and time. The full constructor shortens long location strings and fills a missing city from
 * the province. The setters do no such adjusting. isLocation and isTextLocation report whether any
 * positioning string, or a complete chosen address, is present. Serializable lets the whole object
 * travel through Java serialization.
 */
package com.garbelor.greenservice.model;

import android.util.Log;

import java.io.Serializable;

public class LocationEntity implements Serializable{

	private String mBaseLocation;

	private String mWifiLocation;

	private String mGpsLocation;

	private double mLongitude;

	private double mLatitude;
	/**
	 * 用于与服务器进行通信的省
	 * **/
	private String province_loc;
	/**用于与服务器进行通信的市**/
	private String city_loc;
	/**
	 * 用于与服务器进行通信的区
	 * */
	private String district_loc;
	/**
	 * 显示界面自动显示的省份，不用于与服务器通信
	 * **/
	private String province;
	/**
	 * 显示界面自动显示的城市
	 * **/
	private String city;
	/**
	 * 显示界面自动显示的区
	 * **/
	private String district;
	/**
	 * 街道
	 * **/
	private String street;
	
	//定位类型
	private String locationType;
	//定位时间
	private String locationTime;
	
	/**
	 * Leaves every string null and both coordinates at 0.0, so isLocation and isTextLocation both
	 * return false until fields are set.
	 */
	public LocationEntity(){
		
	}
	
	public LocationEntity(double mLongitude, double mLatitude, String mBaseLocation,
			String mWifiLocation, String mGpsLocation, String province, String city,
			String district, String street, String province_loc, String city_loc,
			String district_loc,String locationType,String locationTime) {
		super();

		// A string longer than 50 characters is cut with substring(0, 49), which keeps 49
		// characters; for example, a 60-character string becomes 49 characters, while one of
		// exactly 50 stays whole.
		if (mBaseLocation != null && mBaseLocation.length() > 50) {
			this.mBaseLocation = mBaseLocation.substring(0, 49);
		} else {
			this.mBaseLocation = mBaseLocation;
		}
		if (mWifiLocation != null && mWifiLocation.length() > 50) {
			this.mWifiLocation = mWifiLocation.substring(0, 49);
		} else {
			this.mWifiLocation = mWifiLocation;
		}
		if (mGpsLocation != null && mGpsLocation.length() > 50) {
			this.mGpsLocation = mGpsLocation.substring(0, 49);
		} else {
			this.mGpsLocation = mGpsLocation;
		}

		this.province = province;

		// A null city falls back to the province; for example, province "X" with city null stores
		// "X" as the city.
		if (city != null) {
			this.city = city;
		} else {
			this.city = province; 
		}

		this.district = district;
		this.street = street;
		this.province_loc = province_loc;

		// The server-side city uses the same fallback, taking province_loc when city_loc is null.
		if (city_loc != null) {
			this.city_loc = city_loc;
		} else {
			this.city_loc = province_loc;
		}

		this.district_loc = district_loc;
		this.mLongitude = mLongitude;
		this.mLatitude = mLatitude;
		this.locationType = locationType;
		this.locationTime = locationTime;
	}

	public String getCity() {
		return city;
	}

	public String getCity_loc() {
		return city_loc;
	}

	public String getDistrict() {
		return district;
	}

	public String getDistrict_loc() {
		return district_loc;
	}
	
	public String getLocationTime() {
		return locationTime;
	}

	public String getLocationType() {
		return locationType;
	}

	public String getProvince() {
		return province;
	}

	public String getProvince_loc() {
		return province_loc;
	}

	public String getStreet() {
		return street;
	}

	public String getmBaseLocation() {
		return mBaseLocation;
	}

	public String getmGpsLocation() {
		return mGpsLocation;
	}

	public double getmLatitude() {
		return mLatitude;
	}

	public double getmLongitude() {
		return mLongitude;
	}

	public String getmWifiLocation() {
		return mWifiLocation;
	}

	/**
	 * 判断是否填写了定位
	 * **/
	public boolean isLocation() {
		// Any one non-null string counts, even an empty one, and the coordinates are not consulted
		// at all.
		if (mGpsLocation != null || mWifiLocation != null || mBaseLocation != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断是否填写了文本地址
	 * **/
	public boolean isTextLocation() {
		// All three display names must be non-null and none may equal the placeholder "=请选择="; for
		// example, a district still on the placeholder gives false.
		if (province != null && city != null && district != null
				&& !province.equals("=请选择=")
				&& !city.equals("=请选择=")
				&& !district.equals("=请选择=")) {
			// Both branches log the joined names, and a null part shows up as "null" in the log
			// text.
			Log.d("填写地址", province + city + district);
			return true;
		} else {
			Log.d("填写地址", province + city + district);
			return false;
		}
	}

	/**
	 * Unlike the constructor, this accepts null without falling back to the province.
	 */
	public void setCity(String city) {
		this.city = city;
	}

	public void setCity_loc(String city_loc) {
		this.city_loc = city_loc;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setDistrict_loc(String district_loc) {
		this.district_loc = district_loc;
	}
	
	public void setLocationTime(String locationTime) {
		this.locationTime = locationTime;
	}

	public void setLocationType(String locationType) {
		this.locationType = locationType;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setProvince_loc(String province_loc) {
		this.province_loc = province_loc;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	/**
	 * The location setters store the value as given, without the 49-character cut the constructor
	 * applies.
	 */
	public void setmBaseLocation(String mBaseLocation) {
		this.mBaseLocation = mBaseLocation;
	}

	public void setmGpsLocation(String mGpsLocation) {
		this.mGpsLocation = mGpsLocation;
	}

	public void setmLatitude(double mLatitude) {
		this.mLatitude = mLatitude;
	}

	public void setmLongitude(double mLongitude) {
		this.mLongitude = mLongitude;
	}

	public void setmWifiLocation(String mWifiLocation) {
		this.mWifiLocation = mWifiLocation;
	}
}
