/*
 * Empty details type for termination requests, adding nothing to RequestDetails.
 */
package com.obdetor.filesecure.model.api.request;

public class TerminateRequestDetails extends RequestDetails
{
  public TerminateRequestDetails()
  {
    super();
  }
}
