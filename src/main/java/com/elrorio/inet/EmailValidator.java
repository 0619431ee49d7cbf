package com.elrorio.inet;

/**
 * One mail address of an address list, as <code>personal &lt;address&gt;</code>,
 * <code>address (personal)</code> or a bare address, with a check of its form.
 */
public class EmailValidator {

    private final String address;
    private final String personal;

    public EmailValidator(String text) {
        String s = text.trim();
        int open = s.lastIndexOf('<');
        int close = s.lastIndexOf('>');
        if (open >= 0 && close > open) {
            address = s.substring(open + 1, close).trim();
            personal = open > 0 ? s.substring(0, open).trim() : null;
        } else {
            int paren = s.indexOf('(');
            int end = s.lastIndexOf(')');
            if (paren >= 0 && end > paren) {
                address = (s.substring(0, paren) + s.substring(end + 1)).trim();
                personal = s.substring(paren + 1, end).trim();
            } else {
                address = s;
                personal = null;
            }
        }
    }

    public String getAddress() {
        return address;
    }

    public String getPersonal() {
        return personal;
    }

    /**
     * @return whether the address has a local part and a domain of dotted labels
     */
    public boolean isValid() {
        int at = address.indexOf('@');
        if (at <= 0 || at != address.lastIndexOf('@') || at == address.length() - 1) {
            return false;
        }
        for (int i = 0; i < address.length(); i++) {
            char c = address.charAt(i);
            if (c <= ' ' || c == '<' || c == '>' || c == '(' || c == ')' || c == ',' || c == ';') {
                return false;
            }
        }
        String domain = address.substring(at + 1);
        return !domain.startsWith(".") && !domain.endsWith(".") && domain.indexOf("..") < 0;
    }

}
