package com.elrorio.inet.mft.transport.web.common;

import static org.junit.Assert.assertEquals;

import com.elrorio.util.FileInfo;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.junit.Test;

/** The orders by which the web file list is sorted: folders first, then by name, size or date. */
public class WebFileInfoOrderTest {

    private static WebFileInfo file(String name, char type, long length, long time) {
        FileInfo info = new FileInfo();
        info.setName(name);
        info.setType(type);
        info.setLength(length);
        info.setModificationTime(time);
        return new WebFileInfo(info);
    }

    private static final List<WebFileInfo> LISTING = List.of(
            file("b.txt", FileInfo.REGULAR, 10, 300), file("Zeta", FileInfo.DIRECTORY, 0, 100),
            file("A.txt", FileInfo.REGULAR, 30, 100), file("alpha", FileInfo.DIRECTORY, 0, 200),
            file("c.txt", FileInfo.REGULAR, 20, 200));

    private static List<String> sorted(Comparator<WebFileInfo> order) {
        List<WebFileInfo> files = new ArrayList<>(LISTING);
        files.sort(order);
        List<String> names = new ArrayList<>();
        files.forEach(f -> names.add(f.getName()));
        return names;
    }

    @Test
    public void foldersComeFirstWhateverTheOrder() {
        assertEquals(List.of("alpha", "Zeta", "A.txt", "b.txt", "c.txt"), sorted(new WebFileInfo$FilenameComparator()));
        assertEquals(List.of("alpha", "Zeta", "b.txt", "c.txt", "A.txt"), sorted(new WebFileInfo$FileSizeComparator()));
        assertEquals(List.of("Zeta", "alpha", "A.txt", "c.txt", "b.txt"), sorted(new WebFileInfo$FileDateComparator()));
    }
}
