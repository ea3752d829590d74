package cn.sybedor.android.operations;

/**
 * Where a share goes. ShareToActivity receives it by its constant name and picks the matching
 * share path (WeChat chat or moments, QQ, Weibo, SMS, e-mail, clipboard, another account of this
 * cloud drive, or the system chooser).
 */
public enum ShareChannel {
    WEIXIN,
    WEIXIN_FRIEND,
    QQ,
    WEIBO,
    SMS,
    EMAIL,
    CLIPBOARD,
    SYBEDOR,
    OTHER
}
