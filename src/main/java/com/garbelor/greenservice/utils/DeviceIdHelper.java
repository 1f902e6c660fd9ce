/*
 * Produces a device identifier by trying sources in turn: TelephonyManager.getDeviceId(), then
 * per-SDK IMEI lookups merged by pickImei, then ANDROID_ID prefixed with "a", then a UUID saved
 * earlier through saveUuid. getDeviceId2 picks the IMEI lookup by SDK level. Below 23 it reads one
 * telephony ID. From 23 to 25 it reads system properties through reflection. From 26 it reads
 * getImei per slot, with MEID as a fallback. Only getAndroidId and getDeviceUniqueId use the
 * instance context; every other method is static and takes its own Context.
 */
package com.garbelor.greenservice.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class DeviceIdHelper {

    /**
     * Context used by the instance methods for the content resolver and the telephony service.
     */
    private Context context;

    public DeviceIdHelper(Context context) {
        this.context = context;
    }

    /**
     * Each character is drawn from the 36 lowercase letters and digits using a new unseeded
     * Random; a length of zero or less returns "".
     */
    public static String randomString(int length) {
        String str = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int num = random.nextInt(str.length());
            buf.append(str.charAt(num));
        }
        return buf.toString();
    }

    /**
     * Below SDK 23 the result can be null when the telephony service is missing. From 23 on,
     * pickImei returns a non-null string that may be empty, so callers must check for both null
     * and "".
     */
    public static String getDeviceId2(Context context) {
        String imei = null;
        if (android.os.Build.VERSION.SDK_INT < 23) {
            imei = getImeiFromTelephony(context);
        } else {
            Map imeis = null;
            if (android.os.Build.VERSION.SDK_INT < 26) {
                imeis = getImeiFromReflection(context);
            } else {
                imeis = getImeiFromApi26(context);
            }
            imei = pickImei(imeis);
        }
        return imei;
    }

    /**
     * Merges the slot map into one string. Example: imei1 "860000000000002" and imei2
     * "860000000000001" are both 15 characters, so they are compared as numbers and the smaller
     * comes first, giving "860000000000001;860000000000002".
     */
    private static String pickImei(Map imeis) {
        String imei = "";
        if (imeis == null) {
            return imei;
        }
        String imei1 = (String) imeis.get("imei1");
        // A null map or a missing or empty first slot yields "", even when imei2 holds a value.
        if (TextUtils.isEmpty(imei1)) {
            return "";
        }
        // An empty imei2 has a trimmed length of 0, so it falls through to the last branch and
        // imei1 is kept. A 15-character value that is not all digits makes Long.parseLong throw
        // NumberFormatException to the caller.
        String imei2 = (String) imeis.get("imei2");
        if (imei2 == null) {
            imei = imei1;
        } else if (imei1.trim().length() == 15 && imei2.trim().length() == 15) {
            // 都不为空,先转换成Long型再比较大小
            if(Long.parseLong(imei1.trim())>Long.parseLong(imei2.trim())) {
                // 如果IMEI1大于IMEI2
                imei = imei2+";"+imei1;
            }else {
                imei = imei1+";"+imei2;
            }
        } else if (imei1.trim().length() != 15 && imei2.trim().length() == 15) {
            // 选择长度为15的
            imei = imei2;
        } else {
            // 除以上情况，最后选择第一个
            imei = imei1;
        }
        return imei;
    }

    /**
     * commit() writes synchronously. getStoredUuid reads the same file and key back.
     */
    public static void saveUuid(Context context, String uuid) {
        SharedPreferences sharedPref = context.getSharedPreferences("uuid.store.file.name", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("uuid.store.key.value", uuid);
        editor.commit();
    }

    /**
     * Returns null only when the telephony service is unavailable; otherwise it returns whatever
     * getDeviceId() gives.
     */
    public static String getImeiFromTelephony(Context context) {
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager != null) {
            String deviceId = telephonyManager.getDeviceId();
            return deviceId;
        }
        return null;
    }

    /**
     * Calls the hidden SystemProperties.get through reflection to read "ril.gsm.imei". The four
     * reflection exceptions are printed and the partly filled map is returned. Other exceptions,
     * such as those from getDeviceId, propagate to the caller. The "meid" entry is stored, but
     * pickImei does not read it.
     */
    @TargetApi(23)
    public static Map getImeiFromReflection(Context context) {
        Map imeis = new HashMap();
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        String imei = null;
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class, String.class);

            imei = (String) method.invoke(null, "ril.gsm.imei", "");
            String meid = (String) method.invoke(null, "ril.cdma.meid", "");
            imeis.put("meid", meid);
            if (!TextUtils.isEmpty(imei)) {
                String[] imeiArray = imei.split(",");
                // The else branch runs when the property holds only commas, because split drops
                // trailing empty strings and returns an empty array.
                if (imeiArray != null && imeiArray.length > 0) {
                    imeis.put("imei1", imeiArray[0]);
                    // A single comma-free value fills slot 1, and slot 2 is then taken from
                    // getDeviceId(1).
                    if (imeiArray.length > 1) {
                        imeis.put("imei2", imeiArray[1]);
                    } else {
                        imeis.put("imei2", telephonyManager.getDeviceId(1));
                    }
                } else {
                    imeis.put("imei1", telephonyManager.getDeviceId(0));
                    imeis.put("imei2", telephonyManager.getDeviceId(1));
                }
            } else {
                imeis.put("imei1", telephonyManager.getDeviceId(0));
                imeis.put("imei2", telephonyManager.getDeviceId(1));
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return imeis;
    }

    /**
     * When both slots are empty, the MEID alone becomes imei1 and imei2 stays absent, so pickImei
     * returns the MEID unchanged.
     */
    @TargetApi(26)
    public static Map getImeiFromApi26(Context context) {
        Map imeis = new HashMap();
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        String imei1 = telephonyManager.getImei(0);
        String imei2 = telephonyManager.getImei(1);
        // 两个IMEI都为空时使用MEID
        if (TextUtils.isEmpty(imei1) && TextUtils.isEmpty(imei2)) {
            String meid = telephonyManager.getMeid();
            imeis.put("imei1", meid);
        } else {
            imeis.put("imei1", imei1);
            imeis.put("imei2", imei2);
        }
        return imeis;
    }

    /**
     * Returns "" when saveUuid has never run.
     */
    public static String getStoredUuid(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("uuid.store.file.name", Context.MODE_PRIVATE);
        return sharedPref.getString("uuid.store.key.value", "");
    }

    /**
     * Any exception is printed and turned into "". Settings may also return null, so callers check
     * for both values.
     */
    public String getAndroidId() {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The fallbacks run only when getDeviceId() returns null; an empty string from it is returned
     * as is. Example: getDeviceId() gives null, getDeviceId2 gives "", and ANDROID_ID is "abc", so
     * the result is "aabc". When every source is empty the result can be null on this path.
     */
    public String getDeviceUniqueId() {
        String deviceId = "";
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
            if (deviceId == null) {
                deviceId = getDeviceId2(context);
                if (deviceId == null || deviceId.equals("")) {
                    String androidId = getAndroidId();
                    if (androidId != null && !androidId.equals("")) {
                        deviceId = "a" + androidId;
                    } else {
                        if (!getStoredUuid(context).equals("")) {
                            deviceId = getStoredUuid(context);
                        }
                    }
                }


            }
        } catch (Exception e) {
            // Any exception in the telephony path, such as a missing permission or a null service,
            // lands here. The IMEI lookups are then skipped and only the ANDROID_ID and
            // stored-UUID fallbacks are repeated.
            e.printStackTrace();

            String androidId = getAndroidId();
            if (androidId != null && !androidId.equals("")) {
                deviceId = "a" + androidId;
            } else {
                if (!getStoredUuid(context).equals("")) {
                    deviceId = getStoredUuid(context);
                }
            }

        }
        return deviceId;
    }
}
