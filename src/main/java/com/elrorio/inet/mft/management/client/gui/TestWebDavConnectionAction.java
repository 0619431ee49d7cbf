package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.WebDavResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

/**
 * A <code>ContextAction</code> to test the connection of a
 * <code>WebDavResourceEditor</code>.  If a connection is made, a confirmation
 * dialog is shown.  Any errors are handled by the default error handling
 * mechanism.
 */
final class TestWebDavConnectionAction extends ContextAction {

    private final WebDavResourceEditor propertiesPanel;

    // Not used by this action.
    private static final String EXTRA_TEXT = xorDecode(xorChars((  "" )));
    // Not used by this action.
    private static final String SPARE_TEXT = xorDecode(xorChars((  "" )));
    private static final String DESCRIPTION = xorDecode(xorChars((  "" )));
    private static final String SUCCESS_TITLE = xorDecode(xorChars((  "" )));
    private static final String SUCCESS_MESSAGE = xorDecode(xorChars((  "" )));
    private static final String NAME = xorDecode(xorChars((  "" )));

    /**
     * Creates a new instance of this action.
     * @param context event context to use
     * @param propertiesPanel the <code>WebDavResourceEditor</code> to test
     * a connection for.
     */
    public TestWebDavConnectionAction( EventContext context, WebDavResourceEditor propertiesPanel ) {
        super(context, NAME, DESCRIPTION);
        Assert.notNull( propertiesPanel );
        this.propertiesPanel = propertiesPanel;
    }

    /**
     * Tests the connection described by the editor.
     */
    public void actionPerformed( ActionEvent ev ) {
        // first check that the propertiesPanel contains correct data.
        if ( !this.propertiesPanel.isCorrect() ) {
            return;
        }

        // show an InputDialog if the user is intended to use
        // a username and password value.
        WebDavResourceDescriptor dav = ( WebDavResourceDescriptor ) this.propertiesPanel.getResource();
        if ( dav.getUsingCredentials() ) {
            InputDialog inputDialog = new InputDialog( this.context );
            boolean isCanceled = isDialogCancelled( inputDialog );

            if ( isCanceled ) {
                return;
            }

            String username = inputDialog.getFirstValue();
            String password = inputDialog.getSecondValue();

            dav.setUsername(username);
            dav.setPassword(password);
        }

        // test the connection, monitoring for any errors.
        try {
            DescriptorTaskRunner task = new DescriptorTaskRunner( this.context, dav);
            task.runAndWait();

            Notification notification
                    = new Notification( this.context, SUCCESS_TITLE, SUCCESS_MESSAGE, 1);

            notification.show();
        } catch ( Throwable t ) {
            ErrorEvent event = new ErrorEvent( this.context, t, true);
            event.fire();
        }
    }

    private boolean isDialogCancelled( InputDialog inputDialog ) {
        inputDialog.setVisible( true );
        inputDialog.dispose();

        return inputDialog.isCanceled();
    }

    private static char[] xorChars(String s) {
        final char[] c = s.toCharArray();

        if (c.length == 1) {
            c[0] ^= '1';
        }
        return c;
    }

    private static String xorDecode(final char[] chars) {
        final int length = chars.length;

        char[] decoded = chars;
        for (int i = 0; i < length; i++) {
            final char current = decoded[i];
            final char key;
            switch (i % 5) {

                case 0 :
                    key = (char)114;
                    break;

                case 1 :
                    key = (char)32;
                    break;

                case 2 :
                    key = (char)17;
                    break;

                case 3 :
                    key = (char)41;
                    break;

                default :
                    key = (char)49;
                    break;
            }
            decoded[i] = (char)(current ^ key);
        }
        return new String(decoded).intern();
    }
}
