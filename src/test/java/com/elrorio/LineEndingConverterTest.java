package com.elrorio;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The line ending conversion of the workflow's convert action. */
public class LineEndingConverterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File file(String name, String text) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void convertsEachLineEndingIntoANewFileAndTellsItsListeners() throws Exception {
        File source = file("dos.txt", "one\r\ntwo\r\n\r\nlast");
        File target = new File(tmp.getRoot(), "unix.txt");
        final List<FileChangedEvent> events = new ArrayList<FileChangedEvent>();
        LineEndingConverter converter = new LineEndingConverter();
        converter.addListener(new FileChangeListener() {
            public void onFileChanged(FileChangedEvent event) {
                events.add(event);
            }
        });

        converter.convertLineEndings(source, "\r\n", target, "\n");

        assertEquals("one\ntwo\n\nlast", read(target));
        assertEquals("one\r\ntwo\r\n\r\nlast", read(source));
        assertEquals(1, events.size());
        assertEquals(source, events.get(0).getFirstFile());
        assertEquals(target, events.get(0).getSecondFile());
    }

    @Test
    public void convertsAFileInPlace() throws Exception {
        File f = file("mac.txt", "a\rb\r");

        new LineEndingConverter().crToLfInPlace(f);

        assertEquals("a\nb\n", read(f));
    }

    @Test
    public void keepsTheCharactersOfTheEncodingItIsGiven() throws Exception {
        File source = tmp.newFile("latin1.txt");
        Files.write(source.toPath(), "caf\u00e9\r\n".getBytes(StandardCharsets.ISO_8859_1));
        File target = new File(tmp.getRoot(), "out.txt");
        LineEndingConverter converter = new LineEndingConverter();
        converter.setName("ISO-8859-1");

        converter.convertLineEndings(source, "\r\n", target, "\n");

        assertArrayEquals("caf\u00e9\n".getBytes(StandardCharsets.ISO_8859_1), Files.readAllBytes(target.toPath()));
    }
}
