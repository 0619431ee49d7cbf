package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.IntegerField;
import org.junit.Test;

import static org.junit.Assert.*;

/** The editors of a workflow action's parameters: each shows, resets and checks one parameter. */
public class PropertyPanelsTest {

    private final CommonEventContext context = new CommonEventContext();

    @Test
    public void optionalChoiceIsEmptyUntilAValueIsSet() {
        ChoiceFieldPanel panel = new ChoiceFieldPanel(context,
                new PropertyDescriptor("mode", false, new ChoiceField(new String[]{"copy", "move"}, true)));

        assertEquals("", panel.getValue());
        panel.setValue("move");
        assertEquals("move", panel.getValue());
        panel.setValue("");
        assertEquals("", panel.getValue());
        panel.setValue("move");
        panel.reset();
        assertEquals("", panel.getValue());
    }

    @Test
    public void requiredChoiceAlwaysHasAValue() {
        ChoiceFieldPanel panel = new ChoiceFieldPanel(context,
                new PropertyDescriptor("mode", true, new ChoiceField(new String[]{"copy", "move"})));

        panel.setValue("move");
        assertEquals("move", panel.getValue());
        panel.reset();
        assertEquals("copy", panel.getValue());
        assertEquals("mode", panel.getName());
    }

    @Test
    public void numbersAndSwitchesResetToTheirDefaults() {
        IntegerFieldEditor number = new IntegerFieldEditor(context,
                new PropertyDescriptor("retries", false, new IntegerField(3, 0, 10, 1)));
        BooleanPropertyEditor flag = new BooleanPropertyEditor(context,
                new PropertyDescriptor("overwrite", false, new BooleanField(true)));

        assertEquals("3", number.getValue());
        number.setValue("7");
        assertEquals("7", number.getValue());
        number.reset();
        assertEquals("3", number.getValue());

        assertEquals("true", flag.getValue());
        flag.setValue("no");
        assertEquals("false", flag.getValue());
        flag.setValue("TRUE");
        assertEquals("true", flag.getValue());
    }

    @Test
    public void requiredTextMustNotBeEmpty() throws Exception {
        StringFieldPanel panel = new StringFieldPanel(context,
                new PropertyDescriptor("folder", true, new StringField("")));
        try {
            panel.verify();
            fail("an empty required parameter passed");
        } catch (VerificationException expected) {
        }
        panel.setValue("/in");
        panel.verify();
        new StringFieldPanel(context, new PropertyDescriptor("note", false, new StringField(""))).verify();
    }

    @Test
    public void choiceWithoutVariantsResets() {
        ChoiceFieldPanel panel = new ChoiceFieldPanel(context,
                new PropertyDescriptor("folder", false, new ChoiceField(true)));

        panel.reset();
        assertEquals("", panel.getValue());
    }
}
