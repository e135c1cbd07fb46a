package net.lanlemex.viewer;

import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;

import javax.net.ssl.SSLSocketFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the platform's TLS socket factory, which casts every socket to the platform's own
 * Conscrypt class and so fails under Robolectric here. Parse.initialize installs it as the JVM-wide
 * HttpsURLConnection default; this gives the JVM's default factory instead (the one the tests
 * trust the stub server's certificate with). Registered for all tests in robolectric.properties.
 */
@Implements(SSLCertificateSocketFactory.class)
public class ShadowSSLCertificateSocketFactory {

    @Implementation
    public static SSLSocketFactory getDefault(int handshakeTimeoutMillis, SSLSessionCache cache) {
        return (SSLSocketFactory) SSLSocketFactory.getDefault();
    }
}
