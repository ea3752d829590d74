package cn.sybedor.android.service.impl;

/**
 * The kinds of data a push tells has changed on the server ("IPushService.CURSOR_TYPE"), with the
 * ids the sub-services compare: files 1, shared files 2, contacts 3, messages 4, call logs 5,
 * pictures 9 and their changes 10, plus the upgrade and the activities of the product operation.
 */
public enum PushCursorType {
    file(1),
    share(2),
    contact(3),
    sms(4),
    calllog(5),
    upgrade(6),
    activities(7),
    activities_notify(8),
    picture(9),
    picture_changed(10);

    private final int mId;

    PushCursorType(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }
}
