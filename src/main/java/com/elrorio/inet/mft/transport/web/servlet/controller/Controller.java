package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.servlet.View;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Controller interface.
 */
public interface Controller  {

    /**
     * Handle request.
     *
     * @param inRequest request
     * @param inResponse response
     * @return view
     * @throws Exception if error occurs while handling request
     */
    View handleRequest(HttpServletRequest inRequest, HttpServletResponse inResponse) throws Exception;

}
