/*
 * Open-file request: a static factory turns a FileItem and an AscRequestKey into fully populated
 * OpenFileASCRequestDetails, and alias registration then covers the header, the details and their
 * nested objects.
 */
package com.obdetor.filesecure.model.api.request;

import app.filemodel.FileItem;
import app.files.StringResources;

import com.obdetor.filesecure.asc.AscRequestKey;
import com.obdetor.filesecure.model.api.FileDetails;

import mapper.XmlMapper;

public class OpenFileASCRequest extends ASCRequest
{
  private OpenFileASCRequestDetails requestDetails;

  public OpenFileASCRequest()
  {
    super(RequestType.REQ_TYPE_OPEN, RequestComment.OPEN_REQ_COMMENT);
  }

  /**
   * Copies the header's file id, the normalized-then-encoded display name and path, and the server
   * file id as psId; aFileItem and its header must be non-null.
   */
  public static OpenFileASCRequest getOpenFileRequest(
      AscRequestKey aAscRequestKey,
      FileItem aFileItem)
  {
    OpenFileASCRequest openFileASCRequest = new OpenFileASCRequest();

    OpenFileASCRequestDetails openFileASCRequestDetails = new OpenFileASCRequestDetails();
    FileDetails fileDetails = new FileDetails();
    fileDetails.setFileId(aFileItem.getHeader().getFileId());
    // Normalization runs before encoding, so the encoded text is built from the normalized form.
    fileDetails.setFileName(
      StringResources.encode(StringResources.normalize(aFileItem.getDisplayName())));
    fileDetails.setFileLocation(
      StringResources.encode(StringResources.normalize(aFileItem.getPath())));
    openFileASCRequestDetails.setFileDetails(fileDetails);
    openFileASCRequestDetails.setPsId(aFileItem.getServerFileId());
    openFileASCRequestDetails.setRequestKey(aAscRequestKey);

    openFileASCRequest.setRequestDetails(openFileASCRequestDetails);
    return openFileASCRequest;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.obdetor.filesecure.model.api.request.ASCRequest#getRequestDetails()
   */
  @Override
  public ASCRequestDetails getRequestDetails()
  {
    return requestDetails;
  }

  @Override
  public void registerAliases(XmlMapper aAliasRegister)
  {
    super.registerAliases(aAliasRegister);
    aAliasRegister.aliasField(getClass(), "requestDetails", "request-details");
    // Requires details to be set, as setRequestDetails or the factory does, because they are
    // dereferenced here.
    requestDetails.registerAliases(aAliasRegister);
  }

  @Override
  public void setRequestDetails(ASCRequestDetails aRequestDetails)
  {
    // Throws ClassCastException for any details type other than OpenFileASCRequestDetails.
    this.requestDetails = (OpenFileASCRequestDetails) aRequestDetails;
  }

}
