/*
 * Describes a choice field type as an array of variant strings plus an optional flag; the
 * no-argument and flag-only constructors start with an empty variant array.
 */
package com.elrorio.util.reflection.types;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.FieldType;

public final class ChoiceField implements FieldType {
    /**
     * field variants
     */
    private String[] variants;

    private final boolean optional;

    public static boolean selectionFlag;

    public ChoiceField(String[] variants, boolean optional) {
        // Every constructor goes through setVariants, so the non-null check on variants holds from
        // construction on; the array is stored as given, so changes made through the caller's
        // reference or through getVariants show up here.
        setVariants(variants);
        this.optional = optional;
    }

    public ChoiceField(String[] variants) {
        this(variants, false);
    }

    public ChoiceField(boolean optional) {
        this(new String[0], optional);
    }

    public ChoiceField() {
        this(new String[0]);
    }

    /**
     * @return string array of variants
     */
    public String[] getVariants() {
        return variants;
    }

    /**
     * @param variants field array  to set
     */
    public void setVariants(String[] variants) {
        Assert.notNull(variants);
        this.variants = variants;
    }

    public boolean isOptional() {
        return optional;
    }
}
