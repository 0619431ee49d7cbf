package com.elrorio.util.event;

import static org.junit.Assert.*;

import com.elrorio.util.application.ApplicationInitEvent;
import com.elrorio.util.application.ApplicationInitEvent$Handler;
import com.elrorio.util.application.ApplicationInitEvent$InitializationException;
import com.elrorio.util.application.ApplicationStartedEvent;
import com.elrorio.util.application.ApplicationStartedEvent$Handler;
import com.elrorio.util.resources.GetStringRequest;
import com.elrorio.util.resources.StringResource;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class EventDispatchTest {

    private final CommonEventContext context = new CommonEventContext();
    private final List calls = new ArrayList();

    private ApplicationStartedEvent$Handler started(final String name) {
        return new ApplicationStartedEvent$Handler() {
            public void handle(ApplicationStartedEvent event) {
                calls.add(name);
            }
        };
    }

    @Test
    public void firedEventReachesEachBoundHandlerInBindingOrder() {
        ApplicationStartedEvent$Handler first = started("first");
        context.bind(ApplicationStartedEvent.class, first);
        context.bind(ApplicationStartedEvent.class, started("second"));
        context.bind(ApplicationStartedEvent.class, first);
        context.bind(ApplicationStartedEvent.class, "id", started("other id"));
        new ApplicationStartedEvent(context).fire();
        assertEquals(List.of("first", "second"), calls);

        calls.clear();
        context.unbind(ApplicationStartedEvent.class, first);
        new ApplicationStartedEvent(context).fire();
        assertEquals(List.of("second"), calls);
    }

    @Test
    public void initErrorStopsLaterHandlersAndIsThrownByFire() {
        final IllegalStateException cause = new IllegalStateException();
        context.bind(ApplicationInitEvent.class, new ApplicationInitEvent$Handler() {
            public void handle(ApplicationInitEvent event) {
                event.setError(cause);
            }
        });
        context.bind(ApplicationInitEvent.class, new ApplicationInitEvent$Handler() {
            public void handle(ApplicationInitEvent event) {
                calls.add("late");
            }
        });
        try {
            new ApplicationInitEvent(context).fire();
            fail();
        } catch (ApplicationInitEvent$InitializationException e) {
            assertSame(cause, e.getCause());
        }
        assertTrue(calls.isEmpty());
    }

    @Test
    public void stringResourceIsTranslatedByTheContextsHandler() {
        context.bind(GetStringRequest.class, new GetStringRequest.Handler() {
            public void handle(GetStringRequest request) {
                if (request.getCode().equals("greeting"))
                    request.setValue("Hello {0}");
            }
        });
        assertEquals("Hello Ann", new StringResource(context, "greeting").toString("Ann"));
        assertEquals("unknown", new StringResource(context, "unknown", "x").toString());
        assertEquals("key", new StringResource(null, "key").toString());
    }

    @Test
    public void deniedRequestRethrowsItsReason() throws Exception {
        final PermissionException reason = new PermissionException("no");
        PermissionRequest request = new PermissionRequest(context) {
            protected void accept(EventHandler handler) {
            }
        };
        request.assertNotDenied();
        request.setDenied(reason);
        try {
            request.assertNotDenied();
            fail();
        } catch (PermissionException e) {
            assertSame(reason, e);
        }
    }
}
