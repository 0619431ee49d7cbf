/*
 * Forwards item selection changes from a template selector to the owning account edit panel,
 * passing the event's item, cast to AccountTemplate, to the panel's static applyTemplate method.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccountTemplate;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class AccountTemplateListener implements ItemListener {

        private final AccountEditPanel2 owner;

        AccountTemplateListener(AccountEditPanel2 owner) {
            this.owner = owner;
        }

        public void itemStateChanged(ItemEvent e) {
            AccountEditPanel2.applyTemplate(owner,
                          (AccountTemplate) e.getItem());
        }

    }
