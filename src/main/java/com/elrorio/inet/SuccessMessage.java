package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.InputStream;

/**
 * Tells the client that its authentication succeeded; it has no fields.
 */
public class SuccessMessage extends Message {

    public static final int TYPE = 52;

    public static SuccessMessage readFrom(InputStream input) {
        Assert.notNull(input);
        return new SuccessMessage();
    }

    public SuccessMessage() {
        super(TYPE);
    }
}
