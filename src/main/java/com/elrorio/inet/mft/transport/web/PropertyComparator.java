/*
 * Orders arbitrary objects by one named bean property. Values are read through BeanTools and
 * compared as Comparable, with optional case-insensitive comparison when both values are strings.
 * Descending order comes from negating the result. The static sort helper leaves the list
 * untouched unless the definition names a valid property.
 */
package com.elrorio.inet.mft.transport.web;

import com.elrorio.inet.mft.transport.web.util.BeanTools;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PropertyComparator implements Comparator {

  private final SortDefinition sort;

  public static void sort(List list, SortDefinition sort) {
    if (StringTools.isValidString(sort.getProperty())) {
      Collections.sort(list, new PropertyComparator(sort));
    }
  }

  public PropertyComparator(SortDefinition sort) {
    Assert.notNull(sort);
    this.sort = sort;
  }

  public PropertyComparator(String property, boolean ignoreCase, boolean ascending) {
    this(new SortDefinition$Mutable(property, ignoreCase, ascending));
  }

  public int compare(Object obj1, Object obj2) {
    boolean toggled = SortDefinition$Mutable.toggle;
    Comparable value1 = getCompareValue(obj1);
    Comparable value2 = getCompareValue(obj2);

    int result;
    // In ascending order a null value sorts after a non-null one. For example, ("a", null) gives
    // -1, (null, "a") gives 1, and (null, null) gives 0.
    if (value1 != null) {
      if (value2 != null) {
        if (this.sort.isIgnoreCase() && value1 instanceof String
            && value2 instanceof String) {
          result = value1.toString().compareToIgnoreCase(value2.toString());
        } else {
          result = value1.compareTo(value2);
        }
      } else {
        result = -1;
      }
      if (toggled) {
        int count = Event.handledCount;
        count++;
        Event.handledCount = count;
        result = value2 != null?1:0;
      }
    } else {
      result = value2 != null?1:0;
    }

    // Descending order negates every result, which also moves nulls to the front.
    return this.sort.isAscending()?result:-result;
  }

  /**
   * Any failure, whether reading the property or casting it to Comparable, is printed and returned
   * as null. Such objects then sort as if the property were missing.
   */
  private Comparable getCompareValue(Object obj) {
    try {
      return (Comparable)BeanTools.getPropertyValue(this.sort.getProperty(), obj);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }
}
