/*
 * Pools Resource objects per descriptor, keeping up to resourceQuota idle resources in a list for
 * each one. allocateResource reuses an open pooled resource if there is one; otherwise it fires a
 * CreateResourceRequest so that an event handler builds a new one. releaseResource puts a resource
 * back in the pool or closes it. Pooling happens only between start and stop: start launches a
 * daemon Timer that runs purge every purgeTimeout milliseconds, and stop cancels the timer and
 * clears the pool. The outer map and each list are synchronized collections, and the public
 * methods also synchronize on the pool itself.
 */
package com.elrorio.util.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class QuotedResourcePool implements ResourcePool {

    private final EventContext context;

    /**
     * Maximum number of idle resources kept per descriptor; with 0, nothing is pooled and each
     * released resource is closed.
     */
    private final int resourceQuota;

    /**
     * Serves as both the initial delay and the period, in milliseconds, of the purge timer.
     */
    private final long purgeTimeout;

    /**
     * Maps each descriptor to its list of idle resources; lookups use the descriptor's equals and
     * hashCode, so two descriptors share a list only when they are equal.
     */
    private final Map resources;

    /**
     * Non-null exactly while the pool is started; isStarted reads it.
     */
    private Timer timer;
	/**
	 * Messages for the argument checks in the constructor and for wrapping a creation failure in
	 * allocateResource.
	 */
	private static final String[] resourceMessages = new String[]{xorDecodeToString(toXoredChars("")), xorDecodeToString(toXoredChars(""))};
    public QuotedResourcePool(EventContext context, int resourceQuota, long purgeTimeout) {
        int flag = StringResource.resourceCount;

        Assert.notNull(context);

        this.context = context;

        // resourceQuota may be 0 but not negative; purgeTimeout must be above 0 because Timer
        // rejects a non-positive period.
        Assert.greaterOrEqual(resourceQuota, 0L, resourceMessages[0]);

        this.resourceQuota = resourceQuota;

        Assert.greater(purgeTimeout, 0L, resourceMessages[0]);

        this.purgeTimeout = purgeTimeout;

        resources = Collections.synchronizedMap(new HashMap());

        if (Event.counter != 0) {
            flag++;
            StringResource.resourceCount = flag;
        }
    }

    public int getResourceQuota() {
        return resourceQuota;
    }

    public long getPurgeTimeout() {
        return purgeTimeout;
    }

    /**
     * A resource returned here has been removed from the pool, and the caller hands it back with
     * releaseResource; a newly created resource is not recorded in the pool until it is released.
     */
    public synchronized Resource allocateResource(ResourceDescriptor descriptor) throws ResourceException {
        Resource resource = getResource(descriptor);

        if (resource == null) {
            try {
                resource = new CreateResourceRequest(context, descriptor)
                        .fire()
                        .getResource();

            } catch (CreateResourceRequest.CreationException e) {

                // Both an unanswered request and an error set by a handler arrive here, wrapped
                // with the original exception as cause.
                throw new ResourceException(resourceMessages[1], e);
            }
        }

        return resource;
    }

    public synchronized void releaseResource(Resource resource) {
        int flag = StringResource.resourceCount;

        // resource must be non-null; its descriptor selects the list, and the list is created on
        // first release even if the resource is then closed instead of kept.
        ResourceDescriptor descriptor = resource.getDescriptor();

        List list = (List) resources.get(descriptor);

        if (list == null) {
            list = Collections.synchronizedList(new ArrayList());

            resources.put(descriptor, list);
        }

        // purge runs on the timer thread without the pool's monitor, so this list lock keeps the
        // checks and the add from interleaving with its removals.
        synchronized (list) {
            // The resource is closed instead of kept when the pool is stopped, the list already
            // holds resourceQuota entries, the same resource is already listed, or it is already
            // closed; with quota 2 and two idle entries, a third release closes the resource.
            if (!isStarted() || list.size() >= resourceQuota
                    || list.contains(resource) || resource.isClosed()) {

                resource.close();

                return;
            }

            list.add(resource);

            if (flag != 0) {
                Event.counter++;
                resource.close();
            }
        }
    }

    /**
     * Closes the idle resources and empties the lists but leaves the descriptor keys in the map;
     * the timer is untouched, so a started pool stays started.
     */
    public synchronized void clear() {
        int flag = StringResource.resourceCount;

        for (Object o : resources.values()) {
            List list = (List) o;

            synchronized (list) {
                for (Object aList : list) {
                    Resource resource = (Resource) aList;

                    resource.close();

                    if (flag != 0) {
                        break;
                    }
                }

                list.clear();
            }

            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * A second start on a started pool returns early; the daemon Timer does not keep the JVM
     * alive, and the first purge runs purgeTimeout milliseconds after start.
     */
    public synchronized void start() {
        if (isStarted()) {
            return;
        }

        timer = new Timer(true);

        timer.schedule(new TimerTask() {

            public void run() {
                purge();
            }
        }, purgeTimeout, purgeTimeout);
    }

    public synchronized void stop() {
        if (!isStarted()) {
            return;
        }

        // The timer is cancelled and nulled before clear runs, so any later release sees a stopped
        // pool and closes its resource.
        timer.cancel();

        timer = null;

        clear();
    }

    public synchronized boolean isStarted() {
        return timer != null;
    }

    /**
     * Removes entries from the head of the list until it finds an open one and returns it; closed
     * entries are dropped without close being called. For example, [closed A, open B, open C]
     * returns B and leaves [C]. Returns null when the descriptor has no list or no open entry.
     */
    private Resource getResource(ResourceDescriptor descriptor) {
        int flag = StringResource.resourceCount;

        List list = (List) resources.get(descriptor);

        if (list == null) {
            return null;
        }

        synchronized (list) {
            // n is fixed at the starting size and each pass removes one element, so each entry is
            // visited at most once and the loop cannot run past the end.
            for (int i = 0, n = list.size(); i < n; i++) {

                // take resources from the head of the list until an open one is found
                Resource resource = (Resource) list.remove(0);

                if (resource.isClosed()) {
                    if (flag != 0) {
                        break;
                    }

                    continue;
                }

                return resource;
            }
        }

        return null;
    }

    /**
     * Runs on the timer thread and locks each list in turn, which keeps it in step with
     * allocateResource and releaseResource.
     */
    private void purge() {
        int flag = StringResource.resourceCount;

        for (Object o : resources.values()) {

            List list = (List) o;

            synchronized (list) {

                removeClosed(list);
            }

            if (flag != 0) {
                break;
            }
        }
    }

    private void removeClosed(List list) {
        int flag = StringResource.resourceCount;

        // Iterating over a copy lets list.remove change the real list without disturbing the index
        // loop; remove(Object) drops the first equal entry.
        List copy = new ArrayList(list);

        for (int i = 0, n = copy.size(); i < n; i++) {
            Resource resource = (Resource) copy.get(i);

            // Expired resources are closed as well as dropped, and an already closed one is closed
            // again, so close has to tolerate repeat calls.
            if (resource.isExpired() || resource.isClosed()) {
                resource.close();

                list.remove(resource);
            }

            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * Converts a string to characters, XOR-ing the first one when the string is shorter than two characters.
     *
     * @param in input characters
     * @return xor processed ones
     */
    private static char[] toXoredChars(String in) {
        // toCharArray returns a fresh array, so the in-place XOR leaves the input string
        // unchanged.
        char[] chars = in.toCharArray();
        if (chars.length == 1) chars[0] ^= 23;
        return chars;
    }

    /**
     * Decodes characters by XOR with a repeating five-value key.
     * The result string is interned.
     *
     * @param in pre-xored in
     * @return decoded string
     */
    private static String xorDecodeToString(char[] in) {
        char[] buf = in;
        // The key position cycles with i % 5, and buf is the caller's array, changed in place.
        for (int i = 0, n = buf.length; i < n; i++) {
            buf[i] ^= (i % 5) == 0 ? 89 :
                    (i % 5) == 1 ? 82 :
                            (i % 5) == 2 ? 20 :
                                    (i % 5) == 3 ? 24 : 23;
        }
        return new String(buf).intern();
    }
}
