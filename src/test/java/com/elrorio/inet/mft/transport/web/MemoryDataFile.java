package com.elrorio.inet.mft.transport.web;

import com.elrorio.util.serialization.DataFile;
import java.util.ArrayList;
import java.util.List;

/** Test helper: a data file held in memory, holding a copy of the list last written. */
public final class MemoryDataFile implements DataFile {

    private List<?> content;

    public boolean isAvailable() {
        return content != null;
    }

    public Object read() {
        return new ArrayList<>(content);
    }

    public void write(Object object) {
        content = new ArrayList<>((List<?>) object);
    }
}
