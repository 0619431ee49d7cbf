/*
 * Runs one control session of a line-based command protocol, reacting to session events that
 * arrive through the many handler interfaces it implements. When a session starts,
 * handle(ContextEvent2) stores a MessageChannel and a default Locale in the session and registers
 * the shared codecs and this handler. Then onResponse checks permission and sends the welcome, and
 * handle(ResponseEvent2) and handle(ResultEvent4) read commands and write replies through that
 * channel. Login state, the pending user name, the chosen locale and any open data-transfer
 * ResultObject all live as session options keyed by entries of the static strings table. Data
 * connections are made lazily by onError and torn down through DispatchEvent.
 */
package com.elrorio.inet.ssl;

import com.elrorio.inet.CommandSupport;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.MessageCodec;
import com.elrorio.inet.SessionListener;
import com.elrorio.inet.TransferModeEvent;
import com.elrorio.inet.LoadEvent;
import com.elrorio.inet.ResultHandler;
import com.elrorio.inet.PortBoundConnector;
import com.elrorio.inet.ServiceMessage;
import com.elrorio.inet.DefaultVariant;
import com.elrorio.inet.TargetEvent;
import com.elrorio.inet.NamedStringEvent;
import com.elrorio.inet.EmptyRequestCodec;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.DefaultProtocolException;
import com.elrorio.inet.SignalHandler;
import com.elrorio.inet.ListEventHandler;
import com.elrorio.inet.PermissionDeniedException;
import com.elrorio.inet.EmptyMessageCodec2;
import com.elrorio.inet.CloseHandler;
import com.elrorio.inet.PermissionDeniedException2;
import com.elrorio.inet.ResponseHandler2;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.SimpleMessageCodec;
import com.elrorio.inet.RequestHandler2;
import com.elrorio.inet.MessageSerializer2;
import com.elrorio.inet.EmptyReplyCodec;
import com.elrorio.inet.StringMessageCodec6;
import com.elrorio.inet.OutputListener;
import com.elrorio.inet.SessionEventHandler4;
import com.elrorio.inet.ResponseEventHandler5;
import com.elrorio.inet.ExchangeEventHandler;
import com.elrorio.inet.ServiceCodec;
import com.elrorio.inet.NamedRequest;
import com.elrorio.inet.NoParamsEvent;
import com.elrorio.inet.ResponseEvent2;
import com.elrorio.inet.ValueEvent2;
import com.elrorio.inet.ResultHandler3;
import com.elrorio.inet.EmptyMessageCodec4;
import com.elrorio.inet.ErrorHandler;
import com.elrorio.inet.ValueEvent3;
import com.elrorio.inet.ResultEvent4;
import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.ExtendedSerializer;
import com.elrorio.inet.ExtendedHandler;
import com.elrorio.inet.PayloadHandler;
import com.elrorio.inet.CloseEvent;
import com.elrorio.inet.StatusEvent;
import com.elrorio.inet.Connector2;
import com.elrorio.inet.StatusMessage2;
import com.elrorio.inet.TransferEventHandler5;
import com.elrorio.inet.PairMessageCodec;
import com.elrorio.inet.LabelMessageCodec;
import com.elrorio.inet.TwoStringEvent;
import com.elrorio.inet.SingleValueEvent;
import com.elrorio.inet.NotificationEvent;
import com.elrorio.inet.FileHandler;
import com.elrorio.inet.StatusHandler2;
import com.elrorio.inet.StringCommand;
import com.elrorio.inet.StringCommandCodec2;
import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;
import com.elrorio.inet.ftp2.MessageChannel;
import com.elrorio.inet.ftp2.Reply;
import com.elrorio.inet.ftp2.TransferMode;
import com.elrorio.inet.ResultEventHandler6;
import com.elrorio.inet.NamedStringCommand;
import com.elrorio.inet.PermissionCheckRequest;
import com.elrorio.inet.InetException2;
import com.elrorio.inet.ResultObject;
import com.elrorio.inet.StringHandler;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.LoginEvent;
import com.elrorio.inet.ExecRequest;
import com.elrorio.inet.EmptyNamedEvent;
import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.NoParameterCommand;
import com.elrorio.inet.ResultEvent5;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

import java.io.InterruptedIOException;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AbstractCommandHandler 
extends CommandSupport 
implements SessionEventHandler, ResponseEventHandler5, CloseHandler, ListEventHandler, 
		   ErrorHandler, SessionListener, RequestHandler2, ExchangeEventHandler, 
		   ResultHandler, OutputListener, ResultHandler3, TransferEventHandler5, 
		   ExtendedHandler, FileHandler, ResultEventHandler6, SignalHandler, 
		   ResponseHandler2, SessionEventHandler4, StatusHandler2,
		   PayloadHandler, StringHandler {
	/**
	 * Used only as lookup keys for getLocalizedString in onResponse, so each kind of permission
	 * denial gets its own localized reply text.
	 */
	protected static final String permissionDeniedMessage = fromXorChars(toXorChars(""));
	protected static final String accessDeniedMessage = fromXorChars(toXorChars(""));
	/**
	 * Shared by every instance and every session; registerCommands adds the same codec objects as
	 * listeners to each new session, while help and feature listings read codecs back from the
	 * session's MessageChannel instead.
	 */
	protected static final CommandCodec commands[] = { 
		                                              new SimpleMessageCodec(),
		                                              new StringMessageCodec6(),
		                                              new MessageCodec(),
		                                              new MessageSerializer2(),
		                                              new ServiceCodec(),
		                                              new ExtendedSerializer(),
		                                              new EmptyMessageCodec4(),
		                                              new PairMessageCodec(),
		                                              new StringCommandCodec2(),
		                                              new EmptyRequestCodec(),
		                                              new EmptyMessageCodec2(),
		                                              new EmptyReplyCodec(),
		                                              new LabelMessageCodec()  };



    protected final String welcomeMessage;
    protected final Locale locales[];
    protected final long timeout;
    protected final boolean localSecurePolicy;
    protected final boolean remoteSecurePolicy;
    protected final Logger logger;
    
	/**
	 * Fails fast on bad settings: at least one locale is required because locales[0] becomes each
	 * session's default language, and a negative timeout is rejected before it can reach
	 * Connection.setTimeout.
	 */
	public AbstractCommandHandler(ServerSettings settings) {
		welcomeMessage = settings.getServerName();
		locales = settings.getLocales();
		Assert.greater(locales.length, 0L, strings[34]);
		timeout = settings.getTimeout();
		Assert.greaterOrEqual(timeout, 0L, strings[36]);
		localSecurePolicy = settings.isCompressionEnabled();
		remoteSecurePolicy = settings.isDebugEnabled();
		logger = Logger.getLogger(strings[35]);
	}
	
	/**
	 * Order matters: the MessageChannel must be stored before any command is read, since
	 * getCommands and both reply and read handlers fetch it from the option under strings[27] and
	 * cast it without a null check.
	 */
	public void handle(ContextEvent2 evt) {
		SessionContext ctx = evt.getClient();
		setupCommands(ctx);
		registerCommands(ctx);
		bindServices(ctx);
		ctx.setOption(strings[0], locales[0]);
    }
	
	/**
	 * The session timeout is set before the welcome, so the first command read is already bounded.
	 * The finally block marks the event handled on every path, including refusal and close.
	 */
	public void onResponse(Connector2 evt) {
		SessionContext ctx = evt.getSession();
		try {
			checkPermission(ctx);
			ctx.getConnection().setTimeout(timeout);
			sendWelcome(ctx);
		} 
		catch(PermissionDeniedException2 e) {
			// A refused connection still gets a reply before closing; the two denial types differ
			// only in which localized text follows reply 421.
			sendMessage(ctx, 421, getLocalizedString(ctx, accessDeniedMessage));
			ctx.close();
		}
		catch(PermissionDeniedException e) {
			sendMessage(ctx, 421, getLocalizedString(ctx, permissionDeniedMessage));
			ctx.close();
		}
		catch(Throwable t) {
			logger.log(Level.INFO, strings[31], t);
			sendLocalizedMessage(ctx, 421);
			ctx.close();
		}
		finally {
			evt.setHandled();
		}
    }
	
	/**
	 * Sends the reply first and then fires a RequestEvent carrying the same result. Any failure in
	 * either step is logged and ends the session, and the event is then left unhandled.
	 */
	public void handle(ResultEvent4 evt) {
		SessionContext ctx = evt.getSession();
		try {
			MessageChannel ch = (MessageChannel)ctx.getOption(strings[27]);
			ch.sendReply((Reply)evt.getResult());
			new RequestEvent(ctx, evt.getResult()).fire();
			evt.setHandled();
		} catch (Throwable t) {
			logger.log(Level.INFO, strings[37], t);
			ctx.close();
		}
    }

	/**
	 * The loop exists only for the retry case: a successful read, any other failure or a timeout
	 * with no transfer pending all reach the break after one pass.
	 */
	public void handle(ResponseEvent2 evt) {
		SessionContext ctx = evt.getSession();
		while (true) {
			try {
				MessageChannel ch = (MessageChannel)ctx.getOption(strings[27]);
				Command cmd = ch.readCommand(ctx);
				new TargetEvent(ctx, cmd).fire();
				evt.setResponse(cmd);
			} catch(InterruptedIOException e) {
				// keep waiting while a data transfer object is registered
				if (ctx.getOption(strings[30]) != null) continue;
				logger.log(Level.INFO, strings[28], e);
				sendMessage(ctx, 421, getLocalizedString(ctx, strings[29]));
				ctx.close();
			} catch(Throwable t) {
				logger.log(Level.INFO, strings[28], t);
				ctx.close();
			}
			break;
		}
    }
	
	/**
	 * Reuses the data-transfer object held under strings[30] while its connection is open and
	 * replies 125; otherwise it builds a new one. When creation fails, createDataConnection has
	 * already replied, and the event gets no result.
	 */
	public void onError(ResultEvent ev) {
		SessionContext ctx = (SessionContext)ev.getContext();
		ResultObject robj = (ResultObject)ctx.getOption(strings[30]);
		if (robj == null || robj.isConnectionClosed()) robj = createDataConnection(ev);
		else sendLocalizedMessage(ctx, 125);
		if (robj != null) ev.setResult(robj);
	}

	/**
	 * Cancels and then waits, so the transfer has stopped before its option is removed; the option
	 * is removed even when none was stored, which makes repeated dispatches harmless.
	 */
	public void onEvent(DispatchEvent evt) {
		EventContext ctx = evt.getContext();
		ResultObject robj = (ResultObject)ctx.getOption(strings[30]);
		if (robj != null) { 
			robj.cancel();
			robj.waitUntilDone();
		}
		ctx.removeOption(strings[30]);
		evt.setHandled();
	}
	
	/**
	 * Login is checked first, so a client that is not logged in gets only 530 and no DispatchEvent
	 * is sent. For a logged-in client, reply 226 goes out before the DispatchEvent, which is the
	 * type onEvent(DispatchEvent) handles by cancelling and removing the stored transfer.
	 */
	public void visit(NamedRequest evt) {
		SessionContext ctx = evt.getSession();
		try {
			checkLoggedIn(ctx);
			sendLocalizedMessage(ctx, 226);
			new DispatchEvent(ctx).dispatch();
		}
        catch(InetException2 e) {
			sendLocalizedMessage(ctx, 530);
		}
		finally {
			evt.setHandled();
		}
	} 
		
	/**
	 * Replies 202 to a logged-in client and 530 otherwise; the event is marked handled either way.
	 */
	public void onValue(ValueEvent3 evt) {
		SessionContext ctx = evt.getSession();
		try {
			checkLoggedIn(ctx);
			sendLocalizedMessage(ctx, 202);
		}
        catch(InetException2 e) {
			sendLocalizedMessage(ctx, 530);
		}
		finally {
			evt.setHandled();
		}
    }
	
	/**
	 * Only records the command under strings[26] for later use and always replies 200; nothing
	 * here checks its content.
	 */
	public void handle(ExecRequest evt) {
		SessionContext ctx = evt.getSession();
		ctx.setOption(strings[26], evt.getCommand());
		sendLocalizedMessage(ctx, 200);
		evt.setHandled();
	}

	/**
	 * Lists only codecs whose isMultiline is true, one per line with strings[41] between entries;
	 * the ExtendedSerializer entry also carries the language list, e.g. " EN<sep>DE*" when the
	 * session language is German. Four fixed lines end the reply 211.
	 */
	public void onRequest(LoadEvent evt) {
		SessionContext ctx = evt.getSession();
		CommandCodec cmds[] = getCommands(ctx);
		StringBuffer listing = new StringBuffer(strings[42]).append(strings[41]);
		for (int i = 0; i < cmds.length; i++) {
			CommandCodec c = cmds[i];
			if (c.isMultiline()) {
				listing.append(c.getName());
				if (c instanceof ExtendedSerializer) listing.append(languageList(ctx));
				listing.append(strings[41]);
		    }
		}
		listing.append(strings[46]).append(strings[41]);
		listing.append(strings[45]).append(strings[41]);
		listing.append(strings[44]).append(strings[41]);
		listing.append(strings[43]);
		sendMessage(ctx, 211, listing.toString());
		evt.setHandled();
	}

	/**
	 * An empty argument asks for the full list; any other text is looked up by exact codec name in
	 * sendCommandHelp.
	 */
	public void onResult(ServiceMessage evt) {
		SessionContext ctx = evt.getSession();
		String command = evt.getArgument();
		if (command.length() > 0) sendCommandHelp(ctx, command);
		else sendAllHelp(ctx);
		evt.setHandled();
    }
	
	/**
	 * With no argument it reports the current language in upper case, so it relies on
	 * handle(ContextEvent2) having stored a Locale under strings[0]. Otherwise only a configured
	 * language is accepted: "de" switches to a German entry and replies 200, while an unlisted
	 * code leaves the locale as it was and replies 504.
	 */
	public void onEvent(NamedStringEvent evt) {
		SessionContext ctx = evt.getSession();
		String lang = evt.getValue();
		if (lang.length() == 0) {
			sendMessage(ctx, 200, ((Locale)ctx.getOption(strings[0])).getLanguage().toUpperCase());
            evt.setHandled();
			return;
        }
		Locale loc = findLocale(lang);
		if (loc != null) {
			ctx.setOption(strings[0], loc);
            sendLocalizedMessage(ctx, 200);
        } else {
            sendLocalizedMessage(ctx, 504);
        }
        evt.setHandled();
	}
	
	/**
	 * Acknowledges with 200 and changes no session state.
	 */
	public void handle(CloseEvent evt) {
		sendLocalizedMessage(evt.getSession(), 200);
		evt.setHandled();
	}
	
	/**
	 * Same login gate as onValue: 202 when logged in, 530 otherwise.
	 */
	public void handleFile(TwoStringEvent evt) {
		SessionContext ctx = evt.getSession();
		try {
			checkLoggedIn(ctx);
			sendLocalizedMessage(ctx, 202);
		}
        catch(InetException2 e) {
			sendLocalizedMessage(ctx, 530);
		}
		finally {
			evt.setHandled();
		}
    }
	
	/**
	 * The stored user name is removed before anything else, so every password attempt uses up the
	 * name and a second attempt without a new name gets 503. Authentication failure on a known
	 * name closes the session after 421 rather than allowing a retry.
	 */
	public void process(StringCommand cmd) {
		SessionContext ctx = cmd.getSession();
		String name = (String)ctx.getOption(strings[38]);
		ctx.removeOption(strings[38]);
		String pwd = cmd.getText();
		try {
			if (name == null) {
				sendLocalizedMessage(ctx, 503);
			} else {
				// The ValueEvent2 is dispatched before authenticate runs. Because authenticate
				// catches its own exceptions and returns false, the catch blocks below see only
				// failures raised by this dispatch and the other calls in the try.
				new ValueEvent2(ctx, name, pwd).dispatch();
				if (authenticate(ctx, name, pwd)) {
					sendLocalizedMessage(ctx, 230);
					new StatusMessage2(ctx, name, true).fire();
				} else {
					sendLocalizedMessage(ctx, 421);
					ctx.close();
				}
			}
		}
		catch(DefaultVariant e) {
			// Each failure type maps to its own localized 530 text, and all of them fire a
			// StatusMessage2 with false so listeners learn of the failed login for that name.
			sendMessage(ctx, 530, getLocalizedString(ctx, strings[39]));
			new StatusMessage2(ctx, name, false).fire();
		}
		catch(DefaultProtocolException e) {
			sendMessage(ctx, 530, getLocalizedString(ctx, strings[40]));
			new StatusMessage2(ctx, name, false).fire();
		}
        catch(Exception e) {
			sendLocalizedMessage(ctx, 530);
			new StatusMessage2(ctx, name, false).fire();
		}
		finally {
			cmd.setHandled();
		}
	}
	
	/**
	 * Stops any transfer and drops the login before replying 221. closeSession dispatches one more
	 * DispatchEvent, which finds nothing left to cancel.
	 */
	public void handleResponse(NoParameterCommand cmd) {
		SessionContext ctx = cmd.getSession();
		new DispatchEvent(ctx).dispatch();
		clearAccount(ctx);
		sendLocalizedMessage(ctx, 221);
		closeSession(ctx);
        cmd.setHandled();
	}
	
	/**
	 * Resets the session to its just-connected state: transfer stopped, login dropped and welcome
	 * sent again, while the connection stays open.
	 */
	public void handle(EmptyNamedEvent evt) {
		SessionContext ctx = evt.getSession();
		new DispatchEvent(ctx).dispatch();
		clearAccount(ctx);
		sendWelcome(ctx);
		evt.setHandled();
    }
	
	/**
	 * Always answers 215 with the fixed text strings[22], whatever the session state.
	 */
	public void onSessionEvent(NoParamsEvent evt) {
		sendMessage(evt.getSession(), 215, strings[22]);
		evt.setHandled();
    }

	/**
	 * A new user name first drops any current login, so a half-finished login can never mix a new
	 * name with an old account. The name is then kept under strings[38] until
	 * process(StringCommand) takes it.
	 */
	public void handleStatus(SingleValueEvent evt) {
		SessionContext ctx = evt.getSession();
		clearAccount(ctx);
		ctx.setOption(strings[38], evt.getValue());
		sendLocalizedMessage(ctx, 331);
		evt.setHandled();
	}
	
	public void handle(StatusEvent evt) {
		sendLocalizedMessage(evt.getSession(), 500);
		evt.setHandled();
    }
	
	public void handleStatus(NamedStringCommand cmd) {
		sendLocalizedMessage(cmd.getSession(), 501);
        cmd.setHandled();
    }
	
	/**
	 * Each session gets its own MessageChannel; handlers cast the option under strings[27]
	 * straight to this type.
	 */
	protected void setupCommands(SessionContext ctx) {
		MessageChannel channel = new MessageChannel();
		ctx.setOption(strings[27], channel);
	}

	protected void registerCommands(SessionContext ctx) {
		addListeners(ctx, commands);
	}
	
	/**
	 * Each Class is resolved by name on first use and cached in its static field, so later
	 * sessions skip Class.forName. Every bound type maps to this same handler instance.
	 */
	protected void bindServices(SessionContext ctx) {
		ctx.bind((boundClass1 == null ? (boundClass1 = classForName(strings[10])) : boundClass1), this);
		ctx.bind((boundClass2 == null ? (boundClass2 = classForName(strings[18])) : boundClass2), this);
		ctx.bind((boundClass3 == null ? (boundClass3 = classForName(strings[2])) : boundClass3), this);
		ctx.bind((boundClass4 == null ? (boundClass4 = classForName(strings[19])) : boundClass4), this);
		ctx.bind((boundClass5 == null ? (boundClass5 = classForName(strings[6])) : boundClass5), this);
		ctx.bind((boundClass6 == null ? (boundClass6 = classForName(strings[4])) : boundClass6), this);
		ctx.bind((boundClass7 == null ? (boundClass7 = classForName(strings[11])) : boundClass7), this);
		ctx.bind((boundClass8 == null ? (boundClass8 = classForName(strings[8])) : boundClass8), this);
		ctx.bind((boundClass9 == null ? (boundClass9 = classForName(strings[21])) : boundClass9), this);
		ctx.bind((boundClass10 == null ? (boundClass10 = classForName(strings[17])) : boundClass10), this);
		ctx.bind((boundClass11 == null ? (boundClass11 = classForName(strings[15])) : boundClass11), this);
		ctx.bind((boundClass12 == null ? (boundClass12 = classForName(strings[13])) : boundClass12), this);
		ctx.bind((boundClass13 == null ? (boundClass13 = classForName(strings[14])) : boundClass13), this);
		ctx.bind((boundClass14 == null ? (boundClass14 = classForName(strings[20])) : boundClass14), this);
		ctx.bind((boundClass15 == null ? (boundClass15 = classForName(strings[3])) : boundClass15), this);
		ctx.bind((boundClass16 == null ? (boundClass16 = classForName(strings[16])) : boundClass16), this);
		ctx.bind((boundClass17 == null ? (boundClass17 = classForName(strings[5])) : boundClass17), this);
		ctx.bind((boundClass18 == null ? (boundClass18 = classForName(strings[12])) : boundClass18), this);
		ctx.bind((boundClass19 == null ? (boundClass19 = classForName(strings[7])) : boundClass19), this);
		ctx.bind((boundClass20 == null ? (boundClass20 = classForName(strings[9])) : boundClass20), this);
	}
	
	/**
	 * Asks for permission using the remote address and port of the control connection; a refusal
	 * surfaces as a PermissionException subtype, which onResponse turns into reply 421.
	 */
	protected void checkPermission(SessionContext ctx) throws PermissionException {
	    new PermissionCheckRequest(ctx, ctx.getConnection().getRemoteAddress(), ctx.getConnection().getRemotePort(), true).check();
	}
	
	/**
	 * Login is judged only by whether getAccount throws InetException2; the account it returns is
	 * dropped.
	 */
	protected void checkLoggedIn(SessionContext ctx) throws InetException2 {
		getAccount(ctx);
	}

	/**
	 * Builds a leading space followed by the configured languages in upper case, joined with
	 * strings[1], and marks the session's current locale with '*'. With locales [en, de] and
	 * German active the result is " EN<sep>DE*".
	 */
	protected String languageList(SessionContext ctx) {
		StringBuffer list = new StringBuffer(" ");
	    Locale loc = (Locale)ctx.getOption(strings[0]);
	    for (int i = 0; i < locales.length; i++) {
	      if (i > 0) list.append(strings[1]);
	      list.append(locales[i].getLanguage().toUpperCase());
	      if (locales[i].equals(loc)) list.append('*');
	    }
	    return list.toString();
	}
	
	/**
	 * Compares only the language part, ignoring case, and returns the first match in configured
	 * order, so with [de_DE, de_AT] the input "DE" yields de_DE. It returns null when nothing
	 * matches.
	 */
	protected Locale findLocale(String lang) {
		for (int i = 0; i < locales.length; i++) {
			Locale loc = locales[i];
			if (loc.getLanguage().equalsIgnoreCase(lang)) return loc;
		}
		return null;
	}
	
	/**
	 * Matching is exact and case-sensitive on getName; the first codec that matches answers with
	 * its keyword. An unknown name is echoed back with strings[33] appended, still as reply 214.
	 */
	protected void sendCommandHelp(SessionContext ctx, String name) {
		CommandCodec cmds[] = getCommands(ctx);
		for (int i = 0; i < cmds.length; i++) {
			CommandCodec cmd = cmds[i];
			if (cmd.getName().equals(name)) {
				sendMessage(ctx, 214, cmd.getKeyword());
				return;
			}
		}
		sendMessage(ctx, 214, new StringBuffer().append(name).append(strings[33]).toString());
    }
	
	
	/**
	 * Unlike the listing in onRequest, this includes every codec's name whether or not it is
	 * multiline.
	 */
	protected void sendAllHelp(SessionContext ctx) {
	    CommandCodec cmds[] = getCommands(ctx);
		StringBuffer list = new StringBuffer(strings[47])
           .append(strings[41]);
		for (int i = 0; i < cmds.length; i++) list.append(cmds[i].getName()).append(strings[41]);
		list.append(strings[43]);
		sendMessage(ctx, 211, list.toString());
	}

	/**
	 * Does nothing when no Account is stored, so no NotificationEvent fires for a session that
	 * never logged in. The event is fired before the account, group and folder options are
	 * removed.
	 */
	protected void clearAccount(SessionContext ctx) {
		Account acc = (Account)ctx.getOption(strings[25]);
		if (acc != null) {
			new NotificationEvent(ctx).fire();
			ctx.removeOption(strings[25]);
			ctx.removeOption(strings[23]);
			ctx.removeOption(strings[24]);
		}
	}

	/**
	 * Any exception, including a failed completeOrThrow, becomes false. A secured account is
	 * refused on a SocketConnection before any option is set, so a refused login leaves no partial
	 * state behind.
	 */
	protected boolean authenticate(SessionContext ctx, String name, String pwd) {
		try {
			LoginEvent lge = new LoginEvent(ctx, name, pwd).completeOrThrow();
			if (lge.getAccount().isSecured() && ctx.getConnection() instanceof SocketConnection) return false;
			ctx.setOption(strings[25], lge.getAccount());
			ctx.setOption(strings[23], lge.getGroup());
			ctx.setOption(strings[24], lge.getFolder());
			return true;
		} catch(Exception e) {
			return false;
		}
	}

	/**
	 * The client is told about the data connection before it is opened; in passive mode the reply
	 * carries the port, e.g. 50000 gives "50000". The result is stored under strings[30] only
	 * after the connection passes verifyConnection.
	 */
	protected ResultObject createDataConnection(ResultEvent ev) {
		SessionContext ctx = (SessionContext)ev.getContext();
		Connection conn = null;
		try {
			PortBoundConnector pbc = new ResultEvent5(ctx).dispatch().getResult();
			if (pbc.isPassive()) sendMessage(ctx, 150, Integer.toString(pbc.getPort()));
			else sendLocalizedMessage(ctx, 150);
			conn = pbc.openConnection();
			verifyConnection(ctx, conn, pbc.isPassive());
			TransferMode mode = new TransferModeEvent(ctx).fire().getResult();
			ResultObject robj = new ResultObject(ctx, conn, mode);
			ctx.setOption(strings[30], robj);
			return robj;
		} catch(Throwable t) {
			// Closes a connection that was opened but then failed verification or mode lookup, so
			// no socket stays open, and reports 425. A null return tells onError to leave the
			// event without a result.
			if (conn != null) conn.close();
			sendLocalizedMessage(ctx, 425);
			return null;
		}
	}

	/**
	 * The permission request always runs first. Peers on the same host as the control connection
	 * are then accepted; for other hosts the passive side is governed by localSecurePolicy and the
	 * active side by remoteSecurePolicy. For example, passive with localSecurePolicy false passes
	 * even when remoteSecurePolicy is true.
	 */
	protected void verifyConnection(SessionContext ctx, Connection conn, boolean passive) throws PermissionException {
		(new ConnectionPermissionRequest(ctx, ctx.getConnection(), conn)).requestPermission();
		if (InetTools.sameHost(ctx.getConnection().getRemoteAddress(), conn.getRemoteAddress())) return;
		if ((passive && localSecurePolicy) || (!passive && remoteSecurePolicy))
			throw new PermissionException(strings[32]);
	}
	
	/**
	 * A configured server name that StringTools accepts is sent as is; otherwise the localized
	 * text for 220 is used.
	 */
	protected void sendWelcome(SessionContext ctx) {
		if (StringTools.isValidString(welcomeMessage)) sendMessage(ctx, 220, welcomeMessage);
		else sendLocalizedMessage(ctx, 220);
	}

	/**
	 * Stops any transfer before the control connection closes.
	 */
	protected void closeSession(SessionContext ctx) {
		new DispatchEvent(ctx).dispatch();
		ctx.close();
	}

	/**
	 * Reads the codecs from the session's channel, so this works only after handle(ContextEvent2)
	 * has stored it.
	 */
	protected CommandCodec[] getCommands(SessionContext ctx) {
	    MessageChannel ch = (MessageChannel)ctx.getOption(strings[27]);
	    return ch.getCodecs();
	}
	
	/**
	 * Per-class caches for bindServices, filled on first use and shared by all instances.
	 */
	static Class boundClass1;
	static Class boundClass2;
	static Class boundClass3;
	static Class boundClass4;
	static Class boundClass5;
	static Class boundClass6;
	static Class boundClass7;
	static Class boundClass8;
	static Class boundClass9;
	static Class boundClass10;
	static Class boundClass11;
	static Class boundClass12;
	static Class boundClass13;
	static Class boundClass14;
	static Class boundClass15;
	static Class boundClass16;
	static Class boundClass17;
	static Class boundClass18;
	static Class boundClass19;
	static Class boundClass20;
	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError that keeps the original
	 * exception as its cause, so callers need no throws clause.
	 */
	static Class classForName(String name) {
        try { return Class.forName(name); }
        catch(ClassNotFoundException e) { throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e); }
    }
	
	/**
	 * Holds option keys, the logger name, log and reply texts and class names, all filled once in
	 * the static block below before any instance can use them.
	 */
	private static final String strings[] = new String[48];
	static {
		strings[0] = fromXorChars(toXorChars(""));
		strings[1] = fromXorChars(toXorChars(""));
		strings[2] = fromXorChars(toXorChars(""));
		strings[3] = fromXorChars(toXorChars(""));
		strings[4] = fromXorChars(toXorChars(""));
		strings[5] = fromXorChars(toXorChars(""));
		strings[6] = fromXorChars(toXorChars(""));
		strings[7] = fromXorChars(toXorChars(""));
		strings[8] = fromXorChars(toXorChars(""));
		strings[9] = fromXorChars(toXorChars(""));
		strings[10] = fromXorChars(toXorChars(""));
		strings[11] = fromXorChars(toXorChars(""));
		strings[12] = fromXorChars(toXorChars(""));
		strings[13] = fromXorChars(toXorChars(""));
		strings[14] = fromXorChars(toXorChars(""));
		strings[15] = fromXorChars(toXorChars(""));
		strings[16] = fromXorChars(toXorChars(""));
		strings[17] = fromXorChars(toXorChars(""));
		strings[18] = fromXorChars(toXorChars(""));
		strings[19] = fromXorChars(toXorChars(""));
		strings[20] = fromXorChars(toXorChars(""));
		strings[21] = fromXorChars(toXorChars(""));
		strings[22] = fromXorChars(toXorChars(""));
		strings[23] = fromXorChars(toXorChars(""));
		strings[24] = fromXorChars(toXorChars(""));
		strings[25] = fromXorChars(toXorChars(""));
		strings[26] = fromXorChars(toXorChars(""));
		strings[27] = fromXorChars(toXorChars(""));
		strings[28] = fromXorChars(toXorChars(""));
		strings[29] = fromXorChars(toXorChars(""));
		strings[30] = fromXorChars(toXorChars(""));
		strings[31] = fromXorChars(toXorChars(""));
		strings[32] = fromXorChars(toXorChars(""));
		strings[33] = fromXorChars(toXorChars(""));
		strings[34] = fromXorChars(toXorChars(""));
		strings[35] = fromXorChars(toXorChars(""));
		strings[36] = fromXorChars(toXorChars(""));
		strings[37] = fromXorChars(toXorChars(""));
		strings[38] = fromXorChars(toXorChars(""));
		strings[39] = fromXorChars(toXorChars(""));
		strings[40] = fromXorChars(toXorChars(""));
		strings[41] = fromXorChars(toXorChars(""));
		strings[42] = fromXorChars(toXorChars(""));
		strings[43] = fromXorChars(toXorChars(""));
		strings[44] = fromXorChars(toXorChars(""));
		strings[45] = fromXorChars(toXorChars(""));
		strings[46] = fromXorChars(toXorChars(""));
		strings[47] = fromXorChars(toXorChars(""));
	}
	
	/**
	 * Copies the characters and applies 0x6b only when the string has exactly one character;
	 * longer strings come back unchanged.
	 */
	private static char[] toXorChars(String value) {
		int key = 0x6b;
		char result[] = value.toCharArray();
		if (result.length == 1) result[0] ^= key;
		return result;
	}
	
	// decodes the characters with a key that repeats every five positions
	private static String fromXorChars(char value[]) {
		// The key comes from i % 5, so position 6 uses the case 1 key and position 10 the case 0
		// key. The array is changed in place, and the result is interned so equal texts share one
		// String object.
		for (int i = 0; i < value.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 58; break;
				case 1: key = 9; break;
				case 2: key = 86; break;
				case 3: key = 108; break;
				default: key = 107; break;
			}
			value[i] = (char)(value[i] ^ key);
		}
		String result = new String(value);
		result = result.intern();
		return result;
	}
}
