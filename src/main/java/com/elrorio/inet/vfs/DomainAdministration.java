/*
 * Plain holder of delegated-administration settings attached to an Account. It has no checks and
 * no behavior beyond getters, setters and a copy constructor. Account's copy constructor uses that
 * copy constructor, so each copied account gets its own instance instead of sharing one.
 */
package com.elrorio.inet.vfs;

public class DomainAdministration {
    /**
     * Boxed Integer, so null can be held as a value distinct from zero.
     */
    private Integer maxOwnedCount;
    private boolean manageNonOwned;
    private boolean allowGroupAssignment;
    private boolean allowResourceMapping;
    private java.lang.String restrictDir;
    private boolean shareQuotas;


    public DomainAdministration() {
    }

    /**
     * Every field is an Integer, a String or a boolean, none of which can be changed in place, so
     * the copy is fully independent. A null argument throws NullPointerException.
     */
    public DomainAdministration(DomainAdministration delegation) {
        this.maxOwnedCount = delegation.maxOwnedCount;
        this.manageNonOwned = delegation.manageNonOwned;
        this.allowGroupAssignment = delegation.allowGroupAssignment;
        this.allowResourceMapping = delegation.allowResourceMapping;
        this.restrictDir = delegation.restrictDir;
        this.shareQuotas = delegation.shareQuotas;
    }


    public Integer getMaxOwnedCount() {
        return maxOwnedCount;
    }


    public void setMaxOwnedCount(Integer maxOwnedCount) {
        this.maxOwnedCount = maxOwnedCount;
    }


    public boolean isManageNonOwned() {
        return manageNonOwned;
    }


    public void setManageNonOwned(boolean manageNonOwned) {
        this.manageNonOwned = manageNonOwned;
    }


    public boolean isAllowGroupAssignment() {
        return allowGroupAssignment;
    }


    public void setAllowGroupAssignment(boolean allowGroupAssignment) {
        this.allowGroupAssignment = allowGroupAssignment;
    }


    public boolean isAllowResourceMapping() {
        return allowResourceMapping;
    }


    public void setAllowResourceMapping(boolean allowResourceMapping) {
        this.allowResourceMapping = allowResourceMapping;
    }


    public java.lang.String getRestrictDir() {
        return restrictDir;
    }


    public void setRestrictDir(String restrictDir) {
        this.restrictDir = restrictDir;
    }


    public boolean isShareQuotas() {
        return shareQuotas;
    }


    public void setShareQuotas(boolean shareQuotas) {
        this.shareQuotas = shareQuotas;
    }


}
