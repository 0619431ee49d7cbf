package com.elrorio.inet.mft.management.client;

import com.elrorio.util.gui.tools.ThemeInfo;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.IOException;

import static org.junit.Assert.*;

/** The GUI client's stored preferences: a theme is found by its name, whatever its case. */
public class PreferencesStoreTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ThemeInfo[] themes = {new ThemeInfo("Default", "a.Default"), new ThemeInfo("Glass", "a.Glass")};

    @Test
    public void themeIsFoundWhateverItsCase() throws Exception {
        PreferencesStore store = new PreferencesStore(folder.newFile().getPath(), themes);
        assertSame(themes[1], store.findTheme("gLASS"));
    }

    @Test(expected = IOException.class)
    public void unknownThemeIsAnError() throws Exception {
        new PreferencesStore(folder.newFile().getPath(), themes).findTheme("Aqua");
    }
}
