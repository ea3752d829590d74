package cn.sybedor.android.service.impl.transport;

/**
 * The listener of one of the transport service's two queues (prepare, execute): it fills the
 * queue from the transfer table and starts worker threads when items wait.
 */
public interface QueueListener extends TransportListener {
}
