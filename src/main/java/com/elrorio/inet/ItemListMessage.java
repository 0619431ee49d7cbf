/*
 * Parses a list message from a stream as a long key, an int count, then that many PageEntry items.
 * It returns the built message with the key set as its value.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Packet;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ItemListMessage extends NameListMessage {

    public static Packet readFrom(InputStream in) throws IOException {
        int mode = EntryFlags.state;

        // The key is read before the items but attached only after the packet is built, through
        // setValue.
        long key = LongCodec.readLong(in);

        List items = new ArrayList();
        int length = LongCodec.readInt(in);
        for (int i = 0; i < length; i++) {
            items.add(PageEntry.readFrom3(in));
            if (mode != 0) {
                break;
            }
        }

        Packet packet = new ItemListMessage(items);
        packet.setValue(key);
        return packet;
    }

    public ItemListMessage(List files) {
        super(files);
    }

}
