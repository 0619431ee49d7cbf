package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.InitDataEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * An action that adds an additional language.
 */
public final class AddLocaleAction extends ContextAction {

    private static final String NAME = xorDecode(xorChars(( "" )));
    private static final String DESCRIPTION = xorDecode(xorChars(( "" )));

    private JComboBox localeCombo;


    /**
     * Creates a new instance of this action.
     * @param context event context to use
     * @param localeCombo the combo box to insert new languages into.
     */
    public AddLocaleAction(EventContext context, JComboBox localeCombo) {
        super( context, NAME, DESCRIPTION);
        Assert.notNull( localeCombo );
        this.localeCombo = localeCombo;
    }

    /**
     * Handle the activation of this action.  Shows the {@link LocaleDialog}
     * with the languages that are not yet in the combo box and adds the
     * selected language to the combo box model.  Nothing is done if the model
     * is empty or the dialog is cancelled.
     * @param event event that triggered this action
     */
    public void actionPerformed( ActionEvent event) {
        DefaultComboBoxModel model = (DefaultComboBoxModel) this.localeCombo.getModel();

        if (model.getSize() == 0) {
            return;
        }

        Locale[] missing = findMissingLocales();
        LocaleDialog dialog = new LocaleDialog( context, missing);

        if ( isDialogCancelled( dialog)) {
            return;
        }

        TaggedProperties tp = createProperties(dialog.getSelectedLocale());

        model.addElement( tp );
        this.localeCombo.setSelectedItem( tp );
    }

    private boolean isDialogCancelled( LocaleDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();

        return dialog.isCanceled();
    }

    private TaggedProperties createProperties( Locale locale) {
        DefaultComboBoxModel model = (DefaultComboBoxModel) this.localeCombo.getModel();
        TaggedProperties tp = (TaggedProperties) model.getElementAt( 0 );

        return new TaggedProperties( locale.getLanguage(), tp );
    }

    private Locale[] findMissingLocales() {
        // when set, the search stops after the first comparison
        boolean enabled = GuiFlags.enabled;
        LocaleComparator comp = new LocaleComparator(this);
        DefaultComboBoxModel model = (DefaultComboBoxModel) this.localeCombo.getModel();
        SortedSet missing = new TreeSet( comp);
        InitDataEvent worker = new InitDataEvent(this.context);

        missing.addAll(Arrays.asList(worker.dispatch().getSupportedLocales()));

        Iterator mi = missing.iterator();

        while (mi.hasNext()) {
            Locale locale = (Locale) mi.next();

            int i = 0;

            while (i < model.getSize()) {
                String oTag = ((TaggedProperties) model.getElementAt(i)).getTag();
                if (locale.getLanguage().equals( oTag)) {
                    mi.remove();
                    if (!enabled) {
                        break;
                    }
                }
                i++;
                if (enabled) {
                    break;
                }
            }

            if (enabled) {
                break;
            }
        }
        return (Locale[]) missing.toArray(new Locale[missing.size()]);
    }

    private static char[] xorChars(String s) {
        final char[] c = s.toCharArray();

        if (c.length == 1) {
            c[0] ^= '^';
        }
        return c;
    }

    private static String xorDecode(final char[] chars) {
        final int length = chars.length;

        char[] decoded = chars;
        for (int i = 0; i < length; i++) {
            final char current = decoded[i];
            final char key;
            switch (i % 5) {

                case 0 :
                    key = (char)110;
                    break;

                case 1 :
                    key = (char)70;
                    break;

                case 2 :
                    key = (char)20;
                    break;

                case 3 :
                    key = (char)105;
                    break;

                default :
                    key = (char)94;
                    break;
            }
            decoded[i] = (char)(current ^ key);
        }
        return new String(decoded).intern();
    }
}
