/*
 * Handles lost-password resets through events. A LostPasswordRequest creates a Challenge with a
 * hashed random id, saves it in the shared ChallengeRepository and emails a link carrying that id.
 * A GetChallengeRequest looks the id up again. A ResetPasswordRequest dispatches the new password
 * as a MessageEvent and marks the challenge used. Handlers are bound globally at construction and
 * per domain when a PayloadEvent delivers a Domain.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.MessageEvent;
import com.elrorio.inet.mft.ServerEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainAccountLister;
import com.elrorio.inet.mft.common.EmailBuilder;
import com.elrorio.inet.mft.management.server.ManagerRequestHandler;
import com.elrorio.inet.mft.management.server.ServerRequestHandler;
import com.elrorio.inet.mft.management.server.PayloadEvent;
import com.elrorio.inet.mft.security.PasswordChangeHandler;
import com.elrorio.inet.vfs.Account;
import com.elrorio.BlockDigest;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;

public class ResetLostPasswordService extends ManagerRequestHandler implements ServerRequestHandler, LostPasswordRequest.Handler, ResetPasswordRequest$Handler, GetChallengeRequest.Handler {

    /**
     * These constants are built when the class loads, by decodeString(decodeChars(...)).
     * RESET_PASSWORD_PATTERN is the placeholder in the email that is replaced by the reset link.
     */
    private static final String RESET_PASSWORD_PATTERN = decodeString(decodeChars(""));
    private static final String DEFAULT_SUBJECT = decodeString(decodeChars(""));
    private static final String DEFAULT_BODY = decodeString(decodeChars(""));
    private static final String RESET_PASSWORD_PATH = decodeString(decodeChars(""));
    private static final String PARAM_CHALLENGE = "";

    /**
     * Index use: class names for binding (3, 4, 6, 7, 8), the encoding argument for hashing (5),
     * the email body and subject keys (0, 2), and the text put before the challenge id in the link
     * (1).
     */
    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    /**
     * A single generator shared by all instances; its long makes each challenge id depend on more
     * than domain, login and time.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * The two write paths lock on this object, so each put, store and rollback runs as one step.
     */
    private final ChallengeRepository repository;

    /**
     * The repository must exist before bindEvents lets any event reach a handler.
     */
    public ResetLostPasswordService(EventContext eventContext, DataFile file) throws IOException {
        super(eventContext);
        this.repository = new ChallengeRepository(file);
        bindEvents();
    }

    /**
     * Binds this service for the class named by strings[4], and a new PasswordChangeHandler for
     * the same domain for the class named by strings[3].
     */
    public void handle(PayloadEvent event) {
        Domain domain = event.getPayload();
        domain.bind(class$com$elrorio$inet$mft$transport$web$accounts$password$LostPasswordRequest == null ? (class$com$elrorio$inet$mft$transport$web$accounts$password$LostPasswordRequest = classForName(strings[4])) : class$com$elrorio$inet$mft$transport$web$accounts$password$LostPasswordRequest, this);
        domain.bind(class$com$elrorio$inet$protocol$ChangePasswordRequest == null ? (class$com$elrorio$inet$protocol$ChangePasswordRequest = classForName(strings[3])) : class$com$elrorio$inet$protocol$ChangePasswordRequest, new PasswordChangeHandler(domain));
    }

    public void handle(LostPasswordRequest request) {
        Domain domain = request.getDomain();
        Account account = request.getAccount();
        String scheme = request.getScheme();
        String host = request.getHost();
        int port = request.getPort();
        Date expirationDate = request.getExpirationDate();

        // The challenge is put before the email so the link names a known id, and it is written to
        // the file only after the email dispatch returns. A failure in any of the three steps
        // removes the challenge again and reports the error on the request.
        synchronized (repository) {
            Challenge challenge = createChallenge(domain, account, expirationDate);
            try {
                repository.put(challenge);
                sendLostPasswordEmail(domain, account.getEmailAddress(), scheme, host, port, challenge);
                repository.store();
                request.setHandled();
            } catch (Exception ex) {
                repository.remove(challenge.getId());
                request.setError(ex);
            }
        }
    }

    public void handle(ResetPasswordRequest request) {
        Challenge challenge = request.getChallenge();
        String newPassword = request.getNewPassword();
        String domainName = challenge.getDomain();
        // The domain is resolved by name from the challenge, outside the lock.
        Domain domain = new DomainAccountLister(eventContext, domainName).fire().getDomain();
        synchronized (repository) {
            try {
                MessageEvent event = new MessageEvent(domain, challenge.getLogin(), newPassword);
                event.dispatch();
                // After a successful change the challenge stays stored but flagged used, and its
                // expiry moves to one hour from now; a reset at 10:15 expires at 11:15.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.HOUR_OF_DAY, 1);
                challenge.setExpirationDate(calendar.getTime());
                challenge.setUsed(true);
                repository.put(challenge);
                repository.store();
                request.setHandled();
            } catch (Exception ex) {
                request.setError(ex);
            }
        }
    }

    public void handle(GetChallengeRequest request) {
        String challengeValue = request.getChallengeValue();
        request.setChallenge(repository.get(challengeValue));
    }

    /**
     * Each Class is loaded once and cached in its static field.
     */
    private void bindEvents() {
        eventContext.bind(class$com$elrorio$inet$mft$management$server$common$DomainCreatedEvent == null ? (class$com$elrorio$inet$mft$management$server$common$DomainCreatedEvent = classForName(strings[6])) : class$com$elrorio$inet$mft$management$server$common$DomainCreatedEvent, this);
        eventContext.bind(class$com$elrorio$inet$mft$transport$web$accounts$password$GetChallengeRequest == null ? (class$com$elrorio$inet$mft$transport$web$accounts$password$GetChallengeRequest = classForName(strings[8])) : class$com$elrorio$inet$mft$transport$web$accounts$password$GetChallengeRequest, this);
        eventContext.bind(class$com$elrorio$inet$mft$transport$web$accounts$password$ResetPasswordRequest == null ? (class$com$elrorio$inet$mft$transport$web$accounts$password$ResetPasswordRequest = classForName(strings[7])) : class$com$elrorio$inet$mft$transport$web$accounts$password$ResetPasswordRequest, this);
    }

    /**
     * The id is the unseparated hex of a BlockDigest over domain name, login, current milliseconds
     * and a random long. Two requests for one account in the same millisecond therefore still hash
     * different input.
     */
    private Challenge createChallenge(Domain domain, Account account, Date expirationDate) {
        String id = HexFormat.formatData(new BlockDigest().digest(StringTools.encode(domain.getName() + account.getLogin() + System.currentTimeMillis() + RANDOM.nextLong(), strings[5])), "");
        Challenge challenge = new Challenge(id);
        challenge.setDomain(domain.getName());
        challenge.setLogin(account.getLogin());
        challenge.setExpirationDate(expirationDate);
        return challenge;
    }

    /**
     * Subject and body are looked up by key, with built-in defaults. The URI joins the caller's
     * scheme, host and port with the fixed path and the challenge id. Any exception propagates, so
     * the caller can roll back.
     */
    private void sendLostPasswordEmail(Domain domain, String emailAddress, String scheme, String host, int port, Challenge challenge) throws URISyntaxException {
        EmailBuilder builder = new EmailBuilder(domain);
        builder.setSubject(strings[2], DEFAULT_SUBJECT);
        builder.setBody(strings[0], DEFAULT_BODY);
        builder.setSender("");
        builder.addRecipient(emailAddress);
        URI uri = builder.buildUri(scheme, host, port, RESET_PASSWORD_PATH, strings[1] + challenge.getId());
        builder.addReplacement(RESET_PASSWORD_PATTERN, uri);
        ServerEvent event = new ServerEvent(builder);
        event.dispatchAndCheck();
    }

    static Class class$com$elrorio$inet$mft$transport$web$accounts$password$LostPasswordRequest;

    static Class class$com$elrorio$inet$protocol$ChangePasswordRequest;

    static Class class$com$elrorio$inet$mft$management$server$common$DomainCreatedEvent;

    static Class class$com$elrorio$inet$mft$transport$web$accounts$password$GetChallengeRequest;

    static Class class$com$elrorio$inet$mft$transport$web$accounts$password$ResetPasswordRequest;

    /**
     * Rethrows ClassNotFoundException as an unchecked NoClassDefFoundError and keeps the cause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Each char is XORed in place with the five-char key, cycling by index modulo 5; index 7 uses
     * key char 2. The result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i)
            chars[i] ^= "E\\UX>".charAt(i % 5);
        return new String(chars).intern();
    }

    /**
     * A one-char input is first XORed with '>'; longer input passes through unchanged.
     */
    private static char[] decodeChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1)
            chars[0] ^= '>';
        return chars;
    }

}
