/*
 * Stand-in for MSAL's MsalException (com.microsoft.identity.client, not served here).
 */
package com.microsoft.identity.client.exception;

public class MsalException extends Exception {
    /** The error code leads the message, e.g. "no_current_account: No account is signed in". */
    public MsalException(String errorCode, String message) {
        super(errorCode + ": " + message);
    }
}
