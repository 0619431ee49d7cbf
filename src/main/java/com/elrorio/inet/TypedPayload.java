package com.elrorio.inet;

import com.elrorio.util.Assert;

public final class TypedPayload extends AddressPort {
   private final TypeCode type;

   public TypedPayload(byte[] host, int port, TypeCode type) {
      super(host, port);
      Assert.notNull(type);
      this.type = type;
   }

   public TypeCode getType() {
      return type;
   }
}
