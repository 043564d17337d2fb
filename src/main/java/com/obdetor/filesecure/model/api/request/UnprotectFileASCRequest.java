/*
 * Builds the unprotect request for one file. The static factory copies the file's id, display
 * name, path and server id from a FileItem into a new details object, adds the caller's request
 * key, and attaches the result. registerAliases delegates to that details object, so the details
 * must be set before aliases are registered.
 */
package com.obdetor.filesecure.model.api.request;

import com.obdetor.filesecure.asc.AscRequestKey;
import com.obdetor.filesecure.model.api.FileDetails;

import app.filemodel.FileItem;

import mapper.XmlMapper;

import app.files.StringResources;

public class UnprotectFileASCRequest extends ASCRequest
{

    private UnprotectFileAscRequestDetails requestDetails;
    
    public UnprotectFileASCRequest(){
        super(RequestType.REQ_TYPE_UNPROTECT,RequestComment.UNPROTECT_REQ_COMMENT);
    }
    
    /**
     * The caller supplies an already obtained request key. The returned request is fully filled,
     * so registerAliases can be called on it straight away.
     */
    public static UnprotectFileASCRequest getUnprotectFileRequest(AscRequestKey requestKey,FileItem fi) {
        UnprotectFileASCRequest req=new UnprotectFileASCRequest();
        UnprotectFileAscRequestDetails unprotectFileAscRequestDetail=new UnprotectFileAscRequestDetails();
        FileDetails fileDetails= new FileDetails();
        fileDetails.setFileId(fi.getHeader().getFileId());
        // The name and path are turned into bytes and then encoded, so they travel as encoded text
        // rather than raw strings. The file id is passed on unchanged.
        fileDetails.setFileName(StringResources.encode(StringResources.toBytes(fi.getDisplayName())));
        fileDetails.setFileLocation(StringResources.encode(StringResources.toBytes(fi.getPath())));
        unprotectFileAscRequestDetail.setFileDetails(fileDetails);
        unprotectFileAscRequestDetail.setPsId(fi.getServerFileId());
        
        unprotectFileAscRequestDetail.setRequestKey(requestKey);
        
        req.setRequestDetails(unprotectFileAscRequestDetail);
        return req;  
    }
    
    @Override
    public ASCRequestDetails getRequestDetails() {
        return this.requestDetails;
    }

    @Override
    public void registerAliases(final XmlMapper mapper) {
        super.registerAliases(mapper);
        mapper.aliasField(this.getClass(), "requestDetails", "request-details");
        // Throws NullPointerException when requestDetails is still null, for example on an
        // instance made with the bare constructor and no setRequestDetails call.
        this.requestDetails.registerAliases(mapper);
    }

    @Override
    public void setRequestDetails(final ASCRequestDetails details) {
        // Any other ASCRequestDetails subtype fails here with ClassCastException.
        this.requestDetails = (UnprotectFileAscRequestDetails)details;
    }
}
