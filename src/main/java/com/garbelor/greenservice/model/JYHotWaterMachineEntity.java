/*
 * Holds hot-water-machine installation figures as plain strings behind getters and setters, with
 * no parsing or checks. The unit notes in the field comments are not enforced, so callers must
 * convert the text themselves before computing with it. Implementing Serializable lets the object
 * be written and read through Java serialization.
 */
package com.garbelor.greenservice.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape, and adding or
 * removing fields changes it for previously serialized data.
 */
public class JYHotWaterMachineEntity implements Serializable {

    /**
     * These fields start as null, so their getters return null until the matching setter is
     * called.
     */
    private String fiveCode;//热水器能效
    private String diameter;//排气管外径φ(mm)
    private String tubeLength;//铜管长度(米)
    private String inDropHeight;//内机维修时下落高度（米）
    private String dropHeight;//外机维修时下落高度（米）
    private String addCoolantWeight;//补充冷媒重量(公斤)
    private String ioConnectionLength;//室内外连接线长度(mm)
    private String installationSite;//安装地点
    /**
     * The only field with a non-null default, so its getter returns "" rather than null before it
     * is set.
     */
    private String matchWaterbox = "";

    public String getFiveCode() {
        return fiveCode;
    }

    public void setFiveCode(String fiveCode) {
        this.fiveCode = fiveCode;
    }

    public String getDiameter() {
        return diameter;
    }

    public void setDiameter(String diameter) {
        this.diameter = diameter;
    }

    public String getTubeLength() {
        return tubeLength;
    }

    public void setTubeLength(String tubeLength) {
        this.tubeLength = tubeLength;
    }

    public String getInDropHeight() {
        return inDropHeight;
    }

    public void setInDropHeight(String inDropHeight) {
        this.inDropHeight = inDropHeight;
    }

    public String getDropHeight() {
        return dropHeight;
    }

    public void setDropHeight(String dropHeight) {
        this.dropHeight = dropHeight;
    }

    public String getAddCoolantWeight() {
        return addCoolantWeight;
    }

    public void setAddCoolantWeight(String addCoolantWeight) {
        this.addCoolantWeight = addCoolantWeight;
    }

    public String getIoConnectionLength() {
        return ioConnectionLength;
    }

    public void setIoConnectionLength(String ioConnectionLength) {
        this.ioConnectionLength = ioConnectionLength;
    }

    public String getInstallationSite() {
        return installationSite;
    }

    public void setInstallationSite(String installationSite) {
        this.installationSite = installationSite;
    }

    public String getMatchWaterbox() {
        return matchWaterbox;
    }

    public void setMatchWaterbox(String matchWaterbox) {
        this.matchWaterbox = matchWaterbox;
    }
}
