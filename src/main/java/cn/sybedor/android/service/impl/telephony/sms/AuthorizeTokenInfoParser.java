package cn.sybedor.android.service.impl.telephony.sms;

/**
 * The SMS backup state of an account (monitor type 1), replayed to a monitor that registers while
 * the backup runs.
 */
public class AuthorizeTokenInfoParser extends SmsServiceSteps {

    public AuthorizeTokenInfoParser() {
        super(1);
    }
}
