/*
 * Holds an error code (0 until set) and a staff work type string (null until set), with plain
 * getters and setters.
 */
package com.garbelor.greenservice.model;

public class StaffRoleEntity {
    private int errorCode;
    private String staffWorkType;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setStaffWorkType(String staffWorkType) {
        this.staffWorkType = staffWorkType;
    }

    public String getStaffWorkType() {
        return staffWorkType;
    }

    /**
     * The work type is printed inside single quotes, so an unset value prints as 'null'.
     */
    @Override
    public String toString() {
        return "StaffRoleEntity{" +
                "errorCode=" + errorCode +
                ", staffWorkType='" + staffWorkType + '\'' +
                '}';
    }
}
