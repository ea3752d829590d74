package cn.sybedor.android.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.sybedor.android.service.ServiceProvider;

/**
 * Builds the messages of requests that need the middle-layer services. Each message carries its
 * own target handler (the thread that built it, or the main thread) and a callback: when the
 * message is delivered it waits for the application's services to be bound, then calls
 * {@link ServiceHost#performServiceReady} with the provider, the request id and its arguments.
 */
public final class ServiceMessages {

    private ServiceMessages() {
    }

    public static Message obtain(ServiceHost host, int id, Object... args) {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        Message msg = Message.obtain(new Handler(looper), new Delivery(host, id, args));
        msg.what = id;
        msg.obj = host;
        return msg;
    }

    private static final class Delivery implements Runnable {
        private final ServiceHost host;
        private final int id;
        private final Object[] args;

        Delivery(ServiceHost host, int id, Object[] args) {
            this.host = host;
            this.id = id;
            this.args = args == null ? new Object[0] : args;
        }

        @Override
        public void run() {
            final SybedorApplication app = SybedorApplication.getInstance();
            if (app == null) {
                return;
            }
            app.runWhenServiceReady(new Runnable() {
                @Override
                public void run() {
                    ServiceProvider provider = app.getServiceProvider();
                    host.performServiceReady(provider, id, args);
                }
            });
        }
    }
}
