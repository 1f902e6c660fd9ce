package com.garbelor.greenservice.model;

/**
 * Every field starts as an empty string, so getters return "" rather than null until set. The
 * setters store whatever they are given, null included, with no checks.
 */
@SuppressWarnings("serial")
public class SYPumpEntity extends BaseEntity {
	public String pumpSY = "";
	public String manufactorSY = "";
	public String modelSY = "";
	public String flowSY = "";
	public String liftSY = "";
	public String quantitySY = "";
	public String deviceSY = ""; 

	/**
	 * @return the deviceSY
	 */
	public String getDeviceSY() {
		return deviceSY;
	}

	/**
	 * @return the flowSY
	 */
	public String getFlowSY() {
		return flowSY;
	}

	/**
	 * @return the liftSY
	 */
	public String getLiftSY() {
		return liftSY;
	}

	/**
	 * @return the manufactorSY
	 */
	public String getManufactorSY() {
		return manufactorSY;
	}

	/**
	 * @return the modelSY
	 */
	public String getModelSY() {
		return modelSY;
	}

	/**
	 * @return the pumpSY
	 */
	public String getPumpSY() {
		return pumpSY;
	}

	/**
	 * @return the quantitySY
	 */
	public String getQuantitySY() {
		return quantitySY;
	}

	/**
	 * @param deviceSY
	 *            the deviceSY to set
	 */
	public void setDeviceSY(String deviceSY) {
		this.deviceSY = deviceSY;
	}

	/**
	 * @param flowSY
	 *            the flowSY to set
	 */
	public void setFlowSY(String flowSY) {
		this.flowSY = flowSY;
	}

	/**
	 * @param liftSY
	 *            the liftSY to set
	 */
	public void setLiftSY(String liftSY) {
		this.liftSY = liftSY;
	}

	/**
	 * @param manufactorSY
	 *            the manufactorSY to set
	 */
	public void setManufactorSY(String manufactorSY) {
		this.manufactorSY = manufactorSY;
	}

	/**
	 * @param modelSY
	 *            the modelSY to set
	 */
	public void setModelSY(String modelSY) {
		this.modelSY = modelSY;
	}

	/**
	 * @param pumpSY
	 *            the pumpSY to set
	 */
	public void setPumpSY(String pumpSY) {
		this.pumpSY = pumpSY;
	}

	/**
	 * @param quantitySY
	 *            the quantitySY to set
	 */
	public void setQuantitySY(String quantitySY) {
		this.quantitySY = quantitySY;
	}
}
