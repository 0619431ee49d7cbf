package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.event.CommonEventContext;
import org.junit.Test;

import static org.junit.Assert.*;

/** The client's settings for reaching the management server. */
public class ManagerConnectionPanelTest {

    @Test
    public void settingsComeBackAsTheyWereShown() {
        ManagerConnectionPanel panel = new ManagerConnectionPanel(new CommonEventContext(), true);
        panel.setConfiguration(new ManagerConfiguration("manager.test", 4444, "secret", 3 * 60000L, true));

        ManagerConfiguration saved = panel.getConfiguration();
        assertEquals("manager.test", saved.getHost());
        assertEquals(4444, saved.getPort());
        assertEquals("secret", saved.getPassword());
        assertEquals(3 * 60000L, saved.getConnectionTimeout());
        assertTrue(saved.getDebug());
        assertTrue(panel.isCorrect());
    }

    @Test
    public void noSettingsLeavesTheFieldsAsTheyAre() {
        ManagerConnectionPanel panel = new ManagerConnectionPanel(new CommonEventContext(), false);
        panel.setConfiguration(new ManagerConfiguration(" manager.test ", 4444, "secret", 60000L, false));
        panel.setConfiguration(null);
        panel.setSecure(true);

        assertEquals("manager.test", panel.getConfiguration().getHost());
        assertFalse(panel.isSecureSelected());
    }
}
