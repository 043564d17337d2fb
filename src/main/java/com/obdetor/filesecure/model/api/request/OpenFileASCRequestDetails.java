/*
 * Details for opening a file: an environment snapshot, an activity comment, psId and file details
 * alongside the inherited request key, with nested alias registration for the environment and file
 * details.
 */
package com.obdetor.filesecure.model.api.request;

import com.obdetor.filesecure.model.api.EnvDetails;
import com.obdetor.filesecure.model.api.FileDetails;

import mapper.XmlMapper;

public class OpenFileASCRequestDetails extends ASCRequestDetails
{
  /**
   * Captured once, from EnvDetails.getCurrentEnvDetails, when the object is constructed.
   */
  private EnvDetails envDetails = EnvDetails.getCurrentEnvDetails();

  /**
   * Uses the same resource text as the open request's header comment, and has no setter, so it
   * stays fixed for each instance.
   */
  private String activityComments = RequestComment.OPEN_REQ_COMMENT.toString();

  private String psId;

  private FileDetails fileDetails;

  public OpenFileASCRequestDetails()
  {
    super();
  }

  public OpenFileASCRequestDetails(String aPsId, FileDetails aFileDetails)
  {
    // Chains to the no-arg constructor so envDetails and activityComments are filled before the
    // arguments are stored.
    this();
    this.psId = aPsId;
    this.fileDetails = aFileDetails;
  }

  /**
   * @return the activityComments
   */
  public String getActivityComments()
  {
    return activityComments;
  }

  /**
   * @return the envDetails
   */
  public EnvDetails getEnvDetails()
  {
    return envDetails;
  }

  /**
   * @return the fileDetails
   */
  public FileDetails getFileDetails()
  {
    return fileDetails;
  }

  /**
   * @return the psId
   */
  public String getPsId()
  {
    return psId;
  }

  @Override
  public void registerAliases(XmlMapper aAliasRegister)
  {
    super.registerAliases(aAliasRegister);
    aAliasRegister.aliasField(getClass(), "envDetails", "env-details");
    envDetails.registerAliases(aAliasRegister);
    aAliasRegister.aliasField(getClass(), "psId", "ps-id");
    aAliasRegister.aliasField(getClass(), "fileDetails", "file-details");
    // fileDetails must be set first, because the no-arg constructor leaves it null; envDetails
    // above must likewise be non-null.
    fileDetails.registerAliases(aAliasRegister);
    aAliasRegister.aliasField(getClass(), "activityComments", "activity-comments");
  }

  /**
   * @param aFileDetails
   *          the fileDetails to set
   */
  public void setFileDetails(FileDetails aFileDetails)
  {
    this.fileDetails = aFileDetails;
  }

  /**
   * @param aPsId
   *          the psId to set
   */
  public void setPsId(String aPsId)
  {
    this.psId = aPsId;
  }

}
