package com.elrorio.util.cli;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import org.junit.Test;

public class CommandLineTest {

    private static final int ANY = Option.ANY_POSITION;

    @Test
    public void parsesFreePairAndSingleOptionsInAnyOrder() throws Exception {
        PairOption user = new PairOption("-u", "name", false, ANY);
        PairOption host = new PairOption("-h", "host", false, ANY);
        SingleOption help = new SingleOption("-?", false, ANY);
        SingleOption force = new SingleOption("-f", false, ANY);
        CommandLine line = new CommandLine(new Option[]{user, host, help, force});
        line.setArguments(new String[]{"-f", "-h", "example", "-u", "ann"});
        assertEquals("ann", line.getOptionValue(user));
        assertEquals("example", line.getOptionValue(host));
        assertTrue(line.isSet(force));
        assertFalse(line.isSet(help));
    }

    @Test
    public void positionedOptionsTakeTheArgumentAtTheirPosition() throws Exception {
        PositionedParameterOption source = new PositionedParameterOption("source", 0);
        PositionedParameterOption target = new PositionedParameterOption("target", 1);
        MutuallyExclusiveOption mode = new MutuallyExclusiveOption(new String[]{"copy", "move"}, true, 2);
        CommandLine line = new CommandLine(new Option[]{mode, target, source});
        line.setArguments(new String[]{"a.txt", "b.txt", "move"});
        assertEquals("a.txt", line.getOptionValue(source));
        assertEquals("b.txt", line.getOptionValue(target));
        assertEquals("move", line.getOptionValue(mode));
    }

    @Test
    public void missingRequiredOptionIsRejected() throws Exception {
        CommandLine line = new CommandLine(new Option[]{new PairOption("-u", "name", true, ANY)});
        try {
            line.setArguments(new String[]{"-x"});
            fail();
        } catch (IllegalArgumentException expected) {
        }
        PositionedParameterOption first = new PositionedParameterOption("first", 0);
        try {
            new CommandLine(new Option[]{first}).setArguments(new String[0]);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void pairOptionWithoutItsValueIsRejected() throws Exception {
        CommandLine line = new CommandLine(new Option[]{new PairOption("-u", "name", false, ANY)});
        try {
            line.setArguments(new String[]{"-u"});
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void consolePromptRepeatsUntilAnAllowedAnswer() throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream("maybe\nYes\nsecret\n".getBytes()));
        System.setOut(new PrintStream(shown, true));
        try {
            CinReader console = new CinReader();
            assertEquals("Yes", console.prompt("Go? ", new String[]{"yes", "no"}));
            assertEquals("secret", console.promptPassword("Password: "));
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        assertTrue(shown.toString().startsWith("Go? Go? "));
    }
}
