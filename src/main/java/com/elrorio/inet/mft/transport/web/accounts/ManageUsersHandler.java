package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.datastore.AccountDeleteRequest;
import com.elrorio.inet.mft.datastore.AccountEvent;
import com.elrorio.inet.mft.datastore.AccountUpdateRequest;
import com.elrorio.inet.mft.transport.web.accounts.validator.UserValidator;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.PathUtil;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adds, edits and deletes from the web UI the users that the logged in domain administrator owns.
 * A posted form saves the user once the {@link UserValidator} has checked it; a new user gets its
 * root path as its only virtual path.
 */
public class ManageUsersHandler extends AccountMessageHandler
  implements AddUserMsg$Handler, EditUserMsg$Handler, DeleteUserMsg$Handler
{
  public void handle(ContextEvent2 e) {
    SessionContext client = e.getClient();
    client.bind(AddUserMsg.class, this);
    client.bind(EditUserMsg.class, this);
    client.bind(DeleteUserMsg.class, this);
  }

  public void handle(AddUserMsg msg) {
    ResponseResult result = msg.getResult();
    Account owner = getAccount(msg.getSession());
    SimpleDateFormat format = getDateFormat(msg);
    if (isSave(msg)) {
      new UserValidator(owner, format).validate(msg, result);
      if (result.isSuccess()) {
        VirtualFileDescriptor root = new VirtualLocalFileDescriptor(PathUtil.rootPath(), new AccessPermissions(), msg.getRootPath(), true);
        Account account = new Account(msg.getUsername(), msg.getLogin(), msg.getPassword().toCharArray(), new VirtualFileDescriptor[] {root}, null);
        account.setOwner(owner.getLogin());
        store(account, msg, format);
      }
    }
    render(msg);
  }

  public void handle(EditUserMsg msg) {
    ResponseResult result = msg.getResult();
    SimpleDateFormat format = getDateFormat(msg);
    Account account = new AccountEvent(msg.getDomain(), msg.getLogin()).fire().getAccount();
    if (isSave(msg) && account != null) {
      new UserValidator(getAccount(msg.getSession()), format).validate(msg, result);
      if (result.isSuccess()) {
        account = new Account(account);
        account.setUsername(msg.getUsername());
        account.setResources(selectResources(msg.getPaths(), account.getResources()));
        store(account, msg, format);
      }
    }
    render(msg);
  }

  public void handle(DeleteUserMsg msg) {
    String[] logins = msg.getLogins();
    for (int i = 0; logins != null && i < logins.length; i++) {
      new AccountDeleteRequest(msg.getDomain(), logins[i]).dispatch();
    }
    render(msg);
  }

  private void store(Account account, AddUserMsg msg, SimpleDateFormat format) {
    account.setEmailAddress(msg.getEmail());
    account.setEnabled(msg.isEnabled());
    account.setSecured(msg.isSecured());
    account.setPasswordChangingAllowed(msg.isAllowedPasswordChange());
    account.setEmailFileTransferAllowed(msg.isEnabledEmailFileTransfer());
    account.setGroupName(msg.isAssignToGroup() ? msg.getGroupName() : null);
    try {
      account.setExpirationDate(msg.isExpiresOnDate() ? msg.getExpirationDate(format) : null);
    } catch (ParseException e) {
      // the validator has already checked the date
    }
    account.setUploadsQuota(msg.isUploadsQuotaEnabled() ? new Quota(msg.getMaxUploadsBytes(), msg.getUploadsResetPeriod()) : null);
    account.setDownloadsQuota(msg.isDownloadsQuotaEnabled() ? new Quota(msg.getMaxDownloadsBytes(), msg.getDownloadsResetPeriod()) : null);
    account.setTransfersQuota(msg.isTransfersQuotaEnabled() ? new Quota(msg.getMaxTransfersBytes(), msg.getTransfersResetPeriod()) : null);
    new AccountUpdateRequest(msg.getDomain(), account).dispatch();
  }

  private VirtualFileDescriptor[] selectResources(String[] paths, VirtualFileDescriptor[] resources) {
    List result = new ArrayList();
    List order = Arrays.asList(paths);
    for (int i = 0; i < order.size(); i++) {
      for (int j = 0; j < resources.length; j++) {
        if (resources[j].getPath().equals(order.get(i))) {
          result.add(resources[j]);
        }
      }
    }
    return result.isEmpty() ? resources : (VirtualFileDescriptor[]) result.toArray(new VirtualFileDescriptor[result.size()]);
  }

  private SimpleDateFormat getDateFormat(AccountMsg msg) {
    return (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, msg.getRequest().getLocale());
  }

  private boolean isSave(AccountMsg msg) {
    return msg.getRequestContext().isPostMethod();
  }

  private void render(AccountMsg msg) {
    View view = new JstlView(msg.getName());
    view.addModel(createLoginInfoModel(msg));
    view.addObject(msg.getResult());
    view.render(msg.getRequest(), msg.getResponse());
    msg.setHandled();
  }
}
