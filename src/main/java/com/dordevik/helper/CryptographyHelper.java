/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the 16-byte digest as 32 lowercase hex
 * characters. The checked exceptions are rethrown unchecked, since MD5 and UTF-8 are required on
 * every Java platform.
 */
package com.dordevik.helper;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** 密码加密：MD5 的小写十六进制串（可直接放入 URL） */
public class CryptographyHelper {
    public static String encrypt(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            StringBuilder result = new StringBuilder();
            for (byte b : digest)
                result.append(String.format("%02x", b & 0xff));
            return result.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException err) {
            throw new RuntimeException(err);
        }
    }
}
