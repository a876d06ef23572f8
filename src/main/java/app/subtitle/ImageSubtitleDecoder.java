/*
 * Decodes a binary subtitle payload into bitmap cues. parse optionally inflates a zlib stream,
 * then walks segments made of a one-byte type and a two-byte length, feeding palette, bitmap and
 * region segments into a shared DvbParserState. A segment of type 0x80 tries to turn the collected
 * state into one Cue and then resets it. All cues from one call are handed to the consumer
 * together in a single CuesWithTiming. The buffers, inflater and parser state live on the instance
 * and are reused across calls, so calls to parse must not overlap.
 */
package app.subtitle;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.Inflater;

import parser.CuesWithTiming;
import parser.SubtitleParser;

import text.Cue;

import util.Consumer;
import util.ParsableByteArray;
import util.Util;

public final class ImageSubtitleDecoder implements SubtitleParser {
    private final DvbParserState parserState = new DvbParserState();
    private final ParsableByteArray dataBuffer = new ParsableByteArray();
    /**
     * Receives the inflated bytes. After a successful inflate, dataBuffer is reset onto this
     * buffer's array, so the two share data until the next call.
     */
    private final ParsableByteArray inflatedBuffer = new ParsableByteArray();
    /**
     * Created on the first compressed payload and reused for later ones.
     */
    private Inflater inflater;

    /**
     * Reads a 3-byte segment header (the type, then a 2-byte length) and dispatches on the type.
     * Returns a Cue only for type 0x80 when build succeeds, and null otherwise; unknown types are
     * skipped.
     */
    private static Cue parseSegment(
            ParsableByteArray buffer, DvbParserState parserState) {
        int limit = buffer.limit();
        int segmentType = buffer.readUnsignedByte();
        int segmentLength = buffer.readUnsignedShort();
        int segmentEndPosition = buffer.getPosition() + segmentLength;
        Cue cue = null;
        // A segment that runs past the buffer, for example length 20 with only 7 bytes left, moves
        // the position to the limit. The loop in parse then stops and the partial segment is
        // discarded.
        if (segmentEndPosition > limit) {
            buffer.setPosition(limit);
            return null;
        }
        switch (segmentType) {
            case 0x14:
                parserState.parsePaletteSection(buffer, segmentLength);
                break;
            case 0x15:
                parserState.parseBitmapSection(buffer, segmentLength);
                break;
            case 0x16:
                parserState.parseRegionSection(buffer, segmentLength);
                break;
            case 0x80:
                // end of display set: emit the collected image
                cue = parserState.build();
                parserState.reset();
                break;
        }

        // Always resumes at the declared end, so handlers that return early or read fewer bytes
        // than the length still leave the stream aligned on the next header.
        buffer.setPosition(segmentEndPosition);
        return cue;
    }

    // 0x78 is the first byte of a zlib stream
    private void inflateIfCompressed(ParsableByteArray dataBuffer) {
        // Peeks without consuming, so an uncompressed payload starts parsing at its first byte. If
        // maybeInflate returns false, the original bytes are parsed.
        if (dataBuffer.bytesLeft() > 0 && dataBuffer.peekUnsignedByte() == 0x78) {
            if (inflater == null) {
                inflater = new Inflater();
            }
            if (Util.maybeInflate(dataBuffer, inflatedBuffer, inflater)) {
                dataBuffer.reset(inflatedBuffer.getData(), inflatedBuffer.limit());
            }
        }
    }

    @Override
    public int getCueReplacementBehavior() {
        return 2;
    }

    @Override
    public void parse(byte[] data, int offset, int length, SubtitleParser.OutputOptions outputOptions, Consumer<CuesWithTiming> cues) {
        // The limit is offset + length, so bytes after the slice are never read; for example,
        // offset 4 and length 10 read indices 4 to 13.
        dataBuffer.reset(data, length + offset);
        dataBuffer.setPosition(offset);
        inflateIfCompressed(dataBuffer);
        // Clears any display set left unfinished by a previous call, so it cannot merge with this
        // payload.
        parserState.reset();
        ArrayList<Cue> subtitle = new ArrayList<>();
        // Three bytes is the segment header size; a shorter tail cannot hold a segment and is
        // ignored.
        while (dataBuffer.bytesLeft() >= 3) {
            Cue cue = parseSegment(dataBuffer, parserState);
            if (cue != null) {
                subtitle.add(cue);
            }
        }

        cues.accept(new CuesWithTiming(subtitle, -9223372036854775807L, -9223372036854775807L));
    }

    private static final class DvbParserState {
        private final ParsableByteArray objectBuffer = new ParsableByteArray();
        /**
         * Holds ARGB ints and is indexed by an unsigned byte, so every index from 0 to 255 fits.
         */
        private final int[] palette = new int[256];
        private boolean paletteLoaded;
        private int regionWidth;
        private int regionHeight;
        private int regionX;
        private int regionY;
        private int bitmapWidth;
        private int bitmapHeight;

        public DvbParserState() {
        }

        // each palette entry: index, Y, Cr, Cb, alpha
        private void parsePaletteSection(ParsableByteArray segmentData, int segmentDataLength) {
            // A valid length is 2 header bytes plus 5 bytes per entry. Length 12 gives 12 % 5 == 2
            // and 12 / 5 = 2 entries, while 13 is rejected and the previous palette is kept.
            if (segmentDataLength % 5 != 2) {
                return;
            }

            segmentData.skipBytes(2);
            // Indices not listed in this segment stay 0, which is fully transparent.
            Arrays.fill(palette, 0);

            int entryCount = segmentDataLength / 5;

            for (int i = 0; i < entryCount; i++) {
                int index = segmentData.readUnsignedByte();
                int y = segmentData.readUnsignedByte();
                int cr = segmentData.readUnsignedByte();
                int cb = segmentData.readUnsignedByte();
                int alpha = segmentData.readUnsignedByte();

                double yd = (double) y;
                double crd = (double) (cr - 128);
                double cbd = (double) (cb - 128);

                // Example: Y=128, Cr=128, Cb=128 gives r=g=b=128. Y=255 with Cr=255 gives
                // r=255+1.402*127≈433, which is clamped to 255 below.
                int r = (int) (1.402 * crd + yd);
                int g = (int) (yd - 0.34414 * cbd - crd * 0.71414);
                int b = (int) (yd + cbd * 1.772);

                // Alpha goes in the top byte, so alpha 255 with r=g=b=128 yields 0xFF808080.
                palette[index] = (alpha << 24) | (Util.constrainValue(r, 0, 255) << 16) | (Util.constrainValue(g, 0, 255) << 8) | Util.constrainValue(b, 0, 255);
            }

            paletteLoaded = true;
        }

        public Cue build() {
            // Needs non-zero region and bitmap sizes, a loaded palette, and an object buffer that
            // is non-empty and completely filled. A filled buffer has its position equal to its
            // limit, meaning every declared pixel byte has arrived.
            if (regionWidth == 0 || regionHeight == 0 || bitmapWidth == 0 || bitmapHeight == 0
                    || objectBuffer.limit() == 0 || objectBuffer.getPosition() != objectBuffer.limit()
                    || !paletteLoaded) {
                return null;
            }

            // Filling left the position at the end, so decoding starts again from the first byte.
            objectBuffer.setPosition(0);

            int pixelCount = bitmapWidth * bitmapHeight;
            int[] bitmapPixels = new int[pixelCount];
            int nextPixelIndex = 0;

            // run-length decoding of palette indices
            while (nextPixelIndex < pixelCount) {
                int colorIndex = objectBuffer.readUnsignedByte();
                int runEnd;
                // Any non-zero byte is one pixel of that palette colour.
                if (colorIndex != 0) {
                    runEnd = nextPixelIndex + 1;
                    bitmapPixels[nextPixelIndex] = palette[colorIndex];
                } else {
                    int switchBits = objectBuffer.readUnsignedByte();
                    if (switchBits == 0) {
                        // a zero switch byte carries no pixels
                        continue;
                    }
                    // After a zero byte, bit 0x40 picks a 6-bit or 14-bit run length. Bit 0x80
                    // says whether a colour index byte follows; without it, palette[0] is used.
                    // For example, bytes 00 C1 05 03 give length (0x01 << 8) | 0x05 = 261 in
                    // palette[3], and 00 05 gives 5 pixels of palette[0].
                    int runLength = (switchBits & 0x40) == 0
                            ? switchBits & 0x3f
                            : (switchBits & 0x3f) << 8 | objectBuffer.readUnsignedByte();
                    int color = (switchBits & 0x80) == 0 ? palette[0] : palette[objectBuffer.readUnsignedByte()];
                    runEnd = runLength + nextPixelIndex;
                    Arrays.fill(bitmapPixels, nextPixelIndex, runEnd, color);
                }
                nextPixelIndex = runEnd;
            }

            Bitmap bitmap = Bitmap.createBitmap(bitmapPixels, bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

            // Placement is given as fractions of the region. For example, a 1920x1080 region with
            // x=480 and a 960-wide bitmap gives position 0.25 and size 0.5.
            return new Cue.Builder()
                    .setBitmap(bitmap)
                    .setPosition((float) regionX / regionWidth)
                    .setPositionAnchor(0)
                    .setLine((float) regionY / regionHeight, 0)
                    .setLineAnchor(0)
                    .setSize((float) bitmapWidth / regionWidth)
                    .setBitmapHeight((float) bitmapHeight / regionHeight)
                    .build();
        }

        private void parseRegionSection(ParsableByteArray segmentData, int segmentDataLength) {
            // Needs 19 bytes: width and height (4), 11 skipped bytes, then x and y (4).
            if (segmentDataLength < 19) {
                return;
            }

            regionWidth = segmentData.readUnsignedShort();
            regionHeight = segmentData.readUnsignedShort();
            segmentData.skipBytes(11);
            regionX = segmentData.readUnsignedShort();
            regionY = segmentData.readUnsignedShort();
        }

        private void parseBitmapSection(ParsableByteArray segmentData, int segmentDataLength) {
            int i;
            if (segmentDataLength < 4) {
                return;
            }
            segmentData.skipBytes(3);

            int pageId = segmentData.readUnsignedByte();
            // Bit 0x80 of the fourth byte marks a first chunk that carries a size and dimensions
            // header. Without it, the bytes continue the current object.
            boolean hasBitmap = (pageId & 0x80) != 0;
            segmentDataLength -= 4;

            if (hasBitmap) {
                // The header takes 7 bytes: a 3-byte size, then a 2-byte width and a 2-byte
                // height. The size must be at least 4 because it includes those 4 dimension bytes.
                if (segmentDataLength < 7 || (i = segmentData.readUnsignedInt24()) < 4) {
                    return;
                }
                bitmapWidth = segmentData.readUnsignedShort();
                bitmapHeight = segmentData.readUnsignedShort();
                // Resets objectBuffer to hold i - 4 pixel bytes; for example, size 104 leaves room
                // for 100.
                objectBuffer.reset(i - 4);
                segmentDataLength = segmentDataLength - 7;
            }

            int limit;
            int position = objectBuffer.getPosition();
            int capacity = objectBuffer.limit();
            // Copies as much of the remaining segment as still fits and advances the position.
            // With a 100-byte object, a first chunk of 60 bytes and a continuation of 40 reach
            // position 100, which build requires. Bytes beyond the capacity are dropped.
            if (position < capacity && segmentDataLength > 0) {
                limit = Math.min(segmentDataLength, capacity - position);
                segmentData.readBytes(objectBuffer.getData(), position, limit);
                objectBuffer.setPosition(position + limit);
            }
        }

        /**
         * Clears the sizes and the object data and marks the palette unloaded, but keeps the
         * palette values, so a later build still needs a new palette segment.
         */
        public void reset() {
            regionWidth = 0;
            regionHeight = 0;
            regionX = 0;
            regionY = 0;
            bitmapWidth = 0;
            bitmapHeight = 0;
            objectBuffer.reset(0);
            paletteLoaded = false;
        }
    }
}
