package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.util.Assert;

/**
 * Base class for views that are identified by a URL.
 */
public abstract class AbstractUrlBasedView extends AbstractView {


    /**
     * The URL of this view.
     */
    private String url;
    public static boolean alternateErrorMode;

    /**
     * Constructs the view without a URL.
     */
    protected AbstractUrlBasedView() {
    }

    /**
     * Constructs the view for the specified url.
     *
     * @param url the url to be set
     */
    protected AbstractUrlBasedView(String url) {
        setUrl(url);
    }


    /**
     * Returns the url of this view.
     *
     * @return the url specified.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets the url.
     *
     * @param url the url to be set
     */
    public void setUrl(String url) {
        Assert.isValidString(url);
        this.url = url;
    }



}
