package com.incors.plaf.alloy;

import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * Stand-in for a theme of the Alloy look and feel, which no registry serves: a theme of Swing's
 * Metal look and feel.
 */
public class AlloyTheme extends DefaultMetalTheme {
}
