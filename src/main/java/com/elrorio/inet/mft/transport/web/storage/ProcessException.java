/*
 * Checked exception carrying an optional error key, which setupResult copies onto a
 * ResponseResult; a null key leaves the result untouched. The one-argument constructor sets no
 * message.
 */
package com.elrorio.inet.mft.transport.web.storage;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;

class ProcessException extends Exception {
    
    private final String errorKey;

    public ProcessException( String message,  String errorKey) {
        super(message);
        this.errorKey = errorKey;
    }

    public ProcessException( String errorKey) {
        this.errorKey = errorKey;
    }

    public String getErrorKey() {
        return errorKey;
    }

    public void setupResult( ResponseResult result) {
        if ( errorKey != null)  {
            result.setErrorKey( errorKey) ;
        }
    }
}
