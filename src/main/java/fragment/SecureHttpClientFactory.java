/*
 * HTTP client whose HTTPS connections on port 443 use a key store bundled with the app. The
 * constructor sets HTTP/1.1 and UTF-8 on a lazily created parameter object. When the client builds
 * its connection manager, it registers an SSL socket factory made from the shared key store and
 * creates a thread-safe manager with those same parameters. The key store is cached in a static
 * field after its first successful load, and every instance shares it.
 */
package fragment;

import com.obdetor.filesecure.application.FileSecureApplication;
import com.obdetor.filesecure.crypt.CryptUtil;

import cz.msebera.android.httpclient.HttpVersion;
import cz.msebera.android.httpclient.conn.ClientConnectionManager;
import cz.msebera.android.httpclient.conn.scheme.Scheme;
import cz.msebera.android.httpclient.conn.scheme.SchemeRegistry;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.impl.conn.tsccm.ThreadSafeClientConnManager;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpParams;
import cz.msebera.android.httpclient.params.HttpProtocolParams;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class SecureHttpClientFactory extends DefaultHttpClient {

    /**
     * Volatile, so a store published inside the lock is seen fully loaded by the unlocked null
     * check in another thread.
     */
    private static volatile KeyStore keyStore;
    /**
     * Private monitor for the key store load; new String() gives a distinct object, not a shared
     * interned literal.
     */
    private static String lock = new String();
    HttpParams httpParams;

    public SecureHttpClientFactory() {
        // createHttpParams() creates the parameter object on first use, so these settings land on the same
        // instance that createClientConnectionManager() later passes on.
        HttpProtocolParams.setVersion(createHttpParams(), HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(createHttpParams(), "UTF-8");
    }

    // Loads the bundled BKS key store once; stays null if loading fails.
    private static KeyStore loadKeyStore() {

        if (keyStore == null) {
            synchronized (lock) {
                InputStream inputStream = null;
                try {
                    inputStream = FileSecureApplication.openKeyStore();
                    KeyStore store = KeyStore.getInstance("BKS");
                    // The password from CryptUtil is turned into a String and then into the char
                    // array that KeyStore.load expects.
                    String password = new String(CryptUtil.keyStorePassword());
                    store.load(inputStream, password.toCharArray());
                    // Only a loaded store is published.
                    keyStore = store;
                } catch (KeyStoreException e) {
                    // Each failure is only printed, and the field stays null, so the next call
                    // tries the load again.
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (CertificateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed whether or not loading succeeded; a failure while
                    // closing is only printed.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return keyStore;
    }

    @Override
    protected ClientConnectionManager createClientConnectionManager() {

        ClientConnectionManager connectionManager = null;
        try {
            SchemeRegistry schreg = new SchemeRegistry();
            SSLSocketFactory socketfact = new SSLSocketFactory(loadKeyStore());
            socketfact.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            // Only the https scheme on port 443 is registered with this manager.
            schreg.register(new Scheme("https", socketfact, 443));
            // Uses the same parameter object that the constructor configured.
            connectionManager = new ThreadSafeClientConnManager(createHttpParams(), schreg);
        } catch (Exception e) {
            // Any failure during setup is only printed, and the method then returns null.
            e.printStackTrace();
        }

        return connectionManager;
    }

    @Override
    protected HttpParams createHttpParams() {

        // Created lazily so that the constructor and createClientConnectionManager() share one parameter instance.
        if (httpParams == null) {
            httpParams = new BasicHttpParams();
        }
        return httpParams;
    }
}
