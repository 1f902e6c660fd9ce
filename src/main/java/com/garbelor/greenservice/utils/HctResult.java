/*
 * Carries a result's status (default -1), message, isBigUnit, totalSize, untyped data and phone.
 */
package com.garbelor.greenservice.utils;

/**
 * 返回Entity基类
 */

public class HctResult {
    public int status = -1;

    public String message = "";

    public boolean isBigUnit = false;

    public int totalSize = 0;

    public Object data = null;
    public String phone;

}
