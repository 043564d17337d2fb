/*
 * Fixed set of request comments, each taking its text from the app's string resources when the
 * enum is first loaded; toString returns that text, which request headers and open-file details
 * store.
 */
package com.obdetor.filesecure.model.api.request;

import com.obdetor.filesecure.android.lite.R;

import app.files.StringResources;

public enum RequestComment
{
  /**
   * The strings are fetched during class initialization, so the resources must be available before
   * any constant is first used.
   */
  PING_REQ_COMMENT(StringResources.getString(R.string.ping_request_comment)), VERIFY_REQ_COMMENT(
    StringResources.getString(R.string.verify_request_comment)), OPEN_REQ_COMMENT(
      StringResources.getString(R.string.open_request_comment)), TERMINATE_REQ_COMMENT(
        StringResources.getString(R.string.terminate_request_comment)), SESSION_KEY_REQ_COMMENT(
          StringResources
            .getString(R.string.session_key_request_comment)), REFRESH_TOKEN_REQ_COMMENT(
              StringResources
                .getString(R.string.refresh_token_request_comment)), AUTH_BY_RT_REQ_COMMENT(
                  StringResources
                    .getString(R.string.auth_by_rt_request_comment)), EXPIRE_RT_REQ_COMMENT(
                      StringResources
                        .getString(R.string.expire_rt_request_comment)), UNPROTECT_REQ_COMMENT(
                          StringResources
                            .getString(R.string.unprotect_request_comment));

  String comment;

  RequestComment(String aComment)
  {
    this.comment = aComment;
  }

  @Override
  public String toString()
  {
    // Returns the resource text instead of the constant name, and that text is what callers store
    // in headers.
    return comment;
  }
}
