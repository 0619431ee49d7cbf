/*
 * Handles the web forms that add and edit virtual paths of a managed account. Registering for an
 * event binds this object to both message classes. Each message then merges the posted path order
 * into the account's resources, validates and applies the form on a save, writes the list back to
 * the account, and renders either a redirect or the form again. createView builds the form from
 * the session user's domain administration, the domain's resources and the permissions to show,
 * and getDescriptor builds saved entries as a local or remote kind, as the form chooses.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.resources.GetResourcesRequest;
import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.mft.transport.web.accounts.validator.VirtualPathValidator;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.inet.vfs.PathUtil;
import com.elrorio.util.event.Event;
import com.elrorio.util.resources.ResourceDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One instance serves both add and edit messages. The edit handler passes its message to helpers
 * typed for AddVirtualPathMsg, so EditVirtualPathMsg must be assignable to that type.
 */
public class ManageVirtualPathsHandler
  extends AccountMessageHandler
  implements AddVirtualPathMsg$Handler, EditVirtualPathMsg$Handler
{
  private static final String PARAM_CANCEL = decodeToString(decodeToChars(""));
  private static final String PARAM_SAVE = decodeToString(decodeToChars(""));
  
  /**
   * Filled on first use by handle(ContextEvent2) through loadClass and reused afterwards.
   */
  static Class addVirtualPathMsgClass;
  static Class editVirtualPathMsgClass;
  
  /**
   * Keys for views, model entries, session options and the redirect target, picked by position in
   * the methods below.
   */
  private static final String[] encodedStrings = {
    decodeToString(decodeToChars("")), decodeToString(decodeToChars("")), decodeToString(decodeToChars("")), decodeToString(decodeToChars("")), decodeToString(decodeToChars("")), decodeToString(decodeToChars("")), decodeToString(decodeToChars("")), decodeToString(decodeToChars("")), decodeToString(decodeToChars("")), decodeToString(decodeToChars("")), 
    decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) };
  
  public void handle(ContextEvent2 e) {
    SessionContext client = e.getClient();
    // Each message class is stored as a session option and then bound to this handler, so later
    // messages of that type reach the matching handle overload.
    client.setOption(encodedStrings[4], addVirtualPathMsgClass == null ? (addVirtualPathMsgClass = loadClass(encodedStrings[5])) : addVirtualPathMsgClass);
    client.bind(addVirtualPathMsgClass == null ? (addVirtualPathMsgClass = loadClass(encodedStrings[5])) : addVirtualPathMsgClass, this);
    client.setOption(encodedStrings[3], editVirtualPathMsgClass == null ? (editVirtualPathMsgClass = loadClass(encodedStrings[2])) : editVirtualPathMsgClass);
    client.bind(editVirtualPathMsgClass == null ? (editVirtualPathMsgClass = loadClass(encodedStrings[2])) : editVirtualPathMsgClass, this);
  }
  
  public void handle(AddVirtualPathMsg msg) {
    ResponseResult result = msg.getResult();
    Account account = getManagedAccount(msg);
    // The posted path order is applied before anything else, so rows dropped or reordered on the
    // form take effect even when the request is not a save. When no path list is posted, the
    // resources stay as they are.
    List paths = mergeResources(msg.getActualPaths(), account.getResources());
    if (isSave(msg)) {
      // The validator gets the account's current resources so a new path can be checked against
      // existing ones. The restrictions come from the session user's administration, not from the
      // managed account.
      VirtualPathValidator handler = new VirtualPathValidator(account.getLogin(), account
        .getResources(), getRestrictDir(msg), isAllowProxyMapping(msg));
      handler.validate((WebMsg) msg, result);
      if (result.isSuccess()) {
        // Only a successful save appends. A failed save leaves the list unchanged and keeps the
        // errors in result for the form.
        paths.add(getDescriptor(msg));
      }
    }
    // The list is written back on every request, including a cancel and a plain GET.
    account.setResources((VirtualFileDescriptor[])paths.toArray(new VirtualFileDescriptor[paths.size()]));
    View view;
    // A cancel, or a save that passed validation, leaves the form with a redirect. Any other case,
    // such as a first GET or a failed save, shows the add form again.
    if ((isCancel(msg)) || ((isSave(msg)) && (result.isSuccess()))) {
      view = new RedirectView(encodedStrings[8]);
      if (AccountMsg.legacyFlag) {
        view = createAddView(getAccount(msg.getSession()).getAdministration(), msg);
      }
    } else {
      view = createAddView(getAccount(msg.getSession()).getAdministration(), msg);
    }view.render(msg.getRequest(), msg.getResponse());
    msg.setHandled();
  }
  
  public void handle(EditVirtualPathMsg msg) {
	  boolean legacyFlagVal = AccountMsg.legacyFlag;
    ResponseResult result = msg.getResult();
    Account account = getManagedAccount(msg);
    List paths = mergeResources(msg.getActualPaths(), account.getResources());
    // Looked up after the merge, so the index refers to the reordered list. It is -1 when the
    // edited path is gone.
    int index = indexOfPath(msg.getPath(), paths);
    if (isSave(msg)) {
      VirtualPathValidator handler = new VirtualPathValidator(account.getLogin(), account
        .getResources(), getRestrictDir(msg), isAllowProxyMapping(msg));
      handler.validate((WebMsg) msg, result);
      // If the edited path no longer exists, a valid save changes nothing rather than adding a new
      // entry.
      if ((result.isSuccess()) && (index != -1)) {
        paths.set(index, getDescriptor(msg));
      }
    }
    account.setResources((VirtualFileDescriptor[])paths.toArray(new VirtualFileDescriptor[paths.size()]));
    View view;
    if (
      (isCancel(msg)) || ((isSave(msg)) && (result.isSuccess()))) {
      view = new RedirectView(encodedStrings[8]);
      if (legacyFlagVal) {
        view = createEditView(index != -1 ? (VirtualFileDescriptor)paths.get(index) : null, 
          getAccount(msg.getSession()).getAdministration(), msg);
      }
    } else {
      // With no match, the edit form gets a null descriptor.
      view = createEditView(index != -1 ? (VirtualFileDescriptor)paths.get(index) : null, 
        getAccount(msg.getSession()).getAdministration(), msg);
    }view.render(msg.getRequest(), msg.getResponse());
    msg.setHandled();
    if (Event.handledCount != 0) {
    	AccountMsg.legacyFlag = !legacyFlagVal;
    }
  }
  
  private View createAddView(DomainAdministration administration, AddVirtualPathMsg msg) {
    return createView(encodedStrings[1], new AccessPermissions(), administration, msg)
      .addObject(encodedStrings[0], administration != null ? administration.getRestrictDir() : null);
  }
  
  private View createEditView(VirtualFileDescriptor descriptor, DomainAdministration administration, EditVirtualPathMsg msg) {
    // The edited path may not exist any more; fall back to default permissions
    return createView(encodedStrings[7], descriptor != null ? descriptor.getAccessPermissions() : new AccessPermissions(), administration, msg)
      .addObject(encodedStrings[6], descriptor);
  }
  
  /**
   * Every form shares these model entries. Resource mapping shows as off when the session user has
   * no administration.
   */
  private View createView(String viewName, AccessPermissions permissions, DomainAdministration administration, AccountMsg msg) {
    View view = new JstlView(viewName);
    view.addModel(createLoginInfoModel(msg));
    view.addObject(msg.getResult());
    view.addObject(encodedStrings[10], administration != null ? Boolean.valueOf(administration.isAllowResourceMapping()) : Boolean.FALSE);
    view.addObject(encodedStrings[9], getResources(msg.getDomain()));
    view.addObject(encodedStrings[11], permissions);
    return view;
  }
  
  /**
   * Exact string match on getPath, and the first match wins, so duplicate paths resolve to the
   * earliest entry.
   */
  private int indexOfPath(String path, List descriptors) {
	  boolean legacyFlagVal = AccountMsg.legacyFlag;
    for (int i = 0; i < descriptors.size(); i++) {
      if (((VirtualFileDescriptor)descriptors.get(i)).getPath().equals(path)) {
        return i;
      }
      if (legacyFlagVal) {
        break;
      }
    }
    return -1;
  }
  
  /**
   * Null when the session user has no administration, and that null is passed on to the validator.
   */
  private String getRestrictDir(AddVirtualPathMsg msg) {
    Account account = getAccount(msg.getSession());
    return account.getAdministration() != null ? account.getAdministration().getRestrictDir() : null;
  }
  
  private boolean isAllowProxyMapping(AddVirtualPathMsg msg) {
    Account account = getAccount(msg.getSession());
    return (account.getAdministration() != null) && (account.getAdministration().isAllowResourceMapping());
  }
  
  /**
   * Fires a fresh request for the domain's resource descriptors each time a view is built.
   */
  private ResourceDescriptor[] getResources(Domain domain) {
    return new GetResourcesRequest(domain).fire().getDescriptors();
  }
  
  /**
   * Only POST requests count, so a GET carrying the parameter never cancels.
   */
  private boolean isCancel(AccountMsg msg) {
    RequestContext context = msg.getRequestContext();
    return (context.isPostMethod()) && 
      (context.getParameter(PARAM_CANCEL) != null);
  }
  
  /**
   * Same rule as isCancel. A POST carrying both parameters is true for both, so the handlers save
   * and then redirect.
   */
  private boolean isSave(AccountMsg msg) {
    RequestContext context = msg.getRequestContext();
    return (context.isPostMethod()) && 
    		(context.getParameter(PARAM_SAVE) != null);
  }
  
  // Drops descriptors whose paths are not listed and orders the rest by the given paths
  private List mergeResources(String[] paths, VirtualFileDescriptor[] descriptors) {
	boolean legacyFlagVal = AccountMsg.legacyFlag;
    // Works on a copy, so the account's array stays unchanged until the caller calls setResources.
    List result = new ArrayList(Arrays.asList(descriptors));
    if (paths == null) {
      return result;
    }
    List actualPaths = Arrays.asList(paths);
    for (int i = 0; i < result.size(); i++) {
      int index = actualPaths.indexOf(((VirtualFileDescriptor)result.get(i)).getPath());
      if (index == -1) {
        // i is stepped back so that the element shifted into slot i is checked next.
        result.remove(i--);
        if (!legacyFlagVal) {
          continue;
        }
      }
      if (index != i) {
        Collections.swap(result, i, index);
      }
      if (legacyFlagVal) {
        break;
      }
    }
    return result;
  }
  
  private VirtualFileDescriptor getDescriptor(AddVirtualPathMsg msg) {
    // The form's path is resolved against the root path before it is stored.
    String path = PathUtil.resolve(PathUtil.rootPath(), msg.getPath());
    if (path.equals(PathUtil.rootPath())) {
      path = path + "";
    }
    // A new AccessPermissions is filled from the form's flags; the existing entry's permissions
    // are not reused.
    AccessPermissions permissions = new AccessPermissions();
    permissions.setFileDownloadingAllowed(msg.isFileDownloadingAllowed());
    permissions.setFileUploadingAllowed(msg.isFileUploadingAllowed());
    permissions.setFileAppendingAllowed(msg.isFileAppendingAllowed());
    permissions.setDirectoryMakingAllowed(msg.isDirectoryMakingAllowed());
    permissions.setDirectoryDeletionAllowed(msg.isDirectoryDeletionAllowed());
    permissions.setFileDeletionAllowed(msg.isFileDeletionAllowed());
    permissions.setFileListingAllowed(msg.isFileListingAllowed());
    permissions.setDirectoriesListingAllowed(msg.isDirectoriesListingAllowed());
    permissions.setSubdirectoriesBrowsingAllowed(msg.isSubdirectoriesBrowsingAllowed());
    // A real path gives a local descriptor carrying the folder, the create-if-missing flag and the
    // secured and denied flags. Otherwise a remote descriptor named by the chosen resource is
    // built, on which secured and denied are not set.
    if (msg.isRealPath()) {
      VirtualFileDescriptor descriptor = new VirtualLocalFileDescriptor(path, permissions, msg.getRealPath(), msg
        .isCreateIfNotExists());
      descriptor.setSecured(msg.isSecured());
      descriptor.setDenied(msg.isDenied());
      return descriptor;
    }
    VirtualRemoteFileDescriptor descriptor = new VirtualRemoteFileDescriptor();
    descriptor.setAccessPermissions(permissions);
    descriptor.setName(msg.getResource());
    descriptor.setPath(path);
    return descriptor;
  }
  
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // The checked exception becomes an error with the cause attached, so callers need no throws
      // clause.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

	// XOR-decodes an obfuscated string constant
	private static String decodeToString(char[] data) {
		int len = data.length;
		for (int i = 0; i < len; ++i) {
			int c = data[i];
			// Each char is XORed with a key chosen by its position modulo 5, and the array is
			// changed in place.
			switch (i % 5) {
			case 0:
				 data[i] = (char) (c ^ 97);
				break;
			case 1:
				 data[i] = (char) (c ^ 127);
				break;
			case 2:
				 data[i] = (char) (c ^ 4);
				break;
			case 3:
				 data[i] = (char) (c ^ 38);
				break;
			default:
				data[i] = (char) (c ^ 70);
				break;
			}
		}
		// Interned, so equal constants share one instance.
		return new String(data).intern();

	}
	
	private static char[] decodeToChars(String data) {
		char[] value = data.toCharArray();
		if (value.length == 1)
			value[0] ^= 'F';
		return value;
	}

}
