/*
 * Holds an array of resource descriptors and serves it through the importer and exporter roles it
 * implements. setDescriptors rejects null through Assert.notNull, and getDescriptors returns a new
 * empty array while nothing is set, so callers never receive null. The copy constructor gives the
 * new instance its own array but shares the element objects with the source.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.resources.ResourceService$Exporter;
import com.elrorio.inet.mft.resources.ResourceService$Importer;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourceDescriptor;

public class ResourceServiceDescriptor implements ServiceDescriptor,
                                          ResourceService$Importer,
                                          ResourceService$Exporter {
    
    private ResourceDescriptor[] descriptors;
    
    public ResourceServiceDescriptor(ResourceDescriptor[] descriptors) {
        setDescriptors(descriptors);
    }
    
    public ResourceServiceDescriptor() {
    }
    
    public ResourceServiceDescriptor(ResourceServiceDescriptor resourceServiceDescriptor) throws CloneNotSupportedException {
        // Array clone is shallow, so both instances point at the same ResourceDescriptor objects.
        // A change inside an element is seen by both, but replacing a slot is not. Copying an
        // unset source produces a non-null empty array.
        this((ResourceDescriptor[]) resourceServiceDescriptor.getDescriptors().clone());
    }
    
    public ResourceDescriptor[] getDescriptors() {
        // The live array is returned rather than a copy, so writing to its slots alters this
        // descriptor.
        return descriptors != null?  descriptors : new ResourceDescriptor[0];
    }
    
    public void setDescriptors(ResourceDescriptor[] descriptors) {
        Assert.notNull(descriptors);
        this.descriptors = descriptors;
    }
    
    public String toString() {
        // Returns fixed text built once when the class loads.
        return message;
    }

    private static char[] toCharKey(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is XORed with the same constant as the fifth key slot before
            // the main pass.
            chars[0] ^= 0x70;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string with a five-character key
    private static String decodeString(final char[] chars) {
        int n = chars.length;
        char[] key = chars;
        // Each character is XORed in place with a key chosen by index mod 5, and the string is
        // then interned.
        for (int i = 0; n > i; i++, n = key.length) {
            final char[] cacheKey = key;
            final int ind = i;
            final char c = cacheKey[ind];
            int localKey;
            switch (i % 5) {
                case 0: localKey = 0x04; break;
                case 1: localKey = 0x25; break;
                case 2: localKey = 0x70; break;
                case 3: localKey = 0x17; break;
                default: localKey = 0x70;
            }
            cacheKey[ind] = (char) (c ^ localKey);
        }
        return new String(key).intern();
    }

    private static final String message = decodeString(toCharKey(""));
    
}
