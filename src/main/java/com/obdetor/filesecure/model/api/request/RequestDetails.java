package com.obdetor.filesecure.model.api.request;

/**
 * Root class for request details for all types of requests
 * 
 */
public class RequestDetails
{
  /**
   * Base type for all details; it has no fields and no alias registration of its own.
   */
  public RequestDetails()
  {
  }
}
