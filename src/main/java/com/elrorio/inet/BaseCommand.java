/*
 * Empty subclass of BaseService that adds nothing and inherits all its behaviour unchanged.
 */
package com.elrorio.inet;

public class BaseCommand extends BaseService {
}
