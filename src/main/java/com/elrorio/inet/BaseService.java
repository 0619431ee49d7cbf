/*
 * Declares an abstract, memberless checked exception type that subclasses extend.
 */
package com.elrorio.inet;

public abstract class BaseService extends Exception {}
