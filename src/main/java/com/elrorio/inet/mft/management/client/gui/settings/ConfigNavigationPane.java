/*
 * Presents seven configuration pages in a tree navigation pane and writes their edited values back
 * into the objects it was built from. The constructor creates every page from parts of a
 * WebConfigurationProvider and a ClientSettings. It then registers a label for each page on the
 * root ItemNode and attaches the pages under it, both in the same page order. isCorrect combines
 * the pages' checks. applyConfiguration and applySettings copy page values into the same provider
 * and settings instances that were passed to the constructor and return them, so callers also see
 * the changes on those objects. generalPage and proxyPage feed the settings, and the other five
 * pages feed the provider.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.inet.mft.management.client.gui.WebConfigurationProvider;
import com.elrorio.inet.mft.management.client.gui.ClientSettings;
import com.elrorio.inet.mft.management.client.gui.KeyStoreOptions;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.TreeNavigationPane;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.resources.StringResource;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class ConfigNavigationPane extends TreeNavigationPane
    implements Verifiable {

    /**
     * The class used to find the icon resource is resolved by name once and cached in
     * resourceClass. A missing class surfaces as NoClassDefFoundError from classForName and stops
     * this class from initializing.
     */
    private static final Icon icon =
        new ImageIcon((ConfigNavigationPane.resourceClass != null ? ConfigNavigationPane.resourceClass : (ConfigNavigationPane.resourceClass = classForName(decodeString(decodeChars("")))))
            .getResource(decodeString(decodeChars(""))),
        "");
    private final WebConfigurationProvider configuration;
    private final ClientSettings settings;
    private final ManagerServiceNode generalPage;
    private final SecurityServiceNode serverPage;
    private final WebServiceNode aliasesPage;
    private final ListTabPanel logPage;
    private final EmailTabPanel transferPage;
    private final FailoverServiceNode securityPage;
    private final ClientNode proxyPage;
    /**
     * Has no initializer, so the value assigned while icon is being initialized is not overwritten
     * later in static initialization.
     */
    static Class resourceClass;
    private static final String[] strings = new String[] {
        decodeString(decodeChars("")), decodeString(decodeChars(""))
    };

    /**
     * All pages are built before the tree is touched, because populateTree and addPages call
     * methods on them. KeyStoreOptions.load supplies the key pair aliases that aliasesPage offers.
     */
    public ConfigNavigationPane(EventContext eventcontext, WebConfigurationProvider clientconfiguration, ClientSettings clientSettings)
        throws Throwable {
        super(new ItemNode(eventcontext));
        configuration = clientconfiguration;
        settings = clientSettings;
        // generalPage gets two localized strings, a true flag, and the settings' manager
        // configuration and modified flag. Its manager configuration comes from the settings,
        // while serverPage's comes from the configuration provider.
        generalPage = new ManagerServiceNode(eventcontext, icon, (new StringResource(eventcontext, strings[1])).toString(), (new StringResource(eventcontext, strings[0])).toString(), true, clientSettings.getManagerConfiguration(), clientSettings.isModified());
        serverPage = new SecurityServiceNode(eventcontext, clientconfiguration.getManagerConfiguration(), clientconfiguration.getSecurityConfiguration());
        aliasesPage = new WebServiceNode(eventcontext, KeyStoreOptions.load(eventcontext).getKeyPairMap().getAliases(), clientconfiguration.getServerNames(), clientconfiguration.getWebConfiguration(), clientconfiguration.getTaggedProperties(), clientconfiguration.getPayload());
        logPage = new ListTabPanel(eventcontext, clientconfiguration.getAliases());
        transferPage = new EmailTabPanel(eventcontext, clientconfiguration.getEmailConfiguration(), clientconfiguration.getProperties());
        securityPage = new FailoverServiceNode(eventcontext, clientconfiguration.getFailoverConfiguration());
        proxyPage = new ClientNode(eventcontext, clientSettings.getServerConnection());
        populateTree();
        addPages();
    }

    /**
     * Short-circuits with &&, so later pages are not queried once an earlier check returns false.
     */
    public boolean isCorrect() {
        return generalPage.isCorrect() && serverPage.isCorrect() && transferPage.isServiceEnabled() && securityPage.isFailoverEnabled();
    }

    /**
     * Mutates and returns the provider given to the constructor. serverPage supplies both the
     * manager and the security configuration. aliasesPage supplies the web configuration, tagged
     * properties and payload bytes. logPage supplies the aliases, transferPage the email
     * configuration and properties, and securityPage the failover configuration.
     */
    public WebConfigurationProvider applyConfiguration() {
        configuration.setManagerConfiguration(serverPage.getManagerConfiguration());
        configuration.setSecurityConfiguration(serverPage.getSecurityConfiguration());
        configuration.setWebConfiguration(aliasesPage.getWebConfiguration());
        configuration.setTaggedProperties(aliasesPage.getProperties());
        configuration.setPayload(aliasesPage.getBytes());
        configuration.setAliases(logPage.getItems());
        configuration.setEmailConfiguration(transferPage.getConfiguration());
        configuration.setProperties(transferPage.getProperties());
        configuration.setFailoverConfiguration(securityPage.getConfiguration());
        return configuration;
    }

    /**
     * Writes generalPage's configuration and active flag, plus proxyPage's client connection, into
     * the settings instance from the constructor and returns that instance.
     */
    public ClientSettings applySettings() {
        settings.setManagerConfiguration(generalPage.getConfiguration());
        settings.setModified(generalPage.isActive());
        settings.setServerConnection(proxyPage.getClient());
        return settings;
    }

    private void populateTree() {
        // The cast holds because the constructor passes an ItemNode to super as the root.
        ItemNode itemnode = (ItemNode)getRootComponent();
        // generalPage is labeled with its description, and the other pages with their titles.
        itemnode.addLabel(generalPage.toString(), generalPage.getDescription());
        itemnode.addLabel(serverPage.toString(), serverPage.getTitle());
        itemnode.addLabel(aliasesPage.toString(), aliasesPage.getTitle());
        itemnode.addLabel(transferPage.toString(), transferPage.getTitle());
        itemnode.addLabel(securityPage.toString(), securityPage.getTitle());
        itemnode.addLabel(logPage.toString(), logPage.getTitle());
        itemnode.addLabel(proxyPage.toString(), proxyPage.getTitle());
        // finish is called once, after all seven labels have been added.
        itemnode.finish();
    }

    private void addPages() {
        ItemNode itemnode = (ItemNode)getRootComponent();
        addComponent(itemnode, generalPage);
        addComponent(itemnode, serverPage);
        addComponent(itemnode, aliasesPage);
        addComponent(itemnode, transferPage);
        addComponent(itemnode, securityPage);
        addComponent(itemnode, logPage);
        addComponent(itemnode, proxyPage);
    }

    /**
     * Wraps ClassNotFoundException in a NoClassDefFoundError that keeps the original as its cause.
     * This turns a checked exception into an Error that can be thrown from a static field
     * initializer.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }

   private static char[] decodeChars(String str)
   {
      char ac[] = str.toCharArray();
      // Only a single-character input gets this extra XOR with 0x7c before decodeString applies
      // its own mask.
      if (ac.length == 1)
         ac[0] = (char)(ac[0] ^ 0x7c);
      return ac;
   }

   // XOR-decodes an entry of the string table
   private static String decodeString(char[] cipher)
   {
      int i = cipher.length;
      // The key cycles by index modulo 5 through 49, 19, 67, 1 and 124. Characters are replaced in
      // place, and the result is then interned.
      for (int j = 0; i > j; j++)
         cipher[j] = (char)(cipher[j] ^ (j % 5 == 0 ? 49 : (j % 5 == 1 ? 19 : (j % 5 == 2 ? 67 : (j % 5 == 3 ? 1 : 124)))));
      return new String(cipher).intern();
   }

}
