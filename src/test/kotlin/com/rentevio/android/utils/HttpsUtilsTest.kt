/*
 * Robolectric test that HttpsUtils' socket factory completes a TLS handshake with the local
 * gateway only when given the certificate in the app's assets. The handshake helper builds a
 * factory that trusts just the certificate stream passed in. A certificate from the JDK's own CA
 * store is then shown to fail against the same server.
 */
package com.rentevio.android.utils

import com.rentevio.android.BuildConfig
import com.rentevio.stub.gateway.GatewayServer
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.InputStream
import java.security.KeyStore
import java.security.cert.X509Certificate
import javax.net.ssl.SSLException
import javax.net.ssl.SSLSocket

/** The gateway connection trusts the certificate the app ships (assets/tls.cer) and no other. */
@RunWith(RobolectricTestRunner::class)
class HttpsUtilsTest {

    /**
     * True when the handshake completes, false on SSLException. Other IO errors, such as a refused
     * connection, propagate and fail the test.
     */
    private fun handshake(certificate: InputStream, port: Int): Boolean {
        // As HttpStandard.build() makes its factory.
        val factory = HttpsUtils.getSslSocketFactory(arrayOf(certificate), null, null).sslSocketFactory
        return try {
            (factory.createSocket(BuildConfig.GATEWAY_HOST, port) as SSLSocket).use { it.startHandshake() }
            true
        } catch (e: SSLException) {
            false
        }
    }

    @Test
    fun onlyTheShippedCertificateIsTrusted() {
        val gateway = GatewayServer(null, BuildConfig.GATEWAY_KEY, "&")
        // start returns the port actually bound, which the handshakes use.
        val port = gateway.start(BuildConfig.GATEWAY_PORT)
        try {
            assertTrue(handshake(RuntimeEnvironment.getApplication().assets.open("tls.cer"), port))

            // Opens the JDK's bundled CA keystore with its well-known default password.
            val cacerts = KeyStore.getInstance(File(System.getProperty("java.home"), "lib/security/cacerts"), "changeit".toCharArray())
            // The first alias gives some public CA certificate, not the one the gateway presents,
            // so the handshake must fail.
            val otherCa = cacerts.getCertificate(cacerts.aliases().nextElement()) as X509Certificate
            assertFalse(handshake(otherCa.encoded.inputStream(), port))
        } finally {
            // The server is stopped even when an assert fails.
            gateway.stop()
        }
    }
}
