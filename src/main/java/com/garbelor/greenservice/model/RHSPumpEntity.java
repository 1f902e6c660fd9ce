/*
 * Holds one chilled and hot water pump record as strings, in public fields that default to empty
 * text, with plain getters and setters.
 */
package com.garbelor.greenservice.model;

/**
 * 冷热水泵
 * 
 */
public class RHSPumpEntity extends BaseEntity {

	/**
	 * 泵号
	 */
	public String pumpRHS = "";
	/**
	 * 制造商
	 */
	public String manufactorRHS = "";
	/**
	 * 型号
	 */
	public String modelRHS = "";
	/**
	 * 流量
	 */
	public String flowRHS = "";
	/**
	 * 扬程
	 */
	public String liftRHS = "";
	/**
	 * 数量
	 */
	public String quantityRHS = "";
	/**
	 * 功率
	 */
	public String deviceRHS = "";

	/**
	 * The accessors read and write the public fields directly, without conversion, so the same
	 * value can be reached through either path. Per its field comment, deviceRHS stores the pump's
	 * power even though its name does not say so.
	 */
	public String getDeviceRHS() {
		return deviceRHS;
	}

	public String getFlowRHS() {
		return flowRHS;
	}

	public String getLiftRHS() {
		return liftRHS;
	}

	public String getManufactorRHS() {
		return manufactorRHS;
	}

	public String getModelRHS() {
		return modelRHS;
	}

	public String getPumpRHS() {
		return pumpRHS;
	}

	public String getQuantityRHS() {
		return quantityRHS;
	}

	public void setDeviceRHS(String deviceRHS) {
		this.deviceRHS = deviceRHS;
	}

	public void setFlowRHS(String flowRHS) {
		this.flowRHS = flowRHS;
	}

	public void setLiftRHS(String liftRHS) {
		this.liftRHS = liftRHS;
	}

	public void setManufactorRHS(String manufactorRHS) {
		this.manufactorRHS = manufactorRHS;
	}

	public void setModelRHS(String modelRHS) {
		this.modelRHS = modelRHS;
	}

	public void setPumpRHS(String pumpRHS) {
		this.pumpRHS = pumpRHS;
	}

	public void setQuantityRHS(String quantityRHS) {
		this.quantityRHS = quantityRHS;
	}

}
