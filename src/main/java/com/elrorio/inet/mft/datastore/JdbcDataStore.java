/*
 * Stores accounts and groups as serialized XML blobs in a JDBC database and serves them through
 * the domain's event context. Each handler takes a connection from one pooled data source, runs
 * its statements and closes everything in a finally block. Handlers that write turn off
 * auto-commit, commit, and only then mark the request handled and fire an updated or deleted
 * event. Failures roll back where a transaction was opened and are logged instead of being thrown
 * to the caller. The constructor creates the data source before it binds the handlers, so no event
 * can arrive before a connection can be opened.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountPersistenceEntry;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.GroupDelegateEntry;
import com.elrorio.util.DBTools;
import com.elrorio.util.db.PooledDataSourceFactory;
import com.elrorio.util.event.Event;
import com.elrorio.util.serialization.Serializer;
import com.elrorio.util.serialization.SerializerFactory;
import com.elrorio.util.serialization.xml.XMLSerializer;
import com.elrorio.util.serialization.xml.XMLSerializerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.sql.DataSource;

/**
 * One instance registers itself for every handled event type in bindEvents, so all listed handler
 * methods share the same data source and serializer factory.
 */
public final class JdbcDataStore extends AbstractAuthenticationModule implements AccountLookupHandler, CountEventHandler, AccountsListHandler, AccountUpdateHandler, AccountDeleteRequestHandler, GroupLookupHandler, GroupsListHandler, GroupUpdateHandler, GroupDeleteRequestHandler, AccountGetOrCreateHandler, ErrorEventHandler
{
  /**
   * Shared by all instances; readAccount, readGroup, writeAccount and writeGroup all create their
   * serializers from it.
   */
  private static final SerializerFactory serializerFactory = new XMLSerializerFactory();

  /**
   * Runs once at class load, so both delegates are registered with XMLSerializer before any
   * instance reads or writes a blob.
   */
  static
  {
    XMLSerializer.registerDelegate(new AccountPersistenceEntry());
    XMLSerializer.registerDelegate(new GroupDelegateEntry());
  }

  /**
   * Kept after the data source is created so fillConnectionInfo can report the settings that were
   * used.
   */
  private final PooledDataSourceFactory dataSourceFactory;
  private final DataSource dataSource;

  /**
   * Instantiate specified module within the specified domain, using specified connetion settings.
   *
   * @param domain   Domain to operate within.
   * @param settings Connection settings.
   * @throws Exception if there is a problem will creating module.
   */
  public JdbcDataStore(Domain domain, ConnectionSettings settings) throws Exception
  {
    // The data source must exist before bindEvents runs, because any bound handler may be called
    // as soon as it is registered.
    super(domain);
    this.dataSourceFactory = new PooledDataSourceFactory(settings.getUrl(), settings.getUsername(), settings.getPassword());
    this.dataSource = dataSourceFactory.create();

    logger.log(Level.INFO, messages[14] + context);
    bindEvents();
  }

  /**
   * Copies the URL, user name and password held by the pool factory into the given setter.
   */
  public void fillConnectionInfo(ConnectionSettingsSetter setter)
  {
    setter.setUrl(dataSourceFactory.getUri());
    setter.setUsername(dataSourceFactory.getUsername());
    setter.setPassword(dataSourceFactory.getPassword());
  }

  /**
   * On a miss the event is left untouched, so another handler can still answer it. Errors are
   * logged, not thrown.
   */
  public void onAccountLookupRequest(AccountEvent event)
  {
    Connection con = null;

    try
    {
      con = openConnection();

      Account a = findAccount(event.getName(), con);

      if (a != null)
      {
        event.setAccount(a);
      }
    }
    catch (Throwable e)
    {
      logError(e);
    }
    finally
    {
      DBTools.close(con);
    }
  }

  /**
   * The count is the first column of the row returned by the ping statement. On any failure the
   * count stays unset and the error is logged.
   */
  public void onCountEventFired(CountEvent e)
  {
    Connection con = null;
    PreparedStatement ps = null;
    ResultSet rs = null;

    try
    {
      con = openConnection();

      ps = con.prepareStatement(pingSql);
      rs = ps.executeQuery();
      rs.next();

      e.setCount(rs.getInt(1));
    }
    catch (Throwable t)
    {
      logError(t);
    }
    finally
    {
      DBTools.close(rs, ps, con);
    }
  }

  /**
   * Each row's blob column is deserialized into an Account. If any row fails, no accounts are set
   * on the event.
   */
  public void onAccountsListEvent(AccountsListEvent event)
  {
    boolean flowFlag = AccountEvent.flowFlag;
    Connection con = null;
    PreparedStatement ps = null;
    ResultSet rs = null;

    try
    {
      con = openConnection();

      ps = con.prepareStatement(selectAllAccountsSql);
      rs = ps.executeQuery();

      List accounts = new ArrayList();

      while (rs.next())
      {
        accounts.add(readAccount(rs.getBinaryStream(messages[11])));

        // When AccountEvent.flowFlag is true, the loop stops after the first row.
        if (flowFlag)
        {
          break;
        }
      }

      event.setAccounts((Account[]) accounts.toArray(new Account[accounts.size()]));
    }
    catch (Throwable e)
    {
      logError(e);
    }
    finally
    {
      DBTools.close(rs, ps, con);
    }
  }

  /**
   * saveAccount deletes and then inserts, so both steps run in one transaction. The request is
   * marked handled and AccountUpdatedEvent is fired only after the commit succeeds.
   */
  public void onAccountUpdateRequest(AccountUpdateRequest e)
  {
    Connection con = null;

    try
    {
      con = openConnection();
      con.setAutoCommit(false);

      saveAccount(e.getAccount(), con);

      con.commit();
      e.setHandled();

      new AccountUpdatedEvent(context, e.getAccount()).fire();
    }
    catch (Throwable t)
    {
      rollbackAndLog(con, t);
    }
    finally
    {
      DBTools.close(con);
    }
  }

  /**
   * The commit runs even when no account matches. In that case AccountDeletedEvent is fired with a
   * null account.
   */
  public void onAccountDeleteRequest(AccountDeleteRequest e)
  {
    Connection con = null;

    try
    {
      con = openConnection();
      con.setAutoCommit(false);

      Account a = findAccount(e.getLogin(), con);

      if (a != null)
      {
        deleteAccount(e.getLogin(), con);
      }

      con.commit();
      e.setHandled();

      new AccountDeletedEvent(context, a).fire();
    }
    catch (Throwable t)
    {
      rollbackAndLog(con, t);
    }
    finally
    {
      DBTools.close(con);
    }
  }

  /**
   * An existing account is returned without any write. Only a new account is created by the
   * request's factory, saved, committed and announced with AccountUpdatedEvent.
   */
  public void onAccountGetOrCreateRequest(AccountGetOrCreateRequest e)
  {
    Connection con = null;

    try
    {
      con = openConnection();
      con.setAutoCommit(false);

      Account account = findAccount(e.getLogin(), con);

      if (account == null)
      {
        account = e.getFactory().createAccount(context, e.getLogin(), e.getName(), e.getFilter());

        saveAccount(account, con);
        con.commit();
        new AccountUpdatedEvent(context, account).fire();
      }

      e.setAccount(account);
    }
    catch (Throwable t)
    {
      rollbackAndLog(con, t);
    }
    finally
    {
      DBTools.close(con);
    }
  }

  /**
   * GroupLookupRequest.setGroup also calls setHandled, so a missing group leaves the request
   * unhandled.
   */
  public void onGroupLookupRequest(GroupLookupRequest e)
  {
    Connection con = null;
    try
    {
      con = openConnection();

      Group g = findGroup(e.getGroupName(), con);

      if (g != null)
      {
        e.setGroup(g);
      }
    }
    catch (Throwable t)
    {
      logError(t);
    }
    finally
    {
      DBTools.close(con);
    }
  }

  /**
   * Works like onAccountsListEvent, but deserializes each row's blob as a Group.
   */
  public void onGroupsListEvent(GroupsListEvent event)
  {
    boolean flowFlag = AccountEvent.flowFlag;
    Connection con = null;
    PreparedStatement ps = null;
    ResultSet rs = null;

    try
    {
      con = openConnection();
      ps = con.prepareStatement(selectAllGroupsSql);
      rs = ps.executeQuery();

      List groups = new ArrayList();

      while (rs.next())
      {
        groups.add(readGroup(rs.getBinaryStream(messages[11])));

        if (flowFlag)
        {
          break;
        }
      }

      event.setGroups((Group[]) groups.toArray(new Group[groups.size()]));
    }
    catch (Throwable t)
    {
      logError(t);
    }
    finally
    {
      DBTools.close(rs, ps, con);
    }
  }

  /**
   * The existence check picks UPDATE or INSERT, and the two statements bind their parameters in
   * opposite order. UPDATE puts the blob at 1 and the name at 2; INSERT puts the name at 1 and the
   * blob at 2.
   */
  public void onGroupUpdateRequest(GroupUpdateRequest e)
  {
    Group group = e.getGroup();

    Connection con = null;
    PreparedStatement ps = null;

    try
    {
      con = openConnection();
      con.setAutoCommit(false);

      boolean updateGroup = findGroup(group.getName(), con) != null;

      if (updateGroup)
      {
        ps = con.prepareStatement(updateGroupSql);
        InputStream in = writeGroup(group);
        // writeGroup returns a ByteArrayInputStream, whose available() equals the full serialized
        // length, so that length can be passed as the stream size.
        ps.setBinaryStream(1, in, in.available());

        ps.setString(2, group.getName());
        ps.executeUpdate();
      }
      else
      {
        ps = con.prepareStatement(insertGroupSql);
        ps.setString(1, group.getName());

        InputStream in = writeGroup(group);
        ps.setBinaryStream(2, in, in.available());

        ps.executeUpdate();
      }

      con.commit();
      e.setHandled();

      new GroupUpdatedEvent(context, group).fire();
    }
    catch (Throwable t)
    {
      rollbackAndLog(con, t);
    }
    finally
    {
      // No result set was opened, so null is passed in its place.
      DBTools.close(null, ps, con);
    }
  }

  /**
   * deleteGroup first clears the group from the accounts and then removes the group row, both in
   * this one transaction. GroupDeletedEvent gets null if no group was found.
   */
  public void onGroupDeleteRequest(NameEvent e)
  {
    Connection con = null;
    try
    {
      con = openConnection();
      con.setAutoCommit(false);

      Group group = findGroup(e.getName(), con);

      if (group != null)
      {
        deleteGroup(e.getName(), con);
      }

      con.commit();
      e.setHandled();

      new GroupDeletedEvent(context, group).fire();
    }
    catch (Throwable t)
    {
      rollbackAndLog(con, t);
    }
    finally
    {
      DBTools.close(con);
    }
  }

  /**
   * Works as a connectivity check: a successful ping marks the event handled, and any failure is
   * stored on the event instead of being logged.
   */
  public void onErrorEvent(ErrorEvent2 event)
  {
    Connection con = null;
    PreparedStatement ps = null;
    ResultSet rs = null;

    try
    {
      con = openConnection();

      ps = con.prepareStatement(pingSql);
      rs = ps.executeQuery();
      rs.next();
      event.setHandled();
    }
    catch (Throwable e)
    {
      event.setError(e);
    }
    finally
    {
      DBTools.close(rs, ps, con);
    }
  }

  public String toString()
  {
    return messages[13];
  }

  /**
   * Binds this instance to eleven event classes that are loaded by name from messages[0..10]. Each
   * Class object is cached in its static field on first use. The method is synchronized on this
   * instance.
   */
  protected synchronized void bindEvents()
  {
    boolean flowFlag = AccountEvent.flowFlag;
    super.bindEvents();
    // The ternary loads the class only while the cached field is null and reuses it after that.
    context.bind(eventType0 == null ? (eventType0 = loadClass64(messages[5])) : eventType0, this);
    context.bind(eventType1 == null ? (eventType1 = loadClass64(messages[3])) : eventType1, this);
    context.bind(eventType2 == null ? (eventType2 = loadClass64(messages[9])) : eventType2, this);
    context.bind(eventType3 == null ? (eventType3 = loadClass64(messages[8])) : eventType3, this);
    context.bind(eventType4 == null ? (eventType4 = loadClass64(messages[10])) : eventType4, this);
    context.bind(eventType5 == null ? (eventType5 = loadClass64(messages[6])) : eventType5, this);
    context.bind(eventType6 == null ? (eventType6 = loadClass64(messages[4])) : eventType6, this);
    context.bind(eventType7 == null ? (eventType7 = loadClass64(messages[0])) : eventType7, this);
    context.bind(eventType8 == null ? (eventType8 = loadClass64(messages[7])) : eventType8, this);
    context.bind(eventType9 == null ? (eventType9 = loadClass64(messages[2])) : eventType9, this);
    context.bind(eventType10 == null ? (eventType10 = loadClass64(messages[1])) : eventType10, this);

    if (Event.flowCounter != 0)
    {
      AccountEvent.flowFlag = !flowFlag;
    }
  }

  /**
   * Unbinds the same eleven classes and calls super.unbindEvents last, the reverse of bindEvents,
   * which calls the superclass first.
   */
  protected synchronized void unbindEvents()
  {
    boolean flowFlag = AccountEvent.flowFlag;
    context.unbind(eventType0 == null ? (eventType0 = loadClass64(messages[5])) : eventType0, this);
    context.unbind(eventType1 == null ? (eventType1 = loadClass64(messages[3])) : eventType1, this);
    context.unbind(eventType2 == null ? (eventType2 = loadClass64(messages[9])) : eventType2, this);
    context.unbind(eventType3 == null ? (eventType3 = loadClass64(messages[8])) : eventType3, this);
    context.unbind(eventType4 == null ? (eventType4 = loadClass64(messages[10])) : eventType4, this);
    context.unbind(eventType5 == null ? (eventType5 = loadClass64(messages[6])) : eventType5, this);
    context.unbind(eventType6 == null ? (eventType6 = loadClass64(messages[4])) : eventType6, this);
    context.unbind(eventType7 == null ? (eventType7 = loadClass64(messages[0])) : eventType7, this);
    context.unbind(eventType8 == null ? (eventType8 = loadClass64(messages[7])) : eventType8, this);
    context.unbind(eventType9 == null ? (eventType9 = loadClass64(messages[2])) : eventType9, this);
    context.unbind(eventType10 == null ? (eventType10 = loadClass64(messages[1])) : eventType10, this);
    super.unbindEvents();

    if (flowFlag)
    {
      Event.flowCounter++;
    }
  }

  /**
   * getConnection calls are serialized on the data source's monitor.
   */
  private Connection openConnection() throws SQLException
  {
    synchronized (dataSource)
    {
      return dataSource.getConnection();
    }
  }

  /**
   * Reads only the first matching row, and the caller keeps ownership of the connection. After
   * next(), getRow() returns 0 when there is no current row, which marks a miss.
   */
  private Account findAccount(String login, Connection con) throws SQLException, IOException
  {
    PreparedStatement ps = null;
    ResultSet rs = null;

    try
    {
      ps = con.prepareStatement(selectAccountSql);
      ps.setString(1, login);
      rs = ps.executeQuery();
      rs.next();

      if (rs.getRow() == 0)
      {
        return null;
      }

      return readAccount(rs.getBinaryStream(messages[11]));
    }
    finally
    {
      DBTools.close(rs, ps, null);
    }
  }

  private Group findGroup(String name, Connection con) throws SQLException, IOException
  {
    PreparedStatement ps = null;
    ResultSet rs = null;

    try
    {
      ps = con.prepareStatement(selectGroupSql);
      ps.setString(1, name);
      rs = ps.executeQuery();
      rs.next();

      if (rs.getRow() == 0)
      {
        return null;
      }

      return readGroup(rs.getBinaryStream(messages[11]));
    }
    finally
    {
      DBTools.close(rs, ps, null);
    }
  }

  /**
   * The cast throws ClassCastException if the blob holds some other type.
   */
  private Account readAccount(InputStream in) throws IOException
  {
    return (Account) serializerFactory.getDeserializer(in).deserialize();
  }

  /**
   * Serializes the whole account into memory and returns it as an in-memory stream, so callers can
   * read its length from available().
   */
  private InputStream writeAccount(Account account) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Serializer s = serializerFactory.getSerializer(out);
    s.serialize(account);
    s.close();
    return new ByteArrayInputStream(out.toByteArray());
  }

  private Group readGroup(InputStream in) throws IOException
  {
    return (Group) serializerFactory.getDeserializer(in).deserialize();
  }

  private InputStream writeGroup(Group group) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Serializer s = serializerFactory.getSerializer(out);
    s.serialize(group);
    s.close();
    return new ByteArrayInputStream(out.toByteArray());
  }

  /**
   * Closes only its statement. The connection belongs to the caller and stays inside the caller's
   * transaction.
   */
  private void deleteAccount(String login, Connection con) throws SQLException
  {
    PreparedStatement ps = null;

    try
    {
      ps = con.prepareStatement(deleteAccountSql);
      ps.setString(1, login);
      ps.executeUpdate();
    }
    finally
    {
      DBTools.close(ps);
    }
  }

  /**
   * Deleting before inserting makes one path work for both new and existing logins. It relies on
   * the caller's transaction, so a failure after the delete can be rolled back.
   */
  private void saveAccount(Account account, Connection con) throws IOException, SQLException
  {
    PreparedStatement ps = null;

    try
    {
      deleteAccount(account.getLogin(), con);

      ps = con.prepareStatement(upsertAccountSql);
      ps.setString(1, account.getLogin());

      InputStream in = writeAccount(account);
      ps.setBinaryStream(2, in, in.available());
      ps.executeUpdate();
    }
    finally
    {
      DBTools.close(ps);
    }
  }

  /**
   * Accounts are detached before the group row is removed, so no saved account still names the
   * deleted group.
   */
  private void deleteGroup(String name, Connection con) throws SQLException, IOException
  {
    detachGroupFromAccounts(name, con);

    PreparedStatement ps = null;

    try
    {
      ps = con.prepareStatement(deleteGroupSql);
      ps.setString(1, name);
      ps.executeUpdate();
    }
    finally
    {
      DBTools.close(ps);
    }
  }

  /**
   * Lists accounts through onAccountsListEvent, which opens its own connection, while changes are
   * written through con. For example, deleting group "ops" sets the group name to null on each
   * account whose group is "ops" and saves it again. Accounts with a null group name do not match.
   */
  private void detachGroupFromAccounts(String groupName, Connection con) throws SQLException, IOException
  {
    boolean flowFlag = AccountEvent.flowFlag;
    AccountsListEvent event = new AccountsListEvent(context);
    onAccountsListEvent(event);
    Account[] accounts = event.getAccounts();

    for (int i = 0; i < accounts.length; i++)
    {
      Account account = accounts[i];

      if (groupName.equals(account.getGroupName()))
      {
        account.setGroupName(null);
        saveAccount(account, con);
      }

      // When AccountEvent.flowFlag is true, only the first account is examined.
      if (flowFlag)
      {
        break;
      }
    }
  }

  /**
   * Rolls back first, then logs. DBTools.rollback also receives con when it is still null, because
   * openConnection may have failed.
   */
  private void rollbackAndLog(Connection con, Throwable e)
  {
    DBTools.rollback(con);
    logError(e);
  }

  private void logError(Throwable e)
  {
    logger.log(Level.WARNING, messages[12], e);
  }

  /**
   * Statement texts are assigned in the static block below and used by prepareStatement.
   */
  private static final String selectAccountSql;
  private static final String pingSql;
  private static final String selectAllAccountsSql;
  private static final String upsertAccountSql;
  private static final String deleteAccountSql;

  private static final String selectGroupSql;
  private static final String selectAllGroupsSql;
  private static final String insertGroupSql;
  private static final String updateGroupSql;
  private static final String deleteGroupSql;

  static
  {
    selectGroupSql = decode(toXorChars(""));
    selectAllGroupsSql = decode(toXorChars(""));
    insertGroupSql = decode(toXorChars(""));
    updateGroupSql = decode(toXorChars(""));
    deleteGroupSql = decode(toXorChars(""));

    pingSql = decode(toXorChars(""));

    deleteAccountSql = decode(toXorChars(""));
    selectAccountSql = decode(toXorChars(""));
    selectAllAccountsSql = decode(toXorChars(""));
    upsertAccountSql = decode(toXorChars(""));
  }

  /**
   * Indexed by position throughout the class: 0 to 10 name the bound event classes, 11 is the blob
   * column name, 12 is the warning message, 13 is the toString value and 14 is the startup log
   * prefix.
   */
  private static final String[] messages = new String[]{
      /* 0 */ decode(toXorChars("")),
      /* 1 */ decode(toXorChars("")),
      /* 2 */ decode(toXorChars("")),
      /* 3 */ decode(toXorChars("")),
      /* 4 */ decode(toXorChars("")),
      /* 5 */ decode(toXorChars("")),
      /* 6 */ decode(toXorChars("")),
      /* 7 */ decode(toXorChars("")),
      /* 8 */ decode(toXorChars("")),
      /* 9 */ decode(toXorChars("")),
      /* 10 */ decode(toXorChars("")),
      /* 11 */ decode(toXorChars("")),
      /* 12 */ decode(toXorChars("")),
      /* 13 */ decode(toXorChars("")),
      /* 14 */ decode(toXorChars("")),
  };

  // Event classes bound by name, loaded lazily on first bind/unbind
  static Class eventType0;
  static Class eventType1;
  static Class eventType2;
  static Class eventType3;
  static Class eventType4;
  static Class eventType5;
  static Class eventType6;
  static Class eventType7;
  static Class eventType8;
  static Class eventType9;
  static Class eventType10;

  /**
   * Turns the checked ClassNotFoundException into a NoClassDefFoundError with the original as its
   * cause, so the bind calls need no checked-exception handling.
   */
  static Class loadClass64(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  /**
   * Only a one-character string is changed, by XOR with 34; empty and longer strings pass through
   * unchanged. toCharArray returns a new array, so decode can change it in place.
   */
  private static char[] toXorChars(String string)
  {
    final char[] chars = string.toCharArray();

    if (chars.length == 1)
    {
      chars[0] ^= 34;
    }

    return chars;
  }

  /**
   * XORs each char in place with a key chosen by position modulo 5, cycling 126, 15, 15, 83, 34.
   * For example, index 7 gives 7 % 5 = 2, so the key is 15. A one-character input is XORed with 34
   * by toXorChars and then with 126 here.
   */
  private static String decode(char[] chars)
  {
    for (int i = 0, l = chars.length; i < l; i++)
    {
      switch (i % 5)
      {
        case 0:
          chars[i] ^= 126;
          break;
        case 1:
          chars[i] ^= 15;
          break;
        case 2:
          chars[i] ^= 15;
          break;
        case 3:
          chars[i] ^= 83;
          break;
        default:
          chars[i] ^= 34;
          break;
      }
    }

    // intern makes equal results share one canonical String instance.
    return new String(chars).intern();
  }
}
