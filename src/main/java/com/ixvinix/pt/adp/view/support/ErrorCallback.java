/*
 * Lets response handling report a failed ad request as an ErrorCode.
 */
package com.ixvinix.pt.adp.view.support;

import com.ixvinix.pt.adp.view.TWMAdRequest;

public interface ErrorCallback {
    public void onError(TWMAdRequest.ErrorCode error);
}
