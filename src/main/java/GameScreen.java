import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Both a Canvas and a Runnable, and its fields link to other instances of the same type, so one
 * class serves as the screen and as the linked objects it refers to.
 */
public final class GameScreen
extends Canvas
implements Runnable {
    public int posX;
    public int posY;
    public int prevX;
    public int prevY;
    public int energy;
    public int fallTimer;
    public int gravity;
    public int phase;
    public int counter2;
    public int kind;
    public int flags;
    public int groupId;
    public int mode;
    public int direction;
    public int state;
    public int subState;
    public int cooldown;
    public int health;
    public int action;
    public int frameIndex;
    public int combo;
    public boolean active;
    public int layer;
    public Level sprite;
    public int spawnX;
    public int spawnY;
    public int spawnTimer;
    public int[] bounds;
    public int[] stats;
    public GameScreen owner;
    public GameScreen target;
    public GameScreen child;
    public GameScreen childActor;
    public GameScreen companion;
    /**
     * A blank static final must be assigned exactly once in a static initializer; its rows stay
     * writable.
     */
    public static final int[][] ANIM_TABLE;
    public static int[] delayTable;
    public static int[] cosTable;
    public static int[] colliderX;
    public static int[] moveXTable;
    public static int[] angleTable;
    public static int[] cacheX;
    public static int[] cacheY;
    public static int[] offsetTable;
    public static int[] angleTable2;
    public static int[] blinkTicks;
    public static int[] alphaTable;
    public static int[] brightnessTable;
    public static int[] contrastTable;
    /**
     * These shared references stay null until assigned.
     */
    public static GameScreen camera;
    public static GameScreen player;
    public static GameScreen allyPrimary;
    public static GameScreen allySecondary;
    public static GameScreen helpScreen;
    public static GameScreen aboutScreen;
    public static boolean slowMotion;
    public static int tileX;
    public static int tileY;
    public static int sceneTimer;
    public static int shakeTicks;
    public static int pauseTicks;
    public static int lives;
    public static int score;
    public GameScreen leftChild;
    public GameScreen prevScreen;
    private static String[] stringTable;
    private static byte[] data;
    private int decodeIndex = 0;
    private int frameDelay;
    private long durationMs;
    /**
     * Static, so one total is shared by every instance, unlike durationMs.
     */
    private static long elapsedMs;
    private static MIDlet midlet;
    private Image buffer;
    private byte colorDepth = 2;
    /**
     * 256 entries give one slot per unsigned byte value 0 to 255; the array is never replaced but
     * its contents can change.
     */
    private final byte[] keyMap = new byte[256];
    private int px;
    private int py;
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
    /**
     * None of these are final, so they may be reassigned at runtime. Fields with equal values are
     * separate, so changing one leaves the others as they are.
     */
    private static int keyConst0 = 574811753;
    private static long keyConst1 = 673448108;
    private static int keyConst2 = -78982350;
    private static long keyConst3 = -1867857405;
    private static int keyConst4 = 305710423;
    private static long keyConst5 = 1331176088;
    private static int keyConst6 = -520424532;
    private static long keyConst7 = -118896482;
    private static int keyConst8 = 19526;
    private static long expected9 = 1502213064;
    private static int keyConst10 = 219104672;
    private static long keyConst11 = 1335978771;
    private static int keyConst12 = -520424532;
    private static long keyConst13 = 27195529;
    private static int keyConst14 = 673448108;
    private static long keyConst15 = 1335978771;
    private static int keyConst16 = 64435072;
    private static long expected17 = 219104672;
    private static int expected18 = 286419467;
    private static long keyConst19 = 673448108;

}
