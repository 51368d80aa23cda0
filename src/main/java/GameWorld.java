import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The game's own canvas and loop, and the world state that every GameScreen reads. The MIDlet
 * creates it once the splash has run, so its streams (GameScreen.getResource) and its clock
 * (GameScreen.getTime) are live from then on.
 */
public final class GameWorld extends Canvas implements Runnable {
    /** Milliseconds per frame, the same as the splash. */
    public static final int FRAME_MS = 64;

    /** Keys held down now, and keys newly pressed since the last frame: bit n = keypad digit n. */
    public static int keysHeld;
    public static int keysPressed;
    public static final int KEY_UP = 0x400;
    public static final int KEY_DOWN = 0x800;
    public static final int KEY_LEFT = 0x1000;
    public static final int KEY_RIGHT = 0x2000;
    public static final int KEY_FIRE = 0x4000;
    /** The weapon switch, on '#'. */
    public static final int KEY_WEAPON = 0x8000;

    /** Game state that SpriteSheet's text drawing tests (9 and 10 draw glyphs in the system font). */
    public static int state;
    public static int[] stateData = new int[1];

    private static boolean running;
    private static boolean paused;
    private static Thread thread;

    /** The archive that openArchive loaded, and the number of its entries. */
    private static byte[] archive;
    private static int entryCount;

    public GameWorld() {
        setFullScreenMode(true);
        SoundPlayer.loadSounds(true);
        SoundPlayer.loadSounds(false);
        new Thread(new SoundPlayer()).start();
    }

    /** Makes this canvas current and runs its loop. */
    public void resumeGame() {
        paused = false;
        Display.getDisplay(Gloft13_2.instance).setCurrent(this);
        if (thread == null || !thread.isAlive()) {
            running = true;
            thread = new Thread(this);
            thread.start();
        }
    }

    public static void pauseGame() {
        paused = true;
        SoundPlayer.stopPlayer();
    }

    public static void stopGame() {
        running = false;
        SoundPlayer.stopPlayer();
        SoundPlayer.stop();
    }

    public static boolean isPaused() {
        return paused;
    }

    public static void setPaused(boolean value) {
        paused = value;
    }

    public void run() {
        while (running) {
            long start = GameScreen.getTime();
            if (!paused) {
                repaint();
                serviceRepaints();
                // a press counts for one frame only
                keysPressed = 0;
            }
            long spent = GameScreen.getTime() - start;
            try {
                Thread.sleep(spent < FRAME_MS ? FRAME_MS - spent : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    public void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    /** The bit of a key code, or 0 for a key that the game does not use. */
    private int keyBit(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 1 << (keyCode - KEY_NUM0);
        }
        if (keyCode == KEY_POUND) {
            return KEY_WEAPON;
        }
        switch (getGameAction(keyCode)) {
        case UP:
            return KEY_UP;
        case DOWN:
            return KEY_DOWN;
        case LEFT:
            return KEY_LEFT;
        case RIGHT:
            return KEY_RIGHT;
        case FIRE:
            return KEY_FIRE;
        }
        return 0;
    }

    protected void keyPressed(int keyCode) {
        int bit = keyBit(keyCode);
        keysHeld |= bit;
        keysPressed |= bit;
    }

    protected void keyReleased(int keyCode) {
        keysHeld &= ~keyBit(keyCode);
    }

    public static void playSound(int id) {
        SoundPlayer.requestTrack(id);
    }

    /**
     * Loads an archive: a short entry count n, then n + 1 int offsets from the start of the
     * file, entry i being the bytes from offset i to offset i + 1 (none: a missing entry). With
     * packed set, the whole file is LZMA data to unpack first.
     */
    public static void openArchive(String name, boolean packed) {
        closeArchive();
        try {
            InputStream in = GameScreen.getResource(GameWorld.class, name);
            if (in == null) {
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            archive = out.toByteArray();
            if (packed) {
                archive = SpriteSheet.decompress(archive);
            }
            entryCount = readShort(archive, 0);
        } catch (Exception e) {
            e.printStackTrace();
            closeArchive();
        }
    }

    /** Entry index of the open archive, LZMA-unpacked when packed is set; null when missing. */
    public static byte[] readEntry(int index, boolean packed) {
        if (archive == null || index < 0 || index >= entryCount) {
            return null;
        }
        int start = readInt(archive, 2 + 4 * index);
        int end = readInt(archive, 2 + 4 * index + 4);
        if (end <= start) {
            return null;
        }
        byte[] entry = new byte[end - start];
        System.arraycopy(archive, start, entry, 0, entry.length);
        return packed ? SpriteSheet.decompress(entry) : entry;
    }

    public static void closeArchive() {
        archive = null;
        entryCount = 0;
    }

    /** Little-endian, as SpriteSheet's own inline reads are. */
    public static short readShort(byte[] data, int pos) {
        return (short) ((data[pos] & 0xFF) | (data[pos + 1] << 8));
    }

    public static int readInt(byte[] data, int pos) {
        return (readShort(data, pos) & 0xFFFF) | (readShort(data, pos + 2) << 16);
    }

    /** A rectangle frame of at most 1x1 pixel: one pixel in the current colour. */
    public static void drawMarker(Graphics g, int part, int module, int x, int y) {
        g.fillRect(x, y, 1, 1);
    }
}
