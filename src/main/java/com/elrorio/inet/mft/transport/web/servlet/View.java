/*
 * Declares a view that gathers model values through addObject and addModel, each returning a View
 * so calls can be chained, and then writes itself to the HTTP response in render.
 */
package com.elrorio.inet.mft.transport.web.servlet;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface View {

    public View addObject(String inName, Object inValue);

    public View addObject(Object inValue);

    public View addModel(Map inModel);

    public void render(HttpServletRequest inRequest, HttpServletResponse inResponse);
}
