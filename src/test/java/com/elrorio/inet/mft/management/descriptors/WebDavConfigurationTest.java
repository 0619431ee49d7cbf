package com.elrorio.inet.mft.management.descriptors;

import static org.junit.Assert.assertEquals;

import com.elrorio.util.TaggedProperties;

import org.junit.Test;

/** The WebDAV login page's languages, completed from the default one when the service starts. */
public class WebDavConfigurationTest {

    @Test
    public void missingTranslationsComeFromTheDefaultLanguage() {
        TaggedProperties defaults = new TaggedProperties("en");
        defaults.put("login", "Login");
        defaults.put("password", "Password");
        TaggedProperties german = new TaggedProperties("de");
        german.put("login", "Anmelden");
        WebDavConfiguration configuration = new WebDavConfiguration();
        configuration.setLanguages(new TaggedProperties[] {german});

        configuration.correctLanguages(defaults);

        assertEquals("Anmelden", german.get("login"));
        assertEquals("Password", german.get("password"));
        assertEquals(2, german.size());
    }
}
