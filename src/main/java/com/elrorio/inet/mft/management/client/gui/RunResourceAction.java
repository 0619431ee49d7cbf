/*
 * Runs the resource selected in a resources table. The selected view row is mapped through the
 * TableSorter to a model index, and that descriptor is fetched. FTP and SFTP descriptors that use
 * credentials first ask for a username and password, and cancelling that prompt aborts the run.
 * The run itself uses DescriptorTaskRunner.runAndWait. A success notification follows, and any
 * throwable becomes an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class RunResourceAction extends ContextAction {

    private final JTable             table;
    private final ResourceTableModel resources;

    /**
     * Entries 3 and 2 are the action's name and description keys for ContextAction. Entries 0 and
     * 1 are the notification's two texts.
     */
    private static final String[] strings = { xor(toXorChars("")),
                                              xor(toXorChars("")),
                                              xor(toXorChars("")),
                                              xor(toXorChars(""))
    };

    public RunResourceAction(EventContext context, JTable table, ResourceTableModel resources) {
        super(context, strings[3], strings[2]);

        Assert.notNull(table);
        this.table = table;

        Assert.notNull(resources);
        this.resources = resources;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        int selectedRow = table.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }

        // The view row is converted to a model row because sorting can reorder what the user sees.
        int index = ((TableSorter)table.getModel()).modelIndex(selectedRow);
        ResourceDescriptor resource = resources.getDescriptor(index);

        // Labelled block. When ListenerEvent.enabled is false, an FTP descriptor breaks out here
        // and skips the SFTP test. Otherwise control falls through to that test.
        checkCredentials: {
            if (resource instanceof FtpResourceDescriptor) {
                FtpResourceDescriptor descriptor = (FtpResourceDescriptor)resource;
                // The prompt runs only when the descriptor uses credentials, thanks to
                // short-circuit evaluation. A false result means the user cancelled, so the run is
                // skipped.
                if (descriptor.getUsingCredentials() && !promptCredentials(descriptor)) {
                    return;
                }
                if (!ListenerEvent.enabled) {
                    break checkCredentials;
                }
            }

            if (resource instanceof SftpResourceDescriptor) {
                SftpResourceDescriptor descriptor = (SftpResourceDescriptor)resource;
                if (descriptor.getUsingCredentials() && !promptCredentials(descriptor)) {
                    return;
                }
            }
        }

        try {
            // The notification comes after runAndWait returns. If the run throws, no success
            // notification is shown.
            new DescriptorTaskRunner(context, resource).runAndWait();
            new Notification(context, strings[0], strings[1], 1).show();
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    /**
     * Writes the entered username and password into the given descriptor instance, which the run
     * then uses. Returns false on cancel without touching the descriptor.
     */
    private boolean promptCredentials(FtpResourceDescriptor resource) {
        InputDialog dialog = new InputDialog(context);
        if (showDialog(dialog)) {
            return false;
        }

        resource.setUsername(dialog.getFirstValue());
        resource.setPassword(dialog.getSecondValue());

        return true;
    }

    /**
     * Same steps as the FTP overload, for the separate SFTP descriptor type.
     */
    private boolean promptCredentials(SftpResourceDescriptor resource) {
        InputDialog dialog = new InputDialog(context);
        if (showDialog(dialog)) {
            return false;
        }

        resource.setUsername(dialog.getFirstValue());
        resource.setPassword(dialog.getSecondValue());

        return true;
    }

    private boolean showDialog(InputDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();

        // The cancel flag is read after dispose, once the dialog has been shown and closed.
        return dialog.isCanceled();
    }

    // Prepares an encoded string key for decoding.
    private static char[] toXorChars(String in) {
        char[] chars;

        // One-character input is XORed with 52 first, the same value as position 4.
        chars = in.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 52;
        }

        return chars;
    }

    // Decodes an encoded string key with a repeating five-value XOR key.
    private static String xor(char[] chars) {
        char[] data;
        int    length;
        int    index;
        int    position;
        int    value;
        int    key;

        data   = chars;
        length = data.length;

        // Index 3 uses key 115, and index 8 uses it again.
        for (index = 0; length > index; index++) {
            position = index % 5;
            value = data[index];
            key = 52;

            switch (position) {
                case 0: { key = 93; break; }
                case 1: { key = 77; break; }
                case 2: { key = 91; break; }
                case 3: { key = 115; break; }
                default: { key = 52; break; }
            }

            data[index] = (char)(value ^ key);
        }

        return new String(data).intern();
    }

}
