/*
 * Describes a named domain: a description, a map of options, and lists of service descriptors and
 * configurations that callers add, remove, replace and look up by class. The list-backed
 * collections are handed out as fresh arrays, while class lookups go through ObjectFinder with a
 * ClassEqualityCriterion for each class. Identity, ordering and hashing rest on the name alone.
 * Two public string constants are computed at class initialization by the private helpers at the
 * end.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.ClassEqualityCriterion;
import com.elrorio.util.collections.ObjectFinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DomainDescriptor implements Comparable {

	private String name;
	
	private String description;
	
	private Map options;
	
	private List serviceDescriptors;
	
	private List configurations;
	
	/**
	 * Only this constructor creates the collections; the no-argument one leaves them null, which
	 * the getters handle by returning empty results and the add methods handle by creating the
	 * list on first use.
	 */
	public DomainDescriptor(String name, String description) {
		this.options = new HashMap();
		this.serviceDescriptors = new ArrayList();
		this.configurations = new ArrayList();
		setName(name);
		setDescription(description);
	}
	
	public DomainDescriptor() { }
	
	public String getName() {
		return this.name != null ? this.name : "";
	}
	
	public void setName(String name) {
		Assert.notNull(name);
		
		this.name = name;
	}
	
	public String getDescription() {
		return this.description != null ? this.description : "";
	}
	
	public void setDescription(String description) {
		Assert.notNull(description);
		
		this.description = description;
	}

	public Map getOptions() {
		// When options is null, the fallback map is new on each call and is not stored, so entries
		// put into it are lost; otherwise the live map is returned.
		return this.options != null ? this.options : new HashMap();
	}
	
	public void setOptions(Map options) {
		Assert.notNull(options);
		
		// Copies the caller's map, so later changes to the argument do not reach this descriptor.
		this.options = new HashMap(options);
	}
	
	public ServiceDescriptor[] getServiceDescriptors() {
		// Returns a snapshot array; changing it does not alter the stored list.
		return this.serviceDescriptors != null ? 
				(ServiceDescriptor[])this.serviceDescriptors.toArray(new ServiceDescriptor[this.serviceDescriptors.size()]) : 
				new ServiceDescriptor[0];
	}

	public ServiceDescriptor[] findServiceDescriptors(Class[] classes) {
		if (this.serviceDescriptors == null)
			return new ServiceDescriptor[0];
		
		List found = new ArrayList();
		
		// Matches are appended class by class, so for classes {A, B} all A matches come before any
		// B matches; a null classes array throws NullPointerException.
		for (int i = 0; i < classes.length; i++) {
			found.addAll(new ObjectFinder(
					new ClassEqualityCriterion(classes[i])).findAll(this.serviceDescriptors));
		}
		
		return (ServiceDescriptor[])found.toArray(new ServiceDescriptor[found.size()]);
	}
	
	public ServiceDescriptor findServiceDescriptor(Class clazz) {
		return (ServiceDescriptor)new ObjectFinder(new ClassEqualityCriterion(clazz)).find(serviceDescriptors);
	}
	
	public void addServiceDescriptor(ServiceDescriptor descriptor) {
		Assert.notNull(descriptor);
		
		if (this.serviceDescriptors == null) 
			this.serviceDescriptors = new ArrayList();
		
		this.serviceDescriptors.add(descriptor);
	}
	
	public void removeServiceDescriptor(ServiceDescriptor descriptor) {
		if (this.serviceDescriptors != null) 
			this.serviceDescriptors.remove(descriptor);		
	}
	
	public void setServiceDescriptors(ServiceDescriptor[] serviceDescriptors) {
		Assert.notNull(serviceDescriptors);
		
		// Wrapping Arrays.asList in an ArrayList gives a resizable list, detached from the
		// caller's array, that addServiceDescriptor and removeServiceDescriptor can change.
		this.serviceDescriptors = new ArrayList(Arrays.asList(serviceDescriptors));
	}
	
	public Configuration[] getConfigurations() {
		return this.configurations != null ? 
				(Configuration[])this.configurations.toArray(new Configuration[this.configurations.size()]) : 
				new Configuration[0];
	}
	
	public void addConfiguration(Configuration configuration) {
		Assert.notNull(configuration);
		
		if (this.configurations == null) 
			this.configurations = new ArrayList();
		
		this.configurations.add(configuration);
	}
	
	public void removeConfiguration(Configuration configuration) {
		if (this.configurations != null) 
			this.configurations.remove(configuration);		
	}
	
	public void setConfigurations(Configuration[] configurations) {
		Assert.notNull(configurations);
		
		this.configurations = new ArrayList(Arrays.asList(configurations));
	}
	
	public Configuration findConfiguration(Class clazz) {
		return (Configuration)new ObjectFinder(
				new ClassEqualityCriterion(clazz)).find(this.configurations);					
	}

	public int compareTo(Object obj) {
		DomainDescriptor that = (DomainDescriptor)obj;
		// Throws ClassCastException for any other type; ordering by name agrees with equals and
		// hashCode below.
		return this.name.compareTo(that.name);
	}
	
	public boolean equals(Object obj) {
		if (this == obj) { return true; }
		if (obj == null || getClass() != obj.getClass()) { return false; }
		
		DomainDescriptor that = (DomainDescriptor)obj;
		
		return this.name.equals(that.name);
	}

	public int hashCode() {
		return this.name.hashCode();
	}

    public static final String TRANSPORT_OPTIONS;
	static {
        TRANSPORT_OPTIONS = xorDecode(toXorChars(""));
    }

    public static final String LOG_OPTIONS;
	static {
        LOG_OPTIONS = xorDecode(toXorChars(""));
    }

    // First step of decoding an obfuscated string constant
    private static char[] toXorChars(String str) {
        char[] cs = str.toCharArray();
        if (cs.length == 1)
            cs[0] ^= '\f';
        return cs;
    }

    // XORs each character with a key cycling over five values
    private static String xorDecode(char[] cs) {
        for (int j = 0; j < cs.length; j++) {
            int key;
            // Index 5 gives 5 % 5 = 0 and key 106, and index 3 gives key 17.
            switch (j % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 12;
                    break;
            }
            cs[j] = (char) (cs[j] ^ key);
        }
        return new String(cs).intern();
    }

}
