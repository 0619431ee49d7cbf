/*
 * Wraps the array of directory monitors for a monitoring service. setMonitors rejects a null array
 * through Assert.notNull, and getMonitors returns a new empty array when none was set. toString
 * returns one string computed at class initialization.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.MonitorsSettable;
import com.elrorio.inet.mft.monitor.MonitorsProvider;
import com.elrorio.util.Assert;

public class DirectoryMonitorServiceDescriptor implements ServiceDescriptor, MonitorsProvider, MonitorsSettable {

	private DirectoryMonitor[] monitors;
	
	public DirectoryMonitorServiceDescriptor(DirectoryMonitor[] monitors) {
		setMonitors(monitors);
	}
	
	public DirectoryMonitorServiceDescriptor() { }
	
	public DirectoryMonitorServiceDescriptor(DirectoryMonitorServiceDescriptor source) throws CloneNotSupportedException {
		// Cloning gives the copy its own array, but its elements are the same DirectoryMonitor
		// objects as the source's.
		this.monitors = (DirectoryMonitor[])source.monitors.clone();
	}
	
	public DirectoryMonitor[] getMonitors() {
		// Returns the stored array itself, so writes into its elements reach this descriptor.
		return this.monitors != null ? this.monitors : new DirectoryMonitor[0];
	}
	
	public void setMonitors(DirectoryMonitor[] monitors) {
		Assert.notNull(monitors);
		
		this.monitors = monitors;
	}

    private static final String text;
    static {
        text = xorDecode(toXorChars(""));
    }

    @Override
    public String toString() {
        return text;
    }

    // First step of decoding an obfuscated string constant
    private static char[] toXorChars(String str) {
        char[] cs = str.toCharArray();
        if (cs.length == 1)
            cs[0] ^= '(';
        return cs;
    }

    // XORs each character with a key cycling over five values
    private static String xorDecode(char[] cs) {
        for (int j = 0; j < cs.length; j++) {
            int key;
            // Index 6 gives 6 % 5 = 1 and key 114, while indexes 4, 9 and 14 take the default 40.
            switch (j % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 40;
                    break;
            }
            cs[j] = (char) (cs[j] ^ key);
        }
        return new String(cs).intern();
    }
}
