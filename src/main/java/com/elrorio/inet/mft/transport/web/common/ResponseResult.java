/*
 * Records the outcome of handling a request as either a message key with format parameters or a
 * plain text, plus a success flag. setKey and setText each overwrite the flag but leave the other
 * message form as it was.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.Assert;

public class ResponseResult {

    private static final Object[] EMPTY_PARAMS = new Object[0];

    private String key;
    private Object[] params;
    private String text;
    private boolean success;
    public static int controlCounter;

    /**
     * A fresh result counts as a success with no message, so isError stays false until an error
     * key or text is set.
     */
    public ResponseResult() {
        key = null;
        params = EMPTY_PARAMS;
        text = null;
        success = true;
    }

    public String getKey() {
        return key;
    }

    public void setErrorKey(String key) {
        setKey(key, EMPTY_PARAMS, false);
    }

    public void setErrorKey(String key, Object param) {
        setErrorKey(key, new Object[]{param});
    }

    public void setErrorKey(String key, Object[] params) {
        setKey(key, params, false);
    }

    public void setSuccessKey(String key) {
        setKey(key, EMPTY_PARAMS, true);
    }

    public void setSuccessKey(String key, Object param) {
        setSuccessKey(key, new Object[]{param});
    }

    public void setSuccessKey(String key, Object[] params) {
        setKey(key, params, true);
    }

    /**
     * Checks the key with Assert.isValidString and the params with Assert.notNull. The convenience
     * setters pass EMPTY_PARAMS or a one-element array.
     */
    public void setKey(String key, Object[] params, boolean success) {
        Assert.isValidString(key);
        Assert.notNull(params);

        this.key = key;
        this.params = params;
        this.success = success;
    }

    public Object[] getParams() {
        return params;
    }

    public String getText() {
        return text;
    }

    public void setText(String text, boolean success) {
        Assert.isValidString(text);
        this.text = text;
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }


    public boolean isError() {
        return !success && (key != null || text != null);
    }

    public boolean isPlainText() {
        return text != null;
    }
}
