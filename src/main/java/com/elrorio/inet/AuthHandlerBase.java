package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.security.PublicKey;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class AuthHandlerBase extends EventContext2 implements ConnectionListener2, com.elrorio.inet.vfs.AccountEventHandler, com.elrorio.inet.vfs.AccountSetHandler, com.elrorio.inet.vfs.FolderEventHandler, TransferEventListener2 {

    protected static final String ACCOUNT_OPTION_KEY = decodeText(toXorChars(""));
    protected static final String BOUND_OPTION_KEY = decodeText(toXorChars(""));
    protected static final String FOLDER_OPTION_KEY = decodeText(toXorChars(""));
    protected static final String GROUP_OPTION_KEY = decodeText(toXorChars(""));

    protected static final MessageCodec5[] defaultHandlers = {
            new PacketSerializer2(),
            new CompositeMessageCodec(),
            new AlternateHandlerRegistry(
                    new MessageType[] {
                            new VerifiedMessageCodec(),
                            new CredentialCommandCodec(),
                            new SessionCodec()
                    }),
            new RawMessageCodec(),
            new EmptyMessageCodec3()
    };
    protected final String sessionName;
    protected final Map handlers;

    protected AuthHandlerBase(String sessionName) {
        this.sessionName = sessionName;
        handlers = new HashMap();
    }

    public void register(String name, ConnectionListener2 handler) {
        Assert.notNull(name);
        Assert.notNull(handler);

        handlers.put(name, handler);
    }

    public void removeHandler(String name) {
        handlers.remove(name);
    }

    public ConnectionListener2 getHandler(String name) {
        return (ConnectionListener2) handlers.get(name);
    }

    public String[] getHandlerNames() {
        Collection keys = handlers.keySet();
        return (String[]) (keys.toArray(new String[keys.size()]));
    }

    public boolean initialize(SessionContext context) {
        registerOptions(context, defaultHandlers);
        bindHandlers(context);
        return true;
    }

    public void handle(com.elrorio.inet.vfs.AccountEvent event) {
        Account option = (Account) event.getContext().getOption(ACCOUNT_OPTION_KEY);
        if (option != null) {
            event.setAccount(option);
        }
    }

    public void handle(com.elrorio.inet.vfs.GroupEvent event) {
        Group option = (Group) event.getContext().getOption(GROUP_OPTION_KEY);
        if (option != null) {
            event.setGroup(option);
        }
    }

    public void handle(com.elrorio.inet.vfs.FolderEvent event) {
        com.elrorio.inet.vfs.VirtualFolder option = (com.elrorio.inet.vfs.VirtualFolder) event.getContext().getOption(FOLDER_OPTION_KEY);
        if (option != null) {
            event.setFolder(option);
        }
    }

    protected void bindHandlers(SessionContext context) {
        context.bind(bindingClass1 == null ? (bindingClass1 = loadClass(MESSAGES[1])) : bindingClass1, this);
        context.bind(bindingClass2 == null ? (bindingClass2 = loadClass(MESSAGES[3])) : bindingClass2, this);
        context.bind(bindingClass3 == null ? (bindingClass3 = loadClass(MESSAGES[6])) : bindingClass3, this);
        context.bind(bindingClass4 == null ? (bindingClass4 = loadClass(MESSAGES[4])) : bindingClass4, this);
        context.bind(bindingClass5 == null ? (bindingClass5 = loadClass(MESSAGES[5])) : bindingClass5, this);
        context.bind(bindingClass6 == null ? (bindingClass6 = loadClass(MESSAGES[7])) : bindingClass6, this);
        context.bind(bindingClass7 == null ? (bindingClass7 = loadClass(MESSAGES[2])) : bindingClass7, this);
    }

    protected boolean loadKeys(SessionContext context, String username, String service, PublicKey publicKey) {
        try {
            com.elrorio.inet.vfs.LoginEvent event = new com.elrorio.inet.vfs.LoginEvent(context, username, service, publicKey).completeOrThrow();
            context.setOption(ACCOUNT_OPTION_KEY, event.getAccount());
            context.setOption(GROUP_OPTION_KEY, event.getGroup());
            context.setOption(FOLDER_OPTION_KEY, event.getFolder());
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    protected void completeAuthentication(SessionContext context, String username, String service) {
        context.unbind(bindingClass8 == null ? (bindingClass8 = loadClass(MESSAGES[8])) : bindingClass8, this);
        if (dispatch(context, service)) {
            sendAck(context);
            new StatusMessage2(context, username, true).fire();
        } else {
            sendMessage(context, 7, MESSAGES[9]);
        }
    }

    protected void notifyAndSend(SessionContext context, String username, String[] list) {
        sendList(context, list, false);
        new StatusMessage2(context, username, false).fire();
    }


    protected boolean dispatch(SessionContext context, String service) {
        ConnectionListener2 handler = (ConnectionListener2) handlers.get(service);
        if (handler != null) {
            handler.initialize(context);
            return true;
        } else {
            return false;
        }
    }

    protected void sendBanner(SessionContext context) {
        if (StringTools.isValidString(sessionName) && context.getOption(BOUND_OPTION_KEY) == null) {
            synchronized (context) {
                BinaryPairRequest request = BinaryPairRequest.create(context, sessionName, MESSAGES[0]);
                request.send();
                context.setOption(BOUND_OPTION_KEY, Boolean.TRUE);
            }
        }
    }

    protected void sendList(SessionContext context, String[] list, boolean firewalled) {
        synchronized (context) {
            ChannelRequest request = ChannelRequest.create(context, list, firewalled);
            request.send();
        }
    }

    protected void sendAck(SessionContext context) {
        synchronized (context) {
            InetCommand ack = InetCommand.createWithTimeout(context);
            ack.send();
        }
    }
    static Class bindingClass1;
    static Class bindingClass2;
    static Class bindingClass3;
    static Class bindingClass4;
    static Class bindingClass5;
    static Class bindingClass6;
    static Class bindingClass7;
    static Class bindingClass8;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 48);
        }
        return chars;
    }

    private static String decodeText(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; ++i) {
            char current = chars[i];
            char key;
            switch (i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 48;
                    break;
            }
            chars[i] = (char) (current ^ key);
        }
        return (new String(chars)).intern();
    }

    private static final String[] MESSAGES = new String[] {



            decodeText(toXorChars("")),
            decodeText(toXorChars("")),
            decodeText(toXorChars("")),
            decodeText(toXorChars("")),
            decodeText(toXorChars("")),
            decodeText(toXorChars("")),
            decodeText(toXorChars("")),
            decodeText(toXorChars("")),
            decodeText(toXorChars("")),
            decodeText(toXorChars("")),
    };



}
