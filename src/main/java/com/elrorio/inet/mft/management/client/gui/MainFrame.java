/*
 * The main window. It holds one DomainPanel2 per domain inside a ClientNavigationPane, with a
 * status line and a menu bar. As the DomainTabRegistry, it keeps domainPanels (name to panel) and
 * domainNames (display order), which createTab, insertTab and removeTab update together. The
 * constructor binds the frame as handler for four event classes: application start loads the
 * domains and shows the window from a daemon thread, preference changes are saved and applied as
 * an Alloy theme, and id requests draw from a sequence. The constructor order matters: preferences
 * are loaded before applyTheme, and domainTabs exists before buildLayout adds it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.incors.plaf.alloy.AlloyLookAndFeel;
import com.incors.plaf.alloy.AlloyTheme;
import com.elrorio.inet.mft.management.client.DomainTab;
import com.elrorio.inet.mft.management.client.DomainTabRegistry;
import com.elrorio.inet.mft.management.client.PreferencesStore;
import com.elrorio.inet.mft.management.client.UserPreferences;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;
import com.elrorio.util.application.ApplicationStartedEvent;
import com.elrorio.util.application.ApplicationStartedEvent$Handler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StatusLinePanel;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.ThemeInfo;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public final class MainFrame extends JFrame implements DomainTabRegistry, ApplicationStartedEvent$Handler,
        ResourceEventHandler, ActionEventHandler, GetIdRequest.Handler {

    private static final String titleKey = fromXorChars(toXorChars(""));
    /**
     * Fixed window size; buildLayout also turns resizing off.
     */
    private static final Dimension windowSize = new Dimension(880, 680);
    private static final String iconPath = fromXorChars(toXorChars(""));
    private static final String[] messages = {
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars(""))
        , fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars(""))
    };

    /**
     * Handler classes resolved by name on the first bindActions call and reused by later frames.
     */
    static Class firstHandlerClass;
    static Class secondHandlerClass;
    static Class thirdHandlerClass;
    static Class fourthHandlerClass;

    private final EventContext context;
    /**
     * Keeps the display order of the names; each name here should also be a key of domainPanels.
     */
    private final List domainNames;
    private final Map domainPanels;
    private final ClientNavigationPane domainTabs;
    private final Sequence idSequence;
    private final PreferencesStore appConfigStore;
    /**
     * Replaced only after the new preferences have been saved.
     */
    private UserPreferences currentConfig;
    private final Logger logger;
    public static int stopFlag;

    public MainFrame(EventContext context, PreferencesStore configStore) throws IOException {
        Assert.notNull(context);
        this.context = context;
        domainNames = new ArrayList();
        domainPanels = new HashMap();
        domainTabs = new ClientNavigationPane(context, this);
        idSequence = new Sequence(0, Integer.MAX_VALUE);
        Assert.notNull(configStore);
        appConfigStore = configStore;
        // An IOException from loading preferences leaves the constructor and no frame is built.
        currentConfig = appConfigStore.load();
        logger = Logger.getLogger(messages[7]);
        configureWindow();
        buildLayout();
        bindActions();
        // Runs last, so the refreshDomains inside it finds no tabs yet.
        applyTheme(currentConfig.getTheme());
    }

    public EventContext getEventContext() {
        return context;
    }

    /**
     * Panels come from the HashMap, so their order does not follow domainNames.
     */
    public DomainTab[] getTabs() {
        Collection collection = domainPanels.values();
        return (DomainTab[]) ((DomainTab[]) collection.toArray(new DomainTab[collection.size()]));
    }

    /**
     * A duplicate name fails the assertion with messages[9]. A new domain is added at the end of
     * both the name list and the navigation pane.
     */
    public DomainTab createTab(DomainDescriptor descriptor) throws Throwable {
        String name = descriptor.getName();
        Assert.isFalse(hasTab(name), messages[9]);
        DomainPanel2 domainPanel = new DomainPanel2(context, descriptor, this);
        domainPanels.put(name, domainPanel);
        domainNames.add(name);
        domainTabs.addNodes(domainPanel);
        revalidateAll();
        return domainPanel;
    }

    /**
     * An index at or past the end appends the name. A negative index makes ArrayList.add throw.
     * The navigation pane is then rebuilt through refreshDomains instead of inserting a single
     * node.
     */
    public DomainTab insertTab(int index, DomainDescriptor descriptor) throws Throwable {
        String name = descriptor.getName();
        Assert.isFalse(hasTab(name), messages[9]);
        if (index < domainNames.size()) {
            domainNames.add(index, name);
            if (stopFlag != 0) {
                domainNames.add(name);
            }
        } else {
            domainNames.add(name);
        }
        DomainPanel2 domainPanel = new DomainPanel2(context, descriptor, this);
        domainPanels.put(name, domainPanel);
        refreshDomains();
        return domainPanel;
    }

    /**
     * An unknown name returns without changing anything. A known panel is taken out of the map,
     * the pane and the list before destroy is called on it.
     */
    public void removeTab(String name) {
        DomainTab tab = (DomainTab) domainPanels.remove(name);
        if (tab == null) {
            return;
        }
        domainTabs.removeNodes(tab);
        domainNames.remove(name);
        tab.destroy();
        revalidateAll();
    }

    public boolean hasTab(String name) {
        return domainPanels.containsKey(name);
    }

    public int getCount() {
        return domainNames.size();
    }

    public int indexOf(String name) {
        return domainNames.indexOf(name);
    }

    public void clear() {
        int flag = MainFrame.stopFlag;
        // Copied to an array first, because removeTab shrinks domainNames during the loop.
        String[] names = (String[]) ((String[]) domainNames.toArray(new String[domainNames.size()]));
        for (int i = 0; i < names.length; i++) {
            removeTab(names[i]);
            if (flag != 0) {
                return;
            }
        }
    }

    public void handle(ApplicationStartedEvent event) {
        // Domains are loaded on the calling thread before the window is shown. The daemon thread
        // does not keep the JVM alive.
        new LoadDomainsAction(this).actionPerformed(null);
        Thread thread = new Thread(new WindowShower(this));
        thread.setDaemon(true);
        thread.start();
    }

    public void handle20(SelectionEvent selection) {
        // Answers a selection request with the current preferences.
        selection.setTarget(currentConfig);
    }

    public void handleEvent(ConfigurationEvent event) {
        UserPreferences preferences = event.getTarget();
        try {
            // Equal preferences are neither saved nor re-applied.
            if (currentConfig.equals(preferences)) {
                return;
            }
            // Saved before currentConfig changes, so a failed save keeps the old preferences and
            // logs messages[0].
            appConfigStore.save(preferences);
            currentConfig = preferences;
            applyTheme(currentConfig.getTheme());
        } catch (Throwable e) {
            logger.log(Level.WARNING, messages[0], e);
            return;
        } finally {
            // Marks the event handled on every path, including the early return and the logged
            // failure.
            event.setHandled();
        }
    }

    public void handle(GetIdRequest request) {
        request.setId(Long.toString(idSequence.nextValue()));
    }

    private void configureWindow() {
        // Closing goes through WindowCloseAdapter instead of letting Swing close the window.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowCloseAdapter(this));
    }

    private void buildLayout() {
        JPanel panel = new JPanel(new BorderLayout());
        // messages[6] and messages[5] are the BorderLayout constraints for the pane and the status
        // line.
        panel.add(domainTabs, messages[6]);
        panel.add(new StatusLinePanel(context, new FlowLayout(FlowLayout.LEFT)), messages[5]);
        setTitle(new StringResource(context, titleKey).toString());
        setContentPane(panel);
        setSize(windowSize);
        setIconImage(new ImageIcon(getClass().getClassLoader().getResource(iconPath), "").getImage());
        setResizable(false);
        setJMenuBar(new MainMenuBar(this));
        // Runs after setSize, so the final size is centred on the screen.
        setLocationRelativeTo(null);
    }

    private void bindActions() {
        // Each class named in messages is loaded once, cached in its static field, and bound to
        // this frame as its handler.
        context.bind(firstHandlerClass == null ? (firstHandlerClass = loadClass(messages[4])) : MainFrame.firstHandlerClass, this);
        context.bind(secondHandlerClass == null ? (secondHandlerClass = loadClass(messages[2])) : MainFrame.secondHandlerClass, this);
        context.bind(thirdHandlerClass == null ? (thirdHandlerClass = loadClass(messages[3])) : MainFrame.thirdHandlerClass, this);
        context.bind(fourthHandlerClass == null ? (fourthHandlerClass = loadClass(messages[1])) : MainFrame.fourthHandlerClass, this);
    }

    private void applyTheme(ThemeInfo info) {
        try {
            // The theme class is created by reflection from ThemeInfo's class name. It needs a
            // public no-argument constructor and must be an AlloyTheme; any failure is logged with
            // messages[8].
            AlloyTheme theme = (AlloyTheme) Class.forName(info.getClassName()).newInstance();
            LookAndFeel lookAndFeel = UIManager.getLookAndFeel();
            // The theme is applied only when the installed look and feel is Alloy; otherwise
            // nothing changes.
            if (lookAndFeel instanceof AlloyLookAndFeel) {
                ((AlloyLookAndFeel) lookAndFeel).setTheme(theme, true);
                refreshDomains();
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, messages[8], e);
        }
    }

    /**
     * Removes every panel from the navigation pane and adds them back, so that they pick up the
     * new look. The order follows getTabs.
     */
    private void refreshDomains() {
        int flag = MainFrame.stopFlag;
        DomainTab[] tabs = getTabs();
        for (int i = 0; i < tabs.length; i++) {
            domainTabs.removeNodes(tabs[i]);
            if (flag != 0) {
                break;
            }
        }
        for (int i = 0; i < tabs.length; i++) {
            domainTabs.addNodes(tabs[i]);
            if (flag != 0) {
                break;
            }
        }
        revalidateAll();
    }

    private void revalidateAll() {
        domainTabs.revalidate();
        domainTabs.repaint();
    }

    /**
     * Gives other classes in the package access to the frame's context.
     */
    static EventContext getContextOf(MainFrame frame) {
        return frame.context;
    }

    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                // Turns ClassNotFoundException into an unchecked NoClassDefFoundError that keeps
                // the original as its cause.
                throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable failure) {
            throw rethrow(failure);
        }
    }

    // Decodes a string stored with a repeating five-value XOR key.
    private static String fromXorChars(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            // The key index cycles with i % 5; for example, character 6 uses 0x1F.
            chars[i] ^= ((char[]) new char[] { 0x76, 0x1F, 0x10, 0x6D, 0x19 })[i % 5];
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String text) {
        // toCharArray gives a new array; only a one-character input is pre-XORed, with 25.
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 25;
        }
        return chars;
    }

    /**
     * The cast to T is erased, so any Throwable, checked or not, is thrown without being declared.
     * It never returns; the return type only lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
