package com.obdetor.filesecure.asc;

import com.obdetor.filesecure.crypt.CryptUtil;

import java.util.Map;

import app.files.ByteChunkBuffer;
import app.files.ChunkReader;

import app.filemodel.FileError;

import app.files.Base64Codec;

import crypto.Algorithm;
import crypto.PayloadType;

import errors.AppException;

import mapper.XmlMapper;

/**
 * The Class AscServerPriData represents the ASC server private data.
 */
public class AscServerPriData extends AscDataBase
{
    
    /** The FS server key. */
    private transient AscServerKey fsServerKey;

    /**
     * Check server state.
     *
     * @throws AppException the app exception
     */
    private void validateServerState() throws AppException
    {
        super.validateFields();

        // fsServerKey is set only by loadServerKey, which must run before decryption.
        if (fsServerKey == null)
            throw new AppException("Server Key is null",  new FileError(FileError.ErrorCode.ASC_ERR));
        if (currentVersion != 1)
            throw new AppException("Current Version is not Supported",  new FileError(FileError.ErrorCode.ASC_ERR));
    }

    @Override
    protected void decryptPlainData() throws AppException {
        validateServerState();
        byte[] data = Base64Codec.decode(encData);
        // RSA-decrypt the payload in 256-byte blocks, then apply the server key
        ChunkReader chunkReader = new ChunkReader(data, 256);
        ByteChunkBuffer buffer = new ByteChunkBuffer();
        while (chunkReader.hasNextChunk())
        {
            byte[] chunk = CryptUtil.decrypt(chunkReader.nextChunk(), PayloadType.ASC, Algorithm.RSA);
            // A null block aborts the whole decryption with ASC_DECRYPT_ERR.
            if (chunk == null)
                throw new AppException("Error while decyrpting",  new FileError(FileError.ErrorCode.ASC_DECRYPT_ERR));
            buffer.append(chunk);
        }
        byte[] decryptedData = buffer.toByteArray();
        // The RSA output is passed through the server key first. The digest is checked against
        // that second result, not against the raw RSA output.
        plainData = verifyPlainData(fsServerKey.decryptData(decryptedData));
    }

    /**
     * Load server key.
     *
     * @param map the map
     */
    public void loadServerKey(Map<String, Object> map)
    {
        // A missing entry leaves null, which validateServerState rejects. An entry of another type
        // throws ClassCastException.
        fsServerKey = (AscServerKey) map.get("FS_SERVER_KEY");
    }

    @Override
    public void registerAliases(XmlMapper asc)
    {
        super.registerAliases(asc);
    }
}
