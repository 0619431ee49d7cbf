/*
 * Saves a password domain's service descriptor. It runs SetPasswordServiceTask for the target
 * panel's name and descriptor under a TaskPerformer, then asks the panel to update its descriptor.
 * Any failure, whether from the task or from the update, is fired as an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.SetPasswordServiceTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;

class ExecuteTaskAction extends ContextAction {

    private final PasswordDomainPanel target;

    /**
     * Used as: 0 action description, 1 action name, 2 TaskPerformer title.
     */
    private static final String strings[] = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };


    public ExecuteTaskAction(EventContext context, PasswordDomainPanel target) {
        super(context, strings[1], strings[0]);
        Assert.notNull(target);
        this.target = target;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            TaskPerformer taskPerformer = new TaskPerformer((new StringResource(context, strings[2])).toString(), true, new AbstractTask[] {
                new SetPasswordServiceTask(context, target.getName(), target.getServiceDescriptor())
            });
            // The task completes before updateDescriptor runs, so the panel is updated only when
            // the task did not throw.
            taskPerformer.start();
            target.updateDescriptor();
        } catch (Throwable throwable) {
            (new ErrorEvent(context, throwable, true)).fire();
        }
    }

    // Decodes a string constant stored XOR-masked.
    private static char[] toXorChars(String string){
        char chars[] = string.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 'a';
        return chars;
    }

    /**
     * XORs each char in place with a key that repeats every five positions (chosen by i % 5), then
     * returns the interned string.
     */
    private static String xorDecode(char chars[]){
        for (int i = 0; i < chars.length; i++) {
            char key;
            switch (i % 5) {
                case 0: // '\0'
                    key = 'z';
                    break;

                case 1: // '\001'
                    key = '\030';
                    break;

                case 2: // '\002'
                    key = 'U';
                    break;

                case 3: // '\003'
                    key = '\034';
                    break;

                default:
                    key = 'a';
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }

}
