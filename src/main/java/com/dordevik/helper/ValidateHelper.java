/*
 * Checks strings against fixed patterns for an email address and an 11-digit phone number; passing
 * null throws a NullPointerException from Pattern.matcher.
 */
package com.dordevik.helper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidateHelper {

    public static boolean isEmail(String email){
        Pattern pattern = Pattern.compile("^[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+$", Pattern.CASE_INSENSITIVE);
        Matcher matcher= pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Accepts exactly 11 digits beginning 13, 15, 17 or 18, so "13812345678" passes and
     * "14812345678" fails.
     */
    public static boolean isPhoneNum(String phoneNum){
        Pattern pattern = Pattern.compile("^(13([0-9])|15([0-9])|18([0-9])|17([0-9]))\\d{8}$", Pattern.CASE_INSENSITIVE);
        Matcher matcher= pattern.matcher(phoneNum);
        return matcher.matches();
    }

}
