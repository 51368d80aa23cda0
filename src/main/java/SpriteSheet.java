/*
 * Loads a packed sprite bank from a byte array and draws it with MIDP Graphics. load parses frames
 * (outlined or filled rectangles and paletted images), part rectangles, modules, frame records and
 * sequences, then image data in one of two layouts: one encoded sheet image rebuilt per palette,
 * or per-frame compressed pixels that decodeFrameColors expands on demand. Drawing descends from a
 * sequence entry (drawFrame) to a module (drawModule), its parts (drawPart, which may recurse into
 * nested modules) and one frame (drawFrameImage), and each level XORs its own flip bits into the
 * caller's. Decoded frames can be cached per palette through cacheFrames, and the same instance
 * renders text using module 0's parts as glyphs or the system font. load must run before any
 * drawing or setFrameMap call, and decompress is a separate LZMA-style decoder over static state.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The static fields are shared by every instance: text range, measured size and cursor, glyph map,
 * alpha flag, decode buffer and decompressor state. A text or decode call on one sheet therefore
 * affects the next call on any other.
 */
public final class SpriteSheet {

    // ===== Text layout shared statics =====
    public static int[] lineBreaks = new int[100];
    public static int textStart = -1;  // start index of the text range to draw (-1 = start from the beginning)
    public static int textEnd = -1;    // end index (exclusive); -1 = to end of string
    public static int textWidth, textHeight;  // size of the last measured text
    public static int cursorX, cursorY;       // pen position after the last drawn character
    public static int clipStart = -1;  // -1 = no clipping range limit
    public static int clipEnd = -1;    // -1 = no clipping range limit
    /**
     * Maps a character code to a part index of module 0 for glyph text. mapChar indexes it by char
     * code, so it must be assigned before glyph text is measured or drawn and must cover every
     * ASCII code that reaches mapChar.
     */
    public static byte[] charMap;
    // ===== Text rendering partial state =====
    public int lineSpacing;  // extra space between lines
    public int flags;  // format flags read by load

    // ===== Part and module currently being drawn =====
    public static int currentPart;    // current part index
    public static int currentModule;  // current module index
    /**
     * Indexed by the low three flip bits (1 horizontal mirror, 2 vertical mirror, 4 rotated) and
     * yields the MIDP Sprite transform constant for drawRegion, e.g. flip 1 gives 2 (TRANS_MIRROR)
     * and flip 3 gives 3 (TRANS_ROT180).
     */
    public static final int[] transforms = new int[]{0, 2, 1, 3, 5, 7, 4, 6};
    /**
     * Only ever set to true, by decodeFrameColors when a pixel's alpha byte is not 0xFF; once set,
     * every image createFrameImage makes afterwards is created with alpha processing on.
     */
    public static boolean hasAlpha = false;
    /**
     * Number of palettes in per-frame mode or of sheet images in sheet mode; it sizes images,
     * paletteBlocks and the first dimension of cachedImages.
     */
    public int imageCount;
    public int paletteColorCount;
    /**
     * Sheet mode only: one block of paletteColorCount*3+4 bytes per image, copied into pixelData
     * by loadImages before each createImage.
     */
    public byte[] paletteBlocks;
    /**
     * In sheet mode this holds the encoded sheet image bytes; otherwise it holds every frame's
     * compressed pixels back to back, located through dataOffsets.
     */
    public byte[] pixelData;
    public int imageDataSize;
    /**
     * Selects the palette (per-frame mode) or sheet image (sheet mode) used for drawing and
     * decoding; text control code 1 changes it for the length of one text call.
     */
    public int currentPalette;
    /**
     * While true, digits and '?' in glyph text are drawn with the system font; while false they
     * are looked up through charMap like other ASCII characters.
     */
    public static boolean digitsInSystemFont = true;
    public Image[] images;
    public Image[][] cachedImages;
    /**
     * System face, plain style, small size in MIDP Font constants; fontHeight is read once from it
     * and serves as the line height in every text routine.
     */
    public static Font font = Font.getFont(0, 0, 8);
    public static int fontHeight = font.getHeight();
    /**
     * Number of frames; it sizes every per-frame array and each row of cachedImages and frameMaps.
     */
    public int frameCount;
    /**
     * 0 for an image frame, 1 for an outlined rectangle and 2 for a filled rectangle; rectangle
     * frames take their colour from frameColors.
     */
    public byte[] frameTypes;
    public int[] dataOffsets;
    /**
     * Top-left of each frame inside the sheet image, read only when flag 0x20 is set and treated
     * as unsigned 16-bit values when drawn.
     */
    public short[] srcX;
    public short[] srcY;
    public byte[] frameWidths;
    public byte[] frameHeights;
    public int[] frameColors;
    public byte[] modulePartCounts;
    public short[] modulePartStarts;
    public byte[] partRects;
    public byte[] moduleBounds;
    public byte[] frameRecords;
    /**
     * Per sequence id, the number of 5-byte frame records and the index of the first one;
     * getFrameDuration, computeFrameQuad and drawFrame address record sequenceStarts[id] + index.
     */
    public byte[] sequenceLengths;
    public short[] sequenceStarts;
    /**
     * Selects the unpacking mode used by decodeFrameColors; read only in per-frame mode.
     */
    public short compression;
    /**
     * For compression -1, the low bits of each byte that select the colour; the remaining high
     * bits hold the run length minus one.
     */
    public int paletteMask;
    /**
     * For compression 25840, the same index mask as paletteMask, with symbolShift giving how far
     * to shift to reach the run length.
     */
    public int symbolMask;
    public int symbolShift;
    /**
     * Colour tables as ARGB ints, one per palette slot; created with 8 slots, so imageCount must
     * not exceed 8 in per-frame mode.
     */
    public int[][] palettes;
    /**
     * Up to 10 frame remap tables filled by setFrameMap; activeMap picks one, and -1 leaves frame
     * indices unchanged.
     */
    public int[][] frameMaps;
    public int activeMap;
    /**
     * When true, drawFrameImage builds an Image for an uncached frame on first draw and caches it
     * under the current palette, instead of decoding to RGB on every draw.
     */
    public boolean lazyImages = false;
    /**
     * Shared decode target returned by decodeFrameColors; with 7168 entries a frame's width times
     * height must fit, e.g. 84x84 = 7056 does while 90x80 = 7200 does not. The next decode
     * overwrites it.
     */
    public static int[] pixelBuffer = new int[7168];

    // ===== Range decoder state =====
    public static short[] probs;
    public static byte[] inputBuffer;
    public static int inputPos;
    /**
     * Range decoder code and range, kept in longs so they behave as unsigned 32-bit values; a byte
     * is shifted in whenever the range drops below 2^24, which keeps both under 2^32.
     */
    public static long rangeCode;
    public static long rangeSize;

    /**
     * Fields follow in a fixed order after two skipped bytes at pos: flags, frames, part
     * rectangles, modules, frame records, sequences, then image data whose layout depends on flag
     * 0x20000000. Any exception, such as reading past the array, is printed and leaves whatever
     * fields were parsed so far in place.
     */
    public final void load(byte[] data, int pos) {
        int module;
        int i;
        int nextPos;
        try {
            System.gc();
            int readPos = pos + 2;
            this.flags = GameWorld.readInt(data, readPos);
            readPos += 4;
            this.frameCount = GameWorld.readShort(data, readPos);
            readPos += 2;
            if (this.frameCount > 0) {
            	// Sheet source positions are allocated and read only when flag 0x20 is set.
            	if((this.flags & 0x20) != 0)
            	{
            		this.srcX = new short[this.frameCount];
            		this.srcY = new short[this.frameCount];
            	}
            	this.frameWidths = new byte[this.frameCount];
            	this.frameHeights = new byte[this.frameCount];
                this.frameTypes = new byte[this.frameCount];
                this.frameColors = new int[this.frameCount];
                for (i = 0; i < this.frameCount; i++) {
                    // The first byte is only peeked: 255 and 254 introduce rectangle frames
                    // carrying a 4-byte colour, while any other value is left unread and becomes
                    // the start of the image frame's fields (srcX with flag 0x20, otherwise the
                    // width byte).
                    if ((data[readPos] & 255) == 255) {
                        readPos += 1;
                        this.frameTypes[i] = (byte)1;
                        // The colour is little-endian, e.g. bytes 00 80 FF 00 give 0x00FF8000.
                        this.frameColors[i] = (255 & data[readPos]) + ((255 & data[readPos + 1]) << 8) + ((255 & data[readPos + 2]) << 16) + ((255 & data[readPos + 3]) << 24);
                        readPos += 4;
                    } else if ((data[readPos] & 255) == 254) {
                        readPos += 1;
                        this.frameTypes[i] = (byte)2;
                        this.frameColors[i] = (255 & data[readPos]) + ((255 & data[readPos + 1]) << 8) + ((255 & data[readPos + 2]) << 16) + ((255 & data[readPos + 3]) << 24);
                        readPos += 4;
                    } else {
                    	if((this.flags & 0x20) != 0)
                    	{
                    		this.srcX[i] = GameWorld.readShort(data, readPos);
                    		readPos += 2;
                    		this.srcY[i] = GameWorld.readShort(data, readPos);
                    		readPos += 2;
                    	}
                        this.frameTypes[i] = (byte)0;
                    }
                    // Width and height bytes follow for every frame type and are read back as
                    // unsigned, so sizes run from 0 to 255.
                    nextPos = readPos + 1;
                    this.frameWidths[i] = data[readPos];
                    readPos = nextPos + 1;
                    this.frameHeights[i] = data[nextPos];
                }
            }
            // Part rectangles: dataSize entries of 4 bytes, read by drawPart as frame or module
            // low byte, signed x and y offsets, and a flag byte whose bits 6-7 extend the index,
            // bit 4 marks a nested module, bit 2 a rotated frame, and bits 0-3 are XORed into the
            // flip.
            short dataSize = GameWorld.readShort(data, readPos);
            readPos += 2;
            if (dataSize > 0) {
                this.partRects = new byte[(dataSize << 2)];
                System.arraycopy(data, readPos, this.partRects, 0, this.partRects.length);
                readPos += this.partRects.length;
            }
            // Per module: a part count byte and a start short into partRects. Then come 4 bound
            // bytes per module (signed x and y, unsigned width and height), read by
            // computeModuleQuad.
            short moduleCount = GameWorld.readShort(data, readPos);
            readPos += 2;
            if (moduleCount > 0) {
                this.modulePartCounts = new byte[moduleCount];
                this.modulePartStarts = new short[moduleCount];
                for (module = 0; module < moduleCount; module++) {
                    nextPos = readPos + 1;
                    this.modulePartCounts[module] = data[readPos];
                    readPos = nextPos + 1;
                    this.modulePartStarts[module] = GameWorld.readShort(data, readPos);
                    readPos += 2;
                }
                // Bounds are read after all count and start pairs, so module m's four bound bytes
                // sit at index 4*m.
                int boundsSize = moduleCount << 2;
                this.moduleBounds = new byte[boundsSize];
                for (i = 0; i < boundsSize; i++) {
                    nextPos = readPos + 1;
                    this.moduleBounds[i] = data[readPos];
                    readPos = nextPos;
                }
            }
            // Frame records are 5 bytes: module index low byte, a byte read by getFrameDuration,
            // signed x and y offsets, and a flag byte. Its bits 6-7 extend the module index and
            // bits 0-3 are XORed into the flip.
            dataSize = GameWorld.readShort(data, readPos);
            readPos += 2;
            if (dataSize > 0) {
                this.frameRecords = new byte[(dataSize * 5)];
                System.arraycopy(data, readPos, this.frameRecords, 0, this.frameRecords.length);
                readPos += this.frameRecords.length;
            }
            // Sequences: a length byte and a start short each, 3 bytes per sequence.
            dataSize = GameWorld.readShort(data, readPos);
            readPos += 2;
            if (dataSize > 0) {
                this.sequenceLengths = new byte[dataSize];
                this.sequenceStarts = new short[dataSize];
                for (i = 0; i < dataSize; i++) {
                	this.sequenceLengths[i] = data[readPos];
                    readPos++;
                    this.sequenceStarts[i] = GameWorld.readShort(data, readPos);
                    readPos += 2;
                }
            }
            // With no frames, nothing after the sequences is read.
            if (this.frameCount <= 0) {
                System.gc();
            } else if ((this.flags & 0x20000000) != 0) {
                // Sheet mode starts with a 16-bit little-endian size, e.g. bytes 34 12 give 0x1234
                // = 4660, followed by that many bytes of encoded image kept whole in pixelData.
                this.imageDataSize = (data[readPos] & 255);
                readPos++;

                this.imageDataSize += ((data[readPos] & 255) << 8);
                readPos++;
                this.pixelData = new byte[this.imageDataSize];
                System.arraycopy(data, readPos, this.pixelData, 0, this.imageDataSize);

                readPos += this.imageDataSize;
                nextPos = readPos + 1;
                this.imageCount = data[readPos] & 255;
                readPos = nextPos;
                this.images = new Image[this.imageCount];
                nextPos = readPos + 1;
                this.paletteColorCount = data[readPos] & 255;

                // A colour count byte of 0 is taken as 256 colours.
                if(this.paletteColorCount == 0)
                	this.paletteColorCount = 256;
                i = nextPos;

                // Each image has a block of len1 = colors*3+4 bytes followed by len2 = colors+4
                // bytes, so 16 colours give 52 + 20 = 72 bytes per image. The first image's len2
                // block is written once into pixelData at a fixed offset past its len1 region, and
                // only the len1 blocks are kept in paletteBlocks for loadImages to swap in.
                int len1 = (this.paletteColorCount * 3) + 4;
                int len2 = this.paletteColorCount + 4;
                System.arraycopy(data, i + len1, this.pixelData, 41 + len1 + 8, len2);
                this.paletteBlocks = new byte[(this.imageCount * len1)];

                for (int j = 0; j < this.imageCount; j++) {
                    System.arraycopy(data, i + (len1 + len2) * j, this.paletteBlocks, j * len1, len1);
                }
                // Sheet images are not built here; loadImages builds them when cacheFrames is
                // called.
                this.frameMaps = new int[10][];

                this.activeMap = -1;
            } else {
                // Per-frame mode: palette format, palette count and colour count, then imageCount
                // palettes of colorCount entries each.
                short paletteFormat = GameWorld.readShort(data, readPos);
                readPos += 2;
                nextPos = readPos + 1;
                this.imageCount = data[readPos] & 255;
                readPos = nextPos + 1;
                int colorCount = data[nextPos] & 255;
                this.palettes = new int[8][];
                for (i = 0; i < this.imageCount; i++) {
                    this.palettes[i] = new int[colorCount];
                    switch (paletteFormat) {
                        // Format -30584 stores each colour as a full 4-byte int; any format other
                        // than the two handled cases reads no colour bytes and leaves every
                        // palette entry 0.
                        case -30584:
                            for (int j = 0; j < colorCount; j++) {
                                this.palettes[i][j] = GameWorld.readInt(data, readPos);
                                readPos += 4;
                            }
                            break;
                        case 17476:
                            // 4-bit ARGB expanded to 8 bits per channel
                            for (int j = 0; j < colorCount; j++) {
                                short c = GameWorld.readShort(data, readPos);
                                readPos += 2;
                                // Each 4-bit channel is copied into both nibbles of its byte, e.g.
                                // 0x1234 becomes 0x11223344 and 0xF0A5 becomes 0xFF00AA55; the
                                // sign extension of c is masked away.
                                int alphaHigh = (c & 61440) << 16;
                                int alphaLow = (c & 61440) << 12;
                                int redHigh = (c & 3840) << 12;
                                int redLow = (c & 3840) << 8;
                                int greenHigh = (c & 240) << 8;
                                int greenLow = (c & 240) << 4;
                                int blueHigh = (c & 15) << 4;
                                int blueLow = c & 15;
                                this.palettes[i][j] = greenHigh | alphaLow | alphaHigh | redLow | redHigh | blueLow | blueHigh | greenLow;
                            }
                            break;
                        default:
                            break;
                    }
                }

                this.compression = GameWorld.readShort(data, readPos);
                readPos += 2;
                // Compression -1 packs colour index and run length into one byte; the mask gets
                // one bit per bit of the highest index, e.g. 16 colours give maxIndex 15, four
                // shifts and mask 15, leaving the top four bits for the run.
                if (this.compression == -1) {
                    this.paletteMask = 1;
                    for (int maxIndex = colorCount - 1; maxIndex != 0; maxIndex >>= 1) {
                        this.paletteMask <<= 1;
                    }
                    this.paletteMask--;
                }
                // Compression 25840 uses the same split and also records the shift, e.g. 8 colours
                // give mask 7 and shift 3.
                if (this.compression == 25840) {
                    this.symbolMask = 1;
                    this.symbolShift = 0;
                    for (int maxIndex = colorCount - 1; maxIndex != 0; maxIndex >>= 1) {
                        this.symbolMask <<= 1;
                        this.symbolShift++;
                    }
                    this.symbolMask--;
                }
                // Two passes over the length-prefixed frame blocks: the first sums lengths into
                // dataOffsets so pixelData can be sized exactly, and the second copies the bytes,
                // e.g. lengths 10 and 6 give offsets 0 and 10 and a 16-byte array.
                if (this.frameCount > 0) {
                    this.dataOffsets = new int[this.frameCount];
                    int totalSize = 0;
                    nextPos = readPos;
                    for (int frameIndex = 0; frameIndex < this.frameCount; frameIndex++) {
                        int len = GameWorld.readShort(data, nextPos);
                        nextPos += 2;
                        this.dataOffsets[frameIndex] = totalSize;
                        nextPos += len;
                        totalSize += len;
                    }
                    this.pixelData =new byte[totalSize];
                    for (int frameIndex = 0; frameIndex < this.frameCount; frameIndex++) {
                        int len = GameWorld.readShort(data, readPos);
                        readPos += 2;
                        System.arraycopy(data, readPos, this.pixelData, this.dataOffsets[frameIndex], len);
                        readPos += len;
                    }
                }
                // activeMap -1 disables remapping until it is set to a slot filled by setFrameMap.
                this.frameMaps = new int[10][];

                this.activeMap = -1;
                System.gc();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After this, decodeFrameColors returns null, so in per-frame mode uncached frames draw
     * nothing and cacheFrames stores nulls, while images already held in cachedImages still draw.
     */
    public final void clearCache() {
        this.pixelData = null;
        this.dataOffsets = null;
        this.palettes = null;
        System.gc();
    }

    /**
     * Returns null for a zero-sized frame or when decodeFrameColors yields nothing (rectangle
     * frame, cleared data, empty palette slot). hasAlpha is read after decoding, so it already
     * reflects this frame's pixels.
     */
    private Image createFrameImage(int frameIndex) {
        int width = this.frameWidths[frameIndex] & 255;
        int height = this.frameHeights[frameIndex] & 255;
        int[] rgb;
        if (width > 0 && height > 0) {
            if ((rgb = decodeFrameColors(frameIndex)) == null) {
                return null;
            }
            return Image.createRGBImage(rgb, width, height, hasAlpha);
        }
        return null;
    }

    /**
     * Builds sheet images by patching palette blocks into the stored image bytes. count 0 decodes
     * image index from pixelData as it stands; a negative index builds every image; otherwise
     * images from index up to (index+count) mod (imageCount+1), exclusive, are built, e.g.
     * imageCount 4, index 1, count 1 builds only image 1. Images already present are kept.
     */
    private void loadImages(int index, int count) {
        int len;
        int max;
        int min;
        if (count == 0) {
            if (this.images[index] == null && this.pixelData != null) {
                this.images[index] = Image.createImage(this.pixelData, 0, this.imageDataSize);
            }
            return;
        }
        len = (this.paletteColorCount * 3) + 4;
        if (index < 0) {
            min = 0;
            max = this.imageCount;
        } else {
            min = index;
            max = (index + count) % (this.imageCount + 1);
        }
        for (int i = min; i < max; i++) {
            if (this.images[i] == null) {
                // swap this palette into the stored PNG before decoding it
                System.arraycopy(this.paletteBlocks, i * len, this.pixelData, 41, len);
                this.images[i] = Image.createImage(this.pixelData, 0, this.imageDataSize);
            }
        }
    }

    /**
     * Fills palette slot targetSlot with images of frames min to max inclusive, where max -1 means
     * the last frame. A non-negative sourceSlot copies references from slot sourceSlot instead of
     * decoding. In sheet mode only image targetSlot is built.
     */
    public final void cacheFrames(int targetSlot, int min, int max, int sourceSlot) {
        // Sheet mode ignores the frame range and the source slot and only builds sheet image
        // targetSlot.
        if ((this.flags & 0x20000000) != 0) {
            loadImages(targetSlot, 1);
            return;
        }
        if (this.frameCount == 0) {
            return;
        }
        if (max == -1) {
            max = this.frameCount - 1;
        }
        // Rows are created lazily, one per palette slot, each with a cell per frame.
        if (this.cachedImages == null) {
            this.cachedImages = new Image[this.imageCount][];
        }
        if (this.cachedImages[targetSlot] == null) {
            this.cachedImages[targetSlot] = new Image[this.frameCount];
        }
        // Copying shares the same Image objects between slots; clearing one slot later only nulls
        // its own cells and leaves the other slot's references intact.
        if (sourceSlot >= 0) {
            for (int i = min; i <= max; i++) {
                this.cachedImages[targetSlot][i] = this.cachedImages[sourceSlot][i];
            }
        } else {
            // currentPalette is switched so decodeFrameColors uses palette targetSlot, and restored
            // afterwards.
            int savedPalette = this.currentPalette;
            this.currentPalette = targetSlot;
            System.gc();
            for (int frame = min; frame <= max; frame++) {
            	// Widths 255 and 254 are skipped; other frames with no image (rectangles, zero
            	// size, missing data) store null, which drawFrameImage treats as uncached.
            	int width = this.frameWidths[frame] & 255;
                if (width != 255 && width != 254) {
                    this.cachedImages[targetSlot][frame] = createFrameImage(frame);
                }
            }
            System.gc();
            this.currentPalette = savedPalette;
        }
        System.gc();
    }

    /**
     * Nulls the cached images of frames min..max (max -1 meaning the last frame) in one palette
     * slot, or in every slot when index is negative; slots never cached are skipped and the rows
     * stay allocated.
     */
    public final void clearCachedFrames(int index, int min, int max) {
        if (this.frameCount == 0) {
            return;
        }
        if (max == -1) {
        	max = this.frameCount - 1;
        }
        if (this.cachedImages == null) {
            return;
        }
        int endSlot = 0;
        int firstSlot = 0;
        if (index < 0) {
            firstSlot = 0;
            endSlot = this.imageCount;
        } else {
            firstSlot = index;
            endSlot = firstSlot + 1;
        }
        for (int j = firstSlot; j < endSlot; j++) {
            if (this.cachedImages[j] != null) {
                for (int k = min; k <= max; k++) {
                    this.cachedImages[j][k] = null;
                }
            }
        }
        System.gc();
    }

    /**
     * Reads byte 1 of the index-th record of sequence id as an unsigned value from 0 to 255.
     */
    public final int getFrameDuration(int id, int index) {
        return this.frameRecords[((this.sequenceStarts[id] + index) * 5) + 1] & 255;
    }

    /**
     * Number of frame records in sequence id, from 0 to 255.
     */
    public final int getSequenceLength(int id) {
        return this.sequenceLengths[id] & 255;
    }

    private int getModulePartCount(int index) {
        return this.modulePartCounts[index] & 255;
    }

    /**
     * Computes the screen box of one sequence entry in 8-bit fixed point by resolving the record's
     * module index and flip and handing them to computeModuleQuad. With flip bit 32 the record's x
     * and y offsets move the origin, added on a mirrored axis and subtracted otherwise; here they
     * are used unscaled.
     */
    public final void computeFrameQuad(int[] corners, int id, int index, int offsetX, int offsetY, int flip, int originX, int originY) {
        int recordOffset = (this.sequenceStarts[id] + index) * 5;
        int moduleLow = this.frameRecords[recordOffset] & 255;
        // Bits 6-7 of the flag byte become bits 8-9 of the module index, e.g. low byte 5 with flag
        // 0x40 gives module 261.
        int moduleIndex = moduleLow | ((this.frameRecords[recordOffset + 4] & 192) << 2);
        if ((flip & 32) != 0) {
            if ((flip & 1) != 0) {
                originX += this.frameRecords[recordOffset + 2];
            } else {
                originX -= this.frameRecords[recordOffset + 2];
            }
            if ((flip & 2) != 0) {
                originY += this.frameRecords[recordOffset + 3];
            } else {
                originY -= this.frameRecords[recordOffset + 3];
            }
        }
        computeModuleQuad(corners, moduleIndex, offsetX, offsetY, flip ^ (this.frameRecords[recordOffset + 4] & 15), originX, originY);
    }

    /**
     * Writes left, top, right and bottom into corners (at least 4 entries) as values shifted left
     * by 8. The module's signed bound is subtracted from the origin, or on a mirrored axis its far
     * edge is added, and the result is taken from the offset. Example: offsetX 0, originX 0, bound
     * x -4, width 8, no flip gives px 4, corners[0] = -1024 and corners[2] = 1024.
     */
    public final void computeModuleQuad(int[] corners, int moduleIndex, int offsetX, int offsetY, int flip, int originX, int originY) {
        int px;
        int py;
        int boundsOffset = moduleIndex << 2;
        int boundX = this.moduleBounds[boundsOffset];
        int boundY = this.moduleBounds[boundsOffset + 1];
        int cw = this.moduleBounds[boundsOffset + 2] & 255;
        int ch = this.moduleBounds[boundsOffset + 3] & 255;
        if ((flip & 1) != 0) {
            px = originX + boundX + cw;
        } else {
            px = originX - boundX;
        }
        if ((flip & 2) != 0) {
            py = originY + boundY + ch;
        } else {
            py = originY - boundY;
        }
        corners[0] = offsetX - (px << 8);
        corners[1] = offsetY - (py << 8);
        corners[2] = corners[0] + (cw << 8);
        corners[3] = corners[1] + (ch << 8);
    }

    /**
     * Box of a bare frame at a fixed-point offset, with width and height shifted left by 8.
     */
    public final void computeFrameBox(int[] corners, int id, int offsetX, int offsetY) {
        corners[0] = offsetX;
        corners[1] = offsetY;
        corners[2] = offsetX + ((this.frameWidths[id] & 255) << 8);
        corners[3] = offsetY + ((this.frameHeights[id] & 255) << 8);
    }

    /**
     * Draws the module of the index-th record of sequence id at offsetX - originX, offsetY -
     * originY, with the caller's flip XORed with the record's low four flag bits. With flip bit 32
     * the record offsets move the origin scaled by 22/16, e.g. an offset of 8 moves it by 11 and
     * -8 by -11.
     */
    public final void drawFrame(Graphics g, int id, int index, int offsetX, int offsetY, int flip, int originX, int originY) {
        int recordOffset = (this.sequenceStarts[id] + index) * 5;
        int moduleLow = this.frameRecords[recordOffset] & 255;
        int moduleIndex = moduleLow | ((this.frameRecords[recordOffset + 4] & 192) << 2);
        if ((flip & 32) != 0) {
            if ((flip & 1) != 0) {
                originX += ((this.frameRecords[recordOffset + 2] * 22) >> 4);
            } else {
                originX -= ((this.frameRecords[recordOffset + 2] * 22) >> 4);
            }
            if ((flip & 2) != 0) {
                originY += ((this.frameRecords[recordOffset + 3] * 22) >> 4);
            } else {
                originY -= ((this.frameRecords[recordOffset + 3] * 22) >> 4);
            }
        }
        drawModule(g, moduleIndex, offsetX - originX, offsetY - originY, flip ^ (this.frameRecords[recordOffset + 4] & 15), originX, originY);
    }

    /**
     * currentModule and currentPart are kept so drawFrameImage can pass them to
     * GameWorld.drawMarker for tiny rectangle frames.
     */
    public final void drawModule(Graphics g, int moduleIndex, int offsetX, int offsetY, int flip, int originX, int originY) {
        // Parts are drawn in stored order, so later parts paint over earlier ones.
        int partCount = this.modulePartCounts[moduleIndex] & 255;
        currentModule = moduleIndex;
        for (int i = 0; i < partCount; i++) {
            currentPart = i;
            drawPart(g, moduleIndex, i, offsetX, offsetY, flip, originX, originY);
        }
    }

    /**
     * Reads part modulePartStarts[moduleIndex] + part. The part's offsets are subtracted on a
     * mirrored axis.
     */
    private void drawPart(Graphics g, int moduleIndex, int part, int x, int y, int flip, int originX, int originY) {
        // Each part takes 4 bytes of partRects. Flag bit 16 marks a nested module drawn through
        // drawModule with the combined flip; otherwise the index names a frame. The part graph
        // must not form a cycle for drawing to end.
        int partOffset = (this.modulePartStarts[moduleIndex] + part) << 2;
        int flag = this.partRects[partOffset + 3] & 255;
        int frameOrModuleLow = this.partRects[partOffset] & 255;
        int frameOrModule = frameOrModuleLow | ((flag & 192) << 2);
        int fx = 0;
        int fy = 0;
        if ((flip & 1) != 0) {
            fx = x - this.partRects[partOffset + 1];
        } else {
            fx = x + this.partRects[partOffset + 1];
        }
        if ((flip & 2) != 0) {
            fy = y - this.partRects[partOffset + 2];
        } else {
            fy = y + this.partRects[partOffset + 2];
        }
        if ((flag & 16) != 0) {
            drawModule(g, frameOrModule, fx, fy, flip ^ (flag & 15), originX, originY);
            return;
        }
        // A rotated frame shows its stored width and height swapped: with exactly one mirror bit
        // the flip moves to the other axis and the position is adjusted by the other dimension;
        // with none or both, each mirrored axis subtracts its own dimension.
        if ((flag & 4) != 0) {
            // rotated part: a single flip turns into the other axis
            if ((flip & 2) != 0 && (flip & 1) == 0) {
                flip = (flip | 1) & ~2;
                fy -= this.frameWidths[frameOrModule] & 255;
            } else if ((flip & 1) != 0 && (flip & 2) == 0) {
                flip = (flip | 2) & ~1;
                fx -= this.frameHeights[frameOrModule] & 255;
            } else {
                if ((flip & 1) != 0) {
                    fx -= this.frameWidths[frameOrModule] & 255;
                }
                if ((flip & 2) != 0) {
                    fy -= this.frameHeights[frameOrModule] & 255;
                }
            }
        } else {
            // Mirroring draws the frame ending at the part position rather than starting there,
            // e.g. a 10-wide frame at x 50 with flip 1 is drawn from x 40.
            if ((flip & 1) != 0) {
                fx -= this.frameWidths[frameOrModule] & 255;
            }
            if ((flip & 2) != 0) {
                fy -= this.frameHeights[frameOrModule] & 255;
            }
        }
        drawFrameImage(g, frameOrModule, fx, fy, flip ^ (flag & 15));
    }

    /**
     * Draws one frame with its top-left at the offset after passing the index through the active
     * remap table. Sheet mode draws a rectangle or a region of the current sheet image. Otherwise
     * frames fully outside the clip are skipped, and the frame is drawn from cache, as a
     * rectangle, from a newly built and cached image, or by decoding to RGB and transforming by
     * hand.
     */
    public final void drawFrameImage(Graphics g, int index, int offsetX, int offsetY, int flip) {
        int i;
        int outPos;
        if (this.activeMap >= 0) {
            index = this.frameMaps[this.activeMap][index];
        }
        // Sheet mode does no clip or size test; when the sheet image for the current palette has
        // not been built, nothing is drawn.
        if ((this.flags & 536870912) != 0) {
            int width = this.frameWidths[index] & 255;
            int height = this.frameHeights[index] & 255;
            if (this.frameTypes[index] != 0) {
                g.setColor(this.frameColors[index]);
                if (this.frameTypes[index] == 1) {
                    g.drawRect(offsetX, offsetY, width, height);
                    return;
                } else {
                    g.fillRect(offsetX, offsetY, width, height);
                    return;
                }
            } else if (this.images[this.currentPalette] != null) {
                int sourceX = this.srcX[index]&0xFFFF;
                int sourceY = this.srcY[index]&0xFFFF;
                // drawRegion with anchor 0 places the top-left of the transformed region at the
                // offset.
                g.drawRegion(this.images[this.currentPalette], sourceX, sourceY, width, height, transforms[flip & 7], offsetX, offsetY, 0);
                return;
            } else {
                return;
            }
        }
        int width = this.frameWidths[index] & 255;
        int height = this.frameHeights[index] & 255;
        if (width > 0 && height > 0) {
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            // Touching edges still pass because the test uses >=, e.g. a frame ending exactly at
            // clipX is drawn.
            if (offsetX + width >= clipX
                    && offsetY + height >= clipY
                    && offsetX < clipX + clipWidth
                    && offsetY < clipY + clipHeight) {
                Image image = null;
                // A non-null cached image for the current palette is drawn without any decoding.
                if (this.cachedImages != null && this.cachedImages[this.currentPalette] != null) {
                    image = this.cachedImages[this.currentPalette][index];
                }
                if (image == null) {
                    if (this.frameTypes[index] != 0) {
                        // A rectangle frame of at most 1x1 is handed to GameWorld.drawMarker
                        // instead, and any exception there is ignored.
                        if (width <= 1 && height <= 1) {
                            try {
                                GameWorld.drawMarker(g, currentPart, currentModule, offsetX, offsetY);
                                return;
                            } catch (Exception e) {
                                return;
                            }
                        }
                        g.setColor(this.frameColors[index]);
                        if (this.frameTypes[index] == 1) {
                            g.drawRect(offsetX, offsetY, width, height);
                            return;
                        } else {
                            g.fillRect(offsetX, offsetY, width, height);
                            return;
                        }
                    } else if (this.lazyImages) {
                        // Built images are stored under the current palette, so each palette gets
                        // its own set.
                        image = createFrameImage(index);
                        if (image == null) {
                            return;
                        }
                        if (this.cachedImages == null) {
                            this.cachedImages = new Image[this.imageCount][];
                        }
                        if (this.cachedImages[this.currentPalette] == null) {
                            this.cachedImages[this.currentPalette] = new Image[this.frameCount];
                        }
                        this.cachedImages[this.currentPalette][index] = image;
                        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transforms[flip & 7], offsetX, offsetY, 0);
                        return;
                    } else {
                    	// rgbData is the shared pixelBuffer and stays valid only until the next
                    	// decode.
                    	int[] rgbData = decodeFrameColors(index);
                    	if(rgbData == null)
                    		return;
                        // The transform is applied by hand for drawRGB. Cases 1-3 mirror rows and
                        // columns; cases 4-7 read the source as width rows of height pixels,
                        // that is transposed.
                        int[] pixels = new int[width * height];
                        // For flip 1, row i is read backwards from index (i+1)*width-1, e.g. width
                        // 3 outputs source 2, 1, 0 for row 0.
                        outPos = 0;
                        switch (flip & 7) {
                            case 0:
                                pixels = rgbData;
                                break;
                            case 1:
                                for (i = 0; i < height; i++) {
                                    int src = (i + 1) * width;
                                    for (int j = 0; j < width; j++) {
                                        src--;
                                        pixels[outPos++] = rgbData[src];
                                    }
                                }
                                break;
                            // Flip 2 copies whole rows bottom-up: output row i comes from source
                            // row height-1-i.
                            case 2:
                                for (i = 0; i < height; i++) {
                                    System.arraycopy(rgbData, ((height - i) - 1) * width, pixels, outPos, width);
                                    outPos += width;
                                }
                                break;
                            // Flip 3 reverses the whole buffer: output row i is source row
                            // height-1-i read backwards.
                            case 3:
                                for (i = 0; i < height; i++) {
                                    int src = (height - i) * width;
                                    for (int j = 0; j < width; j++) {
                                        src--;
                                        pixels[outPos++] = rgbData[src];
                                    }
                                }
                                break;
                            // Flip 4 output (i, j) reads column i of row width-1-j in a buffer
                            // laid out in rows of height pixels.
                            case 4:
                                for (i = 0; i < height; i++) {
                                    for (int j = 0; j < width; j++) {
                                        pixels[outPos++] = rgbData[(((width - 1) - j) * height) + i];
                                    }
                                }
                                break;
                            case 5:
                                for (i = 0; i < height; i++) {
                                    for (int j = 0; j < width; j++) {
                                        pixels[outPos++] = rgbData[(((((width - 1) - j) * height) + height) - 1) - i];
                                    }
                                }
                                break;
                            // Flip 6 is a plain transpose: output (i, j) reads source j*height+i,
                            // e.g. with height 2 output row 0 takes source 0, 2, 4.
                            case 6:
                                for (i = 0; i < height; i++) {
                                    for (int j = 0; j < width; j++) {
                                        pixels[outPos++] = rgbData[(j * height) + i];
                                    }
                                }
                                break;
                            case 7:
                                for (i = 0; i < height; i++) {
                                    for (int j = 0; j < width; j++) {
                                        pixels[outPos++] = rgbData[(j * height) + ((height - 1) - i)];
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        // drawRGB with alpha processing on so translucent palette entries blend;
                        // the scan length equals the width.
                        g.drawRGB(pixels, 0, width, offsetX, offsetY, width, height, true);
                        return;
                    }
                } else {
                    g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transforms[flip & 7], offsetX, offsetY, 0);
                    return;
                }
            } else {
                return;
            }
        } else {
            return;
        }
    }

    /**
     * Expands one image frame's compressed bytes through the current palette into pixelBuffer,
     * width*height entries in row order, and returns that shared buffer. Returns null when decode
     * data was cleared, the frame is a rectangle, or the palette slot is empty.
     */
    private int[] decodeFrameColors(int id) {
        int pixelCount;
        if (this.pixelData == null || this.dataOffsets == null || this.frameTypes[id] != 0) {
            return null;
        }
        int fw = this.frameWidths[id] & 255;
        int fh = this.frameHeights[id] & 255;
        byte[] raw = this.pixelData;
        int pos = this.dataOffsets[id];
        int outPos = 0;
        int size = fw * fh;
        int[] pixels = pixelBuffer;
        int[] pal;
        if ((pal = this.palettes[this.currentPalette]) == null) {
            return null;
        }
        switch (this.compression) {
            // Low bits select the colour and the high bits give the run length minus one; countSh
            // counts the mask's bits, e.g. mask 15 gives 4, so byte 0x35 writes colour 5 four
            // times.
            case -1:
                int countSh = 0;
                while ((this.paletteMask & (1 << countSh)) != 0) {
                    countSh++;
                }
                while (outPos < size) {
                    int idx = raw[pos] & 255;
                    pos++;
                    int color = pal[idx & this.paletteMask];
                    int count = (idx >> countSh) + 1;
                    while (true) {
                        count--;
                        if (count < 0) {
                            break;
                        }
                        pixels[outPos++] = color;
                    }
                    if (!hasAlpha && (color & -16777216) != -16777216) {
                        hasAlpha = true;
                    }
                }
                break;
            // One bit per pixel, most significant first, eight pixels per byte; pixels run on
            // across rows without padding.
            case 512:
                while (outPos < size) {
                    pixels[outPos++] = pal[(raw[pos] >> 7) & 1];
                    pixels[outPos++] = pal[(raw[pos] >> 6) & 1];
                    pixels[outPos++] = pal[(raw[pos] >> 5) & 1];
                    pixels[outPos++] = pal[(raw[pos] >> 4) & 1];
                    pixels[outPos++] = pal[(raw[pos] >> 3) & 1];
                    pixels[outPos++] = pal[(raw[pos] >> 2) & 1];
                    pixels[outPos++] = pal[(raw[pos] >> 1) & 1];
                    pixels[outPos++] = pal[raw[pos] & 1];
                    pos++;
                }
                break;
            // Two bits per pixel, four per byte, highest pair first.
            case 1024:
                while (outPos < size) {
                    pixels[outPos++] = pal[(raw[pos] >> 6) & 3];
                    pixels[outPos++] = pal[(raw[pos] >> 4) & 3];
                    pixels[outPos++] = pal[(raw[pos] >> 2) & 3];
                    pixels[outPos++] = pal[raw[pos] & 3];
                    pos++;
                }
                break;
            // Four bits per pixel, high nibble first.
            case 5632:
                while (outPos < size) {
                    pixels[outPos++] = pal[(raw[pos] >> 4) & 15];
                    pixels[outPos++] = pal[raw[pos] & 15];
                    pos++;
                }
                break;
            // Bytes above 127 start a run of code-128 pixels in the colour indexed by the next
            // byte, e.g. 0x83 0x05 writes colour 5 three times; smaller bytes are a single pixel
            // of that palette index.
            case 10225:
                while (outPos < size) {
                    int code = raw[pos] & 255;
                    pos++;
                    int color;
                    if (code > 127) {
                        color = pal[raw[pos] & 255];
                        pos++;
                        code -= 128;
                        while (true) {
                            int remaining = code;
                            code = remaining - 1;
                            if (remaining <= 0) {
                                break;
                            }
                            pixels[outPos++] = color;
                        }
                    } else {
                        color = pal[code];
                        pixels[outPos++] = color;
                    }
                    if (!hasAlpha && (color & -16777216) != -16777216) {
                        hasAlpha = true;
                    }
                }
                break;
            // One unsigned palette index byte per pixel.
            case 22018:
                while (outPos < size) {
                    pixels[outPos++] = pal[raw[pos] & 255];
                    pos++;
                }
                break;
            // Same run packing as -1 but with the shift computed by load, e.g. mask 7 and shift 3
            // make byte 0x2B write colour 3 six times.
            case 25840:
                while (outPos < size) {
                    int idx = raw[pos] & 255;
                    pos++;
                    int color = pal[idx & this.symbolMask];
                    int count = (idx >> this.symbolShift) + 1;
                    while (true) {
                        count--;
                        if (count >= 0) {
                            pixels[outPos++] = color;
                        } else {
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }

        // Any pixel whose top byte is not 0xFF switches hasAlpha on, checked after every mode.
        pixelCount = fw * fh;
        for (int i = 0; i < pixelCount; i++) {
            if ((pixels[i] & -16777216) != -16777216) {
                hasAlpha = true;
                break;
            }
        }
        return pixels;
    }

    /**
     * Creates remap slot index as the identity on first use, then applies pairs of 16-bit source
     * and target frame indices from data; a pair (3, 7) makes drawFrameImage draw frame 7 wherever
     * frame 3 is asked for while that slot is active. Null data only ensures the slot exists, and
     * later calls add to earlier pairs instead of resetting them.
     */
    public final void setFrameMap(int index, byte[] data) {
        if (this.frameMaps[index] == null) {
            this.frameMaps[index] = new int[this.frameCount];
            for (int i = 0; i < this.frameCount; i++) {
                this.frameMaps[index][i] = i;
            }
        }
        if (data == null) {
            return;
        }
        int pos = 0;
        while (pos < data.length) {
            short from = GameWorld.readShort(data, pos);
            pos += 2;
            short to = GameWorld.readShort(data, pos);
            pos += 2;
            this.frameMaps[index][from] = to;
        }
    }

    /**
     * Measures text for drawOutlinedText over textStart..textEnd into textWidth and textHeight. A
     * space advances by frame 0's width plus the signed spacing in partRects[1], newline closes a
     * line and adds lineSpacing + fontHeight, and other characters use the system font width. Two
     * lines therefore give a height of 2*fontHeight + lineSpacing, and partRects[1] is subtracted
     * once when any width was measured.
     */
    private void measureText(String text)
    {
    	textWidth = 0;
    	textHeight = fontHeight;

    	int lineWidth = 0; //текущая длина одной строки
    	int i = textStart>=0 ? textStart : 0;
    	int end = textEnd>=0 ? textEnd : text.length();

    	for(; i < end; ++i)
    	{
    		char ch = text.charAt(i);
    		if(ch == ' ') //ширина пробела
    			lineWidth += (frameWidths[0] & 255)+partRects[1];
    		else if(ch == '\n')
    		{
    			//поиск самой длинной строки
				if(lineWidth > textWidth)
					textWidth = lineWidth;
				lineWidth = 0;
				textHeight += lineSpacing+fontHeight;
    		}
    		else
    		{
    			//управляющие коды
    			if(ch < ' ')
    			{
    				// Code 1 skips itself and the palette character after it; code 2 skips the
    				// following character and then adds the font width of ch; other codes below
    				// space add nothing.
    				if (ch == 1) {
                        i++;
                        continue;
                    }
                    if (ch != 2) {
                        continue;
                    }
                    i++;
                    text.charAt(i);
    			}
    			lineWidth += font.charWidth(ch);
    		}
    	}

    	if(lineWidth > textWidth)
			textWidth = lineWidth;
    	if(textWidth > 0)
    		textWidth -= partRects[1];
    }

    /**
     * Each character is stamped four times one pixel off in 0x333300 and once in white on top.
     * Anchor bits RIGHT, HCENTER, BOTTOM and VCENTER (mask 43) shift the start by the measured
     * size, e.g. HCENTER with width 41 moves x left by 20. Code 1 sets currentPalette to the next
     * character minus 1 until the call ends, and cursorX and cursorY keep the pen after the last
     * drawn character.
     */
    public final void drawOutlinedText(Graphics g, String text, int x, int y, int anchor) {
		if ((anchor & 43) != 0) {
			measureText(text);
			if ((anchor & Graphics.RIGHT) != 0) {
				x -= textWidth;
			} else if ((anchor & Graphics.HCENTER) != 0) {
				x -= textWidth >> 1;
			}
			if ((anchor & Graphics.BOTTOM) != 0) {
				y -= textHeight;
			} else if ((anchor & Graphics.VCENTER) != 0) {
				y -= textHeight >> 1;
			}
		}
		// penX holds the horizontal pen position and lineY the line's y.
		int penX = x;
		int lineY = y;
		int savedPalette = this.currentPalette;
		int i = textStart >= 0 ? textStart : 0;
		int end = textEnd >= 0 ? textEnd : text.length();
		for (; i < end; i++) {
			char ch = text.charAt(i);
			if (ch == ' ') {
				penX += (this.frameWidths[0] & 255) + this.partRects[1];
			} else if (ch == '\n') {
				penX = x;
				lineY += this.lineSpacing + fontHeight;
			} else {
				if (ch < ' ') {
					if (ch == 1) {
						i++;
						this.currentPalette = text.charAt(i) - 1;
						continue;
					}
					if (ch != 2) {
						continue;
					}
					i++;
					text.charAt(i);
				}
				g.setFont(font);
				g.setColor(3355392);
				g.drawChar(ch, penX + 1, lineY, 0);
				g.drawChar(ch, penX - 1, lineY, 0);
				g.drawChar(ch, penX, lineY + 1, 0);
				g.drawChar(ch, penX, lineY - 1, 0);
				g.setColor(16777215);
				g.drawChar(ch, penX, lineY, 0);
				penX += font.charWidth(ch);
				cursorX = penX;
				cursorY = lineY;
			}
		}
		this.currentPalette = savedPalette;
    }

    /**
     * Sets two pixels of extra space between lines for every text routine of this instance.
     */
    public final void setDefaultSpacing()
    {
    	this.lineSpacing = 2;
    }

    /**
     * Measures glyph text over textStart..textEnd into textWidth and textHeight; '$' breaks a line
     * like newline. ASCII characters other than the listed punctuation (and digits and '?' while
     * digitsInSystemFont) advance by their glyph frame's width minus the part's x offset plus
     * spacing, e.g. width 7, offset 1, spacing 1 gives 7; all others advance by the system font
     * width.
     */
    public final void measureGlyphText(String text) {
        textWidth = 0;
        textHeight = fontHeight;
        int lineWidth = 0;
        int i = textStart >= 0 ? textStart : 0;
        int end = textEnd >= 0 ? textEnd : text.length();
        for (; i < end; i++) {
            int glyph = text.charAt(i);
            char ch = text.charAt(i);
            if (ch == ' ') {
                lineWidth += (this.frameWidths[0] & 255) + this.partRects[1];
            } else if (ch == '$') {
                if (lineWidth > textWidth) {
                    textWidth = lineWidth;
                }
                lineWidth = 0;
                textHeight += this.lineSpacing + fontHeight;
            } else if (ch == '\n') {
                if (lineWidth > textWidth) {
                    textWidth = lineWidth;
                }
                lineWidth = 0;
                textHeight += this.lineSpacing + fontHeight;
            } else {
                if (ch < ' ') {
                    if (ch == 1) {
                        i++;
                        continue;
                    }
                    if (ch != 2) {
                        continue;
                    }
                    i++;
                    // Code 2 replaces ch with the following character without mapping it, so glyph
                    // keeps the value 2.
                    ch = text.charAt(i);
                } else if (ch <= '\u007f' && ch != ',' && ch != '.' && ch != '!'
                        && (('0' > ch || ch > '9') && ch != '?' || !digitsInSystemFont) && ch != ':') {
                    // Reached only for ASCII other than , . ! : and, while digitsInSystemFont is true,
                    // other than digits and '?'. Every other character uses the system font with
                    // glyph 0.
                    glyph = mapChar(glyph);
                } else {
                    // Characters outside the glyph set use part 0 for the lookups below, while
                    // their width comes from the font.
                    glyph = 0;
                }
                // An index beyond module 0's part count falls back to part 0.
                if (glyph >= getModulePartCount(0)) {
                    glyph = 0;
                }
                // glyphs are the parts of module 0
                int frame;
                // A part naming a frame at or beyond frameCount falls back to frame 0 and part 0.
                if ((frame = this.partRects[glyph << 2] & 255) >= this.frameCount) {
                    frame = 0;
                    glyph = 0;
                }
                if (ch <= '\u007f' && ch != ',' && ch != '.' && ch != '!'
                        && (('0' > ch || ch > '9') && ch != '?' || !digitsInSystemFont) && ch != ':') {
                    // In GameWorld.state 9 and 10, glyph characters use the system font instead.
                    if (GameWorld.state != 10 && GameWorld.state != 9) {
                        // Advance is the frame width minus the part's x offset plus the spacing in
                        // partRects[1].
                        lineWidth += (this.frameWidths[frame] & 255) - this.partRects[(glyph << 2) + 1] + this.partRects[1];
                    } else {
                        lineWidth += font.charWidth(ch);
                    }
                } else {
                    lineWidth += font.charWidth(ch);
                }
            }
        }
        if (lineWidth > textWidth) {
            textWidth = lineWidth;
        }
        // Spacing after the last glyph is taken off once, when any width was measured.
        if (textWidth > 0) {
            textWidth -= this.partRects[1];
        }
    }

    /**
     * Draws text using module 0's parts as glyphs, falling back to the system font for characters
     * the glyph test excludes and for all characters while GameWorld.state is 9 or 10; anchoring
     * uses measureGlyphText as drawOutlinedText does. Line breaks only move penX and lineY, and
     * glyphs are drawn at drawY, which stays at y, so multi-line output relies on drawWrappedText
     * drawing each line with its own call.
     */
    public final void drawGlyphText(Graphics g, String text, int x, int y, int anchor) {
        if ((anchor & 43) != 0) {
            measureGlyphText(text);
            if ((anchor & Graphics.RIGHT) != 0) {
                x -= textWidth;
            } else if ((anchor & Graphics.HCENTER) != 0) {
                x -= textWidth >> 1;
            }
            if ((anchor & Graphics.BOTTOM) != 0) {
                y -= textHeight;
            } else if ((anchor & Graphics.VCENTER) != 0) {
                y -= textHeight >> 1;
            }
        }
        int penX = x;
        int lineY = y;
        int drawY = y;
        int savedPalette = this.currentPalette;
        int start = textStart >= 0 ? textStart : 0;
        int end = textEnd >= 0 ? textEnd : text.length();
        g.setFont(font);
        int textColor;
        // textColor comes from the palette active at the start and is used only by the font path
        // in states 9 and 10; palettes 1, 5 and 6 give white, 0xFF0000 and 0xFF6600, any other
        // 0x333300.
        switch (this.currentPalette) {
            case 0:
                textColor = 3355392;
                break;
            case 1:
                textColor = 16777215;
                break;
            case 5:
                textColor = 16711680;
                break;
            case 6:
                textColor = 16737792;
                break;
            default:
                textColor = 3355392;
                break;
        }
        for (int i = start; i < end; i++) {
            int glyph = text.charAt(i);
            char ch = text.charAt(i);
            if (ch == ' ') {
                penX += (this.frameWidths[0] & 255) + this.partRects[1];
            } else if (ch == '$') {
                penX = x;
                lineY += fontHeight + this.lineSpacing;
            } else if (ch == '\n') {
                penX = x;
                lineY += fontHeight + this.lineSpacing;
            } else {
                if (ch < ' ') {
                    if (ch == 1) {
                        i++;
                        this.currentPalette = text.charAt(i) - 1;
                        continue;
                    }
                    if (ch != 2) {
                        continue;
                    }
                    i++;
                    ch = text.charAt(i);
                } else if (ch <= '\u007f' && ch != ',' && ch != '.' && ch != '!'
                        && (('0' > ch || ch > '9') && ch != '?' || !digitsInSystemFont) && ch != ':') {
                    glyph = mapChar(glyph);
                } else {
                    glyph = 0;
                }
                if (glyph >= getModulePartCount(0)) {
                    glyph = 0;
                }
                int frame;
                if ((frame = this.partRects[glyph << 2] & 255) >= this.frameCount) {
                    frame = 0;
                    glyph = 0;
                }
                // '-' is also routed to the font branch here.
                if (ch != '-' && ch <= '\u007f' && ch != ',' && ch != '.' && ch != '!'
                        && (('0' > ch || ch > '9') && ch != '?' || !digitsInSystemFont) && ch != ':') {
                    if (GameWorld.state != 10 && GameWorld.state != 9) {
                        // The glyph is drawn as a part of module 0 with no flip, and the pen
                        // advances by the frame width minus the part's x offset plus spacing.
                        drawPart(g, 0, glyph, penX, drawY, 0, 0, 0);
                        penX += (this.frameWidths[frame] & 255) - this.partRects[(glyph << 2) + 1] + this.partRects[1];
                    } else {
                        g.setColor(textColor);
                        g.drawChar(ch, penX, drawY, 0);
                        penX += font.charWidth(ch);
                    }
                } else {
                    // Font-drawn characters: palette 3 plain 0x333300, palette 1 outlined white,
                    // and palette 5 plain red only in GameWorld.state 6 with stateData[0] 61.
                    // Anything else is outlined white.
                    if (this.currentPalette == 3) {
                        g.setColor(3355392);
                        g.drawChar(ch, penX, drawY, 0);
                    } else if (this.currentPalette == 1) {
                        g.setColor(3355392);
                        g.drawChar(ch, penX + 1, drawY, 0);
                        g.drawChar(ch, penX - 1, drawY, 0);
                        g.drawChar(ch, penX, drawY + 1, 0);
                        g.drawChar(ch, penX, drawY - 1, 0);
                        g.setColor(16777215);
                        g.drawChar(ch, penX, drawY, 0);
                    } else if (this.currentPalette == 5 && GameWorld.state == 6 && GameWorld.stateData[0] == 61) {
                        g.setColor(16711680);
                        g.drawChar(ch, penX, drawY, 0);
                    } else {
                        g.setColor(3355392);
                        g.drawChar(ch, penX + 1, drawY, 0);
                        g.drawChar(ch, penX - 1, drawY, 0);
                        g.drawChar(ch, penX, drawY + 1, 0);
                        g.drawChar(ch, penX, drawY - 1, 0);
                        g.setColor(16777215);
                        g.drawChar(ch, penX, drawY, 0);
                    }
                    penX += font.charWidth(ch);
                }
                cursorX = penX;
                cursorY = lineY;
            }
        }
        this.currentPalette = savedPalette;
    }

    /**
     * Looks up the glyph part for a character code through charMap as an unsigned value from 0 to
     * 255.
     */
    private static int mapChar(int ch) {
        return charMap[ch] & 255;
    }

    /**
     * Breaks text into lines no wider than maxWidth and draws each through drawGlyphText. The
     * first pass measures from lineStart to the current position and adds each measured width to a
     * running total; when the total passes maxWidth a break is recorded, stepping back one
     * character when the current one is '!', '?', ',' or the ideographic full stop. Newline and
     * '$' always break, and the breaks end with the text length.
     */
    public final void drawWrappedText(Graphics g, String text, int x, int y, int maxWidth, int anchor) {
        int lineCount = 0;
        int length = text.length();
        int lineStart = 0;
        int width = 0;
        for (int pos = 0; pos < length; pos++) {
            if (pos <= length - 1) {
                textStart = lineStart;
                if (pos == length - 1) {
                    textEnd = pos + 1;
                } else {
                    textEnd = pos;
                }
                measureGlyphText(text);
                if ((width += textWidth) > maxWidth) {
                    // punctuation is kept with the preceding line
                    if (text.charAt(pos) != '!' && text.charAt(pos) != '\u3002' && text.charAt(pos) != '?'
                            && text.charAt(pos) != ',') {
                        lineBreaks[lineCount++] = lineStart;
                    } else {
                        pos--;
                        lineBreaks[lineCount++] = lineStart - 1;
                    }
                    width = 0;
                }
                // lineStart moves to pos on every step, so the next measurement covers only the
                // characters since the previous one.
                lineStart = pos;
            }
            if (text.charAt(pos) == '\n' || text.charAt(pos) == '$') {
                textStart = lineStart;
                textEnd = pos + 1;
                measureGlyphText(text);
                if (width + textWidth > maxWidth) {
                    lineBreaks[lineCount++] = lineStart;
                }
                // A newline or '$' records a break just before it at pos - 1, after first breaking
                // the pending text if adding it would overflow.
                lineBreaks[lineCount++] = pos - 1;
                lineStart = pos;
                width = 0;
            }
        }
        lineBreaks[lineCount++] = length;
        // textHeight covers all lines, e.g. 3 lines with fontHeight 12 and lineSpacing 2 give 14*2
        // + 12 = 40, and vertical anchors shift y by it before drawing.
        int lineHeight = this.lineSpacing + fontHeight;
        textHeight = lineHeight * (lineCount - 1) + fontHeight;
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= textHeight;
        } else if ((anchor & Graphics.VCENTER) != 0) {
            y -= textHeight >> 1;
        }
        // Each line spans from one past the previous break to one past its own break, clamped to
        // the text and then narrowed by clipStart and clipEnd when set, e.g. clipEnd 5 stops every
        // line at index 5.
        for (int line = 0; line < lineCount; line++) {
            textStart = line > 0 ? lineBreaks[line - 1] + 1 : 0;
            textEnd = line > 0 ? lineBreaks[line] + 1 : lineBreaks[line] + 1;
            if (textEnd > text.length()) {
                textEnd = text.length();
            }
            if (textStart < clipStart && clipStart != -1) {
                textStart = clipStart;
            }
            if (textEnd > clipEnd && clipEnd != -1) {
                textEnd = clipEnd;
            }
            if (textStart == 1) {
                textStart = 0;
            }
            // Vertical anchor bits are dropped (anchor & 13) because y already holds the line's
            // position; horizontal anchors still apply per line.
            drawGlyphText(g, text, x, y + line * lineHeight, anchor & 13);
        }
        // The shared range is reset so later text calls cover whole strings again.
        textStart = -1;
        textEnd = -1;
    }

    /**
     * Decodes numBits equiprobable bits, most significant first, by halving the range and
     * comparing the code, without touching probs; used for the high bits of long match distances.
     */
    private static long decodeDirectBits(int numBits) {
        long result = 0L;
        for (int n = numBits; n > 0; n--) {
            rangeSize >>= 1;
            result <<= 1;
            if (rangeCode >= rangeSize) {
                rangeCode -= rangeSize;
                result |= 1L;
            }
            if (rangeSize < 16777216L) {
                rangeSize <<= 8;
                rangeCode = rangeCode << 8 | inputBuffer[inputPos++] & 255;
            }
        }
        return result & ~0L;
    }

    /**
     * Decodes one bit with the adaptive probability at probs[index], an 11-bit chance of 0. The
     * range splits at (range >> 11) * prob: below it the bit is 0 and the probability moves toward
     * 2048 by 1/32 of the gap, otherwise 1 and it drops by 1/32, e.g. 1024 becomes 1056 after a 0
     * or 992 after a 1.
     */
    private static int decodeBit(int index) {
        int prob = probs[index] & 65535;
        long bound = (rangeSize >> 11) * prob;
        int bit = 0;
        int newProb;
        if (rangeCode < bound) {
            rangeSize = bound;
            newProb = prob + (2048 - prob >> 5);
        } else {
            rangeSize -= bound;
            rangeCode -= bound;
            newProb = prob - (prob >> 5);
            bit = 1;
        }
        if (rangeSize < 16777216L) {
            rangeCode = rangeCode << 8 | inputBuffer[inputPos++] & 255;
            rangeSize <<= 8;
        }
        probs[index] = (short) newProb;
        return bit;
    }

    /**
     * Decodes numBits bits most significant first, walking a binary tree of probabilities rooted
     * at base+1; e.g. 3 bits 1, 0, 1 take symbol 1 to 3, 6 and 13, and 13 - 8 = 5.
     */
    private static int decodeBitTree(int base, int numBits) {
        int symbol = 1;
        for (int n = numBits; n > 0; n--) {
            symbol = symbol + symbol + decodeBit(base + symbol);
        }
        return symbol - (1 << numBits);
    }

    /**
     * Like decodeBitTree, but the bits fill the result least significant first, e.g. bits 1, 0, 1
     * give 1 + 0 + 4 = 5.
     */
    private static int decodeReverseBitTree(int base, int numBits) {
        int index = 1;
        int symbol = 0;
        for (int n = 0; n < numBits; n++) {
            int bit = decodeBit(base + index);
            index = index + index + bit;
            symbol |= bit << n;
        }
        return symbol;
    }

    /**
     * Decodes a match length minus 2 in three tiers: 0-7 and 8-15 from 3-bit trees chosen per
     * posState, or 16-271 from one 8-bit tree; the caller adds 2, giving 2 to 273.
     */
    private static int decodeLength(int base, int posState) {
        if (decodeBit(base + 0) == 0) {
            return decodeBitTree(base + 2 + (posState << 3), 3);
        }
        if (decodeBit(base + 1) == 0) {
            return 8 + decodeBitTree(base + 130 + (posState << 3), 3);
        }
        return 16 + decodeBitTree(base + 258, 8);
    }

    // LZMA-style decompression: 13-byte header (properties, dictionary size, output size)
    public static byte[] decompress(byte[] input) {
        // Decodes into a new array of the size stored in the header and returns null for null
        // input. Probability and range state are static, so calls must not overlap. Each step
        // yields a literal, a repeat of one of the last four distances, or a new match, and
        // matches copy from bytes already written to out.
        int outSize = 0;
        if (input == null) {
            return null;
        }
        inputBuffer = input;
        // Output size is bytes 5 to 8 little-endian, e.g. 00 10 00 00 gives 4096.
        for (int n = 0; n < 4; n++) {
            outSize += (inputBuffer[n + 5] & 255) << n * 8;
        }
        // The properties byte is (pb*5 + lp)*9 + lc; e.g. 93 gives pb 2, lp 0 and lc 3.
        int props = inputBuffer[0] & 255;
        int pb = 0;
        for (; props >= 45; props -= 45) {
            pb++;
        }
        int lp = 0;
        for (; props >= 9; props -= 9) {
            lp++;
        }
        int lc = props;
        if (probs == null) {
            probs = new short[10240];
        }
        byte[] out = new byte[outSize];
        // Literals take 768 probabilities per context, so lc 3 and lp 0 need 1846 + 6144 = 7990
        // entries; lc + lp must stay at most 3 to fit in the 10240 allocated.
        int numProbs = 1846 + (768 << lc + lp);
        // state (0-11) tracks the recent mix of literals and matches and selects probability
        // contexts; rep0 to rep3 are the last four distances, starting at 1.
        int state = 0;
        int prevWasMatch = 0;
        byte prevByte = 0;
        int rep0 = 1;
        int rep1 = 1;
        int rep2 = 1;
        int rep3 = 1;
        int outPos = 0;
        int pbMask = (1 << pb) - 1;
        int lpMask = (1 << lp) - 1;
        for (int n = 0; n < numProbs; n++) {
            probs[n] = 1024;
        }
        // Range decoding starts after the 13-byte header with five bytes of code and a full 32-bit
        // range.
        inputPos = 13;
        rangeCode = 0L;
        rangeSize = 4294967295L;
        for (int n = 0; n < 5; n++) {
            rangeCode = rangeCode << 8 | inputBuffer[inputPos++] & 255;
        }
        while (outPos < outSize) {
            int posState = outPos & pbMask;
            // A 0 bit in the context of state and position means a literal.
            if (decodeBit(0 + (state << 4) + posState) == 0) {
                // The literal context combines the low lp bits of the position with the top lc
                // bits of the previous byte, e.g. lc 3 and previous byte 0xE0 give context 7.
                int litBase = 1846 + 768 * (((outPos & lpMask) << lc) + ((prevByte & 255) >> 8 - lc));
                if (state < 4) {
                    state = 0;
                } else if (state < 10) {
                    state -= 3;
                } else {
                    state -= 6;
                }
                // After a match the literal is decoded against the byte at distance rep0, using
                // separate probabilities while the bits agree; from the first mismatch it
                // continues as a plain literal.
                if (prevWasMatch != 0) {
                    int symbol = 1;
                    int matchByte = out[outPos - rep0] & 255;
                    do {
                        int matchBit = matchByte >> 7 & 1;
                        matchByte <<= 1;
                        int bit = decodeBit(litBase + (1 + matchBit << 8) + symbol);
                        symbol = symbol << 1 | bit;
                        if (matchBit != bit) {
                            for (; symbol < 256; symbol = symbol + symbol | decodeBit(litBase + symbol)) {}
                            break;
                        }
                    } while (symbol < 256);
                    prevByte = (byte) symbol;
                    prevWasMatch = 0;
                } else {
                    int symbol = 1;
                    while ((symbol = symbol + symbol | decodeBit(litBase + symbol)) < 256) {}
                    prevByte = (byte) symbol;
                }
                out[outPos++] = prevByte;
                continue;
            }
            prevWasMatch = 1;
            int len;
            // A 1 bit here selects a repeat of a stored distance; a 0 selects a new match with a
            // fresh distance.
            if (decodeBit(192 + state) == 1) {
                if (decodeBit(204 + state) == 0) {
                    // A 0 bit at this point is a single-byte repeat at distance rep0, which needs
                    // no length.
                    if (decodeBit(240 + (state << 4) + posState) == 0) {
                        state = state < 7 ? 9 : 11;
                        prevByte = out[outPos - rep0];
                        out[outPos++] = prevByte;
                        continue;
                    }
                } else {
                    int dist;
                    // Choosing rep1, rep2 or rep3 moves it to rep0 and shifts the more recent ones
                    // down, keeping the four distances in order of last use.
                    if (decodeBit(216 + state) == 0) {
                        dist = rep1;
                    } else {
                        if (decodeBit(228 + state) == 0) {
                            dist = rep2;
                        } else {
                            dist = rep3;
                            rep3 = rep2;
                        }
                        rep2 = rep1;
                    }
                    rep1 = rep0;
                    rep0 = dist;
                }
                len = decodeLength(1332, posState);
                state = state < 7 ? 8 : 11;
            } else {
                // A new match pushes the old distances down before rep0 is replaced.
                rep3 = rep2;
                rep2 = rep1;
                rep1 = rep0;
                state = state < 7 ? 7 : 10;
                len = decodeLength(818, posState);
                int posSlot;
                // The distance slot comes from a 6-bit tree chosen by length (capped at 3), and
                // slots below 4 are the distance itself. Higher slots give a base plus extra bits,
                // e.g. slot 9 gives 3 extra bits and base 24, covering 24-31; from slot 14 the
                // high extra bits are read directly and the low four from the reverse tree at 802.
                if ((posSlot = decodeBitTree(432 + ((len < 4 ? len : 3) << 6), 6)) >= 4) {
                    int numDirectBits = (posSlot >> 1) - 1;
                    int base = (2 | posSlot & 1) << numDirectBits;
                    if (posSlot < 14) {
                        rep0 = base + decodeReverseBitTree(688 + base - posSlot - 1, numDirectBits);
                    } else {
                        rep0 = (int) (base + (decodeDirectBits(numDirectBits - 4) << 4)) + decodeReverseBitTree(802, 4);
                    }
                } else {
                    rep0 = posSlot;
                }
                // Stored distances are one more than the decoded value, so a decoded 0 copies the
                // byte just written.
                rep0++;
            }
            // end marker
            if (rep0 == 0) {
                // A distance that leaves rep0 at 0 after the increment stops decoding; out keeps
                // the size from the header.
                break;
            }
            // Copies byte by byte so overlapping matches repeat recent output, e.g. distance 1
            // with length 5 writes the last byte five times; the copy stops at outSize.
            len += 2;
            do {
                prevByte = out[outPos - rep0];
                out[outPos++] = prevByte;
            } while (--len > 0 && outPos < outSize);
        }
        return out;
    }
}
