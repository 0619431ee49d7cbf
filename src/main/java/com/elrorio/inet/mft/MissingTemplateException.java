/*
 * Thrown by TemplateLookupEvent.resolve when no handler supplied a template.
 */
package com.elrorio.inet.mft;

public final class MissingTemplateException extends Exception {}
