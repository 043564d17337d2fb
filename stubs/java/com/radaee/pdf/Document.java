/*
 * Stand-in, not library code: the few members of the com.radaee PDF SDK (a native PDF renderer that
 * cannot be had here) that PdfReaderFragment calls. It renders nothing; it checks that the bytes are a
 * PDF, counts its pages and checks the user password of an encrypted PDF. No licence key is made or
 * checked: the licence fields of Global are only stored.
 */
package com.radaee.pdf;

import com.radaee.util.PDFMemStream;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A PDF document. OpenStream answers 0 when the document is open, -1 when it is encrypted and no
 * password (for a non-empty user password) or a wrong one was given (the user or the owner password of the standard security
 * handler, revisions 2 to 6), -2 for an encryption it does not know and -3 for bytes that are no PDF.
 */
public class Document {

    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static final byte[] PAD = {
            (byte) 0x28, (byte) 0xBF, (byte) 0x4E, (byte) 0x5E, (byte) 0x4E, (byte) 0x75, (byte) 0x8A, (byte) 0x41,
            (byte) 0x64, (byte) 0x00, (byte) 0x4E, (byte) 0x56, (byte) 0xFF, (byte) 0xFA, (byte) 0x01, (byte) 0x08,
            (byte) 0x2E, (byte) 0x2E, (byte) 0x00, (byte) 0xB6, (byte) 0xD0, (byte) 0x68, (byte) 0x3E, (byte) 0x80,
            (byte) 0x2F, (byte) 0x0C, (byte) 0xA9, (byte) 0xFE, (byte) 0x64, (byte) 0x53, (byte) 0x69, (byte) 0x7A};

    private int pageCount = 0;
    private boolean open;

    public int OpenStream(PDFMemStream stream, String password) {
        Close();
        byte[] data = stream != null ? stream.getData() : null;
        if (data == null) {
            return -3;
        }
        String text = new String(data, LATIN1);
        int start = text.indexOf("%PDF-");
        if (start < 0 || start > 1024) {
            return -3;
        }
        Matcher encrypt = Pattern.compile("/Encrypt\\s+(\\d+)\\s+(\\d+)\\s+R").matcher(text);
        String encryptRef = null;
        while (encrypt.find()) {
            encryptRef = encrypt.group(1) + "\\s+" + encrypt.group(2);
        }
        boolean encrypted = encryptRef != null;
        if (encrypted) {
            Matcher obj = Pattern.compile("(?<![0-9])" + encryptRef + "\\s+obj(.*?)endobj", Pattern.DOTALL).matcher(text);
            if (!obj.find()) {
                return -3;
            }
            int check = checkPassword(obj.group(1), text, password);
            if (check != 0) {
                return check;
            }
        }
        // Streams of an encrypted file are never decrypted here, so pages kept in compressed
        // object streams are not found and only a /Count outside them can count; the library's
        // renderer decrypts before it reads the page tree.
        pageCount = countPages(text, data, encrypted);
        if (pageCount <= 0) {
            return -3;
        }
        open = true;
        return 0;
    }

    public int GetPageCount() {
        // The number is a text-scan count of /Type /Page objects, old revisions and unused objects
        // included, not a count read from the page tree as the library does.
        return open ? pageCount : 0;
    }

    public void Close() {
        // Only resets the two fields; nothing is released, unlike the library's Close, which frees
        // its native document.
        open = false;
        pageCount = 0;
    }

    /** Page objects, else the largest /Count of a page tree node; also inside compressed streams. */
    private static int countPages(String text, byte[] data, boolean encrypted) {
        StringBuilder all = new StringBuilder(text);
        if (!encrypted) {
            Matcher streams = Pattern.compile("stream\\r?\\n").matcher(text);
            while (streams.find()) {
                int end = text.indexOf("endstream", streams.end());
                if (end < 0) {
                    break;
                }
                // Every stream is put through zlib whatever its /Filter; data in other filters
                // gives an empty string here, where the library decodes each filter.
                all.append(' ').append(inflate(data, streams.end(), end));
            }
        }
        int pages = 0;
        Matcher page = Pattern.compile("/Type\\s*/Page(?![A-Za-z])").matcher(all);
        while (page.find()) {
            pages++;
        }
        if (pages == 0) {
            Matcher count = Pattern.compile("/Count\\s+(\\d+)").matcher(all);
            while (count.find()) {
                pages = Math.max(pages, Integer.parseInt(count.group(1)));
            }
        }
        return pages;
    }

    private static String inflate(byte[] data, int from, int to) {
        try {
            Inflater inflater = new Inflater();
            inflater.setInput(data, from, to - from);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buffer, 0, n);
            }
            inflater.end();
            return new String(out.toByteArray(), LATIN1);
        } catch (Exception e) {
            return "";
        }
    }

    /** 0 when the password opens the document, -1 when it does not, -2 for other handlers. */
    private static int checkPassword(String dict, String text, String password) {
        if (!dict.contains("/Standard")) {
            return -2;
        }
        int r = intValue(dict, "/R", 0);
        byte[] o = stringValue(dict, "/O");
        byte[] u = stringValue(dict, "/U");
        if (o == null || u == null || r < 2 || r > 6) {
            return -2;
        }
        if (password == null) {
            // An empty user password opens without asking, as with any reader.
            password = "";
        }
        try {
            if (r >= 5) {
                byte[] pw = password.getBytes("UTF-8");
                if (pw.length > 127) {
                    pw = Arrays.copyOf(pw, 127);
                }
                boolean user = Arrays.equals(hash(r, pw, Arrays.copyOfRange(u, 32, 40), new byte[0]),
                        Arrays.copyOf(u, 32));
                boolean owner = o.length >= 40 && Arrays.equals(hash(r, pw, Arrays.copyOfRange(o, 32, 40),
                        Arrays.copyOf(u, 48)), Arrays.copyOf(o, 32));
                // Only whether the password matches is decided; no file key is derived from /UE or
                // /OE and /Perms is not checked, while the library needs that key to decrypt
                // content.
                return user || owner ? 0 : -1;
            }
            int p = intValue(dict, "/P", 0);
            int length = r == 2 ? 5 : intValue(dict, "/Length", 40) / 8;
            boolean encryptMetadata = !dict.matches("(?s).*/EncryptMetadata\\s+false.*");
            Matcher idMatcher = Pattern.compile("/ID\\s*\\[\\s*").matcher(text);
            byte[] id = new byte[0];
            if (idMatcher.find()) {
                byte[] first = readString(text, idMatcher.end());
                id = first != null ? first : id;
            }
            byte[] pw = password.getBytes(LATIN1);
            if (userPasswordOk(pw, r, o, u, p, length, id, encryptMetadata)) {
                return 0;
            }
            // Owner password: it decrypts /O to the user password.
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] key = md5.digest(padded(pw));
            if (r >= 3) {
                for (int i = 0; i < 50; i++) {
                    key = md5.digest(key);
                }
            }
            key = Arrays.copyOf(key, length);
            byte[] userPw = o;
            if (r == 2) {
                userPw = rc4(key, o);
            } else {
                for (int i = 19; i >= 0; i--) {
                    userPw = rc4(xor(key, i), userPw);
                }
            }
            return userPasswordOk(userPw, r, o, u, p, length, id, encryptMetadata) ? 0 : -1;
        } catch (Exception e) {
            return -2;
        }
    }

    private static boolean userPasswordOk(byte[] pw, int r, byte[] o, byte[] u, int p, int length, byte[] id,
                                          boolean encryptMetadata) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(padded(pw));
        md5.update(Arrays.copyOf(o, 32));
        md5.update(new byte[]{(byte) p, (byte) (p >> 8), (byte) (p >> 16), (byte) (p >> 24)});
        md5.update(id);
        if (r >= 4 && !encryptMetadata) {
            md5.update(new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF});
        }
        byte[] key = Arrays.copyOf(md5.digest(), length);
        if (r >= 3) {
            for (int i = 0; i < 50; i++) {
                key = Arrays.copyOf(md5.digest(key), length);
            }
        }
        if (r == 2) {
            return Arrays.equals(rc4(key, PAD), Arrays.copyOf(u, 32));
        }
        md5.update(PAD);
        md5.update(id);
        byte[] x = rc4(key, md5.digest());
        for (int i = 1; i <= 19; i++) {
            x = rc4(xor(key, i), x);
        }
        return Arrays.equals(x, Arrays.copyOf(u, 16));
    }

    /** The hash of revisions 5 (one SHA-256) and 6 (ISO 32000-2 algorithm 2.B). */
    private static byte[] hash(int r, byte[] pw, byte[] salt, byte[] udata) throws Exception {
        byte[] k = MessageDigest.getInstance("SHA-256").digest(concat(pw, salt, udata));
        if (r == 5) {
            return k;
        }
        int round = 0;
        while (true) {
            byte[] one = concat(pw, k, udata);
            byte[] k1 = new byte[one.length * 64];
            for (int i = 0; i < 64; i++) {
                System.arraycopy(one, 0, k1, i * one.length, one.length);
            }
            Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(k, 16), "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(k, 16, 32)));
            byte[] e = aes.doFinal(k1);
            int sum = 0;
            for (int i = 0; i < 16; i++) {
                sum += e[i] & 0xFF;
            }
            String[] algorithms = {"SHA-256", "SHA-384", "SHA-512"};
            k = MessageDigest.getInstance(algorithms[sum % 3]).digest(e);
            round++;
            if (round >= 64 && (e[e.length - 1] & 0xFF) <= round - 32) {
                break;
            }
        }
        return Arrays.copyOf(k, 32);
    }

    private static byte[] padded(byte[] pw) {
        byte[] out = new byte[32];
        int n = Math.min(pw.length, 32);
        System.arraycopy(pw, 0, out, 0, n);
        System.arraycopy(PAD, 0, out, n, 32 - n);
        return out;
    }

    private static byte[] xor(byte[] key, int value) {
        byte[] out = new byte[key.length];
        for (int i = 0; i < key.length; i++) {
            out[i] = (byte) (key[i] ^ value);
        }
        return out;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static byte[] rc4(byte[] key, byte[] data) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xFF)) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xFF;
            j = (j + s[i]) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xFF]);
        }
        return out;
    }

    private static int intValue(String dict, String name, int fallback) {
        Matcher m = Pattern.compile(Pattern.quote(name) + "\\s+(-?\\d+)").matcher(dict);
        return m.find() ? (int) Long.parseLong(m.group(1)) : fallback;
    }

    private static byte[] stringValue(String dict, String name) {
        Matcher m = Pattern.compile(Pattern.quote(name) + "\\s*(?=[(<])").matcher(dict);
        return m.find() ? readString(dict, m.end()) : null;
    }

    /** A literal "(...)" or hex "<...>" string starting at pos. */
    private static byte[] readString(String s, int pos) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (pos >= s.length()) {
            return null;
        }
        if (s.charAt(pos) == '<') {
            StringBuilder hex = new StringBuilder();
            for (int i = pos + 1; i < s.length() && s.charAt(i) != '>'; i++) {
                if (Character.digit(s.charAt(i), 16) >= 0) {
                    hex.append(s.charAt(i));
                }
            }
            if (hex.length() % 2 == 1) {
                hex.append('0');
            }
            for (int i = 0; i < hex.length(); i += 2) {
                out.write(Integer.parseInt(hex.substring(i, i + 2), 16));
            }
            return out.toByteArray();
        }
        if (s.charAt(pos) != '(') {
            return null;
        }
        int depth = 1;
        for (int i = pos + 1; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char e = s.charAt(++i);
                switch (e) {
                    case 'n': out.write('\n'); break;
                    case 'r': out.write('\r'); break;
                    case 't': out.write('\t'); break;
                    case 'b': out.write('\b'); break;
                    case 'f': out.write('\f'); break;
                    case '\r':
                        if (i + 1 < s.length() && s.charAt(i + 1) == '\n') {
                            i++;
                        }
                        break;
                    case '\n': break;
                    default:
                        if (e >= '0' && e <= '7') {
                            int v = e - '0';
                            for (int k = 0; k < 2 && i + 1 < s.length() && s.charAt(i + 1) >= '0'
                                    && s.charAt(i + 1) <= '7'; k++) {
                                v = v * 8 + (s.charAt(++i) - '0');
                            }
                            out.write(v & 0xFF);
                        } else {
                            out.write(e);
                        }
                }
            } else if (c == '(') {
                depth++;
                out.write(c);
            } else if (c == ')') {
                if (--depth == 0) {
                    break;
                }
                out.write(c);
            } else {
                out.write(c);
            }
        }
        return out.toByteArray();
    }
}
