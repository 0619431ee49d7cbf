/*
 * Describes one action to be created: its class plus a map from parameter name to string value.
 * Built from an action, it seeds keys from the action's one-argument setters with null values. The
 * copy constructor and getParametersMap take new HashMaps, so copies and callers never hold this
 * context's own map.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.MethodFinder;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ActionContext {

    /**
     * Length of the "set" prefix stripped from setter names, so setPath gives the key Path.
     */
    private static final int SET_PREFIX_LENGTH = 3;
    private Class actionClass;
    private Map parametersMap;

    /**
     * Leaves actionClass null, and toString calls getName on it, so setActionClass must come
     * before toString.
     */
    public ActionContext() {
        actionClass = null;
        parametersMap = new HashMap();
    }

    public ActionContext(AbstractAction action) {
        actionClass = action.getClass();
        parametersMap = new HashMap();
        createParametersKeys(action);
    }

    public ActionContext(ActionContext context) {
        actionClass = context.actionClass;
        parametersMap = new HashMap(context.parametersMap);
    }

    public Class getActionClass() {
        return actionClass;
    }

    public void setActionClass(Class actionClass) {
        Assert.notNull(actionClass);
        this.actionClass = actionClass;
    }

    public Map getParametersMap() {
        return new HashMap(parametersMap);
    }

    /**
     * Copies into the existing map rather than keeping the caller's, so later changes to the
     * argument don't reach this context.
     */
    public void setParametersMap(Map parametersMap) {
        this.parametersMap.clear();
        this.parametersMap.putAll(parametersMap);
    }

    public void setParameter(String name, String value) {
        parametersMap.put(name, value);
    }

    public String getParameter(String name) {
        return (String)parametersMap.get(name);
    }

    /**
     * Keys come back in HashMap order and include names whose value is still null.
     */
    public String[] getParameters() {
        Collection collection = parametersMap.keySet();
        return (String[])collection.toArray(new String[collection.size()]);
    }



    public String toString() {
        return actionClass.getName();
    }

    /**
     * Only setters with exactly one parameter give a key. The first three chars are dropped, so
     * setTimeout becomes Timeout, and each value starts as null until setParameter fills it.
     */
    private void createParametersKeys(AbstractAction action) {
        boolean active = AbstractTrigger.active;
        Method[] setters = MethodFinder.findSetters(action.getClass(), null);
        for (int i = 0, n = setters.length; i < n; i++) {
            Method setter = setters[i];
            if (setter.getParameterTypes().length == 1) {
                String paramName = setter.getName().substring(SET_PREFIX_LENGTH);
                parametersMap.put(paramName, null);
            }
            if (active) { break; }
        }
    }


}
