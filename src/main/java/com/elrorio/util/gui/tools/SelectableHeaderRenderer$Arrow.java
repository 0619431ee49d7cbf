/*
 * Small sort-direction arrow icon drawn as three lines shaded from the component's background, or
 * gray when there is no component. One diagonal is darker and the other brighter, which gives a
 * bevelled look. Besides painting, paintIcon flips the shared Notification.invertColors flag
 * whenever Event.handledCount is non-zero. That flag changes how the renderers in this package
 * pick colors.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.event.Event;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Arrow icon.
 */
class SelectableHeaderRenderer$Arrow implements Icon
{

  private final boolean descending;
  private final int size;

  /**
   * @param descending  direction to advance
   * @param size        size of arrow
   */
  public SelectableHeaderRenderer$Arrow(boolean descending, int size)
  {
    this.descending = descending;
    this.size = size;
  }

  /**
   * @see Icon#paintIcon(Component, Graphics, int, int)
   */
  public void paintIcon(Component c, Graphics g, int x, int y)
  {
    boolean invert = Notification.invertColors;
    Color color = c == null ? Color.GRAY : c.getBackground();
    // Math.pow(0.8, 0) is 1, and size / 2 is integer division done first, so dx is half the size
    // rounded down: size 12 gives 6, size 7 gives 3.
    int dx = (int) (size / 2 * Math.pow(0.8, 0));
    int dy = descending ? dx : -dx;
    // vertical position of the arrow within the icon
    y = y + 5 * size / 6 + (descending ? -dy : 0);
    // shift repeats each diagonal one pixel lower when descending or one pixel higher when
    // ascending, so the diagonals are two pixels thick.
    int shift = descending ? 1 : -1;
    g.translate(x, y);
    drawRightDiagonal(g, color, dx, dy, shift);
    drawLeftDiagonal(g, color, dx, dy, shift);
    drawHorizontal(g, color, dx);
    g.setColor(color);
    g.translate(-x, -y);
    if(Event.handledCount != 0)
    {
      Notification.invertColors = !invert;
    }
  }

  public int getIconWidth()
  {
    return size;
  }

  public int getIconHeight()
  {
    return size;
  }

  private void drawHorizontal(Graphics g, Color color, int dx)
  {
    if (descending)
    {
      g.setColor(color.darker().darker());
      // With inverted colors, the base line of a descending arrow uses the brighter shade, like an
      // ascending one.
      if (Notification.invertColors)
      {
        g.setColor(color.brighter().brighter());
      }
    } else
    {
      g.setColor(color.brighter().brighter());
    }
    g.drawLine(dx, 0, 0, 0);
  }

  private void drawLeftDiagonal(Graphics g, Color color,
                                int dx, int dy, int shift)
  {
    g.setColor(color.brighter());
    g.drawLine(dx / 2, dy, dx, 0);
    g.drawLine(dx / 2, dy + shift, dx, shift);
  }

  private void drawRightDiagonal(Graphics g, Color color,
                                 int dx, int dy, int shift)
  {
    g.setColor(color.darker());
    g.drawLine(dx / 2, dy, 0, 0);
    g.drawLine(dx / 2, dy + shift, 0, shift);
  }
}
