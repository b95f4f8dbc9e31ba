/*
 * Encrypts a UTF-8 string with AES in CBC mode with PKCS5 padding, returning unwrapped Base64
 * text, or an empty string when anything fails.
 */
package com.rentevio.android.utils.wangyimusic;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密
 */

public class AESUtils {

    /**
     * content为明文，key为密钥，iv偏移向量
     * 加密
     */

    public static String encrypt(String content, String key, String iv) {
        // Key bytes must number 16, 24 or 32 and IV bytes 16; other lengths make init throw, so
        // the method returns an empty string.
        try {
            //KEY转换成Key
            SecretKeySpec keyspec = new SecretKeySpec(key.getBytes(), "AES");
            //偏移向量IV
            IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes());
            //要加密，要使用加密算法
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            //三个参数，加密模式，key,偏移向量
            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
            //加密处理
            byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            //encode() 变成Base64
            return Base64.encodeToString(encrypted,Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }

    }
}
