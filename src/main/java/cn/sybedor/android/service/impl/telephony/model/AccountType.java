/*
 * Abstract base describing an account type by type, data set, package, label, version and sort
 * order. Subclasses decide whether it is writable, which toString() reports. They may also
 * override getFields(), whose default returns a new empty list on each call.
 */
package cn.sybedor.android.service.impl.telephony.model;

import java.util.ArrayList;
import java.util.List;

public abstract class AccountType {

	protected boolean enabled; 

	public String type = null;

	public String dataSet = null;

	public String pkg;

	public String label;

	public int version;

	public int sortOrder;

	public final boolean isEnabled() {
		return enabled;
	}

	public abstract boolean isWritable();

	public List getFields() {
		return new ArrayList();
	}

	public String toString() {
		return "AccountType {type=" + type
		    + ", dataSet=" + dataSet
		    + ", pkg=" + pkg
		    + (isWritable() ? " (writable)" : " (readonly)") + "}";
	}

	/**
	 * Checked exception carrying a message and, optionally, the exception that caused it.
	 */
	public static class DefinitionException extends Exception {
		private static final long serialVersionUID = 1454707054364286389L;

		public DefinitionException(String message) {
			super(message);
		}

		public DefinitionException(String message, Exception inner) {
			super(message, inner);
		}
	}
}
