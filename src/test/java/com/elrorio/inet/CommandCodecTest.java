package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import org.junit.Test;

/** FTP command codecs writing a command out. */
public class CommandCodecTest {

    @Test
    public void commandWithoutParametersIsWritten() throws Exception {
        NamedCommand.commandClass = NamedCommand.class; // its type is looked up by a hidden class name
        new ParameterizedCodec().write(new NamedCommand(null), new ByteArrayOutputStream());
    }
}
