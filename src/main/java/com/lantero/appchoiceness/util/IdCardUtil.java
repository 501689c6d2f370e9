/*
 * Checks an ID number in stages and stops at the first failure, storing its message: length 18, 17
 * leading digits, first digit 1–8, a real birth date that is not in the future, then the check
 * character. The single shared instance keeps the last message until the next verify call.
 */
package com.lantero.appchoiceness.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 18位居民身份证号码校验 (ISO 7064 MOD 11-2)
 */
public class IdCardUtil {
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";
	private static IdCardUtil instance;
	private String codeError = "";

	private IdCardUtil() {
	}

	public static synchronized IdCardUtil getInstance() {
		if (instance == null) {
			instance = new IdCardUtil();
		}
		return instance;
	}

	/** 校验身份证号码, 不通过时 getCodeError() 返回原因 */
	public boolean verify(String idCard) {
		if (idCard == null || idCard.length() != 18) {
			codeError = "身份证号码长度应该为18位。";
			return false;
		}
		String body = idCard.substring(0, 17);
		if (!body.matches("\\d{17}")) {
			codeError = "身份证号码前17位应该都是数字。";
			return false;
		}
		char area = body.charAt(0);
		if (area < '1' || area > '8') {
			codeError = "身份证地区编码错误。";
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Non-lenient parsing rejects impossible dates such as month 13 or day 32 instead of
		// rolling them over.
		format.setLenient(false);
		try {
			Date birthday = format.parse(body.substring(6, 14));
			if (birthday.after(new Date())) {
				codeError = "身份证生日无效。";
				return false;
			}
		} catch (ParseException e) {
			codeError = "身份证生日无效。";
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (body.charAt(i) - '0') * WEIGHTS[i];
		}
		// Each of the first 17 digits is multiplied by its weight and the products are summed; sum
		// % 11 indexes CHECK_CODES. For example, a remainder of 2 selects 'X'. The last character
		// is upper-cased first, so a lower-case x also matches.
		if (CHECK_CODES.charAt(sum % 11) != Character.toUpperCase(idCard.charAt(17))) {
			codeError = "身份证校验码错误。";
			return false;
		}
		codeError = "";
		return true;
	}

	/** 最近一次校验失败的原因 */
	public String getCodeError() {
		return codeError;
	}
}
