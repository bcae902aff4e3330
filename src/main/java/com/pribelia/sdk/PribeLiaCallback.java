/*
 * Callback receiving one integer status code from a submission.
 */
package com.pribelia.sdk;

 public interface PribeLiaCallback {
  
  public abstract void submitResult(int statuscode);
}
