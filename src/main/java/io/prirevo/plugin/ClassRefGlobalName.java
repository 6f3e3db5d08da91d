package io.prirevo.plugin;

/**
 * A class waiting to be registered with the JS engine under a global name.
 */
public class ClassRefGlobalName {
	private Class theClass;
	private String globalName;

	public ClassRefGlobalName(Class theClass, String globalName) {
		this.theClass = theClass;
		this.globalName = globalName;
	}

	public Class getTheClass() {
		return theClass;
	}

	public String getGlobalName() {
		return globalName;
	}
}
