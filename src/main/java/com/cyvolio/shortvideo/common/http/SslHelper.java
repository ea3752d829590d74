/*
 * Builds the TLS socket factory and trust manager that HttpClientManager passes to OkHttp. Without
 * supplied certificates, the platform default X509 trust manager is used directly. With
 * certificates, a private key store built from them feeds a second trust manager, which is
 * consulted only after the system one rejects a server chain. An optional BKS client key store
 * supplies key managers. Failures are printed and leave the returned SslConfig fields null, so
 * callers must check both fields before use.
 */
package com.cyvolio.shortvideo.common.http;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslHelper {

    /**
     * certificateList becomes the varargs array, and null or empty means no extra certificates; a
     * null clientPfx or password means no client key.
     */
    public static SslConfig createSslConfig(InputStream[] certificateList, InputStream clientPfx, String password) {
        SslConfig sslConfig = new SslConfig();
        try {
            TrustManager[] trustManagers = loadTrustManagers(certificateList);
            KeyManager[] keyManagers = loadKeyManagers(clientPfx, password);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // If the private store could not be built, trustManagers is null and the system
            // manager is used alone.
            X509TrustManager trustManager = trustManagers != null ? new SystemFallbackTrustManager(findX509TrustManager(trustManagers)) : getSystemTrustManager();
            // The same trust manager instance is installed in the context and returned, since
            // OkHttp needs both the factory and its matching X509TrustManager.
            sslContext.init(keyManagers, new TrustManager[]{trustManager}, null);
            sslConfig.socketFactory = sslContext.getSocketFactory();
            sslConfig.trustManager = trustManager;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sslConfig;
    }

    private static KeyManager[] loadKeyManagers(InputStream cert, String password) {
        KeyManager[] keyManagers = null;
        // Both the stream and the password are required, and the password unlocks both the store
        // and its keys; any failure yields null.
        if (cert != null && password != null) {
            try {
                KeyStore clientKeyStore = KeyStore.getInstance("BKS");
                clientKeyStore.load(cert, password.toCharArray());

                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagerFactory.init(clientKeyStore, password.toCharArray());
                keyManagers = keyManagerFactory.getKeyManagers();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnrecoverableKeyException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return keyManagers;
    }

    private static TrustManager[] loadTrustManagers(InputStream...certificates) {
        TrustManager[] trustManagers = null;
        if (certificates != null && certificates.length > 0) {
            try {
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null creates an empty in-memory store that will hold only the given
                // certificates.
                keyStore.load(null);

                // Aliases are the certificate positions as strings, "0", "1" and so on, so each
                // certificate gets a distinct entry.
                int certificateIndex = 0;
                for (InputStream certificate : certificates) {
                    keyStore.setCertificateEntry(Integer.toString(certificateIndex++), certificateFactory.generateCertificate(certificate));
                    if (certificate != null) {
                        try {
                            certificate.close();
                        } catch (IOException e) {

                        }
                    }
                }

                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(keyStore);
                trustManagers = trustManagerFactory.getTrustManagers();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return trustManagers;
    }

    // 未指定证书时使用系统默认的校验
    private static X509TrustManager getSystemTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Initializing with a null KeyStore makes the factory use the platform's installed CA
        // certificates.
        trustManagerFactory.init((KeyStore) null);
        return findX509TrustManager(trustManagerFactory.getTrustManagers());
    }

    private static class SystemFallbackTrustManager implements X509TrustManager {

        private X509TrustManager systemTrustManager;
        private X509TrustManager fallbackTrustManager;

        /**
         * Builds its own platform trust manager, the same way getSystemTrustManager does, and
         * keeps the supplied one as the second check.
         */
        public SystemFallbackTrustManager(X509TrustManager fallbackTrustManager) throws NoSuchAlgorithmException, KeyStoreException {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            systemTrustManager = findX509TrustManager(trustManagerFactory.getTrustManagers());
            this.fallbackTrustManager = fallbackTrustManager;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                systemTrustManager.checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                fallbackTrustManager.checkServerTrusted(chain, authType);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    /**
     * Returns the first X509 manager in factory order, or null if there is none.
     */
    private static X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        return null;
    }

    public static class SslConfig {
        public SSLSocketFactory socketFactory;
        public X509TrustManager trustManager;
    }
}
