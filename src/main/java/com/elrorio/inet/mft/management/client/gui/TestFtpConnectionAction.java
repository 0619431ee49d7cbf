/*
 * Tests an FTP resource as it is currently entered in an FtpResourcePanel. It does nothing when
 * the panel reports invalid input. If the resource uses credentials, it first asks for a user name
 * and password in an InputDialog and writes them into the descriptor, stopping if the user
 * cancels. It then runs a DescriptorTaskRunner on the descriptor and waits. A normal return shows
 * a success notification, while any Throwable is fired as an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

final class TestFtpConnectionAction extends ContextAction {
    private static final String nameKey;
    private static final String descriptionKey;
    private static final String messageKey = decode(prepare(""));
    private static final String titleKey;
    private static final String successTitleKey;
    private static final String errorTitleKey;

    /**
     * Supplies both the validity check and the resource to test. getResource must return an
     * FtpResourceDescriptor, since actionPerformed casts it.
     */
    private final FtpResourcePanel selection;

    static {
        descriptionKey = decode(prepare(""));
        titleKey = decode(prepare(""));
        errorTitleKey = decode(prepare(""));
        nameKey = decode(prepare(""));
        successTitleKey = decode(prepare(""));
    }

    public TestFtpConnectionAction(EventContext context, FtpResourcePanel selection) {
        super(context, nameKey, descriptionKey);
        Assert.notNull(selection);
        this.selection = selection;
    }

    public void actionPerformed(ActionEvent event) {
        if (!selection.isCorrect()) {
            return;
        }
        FtpResourceDescriptor descriptor = (FtpResourceDescriptor) selection.getResource();
        if (descriptor.getUsingCredentials()) {
            InputDialog dialog = new InputDialog(context);
            if (askCredentials(dialog)) {
                return;
            }
            // The typed values are set on the descriptor returned by getResource before the test
            // runs, so the test uses them.
            descriptor.setUsername(dialog.getFirstValue());
            descriptor.setPassword(dialog.getSecondValue());
        }
        try {
            new DescriptorTaskRunner(context, descriptor).runAndWait();
            // Reached only when runAndWait returns without throwing.
            new Notification(context, successTitleKey, messageKey, 1).show();
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    /**
     * Returns true when the user cancelled. The typed values are read from the dialog by the
     * caller after dispose has been called.
     */
    private boolean askCredentials(InputDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    // First step of decoding an obfuscated string constant.
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x27;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 39;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
