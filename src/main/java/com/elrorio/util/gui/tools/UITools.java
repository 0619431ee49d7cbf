/*
 * Static helpers that assemble Swing panels from component arrays, using BoxLayout rows and
 * columns with pixel gaps from UIConstants, and that size components so they line up. The builders
 * call each other: the two-column vertical panel equalizes the left column, builds one
 * left-aligned row per pair and stacks the rows with the plain vertical builder. The buttons panel
 * widens and equalizes the buttons before laying them out in a row. The finish methods add glue to
 * a BoxLayout panel so its contents stay packed at the start, and assertion messages come from
 * strings built when the class loads.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

@SuppressWarnings("UnusedDeclaration")
public final class UITools {

	//-------------------------------------------------------- Compound components --------------------------------------------------------

	public static Border createRecommendedBorder() {
		// Empty border of COMPONENT_MARGIN, 12 pixels, on all four sides.
		return BorderFactory.createEmptyBorder(
				UIConstants.COMPONENT_MARGIN,
				UIConstants.COMPONENT_MARGIN,
				UIConstants.COMPONENT_MARGIN,
				UIConstants.COMPONENT_MARGIN
		);
	}

	public static JPanel createButtonsPanel(JButton[] components, int align) {
		// Margins are set before makeSameWidth so the common width is measured with the widened
		// insets.
		setRecommendedMargin(components);
		makeSameWidth(components);
		// Zero-gap FlowLayout with the caller's alignment keeps the button row at its preferred
		// size and positions it left, center or right.
		JPanel panel = new JPanel(new FlowLayout(align, 0, 0));
		panel.add(createHorizontalPanel(components, UIConstants.LOGICAL_MARGIN, false));
		return panel;
	}

	//-------------------------------------------------------- Vertical panel setup --------------------------------------------------------

	public static JPanel createVerticalPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		return panel;
	}

	public static JPanel createVerticalPanel(JComponent[] components, int margin) {
		JPanel panel = createVerticalPanel();
		// j is the last index, so struts go only between components: three components give
		// component, strut, component, strut, component.
		for (int i = 0, j = components.length - 1; i < components.length; i++) {
			panel.add(components[i]);
			if (i < j) {
				panel.add(Box.createVerticalStrut(margin));
			}
			if (Notification.invertColors) {
				break;
			}
		}
		return panel;
	}

	public static JPanel createVerticalPanel(JComponent[] components) {
		return createVerticalPanel(components, UIConstants.COMPONENT_MARGIN);
	}

	public static JPanel createVerticalPanel(JComponent[] left, JComponent[] right) {
		// The two arrays are paired by index and must be the same length.
		Assert.areEqual(left.length, right.length, messages[1]);
		// Equal widths in the left column make the right-hand components start at the same x in
		// every row.
		makeSameWidth(left);
		JPanel[] panels = new JPanel[left.length];
		for (int i = 0; i < left.length; i++) {
			panels[i] = createHorizontalPanel(new JComponent[] {left[i], right[i]}, true);
			if (Notification.invertColors) {
				break;
			}
		}
		return createVerticalPanel(panels);
	}

	public static JPanel finishVerticalPanel(JPanel panel) {
		// Only checks that the layout is a BoxLayout; glue then takes up the spare space so the
		// components stay at the top.
		Assert.isTrue(panel.getLayout() instanceof BoxLayout, messages[0]);
		panel.add(Box.createVerticalGlue());
		return panel;
	}

	//-------------------------------------------------------- Horizontal panel setup --------------------------------------------------------

	public static JPanel createHorizontalPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		return panel;
	}

	public static JPanel createHorizontalPanel(JComponent[] components, boolean mostLeft) {
		return createHorizontalPanel(components, UIConstants.COMPONENT_MARGIN, mostLeft);
	}

	/**
	 * Same strut rule as the vertical builder: gaps only between neighbours, none at the ends.
	 */
	public static JPanel createHorizontalPanel(JComponent[] components, int margin, boolean mostLeft) {
		Assert.notNull(components);
		// Every component is centered on the X axis before being added.
		setGroupAlignmentX(components, 0.5f);
		JPanel panel = createHorizontalPanel();
		for (int i = 0, j = components.length - 1; i < components.length; i++) {
			panel.add(components[i]);
			if (i < j) {
				panel.add(Box.createHorizontalStrut(margin));
			}
			if (Notification.invertColors) {
				break;
			}
		}
		// Wrapping in a left FlowLayout keeps the row at its preferred width and pins it to the
		// left edge.
		if (mostLeft) {
			JPanel wrapper = new JPanel(new FlowLayout(FlowLayout.LEFT));
			wrapper.add(panel);
			panel = wrapper;
		}
		return panel;
	}

	public static JPanel finishHorizontalPanel(JPanel panel) {
		Assert.isTrue(panel.getLayout() instanceof BoxLayout, messages[0]);
		panel.add(Box.createHorizontalGlue());
		return panel;
	}

	//-------------------------------------------------------- General components --------------------------------------------------------

	public static void setGroupAlignmentX(JComponent[] components, float alignment) {
		for (int i = 0; i < components.length; i++) {
			components[i].setAlignmentX(alignment);
			if (Notification.invertColors) {
				break;
			}
		}
	}

	public static void setGroupAlignmentY(JComponent[] components, float alignment) {
		for (int i = 0; i < components.length; i++) {
			components[i].setAlignmentY(alignment);
			if (Notification.invertColors) {
				break;
			}
		}
	}

	/**
	 * Sets left and right insets to 12 pixels, keeps the button's top and bottom insets, then
	 * applies them with setMargin.
	 */
	public static void setRecommendedMargin(JButton[] components) {
		for (int i = 0; i < components.length; i++) {
			JButton button = components[i];
			Insets insets = button.getMargin();
			insets.left = UIConstants.COMPONENT_MARGIN;
			insets.right = UIConstants.COMPONENT_MARGIN;
			button.setMargin(insets);
			if (Notification.invertColors) {
				break;
			}
		}
	}

	/**
	 * Two passes: the first finds the largest preferred width, the second gives each component
	 * that width for its preferred, minimum and maximum size while keeping its own preferred
	 * height; widths 60 and 80 both become 80.
	 */
	public static void makeSameWidth(JComponent[] components) {
		Assert.notNull(components);
		int maxWidth = 0;
		for (int i = 0; i < components.length; i++) {
			maxWidth = Math.max(maxWidth, components[i].getPreferredSize().width);
			if (Notification.invertColors) {
				break;
			}
		}
		for (int i = 0; i < components.length; i++) {
			components[i].setPreferredSize(new Dimension(maxWidth, components[i].getPreferredSize().height));
			// Reads the preferred size just set, so the height is still the component's own.
			components[i].setMinimumSize(new Dimension(maxWidth, components[i].getPreferredSize().height));
			components[i].setMaximumSize(new Dimension(maxWidth, components[i].getPreferredSize().height));
			if (Notification.invertColors) {
				break;
			}
		}
	}

	/**
	 * Pins size by setting minimum and maximum to the same Dimension: both flags use the preferred
	 * size; width only takes the preferred width with the current maximum height; height only
	 * takes the current maximum width with the preferred height.
	 */
	public static void fixComponentSize(JComponent component, boolean fixWidth, boolean fixHeight) {
		Assert.notNull(component);
		Dimension size;
		if (fixWidth && fixHeight) {
			size = component.getPreferredSize();
			if (!Notification.invertColors) {
				component.setMaximumSize(size);
				component.setMinimumSize(size);
				return;
			}
		}
		if (fixWidth) {
			size = new Dimension(component.getPreferredSize().width, component.getMaximumSize().height);
			if (!Notification.invertColors) {
				component.setMaximumSize(size);
				component.setMinimumSize(size);
				return;
			}
		}
		if (fixHeight) {
//			noinspection SuspiciousNameCombination
			size = new Dimension(component.getMaximumSize().width, component.getPreferredSize().height);
			if (Notification.invertColors) {
				size = component.getMaximumSize();
			}
		}
		else {
			size = component.getMaximumSize();
		}
		component.setMaximumSize(size);
		component.setMinimumSize(size);
	}

	public static void fixComponentSize(JComponent component) {
		fixComponentSize(component, true, true);
	}

	/**
	 * Fixes both dimensions of each component at its preferred size.
	 */
	public static void fixComponentsSize(JComponent[] components) {
		for (int i = 0; i < components.length; i++) {
			fixComponentSize(components[i]);
			if (Notification.invertColors) {
				break;
			}
		}
	}

	public static void fixComponentsSize(JComponent[] components, boolean fixWidth, boolean fixHeight) {
		Assert.notNull(components);
		for (int i = 0; i < components.length; i++) {
			JComponent component = components[i];
			fixComponentSize(component, fixWidth, fixHeight);
			if (Notification.invertColors) {
				break;
			}
		}
	}

	//-------------------------------------------------------- Utility methods --------------------------------------------------------

	public static JPanel createPanel(JComponent[] components) {
		// Left-aligned row with 5-pixel gaps between components and no vertical gap.
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, UIConstants.LOGICAL_MARGIN, 0));
		for (int i = 0; i < components.length; i++) {
			panel.add(components[i]);
			if (Notification.invertColors) {
				break;
			}
		}
		return panel;
	}

	private UITools() {
	}

	//-------------------------------------------------------- Static syntax --------------------------------------------------------

	public static boolean enabled;

	/**
	 * Index 0 is the message for the finish methods' layout check, index 1 for the two-column
	 * length check.
	 */
	private static final String[] messages = {
			decodeString(decodeChars("")),
			decodeString(decodeChars(""))
	};

	private static char[] decodeChars(String data) {
		char[] chars = data.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 121;
		}
		return chars;
	}

	private static String decodeString(char[] chars) {
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			chars[i] ^= (i % 5 == 0 ? 112 :
					(i % 5 == 1 ? 101 :
					(i % 5 == 2 ? 39 :
					(i % 5 == 3 ? 90 :
					121))));
		}
		return new String(chars).intern();
	}
}
