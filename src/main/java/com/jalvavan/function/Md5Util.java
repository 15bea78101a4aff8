/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as lowercase hex, or an empty
 * string if MD5 or UTF-8 is unavailable.
 */
package com.jalvavan.function;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static String md5Hex(String content) {
        try {  
            MessageDigest md5 = MessageDigest.getInstance("MD5");  
            md5.update(content.getBytes("UTF-8"));  
            StringBuilder builder = new StringBuilder();
            for (byte b :md5.digest()) {  
                // Masking with 0xFF maps a negative byte into 0..255, and the loop pads one-digit
                // values, so 0x0A becomes "0a" and a digest always gives 32 characters.
                String tmp = Integer.toHexString(b & 0xFF);  
                while (tmp.length() < 2) {  
                    tmp = "0" + tmp;  
                }  
                builder.append(tmp);  
            }  
            return builder.toString();  
        } catch (NoSuchAlgorithmException e) {  
            return "";  
        } catch (UnsupportedEncodingException e) {  
            return "";  
        }  
    }  
}
