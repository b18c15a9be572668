/*
 * Finds a public method of targetClass by name and argument count, and caches each hit under
 * "name:count", such as "format:2".
 */
package DalriNex;

import java.lang.reflect.Method;
import java.util.Hashtable;

class MethodLookup {

		public String label;
		public String functionName;
		public Class targetClass;
		private Hashtable methodCache = null;

		public Method findMethod(String fname, String[] params) {
			if(methodCache == null) methodCache = new Hashtable();
			if(targetClass == null) return null;
			int numargs = params.length;
			String mname = fname + ":" + numargs;
			if(methodCache.containsKey(mname)) return (Method)methodCache.get(mname); 
			Method[] methods = targetClass.getMethods();
			for(int i = 0; i < methods.length; i++) {
				Method m = methods[i];
				if(m.getName().equals(fname)) {
					Class[] mc = m.getParameterTypes();
					// A method also matches if it takes one extra leading RequestContext
					// parameter. The first match in getMethods order wins, and misses are not
					// cached, so they rescan on every call.
					if(mc.length == numargs || (mc.length == numargs + 1 && mc[0].equals(RequestContext.class))) {
						methodCache.put(mname, m);
						return m;
					}
				}
			}
			return null;
		}
	}
