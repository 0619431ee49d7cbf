package com.elrorio.inet;

import java.util.Enumeration;
import java.util.Vector;

public class ParameterListParser {

    private static final char QUOTE       = '\"';
    private static final char COMMA       = ',';
    private static final char SEMICOLON   = ';';
    private static final char AT_SIGN     = '@';
    private static final char OPEN_PAREN  = '(';
    private static final char CLOSE_PAREN = ')';
    private Vector entries;

    public ParameterListParser(String paramList) {
        entries = new Vector();
        if (paramList != null) {
            parse(paramList);
        }
    }

    public Enumeration getElements() {
        return entries.elements();
    }

    private void parse(String paramList) {
        char     c;

        char[]    buf             = paramList.toCharArray();
        int       b               = 0;
        boolean   inQuotes        = false;
        boolean   isClosedQuotes  = false;
        boolean   isOpenComment   = false;
        boolean   isClosedComment = false;
        boolean   inEmail         = false;
        StringBuffer sb           = new StringBuffer();
        do {
            if (b >= buf.length) break;
            c = buf[b];
            switch (c) {
                case AT_SIGN: {
                    inEmail = true;
                    sb.append(c);
                    break;
                }
                case COMMA:
                case SEMICOLON: {
                    if (inEmail) {
                        // we are in email address so this comma / semicolon is legitimate
                        if (!inQuotes && !isOpenComment) {
                            // we are not in quotes or comment so its end of email
                            entries.addElement(new EmailValidator(sb.toString().trim()));
                            inQuotes = false;
                            isClosedQuotes = false;
                            isOpenComment = false;
                            isClosedComment = false;
                            inEmail = false;
                            sb = new StringBuffer();
                        } else if (inQuotes && !isClosedQuotes) {
                            // if the quotes is not closed yet, we don't want to end this segement
                            sb.append(c);
                        } else if (isOpenComment && !isClosedComment) {
                            // if the comment is not closed yet, we don't want to end this segement
                            sb.append(c);
                        } else if (inQuotes && isClosedQuotes) {
                            // closed quoted name, e.g. "name, other" <address>
                            entries.addElement(new EmailValidator(sb.toString().trim()));
                            inQuotes = false;
                            isClosedQuotes = false;
                            isOpenComment = false;
                            isClosedComment = false;
                            inEmail = false;
                            sb = new StringBuffer();
                        } else if (isOpenComment && isClosedComment) {
                            // closed comment, e.g. address (comment), next address
                            entries.addElement(new EmailValidator(sb.toString().trim()));
                            inQuotes = false;
                            isClosedQuotes = false;
                            isOpenComment = false;
                            isClosedComment = false;
                            inEmail = false;
                            sb = new StringBuffer();
                        }

                    } else {
                        // no at in this segment so simply continue until next comma or addessr string ends
                        sb.append(c);
                    }
                    break;
                }
                case QUOTE: {
                    if (!inQuotes) {
                        // this is the opening quote
                        inQuotes = true;
                    } else {
                        // this quote is the closing quote
                        isClosedQuotes = true;
                    }
                    sb.append(c);
                    break;
                }
                case OPEN_PAREN: {
                    isOpenComment = true;
                    sb.append(c);
                    break;
                }
                case CLOSE_PAREN: {
                    isClosedComment = true;
                    sb.append(c);
                    break;

                }
                default: {
                    sb.append(c);
                }
            }
            b++;
        }
        while (true);

        // loop has exited at the end of the input
        String finalAddr = sb.toString().trim();
        if (finalAddr.length() > 0) {
            entries.addElement(new EmailValidator(finalAddr));

        }
    }
}
