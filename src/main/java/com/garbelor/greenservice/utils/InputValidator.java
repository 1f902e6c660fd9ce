/*
 * Static checks that trim the input before testing it. Null counts as invalid for the name and
 * phone checks and as blank for isBlank.
 */
package com.garbelor.greenservice.utils;

import java.util.regex.Pattern;

/**
 * 开机密码表单的输入校验
 */
public class InputValidator {

	// 联系人姓名：汉字、字母，可含间隔点和空格
	private static final Pattern NAME = Pattern.compile("[\\u4e00-\\u9fa5A-Za-z·.\\s]+");
	// 联系电话：11位手机号，或带区号的固定电话
	private static final Pattern PHONE = Pattern.compile("1\\d{10}|0\\d{2,3}-?\\d{7,8}");

	/**
	 * 条码为空或只有空白时为 true
	 */
	public static boolean isBlank(String barcode) {
		return barcode == null || barcode.trim().length() == 0;
	}

	public static boolean isValidName(String name) {
		// Trimming removes only the ends, so inner spaces and dots still match; for example, "A B"
		// passes.
		return name != null && NAME.matcher(name.trim()).matches();
	}

	public static boolean isValidPhone(String phone) {
		// matches() requires the whole trimmed string to fit one alternative. For example,
		// 010-12345678 passes and 12345 fails.
		return phone != null && PHONE.matcher(phone.trim()).matches();
	}
}
