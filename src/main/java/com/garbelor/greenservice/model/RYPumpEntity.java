/*
 * Holds one cold and heat source circulating pump record as strings, in public fields that default
 * to empty text, with plain getters and setters.
 */
package com.garbelor.greenservice.model;

/**
 * 冷热源循环水泵
 * 
 */
public class RYPumpEntity extends BaseEntity {

	/**
	 * RY-泵号
	 */
	public String pumpRY = "";
	/**
	 * 制造商RY
	 */
	public String manufactorRY = "";
	/**
	 * 型号RY
	 */
	public String modelRY = "";
	/**
	 * 流量RY
	 */
	public String flowRY = "";
	/**
	 * 扬程RY
	 */
	public String liftRY = "";
	/**
	 * 数量RY
	 */
	public String quantityRY = "";
	/**
	 * 功率RY
	 */
	public String deviceRY = "";

	/**
	 * The accessors pass values straight through to the public fields, without conversion or
	 * checks. Per its field comment, deviceRY stores the pump's power rather than a device
	 * identifier.
	 */
	public String getDeviceRY() {
		return deviceRY;
	}

	public String getFlowRY() {
		return flowRY;
	}

	public String getLiftRY() {
		return liftRY;
	}

	public String getManufactorRY() {
		return manufactorRY;
	}

	public String getModelRY() {
		return modelRY;
	}

	public String getPumpRY() {
		return pumpRY;
	}

	public String getQuantityRY() {
		return quantityRY;
	}

	public void setDeviceRY(String deviceRY) {
		this.deviceRY = deviceRY;
	}

	public void setFlowRY(String flowRY) {
		this.flowRY = flowRY;
	}

	public void setLiftRY(String liftRY) {
		this.liftRY = liftRY;
	}

	public void setManufactorRY(String manufactorRY) {
		this.manufactorRY = manufactorRY;
	}

	public void setModelRY(String modelRY) {
		this.modelRY = modelRY;
	}

	public void setPumpRY(String pumpRY) {
		this.pumpRY = pumpRY;
	}

	public void setQuantityRY(String quantityRY) {
		this.quantityRY = quantityRY;
	}

}
