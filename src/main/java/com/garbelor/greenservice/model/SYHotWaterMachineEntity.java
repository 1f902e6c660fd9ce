/*
 * Holds the form data for a water-source hot water unit as strings: piping measurements, site
 * details, the matched water tank and the added refrigerant charge, plus an integer engineering
 * type. Unlike the other machine entities, it implements Serializable directly instead of
 * extending BaseEntity.
 */
package com.garbelor.greenservice.model;

import java.io.Serializable;

/**
 * 水源热水机组实体
 * 
 */
public class SYHotWaterMachineEntity implements Serializable {
	/**
	 * 追加冷媒充注量kg
	 */
	private String addCoolantWeight;
	/**
	 * 配管长度
	 */
	private String tubeLength;
	/**
	 * 建筑面积
	 */
	private String constructionArea;

	/**
	 * 室内外落差
	 */
	private String dropHeight;
	/**
	 * 配管直径
	 */
	private String diameter;
	/**
	 * 安装场所
	 */
	private String installationSite;
	/**
	 * 内外机连接配管总长度
	 */
	private String ioConnectionLength;
	/**
	 * 内机落差
	 */
	private String inDropHeight;
	/**
	 * 操作场所
	 */
	private String operationSite;
	/**
	 * 匹配水箱
	 */
	private String matchWaterbox;
	/**
	 * This is the only non-string field and the only one with an explicit default. It starts at 0,
	 * while the string fields start null until they are set.
	 */
	private int engineeringType = 0;

	/**
	 * The getters and setters pass values straight through, with no parsing or validation. Numeric
	 * quantities such as lengths, heights and coolant weight therefore stay exactly as the text a
	 * caller supplied.
	 */
	public String getAddCoolantWeight() {
		return addCoolantWeight;
	}

	public String getConstructionArea() {
		return constructionArea;
	}

	public String getDiameter() {
		return diameter;
	}

	public String getDropHeight() {
		return dropHeight;
	}

	public int getEngineeringType() {
		return engineeringType;
	}

	public String getInDropHeight() {
		return inDropHeight;
	}

	public String getInstallationSite() {
		return installationSite;
	}

	public String getIoConnectionLength() {
		return ioConnectionLength;
	}

	public String getMatchWaterbox() {
		return matchWaterbox;
	}

	public String getOperationSite() {
		return operationSite;
	}

	public String getTubeLength() {
		return tubeLength;
	}

	public void setAddCoolantWeight(String addCoolantWeight) {
		this.addCoolantWeight = addCoolantWeight;
	}

	public void setConstructionArea(String constructionArea) {
		this.constructionArea = constructionArea;
	}

	public void setDiameter(String diameter) {
		this.diameter = diameter;
	}

	public void setDropHeight(String dropHeight) {
		this.dropHeight = dropHeight;
	}

	public void setEngineeringType(int engineeringType) {
		this.engineeringType = engineeringType;
	}

	public void setInDropHeight(String inDropHeight) {
		this.inDropHeight = inDropHeight;
	}

	public void setInstallationSite(String installationSite) {
		this.installationSite = installationSite;
	}

	public void setIoConnectionLength(String ioConnectionLength) {
		this.ioConnectionLength = ioConnectionLength;
	}

	public void setMatchWaterbox(String matchWaterbox) {
		this.matchWaterbox = matchWaterbox;
	}

	public void setOperationSite(String operationSite) {
		this.operationSite = operationSite;
	}

	public void setTubeLength(String tubeLength) {
		this.tubeLength = tubeLength;
	}

}
