/*
 * Encodes frames grouped into GOPs and writes them to a MediaMuxer in list order, using two worker
 * threads that share this object's monitor. Callers open GOPs with forceGeneratorGop, feed frames
 * through addSample, and end with finish or cancel; startEncode and startStorage each launch one
 * thread. The encode thread picks a GOP and recreates the H.264 encoder when a key frame is
 * needed. Encoded samples from the head GOP go into a pending write list, which the storage thread
 * drains into the muxer. It holds back the newest sample so the final one can carry the
 * end-of-stream flag, and an end status releases every GOP, the encoder and the buffer pool.
 */
package com.cyvolio.xlmediasdk.media.editor.videoReverse;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * 按照gop顺序编码.
 */
public class VideoGOPExporterFIFO implements VideoGOPExporter {
    /**
     * Pool size in buffers; addSample splits a non-FIFO GOP once it holds more than half of this,
     * i.e. more than 50 samples with this default.
     */
    private static final int _DEFAULT_BUFFER_POOL_CAPACITY = 100;
    private static final String TAG = "reverseExporter";

    private MediaMuxer _muxer = null;
    /**
     * Stays -1 until startStorage sets it; while it is -1, a format change reported by the encoder
     * is passed on to the delegate.
     */
    private int _trackIndex = -1;
    private MediaCodecPresentationTimeAscendHelper _encoderHelper = null;
    /**
     * GOPs in output order, where index 0 is the next GOP whose samples may be written; every
     * position field below indexes this list and must be shifted whenever entries are inserted or
     * removed.
     */
    private LinkedList<VideoEncodeGOP> _gopList = new LinkedList<>();       //encode gop list
    /**
     * Taken whole by the storage thread under the lock; null or empty means nothing is pending.
     */
    private LinkedList<VideoEncodeGOP.Sample> _sampleListToStorage = null;  //writen sample list
    private VideoEncodeGOP _currentGop = null;                              //add to this gop
    /**
     * Index of _currentGop in _gopList; cutNewGop keeps it in step with insertions and
     * postEncodeCurrentGop lowers it when written GOPs leave the head.
     */
    private int _currentAppendingGopPos = 0;                                //current appending gop pos
    private Status _status = Status.standBy;
    private XMVideoReverse.Error _error = XMVideoReverse.Error.ok;
    private StatusDelegate _statusDelegate = null;
    private Thread _encodeThread = null;
    private Thread _storageThread = null;
    /**
     * Index of the GOP whose encoding most recently completed; a GOP right after it may continue
     * the same encoder stream.
     */
    private int _lastEncodeGopPos = -1;
    private int _currentEncodingGopPos = -1;
    /**
     * When true, the encoder is stopped and recreated before the next encode; it starts true, so
     * the first encode is also what creates the encoder.
     */
    private boolean _forceKeySample = true;
    private MediaFormat _videoFormat = null;
    /**
     * GOPs at or below this index are marked full and will get no more samples; -1 means none yet.
     */
    private int _orderFixedGopPos = -1;     // which gop can fix the presentation time order.
    /**
     * Created by the first accepted addSample, with buffers sized to that sample.
     */
    private FixSizeBufferPool _bufferPool = null;

    //for log
    private int _totalSampleCount = 0;
    private int _encodedSampleCount = 0;
    private int _writenSampleCount = 0;
    private int _addToWriteListSampleCount = 0;
    private int _totalGopCount = 0;
    private int _subGopCount = 0;

    @Override
    public boolean isGopFIFO() {
        return true;
    }

    @Override
    public void setStatusDelegate(StatusDelegate statusDelegate) {
        synchronized (this) {
            _statusDelegate = statusDelegate;
        }
    }

    @Override
    public boolean addSample(FixSizeBufferPool.RetrievableBuffer sampleBuffer, MediaCodec.BufferInfo sampleInfo, boolean isKeySample) {
        boolean added = false;

        // Samples are accepted only after forceGeneratorGop has created a GOP and while starting
        // or didStart; otherwise, or when the pool gives no buffer, false is returned and retrieve
        // is not called on the source.
        synchronized (this) {
            if (_currentGop != null && (_status == Status.starting || _status == Status.didStart)) {
                if (_bufferPool == null) {
                    _bufferPool = new FixSizeBufferPool(_DEFAULT_BUFFER_POOL_CAPACITY, sampleInfo.size);
                }

                // E.g. with the default capacity of 100, a non-FIFO GOP is cut when its 51st
                // sample arrives.
                if (!_currentGop.isSampleFIFO() && _currentGop.sampleCount() > _bufferPool.capacity() / 2) {
                    cutNewGop();
                }

                FixSizeBufferPool.RetrievableBuffer newBuffer = _bufferPool.fetchBuffer(isKeySample);
                if (newBuffer != null) {
                    //Copy the sample data into the pooled buffer, starting at offset 0.
                    ((Buffer) sampleBuffer.buffer()).position(sampleInfo.offset);
                    ((Buffer) sampleBuffer.buffer()).limit(sampleInfo.offset + sampleInfo.size);
                    // ByteBuffer.get(byte[]) transfers the destination array's length in bytes
                    // starting at the position set above, filling the pooled array from index 0.
                    sampleBuffer.buffer().get(newBuffer.buffer().array());
                    // The copy starts at index 0 of the pooled buffer, so the offset is reset;
                    // this changes the caller's BufferInfo object.
                    sampleInfo.offset = 0;

                    // The source buffer is handed back only after its bytes have been copied.
                    sampleBuffer.retrieve();

                    //for log
                    ++_totalSampleCount;
                    Log.i(TAG, "new sample count = " + _totalSampleCount + ", sample time is " + sampleInfo.presentationTimeUs);
                    added = _currentGop.addSample(newBuffer, sampleInfo);
                }
            }
        }

        return added;
    }

    @Override
    public void cancel() {
        // Drops every queued GOP, then sets canceling and wakes both threads; the storage thread
        // is the one that later moves to didCancel.
        synchronized (this) {
            ListIterator<VideoEncodeGOP> it = _gopList.listIterator(0);
            while (it.hasNext()) {
                VideoEncodeGOP gop = it.next();
                gop.destroy();
            }

            _gopList.clear();
            changeStatus(Status.canceling, null);
            wakeupAllThread();
        }
    }

    @Override
    public void finish() {
        // Closing the last GOP and order-fixing up to the list end makes every queued GOP final;
        // the storage thread finishes once the list is empty and all samples are written.
        synchronized (this) {
            if (_currentGop != null) {
                _currentGop.markFull();
                _orderFixedGopPos = _gopList.size() - 1;
            }

            changeStatus(Status.finishing, null);
            wakeupAllThread();
        }
    }

    @Override
    public Status status() {
        return _status;
    }

    @Override
    public XMVideoReverse.Error error() {
        return _error;
    }

    @Override
    public void startEncode(MediaFormat videoFormat) {
        assert (_statusDelegate != null);
        // Runs once, while no encoder helper exists; the encoder itself is created later by
        // forceKeyFrame on the first encode.
        if (_encoderHelper == null) {
            _videoFormat = videoFormat;
            changeStatus(Status.starting, null);

            _encodeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    changeStatus(Status.didStart, null);

                    // Blocks until forceGeneratorGop creates the first GOP or another call wakes
                    // the monitor; the status test that follows decides whether there is anything
                    // to encode.
                    waitFirstGop();
                    if (_status == Status.canceling || _status == Status.failed || (_status == Status.finishing && _gopList.isEmpty()) || _status == Status.didFinish) {
                        return;
                    }

                    encodeProccess();
                }
            });

            _encodeThread.start();
        }
    }

    @Override
    public void forceGeneratorGop(boolean gopIsSampleFIFO) {
        // The new GOP goes at the list end and becomes the appending target, and the previous one
        // is closed as the last order-fixed GOP. The first GOP instead sets encoding position 0
        // and wakes the encode thread blocked in waitFirstGop.
        synchronized (this) {
            VideoEncodeGOP formerGop = _currentGop;
            _currentGop = new VideoEncodeGOP(gopIsSampleFIFO);
            _gopList.addLast(_currentGop);
            _currentAppendingGopPos = _gopList.size() - 1;

            //for log
            ++_totalGopCount;
            Log.i(TAG, "new gop created, totalcount is " + _totalGopCount + "and subgopcount is " + _subGopCount);

            if (formerGop != null) {
                formerGop.markFull();
                _orderFixedGopPos = _currentAppendingGopPos - 1;
            } else {
                _currentEncodingGopPos = 0;
                notifyFirstGop();
            }
        }
    }

    @Override
    public void startStorage(MediaMuxer muxer, int trackIndex) {
        // Runs once per instance; the storage thread writes to this muxer and track.
        if (_muxer == null) {
            _muxer = muxer;
            _trackIndex = trackIndex;
            _storageThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    storageProccess();
                }
            });

            _storageThread.start();
        }
    }

    private void changeStatus(Status newStatus, XMVideoReverse.Error error) {
        Status oldStatus = null;
        Log.i(TAG, "VideoGOPExporterFIFO status changed to " + newStatus.toString() + " and error is " + (error == null ? "null" : error.desc()));
        StatusDelegate statusDelegate = null;
        // The delegate is captured under the lock but called outside it, so the monitor is not
        // held while it runs; only a real change is reported, and a null error is recorded as ok.
        synchronized (this) {
            if (newStatus != _status) {
                oldStatus = _status;
                _status = newStatus;
                if (error == null) {
                    _error = XMVideoReverse.Error.ok;
                    error = XMVideoReverse.Error.ok;
                } else {
                    _error = error;
                }

                statusDelegate = _statusDelegate;
            }
        }

        if (statusDelegate != null) {
            statusDelegate.onStatusChanged(this, oldStatus, newStatus, error);
        }

        synchronized (this) {
            // Resources are released on any end status, even when the status did not change.
            if (newStatus.isEndStatus()) {
                CloseAllResource();
            }
        }
    }

    /**
     * Runs with the monitor held; it releases every GOP, the encoder, pending samples and the
     * pool, and clears the delegate so no later change is reported.
     */
    private void CloseAllResource() {
        ListIterator<VideoEncodeGOP> it = _gopList.listIterator(0);
        while (it.hasNext()) {
            it.next().destroy();
        }

        _gopList.clear();
        if (_encoderHelper != null && _encoderHelper.codec() != null) {
            _encoderHelper.codec().stop();
            _encoderHelper.codec().release();
        }

        if (_sampleListToStorage != null) {
            VideoEncodeGOP.destroySampleList(_sampleListToStorage);
            _sampleListToStorage = null;
        }

        _currentGop = null;
        _statusDelegate = null;

        if (_bufferPool != null) {
            _bufferPool.abort();
            _bufferPool = null;
        }
    }

    private void wakeupAllThread() {
        notifyAll();
    }

    private void encodeProccess() {
        // Encode-thread loop: select a GOP, block in its waitEncode, select again, encode it, then
        // advance to the next GOP via postEncodeCurrentGop.
        VideoEncodeGOP lastSelectedGop = null;

        for (; ; ) {
            lastSelectedGop = selectEncodeGop(lastSelectedGop);
            assert (lastSelectedGop != null || _status == Status.didFinish);

            if (lastSelectedGop != null) {

                lastSelectedGop.waitEncode();
                if (_status == Status.canceling || _status.isEndStatus()) {
                    break;
                }


                // Selected again after the wait, since cutNewGop may have inserted GOPs and
                // shifted positions meanwhile.
                lastSelectedGop = selectEncodeGop(lastSelectedGop);
                if (lastSelectedGop != null && lastSelectedGop.canEncode()) {
                    // Set by selectEncodeGop when this GOP does not continue the previous encoder
                    // stream; if the new encoder cannot be created, the job ends as failed.
                    if (_forceKeySample) {
                        XMVideoReverse.Error error = forceKeyFrame();
                        if (error.code() < 0) {
                            changeStatus(Status.failed, error);
                            break;
                        }

                        _forceKeySample = false;
                    }

                    lastSelectedGop.encode(_encoderHelper, new VideoEncodeGOP.SampleEncodedHandle() {
                        @Override
                        public void onMediaFormatChanged(MediaFormat mediaFormat) {

                            synchronized (VideoGOPExporterFIFO.this) {
                                // The format is reported only while no muxer track is set, that is
                                // before startStorage.
                                if (_trackIndex == -1 && _statusDelegate != null) {
                                    _statusDelegate.onVideoEncodeStarted(mediaFormat);
                                }
                            }
                        }

                        @Override
                        public void onSampleEncoded(VideoEncodeGOP encodedGop) {
                            synchronized (VideoGOPExporterFIFO.this) {
                                ++_encodedSampleCount;
                                Log.i(TAG, "sample encoded count = " + _encodedSampleCount + "; encoding gop pos is " + _currentEncodingGopPos);

                                //assert gop must be full state, otherwise, will add sample to write list before the prepend encode gop samples.
                                assert encodedGop.isFull() || encodedGop.isSampleFIFO();
                                // Only the head GOP may stream samples straight to the write list,
                                // since no GOP precedes it in output; later GOPs keep their
                                // samples until postEncodeCurrentGop flushes them.
                                if (_currentEncodingGopPos == 0 && (encodedGop.isFull() || encodedGop.isSampleFIFO())) {
                                    addEncodedSamplesToWriteSampleList(encodedGop.detachEncodedSampleList());
                                }
                            }
                        }
                    });

                    lastSelectedGop = postEncodeCurrentGop(lastSelectedGop);
                }
            }

            synchronized (this) {
                // The thread ends when finishing with nothing queued, on cancel or on an end
                // status, and wakes the storage thread so it sees the final state.
                if ((_status == Status.finishing && _gopList.isEmpty()) || _status == Status.canceling || _status.isEndStatus()) {
                    notifyStoragable();
                    break;
                }
            }
        }
    }

    //This function not call in lock
    private void storageProccess() {
        long lastPresentationTimeUs = 0L;


        LinkedList<VideoEncodeGOP.Sample> sampleList = null;
        VideoEncodeGOP.Sample savedSample = null;

        for (; ; ) {
            synchronized (this) {
                Log.i(TAG, "storageProccess may wait.");
                // Waits only while nothing is pending and the job is still running.
                waitStoragable();
                Log.i(TAG, "storageProccess waked up.");
            }

            // Cancel is confirmed here, once the storage thread has stopped writing.
            if (_status == Status.canceling) {
                changeStatus(Status.didCancel, null);
                Log.i(TAG, "storageProccess returned for cancel.");
                return;
            }

            if (_status == Status.failed) {
                break;
            }

            for (; _status != Status.canceling && _status != Status.failed; ) {
                synchronized (this) {
                    // The pending list is taken whole, so the encode thread starts a new one for
                    // later samples.
                    sampleList = _sampleListToStorage;
                    _sampleListToStorage = null;

                    // On finish, the held sample goes first and the list's last sample gets
                    // END_OF_STREAM; e.g. with c held and batch [d], [c, d] is written with d
                    // flagged, and with no batch c alone is flagged.
                    if (_status == Status.finishing && _gopList.isEmpty()) {
                        if (savedSample != null) {
                            if (sampleList == null) {
                                sampleList = new LinkedList<>();
                            }

                            sampleList.addFirst(savedSample);
                            VideoEncodeGOP.Sample eosSample = sampleList.getLast();
                            eosSample.bufferInfo.flags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                            savedSample = null;
                        }
                    } else if (sampleList != null) {
                        if (savedSample != null) {
                            sampleList.addFirst(savedSample);
                        }
                        savedSample = sampleList.removeLast();
                    }
                }

                if (sampleList == null || sampleList.isEmpty()) {
                    Log.i(TAG, "storageProccess inner loop break.");
                    break;
                }

                ListIterator<VideoEncodeGOP.Sample> listIterator = sampleList.listIterator(0);
                while (listIterator.hasNext() && _status != Status.canceling && _status != Status.failed) {
                    VideoEncodeGOP.Sample sample = listIterator.next();

                    ++_writenSampleCount;
                    _muxer.writeSampleData(_trackIndex, sample.sampleBuffer.buffer(), sample.bufferInfo);

                    Log.i(TAG, "sample writen done count = " + _writenSampleCount + " sample:{offset=" + sample.bufferInfo.offset + ", size = " + sample.bufferInfo.size + ", time = " + sample.bufferInfo.presentationTimeUs + ", flags = " + sample.bufferInfo.flags + "}");

                    // Written timestamps must rise strictly; this is checked only when Java
                    // assertions are enabled.
                    assert sample.bufferInfo.presentationTimeUs > lastPresentationTimeUs;
                    lastPresentationTimeUs = sample.bufferInfo.presentationTimeUs;
                }
                VideoEncodeGOP.destroySampleList(sampleList);
            }

            boolean isFinish;
            synchronized (this) {
                // Done only when finishing, no GOP is left, nothing is pending and no sample is
                // held.
                isFinish = _status == Status.finishing && _gopList.isEmpty() && isAllEncodedSampleWriten() && savedSample == null;
            }

            if (isFinish) {
                changeStatus(Status.didFinish, null);
                return;
            }
        }

        Log.i(TAG, "storageProccess returned for failed.");
    }

    //Picks the gop to encode next, falling back to the first encodable gop that is not yet done.
    private VideoEncodeGOP selectEncodeGop(VideoEncodeGOP lastSelectedGop) {
        // The given or current GOP is kept without a key frame if it has already produced samples,
        // or if it directly follows the last encoded GOP, is order-fixed and is below index 5;
        // e.g. last 1, current 2, order-fixed 3 keeps it.
        synchronized (this) {

            if (lastSelectedGop == null && _currentEncodingGopPos < _gopList.size()) {
                lastSelectedGop = _gopList.get(_currentEncodingGopPos);
            }

            if (lastSelectedGop != null && (lastSelectedGop.encodedSampleCount() > 0
                    || _currentEncodingGopPos == _lastEncodeGopPos + 1 && _currentEncodingGopPos <= _orderFixedGopPos && _currentEncodingGopPos < 5)) {
                _forceKeySample = false;
                return lastSelectedGop;
            }

            ListIterator<VideoEncodeGOP> it = _gopList.listIterator(0);
            // The scan takes the first unfinished, encodable GOP and forces a key frame unless it
            // directly follows the last encoded GOP and is order-fixed; e.g. last 0, found 1,
            // order-fixed 2 continues, while found 3 forces one.
            for (int i = 0; it.hasNext(); ++i) {
                VideoEncodeGOP gop = it.next();
                if (gop.encodedDone() || !gop.canEncode()) {
                    continue;
                }

                //force current gop to encode keyframe on the following condition.
                _currentEncodingGopPos = i;
                _forceKeySample = _currentEncodingGopPos != _lastEncodeGopPos + 1 || _currentEncodingGopPos > _orderFixedGopPos;
                return gop;
            }
        }
        // With nothing found, the passed GOP is returned, or the appending GOP when none was
        // passed.
        return lastSelectedGop == null ? _currentGop : lastSelectedGop;
    }




    //Appends encoded samples to the write list and wakes the storage thread if the list was empty.
    private void addEncodedSamplesToWriteSampleList(LinkedList<VideoEncodeGOP.Sample> encodedSamples) {
        synchronized (this) {
            if (encodedSamples != null) {
                // The storage thread waits only while the list is empty, so a wake is needed only
                // on the change from empty to non-empty.
                boolean wasAllWriten = isAllEncodedSampleWriten();

                if (_sampleListToStorage == null) {
                    _sampleListToStorage = encodedSamples;
                } else {
                    _sampleListToStorage.addAll(encodedSamples);
                }

                //for log
                _addToWriteListSampleCount += encodedSamples.size();
                Log.i(TAG, _addToWriteListSampleCount + " encoded samples added to write list.");

                if (wasAllWriten && !isAllEncodedSampleWriten()) {
                    Log.i(TAG, "notifyStoragable.");
                    notifyStoragable();
                }
            }
        }
    }


    private void notifyFirstGop() {
        notifyAll();
    }

    private void notifyStoragable() {
        notifyAll();
    }

    private void waitFirstGop() {
        try {
            // A single wait, not a loop: any notifyAll on this object, such as from cancel or
            // finish, or an interrupt ends it, and the caller re-checks status.
            synchronized (VideoGOPExporterFIFO.this) {
                if (_currentGop == null) {
                    VideoGOPExporterFIFO.this.wait();
                }
            }
        } catch (InterruptedException e) {

        }
    }

    private void waitStoragable() {
        try {
            synchronized (VideoGOPExporterFIFO.this) {
                // Skips the wait when finishing with no GOPs, canceling, at an end status or with
                // samples pending; one notify ends it and the storage loop re-checks.
                if ((_status != Status.finishing || !_gopList.isEmpty()) && _status != Status.canceling && !_status.isEndStatus() && isAllEncodedSampleWriten()) {
                    VideoGOPExporterFIFO.this.wait();
                }
            }
        } catch (InterruptedException e) {
        }
    }

    private boolean isAllEncodedSampleWriten() {
        return _sampleListToStorage == null || _sampleListToStorage.isEmpty();
    }

    private void cutNewGop() {
        synchronized (this) {
            // Closes the current GOP and opens a sub-GOP with the same FIFO mode; its place in the
            // list depends on that mode.
            _currentGop.markFull();
            _currentGop = new VideoEncodeGOP(_currentGop.isSampleFIFO());

            //for log
            ++_totalGopCount;
            ++_subGopCount;
            Log.i(TAG, "new gop created, totalcount is " + _totalGopCount + "and subgopcount is " + _subGopCount);

            // FIFO: the sub-GOP goes right after the closed one, so positions past it shift by one
            // and the appending and order-fixed positions advance.
            if (_currentGop.isSampleFIFO()) {
                _gopList.add(_currentAppendingGopPos + 1, _currentGop);
                if (_currentEncodingGopPos > _currentAppendingGopPos) {
                    ++_currentEncodingGopPos;
                }

                if (_lastEncodeGopPos > _currentAppendingGopPos) {
                    ++_lastEncodeGopPos;
                }

                ++_currentAppendingGopPos;
                ++_orderFixedGopPos;
            } else {
                // Non-FIFO: the sub-GOP goes before the closed one, so its later samples are
                // output first; e.g. [G] at 0 becomes [N, G], appending stays 0 and an encoding
                // position of 0 moves to 1.
                _gopList.add(_currentAppendingGopPos, _currentGop);
                if (_currentEncodingGopPos >= _currentAppendingGopPos) {
                    ++_currentEncodingGopPos;
                }

                if (_lastEncodeGopPos >= _currentAppendingGopPos) {
                    ++_lastEncodeGopPos;
                }
            }
        }
    }

    private VideoEncodeGOP postEncodeCurrentGop(VideoEncodeGOP encodeGop) {
        synchronized (this) {
            if (encodeGop == null && _currentEncodingGopPos < _gopList.size()) {
                encodeGop = _gopList.get(_currentEncodingGopPos);
            }

            // A fully encoded GOP becomes the last encoded one. At the head, finished GOPs up to
            // the order-fixed index are written and removed and positions drop by that count; e.g.
            // order-fixed 2 with GOPs 0 and 1 done and 2 not writes two and order-fixed becomes 0.
            // Elsewhere the encoding position advances.
            if (encodeGop != null && encodeGop.encodedDone()) {
                _lastEncodeGopPos = _currentEncodingGopPos;
                if (_currentEncodingGopPos == 0) {
                    int writenSampleList = 0;
                    ListIterator<VideoEncodeGOP> it = _gopList.listIterator(0);
                    for (; _orderFixedGopPos - writenSampleList >= 0 && it.hasNext(); ++writenSampleList) {
                        VideoEncodeGOP gop = it.next();
                        if (gop.encodedDone()) {
                            addEncodedSamplesToWriteSampleList(gop.detachEncodedSampleList());
                            gop.destroy();
                            it.remove();
                        } else {
                            break;
                        }
                    }
                    _orderFixedGopPos -= writenSampleList;
                    _lastEncodeGopPos -= writenSampleList;
                    _currentAppendingGopPos -= writenSampleList;
                } else {
                    ++_currentEncodingGopPos;
                }

                // The next GOP is chosen now and returned as the one the encode loop continues
                // with.
                encodeGop = selectEncodeGop(null);
            }

            return encodeGop;
        }
    }

    private XMVideoReverse.Error createEncoder() {
        XMVideoReverse.Error error = XMVideoReverse.Error.ok;
        // The H.264 encoder is configured with the stored format; only an IOException becomes
        // openEncoderFailed, and other exceptions propagate.
        try {
            MediaCodec codec = MediaCodec.createEncoderByType("video/avc");
            Log.i(TAG, "Prepare for encoder: format " + _videoFormat.toString());
            codec.configure(_videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();

            _encoderHelper = new MediaCodecPresentationTimeAscendHelper(codec);
        } catch (IOException e) {
            error = XMVideoReverse.Error.openEncoderFailed;
        }

        return error;
    }

    private XMVideoReverse.Error forceKeyFrame() {
        MediaCodecPresentationTimeAscendHelper formerCodecHelper = _encoderHelper;
        // The old encoder is stopped and released before a new one is created, so the next GOP
        // starts on a fresh encoder; the result is ok or the creation error.
        if (_encoderHelper != null && _encoderHelper.codec() != null) {
            _encoderHelper.codec().stop();
            _encoderHelper.codec().release();
        }
        _encoderHelper = null;

        XMVideoReverse.Error error = createEncoder();
        return error.code() >= 0 ? XMVideoReverse.Error.ok : error;
    }
}
