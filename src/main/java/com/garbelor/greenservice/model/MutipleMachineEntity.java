/*
 * Holds the piping measurements, installation details and added refrigerant charge for a composite
 * machine unit, all as strings.
 */
package com.garbelor.greenservice.model;

/**
 * 复合机组
 */
public class MutipleMachineEntity extends BaseEntity {
	/**
	 * 配管直径
	 */
	private String diameter;
	/**
	 * 内机落差
	 */
	private String inDropHeight;
	/**
	 * 安装场所
	 */
	private String installationSite;
	/**
	 * 内外机连接配管总长度
	 */
	private String ioConnectionLength;
	/**
	 * 建筑面积
	 */
	private String constructionArea;
	/**
	 * 室内外落差
	 */
	private String dropHeight;
	/**
	 * 配管长度
	 */
	private String tubeLength;
	/**
	 * 追加冷媒充注量kg
	 */
	private String addCoolantWeight;

	/**
	 * These getters and setters read and write the fields directly, with no parsing or checks. The
	 * fields start null, unlike the empty-string defaults of the JSON-parsed entities, so a caller
	 * converting one of them to a number must handle both null and non-numeric text.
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

	public String getInDropHeight() {
		return inDropHeight;
	}

	public String getInstallationSite() {
		return installationSite;
	}

	public String getIoConnectionLength() {
		return ioConnectionLength;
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

	public void setInDropHeight(String inDropHeight) {
		this.inDropHeight = inDropHeight;
	}

	public void setInstallationSite(String installationSite) {
		this.installationSite = installationSite;
	}

	public void setIoConnectionLength(String ioConnectionLength) {
		this.ioConnectionLength = ioConnectionLength;
	}

	public void setTubeLength(String tubeLength) {
		this.tubeLength = tubeLength;
	}

}
