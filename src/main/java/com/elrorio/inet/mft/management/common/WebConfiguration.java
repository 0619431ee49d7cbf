package com.elrorio.inet.mft.management.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.util.Arrays;

/**
 * Web configuration is represented here.
 */
public class WebConfiguration {
    private boolean httpEnabled;
    private String  httpAddress;
    private int     httpPort;
    private boolean httpsEnabled;
    private String  httpsAddress;
    private int     httpsPort;
    private String  keyAlias;
    private String[] excludedCiphers; // from https configuration
    private boolean lostPasswordEnabled;

    /**
     * Constructs Web configuration with all defined parameters.
     * 
     * @param httpEnabled enables/disables "http" access
     * @param httpAddress "http" address
     * @param httpPort "http" port
     * @param httpsEnabled enables/disables "https" access
     * @param httpsAddress "https" address
     * @param httpsPort "https" port
     * @param keyAlias key alias
     * @param excludedCiphers list of excluded ciphers from "https" configuration
     * @param lostPasswordEnabled enables/disables lost password feature
     */
    public WebConfiguration(boolean httpEnabled, String httpAddress, int httpPort, boolean httpsEnabled, String httpsAddress, int httpsPort, String keyAlias, String[] excludedCiphers, boolean lostPasswordEnabled) {
        setHttpEnabled(httpEnabled);
        setHttpAddress(httpAddress);
        setHttpPort(httpPort);
        setHttpsEnabled(httpsEnabled);
        setHttpsAddress(httpsAddress);
        setHttpsPort(httpsPort);
        setKeyAlias(keyAlias);
        setExcludedCiphers(excludedCiphers);
        setLostPasswordEnabled(lostPasswordEnabled);
    }

    public WebConfiguration(WebConfiguration config) {
        this(config.getHttpEnabled(), 
             config.getHttpAddress(), 
             config.getHttpPort(), 
             config.getHttpsEnabled(), 
             config.getHttpsAddress(), 
             config.getHttpsPort(), 
             config.getKeyAlias(), 
             config.getExcludedCiphers(),
             config.getLostPasswordEnabled());
    }

    /**
     * Constructs default Web configuration
     */
    public WebConfiguration() {
        this(false, "", 80, false, "", 443, "", null, true);
    }

    /**
     * @return is "http" enabled
     */
    public boolean getHttpEnabled() {
        return httpEnabled;
    }

    /**
     * @param httpEnabled enables or disables "http" access
     */
    public void setHttpEnabled(boolean httpEnabled) {
        this.httpEnabled = httpEnabled;
    }

    /**
     * @return "http" address
     */
    public String getHttpAddress() {
        return httpAddress;
    }

    /**
     * @param httpAddress "http" address, must not be null
     */
    public void setHttpAddress(String httpAddress) {
        Assert.notNull(httpAddress);
        this.httpAddress = httpAddress;
    }

    /**
     * @return "http" port
     */
    public int getHttpPort() {
        return httpPort;
    }

    /**
     * @param httpPort "http" port, from 1 to 65535
     */
    public void setHttpPort(int httpPort) {
        Assert.inRangeInclusive(httpPort, 1L, 65535L, portRangeMessage);
        this.httpPort = httpPort;
    }

    /**
     * @return is "https" enabled
     */
    public boolean getHttpsEnabled() {
        return httpsEnabled;
    }

    /**
     * @param httpsEnabled enables or disables "https" access
     */
    public void setHttpsEnabled(boolean httpsEnabled) {
        this.httpsEnabled = httpsEnabled;
    }

    /**
     * @return "https" address
     */
    public String getHttpsAddress() {
        return httpsAddress;
    }

    /**
     * @param httpsAddress "https" address, must not be null
     */
    public void setHttpsAddress(String httpsAddress) {
        Assert.notNull(httpsAddress);
        this.httpsAddress = httpsAddress;
    }

    /**
     * @return "https" port
     */
    public int getHttpsPort() {
        return httpsPort;
    }

    /**
     * @param httpsPort "https" port, from 1 to 65535
     */
    public void setHttpsPort(int httpsPort) {
        Assert.inRangeInclusive(httpsPort, 1L, 65535L, portRangeMessage);
        this.httpsPort = httpsPort;
    }

    /**
     * @return key alias 
     */
    public String getKeyAlias() {
        return keyAlias;
    }

    /**
     * @param keyAlias key alias
     */
    public void setKeyAlias(String keyAlias) {
        this.keyAlias = keyAlias;
    }

    /**
     * @return list of excluded ciphers from "https" configuration
     */
    public String[] getExcludedCiphers() {
        return excludedCiphers;
    }

    /**
     * @param excludedCiphers list of excluded ciphers from "https" configuration
     */
    public void setExcludedCiphers(String[] excludedCiphers) {
        this.excludedCiphers = excludedCiphers;
    }

    /**
     * @return is lost password enabled
     */
    public boolean getLostPasswordEnabled() {
        return lostPasswordEnabled;
    }

    /**
     * @param lostPasswordEnabled sets whether or not to enable lost password
     */
    public void setLostPasswordEnabled(boolean lostPasswordEnabled) {
        this.lostPasswordEnabled = lostPasswordEnabled;
    }

    /**
     * @param o object to compare with
     * @return true if this object is the same as the object argument; false otherwise
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WebConfiguration that = (WebConfiguration) o;

        if (httpEnabled != that.httpEnabled) return false;
        if (httpPort != that.httpPort) return false;
        if (httpsEnabled != that.httpsEnabled) return false;
        if (httpsPort != that.httpsPort) return false;
        if (!Arrays.equals(excludedCiphers, that.excludedCiphers)) return false;
        if (httpAddress != null ? !httpAddress.equals(that.httpAddress)
            : that.httpAddress != null) return false;
        if (httpsAddress != null ? !httpsAddress.equals(that.httpsAddress)
            : that.httpsAddress != null) return false;
        if (keyAlias != null ? !keyAlias.equals(that.keyAlias)
            : that.keyAlias != null) return false;
        if (lostPasswordEnabled != that.lostPasswordEnabled) return false;

        return true;
    }

    /**
     * @return hash code for this object
     */
    public int hashCode() {
        boolean flag = ManagerMsg.flag;
        int result;
        result = (httpEnabled ? 1 : 0);
        result = 31 * result + ((httpAddress != null) ? httpAddress.hashCode() : 0);
        result = 31 * result + httpPort;
        result = 31 * result + (httpsEnabled ? 1 : 0);
        result = 31 * result + ((httpsAddress != null) ? httpsAddress.hashCode() : 0);
        result = 31 * result + httpsPort;
        result = 31 * result + ((keyAlias != null) ? keyAlias.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(excludedCiphers);
        result = 31 * result + (lostPasswordEnabled ? 1 : 0);
        if (flag) {
            int counter = Event.counter;
            counter++;
            Event.counter = counter;
        }
        return result;
    }

    private static final String portRangeMessage = xorDecode(toCharBuffer(""));

    private static char[] toCharBuffer(String str) {
        char[] b = str.toCharArray();
        if (b.length == 1)
            b[0] = (char) (b[0] ^ 33);
        return b;
    }

    private static String xorDecode(char[] data) {
        char[] key = new char[] {
            118, 46, 101, 95, 33
        };
        for (int i = 0, imax = data.length; i < imax; ++i) {
            data[i] = (char) (data[i] ^ key[i % key.length]);
        }
        
        return new String(data).intern();
    }
}
