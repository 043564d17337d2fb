package crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obdetor.filesecure.crypt.CryptUtil;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** The cipher classes of the ASC key exchange and CryptUtil's padding and native (ENC) transforms. */
public class CiphersTest {

    @Test
    public void aesEcbMatchesTheStandardCipherAndRoundTrips() throws Exception {
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        byte[] plain = "thirty-two bytes of plain text!!".getBytes(StandardCharsets.US_ASCII);
        BlockCipher aes = CipherFactory.create(Algorithm.AES.getValue());
        byte[] enc = aes.encrypt(plain, key, 16, 0, plain.length);
        Cipher jce = Cipher.getInstance("AES/ECB/NoPadding");
        jce.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        assertArrayEquals(jce.doFinal(plain), enc);
        assertArrayEquals(plain, aes.decrypt(enc, key, 16, 0, enc.length));
    }

    @Test
    public void rsaCustomCipherWorksWithTheServersKeyXml() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        KeyPair pair = g.generateKeyPair();
        RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
        byte[] keyXml = ("<RSAKeyValue><Modulus>" + pub.getModulus().toString(16).toUpperCase() + "</Modulus><Exponent>"
                + pub.getPublicExponent().toString(16) + "</Exponent></RSAKeyValue>").getBytes(StandardCharsets.UTF_16LE);
        BlockCipher rsa = CipherFactory.createWithModes(Algorithm.RSA.getValue(), "ECB", "PKCS1Padding");
        byte[] plain = new byte[100];   // two blocks of 256/4 bytes
        Arrays.fill(plain, (byte) 7);
        byte[] enc = rsa.encrypt(plain, keyXml, 256, 0, plain.length);
        assertEquals(512, enc.length);
        Cipher priv = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        priv.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        byte[] back = new byte[100];
        System.arraycopy(priv.doFinal(enc, 0, 256), 0, back, 0, 64);
        System.arraycopy(priv.doFinal(enc, 256, 256), 0, back, 64, 36);
        assertArrayEquals(plain, back);
        // what the server signs with its private key, the app reads with the public key
        priv.init(Cipher.ENCRYPT_MODE, pair.getPrivate());
        assertArrayEquals(plain, rsa.decrypt(priv.doFinal(plain), keyXml, 256, 0, 256));
    }

    @Test
    public void padUnpadAndNativeAesRoundTrip() {
        byte[] data = "token".getBytes(StandardCharsets.US_ASCII);
        byte[] padded = CryptUtil.pad(data, 16);
        assertEquals(16, padded.length);
        assertEquals(11, padded[15]);
        assertArrayEquals(data, CryptUtil.unpad(padded));
        byte[] enc = CryptUtil.encrypt(padded, PayloadType.SESSION, Algorithm.AES);
        assertFalse(Arrays.equals(padded, enc));
        assertArrayEquals(padded, CryptUtil.decrypt(enc, PayloadType.SESSION, Algorithm.AES));
    }
}
