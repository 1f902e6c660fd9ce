/*
 * Holds one record of site and equipment data as public string fields and turns it into an ordered
 * list of form-style name/value pairs for sending. Every string field starts as an empty string
 * and each flag starts false, so a new instance can be serialized before anything is set. Callers
 * fill the record through the setters or the public fields directly, then call
 * getBigUnitDataArrayList, which reads the current values at that moment. The getters and setters
 * only read or assign a field and do no validation or conversion. Equipment data repeats in
 * numbered groups: SY1 to SY3, RY1 to RY3, RHS1 to RHS2 and LQT1 to LQT2.
 */
package com.garbelor.greenservice.model;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The fields are public, so code can assign them directly and skip the setters; both routes change
 * the same state that getBigUnitDataArrayList reads.
 */
public class BigUnitEntity extends BaseEntity {
	/**
	 * The empty-string defaults let getBigUnitDataArrayList send a value for every unset field and
	 * keep the remark check working until something assigns null.
	 */
	public String barcode = "";
	public String province = "";
	public String city = "";
	public String region = "";
	public String street = "";
	public String projectName = "";
	public String industry = "";
	public String manager = "";
	public String managerPhone = "";
	/**
	 * Stored as a boolean but sent as "1" or "0" under the key "powerOn", not under this field's
	 * name.
	 */
	public boolean isPowered = false;
	public String remark = "";
	/**
	 * Kept as free text; nothing here parses or checks it as a date.
	 */
	public String searchDate = "";
	public String usedArea = "";
	public String bakProvince = "";
	public String bakCity = "";
	public String longitude = "";
	public String latitude = "";
	public String identityCode = "";
	public String personId = "";
	public String phone = "";
	/**
	 * Sent as "1" or "0" under the key "finished"; the default false sends "0".
	 */
	public boolean isFinished = false;
	/**
	 * Each SY group 1 to 3 holds the same seven text fields (pump, manufactor, model, flow, lift,
	 * quantity, device), and getBigUnitDataArrayList sends them under keys that match the field
	 * names exactly.
	 */
	public String pumpSY1 = "";
	public String manufactorSY1 = "";
	public String modelSY1 = "";
	public String flowSY1 = "";
	public String liftSY1 = "";
	public String quantitySY1 = "";
	public String deviceSY1 = "";
	public String pumpSY2 = "";
	public String manufactorSY2 = "";
	public String modelSY2 = "";
	public String flowSY2 = "";
	public String liftSY2 = "";
	public String quantitySY2 = "";
	public String deviceSY2 = "";
	public String pumpSY3 = "";
	public String manufactorSY3 = "";
	public String modelSY3 = "";
	public String flowSY3 = "";
	public String liftSY3 = "";
	public String quantitySY3 = "";
	public String deviceSY3 = "";
	/**
	 * The RY groups 1 to 3 use the same seven-field layout as the SY groups.
	 */
	public String pumpRY1 = "";
	public String manufactorRY1 = "";
	public String modelRY1 = "";
	public String flowRY1 = "";
	public String liftRY1 = "";
	public String quantityRY1 = "";
	public String deviceRY1 = "";
	public String pumpRY2 = "";
	public String manufactorRY2 = "";
	public String modelRY2 = "";
	public String flowRY2 = "";
	public String liftRY2 = "";
	public String quantityRY2 = "";
	public String deviceRY2 = "";
	public String pumpRY3 = "";
	public String manufactorRY3 = "";
	public String modelRY3 = "";
	public String flowRY3 = "";
	public String liftRY3 = "";
	public String quantityRY3 = "";
	public String deviceRY3 = "";
	//空调热回收数据
	public String pumpRHS1 = "";
	/**
	 * The RHS groups 1 and 2 also use the seven-field layout, so any new field must be added to
	 * both groups and to getBigUnitDataArrayList by hand.
	 */
	public String manufactorRHS1 = "";
	public String modelRHS1 = "";
	public String flowRHS1 = "";
	public String liftRHS1 = "";
	public String quantityRHS1 = "";
	public String deviceRHS1 = "";
	public String pumpRHS2 = "";
	public String manufactorRHS2 = "";
	public String modelRHS2 = "";
	public String flowRHS2 = "";
	public String liftRHS2 = "";
	public String quantityRHS2 = "";
	public String deviceRHS2 = "";
	//冷却系统数据
	public String pumpLQT1 = "";
	public String manufactorLQT1 = "";
	public String modelLQT1 = "";
	public String flowLQT1 = "";
	/**
	 * The LQT groups have six fields: ability and amount take the place of lift, quantity and
	 * device.
	 */
	public String abilityLQT1 = "";
	public String amountLQT1 = "";
	public String pumpLQT2 = "";
	public String manufactorLQT2 = "";
	public String modelLQT2 = "";
	public String flowLQT2 = "";
	public String abilityLQT2 = "";
	public String amountLQT2 = "";
	
	/**
	 * Builds the request parameters by copying each field into a BasicNameValuePair in a fixed
	 * order: location and contact fields, the two flags, then the SY, RY, RHS and LQT groups. The
	 * result has 88 pairs, or 89 when remark is not empty. Most keys are the field names; the two
	 * booleans are renamed and encoded as "1"/"0". A new list is built on each call, so later
	 * field changes do not alter a list already returned. Renaming a key here changes what is
	 * sent, while renaming a field does not.
	 */
	public ArrayList<NameValuePair> getBigUnitDataArrayList() {
		// The list keeps insertion order, so the order of the add calls below is the order a form
		// encoder will emit the pairs in.
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("barcode", barcode));
		params.add(new BasicNameValuePair("province", province));
		params.add(new BasicNameValuePair("city",city));
		params.add(new BasicNameValuePair("region", region));
		params.add(new BasicNameValuePair("street", street));
		params.add(new BasicNameValuePair("projectName", projectName));
		params.add(new BasicNameValuePair("industry", industry));
		params.add(new BasicNameValuePair("manager", manager));
		params.add(new BasicNameValuePair("managerPhone", managerPhone));
		params.add(new BasicNameValuePair("searchDate", searchDate));
		// Reads the flag through isPowered() rather than the field, which gives the same value
		// here, and maps true to "1" and false to "0".
		params.add(new BasicNameValuePair("powerOn", isPowered()?"1":"0"));
		// remark is the one field that is left out when empty: the default "" adds no "remark" key
		// at all, while "note" adds ("remark", "note"). The check calls equals on remark, so
		// remark must not be null here, or a NullPointerException is thrown.
		if (!remark.equals("")) {
			params.add(new BasicNameValuePair("remark",remark));
		}
		// The remaining location and contact fields are sent even when empty, so the receiver gets
		// a key with an empty value instead of no key.
		params.add(new BasicNameValuePair("usedArea", usedArea));
		params.add(new BasicNameValuePair("bakProvince", bakProvince));
		params.add(new BasicNameValuePair("bakCity", bakCity));
		params.add(new BasicNameValuePair("longitude", longitude));
		params.add(new BasicNameValuePair("latitude", latitude));
		params.add(new BasicNameValuePair("identityCode", identityCode));
		params.add(new BasicNameValuePair("personId", personId));
		params.add(new BasicNameValuePair("phone", phone));
		// Sent after phone and before the equipment groups; as with powerOn, a true flag gives
		// ("finished", "1").
		params.add(new BasicNameValuePair("finished", isFinished()?"1":"0"));
		// Three SY groups of seven pairs each add 21 pairs, in the same order as the field
		// declarations.
		params.add(new BasicNameValuePair("pumpSY1", pumpSY1));
		params.add(new BasicNameValuePair("manufactorSY1", manufactorSY1));
		params.add(new BasicNameValuePair("modelSY1", modelSY1));
		params.add(new BasicNameValuePair("flowSY1", flowSY1));
		params.add(new BasicNameValuePair("liftSY1", liftSY1));
		params.add(new BasicNameValuePair("quantitySY1", quantitySY1));
		params.add(new BasicNameValuePair("deviceSY1", deviceSY1));
		params.add(new BasicNameValuePair("pumpSY2", pumpSY2));
		params.add(new BasicNameValuePair("manufactorSY2", manufactorSY2));
		params.add(new BasicNameValuePair("modelSY2", modelSY2));
		params.add(new BasicNameValuePair("flowSY2", flowSY2));
		params.add(new BasicNameValuePair("liftSY2", liftSY2));
		params.add(new BasicNameValuePair("quantitySY2", quantitySY2));
		params.add(new BasicNameValuePair("deviceSY2", deviceSY2));
		params.add(new BasicNameValuePair("pumpSY3", pumpSY3));
		params.add(new BasicNameValuePair("manufactorSY3", manufactorSY3));
		params.add(new BasicNameValuePair("modelSY3", modelSY3));
		params.add(new BasicNameValuePair("flowSY3", flowSY3));
		params.add(new BasicNameValuePair("liftSY3", liftSY3));
		params.add(new BasicNameValuePair("quantitySY3", quantitySY3));
		params.add(new BasicNameValuePair("deviceSY3", deviceSY3));
		// The RY block mirrors the SY block and adds another 21 pairs.
		params.add(new BasicNameValuePair("pumpRY1", pumpRY1));
		params.add(new BasicNameValuePair("manufactorRY1", manufactorRY1));
		params.add(new BasicNameValuePair("modelRY1", modelRY1));
		params.add(new BasicNameValuePair("flowRY1",flowRY1));
		params.add(new BasicNameValuePair("liftRY1", liftRY1));
		params.add(new BasicNameValuePair("quantityRY1", quantityRY1));
		params.add(new BasicNameValuePair("deviceRY1", deviceRY1));
		params.add(new BasicNameValuePair("pumpRY2", pumpRY2));
		params.add(new BasicNameValuePair("manufactorRY2", manufactorRY2));
		params.add(new BasicNameValuePair("modelRY2", modelRY2));
		params.add(new BasicNameValuePair("flowRY2", flowRY2));
		params.add(new BasicNameValuePair("liftRY2", liftRY2));
		params.add(new BasicNameValuePair("quantityRY2", quantityRY2));
		params.add(new BasicNameValuePair("deviceRY2", deviceRY2));
		params.add(new BasicNameValuePair("pumpRY3", pumpRY3));
		params.add(new BasicNameValuePair("manufactorRY3", manufactorRY3));
		params.add(new BasicNameValuePair("modelRY3", modelRY3));
		params.add(new BasicNameValuePair("flowRY3", flowRY3));
		params.add(new BasicNameValuePair("liftRY3", liftRY3));
		params.add(new BasicNameValuePair("quantityRY3", quantityRY3));
		params.add(new BasicNameValuePair("deviceRY3", deviceRY3));
		//空调热回收数据
		params.add(new BasicNameValuePair("pumpRHS1", pumpRHS1));
		// Two RHS groups add 14 pairs; the key spelling "manufactor" matches the field names and
		// must stay as it is to keep the same keys.
		params.add(new BasicNameValuePair("manufactorRHS1",manufactorRHS1));
		params.add(new BasicNameValuePair("modelRHS1", modelRHS1));
		params.add(new BasicNameValuePair("flowRHS1", flowRHS1));
		params.add(new BasicNameValuePair("liftRHS1", liftRHS1));
		params.add(new BasicNameValuePair("quantityRHS1", quantityRHS1));
		params.add(new BasicNameValuePair("deviceRHS1", deviceRHS1));
		params.add(new BasicNameValuePair("pumpRHS2", pumpRHS2));
		params.add(new BasicNameValuePair("manufactorRHS2", manufactorRHS2));
		params.add(new BasicNameValuePair("modelRHS2", modelRHS2));
		params.add(new BasicNameValuePair("flowRHS2", flowRHS2));
		params.add(new BasicNameValuePair("liftRHS2", liftRHS2));
		params.add(new BasicNameValuePair("quantityRHS2", quantityRHS2));
		params.add(new BasicNameValuePair("deviceRHS2", deviceRHS2));
		//冷却系统数据
		params.add(new BasicNameValuePair("pumpLQT1", pumpLQT1));
		// Two LQT groups add 12 pairs, using the ability and amount keys instead of lift, quantity
		// and device.
		params.add(new BasicNameValuePair("manufactorLQT1", manufactorLQT1));
		params.add(new BasicNameValuePair("modelLQT1", modelLQT1));
		params.add(new BasicNameValuePair("flowLQT1", flowLQT1));
		params.add(new BasicNameValuePair("abilityLQT1", abilityLQT1));
		params.add(new BasicNameValuePair("amountLQT1", amountLQT1));
		params.add(new BasicNameValuePair("pumpLQT2", pumpLQT2));
		params.add(new BasicNameValuePair("manufactorLQT2", manufactorLQT2));
		params.add(new BasicNameValuePair("modelLQT2", modelLQT2));
		params.add(new BasicNameValuePair("flowLQT2", flowLQT2));
		params.add(new BasicNameValuePair("abilityLQT2", abilityLQT2));
		params.add(new BasicNameValuePair("amountLQT2", amountLQT2));
		
		// The caller gets a new mutable list; adding to it or removing from it does not affect
		// this entity.
		return params;
	}
	
	/**
	 * The getter/setter pairs below follow the JavaBean get/set naming and simply read or replace
	 * one field each.
	 */
	public String getBarcode() {
		return barcode;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getRegion() {
		return region;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	public String getStreet() {
		return street;
	}
	public void setStreet(String street) {
		this.street = street;
	}
	public String getProjectName() {
		return projectName;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public String getIndustry() {
		return industry;
	}
	public void setIndustry(String industry) {
		this.industry = industry;
	}
	public String getManager() {
		return manager;
	}
	public void setManager(String manager) {
		this.manager = manager;
	}
	public String getManagerPhone() {
		return managerPhone;
	}
	public void setManagerPhone(String managerPhone) {
		this.managerPhone = managerPhone;
	}
	/**
	 * Boolean properties use the isX/setX form, so the bean property names are "powered" and
	 * "finished", not the field names.
	 */
	public boolean isPowered() {
		return isPowered;
	}
	public void setPowered(boolean isPowered) {
		this.isPowered = isPowered;
	}
	public String getRemark() {
		return remark;
	}
	/**
	 * Accepts any value, including null; a null remark makes getBigUnitDataArrayList throw at its
	 * empty check.
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getSearchDate() {
		return searchDate;
	}
	public void setSearchDate(String searchDate) {
		this.searchDate = searchDate;
	}
	public String getUsedArea() {
		return usedArea;
	}
	public void setUsedArea(String usedArea) {
		this.usedArea = usedArea;
	}
	public String getBakProvince() {
		return bakProvince;
	}
	public void setBakProvince(String bakProvince) {
		this.bakProvince = bakProvince;
	}
	public String getBakCity() {
		return bakCity;
	}
	public void setBakCity(String bakCity) {
		this.bakCity = bakCity;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getIdentityCode() {
		return identityCode;
	}
	public void setIdentityCode(String identityCode) {
		this.identityCode = identityCode;
	}
	public String getPersonId() {
		return personId;
	}
	public void setPersonId(String personId) {
		this.personId = personId;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	/**
	 * getBigUnitDataArrayList reads this accessor to build the "finished" pair.
	 */
	public boolean isFinished() {
		return isFinished;
	}
	public void setFinished(boolean isFinished) {
		this.isFinished = isFinished;
	}
	/**
	 * The SY accessors cover groups 1 to 3 with seven properties each, matching the field layout.
	 */
	public String getPumpSY1() {
		return pumpSY1;
	}
	public void setPumpSY1(String pumpSY1) {
		this.pumpSY1 = pumpSY1;
	}
	public String getManufactorSY1() {
		return manufactorSY1;
	}
	public void setManufactorSY1(String manufactorSY1) {
		this.manufactorSY1 = manufactorSY1;
	}
	public String getModelSY1() {
		return modelSY1;
	}
	public void setModelSY1(String modelSY1) {
		this.modelSY1 = modelSY1;
	}
	public String getFlowSY1() {
		return flowSY1;
	}
	public void setFlowSY1(String flowSY1) {
		this.flowSY1 = flowSY1;
	}
	public String getLiftSY1() {
		return liftSY1;
	}
	public void setLiftSY1(String liftSY1) {
		this.liftSY1 = liftSY1;
	}
	public String getQuantitySY1() {
		return quantitySY1;
	}
	public void setQuantitySY1(String quantitySY1) {
		this.quantitySY1 = quantitySY1;
	}
	public String getDeviceSY1() {
		return deviceSY1;
	}
	public void setDeviceSY1(String deviceSY1) {
		this.deviceSY1 = deviceSY1;
	}
	public String getPumpSY2() {
		return pumpSY2;
	}
	public void setPumpSY2(String pumpSY2) {
		this.pumpSY2 = pumpSY2;
	}
	public String getManufactorSY2() {
		return manufactorSY2;
	}
	public void setManufactorSY2(String manufactorSY2) {
		this.manufactorSY2 = manufactorSY2;
	}
	public String getModelSY2() {
		return modelSY2;
	}
	public void setModelSY2(String modelSY2) {
		this.modelSY2 = modelSY2;
	}
	public String getFlowSY2() {
		return flowSY2;
	}
	public void setFlowSY2(String flowSY2) {
		this.flowSY2 = flowSY2;
	}
	public String getLiftSY2() {
		return liftSY2;
	}
	public void setLiftSY2(String liftSY2) {
		this.liftSY2 = liftSY2;
	}
	public String getQuantitySY2() {
		return quantitySY2;
	}
	public void setQuantitySY2(String quantitySY2) {
		this.quantitySY2 = quantitySY2;
	}
	public String getDeviceSY2() {
		return deviceSY2;
	}
	public void setDeviceSY2(String deviceSY2) {
		this.deviceSY2 = deviceSY2;
	}
	public String getPumpSY3() {
		return pumpSY3;
	}
	public void setPumpSY3(String pumpSY3) {
		this.pumpSY3 = pumpSY3;
	}
	public String getManufactorSY3() {
		return manufactorSY3;
	}
	public void setManufactorSY3(String manufactorSY3) {
		this.manufactorSY3 = manufactorSY3;
	}
	public String getModelSY3() {
		return modelSY3;
	}
	public void setModelSY3(String modelSY3) {
		this.modelSY3 = modelSY3;
	}
	public String getFlowSY3() {
		return flowSY3;
	}
	public void setFlowSY3(String flowSY3) {
		this.flowSY3 = flowSY3;
	}
	public String getLiftSY3() {
		return liftSY3;
	}
	public void setLiftSY3(String liftSY3) {
		this.liftSY3 = liftSY3;
	}
	public String getQuantitySY3() {
		return quantitySY3;
	}
	public void setQuantitySY3(String quantitySY3) {
		this.quantitySY3 = quantitySY3;
	}
	public String getDeviceSY3() {
		return deviceSY3;
	}
	public void setDeviceSY3(String deviceSY3) {
		this.deviceSY3 = deviceSY3;
	}
	/**
	 * The RY accessors repeat the SY layout for groups 1 to 3.
	 */
	public String getPumpRY1() {
		return pumpRY1;
	}
	public void setPumpRY1(String pumpRY1) {
		this.pumpRY1 = pumpRY1;
	}
	public String getManufactorRY1() {
		return manufactorRY1;
	}
	public void setManufactorRY1(String manufactorRY1) {
		this.manufactorRY1 = manufactorRY1;
	}
	public String getModelRY1() {
		return modelRY1;
	}
	public void setModelRY1(String modelRY1) {
		this.modelRY1 = modelRY1;
	}
	public String getFlowRY1() {
		return flowRY1;
	}
	public void setFlowRY1(String flowRY1) {
		this.flowRY1 = flowRY1;
	}
	public String getLiftRY1() {
		return liftRY1;
	}
	public void setLiftRY1(String liftRY1) {
		this.liftRY1 = liftRY1;
	}
	public String getQuantityRY1() {
		return quantityRY1;
	}
	public void setQuantityRY1(String quantityRY1) {
		this.quantityRY1 = quantityRY1;
	}
	public String getDeviceRY1() {
		return deviceRY1;
	}
	public void setDeviceRY1(String deviceRY1) {
		this.deviceRY1 = deviceRY1;
	}
	public String getPumpRY2() {
		return pumpRY2;
	}
	public void setPumpRY2(String pumpRY2) {
		this.pumpRY2 = pumpRY2;
	}
	public String getManufactorRY2() {
		return manufactorRY2;
	}
	public void setManufactorRY2(String manufactorRY2) {
		this.manufactorRY2 = manufactorRY2;
	}
	public String getModelRY2() {
		return modelRY2;
	}
	public void setModelRY2(String modelRY2) {
		this.modelRY2 = modelRY2;
	}
	public String getFlowRY2() {
		return flowRY2;
	}
	public void setFlowRY2(String flowRY2) {
		this.flowRY2 = flowRY2;
	}
	public String getLiftRY2() {
		return liftRY2;
	}
	public void setLiftRY2(String liftRY2) {
		this.liftRY2 = liftRY2;
	}
	public String getQuantityRY2() {
		return quantityRY2;
	}
	public void setQuantityRY2(String quantityRY2) {
		this.quantityRY2 = quantityRY2;
	}
	public String getDeviceRY2() {
		return deviceRY2;
	}
	public void setDeviceRY2(String deviceRY2) {
		this.deviceRY2 = deviceRY2;
	}
	public String getPumpRY3() {
		return pumpRY3;
	}
	public void setPumpRY3(String pumpRY3) {
		this.pumpRY3 = pumpRY3;
	}
	public String getManufactorRY3() {
		return manufactorRY3;
	}
	public void setManufactorRY3(String manufactorRY3) {
		this.manufactorRY3 = manufactorRY3;
	}
	public String getModelRY3() {
		return modelRY3;
	}
	public void setModelRY3(String modelRY3) {
		this.modelRY3 = modelRY3;
	}
	public String getFlowRY3() {
		return flowRY3;
	}
	public void setFlowRY3(String flowRY3) {
		this.flowRY3 = flowRY3;
	}
	public String getLiftRY3() {
		return liftRY3;
	}
	public void setLiftRY3(String liftRY3) {
		this.liftRY3 = liftRY3;
	}
	public String getQuantityRY3() {
		return quantityRY3;
	}
	public void setQuantityRY3(String quantityRY3) {
		this.quantityRY3 = quantityRY3;
	}
	public String getDeviceRY3() {
		return deviceRY3;
	}
	public void setDeviceRY3(String deviceRY3) {
		this.deviceRY3 = deviceRY3;
	}
	/**
	 * The RHS accessors cover groups 1 and 2 with seven properties each.
	 */
	public String getPumpRHS1() {
		return pumpRHS1;
	}
	public void setPumpRHS1(String pumpRHS1) {
		this.pumpRHS1 = pumpRHS1;
	}
	public String getManufactorRHS1() {
		return manufactorRHS1;
	}
	public void setManufactorRHS1(String manufactorRHS1) {
		this.manufactorRHS1 = manufactorRHS1;
	}
	public String getModelRHS1() {
		return modelRHS1;
	}
	public void setModelRHS1(String modelRHS1) {
		this.modelRHS1 = modelRHS1;
	}
	public String getFlowRHS1() {
		return flowRHS1;
	}
	public void setFlowRHS1(String flowRHS1) {
		this.flowRHS1 = flowRHS1;
	}
	public String getLiftRHS1() {
		return liftRHS1;
	}
	public void setLiftRHS1(String liftRHS1) {
		this.liftRHS1 = liftRHS1;
	}
	public String getQuantityRHS1() {
		return quantityRHS1;
	}
	public void setQuantityRHS1(String quantityRHS1) {
		this.quantityRHS1 = quantityRHS1;
	}
	public String getDeviceRHS1() {
		return deviceRHS1;
	}
	public void setDeviceRHS1(String deviceRHS1) {
		this.deviceRHS1 = deviceRHS1;
	}
	public String getPumpRHS2() {
		return pumpRHS2;
	}
	public void setPumpRHS2(String pumpRHS2) {
		this.pumpRHS2 = pumpRHS2;
	}
	public String getManufactorRHS2() {
		return manufactorRHS2;
	}
	public void setManufactorRHS2(String manufactorRHS2) {
		this.manufactorRHS2 = manufactorRHS2;
	}
	public String getModelRHS2() {
		return modelRHS2;
	}
	public void setModelRHS2(String modelRHS2) {
		this.modelRHS2 = modelRHS2;
	}
	public String getFlowRHS2() {
		return flowRHS2;
	}
	public void setFlowRHS2(String flowRHS2) {
		this.flowRHS2 = flowRHS2;
	}
	public String getLiftRHS2() {
		return liftRHS2;
	}
	public void setLiftRHS2(String liftRHS2) {
		this.liftRHS2 = liftRHS2;
	}
	public String getQuantityRHS2() {
		return quantityRHS2;
	}
	public void setQuantityRHS2(String quantityRHS2) {
		this.quantityRHS2 = quantityRHS2;
	}
	public String getDeviceRHS2() {
		return deviceRHS2;
	}
	public void setDeviceRHS2(String deviceRHS2) {
		this.deviceRHS2 = deviceRHS2;
	}
	/**
	 * The LQT accessors cover groups 1 and 2 with six properties each: pump, manufactor, model,
	 * flow, ability and amount.
	 */
	public String getPumpLQT1() {
		return pumpLQT1;
	}
	public void setPumpLQT1(String pumpLQT1) {
		this.pumpLQT1 = pumpLQT1;
	}
	public String getManufactorLQT1() {
		return manufactorLQT1;
	}
	public void setManufactorLQT1(String manufactorLQT1) {
		this.manufactorLQT1 = manufactorLQT1;
	}
	public String getModelLQT1() {
		return modelLQT1;
	}
	public void setModelLQT1(String modelLQT1) {
		this.modelLQT1 = modelLQT1;
	}
	public String getFlowLQT1() {
		return flowLQT1;
	}
	public void setFlowLQT1(String flowLQT1) {
		this.flowLQT1 = flowLQT1;
	}
	public String getAbilityLQT1() {
		return abilityLQT1;
	}
	public void setAbilityLQT1(String abilityLQT1) {
		this.abilityLQT1 = abilityLQT1;
	}
	public String getAmountLQT1() {
		return amountLQT1;
	}
	public void setAmountLQT1(String amountLQT1) {
		this.amountLQT1 = amountLQT1;
	}
	public String getPumpLQT2() {
		return pumpLQT2;
	}
	public void setPumpLQT2(String pumpLQT2) {
		this.pumpLQT2 = pumpLQT2;
	}
	public String getManufactorLQT2() {
		return manufactorLQT2;
	}
	public void setManufactorLQT2(String manufactorLQT2) {
		this.manufactorLQT2 = manufactorLQT2;
	}
	public String getModelLQT2() {
		return modelLQT2;
	}
	public void setModelLQT2(String modelLQT2) {
		this.modelLQT2 = modelLQT2;
	}
	public String getFlowLQT2() {
		return flowLQT2;
	}
	public void setFlowLQT2(String flowLQT2) {
		this.flowLQT2 = flowLQT2;
	}
	public String getAbilityLQT2() {
		return abilityLQT2;
	}
	public void setAbilityLQT2(String abilityLQT2) {
		this.abilityLQT2 = abilityLQT2;
	}
	/**
	 * amountLQT2 is the last field read by getBigUnitDataArrayList, so its pair is the final entry
	 * of the list.
	 */
	public String getAmountLQT2() {
		return amountLQT2;
	}
	public void setAmountLQT2(String amountLQT2) {
		this.amountLQT2 = amountLQT2;
	}	
}
