package com.elrorio.inet;

public interface ConnectionListener2 {

  boolean accept(SessionContext sessioncontext);
}
