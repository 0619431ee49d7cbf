/*
 * Holds the server configuration edited by the management client: manager, web, database driver,
 * e-mail, failover and security settings, plus licence data. load first looks for an instance
 * cached as a session option; failing that, it runs seven fetch tasks in one TaskPerformer, fills
 * a new instance from their results and caches it. runSaveTasks sends the six editable parts back
 * in one TaskPerformer and caches this instance again, so later loads in the same session return
 * the edited state. Licence data, server names and interface data are only read here and never
 * saved.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.FailoverConfigRequest;
import com.elrorio.inet.mft.management.GetDBDriversTask;
import com.elrorio.inet.mft.management.EmailConfigRequest;
import com.elrorio.inet.mft.management.LicenseRequest;
import com.elrorio.inet.mft.management.GetManagerConfigurationTask;
import com.elrorio.inet.mft.management.GetSecurityConfigurationTask;
import com.elrorio.inet.mft.management.WebConfigurationRequest;
import com.elrorio.inet.mft.management.SetDBDriversTask;
import com.elrorio.inet.mft.management.SetEmailServiceConfigurationTask;
import com.elrorio.inet.mft.management.SetFailoverServiceConfigurationTask;
import com.elrorio.inet.mft.management.SetManagerConfigurationTask;
import com.elrorio.inet.mft.management.SetSecurityServiceConfigRequest;
import com.elrorio.inet.mft.management.SetWebConfigRequest;
import com.elrorio.inet.mft.management.client.SessionEvent;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.inet.util.NetworkInterfaceInfo;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.collections.EqualityCriterion;
import com.elrorio.util.collections.ObjectFinder;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.task.AbstractTask;

import java.util.Properties;

public class WebConfigurationProvider {
    /**
     * Session option key under which the provider is cached; loadFromOption reads it and
     * storeOption writes it.
     */
    private static final String optionKey = xorDecode(
        toXorChars(""));
    /**
     * Title resource for the load tasks; taskTitleKey titles the save tasks.
     */
    private static final String resourceKey = xorDecode(
        toXorChars(""));
    private static final String taskTitleKey = xorDecode(
        toXorChars(""));
    private final EventContext eventContext;
    private ManagerConfiguration managerConfiguration;
    private WebConfiguration webConfiguration;
    private String[] serverNames;
    private TaggedProperties[] taggedProperties;
    private byte[] payload;
    private String[] aliases;
    private EmailServiceConfiguration emailConfiguration;
    private Properties properties;
    /**
     * license, classes, securityEnabled, active and networkInterfaces come from the LicenseRequest
     * and have no setters, so only loadFromTasks fills them. No save task sends them back.
     */
    private License license;
    private Class[] classes;
    private boolean securityEnabled;
    private boolean active;
    private NetworkInterfaceInfo[] networkInterfaces;
    private FailoverServiceConfiguration failoverConfiguration;
    private SecurityServiceConfiguration securityConfiguration;
	public static boolean debugMode;
    
    /**
     * Any Exception from the session lookup falls back to fetching from the server. This includes
     * the one thrown for a missing option and a ClassCastException from a value of another type.
     * Throwables that are not Exceptions propagate.
     */
    public static WebConfigurationProvider load(EventContext eventContext) throws Throwable {
        try {
            return loadFromOption(eventContext);
        } catch(Exception ignored) {}
        return loadFromTasks(eventContext);
    }

    public static WebConfigurationProvider loadFromOption(EventContext eventContext) throws Exception {
        WebConfigurationProvider webConfigurationProvider = (WebConfigurationProvider) new SessionEvent(eventContext).dispatch().getSession().getOption(optionKey);
        // A null option is turned into an Exception, so load treats "not cached" and "lookup
        // failed" alike.
        if(webConfigurationProvider == null) throw new Exception();
        return webConfigurationProvider;
    }

    private static WebConfigurationProvider loadFromTasks(EventContext eventContext) throws Throwable {
        GetManagerConfigurationTask managerConfigTask = new GetManagerConfigurationTask(eventContext);
        WebConfigurationRequest webConfigRequest = new WebConfigurationRequest(eventContext);
        GetDBDriversTask dbDriversTask = new GetDBDriversTask(eventContext);
        EmailConfigRequest emailConfigRequest = new EmailConfigRequest(eventContext);
        LicenseRequest licenseRequest = new LicenseRequest(eventContext);
        FailoverConfigRequest failoverConfigRequest = new FailoverConfigRequest(eventContext);
        GetSecurityConfigurationTask securityConfigTask = new GetSecurityConfigurationTask(eventContext);
        // The tasks are created beforehand so their results can be read once the performer
        // finishes. If start throws, the method exits before any provider is built or cached.
        new TaskPerformer(new StringResource(eventContext, resourceKey).toString(), true, new AbstractTask[]{
            managerConfigTask,
            webConfigRequest,
            dbDriversTask,
            emailConfigRequest,
            licenseRequest,
            failoverConfigRequest,
            securityConfigTask
        }).start();

        // Parts with setters go through their Assert.notNull checks. Server names and licence data
        // are assigned directly, and tagged properties have no check.
        WebConfigurationProvider result = new WebConfigurationProvider(eventContext);
        result.setManagerConfiguration(managerConfigTask.getConfiguration());
        result.setWebConfiguration(webConfigRequest.getConfiguration());
        result.serverNames = webConfigRequest.getServerNames();
        result.setTaggedProperties(webConfigRequest.getData());
        result.setPayload(webConfigRequest.getAdditionalData());
        result.setAliases(dbDriversTask.getDrivers2());
        result.setEmailConfiguration(emailConfigRequest.getConfiguration());
        result.setProperties(emailConfigRequest.getProperties());
        result.license = licenseRequest.getLicense();
        result.classes = licenseRequest.getAllowedDescriptors();
        result.securityEnabled = licenseRequest.isClientKeysAllowed();
        result.active = licenseRequest.isAccountQuotaAllowed();
        result.networkInterfaces = licenseRequest.getInterfaces();
        result.setFailoverConfiguration(failoverConfigRequest.getConfiguration2());
        result.setSecurityConfiguration(securityConfigTask.getConfiguration());
        // Caching comes after every field is filled, so a failure in any setter leaves the session
        // option as it was.
        result.storeOption();
        return result;
    }

    /**
     * Instances are created only in loadFromTasks.
     */
    private WebConfigurationProvider(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
    }

    /**
     * Getters return the stored references themselves, so a caller that edits a returned object
     * changes what runSaveTasks later sends.
     */
    public ManagerConfiguration getManagerConfiguration() {
        return managerConfiguration;
    }

    public void setManagerConfiguration(ManagerConfiguration managerConfiguration) {
        Assert.notNull(managerConfiguration);
        this.managerConfiguration = managerConfiguration;
    }

    public WebConfiguration getWebConfiguration() {
        return webConfiguration;
    }

    public void setWebConfiguration(WebConfiguration webConfiguration) {
        Assert.notNull(webConfiguration);
        this.webConfiguration = webConfiguration;
    }

    public String[] getServerNames() {
        return serverNames;
    }

    public TaggedProperties[] getTaggedProperties() {
        return taggedProperties;
    }

    /**
     * Unlike the other setters, this one accepts null; the value is passed unchanged to
     * SetWebConfigRequest on save.
     */
    public void setTaggedProperties(TaggedProperties[] taggedProperties) {
        this.taggedProperties = taggedProperties;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        Assert.notNull(payload);
        this.payload = payload;
    }

    public String[] getAliases() {
        return aliases;
    }

    public void setAliases(String[] aliases) {
        Assert.notNull(aliases);
        this.aliases = aliases;
    }

    public EmailServiceConfiguration getEmailConfiguration() {
        return emailConfiguration;
    }

    public void setEmailConfiguration(EmailServiceConfiguration emailConfiguration) {
        Assert.notNull(emailConfiguration);
        this.emailConfiguration = emailConfiguration;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        Assert.notNull(properties);
        this.properties = properties;
    }

    public License getLicense() {
        return license;
    }

    public Class[] getClasses() {
        return classes;
    }

    /**
     * Looks for an entry matching clazz under an EqualityCriterion; a non-null result from find
     * means the class is present.
     */
    public boolean containsClass(Class clazz) {
        return new ObjectFinder(new EqualityCriterion(clazz)).find(classes) != null;
    }

    public boolean isSecurityEnabled() {
        return securityEnabled;
    }

    public boolean isActive() {
        return active;
    }

    public NetworkInterfaceInfo[] getNetworkInterfaces() {
        return networkInterfaces;
    }

    public FailoverServiceConfiguration getFailoverConfiguration() {
        return failoverConfiguration;
    }

    public void setFailoverConfiguration(FailoverServiceConfiguration failoverConfiguration) {
        Assert.notNull(failoverConfiguration);
        this.failoverConfiguration = failoverConfiguration;
    }

    public SecurityServiceConfiguration getSecurityConfiguration() {
        return securityConfiguration;
    }

    public void setSecurityConfiguration(SecurityServiceConfiguration securityConfiguration) {
        Assert.notNull(securityConfiguration);
        this.securityConfiguration = securityConfiguration;
    }

    public void runSaveTasks() throws Throwable {
    	boolean incrementCounter = TabbedContentPanel.enabled;
        // All six save tasks run in one performer. storeOption is reached only if start returns
        // without throwing, and re-caching keeps load returning this instance with its edits.
        new TaskPerformer(new StringResource(eventContext, taskTitleKey).toString(), true, new AbstractTask[]{
            new SetManagerConfigurationTask(eventContext, managerConfiguration),
            new SetWebConfigRequest(eventContext, webConfiguration, taggedProperties, payload),
            new SetDBDriversTask(eventContext, aliases),
            new SetEmailServiceConfigurationTask(eventContext, emailConfiguration, properties),
            new SetFailoverServiceConfigurationTask(eventContext, failoverConfiguration),
            new SetSecurityServiceConfigRequest(eventContext, securityConfiguration)
        }).start();
        storeOption();
        if (incrementCounter) Event.handledCount++;
    }

    /**
     * Stores this instance in the session obtained by dispatching a SessionEvent; a
     * HandleException from that dispatch propagates to the caller of load or runSaveTasks.
     */
    private void storeOption() throws HandleException {
        new SessionEvent(eventContext)
          .dispatch()
          .getSession()
          .setOption(optionKey, this);
    }

    // Decodes an obfuscated string constant.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) chars[0] ^= 0x28;
        return chars;
    }

    private static String xorDecode(char chars[]) {
        // Each character is XORed with the key character at its index modulo five, and the result
        // is interned.
        for(int i = 0; i < chars.length; i++)
            chars[i] = (char)(chars[i] ^ "3\013zb("
                       .charAt(i % 5));

        return (new String(chars)).intern();
    }
}
