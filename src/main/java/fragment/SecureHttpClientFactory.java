package fragment;

import com.obdetor.filesecure.application.FileSecureApplication;
import com.obdetor.filesecure.crypt.CryptUtil;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * Registers the https scheme on port 443 with a socket factory built from the bundled key store.
 */
public class SecureHttpClientFactory extends s2.k_2 {

    private static KeyStore keyStore;
    private static String lock = new String();
    a3.e_2 httpParams;

    public SecureHttpClientFactory() {
        // O() creates the parameter object on first use, so these settings land on the same
        // instance that G() later passes on.
        a3.f_2.d(O(), u1.w_2.f);
        a3.f_2.c(O(), "UTF-8");
    }

    // Loads the bundled BKS key store once; stays null if loading fails.
    private static KeyStore loadKeyStore() {

        // Once the store is set, it is returned without taking the lock.
        if (keyStore == null) {
            synchronized (lock) {
                InputStream inputStream = null;
                try {
                    inputStream = FileSecureApplication.openKeyStore();
                    keyStore = KeyStore.getInstance("BKS");
                    // The password comes as bytes and is turned into chars because KeyStore.load
                    // takes a char array.
                    String str = new String(CryptUtil.keyStorePassword());
                    keyStore.load(inputStream, str.toCharArray());
                } catch (KeyStoreException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (CertificateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed whether or not loading succeeded.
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
    protected f2.b_2 G() {

        f2.b_2 sa = null;
        // Any setup failure is printed and null is returned.
        try {
            i2.e_2 schreg = new i2.e_2();
            j2.h_2 socketfact = new j2.h_2(loadKeyStore());
            socketfact.n(j2.h_2.f);
            schreg.d(new i2.b_2("https", socketfact, 443));
            sa = new u2.g_2(O(), schreg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sa;
    }

    @Override
    protected a3.e_2 O() {

        // Created lazily so that the constructor and G() share one parameter instance.
        if (httpParams == null) {
            httpParams = new a3.b_2();
        }
        return httpParams;
    }
}
