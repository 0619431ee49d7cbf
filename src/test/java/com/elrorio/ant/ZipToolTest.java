package com.elrorio.ant;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The transfer script runner, as the workflow's script action calls it. */
public class ZipToolTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void runsEachCommandOfAScript() throws Exception {
        long start = System.currentTimeMillis();

        new ZipTool().compress("// settings\nset retries 3\nset debug true\n/* pause */ wait 1\n".getBytes());

        assertTrue(System.currentTimeMillis() - start >= 900);
    }

    @Test
    public void rejectsAScriptThatBreaksTheGrammar() throws Exception {
        try {
            new ZipTool().compress("wait \"soon\"\n".getBytes());
            fail();
        } catch (ParserException expected) {
        }
        try {
            new ZipTool().compress("upload \"a.txt\"\n".getBytes());
            fail();
        } catch (ParserException expected) {
        }
    }

    @Test
    public void antTaskRefusesToRunWithoutAnExistingScript() {
        ZipAntTask task = new ZipAntTask();
        try {
            task.execute();
            fail();
        } catch (RuntimeException expected) {
        }
        task.setSourcePath(new File(tmp.getRoot(), "missing.txt").getPath());
        try {
            task.execute();
            fail();
        } catch (RuntimeException expected) {
        }
    }
}
