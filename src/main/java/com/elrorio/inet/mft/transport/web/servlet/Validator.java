package com.elrorio.inet.mft.transport.web.servlet;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;

/**
 * Checks a WebMsg and, since validate returns nothing, reports its outcome through the supplied
 * ResponseResult.
 */
public interface Validator {

    void validate(WebMsg inWebMsg, ResponseResult inResult);
}
