/*
 * Accepts exactly 11 characters starting with '1' and does not check the rest, so "1abcdefghij"
 * passes.
 */
package com.lantatec.android.ishare.util;

import android.text.TextUtils;

public class PhoneNumberValidator {

	public static boolean isValidPhoneNumber(String phoneNumber){
		if(TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11 || phoneNumber.charAt(0) != '1')
			return false;
		return true;
	}

}
