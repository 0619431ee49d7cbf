package com.elrorio.util.serialization;

import static org.junit.Assert.*;

import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.binary.ByteArraySerializer;
import com.elrorio.util.serialization.binary.IntSerializer;
import com.elrorio.util.serialization.binary.LongSerializer;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.transaction.file.FileResourceManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataSourcesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void transactedSourceCommitsTheFileWhenTheStreamCloses() throws Exception {
        // resource ids are absolute paths, so the store directory is the root
        FileResourceManager manager = new FileResourceManager("/", folder.newFolder("work").getPath(), false,
            new JdkLoggerFacade("test"));
        manager.start();
        try {
            File file = new File(folder.getRoot(), "users.xml");
            TransactedFileSource source = new TransactedFileSource(file, manager);
            assertFalse(source.isAvailable());
            OutputStream out = source.getOutputStream();
            out.write("first".getBytes());
            assertFalse(file.exists());
            out.close();
            assertEquals("first", IOTools.readFile(file, "US-ASCII"));

            out = source.getOutputStream();
            out.write("second".getBytes());
            out.close();
            InputStream in = source.getInputStream();
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            IOTools.copy(in, read);
            in.close();
            assertEquals("second", read.toString());
        } finally {
            manager.stop(FileResourceManager.SHUTDOWN_MODE_NORMAL);
        }
    }

    @Test
    public void xmlFileReadsTheObjectStoredInIt() throws Exception {
        File file = folder.newFile();
        List list = new ArrayList(List.of("a", 1));
        XMLEncoder encoder = new XMLEncoder(new java.io.FileOutputStream(file));
        encoder.writeObject(list);
        encoder.close();
        XmlFile xml = new XmlFile(new FileSource(file));
        assertTrue(xml.isAvailable());
        assertEquals(list, xml.read());
    }

    @Test
    public void binaryValuesAreWrittenWithTheirLength() throws Exception {
        byte[] data = new byte[20000];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) (i * 7);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArraySerializer.serialize(data, out);
        IntSerializer.serialize(0xFFFFFFFFL, out);
        LongSerializer.serialize(Long.MIN_VALUE, out);
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        assertArrayEquals(data, ByteArraySerializer.deserialize(in));
        assertEquals(0xFFFFFFFFL, IntSerializer.deserialize(in));
        assertEquals(Long.MIN_VALUE, LongSerializer.deserialize(in));
        try {
            ByteArraySerializer.deserialize(new ByteArrayInputStream(new byte[]{0, 0, 0, 9, 1, 2}));
            fail();
        } catch (EOFException expected) {
        }
    }
}
