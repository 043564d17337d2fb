package app.files;

import android.util.Base64;

import com.obdetor.filesecure.crypt.CryptUtil;
import com.obdetor.filesecure.model.FileHeader;

import app.filemodel.DataChunkInfo;
import app.filemodel.HiddenFieldBuilder;
import app.format.HeaderSignature;

import crypto.Algorithm;
import crypto.PayloadType;

import mapper.XmlMapper;
import mapper.XmlSerializerFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Reads a file made of a header section followed by a sequence
 * of base64 encoded sections
 */
public class SecureFileCodec {

    /**
     * All section reads go through this exporter, and setSource sets its source file.
     */
    private final FileMetaExporter chunkStream;

    public SecureFileCodec() {
        this.chunkStream = new FileMetaExporter();
    }

    /**
     * Sections are numbered from 1. Each section is base64-decoded on its own and written out
     * until writeSection returns false, and a failure stops decoding after the sections already
     * written.
     */
    public void decodeTo(OutputStream out) {
        try {
            ByteArrayOutputStream section = new ByteArrayOutputStream();
            int index = 1;
            while (chunkStream.writeSection(section, index)) {
                out.write(Base64.decode(section.toString(), 0));
                section.reset();
                index = index + 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getMetadataString(HiddenFieldBuilder builder) {
        // Fills the builder on first use, then returns its digest.
        fillMetadata(builder);
        return builder.getDigest();
    }

    /**
     * Reads the file header and returns it as a FileHeader object
     *
     * @param block the complete starting block of the file to decode
     * @return a File Header object or null if there was an error
     */
    public FileHeader parseHeader(byte[] block) {
        // Bytes 1024 to 4095 of the block (3072 bytes) hold the encrypted header. A shorter block
        // is zero-padded by copyOfRange, and one under 1024 bytes throws, so the method returns
        // null.
        FileHeader header = null;
        try {
            //Decode the File Header
            byte[] decoded = CryptUtil.decrypt(
                    Arrays.copyOfRange(block, 1024, 4096),
                    PayloadType.FILE_HEADER, Algorithm.AES
            );
            //build the XML header by cutting off anything after the closing tag
            String xhead = new String(decoded, "UTF-16LE");
            // The decrypted text may carry trailing bytes after the XML, so it is cut just after
            // the last "</header>". With no closing tag, hEnd is -1 and the cut keeps the first 8
            // characters.
            int hEnd = xhead.lastIndexOf("</header>");
            String xml = xhead.substring(0, hEnd + "</header>".length());
            //Deserialize Header
            XmlMapper parser = XmlSerializerFactory.create();
            header = new FileHeader();
            header.registerAliases(parser);
            // Aliases are registered through a fresh header, and the parsed object then replaces
            // that header.
            header = (FileHeader) parser.deserialize(xml, FileHeader.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return header;
    }

    /**
     * @return the base-64 decoded header section of the file
     */
    public byte[] readBase64Payload() {
        byte[] payload = null;
        // 4096 is only the starting capacity, and the buffer grows as needed.
        int capacity = 4096;
        ByteArrayOutputStream fileBytes = new ByteArrayOutputStream(capacity);
        try {
            chunkStream.writeHeader(fileBytes);
            payload = Base64.decode(fileBytes.toByteArray(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return payload;
    }

    /**
     * @param block the starting block of the file; the block information
     *             is read from offset 64
     * @return the block information read from it
     */
    public DataChunkInfo parseBlockInfo(byte[] block) {
        DataChunkInfo info = new DataChunkInfo();
        /**
         * create a wrapper on the chunk to read
         * 1. as a byte buffer
         * 2. using little endian byte order
         */
        try {
            // Reads the 960 bytes from offset 64 up to 1023, which ends just before the encrypted
            // header at 1024. Only the first 68 bytes are used: three ints, 40 payload bytes and
            // four ints.
            int start = HeaderSignature.signature.length;
            int end = HeaderSignature.signature.length + 960;
            byte[] partial = Arrays.copyOfRange(block, start, end);
            ByteBuffer buf = ByteBuffer.wrap(partial);
            // The fields are little-endian, while ByteBuffer defaults to big-endian.
            buf.order(ByteOrder.LITTLE_ENDIAN);

            // The read order fixes the field layout, so fields must not be reordered.
            info.setIndex(buf.getInt());
            info.setBlockSize(buf.getInt());
            info.setTotalLength(buf.getInt());

            byte[] payload = new byte[40];
            buf.get(payload);
            info.setPayload(payload);

            info.setStartOffset(buf.getInt());
            info.setEndOffset(buf.getInt());
            info.setFlags(buf.getInt());
            info.setCount(buf.getInt());
        } catch (Exception e) {
            // A block under 64 bytes throws, and an empty info is returned. A block shorter than
            // 1024 bytes is zero-padded instead.
            e.printStackTrace();
        }
        return info;
    }


    public void setSource(String path) {

        try {
            chunkStream.setSource(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void fillMetadata(HiddenFieldBuilder builder) {
        if (!builder.isIrmEnabled()) {
            // collect the values only once
            builder.setIrmEnabled(true);
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                chunkStream.writeVersion(buffer);
                builder.setVersion(buffer.toString());

                buffer = new ByteArrayOutputStream();
                chunkStream.writeBackendVersion(buffer);
                builder.setBackwardVersion(buffer.toString());

                buffer = new ByteArrayOutputStream();
                chunkStream.writeFileOrgName(buffer);
                builder.setDigest(buffer.toString());

                buffer = new ByteArrayOutputStream();
                chunkStream.writeFileSize(buffer);
                builder.setFileSize(buffer.toString());

                buffer = new ByteArrayOutputStream();
                chunkStream.writeIrmAware(buffer);
                builder.setOrgName(buffer.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean verify() {
        boolean isSigned = false;
        try {
            // Any failure while looking for the signature is reported as unsigned.
            isSigned = chunkStream.findSignature();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSigned;
    }
}
