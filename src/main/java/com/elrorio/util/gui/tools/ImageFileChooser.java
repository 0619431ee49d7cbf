package com.elrorio.util.gui.tools;

import javax.swing.JFileChooser;

/**
 * <p>
 * File chooser for image files with an extension filter and a preview panel.
 * Only files can be selected.
 * </p>
 */
public class ImageFileChooser extends JFileChooser {

  public static final String[] DEFAULT_EXTENSIONS =
    {decode(toChars("")), decode(toChars("")), decode(toChars(""))};
  public static final String DEFAULT_DESCRIPTION = decode(toChars(""));

  /**
   * @param title         file chooser title
   * @param extensions    file filter extensions
   * @param description   file filter description
   */
  public ImageFileChooser(String title, String[] extensions, String description) {
    this.setDialogTitle(title);
    this.addChoosableFileFilter(new ImageFileChooser$ImageFilter(extensions, description));
    ImageFileChooser$PreviewPanel pp = new ImageFileChooser$PreviewPanel();
    this.setAccessory(pp);
    this.addPropertyChangeListener(pp);
    this.setFileSelectionMode(JFileChooser.FILES_ONLY);
    this.setAcceptAllFileFilterUsed(false);
  }

  /**
   * @param title      displayable title
   */
  public ImageFileChooser(String title) {
    this(title, DEFAULT_EXTENSIONS, DEFAULT_DESCRIPTION);
  }

  private static char[] toChars(String s){char[] chars = s.toCharArray();if(chars.length==1){chars[0]^='K';}return chars;}
  private static String decode(char[] chars){for(int i=0,l=chars.length; i<l ;++i){char c = chars[i];switch(i%5){case 0:{c^='~';break;}case 1:{c^='S';break;}case 2:{c^='M';break;}case 3:{c^='\t';break;}case 4:{c^='K';break;}}chars[i]=c;}return new String(chars).intern();}
}
