/*
 * Reply to opening a protected file. It carries the encryption details in their Keys-based form
 * and the watermark configuration. The populate constructor creates both parts so registerAliases
 * can delegate to them. The no-argument form leaves them null for the mapper or the setters.
 */
package com.obdetor.filesecure.model.api.response;

import mapper.XmlMapper;

public class OpenFileASCResponse extends ASCResponse
{
    EncryptionDetailsXV2 encryptionDetailsX;
    WatermarkConfig watermarkConfig;

    public OpenFileASCResponse(final boolean populate) {
        super(true);
        this.encryptionDetailsX = new EncryptionDetailsXV2(populate);
        this.watermarkConfig = new WatermarkConfig(populate);
    }

    public OpenFileASCResponse() {
        super();
    }

    public EncryptionDetailsXV2 getEncryptionDetailsX() {
        return this.encryptionDetailsX;
    }

    public WatermarkConfig getWatermarkConfig() {
        return this.watermarkConfig;
    }

    @Override
    public void registerAliases(final XmlMapper mapper) {
        super.registerAliases(mapper);
        mapper.aliasField(this.getClass(), "encryptionDetailsX", "encryption-details-x");
        this.encryptionDetailsX.registerAliases(mapper);
        // watermarkConfig is read from the watermark element, not from a name derived from the
        // field.
        mapper.aliasField(this.getClass(), "watermarkConfig", "watermark");
        this.watermarkConfig.registerAliases(mapper);
    }

    public void setEncryptionDetailsX(final EncryptionDetailsXV2 encryptionDetailsX) {
        this.encryptionDetailsX = encryptionDetailsX;
    }

    public void setWatermarkConfig(final WatermarkConfig watermarkConfig) {
        this.watermarkConfig = watermarkConfig;
    }
}
