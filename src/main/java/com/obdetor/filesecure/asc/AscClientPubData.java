package com.obdetor.filesecure.asc;

import com.obdetor.filesecure.crypt.CryptUtil;

import app.files.ByteChunkBuffer;
import app.files.ChunkReader;

import app.filemodel.FileError;

import app.files.Base64Codec;

import crypto.Algorithm;
import crypto.PayloadType;

import errors.AppException;

import mapper.XmlMapper;

/**
 * The Class AscClientPubData represents the ASC client public data.
 */
public class AscClientPubData extends AscDataBase
{
    /**
     * Checks if is version supported.
     *
     * @throws AppException the app exception
     */
    private void checkVersion() throws AppException
    {
        super.validateFields();
        // Only version 1 is accepted. validateFields runs first, so missing fields are reported
        // before the version.
        if (currentVersion != 1)
            throw new AppException("Current Version is not Supported",  new FileError(FileError.ErrorCode.ASC_ERR));
    }

    @Override
    protected void decryptPlainData() throws AppException {
        checkVersion();
        byte[] data = Base64Codec.decode(encData);
        // RSA-decrypt the payload in 256-byte blocks
        ChunkReader chunkReader = new ChunkReader(data, 256);
        ByteChunkBuffer buffer = new ByteChunkBuffer();
        while (chunkReader.hasNextChunk())
        {
            byte[] chunk = CryptUtil.decrypt(chunkReader.nextChunk(), PayloadType.ASC, Algorithm.RSA);
            // A null block aborts the whole decryption rather than being skipped.
            if (chunk == null)
                throw new AppException("Error while decrypting",  new FileError(FileError.ErrorCode.ASC_DECRYPT_ERR));
            buffer.append(chunk);
        }
        // The joined blocks are trimmed to plainDataSize and checked against the digest.
        plainData = verifyPlainData(buffer.toByteArray());
    }

    @Override
    public void registerAliases(XmlMapper asc)
    {
        super.registerAliases(asc);
    }
}
