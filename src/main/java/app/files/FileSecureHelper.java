/*
 * Locates, reads and decodes the protected header of a secured file, and also holds small string,
 * list and hashing helpers. findSignatureOffset scans fixed candidate offsets for the signature.
 * readFileInfo reads the info block just after the signature at that offset and parses its
 * little-endian fields into a DataChunkInfo. readHeader takes the same offset and that
 * DataChunkInfo's total length, reads the encrypted header, decrypts it with AES as a FILE_HEADER
 * payload and maps the UTF-16LE XML onto a FileHeader. Each reader opens and closes its own stream
 * per call; the top-level ones print failures and return -1, an empty DataChunkInfo or null
 * instead of throwing.
 */
package app.files;

import com.obdetor.filesecure.application.FileSecureApplication;
import com.obdetor.filesecure.model.FileHeader;

import app.filemodel.DataChunkInfo;
import app.filemodel.FileItem;
import app.format.HeaderOffsets;
import app.format.HeaderSignature;
import mapper.XmlMapper;
import mapper.XmlSerializerFactory;
import fragment.SecureFile;
import fragment.ReadableSource;
import fragment.SeekableStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import static app.files.StorageUtil.getStorageDirectory;
import static app.files.StorageUtil.isEncryptedFile;
import static com.obdetor.filesecure.crypt.CryptUtil.decrypt;
import static crypto.Algorithm.AES;
import static crypto.PayloadType.FILE_HEADER;
import static storage.FileAccess.openSeekable;
import static storage.FileAccess.openSource;
import static storage.FileFactory.fileAt;

public class FileSecureHelper {

    /**
     * Size of each read in fileSha1; it changes only how many reads are made, not the digest.
     */
    private static int bufferSize = 1024;

    /**
     * Returns null when reading, decrypting or parsing fails for any reason, including
     * OutOfMemoryError, so callers must check for null.
     */
    public static FileHeader readHeader(String path, int offset, DataChunkInfo dataChunkInfo) {
        try {
            final byte[] encryptedBytes = readEncryptedBytes(path, offset, dataChunkInfo);
            final byte[] decryptedXML = decrypt(encryptedBytes, FILE_HEADER, AES);

            return parseHeader(decryptedXML);

        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    public static FileHeader parseHeader(byte[] decryptedXML) throws UnsupportedEncodingException {
        // The decrypted bytes are read as UTF-16LE, two bytes per character, so 200 decrypted
        // bytes become 100 characters.
        final String xmlHeader = new String(decryptedXML, "UTF-16LE");
        // 9 is the length of "</header>", so everything after the last closing tag is cut off;
        // with no closing tag lastIndexOf gives -1 and only the first 8 characters remain.
        final String trimmedXml = xmlHeader.substring(0, xmlHeader.lastIndexOf("</header>") + 9);

        final XmlMapper fileSecureXmlMapper = XmlSerializerFactory.create();

        // Aliases must be registered on this mapper before deserialize, or the header element names
        // will not map onto FileHeader.
        new FileHeader().registerAliases(fileSecureXmlMapper);

        return (FileHeader) fileSecureXmlMapper.deserialize(trimmedXml, FileHeader.class);
    }

    public static byte[] readEncryptedBytes(String path, int offset, DataChunkInfo dataChunkInfo) throws IOException {
        final SeekableStream seekableStream = openSeekable(fileAt(path), "r");
        try {
            // Skip offset and sizes
            seekableStream.seek(offset + 1024);

            // Make sure the header length fits within the file
            final int totalLength = dataChunkInfo.getTotalLength();
            // Rejects a negative length or one longer than the bytes left after offset + 1024,
            // computed in long so the sum cannot overflow int; a 100000-byte file at offset 0
            // allows at most 98976 bytes.
            if (totalLength < 0 || totalLength > seekableStream.length() - (offset + 1024L)) {
                throw new IOException("Invalid header length: " + totalLength);
            }

            // Attempt to read header
            byte[] encryptedBytes = new byte[totalLength];
            seekableStream.read(encryptedBytes);

            return encryptedBytes;
        } finally {
            seekableStream.close();
        }
    }

    public static DataChunkInfo readFileInfo(String path, int offset) {

        // Returned only when an IOException occurs, so a failed read yields a default
        // DataChunkInfo rather than null.
        final DataChunkInfo dataChunkInfo = new DataChunkInfo();

        try {
            final byte[] infoBytes = readRawBlock(offset, path);

            return parseFileInfo(infoBytes);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dataChunkInfo;
    }

    public static DataChunkInfo parseFileInfo(byte[] infoBytes) {

        final DataChunkInfo dataChunkInfo = new DataChunkInfo();

        // Reads 68 of the 960 bytes in order: three little-endian ints, 40 payload bytes, then
        // four more ints; the rest of the block is ignored. An array shorter than 68 bytes makes
        // ByteBuffer throw BufferUnderflowException.
        final ByteBuffer byteBuffer = ByteBuffer.wrap(infoBytes);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        dataChunkInfo.setIndex(byteBuffer.getInt());
        dataChunkInfo.setBlockSize(byteBuffer.getInt());
        dataChunkInfo.setTotalLength(byteBuffer.getInt());

        final byte[] payload = new byte[40];
        byteBuffer.get(payload);
        dataChunkInfo.setPayload(payload);

        dataChunkInfo.setStartOffset(byteBuffer.getInt());
        dataChunkInfo.setEndOffset(byteBuffer.getInt());

        dataChunkInfo.setFlags(byteBuffer.getInt());
        dataChunkInfo.setCount(byteBuffer.getInt());

        return dataChunkInfo;
    }

    /**
     * Reads the 960-byte info block that follows the 64-byte signature at the given offset.
     */
    public static byte[] readRawBlock(int offset, String path) throws IOException {

        final SeekableStream seekableStream = openSeekable(fileAt(path), "r");
        try {
            // Skip offset and signature
            seekableStream.seek(offset + HeaderSignature.signature.length);
            // Attempt to read header
            final byte[] infoBytes = new byte[960];
            seekableStream.read(infoBytes);

            return infoBytes;
        } finally {
            seekableStream.close();
        }
    }

    /**
     * Returns the first candidate in HeaderOffsets.offsets whose bytes match the signature, or -1
     * when the file is 61440 bytes or smaller, no candidate matches, or an IO error occurs.
     */
    public static int findSignatureOffset(String path) {
        // Resolve the file
        final SecureFile secureFile = fileAt(path);

        // Check if file is long enough to contain a header
        int offset = -1;
        if (secureFile.length() > 61440) {
            try {
                final SeekableStream seekableStream = openSeekable(secureFile, "r");
                try {
                    // Scan for the signature
                    for (int signatureOffset = 0; signatureOffset < HeaderOffsets.offsets.length; signatureOffset++) {
                        // Make sure we are within file limits
                        if (HeaderOffsets.offsets[signatureOffset] < seekableStream.length()) {
                            // Jump to the offset value
                            seekableStream.seek(HeaderOffsets.offsets[signatureOffset]);
                            // Attempt to read signature value
                            final byte[] sigBytes = new byte[HeaderSignature.signature.length];
                            // sigBytes is sized to the signature, so Arrays.equals compares arrays
                            // of equal length.
                            seekableStream.read(sigBytes, 0, HeaderSignature.signature.length);

                            // If signature is verified, return offset
                            if (Arrays.equals(sigBytes, HeaderSignature.signature)) {
                                offset = HeaderOffsets.offsets[signatureOffset];
                                break;
                            }
                        } else {
                            // The scan stops at the first candidate at or beyond the end of the
                            // file; later entries in the array are not checked.
                            break;
                        }
                    }
                } finally {
                    seekableStream.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return offset;
    }

    /**
     * Returns the value between "JSESSIONID=" (in any letter case) and the next ";" or the end.
     * Returns null for blank input or when the name is absent.
     */
    public static String extractSessionId(String cookie) {

        if (!isBlank(cookie)) {
            final String sessionUpper = cookie.toUpperCase();
            if (sessionUpper.contains("JSESSIONID=")) {
                final int start = sessionUpper.indexOf("JSESSIONID=");
                final int end = cookie.indexOf(";", start + 11);
                // 11 is the length of "JSESSIONID="; the index found in the upper-cased copy is
                // applied to the original, so the value keeps its case: "Path=/; jsessionid=AbC1;
                // x" gives start 8, end 23 and returns "AbC1".
                return cookie.substring(start + 11, end == -1 ? cookie.length() : end);
            }
        }
        return null;
    }

    public static <E> boolean isNullOrEmpty (List<E> list)
    {
        if (list == null || list.isEmpty()) {
            return true;
        }
        else {
            return list.isEmpty();
        }
    }

    public static boolean isBlank (String s)
    {
        // Whitespace-only strings count as blank, so "  " returns true.
        if (s == null || s.trim().equals(""))
        {
            return true;
        }

        return false;
    }

    /**
     * Returns the Base64 text of the file's SHA-1 digest, or null when opening or reading fails;
     * every exception is printed and swallowed.
     */
    public static String fileSha1 (FileItem item)
    {
        String sha1Val = null;
        SecureFile secureFile = fileAt (item.getPath ());
        ReadableSource fis = null;
        InputStream digestStream = null;
        MessageDigest sha1MD = null;

        try
        {
            fis = openSource(secureFile);
            sha1MD = MessageDigest.getInstance ("SHA-1");
            sha1MD.reset ();
            digestStream = new DigestInputStream (fis.openStream (), sha1MD);
            
            byte [] buffer = new byte [bufferSize];
            
            // The loop only drains the stream: DigestInputStream feeds each byte read into sha1MD,
            // so the digest covers the whole file once read returns -1, and the buffer contents
            // are discarded.
            while (digestStream.read (buffer) >= 0)
                ;
            
            sha1Val = Base64Codec.encode(sha1MD.digest ());
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace ();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace ();
        }
        catch (IOException e)
        {
            e.printStackTrace ();
        }
        catch (Exception e)
        {
            e.printStackTrace ();
        }
        finally
        {
            // The digest stream is closed before the source it wraps, each in its own try, so a
            // failure closing one still lets the other close.
            try
            {
                if(digestStream != null)
                    digestStream.close ();
            }
            catch (IOException e) {
                e.printStackTrace ();
            }
            try {
                if(fis != null)
                    fis.close ();
            } catch (IOException e) {
                e.printStackTrace ();
            }
            if(sha1MD != null)
                sha1MD.reset ();
        }
        return sha1Val;
    }

    /**
     * Checks whether the encrypted file for the given path is saved. When the file's location
     * is the storage directory, the file itself is checked, otherwise its location is checked.
     */
    public static boolean isEncryptedFileSaved(String path){

        // A null path returns false without resolving any file.
        if (path != null) {

            File lsFile           = fileAt(path).getParentFile();
            File fileOnLocation   = fileAt(path).getParentFile();

            // Both locals hold the parent directory of path; it is compared with the storage
            // directory resolved from the application context, and isEncryptedFile is called on
            // that parent directory in either case.
            return fileOnLocation.equals(fileAt(getStorageDirectory(
                FileSecureApplication.getAppContext()))) ? isEncryptedFile(lsFile) : isEncryptedFile(fileOnLocation);
        }

        return false;
    }

}
