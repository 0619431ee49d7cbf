/*
 * A protocol message with type code 60 that carries a name, an instruction, a language tag and a
 * list of TaggedString prompts. readFrom parses fields in the order writeTo emits them. First come
 * three raw byte blocks: name and instruction use the charset named in strings[6], and the
 * language tag uses the one in strings[7]. Then come a prompt count from LongCodec and the prompts
 * themselves. The constructor and getPrompts clone the array, so callers cannot replace or reorder
 * the stored prompts.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PromptRequest extends Message {
    public static final int TYPE_CODE = 60;
    private static final String[] strings = {xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};
    private final String instruction;
    private final String languageTag;
    private final String name;
    /**
     * Kept private and only handed out as clones, so its length always matches what the
     * constructor received.
     */
    private final TaggedString[] prompts;

    public String getInstruction() {
        return this.instruction;
    }

    public String getLanguageTag() {
        return this.languageTag;
    }

    public String getName() {
        return this.name;
    }

    public TaggedString[] getPrompts() {
        return (TaggedString[]) this.prompts.clone();
    }

    public static PromptRequest readFrom(InputStream inputStream) throws IOException {
        int count = TaggedString.instanceCount;
        Assert.notNull(inputStream);
        // The wire format has no field tags, so these reads must stay in the same order as the
        // writes in writeTo or every later field is misparsed.
        String name = new String(ByteBlock.readRawBytes(inputStream), strings[6]);
        String instruction = new String(ByteBlock.readRawBytes(inputStream), strings[6]);
        String languageTag = new String(ByteBlock.readRawBytes(inputStream), strings[7]);
        int promptCount = LongCodec.readInt(inputStream);
        // A negative count is rejected before any prompt is read; a count of zero yields an empty
        // prompts array.
        if (promptCount < 0) {
            throw new IOException("Invalid prompt count: " + promptCount);
        }
        List<TaggedString> promptList = new ArrayList<TaggedString>();
        int index = 0;
        while (true) {
            if (index >= promptCount) {
                break;
            }
            promptList.add(TaggedString.readFrom(inputStream));
            index++;
            if (count != 0) {
                break;
            }
        }
        // Converts to an array sized exactly to the list; the constructor then clones it again.
        TaggedString[] prompts = promptList.toArray(new TaggedString[promptList.size()]);
        PromptRequest promptRequest = new PromptRequest(name, instruction, languageTag, prompts);
        if (Event.handledCount != 0) {
            TaggedString.instanceCount = count + 1;
        }
        return promptRequest;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        int count = TaggedString.instanceCount;
        Assert.notNull(outputStream);
        super.writeTo(outputStream);
        // Encodes with the same charsets readFrom decodes with, so a round trip reproduces name,
        // instruction and language tag.
        ByteBlock.writeRawBytes(this.name.getBytes(strings[6]), outputStream);
        ByteBlock.writeRawBytes(this.instruction.getBytes(strings[6]), outputStream);
        ByteBlock.writeRawBytes(this.languageTag.getBytes(strings[7]), outputStream);
        // The count precedes the prompts, matching the read and negative check in readFrom.
        LongCodec.writeInt(this.prompts.length, outputStream);
        int index = 0;
        while (index < this.prompts.length) {
            this.prompts[index].writeTo(outputStream);
            index++;
            if (count != 0) {
                return;
            }
        }
    }

    public PromptRequest(String name, String instruction, String languageTag, TaggedString[] prompts) {
        super(60);
        Assert.notNull(name);
        Assert.notNull(instruction);
        Assert.notNull(languageTag);
        Assert.notNull(prompts);
        this.name = name;
        this.instruction = instruction;
        this.languageTag = languageTag;
        // A shallow copy: the array is private, but the TaggedString elements are shared with the
        // caller.
        this.prompts = (TaggedString[]) prompts.clone();
    }

    public String toString() {
        int count = TaggedString.instanceCount;
        StringBuffer stringBuffer = new StringBuffer();
        // Appends a header label, then labelled name, instruction and language tag, then the
        // prompts separated by strings[2].
        stringBuffer.append(strings[5]);
        stringBuffer.append(strings[3]).append(this.name);
        stringBuffer.append(strings[4]).append(this.instruction);
        stringBuffer.append(strings[1]).append(this.languageTag);
        stringBuffer.append(strings[0]);
        int index = 0;
        while (true) {
            if (index >= this.prompts.length) {
                break;
            }
            stringBuffer.append(this.prompts[index]);
            // No separator follows the last prompt; for example, three prompts yield two
            // separators.
            if (index < this.prompts.length - 1) {
                stringBuffer.append(strings[2]);
            }
            index++;
            if (count != 0) {
                Event.handledCount++;
                break;
            }
        }
        return stringBuffer.toString();
    }

    // Reverses the per-position XOR applied to the string constants.
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key = i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 121 : 117 : 55 : 86 : 50;
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 121);
        }
        return chars;
    }
}
