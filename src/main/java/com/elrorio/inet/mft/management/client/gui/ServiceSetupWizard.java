/*
 * A wizard with four steps: a domain step followed by three service descriptor steps. Each service
 * step gets its editors by dispatching a DescriptorEvent for a class loaded by name and collecting
 * that event's handlers. After the wizard runs, the getters read the domain descriptor and the
 * three service descriptors from their steps. The title shows the current step number and the
 * total number of steps.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.windows.AbstractWizard;
import com.elrorio.util.resources.StringResource;

public final class ServiceSetupWizard extends AbstractWizard {

  /**
   * Field initializers run after the superclass constructor, so this uses the context that
   * AbstractWizard has already set.
   */
  private final DomainPanel5 domainStep = new DomainPanel5(context);
  private final ServiceDescriptorPanel firstServiceStep;
  private final ServiceDescriptorPanel secondServiceStep;
  private final ServiceDescriptorPanel thirdServiceStep;

  public ServiceSetupWizard(EventContext context) {
    // There is no owner and the title is empty; the title is replaced once every step has been
    // added.
    super(null, "", context);
    addStep(domainStep);
    // The handlers returned by the dispatched event become the editors offered in this step. Each
    // step class is cached in its own static field after the first load.
    firstServiceStep = new ServiceDescriptorPanel(
      this.context,
      new StringResource(this.context, step1Title).toString(),
      new StringResource(this.context, step1Description).toString(),
      new StringResource(this.context, step1Hint).toString(),
      new DescriptorEvent(this.context, "", firstStepClass == null ? (firstStepClass = loadClass(stringTable[1])) : firstStepClass).dispatch().getHandlers(),
      true);
    // Steps appear in the order they are added. This one is second, after the domain step.
    addStep(firstServiceStep);
    secondServiceStep = new ServiceDescriptorPanel(
      this.context,
      new StringResource(this.context, step2Title).toString(),
      new StringResource(this.context, step2Description).toString(),
      new StringResource(this.context, step2Hint).toString(),
      new DescriptorEvent(this.context, "", secondStepClass == null ? (secondStepClass = loadClass(stringTable[2])) : secondStepClass).dispatch().getHandlers(),
      true);
    addStep(secondServiceStep);

    // This step loads its class from table entry 0, while the first and second steps use entries 1
    // and 2.
    thirdServiceStep = new ServiceDescriptorPanel(
      this.context,
      new StringResource(this.context, step3Title).toString(),
      new StringResource(this.context, step3Description).toString(),
      new StringResource(this.context, step3Hint).toString(),
      new DescriptorEvent(this.context, "", thirdStepClass == null ? (thirdStepClass = loadClass(stringTable[0])) : thirdStepClass).dispatch().getHandlers(),
      true);

    addStep(thirdServiceStep);
    // The title is set only after all four steps are added, so the total is 4. For example, on the
    // first step it is formatted with 1 and 4.
    setTitle(getTitle());
  }

  public String getTitle() {
    // currentItem is zero-based, so 1 is added. On the third step, currentItem is 2 and the
    // arguments are 3 and 4.
    Object[] o = {new Integer(currentItem + 1), new Integer(steps.size())};
    return new StringResource(context, titleFormat).toString(o);
  }

  public DomainDescriptor getDomainDescriptor() {
    return domainStep.getDescriptor();
  }

  public ServiceDescriptor getFirstServiceDescriptor() {
    // Returns whatever the step's getService builds from its current state at the time of the
    // call.
    return firstServiceStep.getService();
  }

  public ServiceDescriptor getSecondServiceDescriptor() {
    return secondServiceStep.getService();
  }

  public ServiceDescriptor getThirdServiceDescriptor() {
    return thirdServiceStep.getService();
  }

  /* classes for the service steps, loaded on first use */
  static Class firstStepClass;
  static Class secondStepClass;
  static Class thirdStepClass;

  /**
   * A missing class becomes a NoClassDefFoundError that carries the ClassNotFoundException as its
   * cause.
   */
  static Class loadClass(String pClassName) {
    try {
      return Class.forName(pClassName);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  /* string defs */
  private static final String[] stringTable = new String[] {
    xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")),
  };

  private static final String titleFormat = xorToString(xorChars(""));
  private static final String step1Title = xorToString(xorChars(""));
  private static final String step1Description = xorToString(xorChars(""));
  private static final String step1Hint = xorToString(xorChars(""));
  private static final String step2Title = xorToString(xorChars(""));

  private static final String step2Description = xorToString(xorChars(""));
  private static final String step2Hint = xorToString(xorChars(""));
  private static final String step3Title = xorToString(xorChars(""));
  private static final String step3Description = xorToString(xorChars(""));
  private static final String step3Hint = xorToString(xorChars(""));

  /**
   * Only a one-character array is changed, by XOR with 26.
   */
  private static char[] xorChars(String pStr) {
    char[] chars = pStr.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 26;
    return chars;
  }

  /**
   * Applies XOR keys 32, 1, 127, 25 and 26 in place, chosen by index modulo 5, then interns the
   * result.
   */
  private static String xorToString(char[] pChars) {
    int numChars = pChars.length;
    char[] chars = pChars;
    for (int i = 0; i < numChars; ++i) {
      switch (i % 5) {
        case 0:
          chars[i] ^= 32;
          break;
        case 1:
          chars[i] ^= 1;
          break;
        case 2:
          chars[i] ^= 127;
          break;
        case 3:
          chars[i] ^= 25;
          break;
        default:
          chars[i] ^= 26;
      }
    }
    return new String(chars).intern();
  }
}
