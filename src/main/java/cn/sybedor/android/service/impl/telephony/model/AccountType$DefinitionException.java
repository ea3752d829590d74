package cn.sybedor.android.service.impl.telephony.model;

/**
 * Checked exception; the two-argument form keeps the underlying exception as its cause.
 */
public class AccountType$DefinitionException extends Exception {
	private static final long serialVersionUID = 1454707054364286389L;

	public AccountType$DefinitionException(String message) {
		super(message);
	}

	public AccountType$DefinitionException(String message, Exception inner) {
		super(message, inner);
	}
}
