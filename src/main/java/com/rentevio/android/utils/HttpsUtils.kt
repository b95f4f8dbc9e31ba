/*
 * Builds an SSLContext whose trust comes from a key store filled with the given certificates, plus
 * client keys from a BKS store when one is given. It returns the socket factory together with the
 * trust manager it was built with, since HTTP clients take both.
 */
package com.rentevio.android.utils

import java.io.InputStream
import java.security.KeyStore
import java.security.cert.CertificateFactory
import javax.net.ssl.KeyManager
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * TLS set-up for talking to the app's own servers.
 */
object HttpsUtils {

    /**
     * A socket factory paired with the trust manager it was built with.
     */
    class SSLParams(val sslSocketFactory: SSLSocketFactory, val trustManager: X509TrustManager)

    /**
     * A socket factory and trust manager that trust ONLY the given certificates (X.509, PEM or
     * DER): a server is accepted when its chain leads to one of them, and the system's
     * certificate authorities are not consulted. Each stream is read and closed. With no
     * certificates, nothing is trusted. bksFile with its password, when given, is a BKS key store
     * holding the client's own key for servers that ask for one.
     */
    fun getSslSocketFactory(certificates: Array<InputStream>?, bksFile: InputStream?, password: String?): SSLParams {
        val trustStore = KeyStore.getInstance(KeyStore.getDefaultType())
        /**
         * A new key store must be loaded, here as empty, before entries can be set.
         */
        trustStore.load(null, null)
        val certificateFactory = CertificateFactory.getInstance("X.509")
        /**
         * The alias carries the stream and the position in it, so several certificates from one
         * stream do not overwrite each other; the second one in the first stream is
         * certificate_0_1.
         */
        certificates?.forEachIndexed { index, stream ->
            stream.use { input ->
                certificateFactory.generateCertificates(input).forEachIndexed { i, certificate ->
                    trustStore.setCertificateEntry("certificate_${index}_$i", certificate)
                }
            }
        }
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        trustManagerFactory.init(trustStore)
        /**
         * first throws when the factory yields no X509TrustManager.
         */
        val trustManager = trustManagerFactory.trustManagers.filterIsInstance<X509TrustManager>().first()

        val sslContext = SSLContext.getInstance("TLS")
        sslContext.init(keyManagers(bksFile, password), arrayOf(trustManager), null)
        return SSLParams(sslContext.socketFactory, trustManager)
    }

    private fun keyManagers(bksFile: InputStream?, password: String?): Array<KeyManager>? {
        // Without both the store and its password, no client key is offered.
        if (bksFile == null || password == null) return null
        val keyStore = KeyStore.getInstance("BKS")
        bksFile.use { keyStore.load(it, password.toCharArray()) }
        val keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        // The same password that opened the store also unlocks the keys in it.
        keyManagerFactory.init(keyStore, password.toCharArray())
        return keyManagerFactory.keyManagers
    }
}
