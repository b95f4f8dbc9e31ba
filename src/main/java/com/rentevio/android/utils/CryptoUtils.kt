/*
 * Provides three stateless helpers: RSA encryption of a string with a Base64 public key, and MD5
 * digests of a file and of a string, each rendered as hex. The methods share no state and can be
 * called in any order, and only the RSA method uses the build-time key constant.
 */
package com.rentevio.android.utils

import android.util.Base64
import com.rentevio.android.BuildConfig
import java.io.FileInputStream
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.spec.X509EncodedKeySpec
import java.util.Locale
import javax.crypto.Cipher

object CryptoUtils {

    /**
     * 公钥: the backend gateway's, from the build's gateway.rsa.public.key setting
     */
    const val PUBLIC_KEY_STRING: String = BuildConfig.GATEWAY_RSA_PUBLIC_KEY

    /**
     * 利用RSA算法加密
     */
    fun encryptWithRSA(text: String, publicKeyString: String = PUBLIC_KEY_STRING): String {
        // The key string must be Base64 of an X.509 public key encoding. Bad Base64 or a non-RSA
        // key makes these calls throw, and nothing here catches it.
        val byteArray = Base64.decode(publicKeyString, Base64.NO_WRAP)
        val publicKey = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(byteArray))
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        // Kotlin encodes the text as UTF-8. With PKCS#1 v1.5 padding the input may be at most the
        // modulus size minus 11 bytes, which is 245 for a 2048-bit key. The random padding makes
        // each call's output differ for the same text.
        val encryptionResult = cipher.doFinal(text.toByteArray())
        return Base64.encodeToString(encryptionResult, Base64.NO_WRAP)
    }

    /**
     * 文件md5
     */
    fun getFileMd5(path: String): String {
        val digest = MessageDigest.getInstance("MD5")
        try {
            val inputStream = FileInputStream(path)
            val buffer = ByteArray(1024)
            var len = inputStream.read(buffer)
            while (len != -1) {
                digest.update(buffer, 0, len)
                len = inputStream.read(buffer)
            }
        } catch (e: Exception) {
            // Any failure opening or reading the file, such as a missing path, returns an empty
            // string instead of a digest.
            return ""
        }
        val bigInt = StringBuilder()
        for (b in digest.digest()) {
            bigInt.append(String.format("%02x", b))
        }
        // Each byte becomes two hex digits (0x0A gives "0a"), giving 32 characters that are then
        // uppercased, whereas getStringMD5 keeps them lowercase.
        return bigInt.toString().uppercase(Locale.getDefault())
    }

    fun getStringMD5(text: String?): String {
        var result = ""
        // Null and empty input skip hashing and come back as an empty string.
        if (text.isNullOrEmpty()) return text ?: ""
        try {
            val instance = MessageDigest.getInstance("MD5")
            val digest = instance.digest(text.toByteArray())
            val sb = StringBuffer()
            digest.forEach { b ->
                var shaHex = Integer.toHexString(b.toInt() and 0xFF)
                if (shaHex.length < 2) {
                    shaHex = "0$shaHex"
                }
                sb.append(shaHex)
            }
            result = sb.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return result
    }
}
