/*
 * Matches two objects whose toString values are equal ignoring case, used when intersecting
 * supported and configured cipher suite names.
 */
package com.elrorio.inet.ssl;

import com.elrorio.util.collections.BinaryCriterion;

class CaseInsensitiveCriterion
  implements BinaryCriterion
{
  private final SslSessionHandler owner;
  
  CaseInsensitiveCriterion(SslSessionHandler owner)
  {
    this.owner = owner;
  }
  
  public boolean accepts(Object first, Object second) {
    return first.toString().equalsIgnoreCase(second.toString());
  }
}
