/*
 * Details sent with a verify-auth request: the login machine's details and the client's current
 * time, both captured at construction. registerAliases maps them to hyphenated element names and
 * delegates to the machine details, so any replacement loginMachineDetails must be non-null.
 */
package com.obdetor.filesecure.model.api.request;

import com.obdetor.filesecure.model.api.MachineDetails;
import com.obdetor.filesecure.model.api.PojoXmlConvertable;

import app.files.DateUtil;

import app.filemodel.DateFormatPattern;

import mapper.XmlMapper;

public class VerifyAuthRequestDetails extends RequestDetails implements PojoXmlConvertable
{ 
    private MachineDetails loginMachineDetails;
    private String clientCurrentTime;

    public VerifyAuthRequestDetails() {
        this.loginMachineDetails = MachineDetails.getCurrentMachineDetails();
        // Formatted with the API date pattern when the object is built. A request built early and
        // sent later carries the older time unless setClientCurrentTime updates it.
        this.clientCurrentTime = DateUtil.formatNow(DateFormatPattern.API_FORMAT.getPattern());
    }

    public String getClientCurrentTime() {
        return this.clientCurrentTime;
    }

    public MachineDetails getLoginMachineDetails() {
        return this.loginMachineDetails;
    }

    @Override
    public void registerAliases(final XmlMapper mapper) {
        mapper.aliasField(this.getClass(), "requestDetails", "request-details");
        mapper.aliasField(this.getClass(), "loginMachineDetails", "login-machine-details");
        // Throws if setLoginMachineDetails has stored null.
        this.loginMachineDetails.registerAliases(mapper);
        mapper.aliasField(this.getClass(), "clientCurrentTime", "client-current-time");

    }

    public void setClientCurrentTime(final String clientCurrentTime) {
        this.clientCurrentTime = clientCurrentTime;
    }

    public void setLoginMachineDetails(final MachineDetails loginMachineDetails) {
        this.loginMachineDetails = loginMachineDetails;
    }
}
