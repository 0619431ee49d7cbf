package com.elrorio.inet;

public final class DefaultMessageFactory
  implements StreamPair
{
  public Compressor getInput()
  {
    return new StreamByteWriter();
  }
  
  public Compressor getOutput()
  {
    return new StreamByteWriter();
  }
}
