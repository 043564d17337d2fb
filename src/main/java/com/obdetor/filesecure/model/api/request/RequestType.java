/*
 * Integer request-type codes that the request classes pass into each RequestHeader's requestType.
 */
package com.obdetor.filesecure.model.api.request;

/**
 * 
 * Request Types for all the requests used in the application
 * 
 */

public class RequestType
{
  public static final int REQ_TYPE_CHECK_STATUS = 3;

  public static final int REQ_TYPE_DOWNLOAD_FILE = 4;

  public static final int REQ_TYPE_GET_REFRESH_TOKEN = 94;

  public static final int REQ_TYPE_AUTH_BY_REFRESH_TOKEN = 95;

  public static final int REQ_TYPE_EXPIRE_REFRESH_TOKEN = 96;

  public static final int REQ_TYPE_GET_SESSION_KEY = 98;

  public static final int REQ_TYPE_OPEN = 39;

  public static final int REQ_TYPE_PING = 5;

  public static final int REQ_TYPE_TERMINATE = 6;

  public static final int REQ_TYPE_UNPROTECT = 57;

  public static final int REQ_TYPE_VERIFY_AUTH = 2;

  /**
   * Shares the value 2 with REQ_TYPE_VERIFY_AUTH, so a header alone cannot tell the two apart.
   */
  public static final int REQ_TYPE_VERIFY_HASH = 2;

}
