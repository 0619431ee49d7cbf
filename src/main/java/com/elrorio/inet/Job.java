/*
 * Cloneable task that carries its credentials, a name, its resulting SecureConnection, its running
 * and done state, a description and any error it raised.
 */
package com.elrorio.inet;

import com.elrorio.inet.hostkey.Credentials;
import com.elrorio.util.task.Task;

public interface Job extends Task, Cloneable {

    Credentials getContext();

    void setContext(Credentials context);

    String getName2();

    void setName(String name);

    SecureConnection getResult();

    void setResult(SecureConnection result);

    boolean isRunning();

    boolean isDone2();

    String getDescription();

    Throwable getError();

    Object clone(); 

}
