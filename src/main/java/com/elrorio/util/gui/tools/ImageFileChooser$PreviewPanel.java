/*
 * Image preview panel for a file chooser. It is registered as a property-change listener, and when
 * the property named by strings[0] changes to a non-null value, it loads that value's string form
 * as an image path. The image is shown in a label inside a scroll pane of preferred size 200 by
 * 200.
 */
package com.elrorio.util.gui.tools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ImageFileChooser$PreviewPanel extends JPanel implements PropertyChangeListener {

  /**
   * Both entries come from the decode helpers at the bottom: strings[0] is compared with event
   * property names, and strings[1] is the BorderLayout constraint for the scroll pane.
   */
  private final static String[] strings = {decode(toChars("")), decode(toChars(""))};

  private final JLabel viewLabel;

  public ImageFileChooser$PreviewPanel() {
    viewLabel = new JLabel();
    this.setLayout(new BorderLayout());
    this.setPreferredSize(new Dimension(200, 200));
    this.add(new JScrollPane(viewLabel), strings[1]);
  }

  public void propertyChange(PropertyChangeEvent e) {
    String prop = e.getPropertyName();
    if (strings[0].equals(prop)) {
      // A null new value returns early, so the previously shown icon stays in place.
      if (e.getNewValue() == null) {
        return;
      }
      String s = e.getNewValue().toString();
      viewLabel.setIcon(new ImageIcon(s));
    }
  }

  private static char[] toChars(String s){char[] chars = s.toCharArray();if(chars.length==1){chars[0]^='6';}return chars;}
  private static String decode(char[] chars){for(int i=0,l=chars.length; i<l ;++i){char c = chars[i];switch(i%5){case 0:{c^='<';break;}case 1:{c^='E';break;}case 2:{c^='A';break;}case 3:{c^='5';break;}case 4:{c^='6';break;}}chars[i]=c;}return new String(chars).intern();}
}
