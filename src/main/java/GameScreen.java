import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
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
    public SpriteSheet sprite;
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
    public static final int[][] ANIM_TABLE = {
    {1,0,2,2},
    {1,0},
    {0},
    {0},
    {1,0},
    {1,1,0},
    {1,0},
    {1,0},
    {1,2,0,0},
    {1,2,0},
    {4,0,2,2,0,1,2},
    {1,0},
    {2,2,1,0,2},
    {1,0,2,1}};
    /**
     * Has four entries, indices 0 to 3. That equals the length of ANIM_TABLE row 0 but is shorter
     * than rows 10 and 12. An index taken from a longer row is out of range here. The array is
     * public and not final, so another class can replace it outright.
     */
    public static int[] delayTable = {3,3,3,3};
    /**
     * This table and each of the per-index tables that follow, through contrastTable, hold 14
     * entries. That is the same count as the rows of ANIM_TABLE, so one index from 0 to 13 is in
     * range for all of them at once. Adding or removing a row means changing every one of these
     * tables to the same length. Otherwise a lookup at the new index fails only in the shorter
     * tables.
     */
    public static int[] cosTable = {3,5,5,5,10,10,10,10,10,10,10,10,10,10};
    /**
     * Differs from cosTable only at index 4, which holds 5 here and 10 there. The two arrays are
     * separate objects, so changing one never changes the other.
     */
    public static int[] colliderX = {3,5,5,5,5,10,10,10,10,10,10,10,10,10};
    /**
     * Index 8 holds 10, while its neighbours at 4 to 7 and 9 to 13 hold 15. Every value here is 10
     * or 15.
     */
    public static int[] moveXTable = {10,10,10,10,15,15,15,15,10,15,15,15,15,15};
    public static int[] angleTable = {10,10,10,10,15,15,15,15,15,15,15,20,20,20};
    /**
     * Has the same 14 values as angleTable but is a separate array. A write to one leaves the
     * other unchanged, so anything that must stay equal has to be updated in both.
     */
    public static int[] cacheX = {10,10,10,10,15,15,15,15,15,15,15,20,20,20};
    /**
     * Values range from 20 to 35 and are non-decreasing except at index 2 (30) followed by index 3
     * (20). Index 2 therefore stands out from both of its neighbours.
     */
    public static int[] cacheY = {20,20,30,20,30,30,30,30,35,35,35,35,35,35};
    public static int[] offsetTable = {7,7,7,7,7,7,7,7,7,7,7,7,7,7};
    /**
     * offsetTable, angleTable2, blinkTicks, alphaTable and brightnessTable each start as 14 copies
     * of 7. They are five distinct arrays, so a change to one entry in one of them does not carry
     * over to the others.
     */
    public static int[] angleTable2 = {7,7,7,7,7,7,7,7,7,7,7,7,7,7};
    public static int[] blinkTicks = {7,7,7,7,7,7,7,7,7,7,7,7,7,7};
    public static int[] alphaTable = {7,7,7,7,7,7,7,7,7,7,7,7,7,7};
    public static int[] brightnessTable = {7,7,7,7,7,7,7,7,7,7,7,7,7,7};
    /**
     * All 14 entries start at 10. Like the other public tables, it can be replaced or edited from
     * any class while the game runs.
     */
    public static int[] contrastTable = {10,10,10,10,10,10,10,10,10,10,10,10,10,10};
    /**
     * These shared references stay null until assigned.
     */
    public static GameScreen camera;
    public static GameScreen player;
    public static GameScreen allyPrimary;
    public static GameScreen allySecondary;
    public static GameScreen helpScreen;
    public static GameScreen aboutScreen;
    /**
     * Static and public, so one flag serves every GameScreen instance and any class may flip it.
     * It starts false only when the class is first loaded and is not reset by constructing a new
     * screen.
     */
    public static boolean slowMotion = false;
    /**
     * Starts at 0 on class load. As a static int it is shared by all instances and not reset per
     * screen. It wraps to a negative number if incremented past Integer.MAX_VALUE.
     */
    public static int blinkCount = 0;
    /**
     * Static and shared across instances, and starts at 0 only when the class is loaded.
     * Incrementing it past Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
     */
    public static int counter = 0;
    /**
     * One count for the whole class, not per screen, starting at 0 on load. If it is bumped once
     * per frame it wraps negative after 2^31 - 1 increments, so code dividing or taking a
     * remainder with it should allow for a negative value.
     */
    public static int frameCount = 0;
    public static int tileX;
    public static int tileY;
    public static int sceneTimer;
    public static int shakeTicks;
    public static int pauseTicks;
    public static int lives;
    public static int score;
    public GameScreen leftChild;
    public GameScreen prevScreen;
    /**
     * Has 20 slots that start as null. Nothing in this class fills them at load time, so a reader
     * must handle a null entry before calling any String method on it. Indices run from 0 to 19.
     */
    private static String[] stringTable = new String[20];
    /**
     * Holds exactly 2110 bytes. The static block below assigns every index from 0 to 2109 with no
     * gap, so this length and the highest assigned index must change together. If an assignment
     * goes past the end, an ArrayIndexOutOfBoundsException is thrown during class initialization.
     * That surfaces as ExceptionInInitializerError, and GameScreen then cannot be loaded at all.
     */
    private static byte[] data = new byte[2110];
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
    /**
     * Starts at 0 on class load and is static, so it is one position shared by every GameScreen
     * instance rather than one per screen. A new instance does not reset it. Any change made by
     * one screen is seen by the next.
     */
    private static int dataOffset = 0;
    /**
     * Has 18 slots, and the static block assigns all of them, indices 0 to 17. Like data, the
     * array reference is fixed after allocation, but its contents stay writable from inside this
     * class.
     */
    private static byte[] hiddenBytes = new byte[18];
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

    static {
        // Fills data in index order, four bytes per line, ending at index 2109. Each (byte) cast
        // keeps the low eight bits, so any value above 0x7F is stored as a negative number. For
        // example, 0xB3 (179) is held as 179 - 256 = -77. Code that needs the 0 to 255 value has
        // to mask the read with & 0xFF.
        data[0] = (byte) 0x02; data[1] = (byte) 0x23; data[2] = (byte) 0xB3; data[3] = (byte) 0xB5;
        data[4] = (byte) 0x38; data[5] = (byte) 0xCC; data[6] = (byte) 0xA8; data[7] = (byte) 0xF5;
        data[8] = (byte) 0xC2; data[9] = (byte) 0x55; data[10] = (byte) 0xA7; data[11] = (byte) 0xC8;
        data[12] = (byte) 0x6C; data[13] = (byte) 0x6F; data[14] = (byte) 0xEC; data[15] = (byte) 0xAA;
        data[16] = (byte) 0xD5; data[17] = (byte) 0xF9; data[18] = (byte) 0x12; data[19] = (byte) 0x0A;
        data[20] = (byte) 0x08; data[21] = (byte) 0x5E; data[22] = (byte) 0x6F; data[23] = (byte) 0xA7;
        data[24] = (byte) 0x7F; data[25] = (byte) 0xE9; data[26] = (byte) 0xD9; data[27] = (byte) 0x45;
        data[28] = (byte) 0x7D; data[29] = (byte) 0x62; data[30] = (byte) 0x4C; data[31] = (byte) 0xDD;
        data[32] = (byte) 0xEA; data[33] = (byte) 0xFA; data[34] = (byte) 0xB4; data[35] = (byte) 0xCE;
        data[36] = (byte) 0xCE; data[37] = (byte) 0x55; data[38] = (byte) 0x9C; data[39] = (byte) 0x61;
        data[40] = (byte) 0x31; data[41] = (byte) 0xF8; data[42] = (byte) 0x9E; data[43] = (byte) 0xFE;
        data[44] = (byte) 0x1D; data[45] = (byte) 0x08; data[46] = (byte) 0xFE; data[47] = (byte) 0xCF;
        data[48] = (byte) 0xEE; data[49] = (byte) 0xD9; data[50] = (byte) 0xC6; data[51] = (byte) 0xB5;
        data[52] = (byte) 0x74; data[53] = (byte) 0x7A; data[54] = (byte) 0xEA; data[55] = (byte) 0x3B;
        data[56] = (byte) 0xED; data[57] = (byte) 0x43; data[58] = (byte) 0x40; data[59] = (byte) 0x6D;
        data[60] = (byte) 0x3D; data[61] = (byte) 0x20; data[62] = (byte) 0x0C; data[63] = (byte) 0xFE;
        data[64] = (byte) 0x21; data[65] = (byte) 0x4D; data[66] = (byte) 0xE0; data[67] = (byte) 0xE0;
        data[68] = (byte) 0x6A; data[69] = (byte) 0xCC; data[70] = (byte) 0x7E; data[71] = (byte) 0xB6;
        data[72] = (byte) 0x4D; data[73] = (byte) 0x0F; data[74] = (byte) 0xB0; data[75] = (byte) 0xC9;
        data[76] = (byte) 0xA4; data[77] = (byte) 0xF3; data[78] = (byte) 0xD6; data[79] = (byte) 0x51;
        data[80] = (byte) 0x30; data[81] = (byte) 0x34; data[82] = (byte) 0x44; data[83] = (byte) 0x9F;
        data[84] = (byte) 0xE0; data[85] = (byte) 0x47; data[86] = (byte) 0x41; data[87] = (byte) 0x87;
        data[88] = (byte) 0x3F; data[89] = (byte) 0xDD; data[90] = (byte) 0x2B; data[91] = (byte) 0x1E;
        data[92] = (byte) 0x4F; data[93] = (byte) 0xAA; data[94] = (byte) 0x41; data[95] = (byte) 0xE9;
        data[96] = (byte) 0x6B; data[97] = (byte) 0x68; data[98] = (byte) 0xE8; data[99] = (byte) 0x8E;
        data[100] = (byte) 0x2B; data[101] = (byte) 0x9A; data[102] = (byte) 0xD2; data[103] = (byte) 0xC0;
        data[104] = (byte) 0x2A; data[105] = (byte) 0x88; data[106] = (byte) 0x83; data[107] = (byte) 0xA9;
        data[108] = (byte) 0x2B; data[109] = (byte) 0xC7; data[110] = (byte) 0x9E; data[111] = (byte) 0x1A;
        data[112] = (byte) 0x88; data[113] = (byte) 0x89; data[114] = (byte) 0x50; data[115] = (byte) 0x73;
        data[116] = (byte) 0x54; data[117] = (byte) 0xFE; data[118] = (byte) 0x95; data[119] = (byte) 0xD9;
        data[120] = (byte) 0x64; data[121] = (byte) 0x2E; data[122] = (byte) 0x35; data[123] = (byte) 0xE4;
        data[124] = (byte) 0xBB; data[125] = (byte) 0x0D; data[126] = (byte) 0x8E; data[127] = (byte) 0x2C;
        data[128] = (byte) 0xD1; data[129] = (byte) 0x2E; data[130] = (byte) 0x67; data[131] = (byte) 0x98;
        data[132] = (byte) 0x3E; data[133] = (byte) 0x61; data[134] = (byte) 0x07; data[135] = (byte) 0x1A;
        data[136] = (byte) 0xC3; data[137] = (byte) 0x3D; data[138] = (byte) 0xAB; data[139] = (byte) 0x5D;
        data[140] = (byte) 0x15; data[141] = (byte) 0x87; data[142] = (byte) 0x74; data[143] = (byte) 0xBB;
        data[144] = (byte) 0xBE; data[145] = (byte) 0x0A; data[146] = (byte) 0x75; data[147] = (byte) 0x59;
        data[148] = (byte) 0xF2; data[149] = (byte) 0x7D; data[150] = (byte) 0x2D; data[151] = (byte) 0xDB;
        data[152] = (byte) 0xC7; data[153] = (byte) 0x61; data[154] = (byte) 0xEA; data[155] = (byte) 0xA9;
        data[156] = (byte) 0x1A; data[157] = (byte) 0xE7; data[158] = (byte) 0xD1; data[159] = (byte) 0x70;
        data[160] = (byte) 0x0B; data[161] = (byte) 0x3D; data[162] = (byte) 0x7A; data[163] = (byte) 0x7E;
        data[164] = (byte) 0xAA; data[165] = (byte) 0xB7; data[166] = (byte) 0x74; data[167] = (byte) 0xC2;
        data[168] = (byte) 0x42; data[169] = (byte) 0x2C; data[170] = (byte) 0x9E; data[171] = (byte) 0x21;
        data[172] = (byte) 0xA6; data[173] = (byte) 0x67; data[174] = (byte) 0x8F; data[175] = (byte) 0xAD;
        data[176] = (byte) 0xFA; data[177] = (byte) 0xC9; data[178] = (byte) 0xD2; data[179] = (byte) 0x3C;
        data[180] = (byte) 0xC4; data[181] = (byte) 0xC0; data[182] = (byte) 0xC0; data[183] = (byte) 0x60;
        data[184] = (byte) 0x4C; data[185] = (byte) 0xC5; data[186] = (byte) 0x33; data[187] = (byte) 0x33;
        data[188] = (byte) 0x12; data[189] = (byte) 0x99; data[190] = (byte) 0xDD; data[191] = (byte) 0x74;
        data[192] = (byte) 0xA3; data[193] = (byte) 0x28; data[194] = (byte) 0x13; data[195] = (byte) 0x0A;
        data[196] = (byte) 0xFC; data[197] = (byte) 0x8A; data[198] = (byte) 0x5B; data[199] = (byte) 0xC0;
        data[200] = (byte) 0x04; data[201] = (byte) 0x64; data[202] = (byte) 0x73; data[203] = (byte) 0xBA;
        data[204] = (byte) 0x56; data[205] = (byte) 0x9E; data[206] = (byte) 0x5B; data[207] = (byte) 0xC4;
        data[208] = (byte) 0xF0; data[209] = (byte) 0xBD; data[210] = (byte) 0xA5; data[211] = (byte) 0xFE;
        data[212] = (byte) 0xA8; data[213] = (byte) 0xEE; data[214] = (byte) 0xCB; data[215] = (byte) 0x74;
        data[216] = (byte) 0x8E; data[217] = (byte) 0x1C; data[218] = (byte) 0xD5; data[219] = (byte) 0x88;
        data[220] = (byte) 0x6C; data[221] = (byte) 0x13; data[222] = (byte) 0xC3; data[223] = (byte) 0x26;
        data[224] = (byte) 0x64; data[225] = (byte) 0xFF; data[226] = (byte) 0x76; data[227] = (byte) 0x6E;
        data[228] = (byte) 0xF1; data[229] = (byte) 0x4B; data[230] = (byte) 0x9D; data[231] = (byte) 0xAB;
        data[232] = (byte) 0xA2; data[233] = (byte) 0x49; data[234] = (byte) 0x41; data[235] = (byte) 0x8C;
        data[236] = (byte) 0xC3; data[237] = (byte) 0x4B; data[238] = (byte) 0xBF; data[239] = (byte) 0x1D;
        data[240] = (byte) 0x25; data[241] = (byte) 0x81; data[242] = (byte) 0x71; data[243] = (byte) 0xA3;
        data[244] = (byte) 0x5C; data[245] = (byte) 0x42; data[246] = (byte) 0x0D; data[247] = (byte) 0x43;
        data[248] = (byte) 0x4A; data[249] = (byte) 0xFA; data[250] = (byte) 0xA2; data[251] = (byte) 0x3C;
        data[252] = (byte) 0x57; data[253] = (byte) 0xF1; data[254] = (byte) 0x74; data[255] = (byte) 0xC5;
        data[256] = (byte) 0xE1; data[257] = (byte) 0x23; data[258] = (byte) 0x50; data[259] = (byte) 0x0B;
        data[260] = (byte) 0xCA; data[261] = (byte) 0xF5; data[262] = (byte) 0x84; data[263] = (byte) 0x21;
        data[264] = (byte) 0xD2; data[265] = (byte) 0xE5; data[266] = (byte) 0x3B; data[267] = (byte) 0x50;
        data[268] = (byte) 0xAD; data[269] = (byte) 0xAF; data[270] = (byte) 0x67; data[271] = (byte) 0x5B;
        data[272] = (byte) 0x12; data[273] = (byte) 0x8A; data[274] = (byte) 0x68; data[275] = (byte) 0xCF;
        data[276] = (byte) 0xB7; data[277] = (byte) 0x22; data[278] = (byte) 0x4E; data[279] = (byte) 0xAB;
        data[280] = (byte) 0x9F; data[281] = (byte) 0xF2; data[282] = (byte) 0x0E; data[283] = (byte) 0x8D;
        data[284] = (byte) 0x29; data[285] = (byte) 0xB7; data[286] = (byte) 0x21; data[287] = (byte) 0x6E;
        data[288] = (byte) 0x17; data[289] = (byte) 0xFC; data[290] = (byte) 0x9C; data[291] = (byte) 0x53;
        data[292] = (byte) 0xF2; data[293] = (byte) 0x11; data[294] = (byte) 0x80; data[295] = (byte) 0x0C;
        data[296] = (byte) 0xAB; data[297] = (byte) 0x81; data[298] = (byte) 0x27; data[299] = (byte) 0xF1;
        data[300] = (byte) 0x7B; data[301] = (byte) 0x5B; data[302] = (byte) 0x3B; data[303] = (byte) 0x25;
        data[304] = (byte) 0xBE; data[305] = (byte) 0xFF; data[306] = (byte) 0x5D; data[307] = (byte) 0x2F;
        data[308] = (byte) 0x1E; data[309] = (byte) 0xE3; data[310] = (byte) 0xD7; data[311] = (byte) 0xEF;
        data[312] = (byte) 0x7F; data[313] = (byte) 0xD0; data[314] = (byte) 0x48; data[315] = (byte) 0x02;
        data[316] = (byte) 0xC2; data[317] = (byte) 0x94; data[318] = (byte) 0xB9; data[319] = (byte) 0xC4;
        data[320] = (byte) 0x5A; data[321] = (byte) 0x99; data[322] = (byte) 0x5A; data[323] = (byte) 0xEB;
        data[324] = (byte) 0xBD; data[325] = (byte) 0x41; data[326] = (byte) 0xCD; data[327] = (byte) 0x03;
        data[328] = (byte) 0x8A; data[329] = (byte) 0xE7; data[330] = (byte) 0xD8; data[331] = (byte) 0xB9;
        data[332] = (byte) 0xEE; data[333] = (byte) 0x6E; data[334] = (byte) 0xF9; data[335] = (byte) 0x3D;
        data[336] = (byte) 0x7D; data[337] = (byte) 0x34; data[338] = (byte) 0x19; data[339] = (byte) 0x51;
        data[340] = (byte) 0x04; data[341] = (byte) 0xDE; data[342] = (byte) 0xE4; data[343] = (byte) 0x90;
        data[344] = (byte) 0xEF; data[345] = (byte) 0xD3; data[346] = (byte) 0x78; data[347] = (byte) 0x02;
        data[348] = (byte) 0x1F; data[349] = (byte) 0xBD; data[350] = (byte) 0xBA; data[351] = (byte) 0x5B;
        data[352] = (byte) 0x58; data[353] = (byte) 0xC0; data[354] = (byte) 0x62; data[355] = (byte) 0xE8;
        data[356] = (byte) 0x4A; data[357] = (byte) 0x3C; data[358] = (byte) 0xD9; data[359] = (byte) 0xF1;
        data[360] = (byte) 0xFD; data[361] = (byte) 0x1A; data[362] = (byte) 0xED; data[363] = (byte) 0xF1;
        data[364] = (byte) 0x85; data[365] = (byte) 0xDB; data[366] = (byte) 0x8F; data[367] = (byte) 0x7F;
        data[368] = (byte) 0x92; data[369] = (byte) 0x69; data[370] = (byte) 0x2F; data[371] = (byte) 0xBA;
        data[372] = (byte) 0xFA; data[373] = (byte) 0x74; data[374] = (byte) 0x65; data[375] = (byte) 0xE3;
        data[376] = (byte) 0x1B; data[377] = (byte) 0x3F; data[378] = (byte) 0x3F; data[379] = (byte) 0x1B;
        data[380] = (byte) 0xA6; data[381] = (byte) 0xD1; data[382] = (byte) 0xC5; data[383] = (byte) 0x2A;
        data[384] = (byte) 0x22; data[385] = (byte) 0xA7; data[386] = (byte) 0x0B; data[387] = (byte) 0x9B;
        data[388] = (byte) 0x12; data[389] = (byte) 0x18; data[390] = (byte) 0xB5; data[391] = (byte) 0xD7;
        data[392] = (byte) 0x52; data[393] = (byte) 0x27; data[394] = (byte) 0x6B; data[395] = (byte) 0x73;
        data[396] = (byte) 0x6E; data[397] = (byte) 0x13; data[398] = (byte) 0x58; data[399] = (byte) 0xE6;
        data[400] = (byte) 0xB5; data[401] = (byte) 0x22; data[402] = (byte) 0xAC; data[403] = (byte) 0x6B;
        data[404] = (byte) 0x36; data[405] = (byte) 0x8C; data[406] = (byte) 0x9A; data[407] = (byte) 0x8A;
        data[408] = (byte) 0xF2; data[409] = (byte) 0x9E; data[410] = (byte) 0xE5; data[411] = (byte) 0xC4;
        data[412] = (byte) 0x98; data[413] = (byte) 0x38; data[414] = (byte) 0x56; data[415] = (byte) 0xBA;
        data[416] = (byte) 0x35; data[417] = (byte) 0x58; data[418] = (byte) 0x54; data[419] = (byte) 0x50;
        data[420] = (byte) 0xBB; data[421] = (byte) 0x51; data[422] = (byte) 0x6B; data[423] = (byte) 0xC0;
        data[424] = (byte) 0x5D; data[425] = (byte) 0x3A; data[426] = (byte) 0x6B; data[427] = (byte) 0xF0;
        data[428] = (byte) 0xE0; data[429] = (byte) 0x69; data[430] = (byte) 0x01; data[431] = (byte) 0xEB;
        data[432] = (byte) 0x1C; data[433] = (byte) 0x10; data[434] = (byte) 0x8C; data[435] = (byte) 0x19;
        data[436] = (byte) 0x58; data[437] = (byte) 0x8F; data[438] = (byte) 0x3A; data[439] = (byte) 0x43;
        data[440] = (byte) 0x84; data[441] = (byte) 0x22; data[442] = (byte) 0xDE; data[443] = (byte) 0x60;
        data[444] = (byte) 0x5C; data[445] = (byte) 0x58; data[446] = (byte) 0x86; data[447] = (byte) 0xE5;
        data[448] = (byte) 0x20; data[449] = (byte) 0xDE; data[450] = (byte) 0x58; data[451] = (byte) 0xBB;
        data[452] = (byte) 0xE8; data[453] = (byte) 0xD4; data[454] = (byte) 0x92; data[455] = (byte) 0xBD;
        data[456] = (byte) 0xBA; data[457] = (byte) 0x38; data[458] = (byte) 0x50; data[459] = (byte) 0xBA;
        data[460] = (byte) 0x45; data[461] = (byte) 0xD3; data[462] = (byte) 0xF8; data[463] = (byte) 0xF9;
        data[464] = (byte) 0xE1; data[465] = (byte) 0x75; data[466] = (byte) 0x79; data[467] = (byte) 0x5A;
        data[468] = (byte) 0x5E; data[469] = (byte) 0x48; data[470] = (byte) 0x73; data[471] = (byte) 0xFC;
        data[472] = (byte) 0x19; data[473] = (byte) 0x83; data[474] = (byte) 0x59; data[475] = (byte) 0xCA;
        data[476] = (byte) 0x50; data[477] = (byte) 0xD2; data[478] = (byte) 0x24; data[479] = (byte) 0xE5;
        data[480] = (byte) 0x81; data[481] = (byte) 0x79; data[482] = (byte) 0x74; data[483] = (byte) 0xB3;
        data[484] = (byte) 0xB4; data[485] = (byte) 0x85; data[486] = (byte) 0xA5; data[487] = (byte) 0x54;
        data[488] = (byte) 0x60; data[489] = (byte) 0x20; data[490] = (byte) 0x3C; data[491] = (byte) 0xB9;
        data[492] = (byte) 0x69; data[493] = (byte) 0x2E; data[494] = (byte) 0xC3; data[495] = (byte) 0x6D;
        data[496] = (byte) 0x99; data[497] = (byte) 0xC5; data[498] = (byte) 0x0F; data[499] = (byte) 0xA5;
        data[500] = (byte) 0x73; data[501] = (byte) 0x30; data[502] = (byte) 0xC4; data[503] = (byte) 0x09;
        data[504] = (byte) 0xA9; data[505] = (byte) 0xFF; data[506] = (byte) 0x40; data[507] = (byte) 0xD2;
        data[508] = (byte) 0x49; data[509] = (byte) 0x95; data[510] = (byte) 0xF5; data[511] = (byte) 0x33;
        data[512] = (byte) 0xB3; data[513] = (byte) 0x06; data[514] = (byte) 0x25; data[515] = (byte) 0x6E;
        data[516] = (byte) 0x44; data[517] = (byte) 0x18; data[518] = (byte) 0xF1; data[519] = (byte) 0x49;
        data[520] = (byte) 0x39; data[521] = (byte) 0x12; data[522] = (byte) 0x7A; data[523] = (byte) 0x14;
        data[524] = (byte) 0xFA; data[525] = (byte) 0xB1; data[526] = (byte) 0x93; data[527] = (byte) 0x78;
        data[528] = (byte) 0xE0; data[529] = (byte) 0xD0; data[530] = (byte) 0x63; data[531] = (byte) 0x9E;
        data[532] = (byte) 0x2E; data[533] = (byte) 0xBF; data[534] = (byte) 0xA1; data[535] = (byte) 0x61;
        data[536] = (byte) 0xDB; data[537] = (byte) 0x30; data[538] = (byte) 0xE0; data[539] = (byte) 0x9C;
        data[540] = (byte) 0xFF; data[541] = (byte) 0x29; data[542] = (byte) 0x2F; data[543] = (byte) 0x15;
        data[544] = (byte) 0x5F; data[545] = (byte) 0x1C; data[546] = (byte) 0x5E; data[547] = (byte) 0x5B;
        data[548] = (byte) 0xFC; data[549] = (byte) 0x36; data[550] = (byte) 0xB2; data[551] = (byte) 0x66;
        data[552] = (byte) 0x8C; data[553] = (byte) 0xDB; data[554] = (byte) 0x4C; data[555] = (byte) 0x3A;
        data[556] = (byte) 0x63; data[557] = (byte) 0x35; data[558] = (byte) 0x0F; data[559] = (byte) 0x2A;
        data[560] = (byte) 0xA7; data[561] = (byte) 0xB9; data[562] = (byte) 0x9F; data[563] = (byte) 0xC9;
        data[564] = (byte) 0x96; data[565] = (byte) 0xB1; data[566] = (byte) 0x26; data[567] = (byte) 0x4D;
        data[568] = (byte) 0x86; data[569] = (byte) 0xB9; data[570] = (byte) 0x3A; data[571] = (byte) 0x2E;
        data[572] = (byte) 0x49; data[573] = (byte) 0x20; data[574] = (byte) 0xF2; data[575] = (byte) 0xA0;
        data[576] = (byte) 0x44; data[577] = (byte) 0x50; data[578] = (byte) 0xA2; data[579] = (byte) 0x92;
        data[580] = (byte) 0x4A; data[581] = (byte) 0x1F; data[582] = (byte) 0xD3; data[583] = (byte) 0xF0;
        data[584] = (byte) 0xE7; data[585] = (byte) 0x1B; data[586] = (byte) 0xA8; data[587] = (byte) 0x21;
        data[588] = (byte) 0xF6; data[589] = (byte) 0x7C; data[590] = (byte) 0x02; data[591] = (byte) 0xF7;
        data[592] = (byte) 0x41; data[593] = (byte) 0xE8; data[594] = (byte) 0x57; data[595] = (byte) 0x8F;
        data[596] = (byte) 0xF9; data[597] = (byte) 0x19; data[598] = (byte) 0xD5; data[599] = (byte) 0x90;
        data[600] = (byte) 0x3C; data[601] = (byte) 0x10; data[602] = (byte) 0x64; data[603] = (byte) 0x35;
        data[604] = (byte) 0x09; data[605] = (byte) 0x67; data[606] = (byte) 0x7F; data[607] = (byte) 0xD9;
        data[608] = (byte) 0xC4; data[609] = (byte) 0x2B; data[610] = (byte) 0x0B; data[611] = (byte) 0xD2;
        data[612] = (byte) 0x89; data[613] = (byte) 0x39; data[614] = (byte) 0x5D; data[615] = (byte) 0xA4;
        data[616] = (byte) 0xB1; data[617] = (byte) 0x90; data[618] = (byte) 0x10; data[619] = (byte) 0x67;
        data[620] = (byte) 0x9A; data[621] = (byte) 0xB3; data[622] = (byte) 0x0D; data[623] = (byte) 0xDE;
        data[624] = (byte) 0x95; data[625] = (byte) 0x8B; data[626] = (byte) 0xB3; data[627] = (byte) 0x4E;
        data[628] = (byte) 0x32; data[629] = (byte) 0x0E; data[630] = (byte) 0xCA; data[631] = (byte) 0x80;
        data[632] = (byte) 0x9D; data[633] = (byte) 0x7F; data[634] = (byte) 0xF4; data[635] = (byte) 0x01;
        data[636] = (byte) 0x9A; data[637] = (byte) 0xE7; data[638] = (byte) 0xC1; data[639] = (byte) 0xF3;
        data[640] = (byte) 0xAB; data[641] = (byte) 0x91; data[642] = (byte) 0x5C; data[643] = (byte) 0xDF;
        data[644] = (byte) 0x08; data[645] = (byte) 0xA8; data[646] = (byte) 0xBC; data[647] = (byte) 0x64;
        data[648] = (byte) 0x5E; data[649] = (byte) 0x83; data[650] = (byte) 0xE3; data[651] = (byte) 0x4B;
        data[652] = (byte) 0xED; data[653] = (byte) 0xC1; data[654] = (byte) 0xCB; data[655] = (byte) 0xB5;
        data[656] = (byte) 0x82; data[657] = (byte) 0x52; data[658] = (byte) 0xF4; data[659] = (byte) 0xBC;
        data[660] = (byte) 0x3D; data[661] = (byte) 0xED; data[662] = (byte) 0xEB; data[663] = (byte) 0x75;
        data[664] = (byte) 0xD0; data[665] = (byte) 0x5D; data[666] = (byte) 0x72; data[667] = (byte) 0xAE;
        data[668] = (byte) 0x33; data[669] = (byte) 0x5A; data[670] = (byte) 0xF4; data[671] = (byte) 0xE9;
        data[672] = (byte) 0xCF; data[673] = (byte) 0xC1; data[674] = (byte) 0xA1; data[675] = (byte) 0x91;
        data[676] = (byte) 0x90; data[677] = (byte) 0x69; data[678] = (byte) 0xC5; data[679] = (byte) 0x0B;
        data[680] = (byte) 0x01; data[681] = (byte) 0x8B; data[682] = (byte) 0x2F; data[683] = (byte) 0xA8;
        data[684] = (byte) 0x34; data[685] = (byte) 0xC9; data[686] = (byte) 0x3E; data[687] = (byte) 0x27;
        data[688] = (byte) 0x75; data[689] = (byte) 0x40; data[690] = (byte) 0x4C; data[691] = (byte) 0x5E;
        data[692] = (byte) 0xF4; data[693] = (byte) 0x70; data[694] = (byte) 0xCE; data[695] = (byte) 0xBD;
        data[696] = (byte) 0xE8; data[697] = (byte) 0xE2; data[698] = (byte) 0x8A; data[699] = (byte) 0xC9;
        data[700] = (byte) 0xD3; data[701] = (byte) 0x87; data[702] = (byte) 0x06; data[703] = (byte) 0xAF;
        data[704] = (byte) 0xE2; data[705] = (byte) 0x5E; data[706] = (byte) 0xBC; data[707] = (byte) 0x05;
        data[708] = (byte) 0x3A; data[709] = (byte) 0x8C; data[710] = (byte) 0x25; data[711] = (byte) 0xC6;
        data[712] = (byte) 0x43; data[713] = (byte) 0x86; data[714] = (byte) 0x93; data[715] = (byte) 0x58;
        data[716] = (byte) 0x74; data[717] = (byte) 0x86; data[718] = (byte) 0xFB; data[719] = (byte) 0x65;
        data[720] = (byte) 0xB6; data[721] = (byte) 0x1A; data[722] = (byte) 0x03; data[723] = (byte) 0xA8;
        data[724] = (byte) 0xA8; data[725] = (byte) 0x30; data[726] = (byte) 0x6F; data[727] = (byte) 0x91;
        data[728] = (byte) 0x54; data[729] = (byte) 0xB9; data[730] = (byte) 0xC9; data[731] = (byte) 0xFC;
        data[732] = (byte) 0x08; data[733] = (byte) 0x67; data[734] = (byte) 0x96; data[735] = (byte) 0xCA;
        data[736] = (byte) 0xBF; data[737] = (byte) 0x14; data[738] = (byte) 0x50; data[739] = (byte) 0xCB;
        data[740] = (byte) 0x3A; data[741] = (byte) 0x46; data[742] = (byte) 0x99; data[743] = (byte) 0x85;
        data[744] = (byte) 0x7C; data[745] = (byte) 0x03; data[746] = (byte) 0xEA; data[747] = (byte) 0x4E;
        data[748] = (byte) 0x97; data[749] = (byte) 0x8E; data[750] = (byte) 0x1F; data[751] = (byte) 0x2E;
        data[752] = (byte) 0x03; data[753] = (byte) 0xA8; data[754] = (byte) 0xF5; data[755] = (byte) 0x09;
        data[756] = (byte) 0x78; data[757] = (byte) 0x81; data[758] = (byte) 0x0C; data[759] = (byte) 0xE9;
        data[760] = (byte) 0x47; data[761] = (byte) 0xE6; data[762] = (byte) 0x05; data[763] = (byte) 0x95;
        data[764] = (byte) 0x43; data[765] = (byte) 0x26; data[766] = (byte) 0x7E; data[767] = (byte) 0x83;
        data[768] = (byte) 0xD2; data[769] = (byte) 0xFE; data[770] = (byte) 0x09; data[771] = (byte) 0x12;
        data[772] = (byte) 0x29; data[773] = (byte) 0xE6; data[774] = (byte) 0xA6; data[775] = (byte) 0x68;
        data[776] = (byte) 0x64; data[777] = (byte) 0x85; data[778] = (byte) 0xFC; data[779] = (byte) 0xA2;
        data[780] = (byte) 0x1C; data[781] = (byte) 0x08; data[782] = (byte) 0xC3; data[783] = (byte) 0x3D;
        data[784] = (byte) 0x27; data[785] = (byte) 0x43; data[786] = (byte) 0x38; data[787] = (byte) 0x71;
        data[788] = (byte) 0xAE; data[789] = (byte) 0xA0; data[790] = (byte) 0xAF; data[791] = (byte) 0x02;
        data[792] = (byte) 0x21; data[793] = (byte) 0x0A; data[794] = (byte) 0x4E; data[795] = (byte) 0x48;
        data[796] = (byte) 0x0F; data[797] = (byte) 0x00; data[798] = (byte) 0x99; data[799] = (byte) 0x71;
        data[800] = (byte) 0x8E; data[801] = (byte) 0x16; data[802] = (byte) 0x87; data[803] = (byte) 0x38;
        data[804] = (byte) 0x4D; data[805] = (byte) 0x65; data[806] = (byte) 0xDD; data[807] = (byte) 0x51;
        data[808] = (byte) 0x2B; data[809] = (byte) 0x2A; data[810] = (byte) 0x6C; data[811] = (byte) 0xE0;
        data[812] = (byte) 0x9C; data[813] = (byte) 0xE9; data[814] = (byte) 0x50; data[815] = (byte) 0x13;
        data[816] = (byte) 0xA2; data[817] = (byte) 0x05; data[818] = (byte) 0x8C; data[819] = (byte) 0x7E;
        data[820] = (byte) 0x6E; data[821] = (byte) 0x5E; data[822] = (byte) 0x45; data[823] = (byte) 0xC7;
        data[824] = (byte) 0xC4; data[825] = (byte) 0xB1; data[826] = (byte) 0x7F; data[827] = (byte) 0x54;
        data[828] = (byte) 0xA4; data[829] = (byte) 0x61; data[830] = (byte) 0x9B; data[831] = (byte) 0x71;
        data[832] = (byte) 0xA4; data[833] = (byte) 0xD7; data[834] = (byte) 0xD6; data[835] = (byte) 0xD6;
        data[836] = (byte) 0x57; data[837] = (byte) 0xE4; data[838] = (byte) 0x03; data[839] = (byte) 0x9E;
        data[840] = (byte) 0x43; data[841] = (byte) 0x75; data[842] = (byte) 0x6D; data[843] = (byte) 0x80;
        data[844] = (byte) 0x38; data[845] = (byte) 0x2D; data[846] = (byte) 0x69; data[847] = (byte) 0x3F;
        data[848] = (byte) 0x59; data[849] = (byte) 0x1E; data[850] = (byte) 0xA6; data[851] = (byte) 0x94;
        data[852] = (byte) 0xC7; data[853] = (byte) 0xA3; data[854] = (byte) 0xF3; data[855] = (byte) 0xAB;
        data[856] = (byte) 0x59; data[857] = (byte) 0xDD; data[858] = (byte) 0xAF; data[859] = (byte) 0x5D;
        data[860] = (byte) 0x32; data[861] = (byte) 0x51; data[862] = (byte) 0x65; data[863] = (byte) 0x1B;
        data[864] = (byte) 0xF5; data[865] = (byte) 0xD1; data[866] = (byte) 0xAF; data[867] = (byte) 0x82;
        data[868] = (byte) 0xBD; data[869] = (byte) 0x59; data[870] = (byte) 0x20; data[871] = (byte) 0x39;
        data[872] = (byte) 0xD9; data[873] = (byte) 0x52; data[874] = (byte) 0xA6; data[875] = (byte) 0x44;
        data[876] = (byte) 0x9A; data[877] = (byte) 0x8A; data[878] = (byte) 0x1C; data[879] = (byte) 0xCB;
        data[880] = (byte) 0x9C; data[881] = (byte) 0x7D; data[882] = (byte) 0xFA; data[883] = (byte) 0xA5;
        data[884] = (byte) 0x1E; data[885] = (byte) 0x50; data[886] = (byte) 0x88; data[887] = (byte) 0x56;
        data[888] = (byte) 0x84; data[889] = (byte) 0x03; data[890] = (byte) 0x49; data[891] = (byte) 0x9A;
        data[892] = (byte) 0x05; data[893] = (byte) 0x19; data[894] = (byte) 0x27; data[895] = (byte) 0xF8;
        data[896] = (byte) 0x16; data[897] = (byte) 0xF1; data[898] = (byte) 0x6D; data[899] = (byte) 0x02;
        data[900] = (byte) 0x4B; data[901] = (byte) 0xF1; data[902] = (byte) 0x49; data[903] = (byte) 0x5F;
        data[904] = (byte) 0x14; data[905] = (byte) 0x0F; data[906] = (byte) 0x0C; data[907] = (byte) 0x68;
        data[908] = (byte) 0xC2; data[909] = (byte) 0x18; data[910] = (byte) 0x1C; data[911] = (byte) 0x37;
        data[912] = (byte) 0x64; data[913] = (byte) 0x4D; data[914] = (byte) 0x73; data[915] = (byte) 0x62;
        data[916] = (byte) 0x97; data[917] = (byte) 0x7D; data[918] = (byte) 0xED; data[919] = (byte) 0xCE;
        data[920] = (byte) 0x3D; data[921] = (byte) 0x1D; data[922] = (byte) 0xB2; data[923] = (byte) 0x14;
        data[924] = (byte) 0x5D; data[925] = (byte) 0x7F; data[926] = (byte) 0xB8; data[927] = (byte) 0x10;
        data[928] = (byte) 0x24; data[929] = (byte) 0x04; data[930] = (byte) 0x75; data[931] = (byte) 0xD4;
        data[932] = (byte) 0xD8; data[933] = (byte) 0x93; data[934] = (byte) 0xE3; data[935] = (byte) 0x63;
        data[936] = (byte) 0xAC; data[937] = (byte) 0x14; data[938] = (byte) 0xE4; data[939] = (byte) 0x82;
        data[940] = (byte) 0xC8; data[941] = (byte) 0x67; data[942] = (byte) 0xED; data[943] = (byte) 0x45;
        data[944] = (byte) 0x25; data[945] = (byte) 0xC5; data[946] = (byte) 0x14; data[947] = (byte) 0xCD;
        data[948] = (byte) 0xAC; data[949] = (byte) 0xC4; data[950] = (byte) 0xB6; data[951] = (byte) 0xBD;
        data[952] = (byte) 0x94; data[953] = (byte) 0xFA; data[954] = (byte) 0x41; data[955] = (byte) 0xF9;
        data[956] = (byte) 0xB3; data[957] = (byte) 0x55; data[958] = (byte) 0x86; data[959] = (byte) 0xF5;
        data[960] = (byte) 0xE7; data[961] = (byte) 0x9C; data[962] = (byte) 0xDA; data[963] = (byte) 0x1C;
        data[964] = (byte) 0xAC; data[965] = (byte) 0x8F; data[966] = (byte) 0xAC; data[967] = (byte) 0xFA;
        data[968] = (byte) 0x4B; data[969] = (byte) 0x6B; data[970] = (byte) 0xBE; data[971] = (byte) 0x31;
        data[972] = (byte) 0xC5; data[973] = (byte) 0x49; data[974] = (byte) 0xF8; data[975] = (byte) 0x41;
        data[976] = (byte) 0xFC; data[977] = (byte) 0x0A; data[978] = (byte) 0x5B; data[979] = (byte) 0x16;
        data[980] = (byte) 0x50; data[981] = (byte) 0xC1; data[982] = (byte) 0xF6; data[983] = (byte) 0x9F;
        data[984] = (byte) 0xCF; data[985] = (byte) 0x98; data[986] = (byte) 0x49; data[987] = (byte) 0x24;
        data[988] = (byte) 0xF5; data[989] = (byte) 0xCA; data[990] = (byte) 0xDD; data[991] = (byte) 0x5B;
        data[992] = (byte) 0x8E; data[993] = (byte) 0x28; data[994] = (byte) 0xB0; data[995] = (byte) 0x89;
        data[996] = (byte) 0x45; data[997] = (byte) 0x13; data[998] = (byte) 0x64; data[999] = (byte) 0xD9;
        data[1000] = (byte) 0xE9; data[1001] = (byte) 0x0F; data[1002] = (byte) 0x2C; data[1003] = (byte) 0x28;
        data[1004] = (byte) 0x94; data[1005] = (byte) 0xA8; data[1006] = (byte) 0x06; data[1007] = (byte) 0xF9;
        data[1008] = (byte) 0x0B; data[1009] = (byte) 0x23; data[1010] = (byte) 0x82; data[1011] = (byte) 0xE5;
        data[1012] = (byte) 0xD3; data[1013] = (byte) 0x39; data[1014] = (byte) 0x79; data[1015] = (byte) 0x2D;
        data[1016] = (byte) 0x56; data[1017] = (byte) 0xE4; data[1018] = (byte) 0x92; data[1019] = (byte) 0x6B;
        data[1020] = (byte) 0x3F; data[1021] = (byte) 0xAC; data[1022] = (byte) 0x90; data[1023] = (byte) 0x3F;
        data[1024] = (byte) 0x25; data[1025] = (byte) 0x0B; data[1026] = (byte) 0x76; data[1027] = (byte) 0x45;
        data[1028] = (byte) 0xA8; data[1029] = (byte) 0xC6; data[1030] = (byte) 0xFA; data[1031] = (byte) 0xC1;
        data[1032] = (byte) 0xD1; data[1033] = (byte) 0xEE; data[1034] = (byte) 0x58; data[1035] = (byte) 0x71;
        data[1036] = (byte) 0x8B; data[1037] = (byte) 0x82; data[1038] = (byte) 0xB1; data[1039] = (byte) 0x49;
        data[1040] = (byte) 0xA3; data[1041] = (byte) 0x54; data[1042] = (byte) 0xB8; data[1043] = (byte) 0xB0;
        data[1044] = (byte) 0x3F; data[1045] = (byte) 0x1F; data[1046] = (byte) 0x36; data[1047] = (byte) 0x4B;
        data[1048] = (byte) 0xB4; data[1049] = (byte) 0x85; data[1050] = (byte) 0x1A; data[1051] = (byte) 0x9F;
        data[1052] = (byte) 0x4B; data[1053] = (byte) 0x8D; data[1054] = (byte) 0x57; data[1055] = (byte) 0x60;
        data[1056] = (byte) 0x32; data[1057] = (byte) 0x51; data[1058] = (byte) 0xD3; data[1059] = (byte) 0x49;
        data[1060] = (byte) 0xFC; data[1061] = (byte) 0x1B; data[1062] = (byte) 0xBE; data[1063] = (byte) 0xCF;
        data[1064] = (byte) 0x4F; data[1065] = (byte) 0xED; data[1066] = (byte) 0x8A; data[1067] = (byte) 0xD3;
        data[1068] = (byte) 0x66; data[1069] = (byte) 0x32; data[1070] = (byte) 0x3B; data[1071] = (byte) 0x34;
        data[1072] = (byte) 0x5E; data[1073] = (byte) 0x2E; data[1074] = (byte) 0x1B; data[1075] = (byte) 0xB6;
        data[1076] = (byte) 0xF4; data[1077] = (byte) 0x26; data[1078] = (byte) 0xE7; data[1079] = (byte) 0x70;
        data[1080] = (byte) 0x02; data[1081] = (byte) 0xA9; data[1082] = (byte) 0xC0; data[1083] = (byte) 0x77;
        data[1084] = (byte) 0x58; data[1085] = (byte) 0x72; data[1086] = (byte) 0x51; data[1087] = (byte) 0x13;
        data[1088] = (byte) 0x77; data[1089] = (byte) 0xC8; data[1090] = (byte) 0x16; data[1091] = (byte) 0x26;
        data[1092] = (byte) 0x11; data[1093] = (byte) 0x15; data[1094] = (byte) 0x64; data[1095] = (byte) 0x05;
        data[1096] = (byte) 0x6F; data[1097] = (byte) 0x23; data[1098] = (byte) 0x9F; data[1099] = (byte) 0x15;
        data[1100] = (byte) 0x81; data[1101] = (byte) 0xA2; data[1102] = (byte) 0x3F; data[1103] = (byte) 0x96;
        data[1104] = (byte) 0x1B; data[1105] = (byte) 0x55; data[1106] = (byte) 0x75; data[1107] = (byte) 0xF5;
        data[1108] = (byte) 0xF2; data[1109] = (byte) 0xB6; data[1110] = (byte) 0x35; data[1111] = (byte) 0x1B;
        data[1112] = (byte) 0x66; data[1113] = (byte) 0x79; data[1114] = (byte) 0xDF; data[1115] = (byte) 0x3F;
        data[1116] = (byte) 0xFA; data[1117] = (byte) 0xAB; data[1118] = (byte) 0x71; data[1119] = (byte) 0xCD;
        data[1120] = (byte) 0x7A; data[1121] = (byte) 0x52; data[1122] = (byte) 0xE7; data[1123] = (byte) 0x55;
        data[1124] = (byte) 0xD9; data[1125] = (byte) 0xAC; data[1126] = (byte) 0xFD; data[1127] = (byte) 0x28;
        data[1128] = (byte) 0xBA; data[1129] = (byte) 0x46; data[1130] = (byte) 0x8B; data[1131] = (byte) 0x2A;
        data[1132] = (byte) 0x64; data[1133] = (byte) 0x17; data[1134] = (byte) 0x06; data[1135] = (byte) 0x13;
        data[1136] = (byte) 0x4B; data[1137] = (byte) 0xE1; data[1138] = (byte) 0xC5; data[1139] = (byte) 0xE2;
        data[1140] = (byte) 0x51; data[1141] = (byte) 0x94; data[1142] = (byte) 0x00; data[1143] = (byte) 0x29;
        data[1144] = (byte) 0x93; data[1145] = (byte) 0x89; data[1146] = (byte) 0x82; data[1147] = (byte) 0x25;
        data[1148] = (byte) 0x38; data[1149] = (byte) 0xEA; data[1150] = (byte) 0x45; data[1151] = (byte) 0x44;
        data[1152] = (byte) 0xB5; data[1153] = (byte) 0x64; data[1154] = (byte) 0x6F; data[1155] = (byte) 0xF7;
        data[1156] = (byte) 0xEE; data[1157] = (byte) 0x0F; data[1158] = (byte) 0xBF; data[1159] = (byte) 0x8D;
        data[1160] = (byte) 0x5C; data[1161] = (byte) 0x1B; data[1162] = (byte) 0x74; data[1163] = (byte) 0xAA;
        data[1164] = (byte) 0xED; data[1165] = (byte) 0x48; data[1166] = (byte) 0x92; data[1167] = (byte) 0xE2;
        data[1168] = (byte) 0x0A; data[1169] = (byte) 0xDA; data[1170] = (byte) 0x50; data[1171] = (byte) 0x60;
        data[1172] = (byte) 0xB9; data[1173] = (byte) 0x40; data[1174] = (byte) 0x3F; data[1175] = (byte) 0xE3;
        data[1176] = (byte) 0x9E; data[1177] = (byte) 0x7F; data[1178] = (byte) 0xBF; data[1179] = (byte) 0xBF;
        data[1180] = (byte) 0xC2; data[1181] = (byte) 0xF2; data[1182] = (byte) 0xD5; data[1183] = (byte) 0xD3;
        data[1184] = (byte) 0x71; data[1185] = (byte) 0xF2; data[1186] = (byte) 0xAD; data[1187] = (byte) 0x49;
        data[1188] = (byte) 0x40; data[1189] = (byte) 0xE9; data[1190] = (byte) 0x05; data[1191] = (byte) 0x7A;
        data[1192] = (byte) 0xA5; data[1193] = (byte) 0xEE; data[1194] = (byte) 0x4A; data[1195] = (byte) 0x57;
        data[1196] = (byte) 0x08; data[1197] = (byte) 0x50; data[1198] = (byte) 0xF3; data[1199] = (byte) 0x0A;
        data[1200] = (byte) 0x56; data[1201] = (byte) 0x86; data[1202] = (byte) 0xFC; data[1203] = (byte) 0x60;
        data[1204] = (byte) 0x36; data[1205] = (byte) 0xEE; data[1206] = (byte) 0x67; data[1207] = (byte) 0xC7;
        data[1208] = (byte) 0x81; data[1209] = (byte) 0xD9; data[1210] = (byte) 0xD8; data[1211] = (byte) 0xCC;
        data[1212] = (byte) 0x7F; data[1213] = (byte) 0x80; data[1214] = (byte) 0x3B; data[1215] = (byte) 0xAD;
        data[1216] = (byte) 0x5D; data[1217] = (byte) 0xF9; data[1218] = (byte) 0xF6; data[1219] = (byte) 0xE5;
        data[1220] = (byte) 0xDF; data[1221] = (byte) 0x47; data[1222] = (byte) 0xFF; data[1223] = (byte) 0xE2;
        data[1224] = (byte) 0x71; data[1225] = (byte) 0xA2; data[1226] = (byte) 0xFA; data[1227] = (byte) 0x17;
        data[1228] = (byte) 0xF8; data[1229] = (byte) 0x85; data[1230] = (byte) 0x03; data[1231] = (byte) 0x71;
        data[1232] = (byte) 0xBF; data[1233] = (byte) 0xCB; data[1234] = (byte) 0x19; data[1235] = (byte) 0xCE;
        data[1236] = (byte) 0x6B; data[1237] = (byte) 0xA3; data[1238] = (byte) 0xD6; data[1239] = (byte) 0x78;
        data[1240] = (byte) 0xD1; data[1241] = (byte) 0x8F; data[1242] = (byte) 0xEF; data[1243] = (byte) 0x13;
        data[1244] = (byte) 0x2E; data[1245] = (byte) 0xED; data[1246] = (byte) 0x15; data[1247] = (byte) 0xCD;
        data[1248] = (byte) 0x1D; data[1249] = (byte) 0x11; data[1250] = (byte) 0x16; data[1251] = (byte) 0xD5;
        data[1252] = (byte) 0x6F; data[1253] = (byte) 0x35; data[1254] = (byte) 0x96; data[1255] = (byte) 0x8B;
        data[1256] = (byte) 0x3C; data[1257] = (byte) 0x24; data[1258] = (byte) 0xDB; data[1259] = (byte) 0xFC;
        data[1260] = (byte) 0xCF; data[1261] = (byte) 0xCA; data[1262] = (byte) 0x3C; data[1263] = (byte) 0x9E;
        data[1264] = (byte) 0xE0; data[1265] = (byte) 0xCA; data[1266] = (byte) 0xFC; data[1267] = (byte) 0x8A;
        data[1268] = (byte) 0xBC; data[1269] = (byte) 0xCB; data[1270] = (byte) 0x0F; data[1271] = (byte) 0x6A;
        data[1272] = (byte) 0xDF; data[1273] = (byte) 0xDD; data[1274] = (byte) 0x82; data[1275] = (byte) 0x6D;
        data[1276] = (byte) 0x91; data[1277] = (byte) 0xEB; data[1278] = (byte) 0x7D; data[1279] = (byte) 0xB8;
        data[1280] = (byte) 0xE3; data[1281] = (byte) 0xC1; data[1282] = (byte) 0x01; data[1283] = (byte) 0xD0;
        data[1284] = (byte) 0x81; data[1285] = (byte) 0x7E; data[1286] = (byte) 0xEF; data[1287] = (byte) 0xBD;
        data[1288] = (byte) 0xFA; data[1289] = (byte) 0x32; data[1290] = (byte) 0xA3; data[1291] = (byte) 0x39;
        data[1292] = (byte) 0x0C; data[1293] = (byte) 0x49; data[1294] = (byte) 0xAF; data[1295] = (byte) 0x7F;
        data[1296] = (byte) 0xEE; data[1297] = (byte) 0x4B; data[1298] = (byte) 0x15; data[1299] = (byte) 0xD0;
        data[1300] = (byte) 0xD0; data[1301] = (byte) 0xE9; data[1302] = (byte) 0x7A; data[1303] = (byte) 0x85;
        data[1304] = (byte) 0xDC; data[1305] = (byte) 0x5F; data[1306] = (byte) 0xE5; data[1307] = (byte) 0xA1;
        data[1308] = (byte) 0x6B; data[1309] = (byte) 0x3B; data[1310] = (byte) 0x9C; data[1311] = (byte) 0x6D;
        data[1312] = (byte) 0x6D; data[1313] = (byte) 0xD9; data[1314] = (byte) 0xEB; data[1315] = (byte) 0xA6;
        data[1316] = (byte) 0x3D; data[1317] = (byte) 0x7D; data[1318] = (byte) 0x75; data[1319] = (byte) 0xC4;
        data[1320] = (byte) 0x25; data[1321] = (byte) 0x5B; data[1322] = (byte) 0x1E; data[1323] = (byte) 0xC9;
        data[1324] = (byte) 0xE5; data[1325] = (byte) 0x51; data[1326] = (byte) 0x44; data[1327] = (byte) 0x03;
        data[1328] = (byte) 0xAF; data[1329] = (byte) 0x04; data[1330] = (byte) 0xC4; data[1331] = (byte) 0x84;
        data[1332] = (byte) 0x01; data[1333] = (byte) 0xA1; data[1334] = (byte) 0x91; data[1335] = (byte) 0xDB;
        data[1336] = (byte) 0x21; data[1337] = (byte) 0xA5; data[1338] = (byte) 0x76; data[1339] = (byte) 0xB8;
        data[1340] = (byte) 0x3E; data[1341] = (byte) 0x1A; data[1342] = (byte) 0xF7; data[1343] = (byte) 0xBB;
        data[1344] = (byte) 0xFF; data[1345] = (byte) 0xE5; data[1346] = (byte) 0x14; data[1347] = (byte) 0x12;
        data[1348] = (byte) 0x40; data[1349] = (byte) 0x24; data[1350] = (byte) 0xAF; data[1351] = (byte) 0xEE;
        data[1352] = (byte) 0x47; data[1353] = (byte) 0xAB; data[1354] = (byte) 0x12; data[1355] = (byte) 0xAC;
        data[1356] = (byte) 0xEE; data[1357] = (byte) 0x48; data[1358] = (byte) 0x0D; data[1359] = (byte) 0x06;
        data[1360] = (byte) 0x31; data[1361] = (byte) 0x75; data[1362] = (byte) 0xF8; data[1363] = (byte) 0x0F;
        data[1364] = (byte) 0xC6; data[1365] = (byte) 0x2D; data[1366] = (byte) 0x59; data[1367] = (byte) 0xB4;
        data[1368] = (byte) 0xBC; data[1369] = (byte) 0x6E; data[1370] = (byte) 0xA3; data[1371] = (byte) 0xC9;
        data[1372] = (byte) 0x0B; data[1373] = (byte) 0xC3; data[1374] = (byte) 0xAE; data[1375] = (byte) 0x25;
        data[1376] = (byte) 0x45; data[1377] = (byte) 0xBB; data[1378] = (byte) 0xAD; data[1379] = (byte) 0x4F;
        data[1380] = (byte) 0xA5; data[1381] = (byte) 0x09; data[1382] = (byte) 0xC5; data[1383] = (byte) 0x9C;
        data[1384] = (byte) 0x75; data[1385] = (byte) 0xAB; data[1386] = (byte) 0x67; data[1387] = (byte) 0x22;
        data[1388] = (byte) 0x51; data[1389] = (byte) 0x1E; data[1390] = (byte) 0xB2; data[1391] = (byte) 0xC6;
        data[1392] = (byte) 0x5A; data[1393] = (byte) 0x00; data[1394] = (byte) 0xE8; data[1395] = (byte) 0x3A;
        data[1396] = (byte) 0x47; data[1397] = (byte) 0x2F; data[1398] = (byte) 0x1E; data[1399] = (byte) 0x31;
        data[1400] = (byte) 0x7C; data[1401] = (byte) 0xB1; data[1402] = (byte) 0x2D; data[1403] = (byte) 0x69;
        data[1404] = (byte) 0x8B; data[1405] = (byte) 0x07; data[1406] = (byte) 0xB1; data[1407] = (byte) 0xC4;
        data[1408] = (byte) 0x7A; data[1409] = (byte) 0x5C; data[1410] = (byte) 0x61; data[1411] = (byte) 0x56;
        data[1412] = (byte) 0xBA; data[1413] = (byte) 0x73; data[1414] = (byte) 0xBD; data[1415] = (byte) 0x7A;
        data[1416] = (byte) 0x28; data[1417] = (byte) 0x49; data[1418] = (byte) 0x3F; data[1419] = (byte) 0x01;
        data[1420] = (byte) 0x0D; data[1421] = (byte) 0x72; data[1422] = (byte) 0xDF; data[1423] = (byte) 0x4F;
        data[1424] = (byte) 0x24; data[1425] = (byte) 0xF9; data[1426] = (byte) 0x8D; data[1427] = (byte) 0x3E;
        data[1428] = (byte) 0xC8; data[1429] = (byte) 0xD7; data[1430] = (byte) 0xDA; data[1431] = (byte) 0x2E;
        data[1432] = (byte) 0x7C; data[1433] = (byte) 0xAF; data[1434] = (byte) 0x33; data[1435] = (byte) 0x21;
        data[1436] = (byte) 0xC4; data[1437] = (byte) 0x84; data[1438] = (byte) 0xFA; data[1439] = (byte) 0x37;
        data[1440] = (byte) 0xA0; data[1441] = (byte) 0xA5; data[1442] = (byte) 0x7B; data[1443] = (byte) 0x95;
        data[1444] = (byte) 0xA3; data[1445] = (byte) 0x51; data[1446] = (byte) 0xEF; data[1447] = (byte) 0x8A;
        data[1448] = (byte) 0x19; data[1449] = (byte) 0xC1; data[1450] = (byte) 0x32; data[1451] = (byte) 0x15;
        data[1452] = (byte) 0x1B; data[1453] = (byte) 0xCF; data[1454] = (byte) 0xB1; data[1455] = (byte) 0xA8;
        data[1456] = (byte) 0xA4; data[1457] = (byte) 0x23; data[1458] = (byte) 0x9F; data[1459] = (byte) 0x46;
        data[1460] = (byte) 0x2B; data[1461] = (byte) 0xEA; data[1462] = (byte) 0xF0; data[1463] = (byte) 0x30;
        data[1464] = (byte) 0x05; data[1465] = (byte) 0x3A; data[1466] = (byte) 0x8A; data[1467] = (byte) 0x4B;
        data[1468] = (byte) 0x49; data[1469] = (byte) 0x28; data[1470] = (byte) 0xA4; data[1471] = (byte) 0x86;
        data[1472] = (byte) 0x93; data[1473] = (byte) 0x94; data[1474] = (byte) 0xC8; data[1475] = (byte) 0xD2;
        data[1476] = (byte) 0xE9; data[1477] = (byte) 0x72; data[1478] = (byte) 0x29; data[1479] = (byte) 0xAB;
        data[1480] = (byte) 0x1C; data[1481] = (byte) 0xB0; data[1482] = (byte) 0x45; data[1483] = (byte) 0xDD;
        data[1484] = (byte) 0x1E; data[1485] = (byte) 0x92; data[1486] = (byte) 0x72; data[1487] = (byte) 0xA3;
        data[1488] = (byte) 0xBB; data[1489] = (byte) 0x44; data[1490] = (byte) 0x8B; data[1491] = (byte) 0x93;
        data[1492] = (byte) 0xD4; data[1493] = (byte) 0x2B; data[1494] = (byte) 0xA9; data[1495] = (byte) 0xF3;
        data[1496] = (byte) 0x6B; data[1497] = (byte) 0x66; data[1498] = (byte) 0x96; data[1499] = (byte) 0xAD;
        data[1500] = (byte) 0x77; data[1501] = (byte) 0xFD; data[1502] = (byte) 0x70; data[1503] = (byte) 0x07;
        data[1504] = (byte) 0x14; data[1505] = (byte) 0x00; data[1506] = (byte) 0x21; data[1507] = (byte) 0x7A;
        data[1508] = (byte) 0x43; data[1509] = (byte) 0x13; data[1510] = (byte) 0x80; data[1511] = (byte) 0x43;
        data[1512] = (byte) 0xDD; data[1513] = (byte) 0x63; data[1514] = (byte) 0xD1; data[1515] = (byte) 0xE4;
        data[1516] = (byte) 0xD0; data[1517] = (byte) 0x99; data[1518] = (byte) 0x72; data[1519] = (byte) 0xB2;
        data[1520] = (byte) 0x15; data[1521] = (byte) 0x08; data[1522] = (byte) 0x0B; data[1523] = (byte) 0x90;
        data[1524] = (byte) 0xAE; data[1525] = (byte) 0xA3; data[1526] = (byte) 0x97; data[1527] = (byte) 0xE0;
        data[1528] = (byte) 0x41; data[1529] = (byte) 0x00; data[1530] = (byte) 0xA0; data[1531] = (byte) 0x65;
        data[1532] = (byte) 0xBC; data[1533] = (byte) 0x64; data[1534] = (byte) 0x84; data[1535] = (byte) 0x05;
        data[1536] = (byte) 0x37; data[1537] = (byte) 0xA9; data[1538] = (byte) 0xED; data[1539] = (byte) 0x2F;
        data[1540] = (byte) 0x86; data[1541] = (byte) 0x25; data[1542] = (byte) 0x1C; data[1543] = (byte) 0x5E;
        data[1544] = (byte) 0x35; data[1545] = (byte) 0x9C; data[1546] = (byte) 0x5A; data[1547] = (byte) 0x6D;
        data[1548] = (byte) 0xF9; data[1549] = (byte) 0x23; data[1550] = (byte) 0xC6; data[1551] = (byte) 0xAC;
        data[1552] = (byte) 0x83; data[1553] = (byte) 0x6A; data[1554] = (byte) 0xC5; data[1555] = (byte) 0x4A;
        data[1556] = (byte) 0x06; data[1557] = (byte) 0x64; data[1558] = (byte) 0x14; data[1559] = (byte) 0x14;
        data[1560] = (byte) 0xA4; data[1561] = (byte) 0xE9; data[1562] = (byte) 0xEE; data[1563] = (byte) 0x08;
        data[1564] = (byte) 0x50; data[1565] = (byte) 0x41; data[1566] = (byte) 0xB8; data[1567] = (byte) 0xF1;
        data[1568] = (byte) 0x2D; data[1569] = (byte) 0xEF; data[1570] = (byte) 0x3E; data[1571] = (byte) 0x98;
        data[1572] = (byte) 0xA8; data[1573] = (byte) 0x6A; data[1574] = (byte) 0x1D; data[1575] = (byte) 0xD0;
        data[1576] = (byte) 0x00; data[1577] = (byte) 0x90; data[1578] = (byte) 0xAC; data[1579] = (byte) 0x4A;
        data[1580] = (byte) 0xE3; data[1581] = (byte) 0x05; data[1582] = (byte) 0x48; data[1583] = (byte) 0x4B;
        data[1584] = (byte) 0x30; data[1585] = (byte) 0xA1; data[1586] = (byte) 0x4C; data[1587] = (byte) 0x15;
        data[1588] = (byte) 0x32; data[1589] = (byte) 0x8E; data[1590] = (byte) 0xAC; data[1591] = (byte) 0x36;
        data[1592] = (byte) 0xFF; data[1593] = (byte) 0xC9; data[1594] = (byte) 0x6B; data[1595] = (byte) 0x30;
        data[1596] = (byte) 0x71; data[1597] = (byte) 0x06; data[1598] = (byte) 0xEF; data[1599] = (byte) 0xED;
        data[1600] = (byte) 0x2D; data[1601] = (byte) 0xF3; data[1602] = (byte) 0xD1; data[1603] = (byte) 0xB5;
        data[1604] = (byte) 0x26; data[1605] = (byte) 0x88; data[1606] = (byte) 0x5E; data[1607] = (byte) 0x92;
        data[1608] = (byte) 0xE8; data[1609] = (byte) 0xDB; data[1610] = (byte) 0xF7; data[1611] = (byte) 0x43;
        data[1612] = (byte) 0xF8; data[1613] = (byte) 0x7E; data[1614] = (byte) 0x05; data[1615] = (byte) 0xC2;
        data[1616] = (byte) 0xAA; data[1617] = (byte) 0x2E; data[1618] = (byte) 0x33; data[1619] = (byte) 0x4F;
        data[1620] = (byte) 0xDF; data[1621] = (byte) 0x31; data[1622] = (byte) 0x18; data[1623] = (byte) 0xF3;
        data[1624] = (byte) 0xFD; data[1625] = (byte) 0x52; data[1626] = (byte) 0x89; data[1627] = (byte) 0xB4;
        data[1628] = (byte) 0x68; data[1629] = (byte) 0x7B; data[1630] = (byte) 0xC5; data[1631] = (byte) 0xE8;
        data[1632] = (byte) 0xC7; data[1633] = (byte) 0x4E; data[1634] = (byte) 0x95; data[1635] = (byte) 0x10;
        data[1636] = (byte) 0x46; data[1637] = (byte) 0x07; data[1638] = (byte) 0xE8; data[1639] = (byte) 0x90;
        data[1640] = (byte) 0xF3; data[1641] = (byte) 0x5A; data[1642] = (byte) 0x84; data[1643] = (byte) 0xE7;
        data[1644] = (byte) 0x47; data[1645] = (byte) 0x36; data[1646] = (byte) 0x96; data[1647] = (byte) 0xBC;
        data[1648] = (byte) 0x77; data[1649] = (byte) 0x0F; data[1650] = (byte) 0x85; data[1651] = (byte) 0x86;
        data[1652] = (byte) 0xBB; data[1653] = (byte) 0x5F; data[1654] = (byte) 0xA7; data[1655] = (byte) 0x6D;
        data[1656] = (byte) 0x18; data[1657] = (byte) 0xAB; data[1658] = (byte) 0xF8; data[1659] = (byte) 0x18;
        data[1660] = (byte) 0x17; data[1661] = (byte) 0xBE; data[1662] = (byte) 0xC7; data[1663] = (byte) 0xE0;
        data[1664] = (byte) 0x16; data[1665] = (byte) 0x98; data[1666] = (byte) 0xDE; data[1667] = (byte) 0x1D;
        data[1668] = (byte) 0xF7; data[1669] = (byte) 0xE8; data[1670] = (byte) 0xBA; data[1671] = (byte) 0x90;
        data[1672] = (byte) 0xA7; data[1673] = (byte) 0x5C; data[1674] = (byte) 0xA4; data[1675] = (byte) 0xD7;
        data[1676] = (byte) 0x22; data[1677] = (byte) 0x51; data[1678] = (byte) 0x75; data[1679] = (byte) 0xB3;
        data[1680] = (byte) 0x55; data[1681] = (byte) 0xB4; data[1682] = (byte) 0xB5; data[1683] = (byte) 0x63;
        data[1684] = (byte) 0x11; data[1685] = (byte) 0xBB; data[1686] = (byte) 0x4C; data[1687] = (byte) 0x80;
        data[1688] = (byte) 0xEB; data[1689] = (byte) 0xE6; data[1690] = (byte) 0xD8; data[1691] = (byte) 0x7F;
        data[1692] = (byte) 0x5E; data[1693] = (byte) 0x0F; data[1694] = (byte) 0xA4; data[1695] = (byte) 0x47;
        data[1696] = (byte) 0xF4; data[1697] = (byte) 0x80; data[1698] = (byte) 0x0F; data[1699] = (byte) 0x39;
        data[1700] = (byte) 0xC4; data[1701] = (byte) 0x0B; data[1702] = (byte) 0xCB; data[1703] = (byte) 0x42;
        data[1704] = (byte) 0xA3; data[1705] = (byte) 0x12; data[1706] = (byte) 0xEE; data[1707] = (byte) 0x93;
        data[1708] = (byte) 0x36; data[1709] = (byte) 0xC5; data[1710] = (byte) 0xF2; data[1711] = (byte) 0x59;
        data[1712] = (byte) 0x96; data[1713] = (byte) 0x74; data[1714] = (byte) 0x33; data[1715] = (byte) 0x8A;
        data[1716] = (byte) 0x28; data[1717] = (byte) 0x5E; data[1718] = (byte) 0xA0; data[1719] = (byte) 0x0D;
        data[1720] = (byte) 0x95; data[1721] = (byte) 0xE8; data[1722] = (byte) 0xA0; data[1723] = (byte) 0x9D;
        data[1724] = (byte) 0x7E; data[1725] = (byte) 0x11; data[1726] = (byte) 0x35; data[1727] = (byte) 0xF4;
        data[1728] = (byte) 0x79; data[1729] = (byte) 0x0A; data[1730] = (byte) 0x52; data[1731] = (byte) 0x0C;
        data[1732] = (byte) 0x6D; data[1733] = (byte) 0xA1; data[1734] = (byte) 0x52; data[1735] = (byte) 0xA5;
        data[1736] = (byte) 0xA9; data[1737] = (byte) 0x40; data[1738] = (byte) 0xED; data[1739] = (byte) 0xFC;
        data[1740] = (byte) 0x6E; data[1741] = (byte) 0xF0; data[1742] = (byte) 0x17; data[1743] = (byte) 0xC0;
        data[1744] = (byte) 0xB4; data[1745] = (byte) 0x81; data[1746] = (byte) 0x5D; data[1747] = (byte) 0xE4;
        data[1748] = (byte) 0xEB; data[1749] = (byte) 0xC7; data[1750] = (byte) 0xD3; data[1751] = (byte) 0xC1;
        data[1752] = (byte) 0x83; data[1753] = (byte) 0x1D; data[1754] = (byte) 0xCB; data[1755] = (byte) 0xB5;
        data[1756] = (byte) 0x78; data[1757] = (byte) 0x5E; data[1758] = (byte) 0x82; data[1759] = (byte) 0x50;
        data[1760] = (byte) 0x62; data[1761] = (byte) 0x20; data[1762] = (byte) 0x0E; data[1763] = (byte) 0x7D;
        data[1764] = (byte) 0x58; data[1765] = (byte) 0x7C; data[1766] = (byte) 0x54; data[1767] = (byte) 0xBE;
        data[1768] = (byte) 0x3D; data[1769] = (byte) 0x6D; data[1770] = (byte) 0x92; data[1771] = (byte) 0xDA;
        data[1772] = (byte) 0x9F; data[1773] = (byte) 0xC0; data[1774] = (byte) 0xD0; data[1775] = (byte) 0x98;
        data[1776] = (byte) 0x9A; data[1777] = (byte) 0x6E; data[1778] = (byte) 0x98; data[1779] = (byte) 0x8B;
        data[1780] = (byte) 0xEC; data[1781] = (byte) 0xBE; data[1782] = (byte) 0x3A; data[1783] = (byte) 0xB4;
        data[1784] = (byte) 0xDF; data[1785] = (byte) 0x10; data[1786] = (byte) 0xF7; data[1787] = (byte) 0xCC;
        data[1788] = (byte) 0xC4; data[1789] = (byte) 0x83; data[1790] = (byte) 0x5E; data[1791] = (byte) 0x19;
        data[1792] = (byte) 0xBC; data[1793] = (byte) 0x44; data[1794] = (byte) 0x31; data[1795] = (byte) 0x8F;
        data[1796] = (byte) 0x47; data[1797] = (byte) 0xCC; data[1798] = (byte) 0xD1; data[1799] = (byte) 0x6E;
        data[1800] = (byte) 0x36; data[1801] = (byte) 0x0D; data[1802] = (byte) 0x2B; data[1803] = (byte) 0x4F;
        data[1804] = (byte) 0x41; data[1805] = (byte) 0x76; data[1806] = (byte) 0x51; data[1807] = (byte) 0x61;
        data[1808] = (byte) 0xD7; data[1809] = (byte) 0x94; data[1810] = (byte) 0x7C; data[1811] = (byte) 0x50;
        data[1812] = (byte) 0x4C; data[1813] = (byte) 0xD1; data[1814] = (byte) 0x09; data[1815] = (byte) 0x51;
        data[1816] = (byte) 0x22; data[1817] = (byte) 0x6F; data[1818] = (byte) 0x91; data[1819] = (byte) 0xDE;
        data[1820] = (byte) 0x4D; data[1821] = (byte) 0xD3; data[1822] = (byte) 0xE9; data[1823] = (byte) 0x00;
        data[1824] = (byte) 0x28; data[1825] = (byte) 0x9D; data[1826] = (byte) 0xE2; data[1827] = (byte) 0x5A;
        data[1828] = (byte) 0xC4; data[1829] = (byte) 0x3A; data[1830] = (byte) 0xF3; data[1831] = (byte) 0xBA;
        data[1832] = (byte) 0xE6; data[1833] = (byte) 0xD0; data[1834] = (byte) 0x90; data[1835] = (byte) 0x4E;
        data[1836] = (byte) 0x2B; data[1837] = (byte) 0xEA; data[1838] = (byte) 0x64; data[1839] = (byte) 0xB7;
        data[1840] = (byte) 0x40; data[1841] = (byte) 0x31; data[1842] = (byte) 0xC2; data[1843] = (byte) 0xFF;
        data[1844] = (byte) 0xD6; data[1845] = (byte) 0x37; data[1846] = (byte) 0x43; data[1847] = (byte) 0xB1;
        data[1848] = (byte) 0x5B; data[1849] = (byte) 0x64; data[1850] = (byte) 0x21; data[1851] = (byte) 0xE1;
        data[1852] = (byte) 0x8B; data[1853] = (byte) 0xF5; data[1854] = (byte) 0x47; data[1855] = (byte) 0x8B;
        data[1856] = (byte) 0x18; data[1857] = (byte) 0x1F; data[1858] = (byte) 0x58; data[1859] = (byte) 0x0A;
        data[1860] = (byte) 0x18; data[1861] = (byte) 0x97; data[1862] = (byte) 0x45; data[1863] = (byte) 0x60;
        data[1864] = (byte) 0xC0; data[1865] = (byte) 0xDF; data[1866] = (byte) 0x31; data[1867] = (byte) 0xB2;
        data[1868] = (byte) 0xB5; data[1869] = (byte) 0xBD; data[1870] = (byte) 0x8F; data[1871] = (byte) 0xB8;
        data[1872] = (byte) 0x4D; data[1873] = (byte) 0xD2; data[1874] = (byte) 0x32; data[1875] = (byte) 0xA3;
        data[1876] = (byte) 0xDF; data[1877] = (byte) 0xE0; data[1878] = (byte) 0xBA; data[1879] = (byte) 0x14;
        data[1880] = (byte) 0x4C; data[1881] = (byte) 0xF8; data[1882] = (byte) 0x89; data[1883] = (byte) 0xE5;
        data[1884] = (byte) 0x97; data[1885] = (byte) 0xFC; data[1886] = (byte) 0x1A; data[1887] = (byte) 0x1C;
        data[1888] = (byte) 0x61; data[1889] = (byte) 0xA3; data[1890] = (byte) 0xFC; data[1891] = (byte) 0xB8;
        data[1892] = (byte) 0x7D; data[1893] = (byte) 0xCB; data[1894] = (byte) 0x8B; data[1895] = (byte) 0xAE;
        data[1896] = (byte) 0xDE; data[1897] = (byte) 0xEC; data[1898] = (byte) 0x39; data[1899] = (byte) 0xAA;
        data[1900] = (byte) 0x14; data[1901] = (byte) 0x50; data[1902] = (byte) 0x52; data[1903] = (byte) 0x94;
        data[1904] = (byte) 0x56; data[1905] = (byte) 0x38; data[1906] = (byte) 0xA9; data[1907] = (byte) 0x59;
        data[1908] = (byte) 0x32; data[1909] = (byte) 0x04; data[1910] = (byte) 0xE9; data[1911] = (byte) 0x04;
        data[1912] = (byte) 0xD5; data[1913] = (byte) 0xEB; data[1914] = (byte) 0xFD; data[1915] = (byte) 0x2B;
        data[1916] = (byte) 0x1A; data[1917] = (byte) 0xB8; data[1918] = (byte) 0x51; data[1919] = (byte) 0xC2;
        data[1920] = (byte) 0x6B; data[1921] = (byte) 0x50; data[1922] = (byte) 0x12; data[1923] = (byte) 0x3D;
        data[1924] = (byte) 0x8A; data[1925] = (byte) 0xFD; data[1926] = (byte) 0xB5; data[1927] = (byte) 0x47;
        data[1928] = (byte) 0xC6; data[1929] = (byte) 0x5D; data[1930] = (byte) 0x89; data[1931] = (byte) 0xAF;
        data[1932] = (byte) 0xEF; data[1933] = (byte) 0x1F; data[1934] = (byte) 0x9E; data[1935] = (byte) 0x5A;
        data[1936] = (byte) 0x03; data[1937] = (byte) 0x33; data[1938] = (byte) 0xCB; data[1939] = (byte) 0x40;
        data[1940] = (byte) 0xB3; data[1941] = (byte) 0x54; data[1942] = (byte) 0x13; data[1943] = (byte) 0x9A;
        data[1944] = (byte) 0x7D; data[1945] = (byte) 0xB3; data[1946] = (byte) 0x26; data[1947] = (byte) 0xEC;
        data[1948] = (byte) 0x20; data[1949] = (byte) 0x6E; data[1950] = (byte) 0x8E; data[1951] = (byte) 0x3C;
        data[1952] = (byte) 0x59; data[1953] = (byte) 0x98; data[1954] = (byte) 0x7F; data[1955] = (byte) 0x20;
        data[1956] = (byte) 0x0B; data[1957] = (byte) 0xE3; data[1958] = (byte) 0x4F; data[1959] = (byte) 0xAF;
        data[1960] = (byte) 0x72; data[1961] = (byte) 0xCB; data[1962] = (byte) 0xDE; data[1963] = (byte) 0x81;
        data[1964] = (byte) 0x7F; data[1965] = (byte) 0x4B; data[1966] = (byte) 0x15; data[1967] = (byte) 0xE2;
        data[1968] = (byte) 0x20; data[1969] = (byte) 0x2F; data[1970] = (byte) 0x1C; data[1971] = (byte) 0xDC;
        data[1972] = (byte) 0x97; data[1973] = (byte) 0x56; data[1974] = (byte) 0xE0; data[1975] = (byte) 0xD9;
        data[1976] = (byte) 0xE6; data[1977] = (byte) 0x8B; data[1978] = (byte) 0x36; data[1979] = (byte) 0xEC;
        data[1980] = (byte) 0xC4; data[1981] = (byte) 0x21; data[1982] = (byte) 0x13; data[1983] = (byte) 0x88;
        data[1984] = (byte) 0x87; data[1985] = (byte) 0x3B; data[1986] = (byte) 0x34; data[1987] = (byte) 0xBE;
        data[1988] = (byte) 0xF4; data[1989] = (byte) 0x72; data[1990] = (byte) 0x1A; data[1991] = (byte) 0x8D;
        data[1992] = (byte) 0x31; data[1993] = (byte) 0x6B; data[1994] = (byte) 0xDC; data[1995] = (byte) 0x6D;
        data[1996] = (byte) 0xA8; data[1997] = (byte) 0xA1; data[1998] = (byte) 0x49; data[1999] = (byte) 0xA1;
        data[2000] = (byte) 0x26; data[2001] = (byte) 0xBC; data[2002] = (byte) 0x4D; data[2003] = (byte) 0x71;
        data[2004] = (byte) 0xE1; data[2005] = (byte) 0x83; data[2006] = (byte) 0xB7; data[2007] = (byte) 0x07;
        data[2008] = (byte) 0xE5; data[2009] = (byte) 0xE7; data[2010] = (byte) 0xF1; data[2011] = (byte) 0x27;
        data[2012] = (byte) 0x4D; data[2013] = (byte) 0x08; data[2014] = (byte) 0x9C; data[2015] = (byte) 0xD5;
        data[2016] = (byte) 0x82; data[2017] = (byte) 0xDD; data[2018] = (byte) 0x0A; data[2019] = (byte) 0xA5;
        data[2020] = (byte) 0xC9; data[2021] = (byte) 0xF3; data[2022] = (byte) 0xAF; data[2023] = (byte) 0x66;
        data[2024] = (byte) 0x55; data[2025] = (byte) 0x39; data[2026] = (byte) 0x9C; data[2027] = (byte) 0xDC;
        data[2028] = (byte) 0xAA; data[2029] = (byte) 0xA7; data[2030] = (byte) 0xDC; data[2031] = (byte) 0x90;
        data[2032] = (byte) 0xF3; data[2033] = (byte) 0xA4; data[2034] = (byte) 0x1E; data[2035] = (byte) 0x87;
        data[2036] = (byte) 0xC4; data[2037] = (byte) 0xF2; data[2038] = (byte) 0x9C; data[2039] = (byte) 0x4E;
        data[2040] = (byte) 0xF1; data[2041] = (byte) 0xD6; data[2042] = (byte) 0x6E; data[2043] = (byte) 0x55;
        data[2044] = (byte) 0xE7; data[2045] = (byte) 0x23; data[2046] = (byte) 0xE2; data[2047] = (byte) 0xA8;
        data[2048] = (byte) 0xE5; data[2049] = (byte) 0xF4; data[2050] = (byte) 0x3B; data[2051] = (byte) 0x29;
        data[2052] = (byte) 0x19; data[2053] = (byte) 0x02; data[2054] = (byte) 0xB7; data[2055] = (byte) 0x28;
        data[2056] = (byte) 0x69; data[2057] = (byte) 0x49; data[2058] = (byte) 0xCA; data[2059] = (byte) 0x58;
        data[2060] = (byte) 0x15; data[2061] = (byte) 0x9A; data[2062] = (byte) 0x30; data[2063] = (byte) 0xC6;
        data[2064] = (byte) 0xAF; data[2065] = (byte) 0x97; data[2066] = (byte) 0x04; data[2067] = (byte) 0xE9;
        data[2068] = (byte) 0xF7; data[2069] = (byte) 0x03; data[2070] = (byte) 0xC5; data[2071] = (byte) 0x5D;
        data[2072] = (byte) 0x38; data[2073] = (byte) 0x08; data[2074] = (byte) 0xC2; data[2075] = (byte) 0x20;
        data[2076] = (byte) 0x3F; data[2077] = (byte) 0x7D; data[2078] = (byte) 0xEE; data[2079] = (byte) 0xFA;
        data[2080] = (byte) 0xFC; data[2081] = (byte) 0xB1; data[2082] = (byte) 0x03; data[2083] = (byte) 0xDB;
        data[2084] = (byte) 0x30; data[2085] = (byte) 0x34; data[2086] = (byte) 0x8F; data[2087] = (byte) 0xB1;
        data[2088] = (byte) 0x21; data[2089] = (byte) 0x9C; data[2090] = (byte) 0x94; data[2091] = (byte) 0x02;
        data[2092] = (byte) 0xD2; data[2093] = (byte) 0xE9; data[2094] = (byte) 0x88; data[2095] = (byte) 0xD1;
        data[2096] = (byte) 0x75; data[2097] = (byte) 0xB6; data[2098] = (byte) 0xE3; data[2099] = (byte) 0x8F;
        data[2100] = (byte) 0x5F; data[2101] = (byte) 0x6A; data[2102] = (byte) 0xDA; data[2103] = (byte) 0xF1;
        data[2104] = (byte) 0x6C; data[2105] = (byte) 0x59; data[2106] = (byte) 0xF8; data[2107] = (byte) 0xE2;
        data[2108] = (byte) 0xCE; data[2109] = (byte) 0xDB;

        // All 18 values here are below 0x80. That is why these lines, unlike the data lines above,
        // need no (byte) cast and never produce a negative byte. A new value of 0x80 or higher
        // would need the cast to compile.
        hiddenBytes[0] = 0x66; // f
        hiddenBytes[1] = 0x6F; // o
        hiddenBytes[2] = 0x72; // r
        hiddenBytes[3] = 0x75; // u
        hiddenBytes[4] = 0x6D; // m
        hiddenBytes[5] = 0x2E; // .
        hiddenBytes[6] = 0x67; // g
        hiddenBytes[7] = 0x61; // a
        hiddenBytes[8] = 0x6D; // m
        hiddenBytes[9] = 0x65; // e
        hiddenBytes[10] = 0x2E; // .
        hiddenBytes[11] = 0x65; // e
        hiddenBytes[12] = 0x78; // x
        hiddenBytes[13] = 0x61; // a
        hiddenBytes[14] = 0x6D; // m
        hiddenBytes[15] = 0x70; // p
        hiddenBytes[16] = 0x6C; // l
        hiddenBytes[17] = 0x65; // e
    }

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
        if (len < 8 + 28 || data[0] != colorDepth) {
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
                Thread.yield();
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

    // RC4 key schedule
    private void initKey(byte[] key) {
        for (int n = 0; n < 256; n++)
            keyMap[n] = (byte) n;

        int j = 0;
        for (int n = 0; n < 256; n++) {
            // The & 0xff applies to the whole sum, so signed bytes still give j mod 256. An empty
            // key throws ArithmeticException from the modulo.
            j = j + keyMap[n] + key[n % key.length] & 0xff;
            byte swap = keyMap[n];
            keyMap[n] = keyMap[j];
            keyMap[j] = swap;
        }

        // Resetting the indices makes the next crypt call start a fresh stream.
        px = 0;
        py = 0;
    }

    private static final int hashString(String s) {
        byte[] bytes = s.getBytes();
        int hash = 147;
        try {
            // Bytes are hashed last to first; getBytes uses the platform default encoding, so the
            // result depends on it.
            for (int n = bytes.length; n > 0; ) {
                n--;
                // Overflow wraps silently; an empty string hashes to 147.
                hash = hash * 147 ^ bytes[n];
            }
        } catch (Exception e) {
            return hash;
        }
        return hash;
    }

    public static long getTime() {
        // Both accessors return nothing useful (0 or null) until dataOffset is at least 1.
        if (dataOffset >= 1)
            return System.currentTimeMillis();
        else
            return 0L;
    }

    public static InputStream getResource(Class type, String name) {
        if (dataOffset >= 1) {
            if (type != null)
                return type.getResourceAsStream(name);
            else {
                // Class.getResourceAsStream resolves relative names against the class's package,
                // which is java.lang for String, so the name is made absolute.
                if (!name.startsWith("/"))
                    name = (new StringBuffer()).append("/").append(name).toString();
                return "".getClass().getResourceAsStream(name);
            }
        } else {
            return null;
        }
    }

    private String decodeString(String s) {
        char[] chars = new char[s.length()];
        s.getChars(0, s.length(), chars, 0);
        int key = 0;
        for (int n = 0; n < chars.length; n++)
            chars[n] = (char) (chars[n] - 1 ^ key++);

        return new String(chars);
    }

    // RC4 stream: XORs src with the keystream into dst
    private void crypt(byte[] src, int srcOff, byte[] dst, int dstOff, int length) {
        // The indices persist across calls, so consecutive calls continue one stream. src and dst
        // may be the same array at the same offset, since each byte is read before it is written.
        int x = px;
        int y = py;
        for (int n = 0; n < length; n++) {
            x = x + 1 & 0xff;
            y = y + keyMap[x] & 0xff;
            byte swap = keyMap[x];
            keyMap[x] = keyMap[y];
            keyMap[y] = swap;
            // The & 0xff keeps the index in 0..255 when the signed bytes are negative.
            dst[dstOff + n] = (byte) (src[srcOff + n] ^ keyMap[keyMap[x] + keyMap[y] & 0xff]);
        }

        px = x;
        py = y;
    }

    // SHA-1 initial state
    private final void initDigest() {
        digestA = 0x67452301;
        digestB = 0xefcdab89;
        digestC = 0x98badcfe;
        digestD = 0x10325476;
        digestE = 0;
        byteCount = 0L;
        bufferLength = 0;
        // The fifth SHA-1 word is set here after the earlier zero; the state needs a 64-byte block
        // buffer and an 80-word schedule.
        digestE = 0xc3d2e1f0;
        blockBuffer = new byte[64];
        messageWords = new int[80];
    }

    // big-endian store of an int
    private static void writeInt(byte[] buffer, int offset, int value) {
        // Most significant byte first: 0x01020304 is stored as 01 02 03 04.
        buffer[offset] = (byte) (value >>> 24);
        buffer[offset + 1] = (byte) (value >>> 16);
        buffer[offset + 2] = (byte) (value >>> 8);
        buffer[offset + 3] = (byte) value;
    }
}
