/*
 * Holds mutable static state shared across screens: the chosen service type name, its numeric
 * code, and flags. updateServiceTypeCode must run after serviceType changes to keep
 * serviceTypeCode in step.
 */
package com.garbelor.greenservice.utils;

public class AppConfig{
	public static String serviceType = "";
	public static String serviceTypeCode = "1";
	public static String lastServiceCode = "";
	public static boolean updateFlag = false;
    public static String selectedCategory ;
	public static String[] serviceTypeNames;
	static{
		serviceTypeNames = new String[]{"家用空调安装","家用空调维修","家用空调安装和维修",
										"家用和商用安装","家用和商用维修","家用和商用安装和维修",
										"商用安装","商用维修","商用安装和维修"};
	}
	
	// 服务类型编码为其在serviceTypeNames中的序号(从1开始)，未匹配时保持原值
	public static void updateServiceTypeCode(){
		for(int index = 0; index < serviceTypeNames.length; index++)
		{
			if(serviceType.equals(serviceTypeNames[index])){
				// Example: the seventh name, at index 6, gives the code "7"; index + 1 is computed
				// before the string concatenation.
				serviceTypeCode = index + 1 + "";
				break;
			}
		}
	}
}
