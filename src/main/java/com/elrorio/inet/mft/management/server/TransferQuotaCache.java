/*
 * Holds AccountTransferQuota objects per domain, keyed by domain name and then by Account, seeded
 * from a map read from a DataFile that is keyed by domain name and then by login. initializeDomain
 * builds a domain's map from its account list, and a sub-account whose owner shares quotas gets
 * the owner's quota object. updateQuota and resetQuota change one account and the accounts tied to
 * it, and save writes the live maps back keyed by login. The public instance methods synchronize
 * on the cache.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.AccountsListEvent;
import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.serialization.DataFile;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TransferQuotaCache {
    /**
     * Quotas read at load, as domain name to (login to quota); only createQuota reads them, and
     * nothing here changes them.
     */
    private final Map storedQuotas;
    /**
     * Live quotas, as domain name to (Account to quota); a sharing owner and its sub-accounts hold
     * the very same object, which resetQuota relies on when it compares by identity.
     */
    private final Map quotasByDomain;


    public static TransferQuotaCache load(DataFile dataFile) throws Exception {
        // With no file available the cache starts empty; otherwise the read value must be a Map.
        return dataFile.isAvailable() ? new TransferQuotaCache((Map) dataFile.read()) : new TransferQuotaCache(new HashMap());
    }


    public TransferQuotaCache(Map existingQuotas) {
        this.storedQuotas = existingQuotas;
        quotasByDomain = new HashMap();
    }


    public synchronized void initializeDomain(Domain domain) {
        boolean breakLoops = ApplicationSettingsLoader.breakLoops;
        Account[] allAccounts = new AccountsListEvent(domain).dispatch().getAccounts();
        Map domainQuotas = new HashMap();
        // The map goes in before the loop, so getQuota inside the loop sees entries added for
        // earlier accounts.
        quotasByDomain.put(domain.getName(), domainQuotas);
        for (int i = 0; i < allAccounts.length; i++) {
            // Null when no account's login matches this account's owner field.
            Account owner = findOwner(allAccounts[i], allAccounts);
            AccountTransferQuota ownerQuota = getQuota(domain, owner);
            if (owner != null && ownerQuota == null) {
                // The owner's quota is built from stored data the first time the owner is met
                // through one of its sub-accounts.
                ownerQuota = createQuota(domain, owner, true);
                domainQuotas.put(owner, ownerQuota);
            }
            if (allAccounts[i] != owner && !domainQuotas.containsKey(allAccounts[i])) {
                // Example: a shares quotas and owns b and c. At b, a's quota is created and also
                // given to b; at c, getQuota finds it and c gets the same object; at a,
                // containsKey is true, so a keeps it.
                domainQuotas.put(allAccounts[i], sharesQuotas(owner) ? ownerQuota : createQuota(domain, allAccounts[i], true));
            }
            if (breakLoops) {
                break;
            }
        }
    }


    public synchronized void removeDomain(Domain domain) {
        // Only the live map is dropped; the stored snapshot is unchanged, and save then leaves
        // this domain out.
        quotasByDomain.remove(domain.getName());
    }


    public synchronized AccountTransferQuota getQuota(Domain domain, Account credentials) {
        Map domainQuotas = (Map) quotasByDomain.get(domain.getName());
        // Null when the domain is not initialized or the account has no entry.
        return domainQuotas != null ? (AccountTransferQuota) domainQuotas.get(credentials) : null;
    }


    public synchronized void updateQuota(Domain domain, Account credentials) {
        boolean breakLoops = ApplicationSettingsLoader.breakLoops;
        Account[] allAccounts = new AccountsListEvent(domain).dispatch().getAccounts();
        Account owner = findOwner(credentials, allAccounts);
        AccountTransferQuota ownerQuota = getQuota(domain, owner);
        // A sharing sub-account gets the owner's current object; any other account gets a fresh
        // quota that ignores stored data.
        AccountTransferQuota quota = (sharesQuotas(owner) && !credentials.equals(owner)) ? ownerQuota : createQuota(domain, credentials, false);
        Map domainQuotas = (Map) quotasByDomain.get(domain.getName());
        if (domainQuotas == null) {
            // For a domain that is not initialized, nothing is stored, even though the quota was
            // already computed.
            return;
        }
        domainQuotas.put(credentials, quota);
        // Each put below replaces the value of a key that is already present, which is not a
        // structural change to the HashMap, so iterating does not throw
        // ConcurrentModificationException.
        for (Iterator iterator = domainQuotas.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry each = (Map.Entry) iterator.next();
            Account eachCredentials = (Account) each.getKey();
            // Accounts whose owner field equals the updated login are given the same quota object.
            if (credentials.getLogin().equals(eachCredentials.getOwner())) {
                domainQuotas.put(eachCredentials, quota);
            }
            if (breakLoops) {
                break;
            }
        }
    }


    public synchronized void resetQuota(Domain domain, final Account credentials) {
        boolean breakLoops = ApplicationSettingsLoader.breakLoops;
        Map domainQuotas = (Map) quotasByDomain.get(domain.getName());
        if (domainQuotas == null) {
            return;
        }
        // If the account had no entry, quota is null and only entries holding null are reset
        // below.
        AccountTransferQuota quota = (AccountTransferQuota) domainQuotas.remove(credentials);
        for (Iterator iter = domainQuotas.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iter.next();
            // Compares by identity, so only accounts that shared the removed object get a fresh
            // quota of their own.
            if (entry.getValue() == quota) {
                Account sub = (Account) entry.getKey();
                domainQuotas.put(sub, new AccountTransferQuota(sub));
            }
            if (breakLoops) {
                break;
            }
        }
    }


    public synchronized Map getDomainQuotas(Domain domain) {
        // Builds a new map keyed by login on each call.
        return getQuotasByLogin(domain.getName());
    }


    public synchronized void save(DataFile dataFile) throws Exception {
        boolean breakLoops = ApplicationSettingsLoader.breakLoops;
        Map dataToSave = new HashMap();
        for (Iterator iterator = quotasByDomain.keySet().iterator(); iterator.hasNext(); ) {
            String eachDomain = (String) iterator.next();
            // Only initialized domains are saved, keyed by login, which is the shape createQuota
            // expects when the file is loaded again.
            dataToSave.put(eachDomain, getQuotasByLogin(eachDomain));
            if (breakLoops) {
                break;
            }
        }
        dataFile.write(dataToSave);
    }


    private Map getQuotasByLogin(String domain) {
        boolean breakLoops = ApplicationSettingsLoader.breakLoops;
        Map domainQuotas = (Map) quotasByDomain.get(domain);
        if (domainQuotas == null) {
            return new HashMap();
        }
        Map quotasByLogin = new HashMap();
        for (Iterator iterator = domainQuotas.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry each = (Map.Entry) iterator.next();
            // If two accounts have the same login, the one iterated later overwrites the other.
            quotasByLogin.put(((Account) each.getKey()).getLogin(), each.getValue());
            if (breakLoops) {
                break;
            }
        }
        return quotasByLogin;
    }


    private Account findOwner(Account userCredentials, Account[] allAccounts) {
        boolean breakLoops = ApplicationSettingsLoader.breakLoops;
        for (int i = 0; i < allAccounts.length; i++) {
            Account eachAccount = allAccounts[i];
            // Returns the first account whose login equals the owner field; a null owner field
            // never matches, because equals(null) is false.
            if (eachAccount.getLogin().equals(userCredentials.getOwner())) {
                return eachAccount;
            }
            if (breakLoops) {
                break;
            }
        }
        return null;
    }


    private boolean sharesQuotas(Account user) {
        // Requires a non-null account with administration settings that have quota sharing turned
        // on.
        return user != null && user.getAdministration() != null && user.getAdministration().isShareQuotas();
    }


    private AccountTransferQuota createQuota(Domain domain, Account credentials, boolean useStored) {
        Map storedDomainQuotas = useStored ? (Map) storedQuotas.get(domain.getName()) : null;
        AccountTransferQuota existingQuota = storedDomainQuotas != null ? (AccountTransferQuota) storedDomainQuotas.get(credentials.getLogin()) : null;
        // A stored quota for this login is combined with the account in a new
        // AccountTransferQuota; without one, a fresh quota is built.
        return existingQuota != null ? new AccountTransferQuota(existingQuota, credentials) : new AccountTransferQuota(credentials);
    }
}
