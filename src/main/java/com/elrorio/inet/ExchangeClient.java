/*
 * Describes one remote path through its host string and secure flag, and after connect holds the
 * attributes read from the reply. connect requires a host and clears earlier results. It then
 * sends a PathPacket when secure is set, or a PathMessage2 otherwise, through the given
 * ProtocolClient. A reply of exactly the class loaded from the table fills in size, permission
 * code, directory flag and modification time. Any other reply is turned into a TransferException.
 * Each result stays null when the reply's flags do not carry it.
 */
package com.elrorio.inet;

import com.elrorio.inet.file.FileType;
import com.elrorio.inet.session.ExceptionFactory;
import com.elrorio.inet.session.MismatchException;
import com.elrorio.inet.session.Packet;
import com.elrorio.inet.session.ProtocolClient;
import com.elrorio.inet.session.TransferException;
import com.elrorio.util.Assert;

import java.util.Date;

public class ExchangeClient implements Connection2 {

    protected String host;
    protected boolean secure;
    /**
     * Set only when the reply's option1 flag is on.
     */
    protected Long size;
    /**
     * Set together with flag, and only when option3 is on.
     */
    protected Integer code;
    /**
     * Set only when option4 is on.
     */
    protected Date lastModified;
    protected Boolean flag;
    /**
     * Lazily loaded classes compared against the reply's class, cached after first use.
     */
    static Class responseClass;
    static Class errorClass;
    private static final String[] strings = {
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars(""))};

    public String getHost() {
        return this.host;

    }

    public void setHost(String host) {
        Assert.isValidString(host);
        this.host = host;
    }

    public boolean isSecure() {
        return this.secure;

    }

    public void setSecure(boolean secure) {
        this.secure = secure;

    }

    public Long getSize() {
        return this.size;

    }

    public Integer getCode() {
        return this.code;

    }

    public Date getLastModified() {
        return this.lastModified;

    }

    public Boolean getFlag() {
        return this.flag;

    }

    public boolean isConnected() {
        // True only when a host has been set; it reflects no network state.
        return this.host != null;

    }

    public void connect(ProtocolClient client) throws TransferException {
        // Fails with the table's third string when no host is set.
        Assert.isValidState(this.isConnected(), strings[2]);
        // Clearing before the send means a failed connect leaves all results null instead of
        // keeping earlier values.
        this.clearResults();
        Packet request = this.createRequest();
        Packet response = client.send(request);
        if (!this.isExpectedResponse(response)) {
            throw this.buildFailure(request, response);
        }

        this.readAttributes(response);

    }

    protected void clearResults() {
        this.size = null;
        this.code = null;
        this.lastModified = null;
        this.flag = null;

    }

    protected Packet createRequest() {
        return this.secure ? new PathPacket(this.host) : new PathMessage2(this.host);

    }

    protected boolean isExpectedResponse(Packet response) {

        // Compares classes exactly, so a subclass of the expected class is not accepted.
        return response.getClass().equals(responseClass == null ? (responseClass = loadClass(strings[0])) :
                responseClass);

    }

    protected void readAttributes(Packet response) {
        // Casts the reply to AttributesMessage after connect has accepted its class.
        FileAttributes2 attrs = ((AttributesMessage) response).getAttrs();
        if (attrs.getFlags().getOption1()) {
            this.size = new Long(attrs.getSize());
        }

        if (attrs.getFlags().getOption3()) {
            int owner = attrs.getExtra().getOwnerBits().toBits();
            int group = attrs.getExtra().getGroupBits().toBits();
            int others = attrs.getExtra().getOtherBits().toBits();
            // one decimal digit per permission class
            this.code = new Integer(owner * 100 + group * 10 + others);
            // True only when the extra attributes report FileType.directory.
            this.flag = new Boolean(attrs.getExtra().getType() == FileType.directory);
        }

        if (attrs.getFlags().getOption4()) {
            // Converts seconds to milliseconds. For example, 1000 becomes 1,000,000.
            this.lastModified = new Date(attrs.getModifiedTime() * 1000L);
        }

    }

    protected TransferException buildFailure(Packet request, Packet response) {
        if (response.getClass().equals(errorClass == null ? (errorClass = loadClass(strings[1])) :
                errorClass)) {
            // An error-class reply is mapped through ExceptionFactory using its status and the
            // host; any other unexpected reply becomes a MismatchException holding both packets.
            return ExceptionFactory.exceptionForCode((StatusMessage) response, this.host);

        }

        return new MismatchException(request, response);

    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);

        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(ex);
        }

    }

    /**
     * A one-character input is XORed with 75; other lengths come back as is.
     */
    private static char[] encodeChars(String text) {
        char[] p = text.toCharArray();
        if (p.length == 1) {
            p[0] ^= 75;
        }

        return p;

    }

    // XORs the characters with a repeating five-value key
    private static String decodeChars(char[] p) {
        int length = p.length;
        int xor;
        char[] array = p;
        for (int i = 0; length > i; ++i) {
            char[] array2 = array;
            int n = i;
            char c = array[i];
            // Key is chosen by i % 5. For example, index 8 uses 27.
            switch (i % 5) {

                case 0:
                    xor = (char) 98;
                    break;

                case 1:
                    xor = (char) 41;
                    break;

                case 2:
                    xor = (char) 82;
                    break;

                case 3:
                    xor = (char) 27;
                    break;

                default:
                    xor = (char) 75;
            }
            array2[n] = (char) (c ^ xor);
            length = p.length;
        }

        String s = new String(array).intern();
        String s2 = s;

        return s2;

    }

}
