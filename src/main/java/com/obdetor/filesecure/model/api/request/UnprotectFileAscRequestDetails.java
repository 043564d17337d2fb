/*
 * Payload of the unprotect request: environment details, the server-side id, the file details and
 * an activity comment. The no-argument constructor fills in the environment and the comment.
 * Callers then supply psId and fileDetails, through the two-argument constructor or the setters,
 * before calling registerAliases.
 */
package com.obdetor.filesecure.model.api.request;

import com.obdetor.filesecure.model.api.EnvDetails;
import com.obdetor.filesecure.model.api.FileDetails;

import mapper.XmlMapper;

public class UnprotectFileAscRequestDetails extends ASCRequestDetails
{
    private EnvDetails envDetails;
    private String psId;
    private FileDetails fileDetails;
    private String activityComments;
    
    
    public UnprotectFileAscRequestDetails() {
        // Captured when the object is constructed, so it describes the environment at creation
        // time rather than at send time.
        this.envDetails = EnvDetails.getCurrentEnvDetails();
        this.activityComments = RequestComment.UNPROTECT_REQ_COMMENT.toString();
    }
    
    public UnprotectFileAscRequestDetails(String psId,FileDetails fileDetails) {
        // Runs the default constructor first so the environment and comment are set before the two
        // given values.
        this();
        this.psId = psId;
        this.fileDetails = fileDetails;
    }

    public String getActivityComments() {
        return this.activityComments;
    }

    public EnvDetails getEnvDetails() {
        return this.envDetails;
    }

    public FileDetails getFileDetails() {
        return this.fileDetails;
    }

    public String getPsId() {
        return this.psId;
    }

    @Override
    public void registerAliases(final XmlMapper mapper) {
        super.registerAliases(mapper);
        mapper.aliasField(this.getClass(), "envDetails", "env-details");
        this.envDetails.registerAliases(mapper);
        mapper.aliasField(this.getClass(), "psId", "ps-id");
        mapper.aliasField(this.getClass(), "fileDetails", "file-details");
        // fileDetails must not be null at this point. Aliases can therefore only be registered
        // after the file details have been set.
        this.fileDetails.registerAliases(mapper);
        mapper.aliasField(this.getClass(), "activityComments", "activity-comments");
    }

    public void setFileDetails(final FileDetails fileDetails) {
        this.fileDetails = fileDetails;
    }

    public void setPsId(final String psId) {
        this.psId = psId;
    }

}
