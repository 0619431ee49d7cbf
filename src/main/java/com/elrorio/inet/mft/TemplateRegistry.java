/*
 * Keeps an in-memory map from template name to AccountTemplate, loaded from a TemplateSource at
 * construction, and serves the template events. Lookups fill in TemplateLookupEvent. TemplateEvent
 * stores or replaces a template and fires TemplateAddedEvent. RemoveTemplateEvent deletes one and
 * fires TemplateRemovedEvent. The constructor binds the handlers through bindEvents and
 * unbindEvents detaches them again. Every method that touches the map is synchronized on the
 * registry, so handlers and sendTemplates do not interleave.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.event.Event;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class TemplateRegistry extends AbstractAuthenticationModule
		implements TemplateLookupHandler, TemplateEventHandler, RemoveTemplateHandler {

	/**
	 * Keyed by template name; a later put with the same name replaces the earlier template.
	 */
	private final Map templates = new HashMap();
	/**
	 * Event classes bound to this registry, loaded by name from the messages table on first use
	 * and reused by later bind and unbind calls.
	 */
	static Class firstEventClass;
	static Class secondEventClass;
	static Class thirdEventClass;
	public static boolean stateFlag;
	/**
	 * Built once at class load; entries 0 to 2 name the classes bindEvents binds, and entry 3
	 * prefixes the startup log line.
	 */
	private static final String messages[] = {
		xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars(""))
	};

	public TemplateRegistry(Domain domain, TemplateSource templateSource) {
		super(domain);
		boolean flag = stateFlag;
		AccountTemplate initialTemplates[] = templateSource.getTemplates();
		for (int i = 0; i < initialTemplates.length; i++) {
			// Source templates sharing a name keep only the last one stored, since put overwrites.
			templates.put(initialTemplates[i].getName(), initialTemplates[i]);
			if (flag) {
				Event.handledCount++;
				break;
			}
		}

		logger.log(Level.INFO, messages[3] + context);
		// Binding comes last so no event reaches the handlers before the map holds the initial
		// templates.
		bindEvents();
	}

	public synchronized void sendTemplates(TemplateListHolder templateListHolder) {
		// Copies the values into a new array sized to the map, so later map changes do not alter
		// what the holder received.
		templateListHolder.setTemplates((AccountTemplate[])(AccountTemplate[])templates.values().toArray(new AccountTemplate[templates.size()]));
	}

	public synchronized void onLookup(TemplateLookupEvent templateLookupEvent) {
		// An unknown name leaves the event untouched, so resolve throws MissingTemplateException
		// unless another handler supplies a template.
		AccountTemplate template = (AccountTemplate)templates.get(templateLookupEvent.getName());
		if (template != null) {
			templateLookupEvent.setTemplate(template);
		}
	}

	public synchronized void onTemplateEvent(TemplateEvent templateEvent) {
		// Stores the template before announcing it, so TemplateAddedEvent handlers already find
		// the new template in the map.
		templates.put(templateEvent.getTemplate().getName(), templateEvent.getTemplate());
		(new TemplateAddedEvent(context, templateEvent.getTemplate())).fire();
	}

	public synchronized void onRemoveRequest(RemoveTemplateEvent removeTemplateEvent) {
		// remove returns the dropped template so the removal event can carry it; an absent name
		// returns null and fires nothing.
		AccountTemplate template = (AccountTemplate)templates.remove(removeTemplateEvent.getName());
		if (template != null) {
			(new TemplateRemovedEvent(context, template)).fire();
		}

	}

	protected synchronized void bindEvents() {
		// The base class binds its own events first, then the three classes from messages are
		// added with this registry as handler.
		super.bindEvents();
		context.bind(firstEventClass == null? (firstEventClass = loadClass(messages[2])) : firstEventClass, this);
		context.bind(secondEventClass == null? (secondEventClass = loadClass(messages[1])) : secondEventClass, this);
		context.bind(thirdEventClass == null? (thirdEventClass = loadClass(messages[0])) : thirdEventClass, this);
	}

	protected synchronized void unbindEvents() {
		boolean flag = stateFlag;
		context.unbind(firstEventClass == null? (firstEventClass = loadClass(messages[2])) : firstEventClass, this);
		context.unbind(secondEventClass == null? (secondEventClass = loadClass(messages[1])) : secondEventClass, this);
		context.unbind(thirdEventClass == null? (thirdEventClass = loadClass(messages[0])) : thirdEventClass, this);
		// This class's events are unbound before the base class's, the reverse of the order
		// bindEvents uses.
		super.unbindEvents();
		if (Event.handledCount != 0) {
			stateFlag = !flag;
		}
	}

	/**
	 * Wraps ClassNotFoundException in a NoClassDefFoundError with the cause attached, so a missing
	 * class surfaces as an unchecked error.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
		}						 
	}

	// first step of decoding an obfuscated string constant
	private static char[] xorChars(String original) {
		final char[] chars = original.toCharArray();
		// Only a single-character input gets this extra XOR; longer inputs are returned unchanged.
		if (chars.length == 1) {
			chars[0] ^= 0x2a;
		}
		return chars;
	}

	// second step: XOR each char with a repeating five-char key
	private static String xorToString(final char[] chars) {
		final String key = "Y\u001b<\u0013*";
		// XORs each character in place with the key character at index i modulo the key length;
		// for example, index 7 uses key index 2.
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] ^= (char) key.charAt(i % key.length());
		}
		// Interned so equal results share one String instance.
		return new String(chars).intern();
	}
}
