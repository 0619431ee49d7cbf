package com.elrorio.inet;

import com.elrorio.inet.mime.HeaderException;
import com.elrorio.inet.mime.HeaderParameter;
import com.elrorio.inet.mime.MimeEntity;
import com.elrorio.inet.mime.MimeFile;
import com.elrorio.inet.mime.ParameterizedHeader;
import com.elrorio.util.event.Event;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public class MailMessage extends MimeEntity {
    static public int guard;

    /**
     * Create a new MailMessage with the default headers set.
     */
    public MailMessage() throws HeaderException {
        super();
        int guard = MailMessage.guard;
        addHeader(new ParameterizedHeader(stringTable[18], formatCurrentDate()));
        addHeader(new ParameterizedHeader(stringTable[16], stringTable[20]));
        addHeader(new ParameterizedHeader(stringTable[15], newMessageId()));
        addHeader(new ParameterizedHeader(stringTable[2], stringTable[17]));
        ParameterizedHeader ce = new ParameterizedHeader(stringTable[4], stringTable[13]);
        ce.putParameter(new HeaderParameter(stringTable[19], stringTable[14]));
        addHeader(ce);
        if (Event.handledCount != 0) {
            int i = guard + 1;
            MailMessage.guard = i;
        }
    }

    /**
     * Create a new MailMessage.
     *
     * @param subject subject for the message
     * @param from    sender of the message
     */
    public MailMessage(String subject, String from) throws HeaderException {
        this();
        addHeader(new ParameterizedHeader(stringTable[5], subject));
        addHeader(new ParameterizedHeader(stringTable[21], from));
    }

    /**
     * Create a new MailMessage.
     *
     * @param subject subject for the message
     * @param from    sender of the message
     * @param to      header for the recipient
     * @param data    data for the body
     */
    public MailMessage(String subject, String from, String to, String data) throws HeaderException {
        this();
        addHeader(new ParameterizedHeader(stringTable[5], subject));
        addHeader(new ParameterizedHeader(stringTable[21], from));
        addHeader(new ParameterizedHeader(stringTable[11], to));
        setText(data);
    }

    public MailMessage(byte[] data) throws HeaderException {
        super(data);
    }

    /**
     * Converts this object to an array of bytes. The header set by
     * setContentType2 is left out of the result.
     *
     * @return an array of bytes representing this object
     */
    public byte[] toBytes() throws HeaderException {
        if (findHeader(stringTable[22]) != null) {
            MimeEntity me = new MimeEntity(super.toBytes());
            me.removeHeader(stringTable[22]);
            return me.toBytes();
        }
        return super.toBytes();
    }

    /**
     * Sets the content type header to the given name with one parameter.
     * A default parameter value is used when value is null.
     *
     * @param name  value of the content type header
     * @param value value of its parameter, or null for the default
     */
    public void putHeader(String name, String value)
            throws HeaderException {
        ParameterizedHeader h = new ParameterizedHeader(stringTable[4], name);
        if (value == null) {
            h.putParameter(new HeaderParameter(stringTable[19], stringTable[14]));
            if (guard == 0) {
                setHeader(h);
                return;
            }
        }
        h.putParameter(new HeaderParameter(stringTable[19], value));
        setHeader(h);
    }

    /**
     * Set the value for the content type header, with the default parameter value.
     *
     * @param type value of the header to set
     */
    public void setContentType(String type)
            throws HeaderException {
        putHeader(type, null);
    }

    /**
     * Removes all headers of this message.
     */
    public synchronized void removeHeaders() {
        dirty = true;
        headers.removeAllElements();
        headerIndex.clear();
    }

    public String getContentType3() {
        ParameterizedHeader h = findHeader(stringTable[4]);
        if (h == null) return null;
        return h.getQuotedValue();
    }

    /**
     * Add a body part to this message. If this message has no parts yet,
     * its current body is first moved into a part of its own.
     *
     * @param part part to add to this message
     */
    public void addPart(MimeFile part)
            throws HeaderException {
        addPart(part, true);
    }

    public void addPart(MimeFile part, boolean bodyPart)
            throws HeaderException {
        try {
            if (bodyPart) {
                if (!getParts().hasMoreElements()) {
                    ParameterizedHeader ct = findHeader(stringTable[4]);
                    ParameterizedHeader enc = findHeader(stringTable[2]);
                    MimeEntity me = new MimeEntity();
                    me.addHeader(ct);
                    me.addHeader(enc);
                    me.setData(getDecodedData());
                    addPart(me);
                }
                setData(stringTable[0].getBytes(stringTable[1]));
            }
            addPart((MimeEntity) part);
        } catch (UnsupportedEncodingException use) {
            throw new HeaderException(stringTable[3]);
        }
    }

    public Enumeration getParts2()
            throws HeaderException {
        synchronized (this) {
            return collectParts(this).elements();
        }
    }

    private Vector collectParts(MimeEntity me)
            throws HeaderException {
        int guard = this.guard;
        Enumeration enumeration = me.getParts();
        Vector vector = new Vector();
        if (enumeration.hasMoreElements()) {
            do {
                if (!enumeration.hasMoreElements()) {
                    return vector;
                }
                MimeFile mimeFile = selectPart((MimeEntity) enumeration.nextElement());
                if (mimeFile != null)
                    vector.add(mimeFile);
            } while (guard == 0);
        }
        MimeFile mimeFile = selectPart(me);
        if (mimeFile != null)
            vector.add(mimeFile);
        return vector;
    }

    /**
     * Returns the file found in the given entity, or null if there is none.
     */
    private MimeFile selectPart(MimeEntity mimeEntity)
            throws HeaderException {
        int guard = this.guard;
        ParameterizedHeader parameterizedHeader = mimeEntity.findHeader(stringTable[4]);
        contentTypeCheck:
        {
            if (parameterizedHeader != null) {
                String string = parameterizedHeader.getQuotedValue().toLowerCase();
                if (string.equals(stringTable[37])) {
                    Enumeration enumeration = mimeEntity.getParts();
                    while (enumeration.hasMoreElements()) {
                        MimeEntity mimeEntity1 = (MimeEntity) enumeration.nextElement();
                        ParameterizedHeader parameterizedHeader2 = mimeEntity1.findHeader(stringTable[4]);
                        ParameterizedHeader parameterizedHeader3 = mimeEntity1.findHeader(stringTable[38]);
                        if (parameterizedHeader2 != null && !parameterizedHeader2.getQuotedValue().toLowerCase().equals(stringTable[34])) {
                            HeaderParameter headerParameter1 = null;
                            String string1 = null;
                            if (parameterizedHeader3 != null)
                                headerParameter1 = parameterizedHeader3.getParameter(stringTable[31]);
                            if (headerParameter1 != null) {
                                string1 = headerParameter1.getQuotedValue();
                            } else {
                                HeaderParameter headerParameter = parameterizedHeader2.getParameter(stringTable[32]);
                                if (headerParameter != null)
                                    string1 = headerParameter.getQuotedValue();
                            }
                            byte[] decodedData = mimeEntity1.getDecodedData();
                            if (string1 != null)
                                return new MimeFile(string1, decodedData);
                            return new MimeFile(decodedData);
                        }
                        if (guard != 0)
                            break;
                    }
                    if (guard == 0)
                        break contentTypeCheck;
                }
                if (string.equals(stringTable[30]))
                    return new MimeFile(mimeEntity);
                if (string.equals(stringTable[35]) || string.startsWith(stringTable[36]) && parameterizedHeader.getParameter(stringTable[32]) != null)
                    return new MimeFile(mimeEntity);
            }
        }
        parameterizedHeader = mimeEntity.findHeader(stringTable[38]);
        if (parameterizedHeader != null && (parameterizedHeader.getQuotedValue().toLowerCase().equals(stringTable[33]) || parameterizedHeader.getQuotedValue().toLowerCase().equals(stringTable[29]) && parameterizedHeader.getParameter(stringTable[31]) != null))
            return new MimeFile(mimeEntity);
        return null;
    }

    /**
     * Set the quoted value for the sender header.
     *
     * @param from value for the sender of this message
     */
    public void setFrom(String from)
            throws HeaderException {
        setHeader(new ParameterizedHeader(stringTable[21], from));
    }

    public void setFrom(String from, String comment)
            throws HeaderException {
        setHeader(new ParameterizedHeader(stringTable[21], from, comment));
    }

    /**
     * Set the quoted value for the subject header.
     *
     * @param subject value to set the subject to for this message
     */
    public void setSubject(String subject)
            throws HeaderException {
        setHeader(new ParameterizedHeader(stringTable[5], subject));
    }

    public void setSubject(String subject, String comment)
            throws HeaderException {
        setHeader(new ParameterizedHeader(stringTable[5], subject, comment));
    }

    /**
     * Set the quoted value for the reply-to header.
     *
     * @param header the value for the reply-to header
     */
    public void setReplyTo(String header)
            throws HeaderException {
        setHeader(new ParameterizedHeader(stringTable[26], header));
    }

    /**
     * Set the quoted value for the reply-to header.
     *
     * @param from    the value for the reply-to header
     * @param comment the comment value
     */
    public void setReplyTo(String from, String comment)
            throws HeaderException {
        setHeader(new ParameterizedHeader(stringTable[26], from, comment));
    }

    /**
     * Set the quoted value for the header that toBytes() leaves out.
     *
     * @param valueWithComment value of the header
     */
    public void setContentType2(String valueWithComment)
            throws HeaderException {
        setHeader(new ParameterizedHeader(stringTable[22], valueWithComment));
    }

    /**
     * Set the quoted value for the organization header.
     *
     * @param organization value of the header
     * @param comment      the comment value
     */
    public void setOrganization(String organization, String comment)
            throws HeaderException {
        setHeader(new ParameterizedHeader(stringTable[12], organization, comment));
    }

    /**
     * Set the quoted value for the organization header.
     *
     * @param organization value of the header
     */
    public void setOrganization(String organization)
            throws HeaderException {
        setHeader(new ParameterizedHeader(stringTable[12], organization));
    }

    /**
     * Set the quoted value for the recipient header.
     *
     * @param to value of the recipient
     */
    public void setTo(String to)
            throws HeaderException {
        setHeader(new ParameterizedHeader(stringTable[11], to));
    }

    public void setTo(String to, String comment)
            throws HeaderException {
        setHeader(new ParameterizedHeader(stringTable[11], to, comment));
    }

    /**
     * Get the quoted value for the recipient header of this object,
     * or null if no such header.
     *
     * @return quoted value of the recipient header or null if not found
     */
    public String getTo() {
        ParameterizedHeader h = findHeader(stringTable[11]);
        if (h == null) return null;
        return h.getQuotedValue();
    }

    /**
     * Get the quoted value for the sender header of this object,
     * or null if no such header.
     *
     * @return quoted value of the sender header or null if not found
     */
    public String getFrom() {
        ParameterizedHeader h = findHeader(stringTable[21]);
        if (h == null) return null;
        return h.getQuotedValue();
    }

    /**
     * Get the quoted value for the subject header of this object,
     * or null if no such header.
     *
     * @return quoted value of the subject header or null if not found
     */
    public String getSubject() {
        ParameterizedHeader h = findHeader(stringTable[5]);
        if (h == null) return null;
        return h.getQuotedValue();
    }

    /**
     * Get the quoted value for the reply-to header of this
     * object, or null if no such header.
     *
     * @return reply-to header or null if not found
     */
    public String getReplyTo() {
        ParameterizedHeader h = findHeader(stringTable[26]);
        if (h == null) return null;
        return h.getQuotedValue();
    }

    /**
     * Returns the quoted value for the header that toBytes() leaves out,
     * or null if no such header.
     *
     * @return the header value or null if not found
     */
    public String getContentType2() {
        ParameterizedHeader h = findHeader(stringTable[22]);
        if (h == null) return null;
        return h.getQuotedValue();
    }

    /**
     * Returns the quoted value for the date header of this
     * object, or null if no such header.
     *
     * @return the date header or null of not found
     */
    public String getDate() {
        ParameterizedHeader h = findHeader(stringTable[18]);
        if (h == null) return null;
        return h.getQuotedValue();
    }

    /**
     * Returns the quoted value for the organization
     * header of this object, or null if no such header.
     *
     * @return the organization header or null if not found
     */
    public String getOrganization() {
        ParameterizedHeader h = findHeader(stringTable[12]);
        if (h == null) return null;
        return h.getQuotedValue();
    }

    /**
     * Returns the text data of this object.
     *
     * @return the text data as string
     */
    public String getText()
            throws HeaderException {
        String text = null;
        String contentType = getContentType3();
        if (contentType != null
                && (contentType.equalsIgnoreCase(stringTable[24])
                || contentType.equalsIgnoreCase(stringTable[23])
                || contentType.equalsIgnoreCase(stringTable[25])))
            text = findBody(this);
        else
            text = super.getText();
        return text;
    }

    private String findBody(MimeEntity me)
            throws HeaderException {
        int guard = this.guard;
        String string = null;
        Enumeration enumeration = me.getParts();
        if (!enumeration.hasMoreElements()) {
            string = super.getText();
        }
        if (enumeration.hasMoreElements()) {
            MimeEntity entity = (MimeEntity) enumeration.nextElement();
            String string1 = entity.getContentType();
            if (string1 == null) {
                string = entity.getText();
                if (guard == 0) return string;
            }
            if (string1.equalsIgnoreCase(stringTable[24]) || string1.equalsIgnoreCase(stringTable[23]) || string1.equalsIgnoreCase(stringTable[25])) {
                string = findBody(entity);
                if (guard == 0) return string;
            }
            string = entity.getText();
        }
        return string;
    }

    /**
     * Generate a new message id for this email from the current time.
     *
     * @return String containing the new ID.
     */
    private String newMessageId() {
        return new StringBuffer().append(stringTable[27]).append(System.currentTimeMillis()).append(stringTable[28]).toString();
    }

    private String formatCurrentDate() {
        offsetFormat.setPositivePrefix(emptyString);
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        int offsetMinutes = timeZone.getOffset(calendar.get(0),
                calendar.get(1), calendar.get(2),
                calendar.get(5), calendar.get(7),
                ((calendar.get(11) * 60 + calendar.get(12)) * 60 + calendar.get(13)) * 1000
                        + calendar.get(14)) / 60000;
        StringBuffer sb = new StringBuffer();
        sb.append(dateFormat.format(new Date()));
        sb.append(" ");
        sb.append(offsetFormat.format(offsetMinutes / 60 * 100 + offsetMinutes % 60));
        return sb.toString();
    }

    /**
     * Sets this message's priority. Only 1, 3 and 5 are handled;
     * other values are ignored.
     *
     * @param priority 1, 3 or 5
     */
    public void setPriority(int priority) throws HeaderException {
        int guard = this.guard;
        switch (priority) {
            case 1:
                setHeaderValue(stringTable[8], emptyString);
                setHeaderValue(stringTable[7], stringTable[10]);
                if (guard == 0) return;
            case 3:
                setHeaderValue(stringTable[8], emptyString);
                setHeaderValue(stringTable[7], stringTable[9]);
                if (guard == 0) return;
            case 5:
                setHeaderValue(stringTable[8], emptyString);
                setHeaderValue(stringTable[7], stringTable[6]);
                return;
        }
    }

    /**
     * Returns this message's priority: the first number of the numeric
     * priority header if present, else 1, 3 or 5 from the other priority
     * header, and 3 when nothing matches.
     */
    public int getPriority() throws HeaderException {
        int guard = this.guard;
        ParameterizedHeader h = findHeader(stringTable[8]);
        int result = 3;
        int xPriority;

        if (h == null) {
            ParameterizedHeader h2 = findHeader(stringTable[7]);
            if (h2 != null) {
                String importance = h2.getQuotedValue();
                if (importance.equalsIgnoreCase(stringTable[10])) {
                    result = 1;
                    if (guard == 0) return result;
                }
                if (importance.equalsIgnoreCase(stringTable[9])) {
                    result = 3;
                    if (guard == 0) return result;
                }
                if (importance.equalsIgnoreCase(stringTable[6])) {
                    result = 5;
                    if (guard == 0) return result;
                }
                result = 3;
            }
            if (guard == 0) return result;
        }
        try {
            xPriority = Integer.parseInt((new StringTokenizer(h.getQuotedValue())).nextToken());
        }
        catch (Exception e) {
            xPriority = 3;
        }
        return xPriority;
    }

    // Utilities
    private static final String emptyString = "";
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(decodeString(decodeChars("")), Locale.ENGLISH);
    private static final DecimalFormat offsetFormat = new DecimalFormat(decodeString(decodeChars("")));
    private static final TimeZone timeZone = TimeZone.getDefault();

    // Strings
    private static final String[] stringTable =
            {decodeString(decodeChars("")), /*00*/
                    decodeString(decodeChars("")), /*01*/
                    decodeString(decodeChars("")), /*02*/
                    decodeString(decodeChars("")), /*03*/
                    decodeString(decodeChars("")), /*04*/
                    decodeString(decodeChars("")), /*05*/
                    decodeString(decodeChars("")), /*06*/
                    decodeString(decodeChars("")), /*07*/
                    decodeString(decodeChars("")), /*08*/
                    decodeString(decodeChars("")), /*09*/
                    decodeString(decodeChars("")), /*0a*/
                    decodeString(decodeChars("")), /*0b*/
                    decodeString(decodeChars("")), /*0c*/
                    decodeString(decodeChars("")), /*0d*/
                    decodeString(decodeChars("")), /*0e*/
                    decodeString(decodeChars("")), /*0f*/
                    decodeString(decodeChars("")), /*10*/
                    decodeString(decodeChars("")), /*11*/
                    decodeString(decodeChars("")), /*12*/
                    decodeString(decodeChars("")), /*13*/
                    decodeString(decodeChars("")), /*14*/
                    decodeString(decodeChars("")), /*15*/
                    decodeString(decodeChars("")), /*16*/
                    decodeString(decodeChars("")), /*17*/
                    decodeString(decodeChars("")), /*18*/
                    decodeString(decodeChars("")), /*19*/
                    decodeString(decodeChars("")), /*1a*/
                    decodeString(decodeChars("")), /*1b*/
                    decodeString(decodeChars("")), /*1c*/
                    decodeString(decodeChars("")), /*1d*/
                    decodeString(decodeChars("")), /*1e*/
                    decodeString(decodeChars("")), /*1f*/
                    decodeString(decodeChars("")), /*20*/
                    decodeString(decodeChars("")), /*21*/
                    decodeString(decodeChars("")), /*22*/
                    decodeString(decodeChars("")), /*23*/
                    decodeString(decodeChars("")), /*24*/
                    decodeString(decodeChars("")), /*25*/
                    decodeString(decodeChars("")), /*26*/
            };

    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 's';
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++)
            chars[i] ^= (i % 5 == 0 ? '{' :
                    i % 5 == 1 ? 0x0014 :
                            i % 5 == 2 ? 'p' :
                                    i % 5 == 3 ? '?' :
                                            's');
        return (new String(chars)).intern();
    }
}
