/*
 * Pools ten input buffers and two output buffers for a subtitle decoder, and orders queued input
 * by time so each input is decoded only once playback reaches it. A caller takes an input buffer
 * with dequeueInputBuffer, fills it and hands it back through queueInputBuffer. Inputs earlier
 * than the output start time go straight back to the pool; the rest wait in a priority queue.
 * dequeueOutputBuffer drains that queue up to the playback position, passes each input to the
 * subclass's decodeInputBuffer, and wraps createSubtitle's result whenever hasSubtitleOutput
 * reports one. A released output buffer returns to the pool through a callback that clears it.
 */
package app.decoder;

import java.util.ArrayDeque;
import java.util.PriorityQueue;

import codec.DecoderOutputBuffer.ReleaseCallback;

import text.Subtitle;
import text.SubtitleDecoder;
import text.SubtitleInputBuffer;
import text.SubtitleOutputBuffer;

import common.Assertions;
import common.NullChecks;

 abstract class BufferedDecoder implements SubtitleDecoder {
    /**
     * Free input buffers. The constructor fills it with ten, and only recycleInputBuffer adds
     * more.
     */
    private final ArrayDeque availableInputBuffers;
    private final ArrayDeque availableOutputBuffers;
    /**
     * Filled inputs waiting to be decoded, ordered by TimedInputBuffer.compareTo: end of stream
     * comes last, and equal times keep their queueing order.
     */
    private final PriorityQueue queuedInputBuffers;
    /**
     * Stamped on each kept input to break ties between equal times; flush resets it to zero.
     */
    private long nextSequenceNumber;
    /**
     * The one input buffer handed out and not yet queued; while it is non-null, dequeueInputBuffer
     * fails its state check.
     */
    private TimedInputBuffer dequeuedInputBuffer;
    /**
     * dequeueOutputBuffer only takes inputs whose timeUs is at or below this value.
     */
    private long playbackPositionUs;
    private long outputStartTimeUs;

    public BufferedDecoder() {
        availableInputBuffers = new ArrayDeque<>();
        for (int i = 0; i < 10; i++) {
            availableInputBuffers.add(new TimedInputBuffer());
        }
        availableOutputBuffers = new ArrayDeque<>();
        for (int i = 0; i < 2; i++) {
            // Releasing an output buffer goes through recycleOutputBuffer, so a subclass that
            // overrides it changes how released buffers rejoin the pool.
            availableOutputBuffers.add(new CallbackOutputBuffer(outputBuffer -> recycleOutputBuffer((SubtitleOutputBuffer) outputBuffer)));
        }
        queuedInputBuffers = new PriorityQueue<>();
        // -9223372036854775807L marks an unset time
        outputStartTimeUs = -9223372036854775807L;
    }

    private void recycleInputBuffer(TimedInputBuffer timedInputBuffer) {
        // The buffer is cleared before it rejoins the pool, so the next dequeueInputBuffer hands
        // out a reset buffer.
        timedInputBuffer.clear();
        availableInputBuffers.add(timedInputBuffer);
    }

    protected abstract void decodeInputBuffer(SubtitleInputBuffer inputBuffer);

    protected abstract Subtitle createSubtitle();

    protected abstract boolean hasSubtitleOutput();

    /**
     * Does nothing; the pooled buffers are not freed here.
     */
    @Override
    public void release() {
    }

    @Override
    public void setPlaybackPositionUs(long positionUs) {
        playbackPositionUs = positionUs;
    }

    @Override
    public void queueInputBuffer(Object inputBuffer) {
        queueInputBufferInternal((SubtitleInputBuffer) inputBuffer);
    }

    @Override
    public final void setOutputStartTimeUs(long outputStartTimeUs) {
        this.outputStartTimeUs = outputStartTimeUs;
    }

    @Override
    public void flush() {
        // Returns every queued input, and any input still handed out, to the pool. Output buffers
        // already handed out stay with their holders, and outputStartTimeUs keeps its value.
        nextSequenceNumber = 0;
        playbackPositionUs = 0;
        while (!queuedInputBuffers.isEmpty()) {
            recycleInputBuffer((TimedInputBuffer) NullChecks.castNonNull(queuedInputBuffers.poll()));
        }
        if (dequeuedInputBuffer != null) {
            recycleInputBuffer(dequeuedInputBuffer);
            dequeuedInputBuffer = null;
        }
    }

    @Override
    public SubtitleInputBuffer dequeueInputBuffer() {
        // Only one input may be out at a time. Returns null when all ten are queued or handed out.
        Assertions.checkState(dequeuedInputBuffer == null);
        if (availableInputBuffers.isEmpty()) {
            return null;
        }
        dequeuedInputBuffer = (TimedInputBuffer)availableInputBuffers.pollFirst();
        return dequeuedInputBuffer;
    }

    @Override
    public SubtitleOutputBuffer dequeueOutputBuffer() {
        // With no free output buffer, queued inputs also stay undecoded until some output buffer
        // is released.
        if (availableOutputBuffers.isEmpty()) {
            return null;
        }
        // Takes inputs in time order while they are due. For example, with playback at 5000 and
        // inputs at 3000 and 7000, only the 3000 input is taken in this call.
        while (!queuedInputBuffers.isEmpty() && ((TimedInputBuffer) NullChecks.castNonNull(queuedInputBuffers.peek())).timeUs <= playbackPositionUs) {
            TimedInputBuffer timedInputBuffer = (TimedInputBuffer) NullChecks.castNonNull(queuedInputBuffers.poll());
            // End of stream sorts after every other input, so it is reached only once all earlier
            // due inputs are gone. It yields an empty output buffer carrying the flag.
            if (timedInputBuffer.isEndOfStream()) {
                SubtitleOutputBuffer outputBuffer = (SubtitleOutputBuffer) NullChecks.castNonNull(availableOutputBuffers.pollFirst());
                // 4 is the end-of-stream flag
                outputBuffer.addFlag(4);
                recycleInputBuffer(timedInputBuffer);
                return outputBuffer;
            }
            decodeInputBuffer(timedInputBuffer);
            // If the subclass reports no output, the input is recycled and the loop goes on to the
            // next due input.
            if (hasSubtitleOutput()) {
                Subtitle subtitle = createSubtitle();
                SubtitleOutputBuffer subtitleOutputBuffer = (SubtitleOutputBuffer) NullChecks.castNonNull(availableOutputBuffers.pollFirst());
                // The output is timed at the input's timeUs.
                subtitleOutputBuffer.setContent(timedInputBuffer.timeUs, subtitle, Long.MAX_VALUE);
                recycleInputBuffer(timedInputBuffer);
                return subtitleOutputBuffer;
            }
            recycleInputBuffer(timedInputBuffer);
        }
        // Also reached when inputs remain but none is due yet.
        return null;
    }

    /**
     * Lets a subclass take a pooled output buffer itself; returns null when none is free.
     */
    protected final SubtitleOutputBuffer takeAvailableOutputBuffer() {
        return (SubtitleOutputBuffer) availableOutputBuffers.pollFirst();
    }

    protected final long getPlaybackPositionUs() {
        return playbackPositionUs;
    }

    public void queueInputBufferInternal(SubtitleInputBuffer inputBuffer) {
        // Only the buffer last handed out by dequeueInputBuffer may be queued.
        Assertions.checkArgument(inputBuffer == dequeuedInputBuffer);
        TimedInputBuffer timedInputBuffer = (TimedInputBuffer) inputBuffer;
        // With no start time set, every input is kept. Otherwise earlier inputs are dropped: a
        // start of 1000 drops an input at 900 and keeps one at 1000.
        if (outputStartTimeUs == -9223372036854775807L || timedInputBuffer.timeUs >= outputStartTimeUs) {
            timedInputBuffer.sequenceNumber = nextSequenceNumber++;
            queuedInputBuffers.add(timedInputBuffer);
        } else {
            recycleInputBuffer(timedInputBuffer);
        }
        // Cleared on both paths, so the next dequeueInputBuffer is allowed.
        dequeuedInputBuffer = null;
    }

    protected void recycleOutputBuffer(SubtitleOutputBuffer outputBuffer) {
        outputBuffer.clear();
        availableOutputBuffers.add(outputBuffer);
    }

    /**
     * Output buffer that, on release, hands itself to the callback given at construction.
     */
    private static final class CallbackOutputBuffer extends SubtitleOutputBuffer {
        private ReleaseCallback releaseCallback;

        public CallbackOutputBuffer(ReleaseCallback releaseCallback) {
            this.releaseCallback = releaseCallback;
        }

        @Override
        public final void release() {
            releaseCallback.releaseOutputBuffer(this);
        }
    }

    private static final class TimedInputBuffer extends SubtitleInputBuffer implements Comparable {
        private long sequenceNumber;

        /**
         * Orders end of stream after everything else, then by timeUs, then by sequenceNumber. Only
         * the sign of the long difference is returned, so large gaps still map to 1 or -1. For
         * example, times 2000 and 1000 give 1.
         */
        public int compareTo(TimedInputBuffer timedInputBuffer) {
            if (isEndOfStream() != timedInputBuffer.isEndOfStream()) {
                return isEndOfStream() ? 1 : -1;
            }
            long delta = timeUs - timedInputBuffer.timeUs;
            if (delta == 0) {
                delta = sequenceNumber - timedInputBuffer.sequenceNumber;
                if (delta == 0) {
                    return 0;
                }
            }
            return delta > 0 ? 1 : -1;
        }

        @Override
        public int compareTo(Object obj) {
            return compareTo((TimedInputBuffer) obj);
        }
    }
}
