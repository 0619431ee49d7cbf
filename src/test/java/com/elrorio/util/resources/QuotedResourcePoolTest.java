package com.elrorio.util.resources;

import static org.junit.Assert.*;

import com.elrorio.util.event.CommonEventContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class QuotedResourcePoolTest {

    private final CommonEventContext context = new CommonEventContext();
    private final QuotedResourcePool pool = new QuotedResourcePool(context, 1, 60000);
    private int created;

    private static class Connection implements Resource, ResourceDescriptor {
        final ResourceDescriptor descriptor;
        boolean closed;

        Connection(ResourceDescriptor descriptor) {
            this.descriptor = descriptor;
        }

        public ResourceDescriptor getDescriptor() {
            return descriptor;
        }

        public void close() {
            closed = true;
        }

        public boolean isClosed() {
            return closed;
        }

        public boolean isExpired() {
            return false;
        }

        public String getName() {
            return "db";
        }

        public Long getTimeToLive() {
            return null;
        }
    }

    private final ResourceDescriptor descriptor = new Connection(null);

    @Before
    public void bindFactory() {
        context.bind(CreateResourceRequest.class, new CreateResourceRequest.Handler() {
            public void handle(CreateResourceRequest request) {
                created++;
                request.setResource(new Connection(request.getDescriptor()));
            }
        });
    }

    @After
    public void stop() {
        pool.stop();
    }

    @Test
    public void releasedResourceIsReusedUpToTheQuota() throws Exception {
        pool.start();
        Resource first = pool.allocateResource(descriptor);
        Resource second = pool.allocateResource(descriptor);
        assertEquals(2, created);
        pool.releaseResource(first);
        pool.releaseResource(second);
        assertFalse(first.isClosed());
        assertTrue("over the quota", second.isClosed());
        assertSame(first, pool.allocateResource(descriptor));
        assertEquals(2, created);

        pool.releaseResource(first);
        first.close();
        Resource third = pool.allocateResource(descriptor);
        assertNotSame("a closed resource is not handed out", first, third);
        pool.releaseResource(third);
        pool.stop();
        assertTrue("stopping closes the pooled ones", third.isClosed());
    }

    @Test
    public void stoppedPoolClosesReleasedResources() throws Exception {
        Resource resource = pool.allocateResource(descriptor);
        pool.releaseResource(resource);
        assertTrue(resource.isClosed());
    }

    @Test
    public void creationWithoutAHandlerOrWithAnErrorFails() throws Exception {
        QuotedResourcePool unbound = new QuotedResourcePool(new CommonEventContext(), 1, 1000);
        try {
            unbound.allocateResource(descriptor);
            fail();
        } catch (ResourceException e) {
            assertTrue(e.getCause() instanceof CreateResourceRequest.CreationException);
        }
        final CreateResourceRequest.CreationException error = new CreateResourceRequest.CreationException("down");
        CommonEventContext failing = new CommonEventContext();
        failing.bind(CreateResourceRequest.class, new CreateResourceRequest.Handler() {
            public void handle(CreateResourceRequest request) {
                request.setError(error);
            }
        });
        try {
            new QuotedResourcePool(failing, 1, 1000).allocateResource(descriptor);
            fail();
        } catch (ResourceException e) {
            assertSame(error, e.getCause());
        }
    }
}
