/*
 * Reports the outcome of a login-token update made during a mask update by passing a message to
 * the object returned from TokenMaskManager.access$37500 for the owning manager. onError and
 * onSuccess cast their argument and delegate to the two log methods. Every method catches any
 * Throwable and hands it to ExceptionProcessor, so callers never see an exception from the first
 * failure.
 */
package com.mobile.auth.gatewayauth.manager;

import com.mobile.auth.gatewayauth.ExceptionProcessor;
import com.mobile.auth.gatewayauth.manager.base.RequestError;

class TokenMaskManager$9 implements RequestCallback {
    final TokenMaskManager manager;

    TokenMaskManager$9(TokenMaskManager manager) {
        super();
        this.manager = manager;
    }

    public void logUpdateFailure(RequestError e) {
        try {
            // A null error becomes an empty string, so toString is never called on null.
            TokenMaskManager.access$37500(this.manager)
                    .e("Update LoginToken failed when update mask!", e == null ? "" : e.toString());
        } catch(Throwable t) {
            try {
                ExceptionProcessor.processException(t);
            } catch(Throwable t1) {
                // If processing the first Throwable itself throws, that one is processed too; a
                // failure here propagates.
                ExceptionProcessor.processException(t1);
            }
        }
    }

    public void logUpdateSuccess(String result) {
        try {
            TokenMaskManager.access$37500(this.manager).a("Update LoginToken success when update mask!");
        } catch(Throwable t) {
            try {
                ExceptionProcessor.processException(t);
            } catch(Throwable t1) {
                ExceptionProcessor.processException(t1);
            }
        }
    }

    @Override
    public void onError(Object error) {
        try {
            // A non-RequestError argument throws ClassCastException, which is caught below rather
            // than reaching the caller.
            this.logUpdateFailure(((RequestError)error));
        } catch(Throwable t) {
            try {
                ExceptionProcessor.processException(t);
            } catch(Throwable t1) {
                ExceptionProcessor.processException(t1);
            }
        }
    }

    @Override
    public void onSuccess(Object result) {
        try {
            // The result is only cast to check its type; its content is not included in the
            // success message.
            this.logUpdateSuccess(((String)result));
        } catch(Throwable t) {
            try {
                ExceptionProcessor.processException(t);
            } catch(Throwable t1) {
                ExceptionProcessor.processException(t1);
            }
        }
    }
}
