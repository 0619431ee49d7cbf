package com.elrorio.util.gui.tools;

import static org.junit.Assert.*;

import javax.swing.JCheckBox;
import javax.swing.JTextField;
import org.junit.Test;

public class ControllersTest {

    @Test
    public void checkBoxEnablesOrDisablesItsFields() {
        JCheckBox useProxy = new JCheckBox();
        JTextField host = new JTextField();
        JTextField port = new JTextField();
        new EnablingController(useProxy, host, port);
        assertFalse(host.isEnabled());
        useProxy.setSelected(true);
        assertTrue(host.isEnabled());
        assertTrue(port.isEnabled());

        JCheckBox anonymous = new JCheckBox();
        JTextField user = new JTextField();
        anonymous.addChangeListener(new DisablingController(anonymous, user));
        assertTrue(user.isEnabled());
        anonymous.setSelected(true);
        assertFalse(user.isEnabled());
    }
}
