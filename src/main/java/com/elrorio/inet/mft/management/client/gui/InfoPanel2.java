/*
 * Shows a white panel with an etched border and a stack of labels, either name/value content
 * labels or bold titles. The convenience constructors add one label of either kind.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.BoldLabel;
import com.elrorio.util.gui.elements.ContentLabel;

import java.awt.Color;

public class InfoPanel2 extends StandardPanel {

    public InfoPanel2() {
        setBackground(Color.WHITE);
        useEtchedBorder();
    }

    public InfoPanel2(String name, String value) {
        this();
        addContentLabel(name, value);
    }

    public InfoPanel2(String title) {
        this();
        addBoldLabel(title);
    }

    public void addContentLabel(String name, String value) {
        addLabel(new ContentLabel(name, value));
    }

    public void addBoldLabel(String label) {
        addLabel(new BoldLabel(label));
    }

    public static int counter;

}
