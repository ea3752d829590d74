package com.duanqu.qupai.photo;

/** Whether a photo movie may start: success, or the licence state that stops it. */
public enum ReturnCode {
    SUCCESS,
    ERROR_NORMAL,
    ERROR_INVALID,
    ERROR_OVERDUE,
    ERROR_SERVER,
    ERROR_CLOSENETWORK,
    ERROR_LICENSE_SERVICE_NEEDBUY
}
