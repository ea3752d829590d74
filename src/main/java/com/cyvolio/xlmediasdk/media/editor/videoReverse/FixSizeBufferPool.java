/*
 * Hands out heap ByteBuffers of one fixed size, creating them lazily up to a cap and reusing
 * returned ones afterwards. fetchBuffer first takes a free buffer from the list, else allocates a
 * new one while the created count is below the cap, else optionally blocks on the pool's monitor.
 * A buffer goes back through its retrieve(), which clears it, appends it to the free list and
 * wakes one waiter; abort() wakes every waiter so each can give up. The free list and counters are
 * only touched under the pool's own lock.
 */
package com.cyvolio.xlmediasdk.media.editor.videoReverse;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * FixSizeBufferPool 固定buffer size的buffer池。
 * 支持阻塞和非阻塞获取Buffer。
 */
public class FixSizeBufferPool {
    private static final String TAG = "reverse";

    /**
     * buffer池中的buffer。
     * RetrievableBuffer 的实现。此接口可回收buffer。
     */
    private class PoolBuffer implements RetrievableBuffer {
        /**
         * Set at creation so retrieve() knows which pool to hand the buffer back to.
         */
        public FixSizeBufferPool _ownerPool;
        public ByteBuffer       _buffer;

        @Override
        public ByteBuffer buffer() {
            return _buffer;
        }

        @Override
        public void retrieve() {
            // After this call the holder must not use the buffer, because the next fetch may hand
            // it to someone else.
            _ownerPool.returnBuffer(this);
        }
    }

    /**
     * 构造
     * @param maxBufferCount 池中可以存在的最大buffer数目
     * @param bufferSize buffer池生成的buffer对象的大小
     */
    public FixSizeBufferPool(int maxBufferCount,
                             int bufferSize) {
        _maxBufferCount = maxBufferCount;
        _allocedCount = 0;
        _bufferSize = bufferSize;
        _bufferList = new LinkedList<FixSizeBufferPool.PoolBuffer>();
    }

    /**
     * 终止所有阻塞中的buffer获取接口。
     */
    public void abort() {
        synchronized (this) {
            notifyAll();
        }
    }

    /**
     * 最大容量。
     * @return 最大容量。
     */
    public int capacity() {
        return _maxBufferCount;
    }

    /**
     * 从池中获取一个buffer。
     * @param waitIfNone 是否阻塞获取。如果此参数是true：表示如果现在池中没有可用的buffer，并且实际分配的buffer
     *                   的数量已经达到容量，此接口会等待buffer的返回。如果此参数是false，当前没
     *                   有可用的，就只能等待下次尝试。
     * @return 获取到的buffer，没有获取到时返回null。
     */
    public RetrievableBuffer fetchBuffer(boolean waitIfNone) {
        PoolBuffer buffer = null;
        synchronized (this) {
            if (_bufferList.size() > 0) {
                // Reuse comes first, so the pool only grows when no free buffer is waiting.
                buffer = _bufferList.pop();
            } else if (_allocedCount < _maxBufferCount){
                buffer = new PoolBuffer();
                buffer._ownerPool = this;
                buffer._buffer = ByteBuffer.allocate(_bufferSize);
                ++_allocedCount;
            } else if (waitIfNone) {
                try {
                    // Woken by returnBuffer's notify or abort's notifyAll; the list is checked
                    // once more and, if it is still empty (as after abort), null is returned, as
                    // it also is on interrupt.
                    wait();
                } catch (InterruptedException e) {
                    return  buffer;
                }
                if (_bufferList.size() > 0)
                    buffer = _bufferList.pop();
            }
        }

        return buffer;
    }

    /**
     * 返回buffer对象的大小。
     * @return buffer对象的大小。
     */
    public int pieceSize() {
        return _bufferSize;
    }

    /**
     * 返回一个buffer对象到池中。被池的拥有者调用，不要让持有buffer的业务调用。
     * @param buffer 要返回的buffer对象。
     */
    public void returnBuffer(FixSizeBufferPool.PoolBuffer buffer) {
        synchronized (this) {
            ((Buffer) buffer.buffer()).clear();
            _bufferList.add(buffer);
            // notify wakes a single blocked fetchBuffer, matching the single buffer just added.
            notify();
        }
    }

    /**
     * Buffers created so far; this class never decreases it, so at most maxBufferCount buffers
     * ever exist.
     */
    private int  _allocedCount;
    private int  _maxBufferCount;
    private int  _bufferSize;

    private LinkedList<PoolBuffer>   _bufferList;

    /**
     * buffer池中取出的可回收buffer。
     */
    public interface RetrievableBuffer {
        /**
         * buffer的内存。
         *
         * @return buffer的内存。
         */
        public ByteBuffer buffer();
        /**
         * 回收buffer。
         */
        public void       retrieve();
    }
}
