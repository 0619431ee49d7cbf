/*
 * Turns a ReportTableModel into one markup string. toHtml appends an optional title, then the
 * output of renderCaption, renderHeaders and renderRows in that order, framing each piece with
 * fixed fragments from the static strings table. Model text goes through escapeHtml, but the
 * renderer's own title and rowHeader are appended as given.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

public class HtmlTableRenderer {

    private String title;
    /**
     * Added only to rows with an even index, so with five rows it appears on rows 0, 2 and 4; null
     * turns it off, as a null title skips the title fragment.
     */
    private String rowHeader;
    
    /**
     * Built once at class load, each entry passing through xorChars and then xorString; the render
     * methods pick entries by fixed index.
     */
    private static final String[] strings = new String[] {
        xorString(xorChars("")), 
        xorString(xorChars("")), 
        xorString(xorChars("")), 
        xorString(xorChars("")), 
        xorString(xorChars("")), 
        xorString(xorChars("")), 
        xorString(xorChars("")), 
        xorString(xorChars("")), 
        xorString(xorChars("")), 
        xorString(xorChars("")), 
        xorString(xorChars("")), 
        xorString(xorChars("")), 
    };
    
    public HtmlTableRenderer() {
        this(null, null);
    }
    
    public HtmlTableRenderer(String title) {
        this(title, null);
    }
    
    
    
    public HtmlTableRenderer(String title, String rowHeader) {
        this.title = title;
        this.rowHeader = rowHeader;
    }

    public String toHtml(ReportTableModel model) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[11]);
        if(this.title != null) {
            buffer.append(strings[9]).append(this.title).append("");    
        }
        buffer.append("");
        buffer.append(this.renderCaption(model));
        buffer.append(this.renderHeaders(model));
        buffer.append(this.renderRows(model));
        buffer.append(strings[10]);
        return buffer.toString();
    }

    private String renderCaption(ReportTableModel model) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[5]);
        // A null model title comes back null from escapeHtml, and StringBuffer appends it as the
        // text "null".
        buffer.append(escapeHtml(model.getTitle()));
        buffer.append(strings[4]);
        return buffer.toString();
    }

    private String renderHeaders(ReportTableModel model) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[1]);
        // There is one header cell per column, and column i takes its label from getRowLabel(i).
        for(int i = 0, len = model.getColumnCount(); i < len; i++) {
            buffer.append(strings[2]);
            buffer.append(escapeHtml(model.getRowLabel(i)));
            buffer.append(strings[0]);            
        }
        buffer.append(strings[3]);
        return buffer.toString();
    }

    private String renderRows(ReportTableModel model) {
        StringBuffer buffer = new StringBuffer();
        for(int i = 0, rows = model.getRowCount(); i < rows; i++) {
            buffer.append(strings[7]);
            
            if(this.isEvenRow(i) && this.rowHeader != null) {
                buffer.append(strings[9]).append(this.rowHeader).append("");
            }
            buffer.append("");
            
            // Every row emits getColumnCount cells, so the model must answer getCellValue for
            // every row and column index below those counts.
            for(int j = 0, cols = model.getColumnCount(); j < cols; j++) {
                buffer.append(strings[6]);
                buffer.append(escapeHtml(model.getCellValue(i, j)));
                buffer.append(strings[8]);
            }
            buffer.append(strings[3]);
        }
        return buffer.toString();
    }

    private boolean isEvenRow(int row) {
        return row % 2 == 0;
    }

    /**
     * Walks the text once, replacing &, <, >, double quote and single quote with entities and
     * copying every other character, so "a<b" becomes "a&lt;b". The buffer grows past its initial
     * size as entities are added, and null input returns null.
     */
    private static String escapeHtml(String text) {
        if(text == null) {
            return null;
        }
        StringBuffer buffer = new StringBuffer(text.length());
        for(int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch(c) {
            case '&': buffer.append("&amp;"); break;
            case '<': buffer.append("&lt;"); break;
            case '>': buffer.append("&gt;"); break;
            case '"': buffer.append("&quot;"); break;
            case '\'': buffer.append("&#39;"); break;
            default: buffer.append(c); break;
            }
        }
        return buffer.toString();
    }

    // Decodes an obfuscated string literal (first step).
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        // Only a one-character input gets this extra XOR with 14, and xorString then applies its
        // index-0 key of 73 to the same character; longer inputs pass through unchanged.
        if(chars.length == 1) {
            chars[0] ^= 14;
        }
        return chars;
    }
    
    // Decodes an obfuscated string literal (second step).
    private static String xorString(char[] chars) {
        // The key cycles with i % 5 through 73, 93, 35, 72 and 14, so index 7 gives 7 % 5 = 2 and
        // key 35; because XOR undoes itself, applying the same keys twice restores the input.
        for(int i = 0; i < chars.length; i++) {
            switch(i % 5) {
            case 0:
                chars[i] ^= 73;
                break;
            case 1:
                chars[i] ^= 93;
                break;
            case 2:
                chars[i] ^= 35;
                break;
            case 3:
                chars[i] ^= 72;
                break;
            default:
                chars[i] ^= 14;
                break;
            }
        }
        return new String(chars).intern();
    }
}
