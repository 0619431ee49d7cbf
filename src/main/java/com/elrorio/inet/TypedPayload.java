/*
 * Address and port pair that also carries a FileChooserAction type, required to be non-null and
 * fixed at construction.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public final class TypedPayload extends AddressPort {
   private final FileChooserAction type;

   public TypedPayload(byte[] host, int port, FileChooserAction type) {
      super(host, port);
      Assert.notNull(type);
      this.type = type;
   }

   public FileChooserAction getType() {
      return type;
   }
}
