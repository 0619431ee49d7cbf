package com.elrorio.inet.mft.management.server;

import java.util.Arrays;
import java.util.List;

public class ServerClassList implements ClassListProvider {

	private static final List serverClasses = Arrays.asList(new Class[] { ServerClassList.classCacheC == null ? (ServerClassList.classCacheC =  loadClass(decodeString(decodeChars("")))) : ServerClassList.classCacheC,
																	ServerClassList.classCacheD  == null ? (ServerClassList.classCacheD =  loadClass(decodeString(decodeChars("")))) : ServerClassList.classCacheD,
																	ServerClassList.classCacheE  == null ? (ServerClassList.classCacheE =  loadClass(decodeString(decodeChars("")))) : ServerClassList.classCacheE,
																	ServerClassList.classCacheF  == null ? (ServerClassList.classCacheF =  loadClass(decodeString(decodeChars("")))) : ServerClassList.classCacheF,
																	ServerClassList.classCacheG == null ? (ServerClassList.classCacheG =  loadClass(decodeString(decodeChars("")))) : ServerClassList.classCacheG,
																	ServerClassList.classCacheH  == null ? (ServerClassList.classCacheH =  loadClass(decodeString(decodeChars("")))) : ServerClassList.classCacheH,
																	ServerClassList.classCacheI == null ? (ServerClassList.classCacheI =  loadClass(decodeString(decodeChars("")))) : ServerClassList.classCacheI,
																	ServerClassList.classCacheJ  == null ? (ServerClassList.classCacheJ =  loadClass(decodeString(decodeChars("")))) : ServerClassList.classCacheJ,
																	ServerClassList.classCacheK == null ? (ServerClassList.classCacheK =  loadClass(decodeString(decodeChars("")))) : ServerClassList.classCacheK,
																	ServerClassList.classCacheL  == null ? (ServerClassList.classCacheL =  loadClass(decodeString(decodeChars("")))) : ServerClassList.classCacheL,
																	ServerClassList.classCacheM  == null ? (ServerClassList.classCacheM =  loadClass(decodeString(decodeChars("")))) : ServerClassList.classCacheM,
																	ServerClassList.classCacheN == null ? (ServerClassList.classCacheN =  loadClass(decodeString(decodeChars("")))) : ServerClassList.classCacheN,
																	ServerClassList.classCacheO  == null ? (ServerClassList.classCacheO =  loadClass(decodeString(decodeChars("")))) : ServerClassList.classCacheO,
																	ServerClassList.classCacheP  == null ? (ServerClassList.classCacheP =  loadClass(decodeString(decodeChars("")))) : ServerClassList.classCacheP,
																	ServerClassList.classCacheQ  == null ? (ServerClassList.classCacheQ =  loadClass(decodeString(decodeChars("")))) : ServerClassList.classCacheQ,
																	ServerClassList.classCacheR == null ? (ServerClassList.classCacheR =  loadClass(decodeString(decodeChars("")))) : ServerClassList.classCacheR,
																	ServerClassList.classCacheS == null ? (ServerClassList.classCacheS =  loadClass(decodeString(decodeChars("")))) : ServerClassList.classCacheS,
																	ServerClassList.classCacheT == null ? (ServerClassList.classCacheT =  loadClass(decodeString(decodeChars("")))) : ServerClassList.classCacheT,
																	ServerClassList.classCacheU == null ? (ServerClassList.classCacheU =  loadClass(decodeString(decodeChars("")))) : ServerClassList.classCacheU,
																	ServerClassList.classCacheV == null ? (ServerClassList.classCacheV =  loadClass(decodeString(decodeChars("")))) : ServerClassList.classCacheV,
																	ServerClassList.classCacheW == null ? (ServerClassList.classCacheW =  loadClass(decodeString(decodeChars("")))) : ServerClassList.classCacheW,
																	ServerClassList.classCacheX == null ? (ServerClassList.classCacheX =  loadClass(decodeString(decodeChars("")))) : ServerClassList.classCacheX,
																	ServerClassList.classCacheY == null ? (ServerClassList.classCacheY =  loadClass(decodeString(decodeChars("")))) : ServerClassList.classCacheY,
																	ServerClassList.classCacheZ == null ? (ServerClassList.classCacheZ =  loadClass(decodeString(decodeChars("")))) : ServerClassList.classCacheZ,
																	ServerClassList.classCacheUpperA == null ? (ServerClassList.classCacheUpperA =  loadClass(decodeString(decodeChars("")))) : ServerClassList.classCacheUpperA,
																	ServerClassList.classCacheUpperB == null ? (ServerClassList.classCacheUpperB =  loadClass(decodeString(decodeChars("")))) : ServerClassList.classCacheUpperB,
																	ServerClassList.classCacheUpperC == null ? (ServerClassList.classCacheUpperC =  loadClass(decodeString(decodeChars("")))) : ServerClassList.classCacheUpperC,
																	ServerClassList.classCacheUpperD == null ? (ServerClassList.classCacheUpperD =  loadClass(decodeString(decodeChars("")))) : ServerClassList.classCacheUpperD,
																	ServerClassList.classCacheUpperE == null ? (ServerClassList.classCacheUpperE =  loadClass(decodeString(decodeChars("")))) : ServerClassList.classCacheUpperE,
																	ServerClassList.classCacheUpperF == null ? (ServerClassList.classCacheUpperF =  loadClass(decodeString(decodeChars("")))) : ServerClassList.classCacheUpperF,
																	ServerClassList.classCacheUpperG == null ? (ServerClassList.classCacheUpperG =  loadClass(decodeString(decodeChars("")))) : ServerClassList.classCacheUpperG,
																	ServerClassList.classCacheUpperH == null ? (ServerClassList.classCacheUpperH =  loadClass(decodeString(decodeChars("")))) : ServerClassList.classCacheUpperH,
																	ServerClassList.classCacheUpperI == null ? (ServerClassList.classCacheUpperI =  loadClass(decodeString(decodeChars("")))) : ServerClassList.classCacheUpperI, });

	private static final List contractClasses = Arrays.asList(new Class[] { ServerClassList.classCacheUpperJ == null ? (ServerClassList.classCacheUpperJ =  loadClass(decodeString(decodeChars("")))) : ServerClassList.classCacheUpperJ, });

	static Class classCacheC;
	static Class classCacheD;
	static Class classCacheE;
	static Class classCacheF;
	static Class classCacheG;
	static Class classCacheH;
	static Class classCacheI;
	static Class classCacheJ;
	static Class classCacheK;
	static Class classCacheL;
	static Class classCacheM;
	static Class classCacheN;
	static Class classCacheO;
	static Class classCacheP;
	static Class classCacheQ;
	static Class classCacheR;
	static Class classCacheS;
	static Class classCacheT;
	static Class classCacheU;
	static Class classCacheV;
	static Class classCacheW;
	static Class classCacheX;
	static Class classCacheY;
	static Class classCacheZ;
	static Class classCacheUpperA;
	static Class classCacheUpperB;
	static Class classCacheUpperC;
	static Class classCacheUpperD;
	static Class classCacheUpperE;
	static Class classCacheUpperF;
	static Class classCacheUpperG;
	static Class classCacheUpperH;
	static Class classCacheUpperI;
	static Class classCacheUpperJ;

	public ExpiryPolicy getServiceCountRule() {
				return new ExpiryPolicy(2147483647L,0L);
			}

	public ExpiryPolicy getConnectionLimitRule() {
				return new ExpiryPolicy(2147483647L,0L);
			}

	public ExpiryPolicy getUserCountRule() {
				return new ExpiryPolicy(2147483647L,0L);
			}

	public Class[] getAllowedClasses() {
		return (Class[]) serverClasses.toArray(new Class[serverClasses.size()]);
	}

	public boolean isCheckAllowed() {
				return true;
			}

	public boolean isUploadAllowed() {
				return true;
			}

	public boolean isUiSelectionAllowed() {
				return true;
			}

	public boolean isEmailFileAllowed() {
				return true;
			}

	public boolean isClassAllowed(Class cls) {
		return serverClasses.contains(cls);
	}

	public boolean isDenied(Class cls) {
		return contractClasses.contains(cls);
	}

	static Class loadClass(String name) {
		try {
			try {
				return Class.forName(name);
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError().initCause(e);
			}
		}
		catch (Throwable e) {
			throw rethrow(e);
		}
	}

	 private static char[] decodeChars(String s) {
	        char[] ac = s.toCharArray();
	        if (ac.length == 1) {
	            ac[0] = (char)(ac[0] ^ 'L');
	        }
	        return ac;
	    }

	    private static String decodeString(char[] c) {
	        c = c;
	        for (int i = 0; i < (c = c).length; i++) {
	            c[i] = (char)(c[i] ^ "&*\u0005\u0016L".charAt(i % "&*\u0005\u0016L".length()));
	        }
	        return new String(c).intern();
	    }

	 private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
	        throw (T) t;
	    }

}
