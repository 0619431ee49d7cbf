package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.TemplateListHolder;
import com.elrorio.inet.mft.TemplateSource;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;

/**
 * Keeps an array of account templates for a template service and falls back to a one-element array
 * holding a shared default template when none is given. The default is assembled once in the
 * static initializer: one local virtual file descriptor with fresh access permissions, then the
 * enabled, email-transfer and password-changing flags set on the template.
 */
public class AccountTemplateServiceDescriptor implements
    ServiceDescriptor, TemplateSource, TemplateListHolder {

    private AccountTemplate[] templates;
    public static final AccountTemplate DEFAULT_TEMPLATE;

    public AccountTemplateServiceDescriptor(final AccountTemplate[] templates) {
        setTemplates(templates);
    }

    public AccountTemplateServiceDescriptor() {
        // Each call makes a new array, but every element is the same DEFAULT_TEMPLATE instance, so
        // setter calls on that template affect every descriptor built this way.
        this(new AccountTemplate[] { DEFAULT_TEMPLATE });

    }

    public AccountTemplate[] getTemplates() {
        return templates;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show through getTemplates.
     */
    public void setTemplates(final AccountTemplate[] templates) {
        this.templates = templates;
    }

    public String toString() {
        return displayName;
    }
    
    private static final String displayName = xorDecode(toCharBuffer(""));

    static {
      // Built first because the file descriptor below takes it as its third argument.
      String template = xorDecode(toCharBuffer(""));
      DEFAULT_TEMPLATE = new AccountTemplate(xorDecode(toCharBuffer("")), new VirtualFileDescriptor[] {
         new VirtualLocalFileDescriptor("",
                                        new AccessPermissions(),
                                        template,
                                        true)}
      );
      DEFAULT_TEMPLATE.setEnabled(true);
      DEFAULT_TEMPLATE.setEmailFileTransferAllowed(true);
      DEFAULT_TEMPLATE.setPasswordChangingAllowed(true);
  }
    
    private static char[] toCharBuffer(String str) {
        char[] b = str.toCharArray();
        if (b.length == 1)
            b[0] = (char) (b[0] ^ 37);
        return b;
    }

    private static String xorDecode(char[] data) {
        char[] key = new char[] {
            118, 93, 15, 117, 37    
        };
        for (int i = 0, imax = data.length; i < imax; ++i) {
            data[i] = (char) (data[i] ^ key[i % key.length]);
        }
        
        return new String(data).intern();
    }
}
