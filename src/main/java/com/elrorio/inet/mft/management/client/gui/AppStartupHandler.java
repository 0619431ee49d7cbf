/*
 * Handles the application init event: the constructor binds this handler on the event context.
 * When the event arrives, it sets an Alloy property and default window decorations, installs the
 * look and feel, and creates the service, field and file handler objects on the shared context. It
 * then registers four class pairs in an EventHandlerRegistry, puts localized strings into
 * UIManager, and finally builds the MainFrame with a PreferencesStore. Classes are resolved by
 * name from the strings table and cached in static fields. An Exception thrown during handling is
 * stored on the event instead of being thrown.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.incors.plaf.alloy.AlloyLookAndFeel;
import com.elrorio.inet.mft.management.client.PreferencesStore;
import com.elrorio.util.Assert;
import com.elrorio.util.application.ApplicationInitEvent;
import com.elrorio.util.application.ApplicationInitEvent$Handler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.ThemeInfo;
import com.elrorio.util.resources.StringResource;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.UIManager;

class AppStartupHandler implements ApplicationInitEvent$Handler {

    /**
     * Constant table read by index. Entry 0 is the toString text, entries 1 to 4 are UIManager
     * keys, entries 5 to 12 are class names for the registry pairs, and entry 13 names the class
     * bound in the constructor.
     */
    private final static String[] strings = {
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
    };
    private static final String lookAndFeelKey = new String(new char[] {});
    private static final String lookAndFeelValue = new String(new char[] {});
    /**
     * Only the class name of this info is used, by setLookAndFeel.
     */
    private static final UIManager.LookAndFeelInfo lookAndFeelInfo = new UIManager.LookAndFeelInfo(
            decode(encode("")), decode(encode("")));
    private static final String buttonResourceKey = decode(encode(""));
    private static final String tooltipResourceKey = decode(encode(""));
    private static final String titleResourceKey = decode(encode(""));
    private static final String messageResourceKey = decode(encode(""));
    private static final String themeName = decode(encode(""));
    /**
     * These four theme entries are handed to PreferencesStore together with themeName when
     * MainFrame is built.
     */
    private static final ThemeInfo[] themes = new ThemeInfo[] {
            new ThemeInfo(
                    decode(encode("")),
                    decode(encode(""))
            ),
            new ThemeInfo(
                    decode(encode("")),
                    decode(encode(""))
            ),
            new ThemeInfo(
                    decode(encode("")),
                    decode(encode(""))
            ),
            new ThemeInfo(
                    decode(encode("")),
                    decode(encode(""))
            )
    };

    private final EventContext eventContext;

    public AppStartupHandler(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        // Loads the class named by strings[13] on first use and caches it in initEventClass. A
        // missing class makes the constructor throw NoClassDefFoundError.
        this.eventContext.bind(AppStartupHandler.initEventClass == null ? (AppStartupHandler.initEventClass = AppStartupHandler.loadClass(strings[13])) : AppStartupHandler.initEventClass, this);
    }

    @Override
    public void handle(ApplicationInitEvent event) {
        try {
            // The default-decoration flags affect only frames and dialogs created after they are
            // set, which is why MainFrame is constructed last, after the look and feel is
            // installed.
            AlloyLookAndFeel.setProperty(lookAndFeelKey, lookAndFeelValue);
            JFrame.setDefaultLookAndFeelDecorated(true);
            JDialog.setDefaultLookAndFeelDecorated(true);
            setLookAndFeel();
            openWindows();
            registerUiResources();
            new MainFrame(eventContext, new PreferencesStore(themeName, themes));
        } catch (Exception e) {
            event.setError(e);
        }
    }

    public String toString() {
        return strings[0];
    }

    /**
     * Installs the look and feel by class name. Any failure is rethrown as a RuntimeException that
     * carries only the message, and handle then records it on the event.
     */
    private void setLookAndFeel() {
        try {
            UIManager.setLookAndFeel(lookAndFeelInfo.getClassName());
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Each handler object receives the shared context and none is kept in a field. The four
     * registry pairs use the string indices 10/9, 6/5, 8/12 and 11/7 as key/value. Each class is
     * loaded on first use and cached in the static fields below.
     */
    private void openWindows() {
        new FtpServiceHandler(eventContext);
        new SftpServiceEventListener(eventContext);
        new HttpServiceListener(eventContext);
        new WebDavServiceBinder(eventContext);
        new FileLogServiceHandler(eventContext);
        new DbLogServiceListener(eventContext);
        new FileStoreEventHandler(eventContext);
        new DbStoreServiceHandler(eventContext);
        new ServiceAuthenticationListener(eventContext);
        new DBAccessEventHandler(eventContext);
        new DbAuthServiceBinder(eventContext);
        new LdapAccessListener(eventContext);
        new LdapAuthenticationHandler(eventContext);
        new ServiceEventBinder(eventContext);
        new FtpResourceEventHandler(eventContext);
        new SftpResourceHandler(eventContext);
        new WebDavEventHandler(eventContext);
        new BooleanFieldHandler(eventContext);
        new ChoiceFieldHandler(eventContext);
        new DirectoryFieldHandler(eventContext);
        new FileFieldHandler(eventContext);
        new IntegerFieldDecorator(eventContext);
        new MemoEditorHandler(eventContext);
        new PasswordFieldHandler(eventContext);
        new StringFieldHandler(eventContext);
        new LocalFileEventHandler(eventContext);
        new VirtualRemoteFileHandler(eventContext);
        EventHandlerRegistry registry = new EventHandlerRegistry(eventContext);
        registry.register((firstKeyClass == null ? (firstKeyClass = AppStartupHandler.loadClass(strings[10])) : firstKeyClass),
                          (firstValueClass == null ? (firstValueClass = AppStartupHandler.loadClass(strings[9])) : firstValueClass));
        registry.register((secondKeyClass == null ? (secondKeyClass = AppStartupHandler.loadClass(strings[6])) : secondKeyClass),
                          (secondValueClass == null ? (secondValueClass = AppStartupHandler.loadClass(strings[5])) : secondValueClass));
        registry.register((thirdKeyClass == null ? (thirdKeyClass = AppStartupHandler.loadClass(strings[8])) : thirdKeyClass),
                          (thirdValueClass == null ? (thirdValueClass = AppStartupHandler.loadClass(strings[12])) : thirdValueClass));
        registry.register((fourthKeyClass == null ? (fourthKeyClass = AppStartupHandler.loadClass(strings[11])) : fourthKeyClass),
                          (fourthValueClass == null ? (fourthValueClass = AppStartupHandler.loadClass(strings[7])) : fourthValueClass));
    }

    /**
     * Sets four UIManager defaults to localized text. Key strings[2] gets the tooltip resource,
     * [1] the message, [3] the title and [4] the button text.
     */
    private void registerUiResources() {
        UIManager.put(strings[2], new StringResource(eventContext, tooltipResourceKey).toString());
        UIManager.put(strings[1], new StringResource(eventContext, messageResourceKey).toString());
        UIManager.put(strings[3], new StringResource(eventContext, titleResourceKey).toString());
        UIManager.put(strings[4], new StringResource(eventContext, buttonResourceKey).toString());
    }

    // Lazily resolved classes, loaded by name on first use
    static Class<?> initEventClass;
    static Class<?> firstKeyClass;
    static Class<?> firstValueClass;
    static Class<?> secondKeyClass;
    static Class<?> secondValueClass;
    static Class<?> thirdKeyClass;
    static Class<?> thirdValueClass;
    static Class<?> fourthKeyClass;
    static Class<?> fourthValueClass;

    /**
     * Wraps ClassNotFoundException in a NoClassDefFoundError with the original exception as its
     * cause, so callers need no checked handling.
     */
    static Class<?> loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(e);
            throw error;
        }
    }

    /**
     * Flips the character with the fixed key 12 only when the input is exactly one char long. Any
     * other input passes through unchanged.
     */
    private static char[] encode(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 12;
        return chars;
    }

    // Removes the rotating XOR mask from an obfuscated string constant
    private static String decode(char[] chars) {
        // XORs each char in place with one of five fixed characters, chosen by the index modulo 5,
        // and then interns the resulting string.
        for (int i = 0, length = chars.length; i < length; i = i + 1) {
            chars[i] ^= (i % 5 == 0 ? 'J' :
                    i % 5 == 1 ? 'e' :
                    i % 5 == 2 ? 'O' :
                    i % 5 == 3 ? '^' :
                    '\f');
        }
        return new String(chars).intern();
    }

}
