import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends Canvas implements Runnable {
    public int posX;
    public int counter2;
    public int state;

    private static String[] stringTable;
    private int decodeIndex = 0;
    private int frameDelay;
    private long durationMs;
    private static long elapsedMs;

    private static MIDlet midlet;
    private Image buffer;

    private static byte[] data;

    // Expected first byte of a packed payload
    private byte formatVersion = 2;
    private final byte[] cipherState = new byte[256];
    private int cipherI;
    private int cipherJ;

    private int digestA;
    private int digestB;
    private int digestC;
    private int digestD;
    private int digestE;

    private long byteCount;
    private int bufferLength;
    private byte[] blockBuffer;
    private int[] messageWords;

    private static int dataOffset;
    private static byte[] hiddenBytes;
    private static long expected9 = 1502213064;
    private static long expected17 = 219104672;
    private static int expected18 = 286419467;

    // SHA-1 compression of one 64-byte block
    private void processBlock(byte[] block, int offset) {
        int[] w = messageWords;

        for (int i = 0; i < 16; i++) {
            // Words are big-endian. The first byte needs no mask because the shift by 24 pushes
            // out its sign bits.
            w[i] = ( (block[offset] << 24) | ((block[offset+1] & 0xFF) << 16) | ((block[offset+2] & 0xFF) << 8) | (block[offset+3] & 0xFF) );
            offset += 4;
        }

        for (int i = 16; i < 80; i++) {
            int x = (w[i-3] ^ w[i-8] ^ w[i-14] ^ w[i-16]);
            w[i] = (x << 1) | (x >>> 31);
        }


        int a = digestA, b = digestB, c = digestC, d = digestD, e = digestE;
        int i, t;


        for (i = 0; i < 20; i++) {
            t = ((a << 5) | (a >>> 27)) + ((b & c) | ((~b) & d)) + e + w[i] + 1518500249;
            e = d; d = c;
            c = (b << 30) | (b >>> 2);
            b = a; a = t;
        }

        for (; i < 40; i++) {
            t = ((a << 5) | (a >>> 27)) + (b ^ c ^ d) + e + w[i] + 1859775393;
            e = d; d = c;
            c = (b << 30) | (b >>> 2);
            b = a; a = t;
        }

        for (; i < 60; i++) {
            t = ((a << 5) | (a >>> 27)) + ((b & c) | (b & d) | (c & d)) + e + w[i] - 1894007588;
            e = d; d = c;
            c = (b << 30) | (b >>> 2);
            b = a; a = t;
        }

        for (; i < 80; i++) {
            t = ((a << 5) | (a >>> 27)) + (b ^ c ^ d) + e + w[i] - 899497514;
            e = d; d = c;
            c = (b << 30) | (b >>> 2);
            b = a; a = t;
        }


        digestA += a; digestB += b; digestC += c;
        digestD += d; digestE += e;
        byteCount += 512;
    }

    private final void finishDigest(byte[] digest, int offset) {
        byte[] buf = blockBuffer;
        if (buf != null) {
            int i = bufferLength;
            // byteCount counts bits, since each block adds 512, so the buffered bytes are added
            // times 8.
            long bits = byteCount + (i << 3);
            buf[i++] = (byte) 0x80;

            // If the 0x80 byte lands past offset 56, there is no room for the 8-byte length. For
            // example, 60 buffered bytes put i at 61, so an extra zero-padded block is processed
            // first.
            if (i > 56) {
                while (i < 64) buf[i++] = 0;
                processBlock(buf, 0);
                i = 0;
            }

            while (i < 56) buf[i++] = 0;

            writeInt(buf, 56, (int)(bits >> 32));
            writeInt(buf, 60, (int)bits);
            processBlock(buf, 0);

            // Dropping the buffers makes a repeated call only rewrite the stored state, with no
            // second padding. unpack calls initDigest before each new hash.
            blockBuffer = null;
            messageWords = null;
        }
        writeInt(digest, offset, digestA);
        writeInt(digest, offset + 4, digestB);
        writeInt(digest, offset + 8, digestC);
        writeInt(digest, offset + 12, digestD);
        writeInt(digest, offset + 16, digestE);
    }

    private final byte[] digest() {
        byte[] digest = new byte[20];
        finishDigest(digest, 0);
        return digest;
    }

    private final void update(byte[] input, int offset, int length) {
        // A partly filled block is completed first, so whole blocks can then be taken straight
        // from the input.
        if (bufferLength > 0) {
            int gap = 64 - bufferLength;
            if (length >= gap) {
                System.arraycopy(input, offset, blockBuffer, bufferLength, gap);
                processBlock(blockBuffer, 0);
                bufferLength = 0;

                offset += gap;
                length -= gap;
            }
        }

        while (length >= 64) {
            processBlock(input, offset);

            offset += 64;
            length -= 64;
        }



        // Fewer than 64 bytes remain here, and they wait for the next update or finishDigest.
        System.arraycopy(input, offset, blockBuffer, bufferLength, length);
        bufferLength += length;
    }

    public static Displayable currentDisplayable() {

        return Display.getDisplay(midlet).getCurrent() == null ? null : dataOffset < 1 ? null
                : Display.getDisplay(midlet).getCurrent();
    }

    private void incrementShownCount() {
        dataOffset++;
    }

    private static int readInt(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16) | ((data[offset + 2] & 0xFF) << 8)
                | (data[offset + 3] & 0xFF);
    }

    private byte[] unpack(byte[] key, byte[] data) {
        int len = data.length;
        // A payload is one version byte, seven header bytes, then an encrypted body. The body
        // holds an 8-byte length and marker, the content, and a 20-byte SHA-1 tag, so 36 bytes is
        // the minimum.
        if (len < 8 + 28 || data[0] != formatVersion) {
            throw new IllegalArgumentException();
        }

        initDigest();

        update(data, 1, 7);
        update(key, 0, key.length);

        // The cipher key is the SHA-1 of header bytes 1 to 7 followed by the key bytes, so the
        // same key gives a different stream for each header.
        byte[] cryptKey = digest();
        initKey(cryptKey);

        byte[] decrypted = new byte[len - 8];
        crypt(data, 8, decrypted, 0, len - 8);

        initDigest();


        // The tag covers the 8 plain header bytes and then the decrypted bytes before the tag. The
        // hashing order must match how the payload was built.
        update(data, 0, 8);
        update(decrypted, 0, len - 28);
        byte[] digested = digest();

        for (int i = 0; i < 20; i++) {
            if (digested[i] != decrypted[len - 28 + i]) {
                throw new IllegalArgumentException();
            }

        }

        int destLength = readInt(decrypted, 0);
        int destVector = readInt(decrypted, 4);
        byte[] d = new byte[destLength];
        if (destVector == 0xFFFFFFFF) {
            // This copies len - 36 bytes. If the stored length is smaller, arraycopy throws, and
            // loadPayload turns that into null.
            System.arraycopy(decrypted, 8, d, 0, len - (8 + 28));
        } else {
            throw new IllegalArgumentException();
        }
        return d;
    }

    private byte[] loadPayload() {
        try {
            byte[] key = new byte[16];
            System.arraycopy(decodeString("3ee18337").getBytes(), 0, key, 0, 8);
            System.arraycopy(decodeString("71862gf8").getBytes(), 0, key, 8, 8);
            return unpack(key, data);
        } catch (Exception e) {}
        return null;
    }

    private void loadResources() {
        try {
            data = loadPayload();
            int off = 0;

            for (int i = 0; i < stringTable.length; i++) {
                // The first 80 bytes hold four-byte values stored as decimal strings. The image
                // data starts at byte 80.
                stringTable[i] = new StringBuffer().append("").append((data[off] & 0xFF) << 24 | (data[off + 1] & 0xFF) << 16 | ((data[off + 2] & 0xFF) << 8)
                        | (data[off + 3] & 0xFF)).toString();
                off += 4;
            }
            buffer = Image.createImage(data, 80, data.length - 80);
            data = null;
            if (buffer == null) {
                midlet.notifyDestroyed();
            }
        } catch (Exception e) {
            data = null;
            midlet.notifyDestroyed();
        }
    }

    private static final void DrawEffect(Graphics graphics, String param, int i1, int j1) {

        graphics.setColor(0);
        // Four black copies offset by one pixel make an outline under the white text. Anchor 20 is
        // TOP | LEFT.
        graphics.drawString(param, i1, j1 - 1, 20);
        graphics.drawString(param, i1 - 1, j1, 20);
        graphics.drawString(param, i1 + 1, j1, 20);
        graphics.drawString(param, i1, j1 + 1, 20);
        graphics.setColor(0xffffff);
        graphics.drawString(param, i1, j1, 20);
    }

    public void runGame() throws Exception {
        ((Gloft13_2) midlet).initialize();
        ((Gloft13_2) midlet).resumeApp();
    }

    private void tick2() {
    }

    public GameScreen(MIDlet midlet, int key, int pa, int pb, int pk, int pv) {
        frameDelay = 64;
        durationMs = 2048L;
        elapsedMs = 0L;
        // This is set before loadResources, because a failed load calls notifyDestroyed on it.
        this.midlet = midlet;
        loadResources();
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
    }

    // -------------------------------------------------------------------------
    // Game THREAD
    // -------------------------------------------------------------------------

    /** The run method called by the thread */
    public void run() {
        // Each shown frame adds exactly frameDelay, whatever time really passed. 2048 / 64 gives
        // 32 frames, and elapsedMs ends at 2048.
        while (elapsedMs < durationMs) {
            if (!isShown()) {
                continue;
            }

            long tick = System.currentTimeMillis();


            tick2();
            repaint();
            serviceRepaints();

            int delay = (int) (System.currentTimeMillis() - tick);
            if (delay < frameDelay) {
                try {
                    Thread.sleep(frameDelay - delay);
                } catch (Exception e) {}
                elapsedMs += frameDelay;
            } else {
                elapsedMs += frameDelay;
            }
        }
        // This must run before runGame, so paint stops drawing this screen and currentDisplayable
        // stops returning null.
        incrementShownCount();
        try {
            runGame();
        } catch (Exception e) {}
    }

    public void startThread() {
        new Thread(this).start();
    }

    // -------------------------------------------------------------------------
    // Paint
    // -------------------------------------------------------------------------
    public void paint(Graphics g) {
        if (dataOffset < 1) {

            // Each paint call converts at most one table entry, up to 20 in all.
            if (decodeIndex < 20) {
                stringTable[decodeIndex] = decodeString(stringTable[decodeIndex]);
                decodeIndex++;
            }
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xffffff);
            if (buffer != null) {
                g.drawImage(buffer, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            }

            DrawEffect(g, new String(hiddenBytes), 2, 2);
            return;
        }
    }

    public static boolean verifyChecksum18() {
        // This returns true when the value differs. The result depends on elapsedMs, which is 2048
        // after a full splash.
        return expected18 != (hashString(stringTable[18]) - elapsedMs);
    }

    public static boolean verifyChecksum9() {
        return expected9 != (hashString(stringTable[9]) - elapsedMs);
    }

    public static boolean verifyChecksum17() {
        return expected17 != (hashString(stringTable[17]) - elapsedMs);
    }
}
