/*
 * Predicate whose accept method decides whether a given MessageVisitor passes.
 */
package com.elrorio.inet;

public interface RecordFilter {

    public boolean accept(MessageVisitor tester);

}
