/*
 * Concrete BaseService subclass that adds no members or behavior.
 */
package com.elrorio.inet;

public class EmptySessionTask extends BaseService {
}
