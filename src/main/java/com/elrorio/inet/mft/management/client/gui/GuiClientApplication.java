/*
 * Starts the desktop management client. The static initializer builds the fixed tables the client
 * offers: four themes, one supported locale plus every JVM locale, thirteen report metrics, and 50
 * fixed and 56 built-in action classes loaded by name. main adds the BouncyCastle security
 * provider, constructs the application and only then fires the started event, so construction,
 * including the init event, always finishes first. The constructor sets SSL defaults, merges
 * built-in and jar-loaded action classes, creates helper objects with this event context, installs
 * a shutdown hook, binds two classes to this instance and fires the init event. After that the
 * instance answers InitDataEvent by handing over the static tables and its action list, and
 * GetStringRequest by looking a code up in an English resource bundle.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.DailyStatistics;
import com.elrorio.inet.mft.audit.reporting.metricses.GeneralStatistics;
import com.elrorio.inet.mft.audit.reporting.metricses.HourlyStatistics;
import com.elrorio.inet.mft.audit.reporting.metricses.MonthlyStatistics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopAttachmentsReceived;
import com.elrorio.inet.mft.audit.reporting.metricses.TopAttachmentsSent;
import com.elrorio.inet.mft.audit.reporting.metricses.TopDownloads;
import com.elrorio.inet.mft.audit.reporting.metricses.TopErrors;
import com.elrorio.inet.mft.audit.reporting.metricses.TopExternalDownloads;
import com.elrorio.inet.mft.audit.reporting.metricses.TopExternalUploads;
import com.elrorio.inet.mft.audit.reporting.metricses.TopHosts;
import com.elrorio.inet.mft.audit.reporting.metricses.TopUploads;
import com.elrorio.inet.mft.audit.reporting.metricses.TopUsers;
import com.elrorio.inet.mft.management.client.ClientBootstrap;
import com.elrorio.inet.mft.management.client.InitDataEvent;
import com.elrorio.inet.mft.management.client.InitDataEventHandler;
import com.elrorio.inet.util.ssl.SSLContextTools;
import com.elrorio.util.JarClassLoader;
import com.elrorio.util.application.ApplicationInitEvent;
import com.elrorio.util.application.ApplicationStartedEvent;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.gui.tools.ThemeInfo;
import com.elrorio.util.resources.GetStringRequest;

import java.io.File;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class GuiClientApplication extends CommonEventContext implements InitDataEventHandler, GetStringRequest.Handler {
    /**
     * Given to SSLContextTools.initDefaults as the first step of the constructor, before any
     * helper object is created.
     */
    private final static String sslPassword;
    /**
     * Base name of the resource bundle read by handle(GetStringRequest), where the lookup always
     * uses Locale.ENGLISH.
     */
    private final static String bundleName;

    /**
     * Four entries, each built from a pair of strings in the static initializer.
     */
    private final static ThemeInfo[] themes;
    private final static Locale[] supportedLocales;
    private final static Locale[] availableLocales;
    /**
     * One instance of each of thirteen report types, created once when the class loads and passed
     * on with every InitDataEvent.
     */
    private final static Metrics[] metrics;
    /**
     * Assigned only in the static initializer from handlerClass1 to handlerClass50 and sent as is
     * with every InitDataEvent; unlike actionClasses it gets nothing from the action jar.
     */
    private final static Class[] fixedActionClasses;
    /**
     * The 56 classes that head each instance's actionClasses list; classes from the jar are
     * appended after them in getActionClasses.
     */
    private final static Class[] builtinActionClasses;
    /**
     * Jar scanned by getActionClasses; creating the File only holds the path and does not touch
     * the disk.
     */
    private final static File actionJar;

    /**
     * Set in the constructor before any helper object or event sees this instance, so
     * handle(InitDataEvent) never reads it while it is still null.
     */
    private final Class[] actionClasses;

    /**
     * Two class names used by the constructor, which binds index 1 first and index 0 second.
     */
    private static final String[] bundleNames;

    /**
     * One cache field per entry of fixedActionClasses. Each is still null while the static
     * initializer runs, so every entry is loaded by name there and the field keeps that Class
     * afterwards.
     */
    static Class handlerClass1;
    static Class handlerClass2;
    static Class handlerClass3;
    static Class handlerClass4;
    static Class handlerClass5;
    static Class handlerClass6;
    static Class handlerClass7;
    static Class handlerClass8;
    static Class handlerClass9;
    static Class handlerClass10;
    static Class handlerClass11;
    static Class handlerClass12;
    static Class handlerClass13;
    static Class handlerClass14;
    static Class handlerClass15;
    static Class handlerClass16;
    static Class handlerClass17;
    static Class handlerClass18;
    static Class handlerClass19;
    static Class handlerClass20;
    static Class handlerClass21;
    static Class handlerClass22;
    static Class handlerClass23;
    static Class handlerClass24;
    static Class handlerClass25;
    static Class handlerClass26;
    static Class handlerClass27;
    static Class handlerClass28;
    static Class handlerClass29;
    static Class handlerClass30;
    static Class handlerClass31;
    static Class handlerClass32;
    static Class handlerClass33;
    static Class handlerClass34;
    static Class handlerClass35;
    static Class handlerClass36;
    static Class handlerClass37;
    static Class handlerClass38;
    static Class handlerClass39;
    static Class handlerClass40;
    static Class handlerClass41;
    static Class handlerClass42;
    static Class handlerClass43;
    static Class handlerClass44;
    static Class handlerClass45;
    static Class handlerClass46;
    static Class handlerClass47;
    static Class handlerClass48;
    static Class handlerClass49;
    static Class handlerClass50;
    /**
     * Cache fields for builtinActionClasses, one per entry, filled the same way as the handler
     * fields above.
     */
    static Class actionClass1;
    static Class actionClass2;
    static Class actionClass3;
    static Class actionClass4;
    static Class actionClass5;
    static Class actionClass6;
    static Class actionClass7;
    static Class actionClass8;
    static Class actionClass9;
    static Class actionClass10;
    static Class actionClass11;
    static Class actionClass12;
    static Class actionClass13;
    static Class actionClass14;
    static Class actionClass15;
    static Class actionClass16;
    static Class actionClass17;
    static Class actionClass18;
    static Class actionClass19;
    static Class actionClass20;
    static Class actionClass21;
    static Class actionClass22;
    static Class actionClass23;
    static Class actionClass24;
    static Class actionClass25;
    static Class actionClass26;
    static Class actionClass27;
    static Class actionClass28;
    static Class actionClass29;
    static Class actionClass30;
    static Class actionClass31;
    static Class actionClass32;
    static Class actionClass33;
    static Class actionClass34;
    static Class actionClass35;
    static Class actionClass36;
    static Class actionClass37;
    static Class actionClass38;
    static Class actionClass39;
    static Class actionClass40;
    static Class actionClass41;
    static Class actionClass42;
    static Class actionClass43;
    static Class actionClass44;
    static Class actionClass45;
    static Class actionClass46;
    static Class actionClass47;
    static Class actionClass48;
    static Class actionClass49;
    static Class actionClass50;
    static Class actionClass51;
    static Class actionClass52;
    static Class actionClass53;
    static Class actionClass54;
    static Class actionClass55;
    static Class actionClass56;
    /**
     * Filled in the constructor from bundleNames[1] and bundleNames[0]; once set, a later
     * construction reuses the Class instead of loading the name again.
     */
    static Class bindClass1;
    static Class bindClass2;

    static {
        // Every string constant here is a scramble result passed through unscramble, and each call
        // works on a fresh char array from toCharArray, so no two constants share storage.
        sslPassword = unscramble(scramble(""));
        bundleName = unscramble(scramble(""));
        bundleNames = new String[]{unscramble(scramble("")), unscramble(scramble(""))};

        themes = new ThemeInfo[]{new ThemeInfo(unscramble(scramble("")), unscramble(scramble(""))),
                new ThemeInfo(unscramble(scramble("")), unscramble(scramble(""))),
                new ThemeInfo(unscramble(scramble("")), unscramble(scramble(""))), new ThemeInfo(unscramble(scramble("")), unscramble(scramble("")))};

        // Only English is offered as supported, while availableLocales holds every locale the
        // running JVM reports, read once at class load.
        supportedLocales = new Locale[]{Locale.ENGLISH};
        availableLocales = Locale.getAvailableLocales();
        metrics = new Metrics[]{new GeneralStatistics(), new TopUsers(), new TopHosts(), new TopErrors(), new TopUploads(), new TopExternalUploads(),
                new TopDownloads(), new TopExternalDownloads(), new TopAttachmentsSent(), new TopAttachmentsReceived(), new HourlyStatistics(),
                new DailyStatistics(), new MonthlyStatistics()};

        // Array order follows handlerClass1 to handlerClass50. A name that cannot be loaded makes
        // class$ throw NoClassDefFoundError, which propagates out of class initialization and
        // leaves GuiClientApplication unusable.
        fixedActionClasses = new Class[]{
                handlerClass1 == null ? (handlerClass1 = class$(unscramble(scramble("")))) : handlerClass1,
                handlerClass2 == null ? (handlerClass2 = class$(unscramble(scramble("")))) : handlerClass2,
                handlerClass3 == null ? (handlerClass3 = class$(unscramble(scramble("")))) : handlerClass3,
                handlerClass4 == null ? (handlerClass4 = class$(unscramble(scramble("")))) : handlerClass4,
                handlerClass5 == null ? (handlerClass5 = class$(unscramble(scramble("")))) : handlerClass5,
                handlerClass6 == null ? (handlerClass6 = class$(unscramble(scramble("")))) : handlerClass6,
                handlerClass7 == null ? (handlerClass7 = class$(unscramble(scramble("")))) : handlerClass7,
                handlerClass8 == null ? (handlerClass8 = class$(unscramble(scramble("")))) : handlerClass8,
                handlerClass9 == null ? (handlerClass9 = class$(unscramble(scramble("")))) : handlerClass9,
                handlerClass10 == null ? (handlerClass10 = class$(unscramble(scramble("")))) : handlerClass10,
                handlerClass11 == null ? (handlerClass11 = class$(unscramble(scramble("")))) : handlerClass11,
                handlerClass12 == null ? (handlerClass12 = class$(unscramble(scramble("")))) : handlerClass12,
                handlerClass13 == null ? (handlerClass13 = class$(unscramble(scramble("")))) : handlerClass13,
                handlerClass14 == null ? (handlerClass14 = class$(unscramble(scramble("")))) : handlerClass14,
                handlerClass15 == null ? (handlerClass15 = class$(unscramble(scramble("")))) : handlerClass15,
                handlerClass16 == null ? (handlerClass16 = class$(unscramble(scramble("")))) : handlerClass16,
                handlerClass17 == null ? (handlerClass17 = class$(unscramble(scramble("")))) : handlerClass17,
                handlerClass18 == null ? (handlerClass18 = class$(unscramble(scramble("")))) : handlerClass18,
                handlerClass19 == null ? (handlerClass19 = class$(unscramble(scramble("")))) : handlerClass19,
                handlerClass20 == null ? (handlerClass20 = class$(unscramble(scramble("")))) : handlerClass20,
                handlerClass21 == null ? (handlerClass21 = class$(unscramble(scramble("")))) : handlerClass21,
                handlerClass22 == null ? (handlerClass22 = class$(unscramble(scramble("")))) : handlerClass22,
                handlerClass23 == null ? (handlerClass23 = class$(unscramble(scramble("")))) : handlerClass23,
                handlerClass24 == null ? (handlerClass24 = class$(unscramble(scramble("")))) : handlerClass24,
                handlerClass25 == null ? (handlerClass25 = class$(unscramble(scramble("")))) : handlerClass25,
                handlerClass26 == null ? (handlerClass26 = class$(unscramble(scramble("")))) : handlerClass26,
                handlerClass27 == null ? (handlerClass27 = class$(unscramble(scramble("")))) : handlerClass27,
                handlerClass28 == null ? (handlerClass28 = class$(unscramble(scramble("")))) : handlerClass28,
                handlerClass29 == null ? (handlerClass29 = class$(unscramble(scramble("")))) : handlerClass29,
                handlerClass30 == null ? (handlerClass30 = class$(unscramble(scramble("")))) : handlerClass30,
                handlerClass31 == null ? (handlerClass31 = class$(unscramble(scramble("")))) : handlerClass31,
                handlerClass32 == null ? (handlerClass32 = class$(unscramble(scramble("")))) : handlerClass32,
                handlerClass33 == null ? (handlerClass33 = class$(unscramble(scramble("")))) : handlerClass33,
                handlerClass34 == null ? (handlerClass34 = class$(unscramble(scramble("")))) : handlerClass34,
                handlerClass35 == null ? (handlerClass35 = class$(unscramble(scramble("")))) : handlerClass35,
                handlerClass36 == null ? (handlerClass36 = class$(unscramble(scramble("")))) : handlerClass36,
                handlerClass37 == null ? (handlerClass37 = class$(unscramble(scramble("")))) : handlerClass37,
                handlerClass38 == null ? (handlerClass38 = class$(unscramble(scramble("")))) : handlerClass38,
                handlerClass39 == null ? (handlerClass39 = class$(unscramble(scramble("")))) : handlerClass39,
                handlerClass40 == null ? (handlerClass40 = class$(unscramble(scramble("")))) : handlerClass40,
                handlerClass41 == null ? (handlerClass41 = class$(unscramble(scramble("")))) : handlerClass41,
                handlerClass42 == null ? (handlerClass42 = class$(unscramble(scramble("")))) : handlerClass42,
                handlerClass43 == null ? (handlerClass43 = class$(unscramble(scramble("")))) : handlerClass43,
                handlerClass44 == null ? (handlerClass44 = class$(unscramble(scramble("")))) : handlerClass44,
                handlerClass45 == null ? (handlerClass45 = class$(unscramble(scramble("")))) : handlerClass45,
                handlerClass46 == null ? (handlerClass46 = class$(unscramble(scramble("")))) : handlerClass46,
                handlerClass47 == null ? (handlerClass47 = class$(unscramble(scramble("")))) : handlerClass47,
                handlerClass48 == null ? (handlerClass48 = class$(unscramble(scramble("")))) : handlerClass48,
                handlerClass49 == null ? (handlerClass49 = class$(unscramble(scramble("")))) : handlerClass49,
                handlerClass50 == null ? (handlerClass50 = class$(unscramble(scramble("")))) : handlerClass50
        };

        // Same caching pattern for the 56 built-in action classes; their order here is the order
        // they take at the head of every actionClasses list.
        builtinActionClasses = new Class[]{
                actionClass1 == null ? (actionClass1 = class$(unscramble(scramble("")))) : actionClass1,
                actionClass2 == null ? (actionClass2 = class$(unscramble(scramble("")))) : actionClass2,
                actionClass3 == null ? (actionClass3 = class$(unscramble(scramble("")))) : actionClass3,
                actionClass4 == null ? (actionClass4 = class$(unscramble(scramble("")))) : actionClass4,
                actionClass5 == null ? (actionClass5 = class$(unscramble(scramble("")))) : actionClass5,
                actionClass6 == null ? (actionClass6 = class$(unscramble(scramble("")))) : actionClass6,
                actionClass7 == null ? (actionClass7 = class$(unscramble(scramble("")))) : actionClass7,
                actionClass8 == null ? (actionClass8 = class$(unscramble(scramble("")))) : actionClass8,
                actionClass9 == null ? (actionClass9 = class$(unscramble(scramble("")))) : actionClass9,
                actionClass10 == null ? (actionClass10 = class$(unscramble(scramble("")))) : actionClass10,
                actionClass11 == null ? (actionClass11 = class$(unscramble(scramble("")))) : actionClass11,
                actionClass12 == null ? (actionClass12 = class$(unscramble(scramble("")))) : actionClass12,
                actionClass13 == null ? (actionClass13 = class$(unscramble(scramble("")))) : actionClass13,
                actionClass14 == null ? (actionClass14 = class$(unscramble(scramble("")))) : actionClass14,
                actionClass15 == null ? (actionClass15 = class$(unscramble(scramble("")))) : actionClass15,
                actionClass16 == null ? (actionClass16 = class$(unscramble(scramble("")))) : actionClass16,
                actionClass17 == null ? (actionClass17 = class$(unscramble(scramble("")))) : actionClass17,
                actionClass18 == null ? (actionClass18 = class$(unscramble(scramble("")))) : actionClass18,
                actionClass19 == null ? (actionClass19 = class$(unscramble(scramble("")))) : actionClass19,
                actionClass20 == null ? (actionClass20 = class$(unscramble(scramble("")))) : actionClass20,
                actionClass21 == null ? (actionClass21 = class$(unscramble(scramble("")))) : actionClass21,
                actionClass22 == null ? (actionClass22 = class$(unscramble(scramble("")))) : actionClass22,
                actionClass23 == null ? (actionClass23 = class$(unscramble(scramble("")))) : actionClass23,
                actionClass24 == null ? (actionClass24 = class$(unscramble(scramble("")))) : actionClass24,
                actionClass25 == null ? (actionClass25 = class$(unscramble(scramble("")))) : actionClass25,
                actionClass26 == null ? (actionClass26 = class$(unscramble(scramble("")))) : actionClass26,
                actionClass27 == null ? (actionClass27 = class$(unscramble(scramble("")))) : actionClass27,
                actionClass28 == null ? (actionClass28 = class$(unscramble(scramble("")))) : actionClass28,
                actionClass29 == null ? (actionClass29 = class$(unscramble(scramble("")))) : actionClass29,
                actionClass30 == null ? (actionClass30 = class$(unscramble(scramble("")))) : actionClass30,
                actionClass31 == null ? (actionClass31 = class$(unscramble(scramble("")))) : actionClass31,
                actionClass32 == null ? (actionClass32 = class$(unscramble(scramble("")))) : actionClass32,
                actionClass33 == null ? (actionClass33 = class$(unscramble(scramble("")))) : actionClass33,
                actionClass34 == null ? (actionClass34 = class$(unscramble(scramble("")))) : actionClass34,
                actionClass35 == null ? (actionClass35 = class$(unscramble(scramble("")))) : actionClass35,
                actionClass36 == null ? (actionClass36 = class$(unscramble(scramble("")))) : actionClass36,
                actionClass37 == null ? (actionClass37 = class$(unscramble(scramble("")))) : actionClass37,
                actionClass38 == null ? (actionClass38 = class$(unscramble(scramble("")))) : actionClass38,
                actionClass39 == null ? (actionClass39 = class$(unscramble(scramble("")))) : actionClass39,
                actionClass40 == null ? (actionClass40 = class$(unscramble(scramble("")))) : actionClass40,
                actionClass41 == null ? (actionClass41 = class$(unscramble(scramble("")))) : actionClass41,
                actionClass42 == null ? (actionClass42 = class$(unscramble(scramble("")))) : actionClass42,
                actionClass43 == null ? (actionClass43 = class$(unscramble(scramble("")))) : actionClass43,
                actionClass44 == null ? (actionClass44 = class$(unscramble(scramble("")))) : actionClass44,
                actionClass45 == null ? (actionClass45 = class$(unscramble(scramble("")))) : actionClass45,
                actionClass46 == null ? (actionClass46 = class$(unscramble(scramble("")))) : actionClass46,
                actionClass47 == null ? (actionClass47 = class$(unscramble(scramble("")))) : actionClass47,
                actionClass48 == null ? (actionClass48 = class$(unscramble(scramble("")))) : actionClass48,
                actionClass49 == null ? (actionClass49 = class$(unscramble(scramble("")))) : actionClass49,
                actionClass50 == null ? (actionClass50 = class$(unscramble(scramble("")))) : actionClass50,
                actionClass51 == null ? (actionClass51 = class$(unscramble(scramble("")))) : actionClass51,
                actionClass52 == null ? (actionClass52 = class$(unscramble(scramble("")))) : actionClass52,
                actionClass53 == null ? (actionClass53 = class$(unscramble(scramble("")))) : actionClass53,
                actionClass54 == null ? (actionClass54 = class$(unscramble(scramble("")))) : actionClass54,
                actionClass55 == null ? (actionClass55 = class$(unscramble(scramble("")))) : actionClass55,
                actionClass56 == null ? (actionClass56 = class$(unscramble(scramble("")))) : actionClass56
        };

        actionJar = new File(unscramble(scramble("")));
    }

    /**
     * Registers BouncyCastle before construction, so the provider is already installed while SSL
     * defaults are set and the client bootstraps; start runs only after the constructor, including
     * its init event, has returned.
     */
    public static void main(String[] args) throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        new GuiClientApplication().start();
    }

    /**
     * Private, so main is the only place an instance is created. The steps run in a fixed order:
     * SSL defaults, action list, helpers, shutdown hook, bindings, then the init event last.
     */
    private GuiClientApplication() throws Exception {
        // Done first, so every helper object created below starts with these SSL defaults in
        // place.
        SSLContextTools.initDefaults(sslPassword);
        this.actionClasses = getActionClasses();
        // These four objects are built with this context and are not stored here; whatever they
        // set up happens inside their constructors, before the init event fires below.
        new ClientBootstrap(this);
        new ReportInitHandler(this);
        new AppStartupHandler(this);
        new ErrorReporter(this);
        // Registered before the init event, so a shutdown that happens during initialization still
        // runs the hook.
        setShutdownHook();
        // bundleNames[1] is bound before bundleNames[0]; if either name cannot be loaded, class$
        // throws NoClassDefFoundError and construction ends without the init event.
        bind(bindClass1 == null ? (bindClass1 = class$(bundleNames[1])) : bindClass1, this);
        bind(bindClass2 == null ? (bindClass2 = class$(bundleNames[0])) : bindClass2, this);
        // Fired last, once every helper, hook and binding above exists.
        new ApplicationInitEvent(this).fire();
    }

    /**
     * Hands over the static tables plus this instance's merged action list; the same array objects
     * are passed on every call.
     */
    public void handle(InitDataEvent event) {
        event.setData(metrics, themes, supportedLocales, availableLocales, fixedActionClasses, actionClasses);
    }

    /**
     * Looks the request code up in the English bundle and stores the text on the request. A
     * missing bundle, a missing key or a null code throws inside the try, and setValue is then not
     * called.
     */
    public void handle(GetStringRequest req) {
        try {
            // The locale is fixed to English, so the JVM's default locale does not change which
            // bundle is asked for first.
            ResourceBundle bundle = ResourceBundle.getBundle(bundleName, Locale.ENGLISH);
            String string = bundle.getString(req.getCode());
            req.setValue(string);
        } catch (Exception e) {
        }
    }

    // Built-in action classes followed by any new ones found in the action jar.
    private Class[] getActionClasses() {
        // The flag is read once into n; when it is nonzero, the loop below stops after the first
        // jar class has been considered.
        final int n = MainFrame.stopFlag;
        // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList that accepts
        // the appended jar classes.
        List<Class> classes = new ArrayList<Class>(Arrays.asList(builtinActionClasses));
        // Loads from the action jar only the classes that pass SubclassFilter.
        Class[] extClasses = JarClassLoader.loadClasses(actionJar, new SubclassFilter());
        int i = 0;
        while (i < extClasses.length) {
            Class cls = extClasses[i];
            // Class equality is identity, so a class is skipped only if that same Class object is
            // already listed; a class of the same name from another loader is kept. Example: 56
            // built-ins and a jar giving three classes, one of them already built in, end as 58
            // entries when n is zero.
            if (!classes.contains(cls)) {
                classes.add(cls);
            }

            ++i;
            if (n != 0) {
                break;
            }
        }

        // The target array is created at the list's size, so toArray fills and returns that same
        // array.
        return classes.toArray(new Class[classes.size()]);
    }

    /**
     * Called by main after construction, so ApplicationStartedEvent always follows
     * ApplicationInitEvent.
     */
    private void start() {
        new ApplicationStartedEvent(this).fire();
    }

    /**
     * The hook thread runs DestroyEventRunnable when the JVM shuts down normally or on a
     * termination signal, but not on Runtime.halt or a forced kill.
     */
    private void setShutdownHook() {
        Runtime runtime = Runtime.getRuntime();
        Thread appShutdownThread = new Thread(new DestroyEventRunnable(this));
        runtime.addShutdownHook(appShutdownThread);
    }

    /**
     * Class.forName also initializes the loaded class; a ClassNotFoundException becomes an
     * unchecked NoClassDefFoundError carrying it as cause, so the calls in the static initializer
     * need no try block.
     */
    static Class class$(String className) {

        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Copies the text into a new char array. Only a one-character text is changed, with its single
     * char XORed with 96; empty and longer texts come back unchanged.
     */
    private static char[] scramble(String text) {
        char[] chars;
        int length = (chars = text.toCharArray()).length;
        char[] result = chars;
        if (length == 1) {
            chars[0] = (char) (chars[0] ^ 96);
        }

        return result;
    }

    // Decodes in place with a repeating five-character XOR key.
    private static String unscramble(char[] chars) {
        int length = chars.length;
        char[] result = chars;

        // The key depends on the position: index 0 uses 125, 1 uses 63, 2 uses 65, 3 uses 107 and
        // 4 uses 96, then the cycle repeats. For example, index 7 gives 7 % 5 = 2 and so key 65.
        // XOR with the same key twice restores a char, and the caller's array is overwritten.
        for (int i = 0; length > i; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 96;
                    break;
            }
            result[i] = (char) (result[i] ^ key);
        }

        // intern returns the pooled instance, so equal results from separate calls are the same
        // String object.
        return (new String(chars)).intern();
    }
}
