package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.MessageEvent;
import com.elrorio.inet.mft.transport.web.accounts.AccountMessageHandler;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.vfs.Account;

/**
 * Changes the password of the logged in user from the web UI. The new password goes through the
 * domain's password change request, as a lost password reset does, so that the password policy
 * applies; a failure is shown with the form again.
 */
public class ChangePasswordHandler extends AccountMessageHandler implements ChangePasswordMsg.Handler {

    public static boolean controlFlag;

    public void handle(ContextEvent2 event) {
        event.getClient().bind(ChangePasswordMsg.class, this);
    }

    public void handle(ChangePasswordMsg msg) {
        ResponseResult result = msg.getResult();
        Account account = getAccount(msg.getSession());
        String password = msg.getPassword();
        if (password != null && password.equals(msg.getPasswordConfirm())) {
            try {
                new MessageEvent(msg.getDomain(), account.getLogin(), password).dispatch();
            } catch (Exception e) {
                result.setText(e.toString(), false);
            }
        }
        View view = new JstlView(msg.getName());
        view.addModel(createLoginInfoModel(msg));
        view.addObject(result);
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }
}
