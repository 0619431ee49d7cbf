/*
 * Models a read-only two-column table of license details. loadRows runs once from the constructor,
 * fetches the license from WebConfigurationProvider and fills four label/value rows, localizing
 * labels through StringResource. The rows array never changes afterwards, so getRowCount always
 * returns 4 and getValueAt reads straight from it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.resources.StringResource;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.table.AbstractTableModel;

public class LicenseTableModel extends AbstractTableModel
{
    private static final String typeLabel;
    private static final String expirationLabel;
    private static final String ownerLabel;
    private static final String hostLabel;
    private static final String[] columnNames;
    private static final String dateFormatPattern;
    private static final String noHostText;
    private static final String neverExpiresText;
    public static int updateCount;
    static
    {
       typeLabel = xorDecode(toXorChars(""));
       expirationLabel = xorDecode(toXorChars(""));
       ownerLabel = xorDecode(toXorChars(""));
       hostLabel = xorDecode(toXorChars(""));
        columnNames = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
       dateFormatPattern = xorDecode(toXorChars(""));
        noHostText = xorDecode(toXorChars(""));
        neverExpiresText = xorDecode(toXorChars(""));
    }

    private final EventContext context;
    private final Object[][] rows;


    public LicenseTableModel(EventContext contextA)
    {
        super();

        {
            // Checked before loadRows, because loading uses the context.
            Assert.notNull(contextA);
            context = contextA;
        }

        rows = loadRows();
    }

    //
    // TableModel
    //


    public int getRowCount()
    {
        return rows.length;
    }


    public int getColumnCount()
    {
        return columnNames.length;
    }


    public String getColumnName(int column)
    {
        // Header text is looked up through StringResource on every call instead of being cached.
        return new StringResource(context, columnNames[column]).toString();
    }


    public Object getValueAt(int row, int column)
    {
        return rows[row][column];
    }


    //
    // Implementation
    //

    private Object[][] loadRows()
    {
        // Allocated before the try so that a failure still returns four rows. Cells not yet filled
        // stay null: if getLicense throws, all eight cells are null and four blank rows show.
        Object[][] rowsA = new Object[4][2];

        try
        {
            License licenseA = WebConfigurationProvider.load(context).getLicense();

            rowsA[0][0] = new StringResource(context, ownerLabel).toString();
            rowsA[0][1] = licenseA.getOwner();
            rowsA[1][0] = new StringResource(context, typeLabel).toString();
            rowsA[1][1] = licenseA.getType();
            rowsA[2][0] = new StringResource(context, hostLabel).toString();
            // A null host is shown as the localized no-host text.
            rowsA[2][1] = licenseA.getHost() != null ? licenseA.getHost() : new StringResource(context, noHostText).toString();
            rowsA[3][0] = new StringResource(context, expirationLabel).toString();

            {
                // The date pattern is applied with the locale of the target returned by
                // dispatching a SelectionEvent.
                DateFormat formatA = new SimpleDateFormat(dateFormatPattern, new SelectionEvent(context).dispatch().getTarget().getLocale());

                // A null expiration date is shown as the localized never-expires text instead of a
                // formatted date.
                rowsA[3][1] = licenseA.getExpirationDate() != null ? formatA.format(licenseA.getExpirationDate()) : new StringResource(context, neverExpiresText).toString();
            }
        }
        catch (Throwable errorA)
        {
            // Any Throwable is reported through an ErrorEvent and not rethrown, so the constructor
            // always completes with a rows array.
            new ErrorEvent(context, errorA, true).fire();
        }

        return rowsA;
    }

    private static char[] toXorChars(String value)
    {
        char[] chars = value.toCharArray();

        // Only a one-char input gets an extra XOR with a fixed key.
        if (chars.length == 1)
        chars[0] = (char) (11 ^ chars[0]);

        return chars;
    }

    private static String xorDecode(char[] chars)
    {
        for (int i = 0, length = chars.length; i < length; i++)
        chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 37 : i % 5 == 1 ? 32 : i % 5 == 2 ? 117 : i % 5 == 3 ? 73 : 11));

        return new String(chars).intern();
    }
}
