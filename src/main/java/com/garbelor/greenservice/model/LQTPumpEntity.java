/*
 * Holds pump details as public string fields with matching getters and setters, all starting as
 * empty strings, with no parsing or validation.
 */
package com.garbelor.greenservice.model;

/**
 * Because the fields are public, direct writes bypass the setters, though both paths change the
 * same value.
 */
public class LQTPumpEntity extends BaseEntity {
    /**
     * Every field defaults to "" rather than null, so the getters return "" before anything is
     * set.
     */
    public String pumpLQT = "";//水泵型号
    public String manufactorLQT = "";//水泵厂家
    public String modelLQT = "";//水泵型号
    public String flowLQT = "";//水泵流量（m³/h）
    public String abilityLQT = "";//水泵功率（W)
    public String amountLQT = "";//位置型号数量


    public String getAbilityLQT() {
        return abilityLQT;
    }

    public void setAbilityLQT(String abilityLQT) {
        this.abilityLQT = abilityLQT;
    }

    public String getAmountLQT() {
        return amountLQT;
    }

    public void setAmountLQT(String amountLQT) {
        this.amountLQT = amountLQT;
    }

    public String getFlowLQT() {
        return flowLQT;
    }

    public void setFlowLQT(String flowLQT) {
        this.flowLQT = flowLQT;
    }

    public String getManufactorLQT() {
        return manufactorLQT;
    }

    public void setManufactorLQT(String manufactorLQT) {
        this.manufactorLQT = manufactorLQT;
    }

    public String getModelLQT() {
        return modelLQT;
    }

    public void setModelLQT(String modelLQT) {
        this.modelLQT = modelLQT;
    }

    public String getPumpLQT() {
        return pumpLQT;
    }

    public void setPumpLQT(String pumpLQT) {
        this.pumpLQT = pumpLQT;
    }

}
