// Stand-in for the ad SDK (com.elvazo.ltsdk, not on Maven Central): a TLS 1.2 socket factory for old Android versions.
package com.elvazo.ltsdk.core.kat.net;

import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public final class TLSSocketFactory {

    private static SSLSocketFactory factory;

    private TLSSocketFactory() {
    }

    /** A TLSv1.2 context's factory; the platform default when TLSv1.2 is not available. */
    public static synchronized SSLSocketFactory getSocketFactory() {
        if (factory == null) {
            try {
                SSLContext context = SSLContext.getInstance("TLSv1.2");
                context.init(null, null, null);
                factory = context.getSocketFactory();
            } catch (GeneralSecurityException e) {
                factory = HttpsURLConnection.getDefaultSSLSocketFactory();
            }
        }
        return factory;
    }
}
