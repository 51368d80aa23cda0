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
    public int frameOffsetX;
    public int frameOffsetY;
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
     * This table and each of the per-index tables that follow, through type3InvulnerableTicks, hold 14
     * entries. That is the same count as the rows of ANIM_TABLE, so one index from 0 to 13 is in
     * range for all of them at once. Adding or removing a row means changing every one of these
     * tables to the same length. Otherwise a lookup at the new index fails only in the shorter
     * tables.
     */
    public static int[] type0BaseHealth = {3,5,5,5,10,10,10,10,10,10,10,10,10,10};
    /**
     * Differs from type0BaseHealth only at index 4, which holds 5 here and 10 there. The two arrays are
     * separate objects, so changing one never changes the other.
     */
    public static int[] type1BaseHealth = {3,5,5,5,5,10,10,10,10,10,10,10,10,10};
    /**
     * Index 8 holds 10, while its neighbours at 4 to 7 and 9 to 13 hold 15. Every value here is 10
     * or 15.
     */
    public static int[] type2BaseHealth = {10,10,10,10,15,15,15,15,10,15,15,15,15,15};
    public static int[] type4BaseHealth = {10,10,10,10,15,15,15,15,15,15,15,20,20,20};
    /**
     * Has the same 14 values as type4BaseHealth but is a separate array. A write to one leaves the
     * other unchanged, so anything that must stay equal has to be updated in both.
     */
    public static int[] type5BaseHealth = {10,10,10,10,15,15,15,15,15,15,15,20,20,20};
    /**
     * Values range from 20 to 35 and are non-decreasing except at index 2 (30) followed by index 3
     * (20). Index 2 therefore stands out from both of its neighbours.
     */
    public static int[] type3BaseHealth = {20,20,30,20,30,30,30,30,35,35,35,35,35,35};
    public static int[] type0InvulnerableTicks = {7,7,7,7,7,7,7,7,7,7,7,7,7,7};
    /**
     * type0InvulnerableTicks, type1InvulnerableTicks, type2InvulnerableTicks,
     * type4InvulnerableTicks and type5InvulnerableTicks each start as 14 copies
     * of 7. They are five distinct arrays, so a change to one entry in one of them does not carry
     * over to the others.
     */
    public static int[] type1InvulnerableTicks = {7,7,7,7,7,7,7,7,7,7,7,7,7,7};
    public static int[] type2InvulnerableTicks = {7,7,7,7,7,7,7,7,7,7,7,7,7,7};
    public static int[] type4InvulnerableTicks = {7,7,7,7,7,7,7,7,7,7,7,7,7,7};
    public static int[] type5InvulnerableTicks = {7,7,7,7,7,7,7,7,7,7,7,7,7,7};
    /**
     * All 14 entries start at 10. Like the other public tables, it can be replaced or edited from
     * any class while the game runs.
     */
    public static int[] type3InvulnerableTicks = {10,10,10,10,10,10,10,10,10,10,10,10,10,10};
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

    // --- static tables, most of them indexed by GameWorld.stageId ---

    // --- per-instance fields ---


    public final void setState(int newAction) {
        if (newAction < 0) return;
        if (sprite == null || sprite.sequenceLengths == null) return;
        if (newAction >= sprite.sequenceLengths.length) return;
        if (newAction != action) {
            action = newAction;
            frameIndex = 0;
            combo = 0;
            frameOffsetX = 0;
            frameOffsetY = 0;
            // For these player actions, remember the last frame's offset as a pending motion
            if (this == player && (
                    action == 24 || action == 32 || action == 33 || action == 34 ||
                    action == 27 || action == 52 || action == 58 || action == 35 ||
                    action == 36 || action == 37 || action == 143 || action == 145 ||
                    action == 146 || player.action == 16 || player.action == 17 ||
                    player.action == 18 || player.action == 127 || player.action == 128 ||
                    player.action == 129)) {
                // Starts a pending motion only when none is running, so an active one is never
                // overwritten. Each frame takes 5 ints; entries 2 and 3 are its x and y offsets.
                if (GameWorld.motionTimer == 0) {
                    GameWorld.motionFrames = sprite.sequenceLengths[action];
                    int idx = (sprite.sequenceStarts[action] + (GameWorld.motionFrames - 1)) * 5;
                    GameWorld.motionDx = sprite.frameRecords[idx + 2] << 8;
                    GameWorld.motionDy = sprite.frameRecords[idx + 3] << 8;
                    GameWorld.motionTimer = GameWorld.motionFrames;
                    if ((flags & 1) == 0) GameWorld.motionDx = -GameWorld.motionDx;
                    if ((flags & 2) == 0) GameWorld.motionDy = -GameWorld.motionDy;
                }
            }
            // frameOffsetX and frameOffsetY were zeroed above, so moveAndCollide subtracts no stale offset
            // from the previous action.
            if ((flags & 0x2000000) != 0) moveAndCollide();
        }
    }

    /**
     * Removes the offset applied for the previous frame, then applies the current frame's offset,
     * mirrored by flag bits 1 (x) and 2 (y). With flag 32768 or 65536 set and kind bit 2048,
     * landing in a wall in either of the two columns under the entity reverts x or y.
     */
    public final void moveAndCollide() {
        int oldX = posX;
        int oldY = posY;
        posX -= frameOffsetX;
        posY -= frameOffsetY;
        int idx = (sprite.sequenceStarts[action] + frameIndex) * 5;
        frameOffsetX = sprite.frameRecords[idx + 2] << 8;
        if ((flags & 1) != 0) frameOffsetX = -frameOffsetX;
        frameOffsetY = sprite.frameRecords[idx + 3] << 8;
        if ((flags & 2) != 0) frameOffsetY = -frameOffsetY;
        posX += frameOffsetX;
        posY += frameOffsetY;
        if ((flags & 98304) != 0) {
            int ty = posY >> 12;
            if ((kind & 2048) != 0) {
                int tx = (posX + 2048) >> 12;
                if (isWallTile(getTileAt(tx, ty)) || isWallTile(getTileAt(tx - 1, ty))) {
                    if ((flags & 32768) != 0) posX = oldX;
                    if ((flags & 65536) != 0) posY = oldY;
                }
            }
        }
    }

    /**
     * True on the last frame once combo has reached the frame's last tick, or right away when the
     * frame has no tick count.
     */
    public final boolean isAtLastFrame() {
        if (frameIndex != sprite.getSequenceLength(action) - 1) return false;
        int duration = sprite.getFrameParam(action, frameIndex);
        if (duration == 0 || combo == duration - 1) return true;
        return false;
    }

    private int[] buildBounds() {
        if (bounds == null) bounds = new int[4];
        // This fixed 768 x 512 box lies above the position when stats[2] is negative and below it
        // otherwise. It stands only while sprite is null; otherwise renderFrame recomputes bounds.
        if (kind == 17) {
            if (stats[2] < 0) {
                bounds[0] = posX; bounds[1] = posY - 512;
                bounds[2] = posX + 768; bounds[3] = posY;
            } else {
                bounds[0] = posX; bounds[1] = posY;
                bounds[2] = posX + 768; bounds[3] = posY + 512;
            }
        }
        if (sprite != null) renderFrame();
        return bounds;
    }

    public final int getBoundsWidth() {
        int[] box = buildBounds();
        return box[2] - box[0];
    }

    // Fetches the sprite's box for the current frame and converts it to world coordinates
    private void renderFrame() {
        if (action >= sprite.sequenceLengths.length) action = 0;
        if (combo >= 0) {
            sprite.computeFrameQuad(bounds, action, frameIndex, 0, 0, flags, 0, 0);
        } else if (action >= 0) {
            sprite.computeFrameBox(bounds, action, 0, 0);
        } else if (frameIndex >= 0) {
            sprite.computePartQuad(bounds, frameIndex, 0, 0, flags, 0, 0);
        }
        // Scales sprite box units by 16/22 before moving them to world position. For example, an
        // edge of 22 becomes 16 and an edge of 11 becomes 8.
        bounds[0] = (bounds[0] << 4) / 22 + posX;
        bounds[1] = (bounds[1] << 4) / 22 + posY;
        bounds[2] = (bounds[2] << 4) / 22 + posX;
        bounds[3] = (bounds[3] << 4) / 22 + posY;
        // Shifts the box down by 1792 units (7 << 8).
        if ((kind & 512) != 0) { bounds[1] += 1792; bounds[3] += 1792; }
    }

    /**
     * Returns the percentage of a's width that b covers. For example, a spanning 0..100 and b
     * spanning 60..200 gives 40. A must have nonzero width, or the division throws
     * ArithmeticException.
     */
    private static int overlapPercentX(int[] a, int[] b) {
        if (b[0] >= a[2] && b[2] <= a[0]) return 0;
        int widthA = a[2] - a[0];
        int widthB = 0;
        if (b[0] < a[2] && b[0] > a[0]) widthB = a[2] - b[0];
        if (b[2] > a[0] && b[2] < a[2]) widthB = b[2] - a[0];
        if (b[0] >= a[0] && b[0] < a[2] && b[2] <= a[2] && b[2] > a[0]) widthB = widthA;
        if (b[0] <= a[0] && b[2] >= a[2]) widthB = widthA;
        return (widthB * 100) / widthA;
    }

    private static int overlapPercentY(int[] a, int[] b) {
        if (b[1] >= a[3] && b[3] <= a[1]) return 0;
        int heightA = a[3] - a[1];
        int heightB = 0;
        if (b[1] < a[3] && b[1] > a[1]) heightB = a[3] - b[1];
        if (b[3] > a[1] && b[3] < a[3]) heightB = b[3] - a[1];
        if (b[1] >= a[1] && b[1] < a[3] && b[3] <= a[3] && b[3] > a[1]) heightB = heightA;
        if (b[1] <= a[1] && b[3] >= a[3]) heightB = heightA;
        return (heightB * 100) / heightA;
    }

    /**
     * Boxes are left, top, right, bottom. Edges are inclusive, so boxes that only touch count as
     * overlapping.
     */
    private static boolean intersects(int[] a, int[] b) {
        if (a[0] > b[2]) return false;
        if (a[2] < b[0]) return false;
        if (a[1] > b[3]) return false;
        if (a[3] < b[1]) return false;
        return true;
    }

    /** Tests two boxes for overlap; each is given as left, right, top, bottom: (x1, y1, x2, y2) and (x3, y3, x4, y4). */
    public static boolean rectsOverlap(int x1, int y1, int x2, int y2,
                                        int x3, int y3, int x4, int y4) {
        if (x1 > y3) return false;
        if (y1 < x3) return false;
        if (x2 > y4) return false;
        if (y2 < x4) return false;
        return true;
    }

    private static boolean containsPoint(int x, int y, int[] box) {
        if (x < box[0]) return false;
        if (x > box[2]) return false;
        if (y < box[1]) return false;
        if (y > box[3]) return false;
        return true;
    }

    /**
     * A failure while building bounds is swallowed, and the previous bounds are kept. Mode becomes
     * 5 on overlap with the camera box, so hasFlag(1) and hasFlag(4) both hold. It becomes 1 when
     * only the position lies inside camera.stats, which is read as a box and so needs at least 4
     * entries.
     */
    public final void refreshCollision() {
        try { buildBounds(); } catch (Exception e) { }
        mode = 0;
        if (intersects(bounds, camera.bounds)) {
            mode += 5;
            return;
        }
        if (containsPoint(posX, posY, camera.stats)) mode++;
    }

    public final boolean hasFlag(int flag) {
        if ((mode & flag) != 0) return true;
        return false;
    }

    private void setAction(int newAction, int sub) {
        setState(newAction);
        state = 0;
        subState = sub;
        if (kind == 19211 || kind == 17421) {
            stats[1] = posX;
            stats[2] = posY;
        }
        if ((kind == 19211 || kind == 17420) && sub == 2) counter2 = -1;
        if (sub == 2 || sub == 4) {
            if (kind == 19211 || kind == 17421) {
                // Stats must have at least 34 entries for these kinds; the constructor's 4 are not
                // enough.
                if (newAction == 56) stats[32] = 7;
                else if (newAction == 52) stats[32] = 5;
                else if (newAction == 161) stats[32] = 2;
                else stats[32] = 0;
                stats[33] = 1;
            } else if (kind == 17474 || kind == 17420) {
                if (newAction == 56) stats[32] = 7;
                else if (newAction == 52) stats[32] = 5;
                else if (newAction == 161) stats[32] = 2;
                else stats[32] = 0;
                stats[19] = 1;
            }
        }
    }

    public final void setActionWithFlag(int newAction, int sub, boolean flagged) {
        // Action 59 is replaced by one of three variants at random
        if (newAction == 59) {
            int mod = GameWorld.nextRandom() % 3;
            if (mod == 0) newAction = 59;
            else if (mod == 1) newAction = 144;
            else if (mod == 2) newAction = 169;
        }
        // Records the position before moveWithRevert can move it.
        if (kind == 19211 || kind == 17421) {
            stats[1] = posX;
            stats[2] = posY;
        }
        moveWithRevert(newAction);
        state = 3;
        subState = sub;
        if ((kind == 19211 || kind == 17420) && sub == 2) counter2 = -1;
        stats[4] = 0;
        if (flagged) stats[18] = 1;
        else stats[18] = 0;
        if (sub == 2 || sub == 4) {
            if (kind == 19211 || kind == 17421) {
                if (newAction == 56) stats[32] = 7;
                else if (newAction == 52) stats[32] = 5;
                else if (newAction == 161) stats[32] = 2;
                else stats[32] = 0;
                stats[33] = 1;
            } else if (kind == 17474 || kind == 17420) {
                if (newAction == 56) stats[32] = 7;
                else if (newAction == 52) stats[32] = 5;
                else if (newAction == 161) stats[32] = 2;
                else stats[32] = 0;
                stats[19] = 1;
            }
        }
        if (kind == 19211 && (sub == 2 || sub == 4)) health = 0;
    }

    // Returns a dummy entity of kind -1 if a wall lies between the two, else the first entity in range, else null
    private static GameScreen findEntityBetween(GameScreen a, GameScreen b, int yTop, int yBottom) {
        int minXT = a.posX >> 12;
        int maxXT = b.posX >> 12;
        int minYT = a.posY >> 12;
        int maxYT = b.posY >> 12;
        if (minXT > maxXT) { int tmp = minXT; minXT = maxXT; maxXT = tmp; }
        if (minYT > maxYT) { int tmp = minYT; minYT = maxYT; maxYT = tmp; }
        for (int tx = minXT; tx <= maxXT; tx++) {
            for (int ty = minYT; ty <= maxYT; ty++) {
                if (isWallTile(getTileAt(tx, ty))) {
                    GameScreen wall = new GameScreen();
                    wall.kind = -1;
                    return wall;
                }
            }
        }
        int minX = a.posX, maxX = b.posX;
        int minY = yTop,  maxY = yBottom;
        if (minX > maxX) { int tmp = minX; minX = maxX; maxX = tmp; }
        if (minY > maxY) { int tmp = minY; minY = maxY; maxY = tmp; }
        for (int i = 0; i < GameWorld.doorCount; i++) {
            if (GameWorld.doors[i] != a && GameWorld.doors[i] != b &&
                GameWorld.doors[i].posX >= minX && GameWorld.doors[i].posX <= maxX &&
                GameWorld.doors[i].posY >= minY && GameWorld.doors[i].posY <= maxY) {
                return GameWorld.doors[i];
            }
        }
        return null;
    }

    public final void snapToGround() {
        int ty;
        if (kind == 18954) {
            if (stats[9] == 1) return;
            if (state == 11 || state == 12) return;
        }
        if (kind == 19211) {
            if (stats[9] == 1) return;
            if (state == 4) return;
        }
        int tx = (posX + 2048) >> 12;
        ty = posY >> 12;
        // Walks down until either column holds a wall, capped at mapHeight - 1. Then it walks back
        // up out of the wall, stopping at 0.
        while (!isWallTile(getTileAt(tx - 1, ty)) && !isWallTile(getTileAt(tx, ty))) {
            if (++ty >= GameWorld.mapHeight - 1) break;
        }
        while (isWallTile(getTileAt(tx - 1, ty)) || isWallTile(getTileAt(tx, ty))) {
            if (--ty <= 0) break;
        }
        // Places the entity 15 pixels into tile ty. For example, ty = 5 gives 20480 + 3840 =
        // 24320.
        posY = (ty << 12) + 3840;
    }

    private boolean isAhead(GameScreen other) {
        // Flag bit 1 means facing toward smaller x.
        if ((flags & 1) != 0) { if (other.posX < posX) return true; }
        else { if (other.posX > posX) return true; }
        return false;
    }

    private void turnIfBlocked(GameScreen other) {
        // Flips facing whenever the other entity is not in front.
        if (!isAhead(other)) flags ^= 1;
    }

    private boolean updateWalk(boolean allowStep) {
        // Records the last walking height; updateApproach measures the fall from it in tiles.
        stats[3] = posY;
        if (stats[9] == 1) return false;
        if (stats[7] == 1) return false;
        if (stats[10] == 1) return false;
        if (state == 0) return false;
        int tx = (posX + 2048) >> 12;
        int ty = posY >> 12;
        if (ty - 3 >= GameWorld.mapHeight) return false;
        boolean rightSolid = isBlockingTile(getTileAt(tx, ty + 1));
        boolean leftSolid  = isBlockingTile(getTileAt(tx - 1, ty + 1));
        if (rightSolid && leftSolid) {
            posY = (ty << 12) + 3840;
            return false;
        }
        if (!rightSolid && !leftSolid) {
            stats[4] = 0;
            state = 4;
            // Clearing 0x20000 makes moveWithRevert also check two tiles above.
            flags &= ~0x20000;
            updateFall();
            return true;
        }
        if (!allowStep) return false;
        if (isWallTile(getTileAt(tx, ty + 1)) && (leftSolid == ((flags & 1) != 0))) {
            posX = tx << 12;
            posY = (ty << 12) + 3840;
            state = 5;
            stats[11] = 4;
            subState = 0;
            // Clears 0x2000000 so setState no longer calls moveAndCollide.
            flags &= 0xfdffffff;
        } else {
            posX = tx << 12;
            posY = (ty << 12) + 3840;
            if ((flags & 1) == 0) posX += 2048; else posX -= 2048;
            if (isWallTile(getTileAt((posX + 2048) >> 12, ty + 1))) {
                if ((flags & 1) == 0) posX += 2048; else posX -= 2048;
            }
            posY += 4096;
            state = 4;
            flags &= ~0x20000;
            flags &= 0xfdffffff;
            stats[4] = 0;
        }
        return true;
    }

    private void updateApproach() {
        // Distance fallen in whole tiles. More than 2 stomps nearby; more than 9, or health
        // already 0, runs the death sequence.
        int dist = (posY - stats[3]) >> 12;
        if (dist > 2) stompNearby(true);
        if (dist > 9 || health == 0) {
            health = 0;
            GameWorld.redrawFlags = GameWorld.redrawFlags | 0xffff0000;
            setActionWithFlag(51, 2, false);
            GameWorld.triggerEvent(13);
            spawnAttachments(1);
            return;
        }
        if (dist > 1) {
            if (isRestState()) setAction(149, 1);
            else setAction(40, 1);
            // Nudges the player 1792 units forward only while the player faces toward larger x.
            if ((player.flags & 1) == 0) player.posX += 1792;
        } else if (canStand(true)) {
            if (isRestState()) setAction(149, 1);
            else setAction(40, 1);
        } else {
            flags |= 0x20000;
            state = 1;
            resetToIdle();
            alignToEdge();
        }
    }

    private void alignToEdge() {
        int tx = posX >> 12;
        int ty = posY >> 12;
        int step = ((player.flags & 1) == 0) ? 1 : -1;
        boolean atTile = isWallTile(getTileAt(tx, ty));
        boolean ahead  = isWallTile(getTileAt(tx + step, ty));
        // Snaps the player to the tile's left edge, only when facing toward larger x.
        if (!atTile && ahead && step == 1) player.posX = tx << 12;
    }

    private static boolean isFloorClear(int x, int y) {
        int tx = (x + 2048) >> 12;
        int ty = y >> 12;
        return !isWallTile(getTileAt(tx, ty)) && !isWallTile(getTileAt(tx - 1, ty));
    }

    private boolean canStand(boolean checkAbove) {
        if (state == 11) return true;
        int tx = (posX + 2048) >> 12;
        int ty = posY >> 12;
        if (isWallTile(getTileAt(tx, ty)) || isWallTile(getTileAt(tx - 1, ty))) return false;
        if (checkAbove) {
            if (isWallTile(getTileAt(tx, ty - 2)) || isWallTile(getTileAt(tx - 1, ty - 2))) return false;
        }
        return true;
    }

    private boolean isPitAhead() {
        int tx = posX >> 12;
        int ty = posY >> 12;
        int step = ((player.flags & 1) == 0) ? 1 : -1;
        boolean atTile = isWallTile(getTileAt(tx, ty - 2));
        boolean ahead  = isWallTile(getTileAt(tx + step, ty - 2));
        return !atTile && !ahead;
    }

    private void moveWithRevert(int newAction) {
        int savedX = posX;
        int savedY = posY;
        setState(newAction);
        // Reverts the position and clears 0x2000000 when the new frame leaves the entity inside a
        // wall.
        if (!canStand((flags & 0x20000) == 0)) {
            posX = savedX;
            posY = savedY;
            flags &= 0xfdffffff;
        }
    }

    /** Packs the entity's runtime state into an int[] snapshot. */
    public final int[] saveState() {
        // The layout is 13 header ints followed by all of stats.
        int len = 13 + (stats != null ? stats.length : 0);
        int[] save = new int[len];
        save[0] = direction;
        save[1] = posX;
        save[2] = posY;
        save[3] = frameOffsetX;
        save[4] = frameOffsetY;
        save[5] = flags;
        save[6] = state;
        save[7] = subState;
        save[8] = health;
        save[9] = action;
        save[10] = frameIndex;
        save[11] = combo;
        save[12] = kind;
        for (int i = 0; i < len - 13; i++) save[13 + i] = stats[i];
        return save;
    }

    /** Restores state from a snapshot produced by saveState(), if the kind matches. */
    public final void restoreState(int[] save) {
        if (kind != save[12]) return;
        direction = save[0];
        posX      = save[1];
        posY      = save[2];
        frameOffsetX = save[3];
        frameOffsetY = save[4];
        flags     = save[5];
        state     = save[6];
        subState  = save[7];
        health    = save[8];
        action    = save[9];
        frameIndex = save[10];
        combo     = save[11];
        kind      = save[12];
        // Stats must hold at least save.length - 13 entries, or the copy throws.
        if (stats != null) {
            int tail = save.length - 13;
            for (int i = 0; i < tail; i++) stats[i] = save[13 + i];
        }
    }

    /** Per-level value for the entity's type (stats[12]), scaled by difficulty. */
    private int getMoveSpeed() {
        int baseHealth = 5;
        if (owner != null && owner.kind == 17421) {
            baseHealth = 20;
        } else if (stats[12] == 0) {
            baseHealth = type0BaseHealth[GameWorld.stageId];
        } else if (stats[12] == 1) {
            baseHealth = type1BaseHealth[GameWorld.stageId];
        } else if (stats[12] == 2) {
            baseHealth = type2BaseHealth[GameWorld.stageId];
        } else if (stats[12] == 3) {
            baseHealth = type3BaseHealth[GameWorld.stageId];
        } else if (stats[12] == 4) {
            baseHealth = type4BaseHealth[GameWorld.stageId];
        } else if (stats[12] == 5) {
            baseHealth = type5BaseHealth[GameWorld.stageId];
        }
        // Scales by (difficulty + 2) / 2. For example, 5 at difficulty 1 gives 15 / 2 = 7, and
        // difficulty 2 doubles it. Types outside 0..5 keep 5. Each table needs an entry for every
        // level.
        return (baseHealth * (GameWorld.difficulty + 2)) / 2;
    }

    /** Value for the entity's type depending on level and difficulty. */
    private int getAttackRange() {
        int range = 0;
        if (GameWorld.difficulty == 3) {
            if (stats[12] == 3) range = 1;
            else if (stats[12] == 4) range = 5;
        } else {
            // Levels outside 0..13 give 0. At difficulty 3, types other than 3 and 4 also get 0.
            switch (GameWorld.stageId) {
                case 0: case 1: case 2: case 3: case 4:
                    range = (stats[12] == 3) ? 1 : 8;
                    break;
                case 5: case 6: case 7:
                    if (stats[12] == 3) range = 1;
                    else if (stats[12] == 4) range = 7;
                    else range = 4;
                    break;
                case 8: case 9: case 10: case 11: case 12: case 13:
                    if (stats[12] == 3) range = 1;
                    else if (stats[12] == 4) range = 5;
                    else if (stats[12] == 2) range = 8;
                    else range = 1;
                    break;
            }
        }
        return range;
    }

    /** Value for the entity's type depending on level and difficulty. */
    private int getDamage() {
        int dmg = 0;
        if (GameWorld.difficulty == 3) {
            if (stats[12] == 3) dmg = 1;
            else if (stats[12] == 4) dmg = 10;
            else dmg = 5;
        } else {
            // Levels outside 0..13 give 0.
            switch (GameWorld.stageId) {
                case 0: case 1: case 2: case 3: case 4:
                    dmg = (stats[12] == 3) ? 1 : 10;
                    break;
                case 5: case 6: case 7: case 8:
                    if (stats[12] == 3) dmg = 1;
                    else if (stats[12] == 4) dmg = 10;
                    else dmg = 7;
                    break;
                case 9: case 10: case 11: case 12: case 13:
                    if (stats[12] == 3) dmg = 1;
                    else if (stats[12] == 4 || stats[12] == 2) dmg = 10;
                    else dmg = 5;
                    break;
            }
        }
        return dmg;
    }

    /** Value depending on level and difficulty; always 1 for type 3. */
    private int getCooldown() {
        int frames = 0;
        if (GameWorld.difficulty == 3) {
            frames = (stats[12] == 3) ? 1 : 8;
        } else {
            // Levels outside 0..13 give 0 unless the type is 3.
            switch (GameWorld.stageId) {
                case 0: case 1: case 2: case 3: case 4:  frames = 15; break;
                case 5: case 6: case 7:                   frames = 10; break;
                case 8: case 9: case 10: case 11: case 12: case 13: frames = 8; break;
            }
        }
        if (stats[12] == 3) frames = 1;
        return frames;
    }

    /** Per-level value for the entity's type (stats[12]). */
    private int getStageValue() {
        int ticks = 0;
        if (stats[12] == 0) ticks = type0InvulnerableTicks[GameWorld.stageId];
        else if (stats[12] == 1) ticks = type1InvulnerableTicks[GameWorld.stageId];
        else if (stats[12] == 2) ticks = type2InvulnerableTicks[GameWorld.stageId];
        else if (stats[12] == 3) ticks = type3InvulnerableTicks[GameWorld.stageId];
        else if (stats[12] == 4) ticks = type4InvulnerableTicks[GameWorld.stageId];
        else if (stats[12] == 5) ticks = type5InvulnerableTicks[GameWorld.stageId];
        return ticks;
    }

    /** Spawns an effect at the entity's position; counted calls may also spawn object 444 while the meter is low. */
    private void spawnEffect(int effectId, int creditKill) {
        if (effectId != 0) {
            int[] p = {effectId, 0, 0, 0};
            // The spawn point is in whole pixels, 7 below the entity.
            new GameScreen(1040, 4, posX >> 8, (posY >> 8) + 7, p);
        }
        // Credited kills are counted even at difficulty 3, before the early return.
        if (creditKill != 0) GameWorld.dropCounter++;
        final int KILL_THRESHOLD = 40;
        if (GameWorld.difficulty == 3) return;
        // Each level has 4 slotCosts slots, one per difficulty. For example, level 2 at
        // difficulty 1 reads index 9. A bonus needs at least 2 counted kills and resets the count.
        if (creditKill != 0 && GameWorld.chargeCount + GameWorld.slotCosts[GameWorld.stageId * 4 + GameWorld.difficulty] < KILL_THRESHOLD && GameWorld.dropCounter >= 2) {
            GameWorld.dropCounter = 0;
            int[] p = {444, 0, 0, 0};
            new GameScreen(1040, 4, posX >> 8, (posY >> 8) + 7, p);
        }
    }

    public GameScreen() {
        counter2 = -1;
        active = false;
        bounds = new int[4];
        stats = new int[4];
        // With stats[3] at MAX_VALUE, a fall distance measured before updateWalk records a height
        // is not positive for any non-negative posY.
        stats[1] = Integer.MIN_VALUE;
        stats[3] = Integer.MAX_VALUE;
    }








    // Positions are fixed-point values with 8 fractional bits.
    public GameScreen(int kindID, int animIndex, int pixelX, int pixelY, int[] packet) {
        super();
        // -1 is the default for counter2. Kinds that use it set 0, 1 or 2.
        this.counter2 = -1;
        this.active = false;
        // Whole pixels are shifted into 8-bit fixed point, so 3 becomes 768.
        this.posX = pixelX << 8;
        this.posY = pixelY << 8;
        // This is the default phase, 1 when gameMode is 0 and 2 otherwise. Most kinds overwrite it
        // below.
        this.phase = GameWorld.gameMode == 0 ? 1 : 2;
        this.kind = kindID;
        this.sprite = lookupAnimation(animIndex);
        this.bounds = new int[4];
        switch(this.kind) {
            case 7: {
                this.stats = packet;
                // 1073741824 is bit 30 alone. -1073741824 elsewhere sets bits 30 and 31, and
                // -2147483648 sets bit 31.
                this.flags |= 1073741824;
                this.mode = 5;
                this.direction = -1;
                // 9, 26 and 10 are remapped to 2, 9 and 4. Any other stats[4] is passed to
                // setState unchanged.
                if(this.stats[4] != 9 && this.stats[4] != 26 && this.stats[4] != 10) {
                    this.setState(this.stats[4]);
                }
                else if(this.stats[4] == 9) {
                    this.setState(2);
                }
                else if(this.stats[4] == 26) {
                    this.setState(9);
                }
                else if(this.stats[4] == 10) {
                    this.setState(4);
                }

                this.cooldown = 2;
                if(this.stats[0] < 0) {
                    this.flags |= 1;
                }

                this.phase = 1;
                this.counter2 = 1;
                // stats[4] of 26 is the one case that keeps phase 2 instead of 1.
                if(this.stats[4] == 26) {
                    this.phase = 2;
                }

                // This is set after setState, so the entity starts this case in state 4.
                this.state = 4;
                break;
            }
            case 8: {
                this.groupId = GameWorld.currentGroupId;
                this.stats = packet;
                this.setState(packet[0]);
                this.flags |= -1073741824;
                this.mode = 5;
                this.phase = 2;
                // These five packet[0] values also fire world event 14 when the entity is created.
                if(packet[0] == 2 || packet[0] == 14 || packet[0] == 30 || packet[0] == 36 || packet[0] == 58) {
                    GameWorld.triggerEvent(14);
                }

                break;
            }
            case 9: {
                this.state = 0;
                this.subState = 0;
                // This is the only case that tolerates a null packet. It then keeps state,
                // subState and phase at their defaults.
                if(packet != null) {
                    this.setState(packet[0]);
                    this.flags |= packet[1];
                    // 1000 in packet[2] is a marker rather than a phase: it sets subState 1 and
                    // bit 25 and breaks before phase is overwritten.
                    if(packet[2] == 1000) {
                        this.subState = 1;
                        this.flags |= 33554432;
                        break;
                    }

                    this.phase = packet[2];
                }

                break;
            }
            case 17: {
                this.stats = new int[4];
                this.stats[0] = packet[0];
                int savedY = this.posY;
                // snapToGround moves posY only to measure the ground. posY is restored below, so
                // only stats[0] keeps the lower of packet[0] and the grounded Y by value (max).
                this.snapToGround();
                if(this.posY >= this.stats[0]) {
                    this.stats[0] = this.posY;
                }

                this.posY = savedY;
                // When nextRandom() is non-negative, stats[1] is in 128..255, stats[2] in
                // -1279..-1024 and stats[3] in 1..3. Java % keeps the sign of the dividend.
                this.stats[1] = 128 + GameWorld.nextRandom() % 128;
                this.stats[2] = -(1024 + GameWorld.nextRandom() % 256);
                this.stats[3] = 1 + GameWorld.nextRandom() % 3;
                this.mode = 5;
                this.phase = 2;
                break;
            }
            case 25: {
                this.stats = new int[8];
                // The first two values are converted to fixed point. The rest are kept raw.
                this.stats[0] = packet[0] << 8;
                this.stats[1] = packet[1] << 8;
                this.groupId = packet[2];
                this.stats[3] = packet[3];
                this.stats[4] = packet[4];
                this.stats[5] = packet[5];
                this.stats[6] = 1;
                this.stats[7] = packet[6];
                this.state = 0;
                this.setState(0);
                this.phase = 1;
                break;
            }
            case 28: {
                this.stats = new int[18];
                int index = 0;
                // The whole packet is copied into an 18-entry array. A longer packet throws
                // ArrayIndexOutOfBoundsException, and a shorter one leaves the tail at 0.
                while(index < packet.length) {
                    this.stats[index] = packet[index];
                    ++index;
                }

                this.flags |= 1073741824;
                this.mode = 5;
                this.setState(3);
                if(this.stats[0] < 0) {
                    this.flags |= 1;
                }

                this.phase = 2;
                this.cooldown = 1;
                // This return, not a break, skips GameWorld.register and the renderFrame check
                // below.
                return;
            }
            case 54: {
                this.state = 0;
                this.stats = new int[7];
                this.stats[0] = 2304;
                this.stats[2] &= 65535;
                this.phase = 1;
                this.flags |= 1073741824;
                this.setState(0);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.groupId = GameWorld.groupForKind54;
                break;
            }
            case 57: {
                this.state = 0;
                this.phase = 1;
                this.setState(0);
                this.groupId = packet[0];
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 58: {
                this.state = 0;
                this.stats = new int[5];
                this.stats[0] = 8192;
                this.stats[1] &= 65535;
                this.stats[2] = 256;
                this.phase = 1;
                this.groupId = packet[0];
                this.setState(0);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 59: {
                this.state = 0;
                this.phase = 1;
                this.setState(17);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 64: {
                this.state = 0;
                this.phase = 2;
                this.flags |= -1073741824;
                this.mode = 5;
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 65: {
                this.stats = new int[15];
                this.stats[5] = packet[0];
                // For stats[5] == 5 walkOrTurn() is never called. The loop has no bound of its own
                // and ends only when walkOrTurn() returns false.
                if(this.stats[5] != 5) {
                    // repeat until walkOrTurn() returns false
                    while(this.walkOrTurn()) {
                    }
                }

                // Any non-zero packet[3] is stored as 1 here. Cases 2 to 4 below store the raw
                // value instead.
                if(packet[3] != 0) {
                    this.stats[8] = 1;
                }
                else {
                    this.stats[8] = 0;
                }

                if(GameWorld.specialMode) {
                    this.stats[14] = packet[5];
                }

                // A zero in packet[1], packet[2] or packet[4] means use the per-type default. For
                // example stats[6] is 2816 (11 units) or 11264 (44 units).
                switch(this.stats[5]) {
                    case 0: {
                        if(packet[4] != 0) {
                            this.stats[9] = packet[4];
                        }
                        else {
                            this.stats[9] = 40;
                        }

                        this.setState(2);
                        break;
                    }
                    case 1: {
                        this.stats[0] = 3072;
                        this.stats[2] = 256;
                        if(packet[1] != 0) {
                            this.stats[6] = packet[1] << 8;
                        }
                        else {
                            this.stats[6] = 2816;
                        }

                        if(packet[4] != 0) {
                            this.stats[9] = packet[4];
                        }
                        else {
                            this.stats[9] = 30;
                        }

                        this.setState(3);
                        break;
                    }
                    case 2: {
                        this.stats[0] &= 65535;
                        if(packet[1] != 0) {
                            this.stats[6] = packet[1] << 8;
                        }
                        else {
                            this.stats[6] = 11264;
                        }

                        if(packet[2] != 0) {
                            this.stats[7] = packet[2];
                        }
                        else {
                            this.stats[7] = 10;
                        }

                        if(packet[3] != 0) {
                            this.stats[8] = packet[3];
                        }

                        if(packet[4] != 0) {
                            this.stats[9] = packet[4];
                        }
                        else {
                            this.stats[9] = 30;
                        }

                        this.setState(1);
                        break;
                    }
                    case 3: {
                        this.stats[0] &= 65535;
                        this.stats[10] = 0;
                        if(packet[1] != 0) {
                            this.stats[6] = packet[1] << 8;
                        }
                        else {
                            this.stats[6] = 11264;
                        }

                        if(packet[2] != 0) {
                            this.stats[7] = packet[2];
                        }
                        else {
                            this.stats[7] = 12;
                        }

                        if(packet[3] != 0) {
                            this.stats[8] = packet[3];
                        }

                        if(packet[4] != 0) {
                            this.stats[9] = packet[4];
                        }
                        else {
                            this.stats[9] = 30;
                        }

                        this.setState(1);
                        break;
                    }
                    case 4: {
                        if(packet[1] != 0) {
                            this.stats[6] = packet[1] << 8;
                        }
                        else {
                            this.stats[6] = 11264;
                        }

                        if(packet[2] != 0) {
                            this.stats[7] = packet[2];
                        }
                        else {
                            this.stats[7] = 30;
                        }

                        if(packet[3] != 0) {
                            this.stats[8] = packet[3];
                        }

                        if(packet[4] != 0) {
                            this.stats[9] = packet[4];
                        }
                        else {
                            this.stats[9] = 30;
                        }

                        this.setState(1);
                        break;
                    }
                    case 5: {
                        if(packet[4] != 0) {
                            this.stats[9] = packet[4];
                        }
                        else {
                            this.stats[9] = 20;
                        }

                        this.setState(26);
                        break;
                    }
                }

                this.state = 0;
                // In specialMode an entity whose level in stats[14] exceeds the current difficulty
                // starts in state 3 instead of 0.
                if(GameWorld.specialMode && this.stats[14] > GameWorld.difficulty) {
                    this.state = 3;
                }

                this.phase = 1;
                this.counter2 = 0;
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.flags |= 1073741824;
                // spawnCount grows once per kind-65 instance, after every other field is set.
                ++GameWorld.spawnCount;
                break;
            }
            case 67: {
                this.state = 0;
                this.stats = new int[5];
                this.stats[0] = 8192;
                this.stats[1] &= 65535;
                this.stats[2] = 256;
                this.phase = 1;
                this.groupId = packet[0];
                this.setState(0);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 70: {
                this.state = 0;
                this.stats = new int[7];
                this.stats[0] = 2304;
                this.stats[2] &= 65535;
                this.subState = packet[2];
                if(packet[1] == 1) {
                    this.flags |= 1;
                }

                this.phase = 1;
                this.setState(0);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 73: {
                this.stats = new int[24];
                // The value is shifted to fixed point first, then divided by 22 and multiplied by
                // 16. Because the division truncates before the multiply, 11 becomes 2048 exactly
                // but 1 becomes 176, not 186.
                this.stats[0] = (packet[0] << 8) / 22 * 16;
                this.stats[1] = (packet[1] << 8) / 22 * 16;
                this.stats[2] = (packet[2] << 8) / 22 * 16;
                this.stats[3] = (packet[3] << 8) / 22 * 16;
                this.stats[4] = packet[4];
                this.stats[5] = packet[5];
                this.stats[6] = packet[6];
                this.stats[7] = packet[7];
                this.stats[8] = packet[8];
                this.stats[9] = packet[9];
                this.stats[10] = packet[10];
                this.stats[11] = packet[11];
                this.stats[12] = packet[12];
                this.stats[13] = packet[13];
                // Only 23 and 39 are remapped, to 26 and 40. Any other value leaves stats[14] at
                // 0, and the lookup below then uses animation 0.
                switch(packet[14]) {
                    case 23: {
                        this.stats[14] = 26;
                        break;
                    }
                    case 39: {
                        this.stats[14] = 40;
                        break;
                    }
                }

                this.stats[15] = packet[15];
                this.stats[16] = packet[16];
                // groupId and stats[16] both hold packet[16].
                this.groupId = packet[16];
                this.stats[17] = packet[17];
                this.stats[18] = packet[18];
                this.stats[22] = 0;
                this.stats[23] = 0;
                this.phase = 1;
                this.state = 0;
                this.sprite = this.lookupAnimation(this.stats[14]);
                this.setState(this.stats[12]);
                this.flags |= 1073741824;
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                // The 11-unit shift (2816) is applied after the bounds are computed, so the bounds
                // do not include it.
                this.posX -= 2816;
                this.posY += 2816;
                break;
            }
            case 74: {
                this.state = 0;
                this.stats = new int[5];
                this.stats[0] = 8192;
                this.stats[1] &= 65535;
                this.stats[2] = 256;
                this.phase = 1;
                this.groupId = packet[0];
                this.setState(0);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 75: {
                this.state = 0;
                this.phase = 1;
                this.subState = packet[0];
                if(this.subState == 0) {
                    this.setState(3);
                }
                else if(this.subState == 1) {
                    this.sprite = this.lookupAnimation(48);
                    this.setState(0);
                }
                else if(this.subState == 2) {
                    this.sprite = this.lookupAnimation(48);
                    this.setState(3);
                }

                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 76: {
                this.state = 0;
                this.phase = 1;
                this.groupId = packet[0];
                this.setState(0);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 77: {
                this.state = 0;
                this.phase = 1;
                this.subState = packet[0];
                if(this.subState == 59) {
                    this.setState(59);
                }
                else {
                    this.setState(59);
                }

                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 78: {
                this.state = 0;
                this.stats = new int[5];
                this.stats[0] = 8192;
                this.stats[1] &= 65535;
                this.stats[2] = 256;
                this.subState = packet[0];
                this.phase = 1;
                this.setState(2);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.groupId = GameWorld.groupForKind78;
                break;
            }
            case 79: {
                this.groupId = packet[2];
                if((packet[1]) == 0) {
                    this.phase = 1;
                }
                else {
                    this.phase = 2;
                    this.counter2 = 1;
                }

                if(packet[0] >= 0) {
                    this.setState(packet[0]);
                }

                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 80: {
                this.state = 2;
                this.groupId = packet[0];
                this.stats = new int[15];
                this.stats[0] = 5;
                this.stats[1] = 30;
                this.stats[2] = 0;
                this.stats[4] = 0;
                this.stats[5] = 0;
                this.stats[3] = 4;
                this.stats[6] = 0;
                this.stats[11] = 0;
                this.stats[12] = 0;
                int bonus = 0;
                if(GameWorld.difficulty == 1) {
                    bonus = 30;
                }

                if(GameWorld.difficulty == 2 || GameWorld.difficulty == 3) {
                    bonus = 60;
                }

                // The base of 115 rises by 30 on difficulty 1 and by 60 on 2 or 3, giving 115, 145
                // or 175. stats[14] starts as a copy.
                this.stats[13] = 115 + bonus;
                this.stats[14] = this.stats[13];
                this.setState(0);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                // This is set after computeFrameQuad, so the bounds were taken with the timer's
                // previous value.
                this.sprite.activeMap = -1;
                this.flags |= 1073741824;
                this.scaleHitBox();
                this.phase = 1;
                break;
            }
            case 81: {
                this.state = 1;
                this.stats = new int[3];
                this.stats[0] = packet[0];
                this.stats[1] = packet[1];
                this.stats[2] = packet[2];
                this.groupId = packet[2];
                if(this.stats[1] != 0) {
                    this.state = 0;
                }

                if(GameWorld.specialMode) {
                    if(this.stats[0] == 4) {
                        this.setState(24);
                    }
                    else if(this.stats[0] == 5) {
                        this.setState(56);
                    }

                    if(GameWorld.difficulty == 2 || GameWorld.difficulty == 3 || GameWorld.difficulty == 1 && this.stats[0] == 5) {
                        this.stats[1] = 0;
                    }
                }
                else {
                    this.setState(18 + this.stats[0]);
                }

                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.phase = 1;
                break;
            }
            case 82: {
                this.state = 0;
                this.phase = 1;
                if(packet[0] == 0) {
                    this.setState(0);
                }
                else {
                    this.setState(1);
                }

                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.groupId = GameWorld.groupForKind82;
                break;
            }
            case 83: {
                if((packet[0]) == 0) {
                    this.subState = packet[0];
                }
                else {
                    this.subState = 1;
                }

                this.stats = new int[7];
                this.stats[0] = 2304;
                this.stats[2] &= 65535;
                this.stats[1] = packet[1];
                this.state = 0;
                this.phase = 1;
                this.counter2 = 1;
                this.flags |= 1073741824;
                if(this.subState == 0) {
                    this.setState(0);
                }
                else {
                    this.setState(2);
                }

                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.groupId = GameWorld.groupForKind83;
                break;
            }
            case 84: {
                this.stats = new int[1];
                this.stats[0] = packet[3];
                this.groupId = packet[2];
                this.subState = packet[1];
                if((packet[0]) == 0) {
                    this.state = 2;
                    if(packet[1] == 2) {
                        this.setState(2);
                        // posX >> 12 is the tile column, because 8 fractional bits plus 4 give
                        // 16-unit tiles. For example posX 16384 -> 4, so the tile written is
                        // column 5. The byte written depends on packet[0].
                        GameWorld.setTile((this.posX >> 12) + 1, (this.posY >> 12) + 1, ((byte)8));
                    }
                    else {
                        this.setState(6);
                    }
                }
                else {
                    this.state = 0;
                    if(packet[1] == 2) {
                        this.setState(0);
                        GameWorld.setTile((this.posX >> 12) + 1, (this.posY >> 12) + 1, ((byte)6));
                    }
                    else {
                        this.setState(4);
                    }
                }

                this.phase = 1;
                break;
            }
            case 85: {
                this.stats = new int[1];
                this.stats[0] = 115;
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.flags |= 1073741824;
                this.scaleHitBox();
                this.phase = 1;
                break;
            }
            case 86: {
                this.groupId = packet[0];
                this.setState(packet[2]);
                this.state = 1;
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.phase = 1;
                break;
            }
            case 87: {
                this.stats = new int[1];
                this.state = 1;
                this.setState(0);
                this.flags |= -1073741824;
                this.mode = 5;
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.phase = 2;
                break;
            }
            case 88: {
                this.groupId = packet[2];
                if((packet[1]) == 0) {
                    this.phase = 1;
                }
                else {
                    this.phase = 2;
                }

                if(packet[0] >= 0) {
                    this.setState(packet[0]);
                }

                if(this.action == 14 || this.action == 15 || this.action == 16 || this.action == 21 || this.action == 22 || this.action == 23) {
                    this.counter2 = 1;
                }

                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 89: {
                this.groupId = packet[0];
                this.stats = new int[2];
                this.stats[0] = packet[1];
                this.stats[1] = 0;
                this.state = 0;
                this.setState(4);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.phase = 1;
                break;
            }
            case 90: {
                this.state = 0;
                this.stats = new int[7];
                this.stats[0] = 2304;
                this.stats[2] &= 65535;
                this.stats[4] = packet[0];
                this.groupId = packet[2];
                if(packet[1] == 1) {
                    this.flags |= 1;
                }

                this.phase = 1;
                if(packet[3] == 0) {
                    this.setState(5);
                }
                else {
                    this.setState(0);
                }

                this.subState = packet[4];
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 91: {
                this.stats = new int[8];
                this.stats[0] = this.posX;
                this.stats[1] = this.posY;
                // stats[2] and stats[3] are the absolute end point, start plus the scaled offset.
                // stats[4] and stats[5] hold the same offsets alone. For example an offset of 11
                // gives 2048.
                this.stats[2] = this.stats[0] + ((packet[2] << 8) / 22 * 16);
                this.stats[3] = this.stats[1] + ((packet[3] << 8) / 22 * 16);
                this.stats[4] = (packet[2] << 8) / 22 * 16;
                this.stats[5] = (packet[3] << 8) / 22 * 16;
                this.stats[6] = packet[4];
                this.stats[7] = packet[5];
                this.flags |= -1073741824;
                this.phase = 1;
                break;
            }
            case 92: {
                this.phase = 1;
                this.stats = new int[47];
                // This masks the caller's packet array in place, so the change outlives the
                // constructor. The masked value is then copied into stats[7].
                packet[4] &= 65535;
                // The division comes first, in whole units, and the shift after. For example 44 ->
                // 2 * 16 = 32 -> 8192. Any value from 0 to 21 becomes 0.
                this.stats[4] = (packet[0] / 22 * 16) << 8;
                this.stats[5] = (packet[1] / 22 * 16) << 8;
                // These edge values are taken before the swap below, so they use the unswapped
                // stats[4] and stats[5]. Both ends are offset by 22528, which is 88 whole units.
                this.stats[43] = this.stats[4] + 22528;
                this.stats[44] = this.stats[5] - 22528;
                this.stats[6] = packet[3];
                this.stats[7] = packet[4];
                // For a non-negative packet[5] this is bit 1 (0 or 1). For a negative packet[5] it
                // can be -1.
                this.stats[8] = (packet[5] >> 1) % 2;
                this.stats[9] = packet[6];
                this.stats[20] = packet[7];
                this.stats[21] = packet[8];
                this.stats[22] = packet[9];
                this.stats[23] = packet[10];
                // The difficulty bonus of +1 or +2 applies only when stats[9] is 1. stats[32]
                // keeps a copy of the result.
                if(this.stats[9] == 1) {
                    int bonus = 0;
                    if(GameWorld.difficulty == 1) {
                        bonus = 1;
                    }

                    if(GameWorld.difficulty == 2 || GameWorld.difficulty == 3) {
                        bonus = 2;
                    }

                    this.stats[24] = packet[11] + bonus;
                }
                else {
                    this.stats[24] = packet[11];
                }

                this.stats[32] = this.stats[24];
                // This is packet[12] times 12, e.g. 5 -> 60.
                this.stats[25] = packet[12] * 12;
                this.stats[28] = packet[13];
                this.groupId = packet[14];
                this.stats[14] = packet[15];
                this.stats[46] = 1;
                this.stats[11] = packet[7] << 8;
                this.stats[12] = 1536;
                // health is read before the swap and before snapToGround. Its value does not
                // depend on them only if getMoveSpeed ignores stats[4], stats[5] and posY.
                this.health = this.getMoveSpeed();
                // Swapping leaves stats[4] <= stats[5], so the pair reads as a low and high range
                // whichever order the packet gave.
                if(this.stats[4] > this.stats[5]) {
                    int swap = this.stats[4];
                    this.stats[4] = this.stats[5];
                    this.stats[5] = swap;
                }

                this.flags |= 33554432;
                if(((packet[2]) & 1) != 0) {
                    this.flags |= 1;
                }

                this.snapToGround();
                this.setState(0);
                this.state = 1;
                this.subState = 4;
                this.stats[19] = this.posY;
                this.stats[45] = 0;
                break;
            }
            case 93: {
                this.stats = new int[11];
                this.stats[0] = this.posX;
                this.stats[1] = this.posY;
                // stats[2] and stats[3] are the end point, start plus the scaled offset. stats[4]
                // and stats[5] scale packet[2] and packet[3], not the same offsets.
                this.stats[2] = this.stats[0] + ((packet[0] << 8) / 22 * 16);
                this.stats[3] = this.stats[1] + ((packet[1] << 8) / 22 * 16);
                this.stats[4] = (packet[2] << 8) / 22 * 16;
                this.stats[5] = (packet[3] << 8) / 22 * 16;
                this.stats[6] = packet[4];
                this.stats[7] = packet[5];
                this.stats[8] = packet[6];
                this.stats[9] = packet[7];
                this.stats[10] = packet[8];
                this.phase = 1;
                break;
            }
            case 94: {
                this.groupId = packet[2];
                if((packet[1]) == 0) {
                    this.phase = 1;
                }
                else {
                    this.phase = 2;
                }

                if(packet[0] >= 0) {
                    this.setState(packet[0]);
                }

                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 95: {
                this.state = 1;
                this.phase = 2;
                this.counter2 = 1;
                this.flags |= -1073741824;
                this.mode = 5;
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 96: {
                this.stats = new int[5];
                this.stats[0] = 0;
                this.stats[2] = 0;
                this.stats[3] = 0;
                this.stats[1] = 0;
                this.stats[4] = 0;
                this.state = 0;
                this.phase = 2;
                this.counter2 = 2;
                this.flags |= -1073741824;
                this.mode = 5;
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 97: {
                this.groupId = packet[2];
                if((packet[1]) == 0) {
                    this.phase = 1;
                }
                else {
                    this.phase = 2;
                }

                if(packet[0] >= 0) {
                    this.setState(packet[0]);
                }

                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 98: {
                this.groupId = packet[2];
                if((packet[1]) == 0) {
                    this.phase = 1;
                }
                else {
                    this.phase = 2;
                }

                if(packet[0] >= 0) {
                    this.setState(packet[0]);
                }

                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 99: {
                this.stats = new int[2];
                this.stats[0] = packet[2];
                this.stats[1] = packet[3];
                this.groupId = packet[1];
                if((packet[0]) == 0) {
                    this.state = 2;
                    this.setState(11);
                    // The tile written sits two columns right of and one row above the entity's
                    // tile.
                    GameWorld.setTile((this.posX >> 12) + 2, (this.posY >> 12) - 1, ((byte)8));
                }
                else {
                    this.state = 0;
                    this.setState(13);
                    GameWorld.setTile((this.posX >> 12) + 2, (this.posY >> 12) - 1, ((byte)6));
                }

                this.phase = 1;
                break;
            }
            case 100: {
                this.state = 1;
                this.setState(0);
                this.flags |= 33554432;
                this.phase = 1;
                this.counter2 = 2;
                // The child is built through a separate constructor and given state 5 straight
                // away.
                this.child = new GameScreen(41, this.posX, this.posY, 2);
                this.child.setState(5);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 101: {
                this.phase = 2;
                this.flags |= -1073741824;
                this.mode = 7;
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 102: {
                this.state = 0;
                this.setState(77);
                this.stats = new int[2];
                this.stats[0] = packet[0];
                this.stats[1] = packet[1];
                this.flags |= -2147483648;
                this.flags |= 33554432;
                this.phase = 1;
                break;
            }
            case 103: {
                this.groupId = packet[2];
                if((packet[1]) == 0) {
                    this.phase = 1;
                }
                else {
                    this.phase = 2;
                }

                if(packet[0] >= 0) {
                    this.setState(packet[0]);
                }

                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 104: {
                this.flags |= 8388608;
                this.storeHealthAndDamage(packet);
                break;
            }
            case 105: {
                this.groupId = packet[2];
                this.state = 1;
                if((packet[1]) == 0) {
                    this.phase = 1;
                }
                else {
                    this.phase = 2;
                }

                if(packet[0] >= 0) {
                    this.setState(packet[0]);
                }

                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 106: {
                this.stats = new int[10];
                this.stats[0] = this.posX;
                this.stats[1] = this.posY;
                // This is the end point, start plus the scaled packet[0] and packet[1]. stats[4]
                // and stats[5] scale packet[2] and packet[3].
                this.stats[2] = this.stats[0] + ((packet[0] << 8) / 22 * 16);
                this.stats[3] = this.stats[1] + ((packet[1] << 8) / 22 * 16);
                this.stats[4] = (packet[2] << 8) / 22 * 16;
                this.stats[5] = (packet[3] << 8) / 22 * 16;
                this.stats[7] = packet[4];
                this.stats[6] = packet[5];
                this.stats[8] = 0;
                this.stats[9] = packet[6];
                this.phase = 1;
                this.flags |= 1073741824;
                break;
            }
            case 107: {
                this.stats = new int[10];
                this.stats[0] = this.posX;
                this.stats[1] = this.posY;
                // The end point is start plus the scaled offset. groupId and subState come from
                // packet[4] and packet[5].
                this.stats[2] = this.stats[0] + ((packet[0] << 8) / 22 * 16);
                this.stats[3] = this.stats[1] + ((packet[1] << 8) / 22 * 16);
                this.stats[4] = (packet[2] << 8) / 22 * 16;
                this.stats[5] = (packet[3] << 8) / 22 * 16;
                this.groupId = packet[4];
                this.subState = packet[5];
                this.stats[9] = packet[6];
                this.stats[6] = 0;
                this.stats[7] = 0;
                this.stats[8] = 0;
                this.flags |= 1073741824;
                break;
            }
            case 108: {
                this.state = 0;
                this.stats = new int[5];
                this.stats[0] = 8192;
                this.stats[1] &= 65535;
                this.stats[2] = 256;
                this.phase = 1;
                this.groupId = packet[0];
                this.setState(0);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 109: {
                this.groupId = packet[2];
                if((packet[1]) == 0) {
                    this.phase = 1;
                }
                else {
                    this.phase = 2;
                }

                if(packet[0] >= 0) {
                    this.setState(packet[0]);
                }

                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 110: {
                this.flags |= -2147483648;
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 111: {
                this.state = 0;
                this.stats = new int[14];
                this.stats[0] = 1024;
                this.stats[1] &= 65535;
                this.stats[3] = packet[0];
                this.groupId = packet[2];
                if(packet[1] == 1) {
                    this.flags |= 1;
                }

                // 0 in packet[3] means a fixed 12. Otherwise the value gets +11 or +22 on the
                // harder difficulties.
                if(packet[3] == 0) {
                    this.stats[8] = 12;
                }
                else {
                    int bonus = 0;
                    if(GameWorld.difficulty == 1) {
                        bonus = 11;
                    }

                    if(GameWorld.difficulty == 2 || GameWorld.difficulty == 3) {
                        bonus = 22;
                    }

                    this.stats[8] = packet[3] + bonus;
                }

                this.stats[13] = packet[4];
                this.phase = 1;
                this.setState(1);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 112: {
                this.stats = new int[4];
                this.stats[3] = GameWorld.startValueForKind112;
                this.stats[0] = packet[0];
                this.groupId = packet[1];
                this.state = 0;
                this.phase = 1;
                this.setState(0);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 113: {
                this.groupId = GameWorld.groupForKind113;
                this.phase = 1;
                this.setState(0);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.stats = new int[47];
                // This masks the caller's packet array in place. stats[7] below receives the
                // masked value.
                packet[4] &= 65535;
                // The division happens before the shift, so 44 gives 8192 and values from 0 to 21
                // give 0.
                this.stats[4] = (packet[0] / 22 * 16) << 8;
                this.stats[5] = (packet[1] / 22 * 16) << 8;
                this.stats[6] = packet[3];
                this.stats[7] = packet[4];
                this.stats[8] = (packet[5] >> 1) % 2;
                this.stats[9] = packet[6];
                // Whole units times 22 to fixed point: 1 -> 5632.
                this.stats[31] = (packet[7] * 22) << 8;
                int bonus = 0;
                if(GameWorld.difficulty == 1) {
                    bonus = 30;
                }

                if(GameWorld.difficulty == 2 || GameWorld.difficulty == 3) {
                    bonus = 60;
                }

                // The bonus is +30 on difficulty 1 and +60 on 2 or 3. stats[32] keeps the starting
                // value.
                this.stats[24] = packet[8] + bonus;
                this.stats[32] = this.stats[24];
                this.stats[35] = (packet[9] * 22) << 8;
                this.stats[28] = packet[10];
                // The swap leaves stats[4] <= stats[5].
                if(this.stats[4] > this.stats[5]) {
                    int swap = this.stats[4];
                    this.stats[4] = this.stats[5];
                    this.stats[5] = swap;
                }

                if(((packet[2]) & 1) != 0) {
                    this.flags |= 1;
                }

                this.state = 1;
                this.subState = 4;
                this.stats[18] = this.posX;
                this.stats[19] = this.posY;
                this.flags |= 1073741824;
                break;
            }
            case 114: {
                this.stats = new int[18];
                this.state = 0;
                this.setState(packet[0]);
                this.stats[4] = packet[1];
                if(this.stats[4] == 0) {
                    this.phase = 2;
                }
                else {
                    this.phase = 1;
                }

                this.subState = packet[2];
                this.flags |= 1073741824;
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 115: {
                this.groupId = packet[2];
                if((packet[1]) == 0) {
                    this.phase = 1;
                }
                else {
                    this.phase = 2;
                }

                if(packet[0] >= 0) {
                    this.setState(packet[0]);
                }

                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 116: {
                this.state = 0;
                this.phase = 1;
                this.setState(0);
                this.groupId = packet[0];
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 117: {
                this.stats = new int[5];
                this.stats[1] = packet[0];
                this.stats[2] = 0;
                this.stats[3] = -1;
                // stats[4] is 12 on difficulty 3 and 96 otherwise.
                if(GameWorld.difficulty == 3) {
                    this.stats[4] = 12;
                }
                else {
                    this.stats[4] = 96;
                }

                this.flags |= 1073741824;
                break;
            }
            case 118: {
                this.phase = 2;
                if(packet[0] >= 0) {
                    this.setState(packet[0]);
                }

                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 119: {
                this.state = 0;
                this.phase = 1;
                this.counter2 = 0;
                this.setState(2);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.stats = new int[5];
                break;
            }
            case 120: {
                this.setState(3);
                this.groupId = packet[0];
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 121: {
                this.phase = 2;
                this.flags |= -1073741824;
                this.mode = 5;
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 122: {
                this.state = 0;
                this.phase = 1;
                this.counter2 = 0;
                this.setState(28);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.stats = new int[5];
                break;
            }
            case 123: {
                this.state = 0;
                this.phase = 1;
                this.counter2 = 0;
                this.setState(16);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.stats = new int[5];
                break;
            }
            case 124: {
                this.state = 0;
                this.phase = 1;
                this.counter2 = 0;
                this.setState(9);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.stats = new int[5];
                break;
            }
            case 125: {
                this.state = 4;
                this.phase = 1;
                this.counter2 = 0;
                this.setState(22);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.stats = new int[5];
                break;
            }
            case 126: {
                this.groupId = packet[2];
                if((packet[1]) == 0) {
                    this.phase = 1;
                }
                else {
                    this.phase = 2;
                    this.counter2 = 1;
                }

                if(packet[0] >= 0) {
                    this.setState(packet[0]);
                }

                // The null check guards only computeFrameQuad. scaleHitBox still runs.
                if(this.sprite != null) {
                    this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                }

                this.scaleHitBox();
                break;
            }
            case 127: {
                this.state = 0;
                this.phase = 1;
                this.subState = 0;
                this.stats = new int[7];
                this.stats[0] = packet[0];
                this.stats[1] = packet[1];
                this.stats[2] = packet[2];
                this.stats[3] = packet[3];
                this.stats[4] = packet[4];
                this.stats[5] = packet[5];
                this.stats[6] = packet[6];
                this.setState(this.stats[0]);
                // The animation is chosen after setState, so it replaces whatever sprite setState
                // ran against.
                this.sprite = this.lookupAnimation(this.stats[1] == 0 ? 36 : 41);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 128: {
                this.state = 0;
                this.subState = packet[0];
                this.setState(0);
                this.flags |= -1073741824;
                this.mode = 5;
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.phase = 1;
                break;
            }
            case 129: {
                this.stats = new int[7];
                this.setState(packet[0]);
                this.stats[0] = packet[1];
                this.stats[1] = packet[2];
                this.stats[2] = packet[3];
                this.stats[3] = packet[4];
                this.stats[4] = packet[5];
                if(packet[6] == 1) {
                    this.flags |= 1;
                }

                // The position is replaced by packet[2] and packet[3] in whole units before
                // computeSteps runs.
                this.posX = this.stats[0] << 8;
                this.posY = this.stats[1] << 8;
                this.computeSteps();
                this.state = 0;
                this.phase = 1;
                this.flags |= 1073741824;
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 130: {
                this.phase = 1;
                this.setState(packet[0]);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 131: {
                this.setState(packet[0]);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 132: {
                this.phase = 1;
                this.setState(packet[0]);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 133: {
                this.phase = 1;
                this.setState(packet[0]);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 135: {
                this.state = 0;
                this.subState = packet[1];
                this.sprite = this.lookupAnimation(this.subState == 0 ? 26 : 20);
                if(this.subState == 0) {
                    this.setState(5);
                }
                else {
                    this.setState(3);
                }

                this.groupId = packet[2];
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.phase = 1;
                break;
            }
            case 136: {
                this.stats = new int[6];
                this.stats[0] = this.posX;
                this.stats[1] = this.posY;
                // The end point is start plus the scaled offset, and stats[4] and stats[5] keep
                // the offsets alone. packet[0] and packet[1] are not read.
                this.stats[2] = this.stats[0] + ((packet[2] << 8) / 22 * 16);
                this.stats[3] = this.stats[1] + ((packet[3] << 8) / 22 * 16);
                this.stats[4] = (packet[2] << 8) / 22 * 16;
                this.stats[5] = (packet[3] << 8) / 22 * 16;
                this.flags |= 1073741824;
                this.phase = 1;
                break;
            }
            case 137: {
                this.phase = 1;
                this.setState(0);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 138: {
                this.stats = new int[1];
                this.stats[0] = 0;
                this.flags |= 1073741824;
                break;
            }
            case 1025: {
                this.stats = new int[5];
                this.stats[0] = this.posX + (packet[0] << 8);
                this.stats[1] = this.posY + (packet[1] << 8);
                this.subState = 0;
                this.stats[2] = packet[2];
                this.stats[3] = packet[3];
                this.stats[4] = packet[4];
                // A raw 2 is stored as 1 with bit 20 set. Later code sees only 0 or 1 plus the
                // bit.
                if(this.stats[4] == 2) {
                    this.stats[4] = 1;
                    this.flags |= 1048576;
                }

                // bounds hold the start and end points directly, in the same fixed-point units as
                // posX.
                this.bounds[0] = this.posX;
                this.bounds[1] = this.posY;
                this.bounds[2] = this.stats[0];
                this.bounds[3] = this.stats[1];
                break;
            }
            case 1026: {
                if(GameWorld.difficulty == 3) {
                    // On difficulty 3 this returns before stats is allocated, so the instance
                    // keeps stats null and skips registration.
                    return;
                }

                this.stats = new int[8];
                this.stats[0] = this.posX + (packet[0] << 8);
                this.stats[1] = this.posY + (packet[1] << 8);
                this.subState = 0;
                this.stats[2] = packet[2];
                this.stats[3] = packet[3];
                this.stats[5] = 1;
                this.stats[6] = 0;
                this.stats[4] = packet[5];
                this.stats[7] = packet[6];
                this.bounds[0] = this.posX;
                this.bounds[1] = this.posY;
                this.bounds[2] = this.stats[0];
                this.bounds[3] = this.stats[1];
                break;
            }
            case 1027: {
                this.stats = new int[5];
                this.stats[2] = this.posX;
                this.stats[3] = this.posY;
                // The position is shifted first. stats[0] and stats[1] are then relative to the
                // shifted position, while stats[2] and stats[3] keep the original one.
                this.posX += packet[0] << 8;
                this.posY += packet[1] << 8;
                this.stats[0] = this.posX + (packet[2] << 8);
                this.stats[1] = this.posY + (packet[3] << 8);
                this.subState = 0;
                // A negative packet[4] drops the sprite, so the final renderFrame check is
                // skipped. Otherwise bit 5 is set and packet[4] picks the state.
                if(packet[4] < 0) {
                    this.sprite = null;
                }
                else {
                    this.flags |= 32;
                    this.setState(packet[4]);
                }

                this.stats[4] = packet[5];
                this.bounds[0] = this.posX;
                this.bounds[1] = this.posY;
                this.bounds[2] = this.stats[0];
                this.bounds[3] = this.stats[1];
                break;
            }
            case 1028: {
                this.groupId = packet[0];
                this.combo = -1;
                this.action = -1;
                this.frameIndex = packet[1];
                if(packet[2] == 0) {
                    // The plain assignment sets bits 29 and 23 and replaces any bits already
                    // present.
                    this.flags = 545259520;
                }

                this.phase = 1;
                break;
            }
            case 1040: {
                this.stats = new int[4];
                this.stats[0] = packet[1];
                this.stats[1] = packet[2];
                this.stats[3] = packet[3];
                // This masks the caller's array in place. pickDigit then receives the same 16-bit
                // value.
                packet[0] &= 65535;
                this.subState = GameScreen.pickDigit(packet[0] & 65535);
                this.state = 0;
                if(this.subState == 0) {
                    this.state = 5;
                }

                // pickDigit returning 0 sets state 5 and then becomes -1 here, which falls to the
                // default branch and keeps animation 44.
                --this.subState;
                this.flags |= 33554432;
                int animation = 44;
                switch(this.subState) {
                    case 0: {
                        animation = 44;
                        break;
                    }
                    case 1: {
                        this.sprite = this.lookupAnimation(9);
                        animation = 0;
                        break;
                    }
                    case 2: {
                        animation = 52;
                        break;
                    }
                    case 3: {
                        this.sprite = this.lookupAnimation(9);
                        animation = 10;
                        this.counter2 = 0;
                        if(GameWorld.specialMode) {
                            // Post-increment: this instance takes the current nextGroupId and the
                            // shared counter advances by one, so each one gets a distinct id.
                            this.groupId = GameWorld.nextGroupId++;
                        }
                        break;
                    }
                    case 4: {
                        this.sprite = this.lookupAnimation(4);
                        animation = 45;
                        break;
                    }
                    case 5: {
                        animation = 46;
                        break;
                    }
                    case 6: {
                        animation = 47;
                        break;
                    }
                    case 7: {
                        animation = 48;
                        break;
                    }
                    case 8: {
                        if(this.slotState() == 0) {
                            this.state = 5;
                        }

                        this.sprite = this.lookupAnimation(9);
                        animation = 0;
                        break;
                    }
                    default: {
                        break;
                    }
                }

                this.setState(animation);
                this.phase = 1;
                this.counter2 = 2;
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 1044: {
                this.stats = new int[12];
                this.groupId = packet[0];
                this.stats[0] = packet[1];
                if(this.stats[0] == 0) {
                    this.sprite = this.lookupAnimation(27);
                }
                else {
                    this.sprite = this.lookupAnimation(49);
                }

                this.stats[1] = packet[2];
                this.stats[2] = packet[3];
                // One decimal digit of packet[5] is picked per difficulty. For example 321 gives 1
                // on difficulty 0, 2 on difficulty 1, and 3 on any other.
                if(GameWorld.difficulty == 0) {
                    this.stats[4] = packet[5] % 10;
                }
                else if(GameWorld.difficulty == 1) {
                    this.stats[4] = packet[5] / 10 % 10;
                }
                else {
                    this.stats[4] = packet[5] / 100 % 10;
                }

                this.stats[5] = -1;
                this.stats[6] = packet[7];
                this.stats[7] = packet[8];
                this.stats[9] = packet[9];
                this.stats[10] = packet[10];
                this.stats[11] = packet[11];
                this.state = 1;
                if(this.stats[0] == 0) {
                    this.setState(9);
                }
                else if(this.stats[0] == 2) {
                    this.setState(7);
                }
                else if(this.stats[0] == 1) {
                    this.setState(6);
                }

                this.phase = 1;
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 1045: {
                this.groupId = packet[0];
                this.state = packet[1];
                if(this.state == 0) {
                    this.setState(22);
                }
                else if(this.state == 4) {
                    this.setState(24);
                }

                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.phase = 1;
                break;
            }
            case 1046: {
                this.subState = packet[3];
                this.state = 0;
                if(this.subState == 0) {
                    this.setState(11);
                }
                else {
                    this.setState(8);
                }

                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.phase = 1;
                break;
            }
            case 1084: {
                this.subState = packet[0];
                if(this.subState == 0) {
                    this.state = 0;
                    this.setState(14);
                }
                else if(this.subState == 1) {
                    this.state = 0;
                    this.setState(2);
                }
                else if(this.subState == 2) {
                    this.state = 0;
                    this.setState(2);
                }

                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.phase = 1;
                this.groupId = GameWorld.groupForKind1084;
                break;
            }
            case 1092: {
                this.groupId = packet[0];
                // direction holds the world's current group id, not a facing.
                this.direction = GameWorld.currentGroupId;
                this.state = packet[1];
                this.subState = packet[3];
                if(this.state == 0) {
                    if(this.subState == 0) {
                        this.setState(22);
                    }
                    else {
                        this.setState(11);
                    }
                }
                else if(this.state == 4) {
                    if(this.subState == 0) {
                        this.setState(24);
                    }
                    else {
                        this.setState(13);
                    }
                }

                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.phase = 1;
                break;
            }
            case 1093: {
                this.stats = new int[1];
                this.state = 0;
                this.stats[0] = packet[0];
                switch(this.stats[0]) {
                    case 7: {
                        this.setState(26);
                        break;
                    }
                    case 35: {
                        this.setState(33);
                        break;
                    }
                }

                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.phase = 1;
                break;
            }
            case 1095: {
                this.stats = new int[8];
                this.stats[0] = packet[0];
                this.groupId = packet[1];
                if(this.stats[0] == 0) {
                    this.stats[1] = 50;
                }
                else {
                    this.stats[1] = 5;
                }

                this.stats[3] = 0;
                this.stats[4] = 0;
                this.stats[6] = 1;
                this.stats[5] = packet[2];
                this.setState(0);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 1096: {
                this.state = 0;
                this.stats = new int[18];
                int index = 0;
                // The packet is copied whole into 18 entries. A longer one throws, a shorter one
                // leaves zeros.
                while(index < packet.length) {
                    this.stats[index] = packet[index];
                    ++index;
                }

                this.flags |= 1073741824;
                this.mode = 5;
                this.setState(13);
                if(this.stats[0] < 0) {
                    this.flags |= 1;
                }

                this.phase = 2;
                break;
            }
            case 17420: {
                this.groupId = packet[0];
                // packet[9] ends up as stats[8] after the shifted copy. Its thousands part is the
                // health.
                this.health = packet[9] / 1000;
                this.stats = new int[22];
                int index = 1;
                // packet[0] went to groupId, so the loop copies packet[i] into stats[i - 1]. stats
                // has 22 entries, so a packet longer than 23 throws
                // ArrayIndexOutOfBoundsException.
                while(index < packet.length) {
                    this.stats[index - 1] = packet[index];
                    ++index;
                }

                this.stats[0] = this.stats[0] / 22 * 16;
                this.stats[1] = this.stats[1] / 22 * 16;
                // packet[9] (stats[8]) packs two numbers as thousands and remainder: 5250 ->
                // stats[9] = 5, stats[10] = 250. health above takes the same thousands part.
                this.stats[9] = this.stats[8] / 1000;
                this.stats[10] = this.stats[8] % 1000;
                // The remainder is read before stats[5] is divided in place. Reversing the two
                // lines would make stats[11] always come from the already divided value.
                this.stats[11] = this.stats[5] % 1000;
                this.stats[5] /= 1000;
                this.stats[13] = 0;
                this.state = 1;
                this.setState(7);
                this.phase = 1;
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 17421: {
                this.groupId = packet[0];
                this.stats = new int[22];
                int index = 1;
                while(index < packet.length) {
                    this.stats[index - 1] = packet[index];
                    ++index;
                }

                this.stats[10] = 0;
                // stats[10] is zeroed first but is overwritten at once by the remainder. health
                // equals the thousands part, e.g. 5250 -> 5.
                this.stats[9] = this.stats[8] / 1000;
                this.stats[10] = this.stats[8] % 1000;
                this.health = this.stats[9];
                this.state = 1;
                this.phase = 1;
                this.bounds[0] = this.posX;
                this.bounds[1] = this.posY;
                this.bounds[2] = this.posX;
                this.bounds[3] = this.posY;
                break;
            }
            case 17474: {
                this.groupId = packet[0];
                this.health = packet[9] / 1000;
                this.stats = new int[22];
                int index = 1;
                while(index < packet.length) {
                    this.stats[index - 1] = packet[index];
                    ++index;
                }

                this.stats[20] = packet[14];
                this.stats[0] = this.stats[0];
                this.stats[1] = this.stats[1];
                this.stats[9] = this.stats[8] / 1000;
                this.stats[10] = this.stats[8] % 1000;
                // The remainder must be read before the in-place division on the next line.
                this.stats[11] = this.stats[5] % 1000;
                this.stats[5] /= 1000;
                this.stats[13] = 0;
                this.stats[14] = packet[10];
                this.stats[15] = packet[11];
                this.stats[16] = packet[12];
                this.stats[17] = packet[13];
                this.stats[21] = packet[15];
                this.state = 1;
                this.setState(82);
                this.phase = 1;
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 18954: {
                this.stats = new int[78];
                this.phase = 2;
                this.flags = -1040187392;
                // This returns instead of breaking, so the instance is not registered. The plain
                // assignment sets bits 31, 30 and 25 and drops any bits set earlier.
                return;
            }
            case 19211: {
                this.phase = 1;
                this.counter2 = 1;
                // Exactly one of the two world counters is incremented per instance, chosen by
                // altCounterActive when the instance is built.
                if(GameWorld.altCounterActive) {
                    ++GameWorld.altCounter;
                }
                else {
                    ++GameWorld.mainCounter;
                }

                this.stats = new int[49];
                // This masks the caller's array in place. The masked value feeds stats[11] and bit
                // 0 of flags.
                packet[4] &= 65535;
                // The division happens before the shift. For example 66 -> 3 * 16 = 48 -> 12288.
                this.stats[5] = (packet[0] / 22 * 16) << 8;
                this.stats[6] = (packet[1] / 22 * 16) << 8;
                this.stats[7] = packet[2];
                this.stats[8] = packet[3];
                this.stats[11] = (packet[4] >> 1) % 2;
                this.stats[30] = packet[13];
                this.stats[12] = packet[5];
                // This packs packet[5] doubled plus packet[6]. For example 2 and 1 give 5.
                this.stats[16] = (packet[5] << 1) + packet[6];
                this.stats[17] = 0;
                // packet[7] splits into hundreds and remainder: 1234 -> 12 and 34.
                this.stats[21] = packet[7] / 100;
                this.stats[22] = packet[7] % 100;
                this.stats[47] = 1;
                this.stats[35] = packet[8];
                this.stats[36] = packet[9];
                this.stats[40] = packet[10];
                this.stats[42] = packet[11];
                this.stats[37] = 0;
                this.groupId = packet[12];
                if(this.owner != null && this.owner.kind == 17421) {
                    this.stats[20] = 70656;
                    this.stats[26] = 1536;
                }
                else if(this.stats[12] == 2) {
                    this.stats[20] = 66560;
                    this.stats[26] = 1536;
                }
                else if(!(this.stats[12] == 3) && !(this.stats[12] == 4)) {
                    if(this.stats[12] == 1) {
                        this.stats[20] = 66560;
                        this.stats[26] = 1536;
                    }
                    else {
                        this.stats[26] = 1536;
                        this.stats[20] = 66560;
                    }
                }
                else {
                    this.stats[20] = 70656;
                    this.stats[26] = 1536;
                }

                // -1 in packet[10] means no preset health, so getMoveSpeed() supplies it.
                if(this.stats[40] != -1) {
                    this.health = this.stats[40];
                }
                else {
                    this.health = this.getMoveSpeed();
                }

                // The swap leaves stats[5] <= stats[6] as a low and high range.
                if(this.stats[5] > this.stats[6]) {
                    int swap = this.stats[5];
                    this.stats[5] = this.stats[6];
                    this.stats[6] = swap;
                }

                this.stats[43] = 0;
                // The plain assignment replaces every flag bit set so far with bit 25 alone. Bit 0
                // may then be added from packet[4].
                this.flags = 33554432;
                if(((packet[4]) & 1) != 0) {
                    this.flags |= 1;
                }

                // In specialMode the Y position is left as given. Otherwise it is grounded before
                // stats[15] records posY below.
                if(!GameWorld.specialMode) {
                    this.snapToGround();
                }

                // specialMode skips setState entirely and starts in state 7. Otherwise the entity
                // starts in state 5 with subState 4.
                if(GameWorld.specialMode) {
                    this.state = 7;
                    this.subState = 0;
                }
                else {
                    this.setState(0);
                    this.state = 5;
                    this.subState = 4;
                }

                this.stats[15] = this.posY;
                this.stats[38] = 0;
                this.stats[44] = 0;
                this.stats[45] = 0;
                this.stats[46] = 0;
                // prevX starts equal to posX, which is the X after any grounding.
                this.prevX = this.posX;
                break;
            }
            case 19224: {
                this.phase = 1;
                this.state = 1;
                this.stats = new int[49];
                this.health = 90;
                this.stats[21] = packet[1];
                this.stats[22] = packet[2];
                if(!GameWorld.specialMode) {
                    this.snapToGround();
                }

                GameScreen.resetToIdle();
                // This plain assignment leaves only bit 25 set.
                this.flags = 33554432;
                break;
            }
        }

        // Every kind that breaks out of the switch is registered. Kinds 28 and 18954 return from
        // the switch, and so does kind 1026 on difficulty 3, so those instances are never
        // registered.
        GameWorld.register(this);
        // Only a shown sprite whose four bounds are still all zero gets renderFrame() here. Kinds
        // that ran computeFrameQuad, or set bounds from their end points (1025 to 1027, 17421),
        // normally skip it. Kinds that returned early never reach this line or the register call
        // above.
        if(this.sprite != null && this.bounds[0] == 0 && this.bounds[1] == 0 && this.bounds[2] == 0 && this.bounds[3] == 0) {
            this.renderFrame();
        }
    }



    public static int currentTarget;
    public static int worldTick;
    public static int worldFlag;
    public static int worldScore;

    // Converts the raw hit box to world coordinates around the current position.
    private void scaleHitBox() {
        if (bounds != null) {
            // Bounds are rewritten in place, so a second call would scale the already converted
            // values again. Example: raw 11 becomes 176 / 22 = 8, then posX is added. Division
            // truncates toward zero for negative offsets.
            bounds[0] = (bounds[0] << 4) / 22 + posX;
            bounds[1] = (bounds[1] << 4) / 22 + posY;
            bounds[2] = (bounds[2] << 4) / 22 + posX;
            bounds[3] = (bounds[3] << 4) / 22 + posY;
        }
    }

    public GameScreen(int animIndex, int x, int y, int phase) {
        counter2 = -1;
        active = false;
        // Positions carry 8 fractional bits. Example: x = 10 gives posX = 2560.
        posX = x << 8;
        posY = y << 8;
        this.phase = phase;
        kind = 5;
        sprite = lookupAnimation(animIndex);
        action = 0;
        frameIndex = 0;
        combo = 0;
        flags = 32;
    }

    public GameScreen(int x, int y, SpriteSheet sheet) {
        counter2 = -1;
        active = false;
        posX = x << 8;
        posY = y << 8;
        phase = 0;
        kind = 5;
        sprite = sheet;
        // This mutates the SpriteSheet passed in. A null sheet throws here.
        sprite.activeMap = -1;
        action = 0;
        frameIndex = 0;
        combo = 0;
        flags = 32;
    }

    public final void enterState(int targetType, int x, int y, boolean facingLeft, int startFlags, int playerState) {
        GameWorld.playerMaxHealth += 0;
        health = GameWorld.playerMaxHealth;
        // Armor starts at 2 and gains 1 for each of upgrades 1, 4, 5 and 6, so it ranges from 2 to
        // 6.
        GameWorld.armor = 2;
        if (GameWorld.cheats[1] == 1) {
            ++GameWorld.armor;
        }
        if (GameWorld.cheats[4] == 1) {
            ++GameWorld.armor;
        }
        if (GameWorld.cheats[5] == 1) {
            ++GameWorld.armor;
        }
        if (GameWorld.cheats[6] == 1) {
            ++GameWorld.armor;
        }
        stats[23] = 0;
        slowMotion = false;
        if (GameWorld.specialMode) {
            // In special mode the reset goes to the static player, not this actor, and state and
            // subState here stay unchanged.
            player.resetState(playerState);
        } else {
            state = 1;
            subState = 0;
        }
        // Bit 0 also chooses which key mask counts in isFireHeld and isAltFireHeld, and
        // tick3 rewrites it by comparing stats[1] with posX.
        if (facingLeft) {
            flags |= 1;
        } else {
            flags &= 0xFFFFFFFE;
        }
        // Clears 0x20000, which tick3 sets on the key cancel, and 0x20000000, which otherwise
        // stops tick3 from advancing frames.
        flags &= 0xFFFDFFFF;
        flags &= 0xDFFFFFFF;
        flags &= 0xFF7FFFFF;
        resetToIdle();
        owner = null;
        companion = null;
        posX = x;
        // x and y are stored as given here, unlike the constructors, which shift by 8, so callers
        // must pass coordinates already in the shifted form. posY starts 1792 below y.
        posY = y - 1792;
        if (targetType == 18954) {
            GameWorld.screenLocked = false;
            GameWorld.areaLockPending = false;
            stats[25] = 0;
            if (GameWorld.savedState[0] == 0) {
                stats[4] = 0;
                stats[7] = 0;
                stats[8] = 0;
                stats[9] = 0;
                stats[10] = 0;
                stats[26] = 0;
                stats[34] = 0;
                stats[49] = 0;
                stats[28] = 0;
                stats[66] = 0;
                stats[38] = 0;
                stats[44] = 0;
                stats[30] = 0;
                stats[29] = 0;
                stats[33] = 0;
                stats[37] = 0;
                stats[39] = 0;
                stats[40] = 0;
                stats[61] = 0;
                stats[62] = 0;
                stats[63] = 0;
                stats[68] = 0;
                stats[69] = 0;
                stats[70] = 0;
                stats[71] = 0;
                stats[72] = 0;
                stats[50] = -1;
                stats[60] = -1;
                stats[64] = -1;
                // stats[63] is assigned twice in this block; the later -1 is what remains.
                stats[63] = -1;
                stats[31] = 0;
                stats[67] = -1;
                stats[32] = 0;
                stats[74] = -1;
                stats[21] = 0;
                stats[22] = 0;
                stats[51] = -1;
                stats[52] = 0;
                stats[75] = 0;
                stats[76] = 0;
                stats[77] = 0;
                stats[13] = 0;
                stats[14] = 0;
                stats[42] = 0;
                // applyFlags reads stats[6], so it must be written before that call.
                stats[6] = startFlags;
                applyFlags();
                GameWorld.score = 0;
                GameWorld.killCount = 0;
                GameWorld.comboTimer = 0;
                GameWorld.hudDirty = true;
                GameWorld.statusDirty = true;
                GameWorld.timeLimit = 10000;
                GameWorld.itemsDirty = true;
                GameWorld.bonusCount = 0;
                GameWorld.coins = 0;
                GameWorld.specialItemCount = 0;
            } else {
                player.stats[6] = startFlags;
                // Values are derived first and then overwritten by the saved ones, so the restored
                // values win. The writes go to player, while applyFlags reads this actor's
                // stats[6].
                applyFlags();
                player.stats[5] = GameWorld.savedState[1];
                player.stats[6] = GameWorld.savedState[2];
                player.stats[13] = GameWorld.savedState[3];
                player.stats[14] = GameWorld.savedState[4];
                player.stats[35] = GameWorld.savedState[5];
                GameWorld.score = GameWorld.savedState[9];
                GameWorld.killCount = GameWorld.savedState[10];
                player.stats[43] = GameWorld.savedState[11];
                GameWorld.continues = GameWorld.savedState[12];
                GameWorld.coins = GameWorld.savedState[13];
                GameWorld.specialItemCount = GameWorld.savedState[14];
                GameWorld.bonusCount = 0;
                GameWorld.comboTimer = 0;
                GameWorld.hudDirty = true;
            }
            if (!GameWorld.specialMode) {
                snapToGround();
            }
        }
        if (GameWorld.specialMode) {
            // Special mode forces stats[5] to 8 after applyFlags, overriding whatever the flags
            // gave.
            stats[5] = 8;
        }
        // Snapshot of the final position. tick3 compares stats[1] against posX, so this must
        // follow every position change above.
        stats[1] = posX;
        stats[2] = posY;
        stats[3] = posY;

        GameWorld.soundTimer = -1;
        // This only requests a collection; the VM may ignore it.
        System.gc();
    }

    private static void applyUpgrades() {
        if (GameWorld.cheats[10] == 1) {
            player.stats[6] |= 32;
            player.stats[14] = 8;
            if (GameWorld.cheats[11] == 1) {
                player.stats[14] += 8;
            }
            player.stats[5] = 32;
        }
    }

    public final void clearAttributes() {
        stats[5] = 1;
        stats[43] = 0;
        stats[13] = 0;
        stats[35] = 0;
        stats[14] = 0;
        applyUpgrades();
    }

    public final void applyFlags() {
        int startFlags = stats[6];
        // Each later bit overwrites stats[5], so the priority is 32, then 16 or 8, then 4, then 2,
        // then 1. Example: startFlags 6 give stats[5] = 4, stats[43] = 40 and stats[13] = 10 without
        // upgrade 14. With no bit set, stats[5] keeps its old value.
        if ((startFlags & 1) != 0) {
            stats[5] = 1;
        }
        if ((startFlags & 2) != 0) {
            stats[5] = 2;
            if (GameWorld.cheats[14] == 1) {
                stats[43] = 99;
            } else {
                stats[43] = 40;
            }
        } else {
            stats[43] = 0;
        }
        if ((startFlags & 4) != 0) {
            if (GameWorld.cheats[14] == 1) {
                stats[13] = 99;
            } else {
                stats[13] = 10;
            }
            stats[5] = 4;
        } else {
            stats[13] = 0;
        }
        if ((startFlags & 8) != 0 || (startFlags & 16) != 0) {
            if (GameWorld.cheats[14] == 1) {
                stats[35] = 99;
            } else if ((startFlags & 8) != 0) {
                stats[35] = 30;
            } else {
                stats[35] = 60;
            }
            if ((startFlags & 8) != 0) {
                stats[5] = 8;
            } else {
                stats[5] = 16;
            }
        } else {
            stats[35] = 0;
        }
        if ((startFlags & 32) != 0) {
            stats[14] = 8;
            if (GameWorld.cheats[11] == 1) {
                stats[14] += 8;
            }
            if (GameWorld.cheats[14] == 1) {
                stats[14] = 99;
            }
            stats[5] = 32;
        } else {
            stats[14] = 0;
        }
        // This runs last, so its writes win. Example: upgrades 10, 11 and 14 all set leave
        // stats[14] at 16, not 99, and stats[5] at 32.
        applyUpgrades();
    }

    private static void storeHealthAndDamage(int[] data) {
        if (data[0] != 0) {
            type0BaseHealth[GameWorld.stageId] = data[0];
        }
        if (data[1] != 0) {
            type1BaseHealth[GameWorld.stageId] = data[1];
        }
        if (data[2] != 0) {
            type2BaseHealth[GameWorld.stageId] = data[2];
        }
        if (data[3] != 0) {
            type4BaseHealth[GameWorld.stageId] = data[3];
        }
        if (data[4] != 0) {
            type5BaseHealth[GameWorld.stageId] = data[4];
        }
        if (data[5] != 0) {
            delayTable[0] = data[5];
        }
        if (data[6] != 0) {
            delayTable[1] = data[6];
        }
        if (data[7] != 0) {
            delayTable[2] = data[7];
        }
        // Slot 3 always takes data[7], even when it is zero, unlike the guarded slots above. Zero
        // entries elsewhere leave the stored value as it was. data needs at least 8 entries.
        delayTable[3] = data[7];
    }

    private static int pickDigit(int n) {
        int result = 0;
        if (GameWorld.difficulty == 0) {
            // Digit 0 selects hundreds, 1 tens, anything else units. Example: n = 472 with
            // difficulty 1 gives 7. A negative n yields negative digits.
            result = n / 100 % 10;
        } else if (GameWorld.difficulty == 1) {
            result = n / 10 % 10;
        } else {
            result = n % 10;
        }
        // A digit of 2 becomes 5 when the current slot's boost flag is set.
        if (result - 1 == 1 && GameWorld.slotReady[GameWorld.stageId] == 1) {
            return 5;
        }
        return result;
    }

    private static int slotState() {
        if (GameWorld.difficulty == 0) {
            // Returns 0 when the slot's cleared flag is 1, and 1 otherwise.
            return GameWorld.slotFlagsA[GameWorld.stageId] == 1 ? 0 : 1;
        } else if (GameWorld.difficulty == 1) {
            return GameWorld.slotFlagsB[GameWorld.stageId] == 1 ? 0 : 1;
        } else {
            return GameWorld.slotFlagsC[GameWorld.stageId] == 1 ? 0 : 1;
        }
    }

    private static SpriteSheet lookupAnimation(int index) {
        // Only negative indices give null. An index past the array's end throws.
        if (index < 0) {
            return null;
        }
        return GameWorld.ANIM_TABLE[index];
    }

    private boolean isFireHeld() {
        // The two masks swap with bit 0 of flags, so for any facing, the two checks read
        // opposite masks.
        if ((flags & 1) == 0) {
            if ((GameWorld.keysHeld & 4112) != 0) {
                return true;
            }
            return false;
        } else if ((GameWorld.keysHeld & 8256) != 0) {
            return true;
        }
        return false;
    }

    private boolean isAltFireHeld() {
        if ((flags & 1) != 0) {
            if ((GameWorld.keysHeld & 4112) != 0) {
                return true;
            }
            return false;
        } else if ((GameWorld.keysHeld & 8256) != 0) {
            return true;
        }
        return false;
    }

    private static boolean isMatchPattern(int x1, int x2, int y1, int y2) {
        // getTileAt takes the column first. The top-left tile must be a wall, and the other three
        // corners must equal 6.
        if (isWallTile(getTileAt(x1, y1)) && getTileAt(x1, y2) == 6 && getTileAt(x2, y1) == 6 && getTileAt(x2, y2) == 6)
            return true;
        return false;
    }

    private static boolean isMatchPatternClear(int x1, int x2, int y1, int y2) {
        // The three tiles below row y1 in column x2 must also be free of walls.
        if (isMatchPattern(x1, x2, y1, y2)
                && !isWallTile(getTileAt(x2, y1 + 1)) && !isWallTile(getTileAt(x2, y1 + 2))
                && !isWallTile(getTileAt(x2, y1 + 3)))
            return true;
        return false;
    }

    public final void tick3() {
        if (sprite == null) {
            return;
        }
        if (combo < 0) {
            return;
        }
        if ((flags & 0x20000000) != 0) {
            return;
        }
        int duration = sprite.getFrameParam(action, frameIndex);
        // A zero duration freezes the animation on this frame.
        if (duration == 0) {
            return;
        }
        ++combo;
        // combo counts calls since the last frame step. Example: duration 3 advances the frame on
        // every third call. A negative combo halts animation entirely.
        if (duration > combo) {
            return;
        }
        combo = 0;
        // For this kind in states 0, 3 or 12, a slope hit with a finished animation turns the
        // actor toward its stored x, switches to 198 and stops this tick.
        if (kind == 19211 && (state == 0 || state == 3 || state == 12)) {
            moveAndCollide();
            if (handleSlopeMovement() && canFinishAnim()) {
                if (stats[1] < posX) {
                    flags &= 0xFFFFFFFE;
                } else {
                    flags |= 1;
                }
                setState(198);
                state = 4;
                return;
            }
        }
        if (kind == 18954 && (action == 40 || action == 149) && (GameWorld.keysPressed & 0x900) != 0) {
            flags |= 0x20000;
            state = 1;
            resetToIdle();
        }
        if (kind == 19211 || kind == 17421) {
            // stats[33] arms a one-shot effect at frame stats[32]. stats[34] then blocks repeats
            // until update or enterState clears it.
            if (stats[33] == 1 && frameIndex >= stats[32] && stats[34] == 0) {
                spawnEffect(stats[30], stats[47]);
                stats[33] = 0;
                if (hasFlag(4)) {
                    spawnAttachments(1);
                }
                // Fires on every 13th hit; a count of zero is excluded.
                if (GameWorld.killCount % 13 == 0 && GameWorld.killCount > 0) {
                    player.spawnProjectile(5, true);
                }
                if (owner != null && owner.kind == 17474) {
                    GameWorld.summonCount--;
                    // Reaching zero resets the counter to -1 and clears summonState.
                    if (GameWorld.summonCount == 0) {
                        GameWorld.summonState = 0;
                        GameWorld.summonCount = -1;
                    }
                }
                stats[34] = 1;
            }
        } else if ((kind == 17420 || kind == 17474) && stats[19] == 1 && frameIndex >= stats[18] && stats[34] == 0) {
            stats[19] = 0;
            if (hasFlag(4)) {
                spawnAttachments(1);
            }
            if (GameWorld.killCount % 13 == 0 && GameWorld.killCount > 0) {
                player.spawnProjectile(5, true);
            }
            if (owner != null && owner.kind == 17474) {
                GameWorld.summonCount--;
                if (GameWorld.summonCount == 0) {
                    GameWorld.summonState = 0;
                    GameWorld.summonCount = -1;
                }
            }
            stats[34] = 1;
        }
        ++frameIndex;
        // Wrapping to frame 0 also resets frameOffsetX and frameOffsetY.
        if (frameIndex >= sprite.getSequenceLength(action)) {
            frameIndex = 0;
            frameOffsetX = 0;
            frameOffsetY = 0;
        }
        // Set in update for the listed actions, so movement happens once per frame step rather
        // than once per tick.
        if ((flags & 0x2000000) != 0) {
            moveAndCollide();
        }
    }

    public final void update() {
        try {
            // This flag skips the whole update, including the cooldown countdown.
            if ((flags & 0x80000) != 0) {
                return;
            }
            // cooldown decrements every tick with no floor and goes negative.
            --cooldown;
            // Clears 0x8000 and 0x10000 every tick. The state 0 branch below sets them again, so
            // they hold only on ticks that pass through it.
            flags &= 0xFFFE7FFF;
            if (kind == 18954) {
                if (owner != null && owner.kind == 1044 && action == 97 && frameIndex == 4) {
                    owner.onTrigger(1);
                    // Clearing owner makes the trigger fire only once.
                    owner = null;
                    GameWorld.playSound(24);
                }
                if (stats[9] == 1 && state != 0 && state != 2 && state != 3) {
                    stompNearby(false);
                }
                if (GameWorld.screenLocked) {
                    // Clamps to a window that moves with the camera. Example: scrollX 1024 keeps
                    // posX within 3072 to 39936.
                    if (posX < 4096 - GameWorld.scrollX) {
                        posX = 4096 - GameWorld.scrollX;
                    }
                    if (posX > 40960 - GameWorld.scrollX) {
                        posX = 40960 - GameWorld.scrollX;
                    }
                    if (posY < 4096 - GameWorld.cameraY) {
                        posY = 4096 - GameWorld.cameraY;
                    }
                    if (posY > 55296 - GameWorld.cameraY) {
                        posY = 55296 - GameWorld.cameraY;
                    }
                }
            }
            // 18954, 19211, 17420, 17421 and 17474 all have bit 0x4000, so in state 0 these kinds
            // take this branch and skip the switch.
            if ((kind & 0x4000) != 0 && state == 0) {
                checkPickups();
                if (combo == 0 && kind == 18954) {
                    if (action == 52 && frameIndex == 8) {
                        GameWorld.playSound(23);
                    }
                    if (action == 50 && frameIndex == 4) {
                        if (player.stats[59] == 53) {
                            spawnAttachments(16);
                        } else {
                            spawnAttachments(16);
                        }
                        GameWorld.playSound(24);
                    }
                    if (action == 63 && frameIndex == 2) {
                        spawnAttachments(18);
                    }
                    if (action == 96 && frameIndex == 3 || action == 195 && frameIndex == 2) {
                        spawnAttachments(19);
                    }
                    if (action == 83 && frameIndex == 3 || action == 85 && frameIndex == 3 || action == 97 && frameIndex == 3 || action == 58 && frameIndex == 3 || action == 96 && frameIndex == 8 || action == 195 && frameIndex == 10) {
                        spawnAttachments(17);
                        GameWorld.playSound(24);
                    }
                    if (action == 87 && frameIndex == 5) {
                        GameWorld.playSound(21);
                    }
                }
                if (kind == 18954) {
                    if (action == 26 || action == 25 || action == 35 || action == 36 || action == 37 || action == 143 || action == 145 || action == 146 || action == 32 || action == 33 || action == 34 || action == 30 || action == 31) {
                        flags |= 0x2000000;
                    } else {
                        // The mask includes 0x2000000, 0x8000 and 0x10000 plus the two top bits.
                        flags |= 0xC2018000;
                    }
                }
                if (kind == 19211) {
                    flags |= 0x2008000;
                }
                // At the last frame the queued subState becomes the state and the queue is
                // emptied.
                if (isAtLastFrame()) {
                    state = subState;
                    subState = 0;
                }
            } else {
                // Per-kind behaviour
                switch (kind) {
                    case 7:
                        moveStep();
                        break;
                    case 8:
                        resolveCollisions();
                        break;
                    case 9:
                        updateState8();
                        break;
                    case 17:
                        applyGravity();
                        break;
                    case 28:
                        performMove(true);
                        break;
                    case 54:
                        updateChase();
                        break;
                    case 57:
                        updateDoorZone();
                        break;
                    case 58:
                        updateSlamAttack2();
                        break;
                    case 64:
                        updateCancel();
                        break;
                    case 65:
                        updateHazard();
                        break;
                    case 67:
                        updateDashAttack();
                        break;
                    case 73:
                        updatePath();
                        break;
                    case 74:
                        updateJumpAttack();
                        break;
                    case 75:
                        updateGuardTrigger();
                        break;
                    case 76:
                        updateGapZone();
                        break;
                    case 77:
                        updateBossSpawn();
                        break;
                    case 78:
                        updateSpitShot();
                        break;
                    case 80:
                        updateBehaviour();
                        break;
                    case 82:
                        updatePassageZone();
                        break;
                    case 83:
                        updateAi2();
                        break;
                    case 84:
                        updateCycle();
                        break;
                    case 85:
                        startIdle();
                        break;
                    case 87:
                        scanNearby();
                        break;
                    case 89:
                        updateTrade();
                        break;
                    case 70:
                    case 90:
                        updateRollingBarrel();
                        break;
                    case 92:
                        updateAi3();
                        break;
                    case 93:
                        checkTouchZone();
                        break;
                    case 95:
                        updateOneShot();
                        break;
                    case 96:
                        updateLifecycle();
                        break;
                    case 99:
                        updateBlockCycle();
                        break;
                    case 100:
                        savePrevPosition();
                        break;
                    case 102:
                        scrollLinkedSprites();
                        break;
                    case 105:
                        retire();
                        break;
                    case 106:
                        updatePressureZone();
                        break;
                    case 107:
                        updateHitZone();
                        break;
                    case 108:
                        updateRetreatAttack();
                        break;
                    case 111:
                        updateState7();
                        break;
                    case 112:
                        updateTrigger();
                        break;
                    case 113:
                        updateBehavior3();
                        break;
                    case 114:
                        updateCollision2();
                        break;
                    case 116:
                        updateTunnelZone();
                        break;
                    case 117:
                        runStageScript();
                        break;
                    case 119:
                        updateState2();
                        break;
                    case 120:
                        if (action == 4 && isAtLastFrame()) {
                            // The actor removes itself once action 4 finishes.
                            GameWorld.removeEntity(this);
                        }
                        break;
                    case 121:
                        updateFollower();
                        break;
                    case 122:
                        updateSlamAttack();
                        break;
                    case 123:
                        updateLeapAttack();
                        break;
                    case 124:
                        updateSweepAttack();
                        break;
                    case 125:
                        updateChargeAttack();
                        break;
                    case 127:
                        updateFacing();
                        break;
                    case 128:
                        updateChase3();
                        break;
                    case 129:
                        updateFollow();
                        break;
                    case 135:
                        updateSignal();
                        break;
                    case 136:
                        updateShadows();
                        break;
                    case 1025:
                        updateWarp();
                        break;
                    case 1026:
                        updateAction();
                        break;
                    case 1027:
                        updateMusicEvent();
                        break;
                    case 1040:
                        updateTarget();
                        break;
                    case 1044:
                        updateLever();
                        break;
                    case 1045:
                        updateIdle();
                        break;
                    case 1046:
                        updateRetreat();
                        break;
                    case 1084:
                        updateAlert();
                        break;
                    case 1092:
                        updatePatrol();
                        break;
                    case 1093:
                        updateBarrel();
                        break;
                    case 1095:
                        updateSpawner();
                        break;
                    case 1096:
                        updateMovement();
                        break;
                    case 17420:
                        updateSummon();
                        break;
                    case 17421:
                        updateAttackWindup();
                        break;
                    case 17474:
                        updateGather();
                        break;
                    case 18954: {
                        // tick runs before the per-tick stats are cleared. stats[17] keeps the
                        // previous tick's stats[9].
                        tick();
                        stats[7] = 0;
                        stats[17] = stats[9];
                        stats[9] = 0;
                        stats[8] = 0;
                        stats[10] = 0;
                        stats[26] = 0;
                        stats[60] = -1;
                        stats[64] = -1;
                        stats[34] = 0;
                        stats[49] = 0;
                        stats[29] = 0;
                        stats[33] = 0;
                        stats[28] = 0;
                        stats[32] = 0;
                        stats[37] = 0;
                        stats[38] = 0;
                        stats[39] = 0;
                        stats[40] = 0;
                        stats[61] = 0;
                        stats[66] = 0;
                        stats[68] = 0;
                        stats[69] = 0;
                        stats[70] = 0;
                        stats[71] = 0;
                        stats[72] = 0;
                        stats[31] = 0;
                        stats[67] = -1;
                        stats[32] = 0;
                        stats[74] = -1;
                        break;
                    }
                    case 19211: {
                        updateBehavior();
                        if (!GameWorld.specialMode && groupId == 0) {
                            checkFallDeath();
                        }
                        stats[9] = 0;
                        stats[10] = 0;
                        break;
                    }
                    default:
                        break;
                }
            }
            if (kind == 18954 || kind == 19211) {
                // Refreshed every tick, so tick3's facing test uses this tick's position.
                stats[1] = posX;
                stats[2] = posY;
            }
            if (kind == 19211 && state == 3) {
                stats[1] = posX;
                stats[2] = posY;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static int[] tempValues;
    public static int[] scratchValues;

    // Reacts to a hit on this object depending on its kind; most kinds spawn a hit spark.
    private void onHit(int damage, int side, int hitType)
    {
        int[] sparkParams = {0, 0, 1};
        int[] bigSparkParams = {14, 0, 1};
        switch(kind)
        {
            case 65:
                switch(stats[5])
                {
                    case 2:
                    {
                        int[] params = {2, 0, 1};
                        new GameScreen(8, 1, posX >> 8, bounds[1] >> 8, params);
                        state = 3;
                        new GameScreen(125, 27, posX >> 8, posY >> 8, null);
                        break;
                    }

                    case 3:
                        if(stats[5] == 3 && state == 0)
                        {
                            state = 2;
                        }
                        break;

                    case 4:
                        state = 1;
                        stats[7] = 0;
                        break;

                    case 5:
                        state = 3;
                        break;

                    default:
                        break;
                }
                return;

            case 77:
            case 127:
                if(target != null)
                {
                    // The spark goes at the left edge (bounds[0]) for side 0, and at the right
                    // edge (bounds[2]) otherwise.
                    int sparkX = bounds[0] >> 8;
                    if(side != 0)
                    {
                        sparkX = bounds[2] >> 8;
                    }
                    new GameScreen(8, 1, sparkX, target.posY >> 8, sparkParams);
                    return;
                }
                break;

            case 80:
                // Kind 80 reads target.posY with no null check, so target must be set when it is
                // hit. GameWorld.nextRandom() & 1 adds 0 or 1 px of vertical jitter.
                new GameScreen(8, 1, posX >> 8, (target.posY >> 8) + (GameWorld.nextRandom() & 1), sparkParams);
                tickAttack(2);
                GameWorld.hitCount++;
                break;

            case 92:
                if(stats[9] == 1)
                {
                    if(state == 4)
                    {
                        applyDamage(damage);
                        return;
                    }
                    // hitType 5 moves to state 6 unless the object is in state 3 with a nonzero
                    // subState.
                    if(hitType == 5 && (state == 3 && subState == 0 || state != 3))
                    {
                        state = 6;
                        return;
                    }
                    break;
                }
                if(stats[9] == 0)
                {
                    // Damage applies unless state is 3 with subState 4.
                    if(state == 3 && subState != 4 || state != 3)
                    {
                        applyDamage(damage);
                        int[] params = {143, 0, 1};
                        if(hitType != 5)
                        {
                            GameScreen spark = new GameScreen(8, 55, posX >> 8, (target.posY >> 8) + (GameWorld.nextRandom() & 1), params);
                            // The spark copies bit 0 of the target's flags, so it faces the same
                            // way as the target.
                            spark.flags |= target.flags & 1;
                            return;
                        }
                        new GameScreen(8, 55, posX >> 8, (posY >> 8) - 25 + (GameWorld.nextRandom() & 1), params);
                        return;
                    }
                    if(hitType != 5)
                    {
                        new GameScreen(8, 1, posX >> 8, (target.posY >> 8) + (GameWorld.nextRandom() & 1), sparkParams);
                        return;
                    }
                }
                break;

            case 111:
                if(target != null)
                {
                    // Subtraction binds before the shift, so the spark appears 65 px (16640 units)
                    // left of posX.
                    new GameScreen(8, 1, posX - 16640 >> 8, (target.posY >> 8) + (GameWorld.nextRandom() & 1), sparkParams);
                }
                applyPushHit(damage, hitType);
                return;

            case 113:
            {
                int[] params;
                if(hitType == 14)
                {
                    params = bigSparkParams;
                } else
                {
                    params = sparkParams;
                }
                GameWorld.playSound(14);
                new GameScreen(8, 1, (posX >> 8) + (GameWorld.nextRandom() & 1), (posY >> 8) + (GameWorld.nextRandom() & 1), params);
                applyDamage2(hitType);
                return;
            }

            case 1045:
            case 1084:
            case 1092:
                // These kinds also read target.posY unchecked, so target must be set.
                new GameScreen(8, 1, posX >> 8, (target.posY >> 8) + (GameWorld.nextRandom() & 1), sparkParams);
                return;

            case 1046:
                if(target != null)
                {
                    new GameScreen(8, 1, posX >> 8, (target.posY >> 8) + (GameWorld.nextRandom() & 1), sparkParams);
                }
                // Sound 19 is started only when it is not already the current sound.
                if(GameWorld.currentSound() != 19)
                {
                    GameWorld.playSound(19);
                }
                state++;
                return;

            case 1093:
                if(target != null)
                {
                    int sparkX;
                    if(side == 0)
                    {
                        sparkX = posX >> 8;
                    } else
                    {
                        // Side 1 places the spark 15 px (3840 units) to the right and mirrors it
                        // through bit 0 of flags.
                        sparkX = posX + 3840 >> 8;
                    }
                    GameScreen spark = new GameScreen(8, 1, sparkX, (target.posY >> 8) + (GameWorld.nextRandom() & 1), sparkParams);
                    if(side == 1)
                    {
                        spark.flags |= 1;
                    }
                }
                if(hitType == 13)
                {
                    state++;
                    return;
                }
                break;

            case 18954:
                if(GameWorld.specialMode)
                {
                    applyDamage(damage, hitType);
                    return;
                }
                takeDamage(damage, side, hitType);
                return;

            case 19211:
                // While stats[43] > 0, a hit only spawns a spark and applyHit is not called.
                if(stats[43] > 0)
                {
                    new GameScreen(8, 1, posX >> 8, (target.posY >> 8) + (GameWorld.nextRandom() & 1), sparkParams);
                    return;
                }
                applyHit(damage, side, hitType);
                return;

            // Kind 19224 ignores hits.
            case 19224:
                return;

            default:
                break;
        }
    }

    /**
     * Applies a trigger according to kind. What value means depends on the kind.
     */
    public final void onTrigger(int value)
    {
        switch(kind)
        {
            case 73: // 'I'
                state = 4;
                GameWorld.focusEntity = this;
                return;

            case 86: // 'V'
                if(value == 0)
                {
                    state = 1;
                } else
                if(value == 1)
                {
                    state = 0;
                    return;
                }
                break;

            case 81: // 'Q'
                // Toggles stats[1] between 0 and 1. Any other value is left unchanged.
                if(stats[1] == 0)
                {
                    stats[1] = 1;
                    return;
                }
                if(stats[1] == 1)
                {
                    stats[1] = 0;
                    return;
                }
                break;

            case 107: // 'k'
                stats[6] += value;
                stats[7] += value;
                return;

            case 80: // 'P'
                GameWorld.setEnabled(false);
                stats[4] = 1;
                stats[1] = 30;
                return;

            case 109: // 'm'
                setState(value);
                break;

            case 1028: 
                if(value == 0)
                {
                    // 0xff7fffff clears exactly bit 0x800000, the flag that hides the path marker.
                    flags |= 0x800000;
                    return;
                } else
                {
                    flags &= 0xff7fffff;
                    return;
                }

            case 19211: 
                state = 7;
                subState = 12;
                phase = 2;
                return;

            case 90: // 'Z'
                if(value == 4)
                {
                    setState(4);
                    state = 3;
                    return;
                }
                break;

            case 25: // '\031'
                // Kind 25 acts only while stats[6] is 1. At either stop (stats[0] with value 2, or
                // stats[1] with value 1) it sets stats[2] to ±2048 (8 px) and flag 0x40000000.
                // stats[5] == 0 disarms it after one run.
                if(stats[6] == 1)
                {
                    if(posY == stats[0] && value == 2)
                    {
                        stats[2] = 2048;
                        flags |= 0x40000000;
                        if(stats[5] == 0)
                        {
                            stats[6] = 0;
                            return;
                        }
                        break;
                    }
                    if(posY == stats[1] && value == 1)
                    {
                        stats[2] = -2048;
                        flags |= 0x40000000;
                        if(stats[5] == 0)
                        {
                            stats[6] = 0;
                            return;
                        }
                        break;
                    }
                    // Value -1 starts from any position: +2048 when at stats[0], -2048 otherwise.
                    // It also resets the variables named by stats[3] and stats[4] when they are
                    // 100 or more, and sets switch stats[7] when it is non-negative.
                    if(value == -1)
                    {
                        if(posY == stats[0])
                        {
                            stats[2] = 2048;
                        } else
                        {
                            stats[2] = -2048;
                        }
                        flags |= 0x40000000;
                        if(stats[3] >= 100)
                        {
                            GameWorld.setTrigger(stats[3], 0);
                        }
                        if(stats[4] >= 100)
                        {
                            GameWorld.setTrigger(stats[4], 0);
                        }
                        if(stats[7] >= 0)
                        {
                            GameWorld.setSwitch(stats[7], 1);
                        }
                        if(stats[5] == 0)
                        {
                            stats[6] = 0;
                            return;
                        }
                    }
                }
                break;

            case 79: // 'O'
            default:
                break;

            case 120: 
                if(action == 3)
                {
                    setState(4);
                    return;
                }
                break;

            case 17420: 
                if(value == 0)
                {
                    health = 0;
                    return;
                }
                // With stats[11] nonzero, each nonzero trigger sets state 1, reloads cooldown from
                // stats[11] and spends one health.
                if(stats[11] == 0)
                {
                    if((owner == null || owner.state == 2) && state == 1 && health > 0)
                    {
                        setAction(18, 3);
                        return;
                    }
                } else
                {
                    state = 1;
                    cooldown = stats[11];
                    health--;
                    return;
                }
                // fall through

            case 17474:
                return;

            case 17421: 
                if(value == 0)
                {
                    health = 0;
                    return;
                }
                // Health is refilled from stats[9] on every nonzero trigger.
                health = stats[9];
                if((owner == null || owner.state == 2) && state == 1)
                {
                    state = 3;
                    return;
                }
                break;

            case 92: // '\\'
                if(value == 1)
                {
                    flags |= 0x40000000;
                    stats[45] = 1;
                    return;
                }
                if(value == 0)
                {
                    // 0xbfffffff clears only bit 0x40000000, undoing value 1.
                    flags &= 0xbfffffff;
                    stats[45] = 0;
                    return;
                }
                break;

            case 84: // 'T'
                // State advances 0 to 1 and 2 to 3. Unless stats[0] is 2, every entity whose
                // groupId is one higher is triggered with that id, so consecutive groups chain.
                // With stats[0] == 2, this object takes focus and the focus counters restart
                // instead.
                if(state == 0)
                {
                    state = 1;
                    if(stats[0] != 2)
                    {
                        int nextGroup = groupId + 1;
                        for(int index = 0; index < GameWorld.entityCount; index++)
                        {
                            if(GameWorld.entities[index].groupId == nextGroup)
                            {
                                GameWorld.entities[index].onTrigger(nextGroup);
                            }
                        }

                    }
                    if(stats[0] == 2)
                    {
                        GameWorld.focusEntity = this;
                        GameWorld.focusTimer = 0;
                        GameWorld.focusOffset = 0;
                        GameWorld.focusStep = 0;
                    }
                    return;
                }
                if(state == 2)
                {
                    state = 3;
                    if(stats[0] != 2)
                    {
                        int nextGroup = groupId + 1;
                        for(int index = 0; index < GameWorld.entityCount; index++)
                        {
                            if(GameWorld.entities[index].groupId == nextGroup)
                            {
                                GameWorld.entities[index].onTrigger(nextGroup);
                            }
                        }

                    }
                    if(stats[0] == 2)
                    {
                        GameWorld.focusEntity = this;
                        GameWorld.focusTimer = 0;
                        GameWorld.focusOffset = 0;
                        GameWorld.focusStep = 0;
                    }
                    return;
                }
                break;

            case 1045: 
                if(state == 0)
                {
                    GameWorld.playSound(7);
                    setState(23);
                    state = 3;
                    flags |= 0x40000000;
                    return;
                }
                if(state == 4)
                {
                    setState(23);
                    state = 5;
                    flags |= 0x40000000;
                    return;
                }
                break;

            case 1092: 
                if(state == 0)
                {
                    state = 3;
                    GameWorld.focusEntity = this;
                    return;
                }
                if(state == 4)
                {
                    if(subState == 0)
                    {
                        setState(23);
                    } else
                    {
                        setState(12);
                    }
                    state = 5;
                    return;
                }
                break;

            case 99: // 'c'
                if(state == 0)
                {
                    state = 1;
                    GameWorld.focusEntity = this;
                    return;
                }
                if(state == 2)
                {
                    state = 3;
                    GameWorld.focusEntity = this;
                    // Each linked entity is triggered at most once. A match on stats[0] takes
                    // precedence over stats[1].
                    for(int index = 0; index < GameWorld.entityCount; index++)
                    {
                        if(GameWorld.entities[index].groupId == stats[0])
                        {
                            GameWorld.entities[index].onTrigger(stats[0]);
                        } else
                        if(GameWorld.entities[index].groupId == stats[1])
                        {
                            GameWorld.entities[index].onTrigger(stats[1]);
                        }
                    }

                    return;
                }
                break;

            case 135: 
                if(state == 0)
                {
                    state = 1;
                    return;
                }
                break;

            case 1044: 
                // A positive value with stats[4] > 0, or with stats[0] == 0, resets to state 0.
                // Otherwise the object enters state 2 and stats[0] is stored in the variable named
                // by stats[1].
                if(value > 0)
                {
                    if(stats[4] > 0)
                    {
                        setState(10);
                        state = 0;
                        stats[5] = -2;
                        return;
                    }
                    if(stats[0] == 0)
                    {
                        stats[5] = -2;
                        setState(10);
                        state = 0;
                        if(stats[2] < 100 && stats[2] >= 0)
                        {
                            GameWorld.setTrigger(251, stats[2]);
                        }
                        // On stage 10 the first key entity's stats[2] is raised by one, but never
                        // past 3.
                        if(GameWorld.stageId == 10 && GameWorld.keyEntities[0] != null && GameWorld.keyEntities[0].stats[2] < 3)
                        {
                            GameWorld.keyEntities[0].stats[2]++;
                            return;
                        }
                        break;
                    }
                    state = 2;
                    // A stats[2] in 0..99 is stored in variable 251. Any other value is treated as
                    // a variable id and cleared to 0.
                    if(stats[2] < 100 && stats[2] >= 0)
                    {
                        GameWorld.setTrigger(251, stats[2]);
                    } else
                    {
                        GameWorld.setTrigger(stats[2], 0);
                    }
                    GameWorld.setTrigger(stats[1], stats[0]);
                    return;
                }
                // For a value of 0 or less, no variables are touched.
                stats[5] = -2;
                if(stats[0] == 0)
                {
                    setState(10);
                    state = 0;
                    return;
                } else
                {
                    state = 2;
                    return;
                }
        }
    }

    public final void drawSprite(Graphics g)
    {
        drawSpriteAt(g, false);
    }

    public final void drawSpriteAt(Graphics g, boolean fixed)
    {
        if(sprite == null)
        {
            return;
        }
        // With fixed set, the raw pixel position is used, with no camera offset or scaling.
        int wx = posX >> 8;
        int wy = posY >> 8;
        if(!fixed)
        {
            // world position (8.8 fixed point) relative to the camera, scaled by 22/16 to screen pixels
            wx = -2 + ((posX + camera.posX) * 22 >> 4 >> 8);
            // Example: posY + camera.posY = 2560 (10 px) gives 2560 * 22 = 56320, then >> 4 =
            // 3520, then >> 8 = 13 px. The product must fit in an int, so the summed position must
            // stay under about 97 million units.
            wy = 0 + ((posY + camera.posY) * 22 >> 4 >> 8);
        }
        // Draw order: combo >= 0 draws one frame of action. Otherwise action >= 0 plays the
        // animation, and otherwise frameIndex draws a lone frame. If all are negative, nothing is
        // drawn.
        if(combo >= 0)
        {
            sprite.drawFrame(g, action, frameIndex, wx, wy, flags, 0, 0);
            return;
        }
        if(action >= 0)
        {
            sprite.drawFrameImage(g, action, wx, wy, flags);
            return;
        }
        if(frameIndex >= 0)
        {
            sprite.drawModule(g, frameIndex, wx, wy, flags, 0, 0);
        }
    }

    public final void drawMessageBox(Graphics g, String text)
    {
        SpriteSheet.clipStart = -1;
        SpriteSheet.clipEnd = -1;
        GameWorld.font.measureGlyphText(text);
        // The clip is saved so it can be restored after the box, since clipRect only narrows the
        // current clip.
        int savedCX = g.getClipX();
        int savedCY = g.getClipY();
        int savedCW = g.getClipWidth();
        int savedCH = g.getClipHeight();
        int bx = posX >> 8;
        int by = posY >> 8;
        // The box is 160 by 80, with its right edge at bx and centred vertically on by. The clip
        // is one pixel larger because drawRoundRect covers width + 1 by height + 1 pixels.
        g.clipRect(bx - 160, by - 40, 160 + 1, 80 + 1);
        // 16777215 is 0xFFFFFF (white) and 0 is black.
        g.setColor(16777215);
        g.fillRoundRect(bx - 160, by - 40, 160, 80, 35, 35);
        g.setColor(0);
        g.drawRoundRect(bx - 160, by - 40, 160, 80, 35, 35);
        g.setClip(savedCX, savedCY, savedCW, savedCH);
        GameWorld.font.lineSpacing = 5;
        // Text starts at the box's horizontal centre, bx - 80, with a width of 155.
        GameWorld.font.drawWrappedText(g, text, bx - 80, by, 155, Graphics.HCENTER | Graphics.VCENTER);
        sprite.drawFrame(g, action, frameIndex, bx, by, 0, 0, 0);
    }

    public final void drawLabelBox(Graphics g, boolean centered)
    {
        String text = GameWorld.getText(stats[1], stats[0]);
        SpriteSheet.clipStart = -1;
        SpriteSheet.clipEnd = -1;
        GameWorld.font.measureGlyphText(text);
        int savedCX = g.getClipX();
        int savedCY = g.getClipY();
        int savedCW = g.getClipWidth();
        int savedCH = g.getClipHeight();
        int bx = posX >> 8;
        int by = posY >> 8;
        // When centred, the box lies left of bx as in drawMessageBox. Otherwise it extends right
        // from bx. The text is centred in whichever box is drawn.
        if(centered)
        {
            g.clipRect(bx - 160, by - 40, 160 + 1, 80 + 1);
        } else
        {
            g.clipRect(bx, by - 40, 160 + 1, 80 + 1);
        }
        g.setColor(16777215);
        if(centered)
        {
            g.fillRoundRect(bx - 160, by - 40, 160, 80, 35, 35);
        } else
        {
            g.fillRoundRect(bx, by - 40, 160, 80, 35, 35);
        }
        g.setColor(0);
        if(centered)
        {
            g.drawRoundRect(bx - 160, by - 40, 160, 80, 35, 35);
        } else
        {
            g.drawRoundRect(bx, by - 40, 160, 80, 35, 35);
        }
        g.setClip(savedCX, savedCY, savedCW, savedCH);
        GameWorld.font.lineSpacing = 5;
        if(centered)
        {
            GameWorld.font.drawWrappedText(g, text, bx - 80, by + 6, 155, Graphics.HCENTER | Graphics.VCENTER);
        } else
        {
            GameWorld.font.drawWrappedText(g, text, bx + 80, by + 6, 155, Graphics.HCENTER | Graphics.VCENTER);
        }
        sprite.drawFrame(g, action, frameIndex, bx, by, 0, 0, 0);
    }

    private void drawNameTag(Graphics g)
    {
        String text = GameWorld.getText(stats[1], stats[0]);
        GameWorld.font.measureGlyphText(text);
        int savedCX = g.getClipX();
        int savedCY = g.getClipY();
        int savedCW = g.getClipWidth();
        int savedCH = g.getClipHeight();
        int scrX = -2 + ((posX + camera.posX) * 22 >> 4 >> 8) - 2;
        int scrY = 0 + ((posY + camera.posY) * 22 >> 4 >> 8);
        // The box sits above the object by the text height plus 4 px, and is clamped to the top of
        // the screen.
        int topY = scrY - 4 - SpriteSheet.textHeight;
        if(topY < 0)
        {
            topY = 0;
        }
        int boxW = SpriteSheet.textWidth + 4;
        int boxH = SpriteSheet.textHeight + 8;
        // keep the box inside the 242 pixel wide screen
        int offsetX = 0;
        // Example: scrX 200 and boxW 50 give 200 + 50 + 2 - 242 = 10, moving the box 10 px left.
        // The second branch yields zero or a negative offset, which moves a box starting off the
        // left edge to the right, to start at it.
        if(scrX + boxW + 2 >= 242)
        {
            offsetX = scrX + boxW + 2 - 242;
        } else
        if(scrX - 2 <= 0)
        {
            offsetX = scrX - 2;
        }
        // fixedLayout turns this horizontal clamping off.
        if(GameWorld.fixedLayout)
        {
            offsetX = 0;
        }
        scrX -= offsetX;
        g.clipRect(scrX - 2, topY, boxW + 1 + 4, boxH + 1);
        g.setColor(16777215);
        g.fillRoundRect(scrX - 2, topY, boxW + 4, boxH, 10, 10);
        g.setColor(0);
        g.drawRoundRect(scrX - 2, topY, boxW + 4, boxH, 10, 10);
        g.setClip(savedCX, savedCY, savedCW, savedCH);
        GameWorld.font.lineSpacing = 5;
        // The text x lacks the extra -2 applied to scrX but subtracts the same offset.
        int tx = -2 + ((posX + camera.posX) * 22 >> 4 >> 8) - offsetX;
        int pad = 0;
        // Text under 30 px high gets 4 px of extra top padding.
        if(SpriteSheet.textHeight < 30)
        {
            pad = 4;
        }
        int ty = topY + 4 + pad;
        GameWorld.font.drawWrappedText(g, text, tx, ty + 2, savedCW, Graphics.TOP | Graphics.LEFT);
        sprite.drawFrame(g, action, frameIndex, tx, ty + SpriteSheet.textHeight, flags, 0, 0);
    }

    private void drawPathMarker(Graphics g)
    {
        // Flag 0x800000 hides the marker. onTrigger for kind 1028 sets and clears it.
        if((flags & 0x800000) != 0)
        {
            return;
        }
        int markerX = posX;
        // The default floor is 2304 units (9 px) below posY. It is used whenever the search below
        // is skipped.
        int markerFloorY = posY + 512 + 1792;
        // Kinds 18954 and 19211 with stats[9] == 1 skip the floor search and keep the default
        // floor.
        if(((kind != 18954) && (kind != 19211)) || (stats[9] != 1))
        {
            if((kind == 18954) && (stats[17] == 1))
            {
                markerFloorY = posY + 512 + 1792;
            } else
            {
                if((kind == 18954) && ((action == 29) || (action == 31) || (action == 30) || (action == 52)))
                {
                    // Inside this branch kind is already 18954, so only the frame tests matter.
                    // The shift is skipped just for action 31 frame 0 and action 30 frame 6.
                    if((kind != 18954) || (!((action == 31) && (frameIndex == 0))) && (!((action == 30) && (frameIndex == 6))))
                    {
                        if((flags & 1) == 0)
                        {
                            // Move the marker 16 px (4096 units) ahead. Bit 0 of flags set
                            // reverses the direction.
                            markerX += 4096;
                        } else
                        {
                            markerX -= 4096;
                        }
                    }
                    // During actions 30 and 31, frames 1 to 5 draw no marker at all.
                    if((kind == 18954) && ((action == 31) || (action == 30)) && (frameIndex > 0) && (frameIndex < 6))
                    {
                        return;
                    }
                }
                // When player.stats[41] is 1, kind 18954 draws frame 0 at the current floor and
                // never searches.
                if((kind == 18954) && (player.stats[41] == 1))
                {
                    int scrX = -2 + ((markerX + camera.posX) * 22 >> 4 >> 8);
                    int scrY = 0 + ((markerFloorY + camera.posY) * 22 >> 4 >> 8);
                    GameWorld.ANIM_TABLE[2].drawModule(g, 0, scrX, scrY - 2, 0, 0, 0);
                    return;
                }
                // search downwards for the first tile row the marker can rest on
                int tileX = (markerX + 2048) >> 12;
                // Adding 2048 (half a tile) before the shift rounds markerX to the nearest column
                // boundary. tileX and tileX - 1 are the two columns that meet there. The search
                // starts one row below posY's row.
                int tileY = (posY >> 12) + 1;
                boolean found = false;
                // Only a qualifying row, or getTileAt returning -1 for either lower tile, ends
                // this loop.
                for(;;)
                {
                    int base = getTileAt(tileX, tileY);
                    if(base == -1)
                    {
                        break;
                    }
                    int baseL = getTileAt(tileX - 1, tileY);
                    if(baseL == -1)
                    {
                        break;
                    }
                    int up = getTileAt(tileX, tileY - 1);
                    int upL = getTileAt(tileX - 1, tileY - 1);
                    // A row qualifies where both tiles are walls, or where only one is a wall and
                    // the tile above that wall is open, so the marker lands on an exposed top
                    // edge.
                    if((isWallTile(base) && isWallTile(baseL)) || (isWallTile(base) && !isWallTile(baseL) && !isWallTile(up)) || (!isWallTile(base) && isWallTile(baseL) && !isWallTile(upL)))
                    {
                        // The floor is the tile row's top plus 1792 (7 px). For example, tileY 5
                        // gives 20480 + 1792 = 22272.
                        markerFloorY = (tileY << 12) + 1792;
                        found = true;
                        break;
                    }
                    tileY++;
                }
                if(!found)
                {
                    return;
                }
            }
        }
        int markerFrame = 0;
        // Frame 1 is used when the floor is at least 3584 units (14 px) below posY.
        if(markerFloorY - posY >= 3584)
        {
            markerFrame = 1;
        }
        if(state == 15)
        {
            if(stats[5] == 1)
            {
                if(((action == 61) || (action == 119)) && (frameIndex == 0))
                {
                    markerFrame = 2;
                } else
                if(((action == 12) || (action == 14)) && (frameIndex == 0))
                {
                    markerFrame = 3;
                }
            } else
            if(stats[5] == 2)
            {
                if(action == 80)
                {
                    if(frameIndex == 0)
                    {
                        markerFrame = 2;
                    } else
                    if(frameIndex == 3)
                    {
                        markerFrame = 3;
                    }
                } else
                if(((action == 75) || (action == 77)) && ((frameIndex == 0) || (frameIndex == 3)))
                {
                    markerFrame = 3;
                }
            } else
            if(stats[5] == 8)
            {
                if(action == 109)
                {
                    if((frameIndex == 0) || (frameIndex == 2) || (frameIndex == 4))
                    {
                        markerFrame = 2;
                    }
                } else
                if(((action == 107) || (action == 108)) && ((frameIndex == 0) || (frameIndex == 2) || (frameIndex == 4)))
                {
                    markerFrame = 3;
                }
            } else
            if(stats[5] == 16)
            {
                if(action == 112)
                {
                    if((frameIndex == 0) || (frameIndex == 2) || (frameIndex == 4))
                    {
                        markerFrame = 4;
                    }
                } else
                if(((action == 110) || (action == 111)) && ((frameIndex == 0) || (frameIndex == 2) || (frameIndex == 4)))
                {
                    markerFrame = 3;
                }
            } else
            if(stats[5] == 4)
            {
                if(action == 106)
                {
                    if(frameIndex == 0)
                    {
                        markerFrame = 2;
                    }
                } else
                if(((action == 99) || (action == 101)) && (frameIndex == 0))
                {
                    markerFrame = 3;
                }
            }
            // With bit 0 of flags set, frames 2 and 3 trade places to follow the mirrored facing.
            if((flags & 1) != 0)
            {
                if(markerFrame == 2)
                {
                    markerFrame = 3;
                } else
                if(markerFrame == 3)
                {
                    markerFrame = 2;
                }
            }
        }
        int scrX = -2 + ((markerX + camera.posX) * 22 >> 4 >> 8);
        int scrY = 0 + ((markerFloorY + camera.posY) * 22 >> 4 >> 8);
        GameWorld.ANIM_TABLE[2].drawModule(g, markerFrame, scrX, scrY - 2, 0, 0, 0);
    }

    /**
     * Draws a line between the world points (stats[0], stats[1]) and (stats[2], stats[3]), given
     * in 8.8 units and converted to the screen like sprites.
     */
    private void drawBeam(Graphics g)
    {
        // -16777216 is 0xFF000000. MIDP setColor ignores the top byte, so this is black.
        g.setColor(-16777216);
        int x1 = -2 + ((stats[0] + camera.posX) * 22 >> 4 >> 8);
        int y1 = 0 + ((stats[1] + camera.posY) * 22 >> 4 >> 8);
        int x2 = -2 + ((stats[2] + camera.posX) * 22 >> 4 >> 8);
        int y2 = 0 + ((stats[3] + camera.posY) * 22 >> 4 >> 8);
        g.drawLine(x1, y1, x2, y2);
        // The second line, one pixel lower, makes the beam 2 px thick.
        g.drawLine(x1, y1 + 1, x2, y2 + 1);
    }

   // Screen positions: world coordinates are 8-bit fixed point, scaled by 22/16.
   public final void paintScene(Graphics g) {
      // World units are 1/256, and a tile is 4096 (16 units). One tile spans 16 * 22 / 16 = 22
      // pixels, and screen X is shifted 2 left after scaling. Kinds that return here hide or draw
      // themselves, and the rest fall through to drawSprite.
      try {
         if ((this.flags & 0x800000) != 0) {
            return;
         } else if (this.active && this.kind != 20510 && this.kind != 111) {
            this.active = false;
            return;
         }
         int savedClipX = 0;
         int savedClipY = 0;
         int savedClipWidth = 0;
         int savedClipHeight = 0;

         switch(this.kind) {
         case 5:
            // activeMap is set for this draw only and put back to -1, so the next draw of the same
            // sprite object uses the default.
            this.sprite.activeMap = this.subState - 1;
            drawSprite(g);
            this.sprite.activeMap = -1;
            return;
         case 7:
         case 4384:
            if (cooldown > 0) {
               return;
            }
            break;
         case 17: {
            // The particle respawns at stats[0] plus 0 to 1023 (under four units) once it passes
            // stats[0], if stats[2] and stats[3] are positive.
            if (this.posY > stats[0] && stats[2] > 0 && stats[3] > 0) {
               this.posY = this.stats[0] + (GameWorld.nextRandom() & 0x3FF);
            }
            int screenX = -2 + ((this.posX + camera.posX) * 22 >> 4 >> 8);
            int screenY = 0 + ((this.posY + camera.posY) * 22 >> 4 >> 8);
            g.setColor(7829367);
            // Two 2-pixel strokes, horizontal when stats[3] < 0 and otherwise diagonal. Flag 1
            // mirrors them to the left.
            if (this.stats[3] < 0) {
               if ((this.flags & 1) == 0) {
                  g.drawLine(screenX, screenY, screenX + 1, screenY);
                  g.drawLine(screenX, screenY + 1, screenX + 1, screenY + 1);
               } else {
                  g.drawLine(screenX, screenY, screenX - 1, screenY);
                  g.drawLine(screenX, screenY + 1, screenX - 1, screenY + 1);
               }
            } else if ((this.flags & 1) == 0) {
               g.drawLine(screenX, screenY, screenX + 1, screenY - 1);
               g.drawLine(screenX, screenY + 1, screenX + 1, screenY);
            } else {
               g.drawLine(screenX, screenY, screenX - 1, screenY - 1);
               g.drawLine(screenX, screenY + 1, screenX - 1, screenY);
            }

            return;
         }
         case 28:
            if (this.stats[8] == 1) {
               return;
            } else if (this.sprite == GameWorld.ANIM_TABLE[3] && this.owner == player && GameWorld.cheats[10] == 1) {
               this.sprite.currentPalette = 1;
            } else {
               this.sprite.currentPalette = 0;
            }
            break;
         case 58:
            // Hidden in state 1, and in state 2 during the player's matching action's early
            // frames. Player action 54 also hides it.
            if (state == 1 || (state == 2 && player.action == 48 && player.frameIndex < 4) || player.action == 54) {
               return;
            }
            break;
         case 59:
            if (state == 2 || state == 1) {
               return;
            }
            break;
         case 64:
            if (this.state == 3 || this.state == 0) {
               return;
            }
            break;
         case 65:
            if (this.stats[5] == 3) {
               int lineY = 0 + ((this.bounds[1] + camera.posY) * 22 >> 4 >> 8);
               // In state 1 the line shows on even frameIndex, and the sprite still draws over it.
               if (this.state == 1) {
                  if (this.frameIndex % 2 == 0) {
                     // setColor keeps only the low 24 bits, so -16711936 is green and -65536 is
                     // red.
                     g.setColor(-16711936);
                     g.fillRect(0, lineY + 3, 240, 3);
                  }
               }

               // In state 3 the beam replaces the sprite. Type 0 draws a centred segment (50 + 140
               // + 50 = 240), and type 1 draws full width and hits what it crosses. Other values
               // return undrawn, except 3, which falls through to drawSprite.
               if (this.state == 3 && this.stats[10] != 3) {
                  if (this.stats[10] == 0) {
                     fillColorRect(g, 50, lineY + 3, 140, 3, -65536);
                     return;
                  }

                  if (this.stats[10] == 1) {
                     fillColorRect(g, 0, lineY + 3, 240, 3, -65536);
                     // The hit line is at the beam's height. -camera.posX is the world X of the
                     // screen's left edge, and 61440 units is 330 pixels, wider than the 240-pixel
                     // view.
                     int[] line = new int[]{-camera.posX, this.bounds[1], -camera.posX + 61440, this.bounds[1]};

                     for (int index = 0; index < GameWorld.enemyCount; ++index) {
                        GameScreen entity;
                        if ((entity = GameWorld.enemies[index]).kind == 19211 && GameWorld.enemies[index].state != 2 && GameWorld.enemies[index].state != 3
                              && intersects(line, entity.buildBounds()) && GameWorld.enemies[index]
                              .hasFlag(4)) {
                           entity.setActionWithFlag(59, 2, true);
                        }
                     }

                     int[] playerBounds = player.buildBounds();
                     if (player.state == 11) {
                        // In player state 11 the hit test uses a top 11520 (45 units) above posY
                        // in place of the box top.
                        playerBounds[1] = player.posY - 11520;
                     }
                     if (intersects(line, playerBounds) && (player.flags & 0x20000) == 0) {
                        // The second argument is 0 when the beam is left of the player, otherwise
                        // 1. Player flag 0x20000 skips the damage.
                        player.takeDamage(this.stats[9], this.posX < player.posX ? 0 : 1, 6);
                        return;
                     }
                  }

                  return;
               }
               break;
            }
            if (this.stats[5] == 1 && this.state == 3) {
               return;
            }
            break;
         case 67:
            if (state == 1 || (state == 2 && player.action == 49 && player.frameIndex < 4)) {
               return;
            }
            break;
         case 74:
            if (state == 1 || (state == 2 && player.action == 86 && player.frameIndex < 5)) {
               return;
            }
            break;
         case 77:
            if (this.subState != 59) {
               return;
            }
            break;
         case 78:
            if (state == 1 || (state == 2 && player.action == 88 && player.frameIndex < 5)) {
               return;
            }
            break;
         case 81:
            if (stats[1] == 0) {
               return;
            }
            break;
         case 85:
            // blinkCount is static, so all kind-85 entities share it and every paint advances
            // it. From 1 the counter hides at 2, shows at 3, hides at 4, shows at 5, hides at 6,
            // then resets to 0 and hides once more.
            if (blinkCount >= 1) {
               if (blinkCount >= 6) {
                  blinkCount = 0;
                  return;
               }

               ++blinkCount;
               if (blinkCount % 2 == 0) {
                  return;
               }
            }
            break;
         case 86:
            if (this.state == 1) {
               return;
            }
            break;
         case 91:
            drawBeam(g);
            return;
         case 92:
            if (this.stats[9] == 0) {
               this.sprite.activeMap = 0;
            }
            if (GameWorld.difficulty == 3) {
               this.sprite.currentPalette = 2;
            } else {
               switch(GameWorld.stageId) {
               case 10:
               case 11:
               case 13:
                  this.sprite.currentPalette = 1;
                  break;
               default:
                  this.sprite.currentPalette = 0;
                  break;
               }
            }
            drawPathMarker(g);
            // The marker draws at the true position and the sprite 1792 units (7 units, about 9
            // pixels) lower. posY is restored so update code never sees the offset.
            this.posY += 1792;
            drawSprite(g);
            this.posY -= 1792;
            return;
         case 93:
            return;
         case 95:
            return;
         case 96:
            if (state == 0 || state == 6) {
               return;
            }

            // Painting consumes state 4: drawn once, then 0.
            if (state == 4) {
               state = 0;
            }

            drawNameTag(g);
            return;
         case 100:
            // Special mode with a positive stats[57] blinks the entity on even counts. Outside
            // special mode, a positive count hides it.
            if (GameWorld.specialMode && player.stats[57] > 0 && player.stats[57] % 2 == 0 || player.stats[57] <= 0) {
               drawSprite(g);
               if (this.child != null) {
                  this.child.drawSprite(g);
               }
               if (player.state == 25) {
                  int[] bossBounds = player.child.buildBounds();
                  int[] ownBounds = buildBounds();
                  // This is (a + b) >> 1, the midpoint of the box.
                  int centerX = ownBounds[0] + ownBounds[2] >> 1;
                  if (centerX > bossBounds[2]) {
                     int screenX = -2 + ((this.posX + camera.posX) * 22 >> 4 >> 8);
                     int screenY = 0 + ((player.stats[53] + camera.posY) * 22 >> 4 >> 8);
                     GameWorld.ANIM_TABLE[2].drawModule(g, 5, screenX, screenY, 0, 0, 0);
                  }
                  return;
               }
            }
            return;
         case 101:
            return;
         case 105:
            if (state == 2) {
               return;
            }
            break;
         case 106:
            return;
         case 108:
            if (state == 1 || (state == 2 && player.action == 135 && player.frameIndex < 4) || player.action == 134) {
               return;
            }
            break;
         case 111:
            // Kind 111 uses active as a blink. stats[9] counts paints, even counts are hidden, and
            // reaching 6 ends the blink. Starting from 0, paints 2, 4 and 6 are hidden.
            if (this.active) {
               this.stats[9]++;
               if (this.stats[9] % 2 == 0) {
                  if (this.stats[9] == 6) {
                     this.active = false;
                  }
                  return;
               }
            }
            break;
         case 114:
            if (this.stats[4] == 1 && (this.subState != 1 || this.state != 1 && this.state != 2)) {
               return;
            }
            break;
         case 118:
            if (this.action == 0) {
               drawSprite(g);
               this.posY += 20736;
               // The second copy is drawn in state 1, 20736 (81 units) lower, and state is then
               // forced to 0 whatever it was.
               setState(1);
               drawSprite(g);
               this.posY -= 20736;
               setState(0);
               return;
            }
            break;
         case 119:
            // Also hidden whenever the player is in action 9.
            if (state != 1 && (state != 2 || player.action != 10 || player.frameIndex >= 4) && player.action != 9) {
               break;
            }
            return;
         case 122:
            if (state != 1 && (state != 2 || player.action != 10 || player.frameIndex >= 4) && (player.action != 9 || state != 1)) {
               break;
            }
            return;
         case 123:
            if (state != 1 && (state != 2 || player.action != 10 || player.frameIndex >= 4) && (state != 1 || player.action != 9)) {
               break;
            }
            return;
         case 124:
            if (state != 1 && (state != 2 || player.action != 10 || player.frameIndex >= 4) && (player.action != 9 || state != 1)) {
               break;
            }
            return;
         case 125:
            if (state != 1 && (state != 2 || player.action != 10 || player.frameIndex >= 4)) {
               break;
            }
            return;
         case 127:
            if (this.stats[6] > GameWorld.difficulty) {
               return;
            }
            break;
         case 128: {
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            boolean found = false;
            int left = 0;
            int width = 0;
            int height = 0;
            int tileY = this.bounds[1] >> 12;
            int startTile;
            int endTile;
            // Clips the sprite at the first type-8 tile in the owner's facing direction, so
            // nothing past that tile is drawn. Facing right, the visible part runs from bounds[0]
            // to the tile's left edge. Example: bounds[0] = 8192 with a type-8 tile at tileX 4
            // gives left 32 and width 64 - 32 = 32.
            if ((this.owner.flags & 1) == 0) {
               startTile = this.bounds[0] >> 12;
               endTile = this.bounds[2] >> 12;

               for (int tileX = startTile; tileX <= endTile; ++tileX) {
                  if (getTileAt(tileX, tileY) == 8) {
                     int edge = tileX << 12;
                     left = this.bounds[0] >> 8;
                     width = (edge >> 8) - left;
                     height = 20;
                     found = true;
                     break;
                  }
               }
            } else {
               startTile = this.bounds[2] >> 12;
               endTile = this.bounds[0] >> 12;

               for (int tileX = startTile; tileX >= endTile; --tileX) {
                  if (getTileAt(tileX, tileY) == 8) {
                     // Because + binds tighter than <<, this is (tileX + 1) << 12, the tile's
                     // right edge.
                     int edge = tileX + 1 << 12;
                     left = edge >> 8;
                     width = (this.bounds[2] >> 8) - left;
                     height = 20;
                     found = true;
                     break;
                  }
               }
            }

            if (found) {
               // clipRect intersects with the current clip, so the saved clip is restored with
               // setClip afterwards. With no type-8 tile, the sprite draws unclipped.
               g.clipRect(-2 + (((left << 8) + camera.posX) * 22 >> 4 >> 8) - 2,
                     0 + ((this.bounds[1] + camera.posY) * 22 >> 4 >> 8) - 2,
                     width + 1, height + 1);
               drawSprite(g);
               g.setClip(clipX, clipY, clipWidth, clipHeight);
               return;
            }
            break;
         }
         case 136:
            return;
         case 137:
            if (player.state != 30) {
               return;
            }
            break;
         case 1025:
         case 1026:
            return;
         case 1027:
            if (!GameWorld.scriptsEnabled) {
               return;
            }

            if (this.subState == 1 && this.sprite != null) {
               int oldX = this.posX;
               this.posX = this.stats[2];
               int oldY = this.posY;
               this.posY = this.stats[3];
               drawSprite(g);
               this.posX = oldX;
               this.posY = oldY;
            }

            return;
         case 1028:
            if (!GameWorld.scriptsEnabled) {
               return;
            }

            this.sprite.activeMap = this.subState - 1;
            drawSprite(g);
            this.sprite.activeMap = -1;
            return;
         case 1030:
            this.sprite.activeMap = this.subState - 1;
            drawSprite(g);
            this.sprite.activeMap = -1;
            return;
         case 1040:
            if (this.state != 5 && (this.subState != 8 || slotState() != 0)) {
               if (GameWorld.specialMode && this.subState == 3) {
                  // Stage 3 uses collected slots from 0 and other stages from 160, 40 per world.
                  // Example: stage 3, world 2, group 5 gives index 85.
                  int index = (GameWorld.stageId == 3 ? 0 : 160) + GameWorld.difficulty * 40 + this.groupId;
                  if (GameWorld.collected[index] == 1) {
                     return;
                  }
               }

               if (this.stats[3] > 0) {
                  int screenX = -2 + ((this.posX + camera.posX) * 22 >> 4 >> 8);
                  // stats[3] * 16 << 8 equals stats[3] * 4096, so stats[3] is a drop in whole
                  // tiles. A value of 2 draws the marker 8192 units below posY.
                  int screenY = 0 + ((this.posY + (this.stats[3] * 16 << 8) + camera.posY) * 22 >> 4 >> 8);
                  GameWorld.ANIM_TABLE[2].drawModule(g, 6, screenX, screenY, 0, 0, 0);
               } else if (GameWorld.specialMode) {
                  int screenX = -2 + ((this.posX + camera.posX) * 22 >> 4 >> 8);
                  int screenY = 0 + ((this.posY + camera.posY) * 22 >> 4 >> 8);
                  GameWorld.ANIM_TABLE[2].drawModule(g, 6, screenX, screenY, 0, 0, 0);
               }
               break;
            }

            return;
         case 1096:
            if (this.stats[8] == 1 || this.stats[8] == 1) {
               return;
            }
            break;
         case 17474:
            return;
         case 18954:
            if (this.action != 24 && this.action != 58 && this.action != 102 && this.action != 103 && this.action != 104) {
               drawPathMarker(g);
            }
            this.posY += 1792;
            if (GameWorld.stageId != 2 && GameWorld.stageId != 5 && GameWorld.stageId != 8 && GameWorld.stageId != 12) {
               this.sprite = GameWorld.ANIM_TABLE[51];
            } else {
               this.sprite = GameWorld.ANIM_TABLE[53];
            }
            // 2, 4, 8, 16 and 32 each pick a variant, and any other value picks 0.
            if (this.stats[5] == 8) {
               this.sprite.activeMap = 1;
            } else if (this.stats[5] == 2) {
               this.sprite.activeMap = 2;
            } else if (this.stats[5] == 16) {
               this.sprite.activeMap = 4;
            } else if (this.stats[5] == 4) {
               this.sprite.activeMap = 3;
            } else if (this.stats[5] == 32) {
               this.sprite.activeMap = 5;
            } else {
               this.sprite.activeMap = 0;
            }
            if (GameWorld.cheats[12] == 1) {
               this.sprite.currentPalette = 1;
            } else {
               this.sprite.currentPalette = 0;
            }
            // This reads the player's stats[57]: while it is odd this entity is not drawn, but
            // posY is still restored.
            if (player.stats[57] % 2 == 0) {
               if (this.stats[76] == 1) {
                  savedClipX = g.getClipX();
                  savedClipY = g.getClipY();
                  savedClipWidth = g.getClipWidth();
                  savedClipHeight = g.getClipHeight();
                  // One-shot clip to screen rows above world Y stats[77]. setClip replaces the
                  // current clip, and clearing stats[76] means it must be set again for each
                  // frame.
                  g.setClip(0, 0, 240, 0 + ((this.stats[77] + camera.posY) * 22 >> 4 >> 8));
               }

               drawSprite(g);
               if (this.stats[76] == 1) {
                  g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
                  this.stats[76] = 0;
               }
            }
            this.posY -= 1792;
            return;
         case 19211:
            // In state 2 the entity blinks with cooldown: |cooldown| % 4 of 2 or 3 hides it,
            // unless blinkOverride is 1.
            if (this.state == 2 && GameWorld.abs(this.cooldown) % 4 >= 2 && GameWorld.blinkOverride != 1) {
               return;
            }

            drawPathMarker(g);
            this.posY += 1792;
            if (GameWorld.difficulty == 3) {
               this.sprite.currentPalette = 4;
            } else {
               // Stages without a case leave currentPalette as last set on this sprite object.
               switch(GameWorld.stageId) {
               case 0:
               case 1:
               case 2:
               case 3:
               case 9:
               case 10:
               case 11:
                  this.sprite.currentPalette = 0;
                  break;
               case 4:
               case 5:
                  this.sprite.currentPalette = 2;
                  break;
               case 6:
               case 7:
               case 8:
                  this.sprite.currentPalette = 3;
                  break;
               case 12:
               case 13:
                  this.sprite.currentPalette = 1;
                  break;
               default:
                  break;
               }
            }

            if (this.stats[12] == 1) {
               switch(GameWorld.stageId) {
               case 0:
               case 1:
               case 4:
               case 5:
               case 8:
               case 9:
                  this.sprite.activeMap = 0;
                  break;
               case 2:
               case 6:
               case 10:
               case 11:
               case 12:
               case 13:
                  this.sprite.activeMap = 2;
                  break;
               default:
                  break;
               }
            } else if (this.stats[12] == 2) {
               this.sprite.activeMap = 1;
            } else if (this.stats[12] == 3) {
               this.sprite.activeMap = 9;
            } else if (this.stats[12] == 4) {
               switch(GameWorld.stageId) {
               case 0:
               case 1:
               case 4:
               case 5:
               case 6:
               case 8:
               case 9:
               case 12:
               case 13:
                  this.sprite.activeMap = 3;
                  break;
               case 2:
               case 10:
               case 11:
                  this.sprite.activeMap = 4;
                  break;
               default:
                  break;
               }
            } else if (this.owner != null && this.owner.kind == 17421) {
               this.sprite.activeMap = 1;
            } else if (this.stats[12] == 0) {
               switch(GameWorld.stageId) {
               case 0:
               case 1:
               case 4:
               case 5:
               case 6:
               case 8:
               case 9:
                  this.sprite.activeMap = -1;
                  break;
               case 2:
               case 10:
               case 11:
               case 12:
               case 13:
                  this.sprite.activeMap = 7;
                  break;
               default:
                  break;
               }
            } else {
               switch(GameWorld.stageId) {
               case 5:
               case 7:
               case 10:
               case 11:
               case 12:
               case 13:
                  this.sprite.activeMap = 6;
                  break;
               case 6:
               case 8:
               case 9:
                  this.sprite.activeMap = 8;
                  break;
               default:
                  break;
               }
            }

            if (this.stats[44] == 1) {
               savedClipX = g.getClipX();
               savedClipY = g.getClipY();
               savedClipWidth = g.getClipWidth();
               savedClipHeight = g.getClipHeight();
               g.setClip(0, 0, 240, 0 + ((this.stats[45] + camera.posY) * 22 >> 4 >> 8));
            }

            drawSprite(g);
            if (this.stats[44] == 1) {
               g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
               this.stats[44] = 0;
            }

            this.posY -= 1792;
            return;
         case 19224:
            drawPathMarker(g);
            this.posY += 1792;
            this.sprite.activeMap = 0;
            drawSprite(g);
            this.posY -= 1792;
            return;
         default:
            break;
         }

         drawSprite(g);
         if (this.kind == 85) {
            if (blinkCount >= 1 && blinkCount % 2 == 0) {
               return;
            }
            // The bar sits 5888 (23 units) left of and 512 (2 units) above the entity. Its width,
            // stats[0], is in pixels.
            int screenX = -2 + ((this.posX - 5888 + camera.posX) * 22 >> 4 >> 8);
            int screenY = 0 + ((this.posY - 512 + camera.posY) * 22 >> 4 >> 8);
            g.setColor(-16711936);
            g.fillRect(screenX, screenY, this.stats[0], 6);
         }
      } catch (Exception e) {
         e.printStackTrace();

      }
   }

   private static void fillColorRect(Graphics g, int x, int y, int width, int height, int color) {
      g.setColor(color);
      g.fillRect(x, y, width, height);
   }

   private static int getTileAt(int tx, int ty) {
      return GameWorld.tileAt(tx, ty);
   }

   private static boolean isBlockingTile(int tile) {
      if (tile == 8) return true;
      if (tile == 4) return true;
      return false;
   }

   private static boolean isWallTile(int tile) {
      if (tile == 8) return true;
      if (tile == -1) return true;
      return false;
   }

   private static boolean isPortalTile(int tile) {
      if (tile == 4) return true;
      return false;
   }

   /**
    * At the last frame, subState 1 goes to state 3 and is removed at once. Otherwise it moves to
    * state 1, which is removed on the next update. State 2 lasts one update.
    */
   private void updateState8() {
      switch (this.state) {
      case 0:
         if (this.isAtLastFrame()) {
            if (this.subState == 1) {
               this.state = 3;
               GameWorld.removeEntity(this);
            } else {
               this.state = 1;
            }
         }
         break;
      case 1:
         GameWorld.removeEntity(this);
         break;
      case 2:
         this.state = 0;
         break;
      }
   }

   private void updatePlayerInTrigger() {
      // A dead player clears the trigger, so every edge-driven caller sees a fresh 0 to 1 change
      // once health is above 0 again.
      if (player.health <= 0) {
         this.subState = 0;
         return;
      }

      // Kind 1025 with these destinations ignores the player and fires on scrolling. It sets 1
      // while the view top (-camera.posY) is at or above posY and within 16384 (four tiles)
      // of it. Nothing here sets it back to 0 except the player's health reaching 0.
      if (this.kind == 1025 && (stats[2] == 231 || stats[2] == 252 || stats[2] == 230)) {
         if (-camera.posY <= this.posY && GameWorld.abs(-camera.posY - this.posY) < 16384) {
            this.subState = 1;
         }
         return;
      }

      int[] playerBounds = player.buildBounds();
      int triggerX = this.stats[0];
      int triggerY = this.stats[1];

      if (this.subState != 0) {
         // Leaving needs the player more than 4096 (one tile) clear of the trigger rectangle,
         // while entering needs only an overlap. The margin stops a player standing on an edge
         // from toggling subState every update. Example: with stats[0] = 20480, a left edge of
         // 24576 stays inside, and 24577 resets.
         if (playerBounds[0] > triggerX + 4096 || playerBounds[2] < this.posX - 4096 ||
             playerBounds[1] > triggerY + 4096 || playerBounds[3] < this.posY - 4096) {
            this.subState = 0;
         }
      } else {
         // Entry treats posX,posY as the top-left and stats[0],stats[1] as the bottom-right of the
         // trigger rectangle, inclusive on every side.
         if (playerBounds[0] <= triggerX && playerBounds[2] >= this.posX &&
             playerBounds[1] <= triggerY && playerBounds[3] >= this.posY) {
            this.subState = 1;
         }
      }
   }

   private void updateWarp() {
      if (!GameWorld.scriptsEnabled && (this.flags & 0x100000) != 0) {
         return;
      }

      int oldSubState = this.subState;
      updatePlayerInTrigger();

      if (oldSubState == 0 && this.subState == 1) {
         // For destination 255, an ally within 24576 (six tiles) of the player's X re-arms the
         // countdown to 30. While an ally stays near, the warp never fires.
         if (this.stats[2] == 255 && (allyPrimary != null && GameWorld.abs(allyPrimary.posX - player.posX) < 24576 || allySecondary != null && GameWorld.abs(allySecondary.posX - player.posX) < 24576)) {
            this.health = 30;
         }

         // health is a countdown. Each entry edge spends one and drops subState back to 0, so a
         // player still inside re-enters on the next update. The warp happens only at 0, about 30
         // updates after the re-arm below stops.
         if (this.health > 0) {
            --this.health;
            this.subState = 0;
         } else {
            if (this.stats[2] != 0) {
               // These destinations store the trigger's position before changeArea runs.
               if (this.stats[2] == 254 || this.stats[2] == 231 || this.stats[2] == 252 || this.stats[2] == 230) {
                  GameWorld.warpX = this.posX;
                  GameWorld.warpY = this.posY;
               }

               GameWorld.changeArea(this.stats[2], this.stats[3]);
            }

            // A nonzero stats[4] makes the trigger one-shot.
            if (this.stats[4] != 0) {
               GameWorld.removeEntity(this);
            }
         }
      }
   }

   private void updateAction() {
      if (slowMotion) return;
      if (player.kind != 20510 && player.state == 4) return;

      // Edge-triggered: only the update where subState goes from 0 to 1 acts.
      int oldSubState = this.subState;
      updatePlayerInTrigger();

      if (oldSubState == 0 && this.subState == 1) {
         boolean flipped = false;

         // Facing passed to startEvent: 0 and 1 follow the player's facing flag, 2 and 3 force
         // flipped, and 4, 5 or any other value leave it unflipped.
         switch (this.stats[5]) {
         case 0:
         case 1:
            flipped = (player.flags & 1) != 0;
            break;
         case 2:
            flipped = true;
            break;
         case 3:
            flipped = true;
            break;
         case 4:
            flipped = false;
            break;
         case 5:
            flipped = false;
         }

         // Only type 0 survives firing, so it fires again on each new entry. Every other type is
         // removed before its event starts and runs once.
         if (this.stats[5] != 0) {
            GameWorld.removeEntity(this);
         }

         GameWorld.startEvent(this.stats[2], this.stats[3], flipped, this.stats[4]);
      }
   }

   private void updateMusicEvent() {
      if (!GameWorld.scriptsEnabled) return;

      int oldSubState = this.subState;
      updatePlayerInTrigger();

      // Entering starts music stats[4] and resets frameIndex and combo, and leaving stops music. A
      // negative stats[4] makes the trigger silent both ways.
      if (oldSubState == 0 && this.subState == 1) {
         this.frameIndex = 0;
         this.combo = 0;
         if (this.stats[4] >= 0) {
            GameWorld.playMusic(this.stats[4]);
         }
      } else if (oldSubState == 1 && this.subState == 0) {
         if (this.stats[4] >= 0) {
            GameWorld.stopMusic();
         }
      }
   }

  public static int sceneIndex;
  public static int tickCount;

  private void applyItem() {
    if(subState == 4) {
      if(!GameWorld.specialMode)
        player.state = 29;

      // Heals half of playerMaxHealth, plus a quarter for each of upgrades 2 and 3, then clamps.
      // Example: playerMaxHealth 100 gives 50+25+25, capped at 100.
      player.health += GameWorld.playerMaxHealth >> 1;
      if(GameWorld.cheats[2] == 1)
        player.health += GameWorld.playerMaxHealth >> 2; 

      if(GameWorld.cheats[3] == 1)
        player.health += GameWorld.playerMaxHealth >> 2; 

      if(player.health > GameWorld.playerMaxHealth)
        player.health = GameWorld.playerMaxHealth; 

      GameWorld.chargeTime = 0;
      GameWorld.redrawFlags |= 0xffff0000;
    } else if(subState == 5) {
      player.state = 26;

      player.stats[6] |= 2;
      player.stats[43] += 40;
      // Upgrade 14 sets the stat straight to 99; otherwise upgrade 11 doubles the gain. The result
      // is capped at 99, e.g. 70+40 becomes 99.
      if(GameWorld.cheats[14] == 1)
        player.stats[43] = 99;
      else if(GameWorld.cheats[11] == 1) {
        player.stats[43] += 40;
      }

      if(player.stats[43] > 99) {
        player.stats[43] = 99;
      }

      player.stats[5] = 2;
      if(player.stats[5] == 2)
        GameWorld.redrawFlags |= 0xffff0000;

    } else if(subState == 0) {
      player.stats[6] |= 4;

      player.stats[13] += 10;
      if(GameWorld.cheats[14] == 1)
        player.stats[13] = 99;
      else if(GameWorld.cheats[11] == 1) {
        player.stats[13] += 10;
      }
      if(player.stats[13] > 99) {
        player.stats[13] = 99;
      }

      player.stats[5] = 4;
      if(player.stats[5] == 4)
        GameWorld.redrawFlags |= 0xffff0000;

      player.state = 21;
    } else if(subState == 2) {
      player.state = 32;

      player.stats[6] |= 0x20;

      player.stats[14] += 8;
      if(GameWorld.cheats[14] == 1)
        player.stats[14] = 99;
      else if(GameWorld.cheats[11] == 1) {
        player.stats[14] += 8;
      }  
      if(player.stats[14] > 99) {
        player.stats[14] = 99;
      }

      player.stats[5] = 32;
      GameWorld.redrawFlags |= 0xffff0000;
    } else if(subState == 6) {
      player.state = 27;
      player.stats[6] |= 8;
      player.stats[35] += 30;
      if(GameWorld.cheats[14] == 1)
        player.stats[35] = 99;
      else if(GameWorld.cheats[11] == 1) {
        player.stats[35] += 30;
      }  
      if(player.stats[35] > 99) {
        player.stats[35] = 99;
      }

      player.stats[5] = 8;
      if(player.stats[5] == 8 || player.stats[5] == 8)
        GameWorld.redrawFlags |= 0xffff0000;

    } else if(subState == 7) {
      player.state = 28;

      player.stats[6] |= 0x10;

      player.stats[35] += 60;
      if(GameWorld.cheats[14] == 1)
        player.stats[35] = 99;
      else if(GameWorld.cheats[11] == 1)
        player.stats[35] += 60;
      if(player.stats[35] > 99)
        player.stats[35] = 99;

      player.stats[5] = 16;
      if(player.stats[5] == 16)
        GameWorld.redrawFlags |= 0xffff0000;

    } else if(subState == 8) {
      if(GameWorld.difficulty == 0)
        GameWorld.slotFlagsA[GameWorld.stageId] = 1;
      else if(GameWorld.difficulty == 1)
        GameWorld.slotFlagsB[GameWorld.stageId] = 1;
      else
        GameWorld.slotFlagsC[GameWorld.stageId] = 1;
    } else if(subState == 1) {
      GameWorld.slotReady[GameWorld.stageId] = 1;
    } else if(subState == 3) {
      // Increments only while the charge plus this slot's cost stays below 40, e.g. count 30 and
      // cost 9 gives 39, so the count becomes 31.
      if(GameWorld.chargeCount + GameWorld.slotCosts[GameWorld.stageId * 4 + GameWorld.difficulty] < 40)
        GameWorld.chargeCount++;
    }

    // The HUD entity is rebuilt on every pickup. Its state is 49, or 50 when stats[59] is 53.
    GameWorld.hudScreen = null;
    GameWorld.hudScreen = new GameScreen(95, 4, 2, 315, new int[0]);
    GameWorld.hudScreen.state = 6;

    int levelIndex = 0;
    if(player.stats[59] == 53)
      levelIndex++;

    GameWorld.hudScreen.setState(49 + levelIndex);

    int labelIndex = 39;
    int effectType = 4;
    switch(subState) {
      case 0:
        labelIndex = 39;
        break;
      case 1:
      case 8:
        effectType = 9;
        labelIndex = 1;
        break;
      case 2:
        labelIndex = 53;
        break;
      case 3:
        effectType = 9;
        labelIndex = 6;
        break;
      case 4:
        labelIndex = 40;
        break;
      case 5:
        labelIndex = 41;
        break;
      case 6:
        labelIndex = 42;
        break;
      case 7:
        labelIndex = 43;
        break;
    }

    GameWorld.playSound(6);

    int[] animArgs = new int[3];
    animArgs[0] = labelIndex;
    animArgs[1] = 0;
    animArgs[2] = 1000;
    // Positions are scaled by 256, so the effect receives them shifted down by 8.
    new GameScreen(9, effectType, posX >> 8, posY >> 8, animArgs);
    GameWorld.setCenter(stats[0], stats[1]);
  }

  /**
   * Retires a collected pickup: state 5 is skipped by updateTarget and paintScene, and subState
   * -1 matches no pickup case, the same pair the constructor gives a pickup absent at this
   * difficulty.
   */
  private void retirePickup(int newSubState) {
    state = 5;
    subState = newSubState;
  }

  private void updateTarget() {
    if(state == 5)
      return;

    // Once the slot is ready, a slot-1 pickup turns into the health pickup (subState 4) and keeps
    // that type.
    if(state == 0 && subState == 1 && GameWorld.slotReady[GameWorld.stageId] == 1) {
      subState = 4;
      sprite = lookupAnimation(4);
      setState(45);
    }

    if(subState == 3 && action == 10 && isAtLastFrame())
      setState(5);

    if(state == 0) {
      switch(subState) {
        case 0:
          // Pickup boxes always end at posY and so extend only upward. Here the box spans
          // posX-6144 to posX, lying wholly to the left.
          bounds[0] = posX - 1536 * 4;
          bounds[1] = posY - 1536 * 4;
          bounds[2] = bounds[0] + 1536 * 4;
          bounds[3] = posY;
          break;
        case 1:
          bounds[0] = posX - 1536 - 512;
          bounds[1] = posY - 1536 - 512;
          bounds[2] = bounds[0] + 1536 + 512;
          bounds[3] = posY;
          break;
        case 2:
          bounds[0] = posX - 1536;
          bounds[1] = posY - 1536;
          bounds[2] = bounds[0] + 1536 * 2;
          bounds[3] = posY;
          break;
        case 3:
          bounds[0] = posX - 1536 * 2;
          bounds[1] = posY - 1536 * 2;
          bounds[2] = bounds[0] + 1536 * 2;
          bounds[3] = posY;
          break;
        case 4:
          bounds[0] = posX - 1536;
          bounds[1] = posY - 1536;
          bounds[2] = bounds[0] + 1536 * 2;
          bounds[3] = posY;
          break;
        case 5:
          bounds[0] = posX - 1536 * 2;
          bounds[1] = posY - 1536 * 2;
          bounds[2] = bounds[0] + 1536 * 4 + 512;
          bounds[3] = posY;
          break;
        case 6:
          bounds[0] = posX - 1536 * 2;
          bounds[1] = posY - 1536 * 2;
          bounds[2] = bounds[0] + 1536 * 4 + 512;
          bounds[3] = posY;
          break;
        case 7:
          bounds[0] = posX - 1536 * 2;
          bounds[1] = posY - 1536 * 2;
          bounds[2] = bounds[0] + 1536 * 4 + 512;
          bounds[3] = posY;
          break;
        case 8:
          // When slotState() is 0 the box is not rebuilt and no pickup is tested this tick.
          if(slotState() == 0)
            return;

          bounds[0] = posX - 1536 * 4 - 512;
          bounds[1] = posY - 1536 * 4 - 512;
          bounds[2] = bounds[0] + 1536 * 4 + 512;
          bounds[3] = posY;
          break;
      }
      switch(subState) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
          if(GameWorld.specialMode) {
            boolean hit = intersects(player.buildBounds(), bounds) || intersects(GameWorld.mounts[player.stats[55]].buildBounds(), bounds);
            // Bands of 40 per weapon type, offset by 160 unless the slot is 3. groupId must stay
            // below 40 to remain inside its band.
            int slotIndex = (GameWorld.stageId == 3 ? 0 : 160) + GameWorld.difficulty * 40 + groupId;

            // Besides the player, the actor indexed by player.stats[55] can collect. A subState-3
            // pickup is taken once per slotIndex. A positive stats[3] requires player state 25.
            if(hit && (subState != 3 || GameWorld.collected[slotIndex] == 0) && (stats[3] > 0 && player.state == 25 || stats[3] == 0)) {
              applyItem();
              if(subState != 3)
                retirePickup(-1);
              else
                GameWorld.collected[slotIndex] = 2;

              GameWorld.removeEntity(this);
            }

            // Phase 2 marks a pickup that is still gated by player state 25.
            if(stats[3] > 0 && player.state != 25) {
              phase = 2;
            } else {
              phase = 1;
            }
          } else if(intersects(player.buildBounds(), bounds)) {
            if((player.state == 5 || player.state == 6 || player.state == 1 && !isActionState() || player.state == 8 || player.state == 9 && subState == 3 || player.state == 7) && player.stats[41] != 1) {
              // The health pickup is left alone at full health, and a stat pickup is left alone
              // once isSkillReady reports it maxed. The break leaves the switch.
              if(subState == 4 && player.health >= GameWorld.playerMaxHealth || isSkillReady(subState))
                break;

              applyItem();
              if(subState != 3) {
                retirePickup(-1);
              }

              GameWorld.removeEntity(this);
            }
          }
      }
    }
  }

  /**
   * True only when the unlock bit for pickupType is set in stats[6] and its stat has reached the 99 cap.
   * Any other pickupType keeps mask 0 and returns false.
   */
  private static boolean isSkillReady(int pickupType) {
    int flag = 0;
    switch(pickupType) {
      case 0: {
        flag = 4;
        break;
      }
      case 2: {
        flag = 32;
        break;
      }
      case 5: {
        flag = 2;
        break;
      }
      case 6: {
        flag = 8;
        break;
      }
      case 7: {
        flag = 16;
      }
    }

    if((player.stats[6] & flag) == 0)
      return false;

    if(pickupType == 5) {
      if(player.stats[43] >= 99)
        return true;
    } else if(pickupType == 0) {
      if(player.stats[13] >= 99)
        return true;
    } else if(pickupType == 2) {
      if(player.stats[14] >= 99)
        return true;
    } else if(pickupType == 6) {
      if((player.stats[6] & 8) == 0) {
        return false;
      }
      if(player.stats[35] >= 99) {
        return true;
      }
    } else if(pickupType == 7) {
      if((player.stats[6] & 0x10) == 0) {
        return false;
      }
      if(player.stats[35] >= 99) {
        return true;
      }
    }
    return false;
  }

  /**
   * False for the listed actions or for state 34.
   */
  private static boolean isTargetable(GameScreen actor) {
    if(actor.action != 48 && actor.action != 54 && actor.action != 49 && actor.action != 147 && actor.action != 83 && actor.action != 97 && actor.action != 85
        && actor.action != 86 && actor.action != 87 && actor.action != 88 && actor.action != 97 && actor.action != 89 && actor.action != 195 && actor.action != 93
        && actor.action != 16 && actor.action != 17 && actor.action != 18 && actor.action != 127 && actor.action != 128 && actor.action != 129 && actor.action != 39
        && actor.action != 148 && actor.action != 40 && actor.action != 149 && actor.action != 102 && actor.action != 103 && actor.action != 104 && actor.state != 34
        && actor.action != 92 && actor.action != 179) {
      return true;
    }
    return false;
  }

  private boolean isHittable(GameScreen actor) {
    // Kinds without bit 0x100, other than 18954, always qualify. Kind 18954 needs health and a
    // targetable action. Kinds with bit 0x100 need health.
    if((actor.kind & 0x100) == 0 && actor.kind != 18954 || actor.kind == 18954 && actor.health > 0 && isTargetable(actor) || (actor.kind & 0x100) != 0 && actor.health > 0) {
      // With an owner, only actors ahead of it count: flags bit 0 clear means ahead is larger
      // posX.
      if(owner != null)
        if((flags & 1) == 0) {
          if(actor.posX <= owner.posX)
            return false;
        } else if(actor.posX >= owner.posX) {
          return false;
        }

      // The frame is set first so that scaleHitBox and buildBounds use the current pose.
      actor.sprite.computeFrameQuad(actor.bounds, actor.action, actor.frameIndex, 0, 0, actor.flags, 0, 0);
      actor.scaleHitBox();
      int[] actorBounds = actor.buildBounds();
      // Per-kind hitbox overrides. Here the box is a fixed 4096-wide span centred on posX.
      if(actor.kind == 18954 || actor.kind == 19211) {
        actorBounds[0] = actor.posX - 2048;
        actorBounds[2] = actor.posX + 2048;
      }
      if(actor.kind == 80) {
        actorBounds[0] = actor.posX + 2048;
        actorBounds[2] = actorBounds[0] + 2048;
      }
      if(actor.kind == 113) {
        actorBounds[0] = actor.posX - 7168;
        actorBounds[2] = actor.posX + 7168;
      }
      if(actor.kind == 92)
        actorBounds[3] += 1536 + 1024;
      // In these poses the top of the box is lowered by 6656, so hits above that miss.
      if(actor.kind == 18954 && (actor.state == 11 || actor.action == 26 && actor.frameIndex == 6 || actor.action == 25 && actor.frameIndex == 0))
        actorBounds[1] += 1536 * 4 + 512;
      if(intersects(bounds, actorBounds))
        return true;
    }
    return false;
  }

  // Sweeps the path travelled since (prevX, prevY) for the nearest hittable actor, then for a wall tile.
  private void seekTarget(int prevX, int prevY) {
    int curX = posX;
    int curY = posY;
    GameScreen chosen = null;
    int type = stats[4];
    // A 1536-wide horizontal line at posY. Except for types 2 and 4 it is stretched back to the
    // previous position so that fast shots can't skip past actors. Example: prevX 1000 and posX
    // 3000 gives 232..3768.
    bounds[0] = posX - 768;
    bounds[2] = posX + 768;
    bounds[1] = posY;
    bounds[3] = posY;

    if(type != 2 && type != 4) {
      if(curX > prevX)
        bounds[0] -= curX - prevX;
      else
        bounds[2] += prevX - curX;

      if(curY > prevY)
        bounds[1] -= curY - prevY;
      else
        bounds[3] += prevY - curY;
    }

    if(player.kind == 18954) {
      for(int itr = 0; itr < GameWorld.entityCount; ++itr) {
        GameScreen candidate = GameWorld.entities[itr];

        if (owner.kind == 19211 && candidate.kind == 19211) {
          continue;
        }

        if((candidate.kind == 18954 || candidate.kind == 19211 || candidate.kind == 14
            || candidate.kind == 1047 && (candidate.kind != 1047 || owner == null || owner.kind != 19211)
            || candidate.kind == 1045 && candidate.state == 0 || candidate.kind == 1092 && candidate.state == 0
            || candidate.kind == 1046 && candidate.state == 0 || candidate.kind == 1084 && candidate.state == 0
            || candidate.kind == 1093 && candidate.state == 0
            || candidate.kind == 65 && (candidate.stats[5] == 2 || candidate.stats[5] == 3 || candidate.stats[5] == 4 || candidate.stats[5] == 5)
            || candidate.kind == 80 || candidate.kind == 92 || candidate.kind == 77 || candidate.kind == 127 || candidate.kind == 111 || candidate.kind == 113)
            && (candidate.kind != 19211 || candidate.state != 2 && (candidate.state != 7 || candidate.subState != 12) && candidate.state != 4
            && (candidate.state != 8 || candidate.isAtLastFrame()) && (candidate.state != 3 || candidate.action == 68 || candidate.action == 70))
            && (candidate.kind != 1047 || candidate.state != 2 && candidate.state != 1)) {
          if(type == 4 && candidate.kind == 18954 && candidate.stats[41] == 0) {
            if(candidate.kind == 18954 && (candidate.action == 2 || candidate.action == 140 || candidate.action == 77 || candidate.action == 141 || candidate.action == 101
                || candidate.action == 13 || candidate.action == 57 || candidate.action == 14)) {
              continue;
            }

          } else if(type == 2 && candidate.kind == 18954 && candidate.stats[41] == 0) {
            int ownerY = owner.posY >> 8;
            int yFromOwner = GameWorld.abs((posY >> 8) - ownerY);
            if(candidate.kind == 18954 && (candidate.action == 2 || candidate.action == 140 || candidate.action == 13 || candidate.action == 57 || candidate.action == 14) && yFromOwner != 12
                || candidate.kind == 18954 && (candidate.action == 46 || candidate.action == 53) && yFromOwner == 12) {
              continue;
            }

          }

          if((candidate.kind == 1045 || candidate.kind == 1046 || candidate.kind == 1084 || candidate.kind == 1092 || candidate.hasFlag(4))
              && (candidate.kind != 1045 && candidate.kind != 1046 && candidate.kind != 1084 && candidate.kind != 1092 || candidate.hasFlag(1))
              && (candidate.kind != 111 || candidate.state != 3) && candidate != owner && (type == 26 || candidate.kind != 113 || candidate.state == 9)
              && ((candidate.flags & 0x40000000) != 0 || candidate.hasFlag(4)) && isHittable(candidate)) {
            if(candidate.kind == 65 && candidate.stats[5] == 2 && owner != player) {
              chosen = null;
            } else {
              if(candidate.kind == 92 && owner.kind == 18954) {
                if(candidate.stats[9] == 1) {
                  if(candidate.state != 4 && candidate.state != 7 && candidate.state != 5 && candidate.state == 3 && candidate.subState == 0) {
                    candidate.state = 6;
                    continue;
                  }
                } else if(candidate.stats[9] == 0 && candidate.state == 7)
                  continue;
              }
              // Keeps the candidate closest in X to the start of the step.
              if(chosen == null || GameWorld.abs(prevX - chosen.posX) > GameWorld.abs(prevX - candidate.posX))
                chosen = candidate;

              if(candidate.kind == 92 && owner.kind != 18954)
                chosen = null;
            }
          }
        }
      }
    }

    if(chosen != null) {
      // target is set only for the duration of onHit and cleared right after.
      chosen.target = this;

      if(type == 1) {
        chosen.onHit(10, flags & 1, 5);
      } else if(type == 2 && owner.kind == 19211) {
        chosen.onHit(10, flags & 1, 5);
      } else if(type == 0) {
        chosen.onHit(5, flags & 1, 7);
      } else if(type == 11) {
        chosen.onHit(4, flags & 1, 16);
      } else if(type == 4 || type == 10) {
        chosen.onHit(10, flags & 1, 4);
      } else if(type == 9) {
        chosen.onHit(25, flags & 1, 4);
      } else if(type == 26) {
        chosen.onHit(10, flags & 1, 14);
      }

      chosen.target = null;

      // A shot that hits kind 18954 is not removed at once. State 1 makes the next moveStep remove
      // it.
      if(chosen.kind == 18954) {
        state = 1;
        cooldown = -1;
      } else {
        GameWorld.removeEntity(this);
      }
      return;
    }

    if(player.kind == 18954) {
      // Tiles are 4096 units wide. The row is sampled 1792 units above the previous Y.
      int startTile = prevX >> 12;
      int endTile = curX >> 12;
      int tileY = prevY - 1792 >> 12;
      int tileX = startTile;
      // endTile is pushed one past so the loop also tests the tile under curX.
      if(prevX > curX)
        endTile--;
      else
        endTile++;

      while(tileX != endTile) {
        if(isWallTile(getTileAt(tileX, tileY))) {
          int[] animArgs = {0, 0, 1};

          // The impact X is placed at the edge of the wall tile that faces the travel direction.
          if((flags & 1) != 0) {
            posX = tileX + 1 << 4;
          } else {
            posX = tileX << 4;
          }

          GameScreen impact = new GameScreen(8, 1, posX, posY >> 8, animArgs);
          if((flags & 1) != 0)
            impact.flags |= 1;
          else {
            impact.flags &= -2;
          }

          GameWorld.removeEntity(this);
          return;
        }
        if(prevX > curX)
          tileX--;
        else
          tileX++;
      }
    }
  }

  private void moveStep() {
    if(player.kind == 18954 && state == 1) {
      GameWorld.removeEntity(this);
    } else {
      if(stats[4] == 0 || stats[4] == 11) {
        if(slowMotion)
          setState(5);
        else {
          setState(0);
        }
      }
      int ox = posX;
      int oy = posY;
      // The pre-move position is kept in stats[5] and stats[6].
      stats[5] = posX;
      stats[6] = posY;

      // Without flag 4 the shot is removed before it moves.
      if(!hasFlag(4)) {
        GameWorld.removeEntity(this);
        return;
      }

      // A positive cooldown ignores slow motion. In slow motion the shot moves a third of its
      // velocity, and only then does acceleration apply, also divided by 3. Integer division
      // truncates, so 7 gives 2 and speeds below 3 stop.
      if(!slowMotion || cooldown > 0)
      {
        posX += stats[0];
        posY += stats[1];
      } else {
        posX += stats[0] / 3;
        posY += stats[1] / 3;
        stats[0] += stats[2] / 3;
        stats[1] += stats[3] / 3;
      }

      seekTarget(ox, oy);
    }
  }

  private void bounceOff(int center, int sideA, int sideB) {
    if(stats[9 + sideA] == stats[9 + sideB] && stats[9 + center] != 8) {
      // Division before multiplication truncates, e.g. 250 becomes -(2)*50 = -100, and any speed
      // below 100 drops to 0.
      stats[0] = -(stats[0] / 100) * 50;
      stats[1] = -(stats[1] / 100) * 33;
    } else if(stats[9 + sideA] != 8 && stats[9 + sideB] == 8) {
      stats[0] = stats[0] / 100 * 50;
      stats[1] = -(stats[1] / 100) * 33;
    } else if(stats[9 + sideA] == 8 && stats[9 + sideB] != 8) {
      stats[0] = -stats[0];
      stats[1] = stats[1];
    } else {
      stats[0] = 0;
      stats[1] = 0;
    }
  }

  private void triggerAreaAttack() {
    areaAttack(2);
  }

  private void areaAttack(int size) {
    boolean hit = false;

    int[] animArgs = new int[3];
    animArgs[0] = size;
    animArgs[1] = 0;
    animArgs[2] = 1;
    new GameScreen(8, 1, posX >> 8, posY >> 8, animArgs);
    spawnAttachments(4);

    // The visual effect always spawns, but damage is dealt only once. stats[8] latches after the
    // first call.
    if(stats[8] == 1) {
      return;
    }

    stats[8] = 1;

    int[] bounds = new int[4];
    bounds[0] = posX - 4096;
    bounds[1] = posY - 4096;
    bounds[2] = posX + 4096;
    bounds[3] = posY + 4096;

    int nearbyIndex;
    for(nearbyIndex = 0; nearbyIndex < GameWorld.enemyCount; ++nearbyIndex) {
      GameScreen h = GameWorld.enemies[nearbyIndex];
      int[] hBounds = h.buildBounds();
      if(intersects(bounds, hBounds)) {
        h.target = this;
        // Player-owned targets take 45 with upgrade 10, otherwise 30. The direction follows the
        // side the blast came from.
        if(h.owner == player)
          h.onHit(GameWorld.cheats[10] == 1 ? 45 : 30, posX < h.posX ? 0 : 1, 6);
        else {
          h.onHit(30, posX < h.posX ? 0 : 1, 6);
        }
        h.target = null;
        hit = true;
      }

    }

    for(nearbyIndex = 0; nearbyIndex < GameWorld.entityCount; ++nearbyIndex) {
      GameScreen h = GameWorld.entities[nearbyIndex];
      if(h.kind == 65) {
        int[] hBounds = h.buildBounds();
        if(intersects(bounds, hBounds)) {
          if(h.stats[5] == 2 || h.stats[5] == 3 || (h.stats[5] == 0 || h.stats[5] == 1) && GameWorld.cheats[10] == 1) {
            // stats[8] is already 1 here, so this only spawns another blast effect.
            triggerAreaAttack();
            if(h.stats[5] == 1 && h.state == 0) {
              GameWorld.playSound(27);
              h.state = 1;
            } else if(h.stats[5] == 3 && h.state == 0)
              h.state = 2;
            else {
              if(h.stats[5] == 1 || h.stats[5] == 3) {
                continue;
              }

              h.state = 3;
            }
          }
        }
      } else if(h.kind == 1046) {
        int[] hBounds = h.buildBounds();
        if(intersects(bounds, hBounds) && h.state == 0)
          h.onHit(30, 0, 6);
      } else if(h.kind == 75) {
        int[] hBounds = h.buildBounds();
        if(intersects(bounds, hBounds) && (h.state == 0 || h.state == 1))
          h.state = 2;
      } else if(h.kind == 1084) {
        int[] hBounds = h.buildBounds();
        if(intersects(bounds, hBounds) && h.state == 0)
          h.state = 1;
      } else if((h.kind == 54 || h.kind == 83) && intersects(bounds, h.buildBounds()) && h.state != 4 && h.state != 3)
        h.state = 4;
    }

    if(hit && owner == player) {
      GameWorld.hitCount++;
    }

    // While stats[25] of the player is 0, slow motion or an unfinished cutscene spares the player.
    if(player.stats[25] == 0 && (slowMotion || GameWorld.scriptRunning && !GameWorld.scriptAllowsDamage)) {
      return;
    }

    bounds[0] = posX - 4096;
    bounds[1] = posY - 4096;
    bounds[2] = posX + 4096;
    bounds[3] = posY + 4096;

    int playerDamage;
    if(owner == player)
      playerDamage = 30;
    else
      playerDamage = 30;

    if(kind == 1096) {
      // The half-size is the same 4096 as above; for this kind only the damage changes, to 15.
      bounds[0] = posX - 1536 * 2 - 512 - 512;
      bounds[1] = posY - 1536 * 2 - 512 - 512;
      bounds[2] = posX + 1536 * 2 + 512 + 512;
      bounds[3] = posY + 1536 * 2 + 512 + 512;
      playerDamage = 15;
    }

    if(isTargetable(player) || player.action == 89 && kind == 1096) {
      int[] tBounds = player.buildBounds();
      if(intersects(bounds, tBounds)) {
        // A blast owned by the player never damages the player.
        if(owner != player) {
          player.onHit(playerDamage, posX < player.posX ? 0 : 1, 6);
        }
      }
    }
  }

    public static int          cursorY;
    public static int          lastEventId;



    private void performMove(boolean applyVelocity)
    {
        int startX = this.posX;
        int tileX;
        int tileY;
        this.flags |= 1073741824;
        // Flight continues only while speed, in units of 64, has a squared length above 32. For
        // example, stats[0] 384 gives 6*6 = 36 and keeps moving, while 256 gives 16 and stops.
        // stats[8] nonzero always takes the stopping path.
        if (this.stats[8] == 0 && (this.stats[1] >> 6) * (this.stats[1] >> 6) + (this.stats[0] >> 6) * (this.stats[0] >> 6) > 32)
        {
            if (applyVelocity)
            {
                this.posX += this.stats[0];
                this.posY += this.stats[1];
            }
            tileX = this.posX >> 12;
            tileY = this.posY >> 12;
        } else
        {
            // Stopped actors count ticks in stats[7]: they hold state 6 for 19 ticks, attack at
            // tick 20 unless stats[8] is set, and are removed at tick 24. This path returns before
            // gravity is applied.
            this.stats[7]++;
            if (this.stats[7] < 20)
            {
                this.setState(6);
            } else if (this.stats[7] == 20 && this.stats[8] == 0)
            {
                this.triggerAreaAttack();
            } else if (this.stats[7] == 24)
            {
                GameWorld.removeEntity(this);
                if (GameWorld.focusScreen == this)
                {
                    GameWorld.focusScreen = null;
                }
            }
            return;
        }
        // stats[9..17] hold the 3x3 tile neighbourhood around the actor
        for (int dy = -1; dy <= 1; dy++)
        {
            for (int dx = -1; dx <= 1; dx++)
            {
                int tile;
                if ((tile = getTileAt(tileX + dx, tileY + dy)) == -1)
                {
                    tile = 8;
                }
                if (tile == 4 && getTileAt(tileX + 1, tileY) == 8 && getTileAt(tileX - 1, tileY) == 8)
                {
                    tile = 8;
                }
                this.stats[9 + (1 + dy) * 3 + (1 + dx)] = tile;
            }
        }


        // The centre tile being 8 means a hit. Player-owned actors attack instead of bouncing.
        if (this.stats[13] == 8)
        {
            if (this.owner == player)
            {
                this.triggerAreaAttack();
            } else if (this.stats[0] > 0)
            {
                if (this.stats[1] > 0)
                {
                    this.bounceOff(0, 1, 3);
                } else if (this.stats[1] < 0)
                {
                    this.bounceOff(6, 7, 3);
                } else
                {
                    // Dividing before multiplying drops precision: 250 becomes 2*50 = 100, and any
                    // value under 100 becomes 0. stats[1] is zero in this branch, so only the
                    // horizontal part changes.
                    this.stats[0] = -(this.stats[0] / 100) * 50;
                    this.stats[1] = -(this.stats[1] / 100) * 33;
                }
            } else if (this.stats[0] < 0)
            {
                if (this.stats[1] > 0)
                {
                    this.bounceOff(2, 1, 5);
                } else if (this.stats[1] < 0)
                {
                    this.bounceOff(8, 7, 5);
                } else
                {
                    this.stats[0] = -(this.stats[0] / 100) * 50;
                    this.stats[1] = this.stats[1] / 100 * 33;
                }
            } else
            {
                // stats[0] is zero here, so only the vertical speed changes.
                this.stats[0] = this.stats[0] / 100 * 50;
                this.stats[1] = -(this.stats[1] / 100) * 33;
            }
        } else
        {
            int[] myBounds = this.buildBounds();
            for (int index = 0; index < GameWorld.entityCount; index++)
            {
                GameScreen other;
                int[] otherBounds = (other = GameWorld.entities[index]).buildBounds();
                if (other.kind == 65)
                {
                    // Kind 65 reacts when stats[5] is 2 or 3, or 0 or 1 once cheats[10] is 1.
                    // Each such contact also triggers the area attack.
                    if (!intersects(myBounds, otherBounds) || other.stats[5] != 2 && other.stats[5] != 3 && !((other.stats[5] == 0 || other.stats[5] == 1) && GameWorld.cheats[10] == 1))
                    {
                        continue;
                    }
                    this.triggerAreaAttack();
                    if (other.stats[5] == 1 && other.state == 0)
                    {
                        GameWorld.playSound(27);
                        other.state = 1;
                        continue;
                    }
                    if (other.stats[5] == 3 && other.state == 0)
                    {
                        other.state = 2;
                        continue;
                    }
                    if (other.stats[5] != 1 && other.stats[5] != 3)
                    {
                        other.state = 3;
                        continue;
                    }
                    continue;
                }
                if (other.kind == 1045 || other.kind == 1046 || other.kind == 1084 || other.kind == 1092)
                {
                    if (intersects(myBounds, otherBounds) && other.state == 0)
                    {
                        if (this.owner == player)
                        {
                            this.triggerAreaAttack();
                            if (other.kind == 1084)
                            {
                                other.state = 1;
                                this.spawnProjectile(4, true);
                            }
                        } else if (startX < other.posX)
                        {
                            // Moves posX by its distance to the other's left edge. For example,
                            // posX 1000 with edge 1200 becomes 800.
                            this.posX -= otherBounds[0] - this.posX;
                            this.stats[0] = -(this.stats[0] / 100) * 50;
                            this.stats[1] = this.stats[1] / 100 * 33;
                        } else
                        {
                            this.posX -= otherBounds[2] - this.posX;
                            this.stats[0] = -(this.stats[0] / 100) * 50;
                            this.stats[1] = this.stats[1] / 100 * 33;
                        }
                    }
                } else if (other.kind == 92 && this.owner == player && other.state != 7)
                {
                    if (intersects(myBounds, otherBounds))
                    {
                        if (other.stats[9] == 0)
                        {
                            other.applyDamage(15);
                        } else if (other.state != 4)
                        {
                            other.state = 4;
                        } else
                        {
                            other.onHit(0, (this.flags & 1) == 0 ? 0 : 1, 0);
                        }
                        this.triggerAreaAttack();
                    }
                } else if (other.kind == 111 && other.state != 3 && this.owner == player)
                {
                    if (intersects(myBounds, otherBounds))
                    {
                        other.onHit(5, (this.flags & 1) == 0 ? 0 : 1, 6);
                        this.triggerAreaAttack();
                    }
                } else if (other.kind == 113)
                {
                    // The horizontal reach is widened to 7168 on each side of its position, which
                    // is 1.75 tiles.
                    otherBounds[0] = other.posX - 7168;
                    otherBounds[2] = other.posX + 7168;
                    if (intersects(myBounds, otherBounds))
                    {
                        other.onHit(5, (this.flags & 1) == 0 ? 0 : 1, 5);
                        this.triggerAreaAttack();
                    }
                } else if (other.kind == 77)
                {
                    if (intersects(myBounds, otherBounds) && other.state == 0)
                    {
                        this.triggerAreaAttack();
                        if (this.owner == player)
                        {
                            other.setState(60);
                            other.state = 1;
                            this.spawnProjectile(4, true);
                        }
                    }
                } else if (other.kind == 1093)
                {
                    if (intersects(myBounds, otherBounds) && other.state == 0)
                    {
                        this.triggerAreaAttack();
                        if (this.owner == player)
                        {
                            this.spawnProjectile(4, true);
                            other.state = 1;
                        }
                    }
                } else if (other.kind == 75)
                {
                    if (intersects(myBounds, otherBounds) && (other.state == 0 || other.state == 1) && this.owner == player)
                    {
                        other.state = 2;
                        this.triggerAreaAttack();
                        this.spawnProjectile(4, true);
                    }
                } else if (other.kind == 54 || other.kind == 83)
                {
                    if (intersects(myBounds, otherBounds) && other.state != 4 && other.state != 3 && this.owner == player)
                    {
                        other.state = 4;
                        this.triggerAreaAttack();
                        this.spawnProjectile(4, true);
                    }
                } else if (other.kind == 80)
                {
                    // Two zones trigger kind 80: a box two tiles wide reaching four tiles above
                    // it, and a reach box starting 63 tiles (258048) to its left.
                    otherBounds[0] = other.posX;
                    otherBounds[1] = other.posY - 16384;
                    otherBounds[2] = other.posX + 8192;
                    otherBounds[3] = other.posY + 8192;
                    int[] reachBounds;
                    (reachBounds = other.buildBounds())[0] = other.posX - 258048;
                    reachBounds[1] = other.posY;
                    if ((intersects(myBounds, otherBounds) || intersects(myBounds, reachBounds)) && other.stats[0] >= 0)
                    {
                        GameWorld.shakeScreen(16, 16);
                        other.setState(3);
                        other.stats[1] = 30;
                        this.areaAttack(36);
                        if (this.owner != null && this.owner.kind != 18954)
                        {
                            this.owner.stats[6] = 0;
                        }
                    }
                } else if (this.owner == player && other.kind == 14 && intersects(myBounds, other.buildBounds()))
                {
                    this.triggerAreaAttack();
                }
            }
        }


        // stats[3] is the per-tick vertical acceleration. Vertical speed is capped at one tile
        // (4096) per tick in either direction.
        this.stats[1] += this.stats[3];
        if (this.stats[1] > 4096)
        {
            this.stats[1] = 4096;
        }
        if (this.stats[1] < -4096)
        {
            this.stats[1] = -4096;
        }
        this.stats[6]++;
    }

    /**
     * stats[2] selects the motion mode: 0 follows the scroll or the carrying player, 1 follows the
     * owner by its kind, and 2 falls 2048 per tick.
     */
    private void resolveCollisions()
    {
        if (this.stats[1] == 0 && this.isAtLastFrame())
        {
            // Clears the player's link first so player.owner never points at a removed actor.
            if (player.owner == this)
            {
                player.owner = null;
            }
            GameWorld.removeEntity(this);
        } else
        {
            if (this.stats[2] == 2)
            {
                this.posY += 2048;
            }
            if (this.stats[2] == 0)
            {
                this.posX += GameWorld.scrollSpeed;
                if (this == player.owner)
                {
                    this.posY = player.posY;
                    this.posX = player.posX;
                    if (player.state == 2)
                    {
                        GameWorld.removeEntity(this);
                        return;
                    } else if (player.state == 4)
                    {
                        this.setState(5 + GameWorld.nextRandom() % 3);
                    } else if (player.action == 2 || player.action == 10)
                    {
                        this.setState(3);
                        if ((player.flags & 1) == 0)
                        {
                            this.flags &= ~1;
                        } else
                        {
                            this.flags |= 1;
                        }
                    } else
                    {
                        this.setState(3);
                        this.flags &= ~1;
                    }
                }
            } else if (this.stats[2] == 1 && this.owner != null)
            {
                if (this.owner.kind == 80)
                {
                    if (this.owner.state == 3)
                    {
                        this.posX += 1536;
                    }
                } else if (this.owner.kind == 111)
                {
                    if (this.owner.stats[8] <= 0 && !intersects(this.buildBounds(), this.owner.buildBounds()))
                    {
                        GameWorld.removeEntity(this);
                    }
                    if (this.owner.state == 2)
                    {
                        this.posX += 1024;
                    } else if (this.owner.state == 5)
                    {
                        this.posX -= 1024;
                    }
                } else if (this.owner.kind == 7)
                {
                    this.posX = this.owner.posX;
                    this.posY = this.owner.posY;
                } else if (this.owner.kind == 113)
                {
                    if (this.stats[0] != 52)
                    {
                        if (this.stats[0] != 59)
                        {
                            this.posX = this.owner.posX;
                            this.posY = this.owner.posY;
                        }
                        if (this.owner.state == 7)
                        {
                            GameWorld.removeEntity(this);
                        }
                    }
                    if (this.stats[0] == 59 && (this.owner.action != 13 || this.owner.state == 7))
                    {
                        GameWorld.removeEntity(this);
                    }
                }
            }
            if (!this.hasFlag(4) && this.action != 81 && this.owner != null && this.owner.kind != 113 && this.owner.kind != 111 && this.owner.kind == 90)
            {
                GameWorld.removeEntity(this);
            }
        }
    }

    /**
     * On passing below stats[0] while falling, the actor bounces: stats[3] 3 gives -256, 2 gives
     * -512, and any other positive value gives -1024.
     */
    private void applyGravity()
    {
        if (this.posY > this.stats[0] && this.stats[2] > 0)
        {
            // Once bounces run out, the actor stops moving and is removed after 50 more ticks,
            // when stats[3] reaches -50.
            if (this.stats[3] <= 0)
            {
                this.stats[3]--;
                if (this.stats[3] == -50)
                {
                    GameWorld.removeEntity(this);
                }
                return;
            }
            if (this.stats[3] == 3)
            {
                this.stats[2] = -256;
            } else if (this.stats[3] == 2)
            {
                this.stats[2] = -512;
            } else
            {
                this.stats[2] = -1024;
            }
            this.stats[3]--;
            // The bounce line moves halfway toward the current Y. For example, 8192 and 10240 give
            // 9216.
            this.stats[0] = this.posY + this.stats[0] >> 1;
        }
        // Flag bit 1 clear moves left by stats[1], set moves right. Gravity adds 512 per tick.
        if ((this.flags & 1) == 0)
        {
            this.posX -= this.stats[1];
        } else
        {
            this.posX += this.stats[1];
        }
        this.posY += this.stats[2];
        this.stats[2] += 512;
    }

    /**
     * Enters the input-driven state 22. stats[55] picks the entry in GameWorld.mounts used by every
     * ride method, and stats[54] is the vertical speed.
     */
    private void resetState(int mountIndex)
    {
        this.state = 22;
        this.subState = 0;
        this.stats[55] = mountIndex;
        this.stats[54] = 0;
        camera.posX = 0;
        camera.posY = 0;
    }

    /**
     * Copies frame and combo so this animation stays in step with source.
     */
    private void setStateLike(int newState, GameScreen source)
    {
        this.setState(newState);
        this.frameIndex = source.frameIndex;
        this.combo = source.combo;
    }

    private void stashChild()
    {
        if (this.child != null)
        {
            this.childActor = this.child;
            this.child = null;
        }
    }

    /**
     * Only acts when child is null; if nothing was stashed, child stays null.
     */
    private void restoreChild()
    {
        if (this.child == null)
        {
            this.child = this.childActor;
            this.childActor = null;
        }
    }

    private void forwardToChild(int newState)
    {
        if (this.child != null)
        {
            this.child.setState(newState);
        }
    }

    /**
     * True only when a child exists and is at its last frame.
     */
    private boolean hasActiveChild()
    {
        if (this.child != null)
        {
            return this.child.isAtLastFrame();
        }
        return false;
    }

    /**
     * Shifts x by as much as area must move to sit inside the scroll window, keeping x's offset
     * from the area edge. The left limit is 2560 in from the window; the right limit is the window
     * edge. When both apply, the right one is applied last and wins.
     */
    private static int clampX(int[] area, int x)
    {
        if (area[0] < camera.bounds[0] + GameWorld.scrollSpeed + 2560)
        {
            x = camera.bounds[0] + GameWorld.scrollSpeed + 2560 + (x - area[0]);
        }
        if (area[2] > camera.bounds[2] + GameWorld.scrollSpeed - 0)
        {
            x = camera.bounds[2] + GameWorld.scrollSpeed - 0 - (area[2] - x);
        }
        return x;
    }

    /**
     * Keeps y between 23040 below the camera top and 10240 above its bottom, except in state 25.
     */
    private int clampY(int y)
    {
        if (this.state != 25)
        {
            if (y < camera.bounds[1] + 23040)
            {
                y = camera.bounds[1] + 23040;
            }
            if (y > camera.bounds[3] - 10240)
            {
                y = camera.bounds[3] - 10240;
            }
        }
        return y;
    }

    /**
     * Linear across the scroll speed range 1280..6400 (span 5120). scaleByZoom(10, 30) gives 30 at
     * 1280, 20 at 3840 and 10 at 6400.
     */
    private static int scaleByZoom(int atMaxSpeed, int atMinSpeed)
    {
        return atMinSpeed - ((atMinSpeed - atMaxSpeed) * (GameWorld.scrollSpeed - 1280)) / 5120;
    }

    /**
     * frameCount holds this tick's held-direction bits from handleRideInput. Brake and boost step the
     * speed by 256 within 1280..6400; with neither held, speed decays by 16 per tick.
     */
    private void updateCamera()
    {
        int newX = this.posX;
        int newY = this.posY;
        if ((frameCount & 4112) != 0)
        {
            GameWorld.scrollSpeed -= 256;
            if (GameWorld.scrollSpeed < 1280)
            {
                GameWorld.scrollSpeed = 1280;
            }
        } else if ((frameCount & 8256) != 0)
        {
            int speedPercent;
            // speedPercent runs from 20 at 1280 to 120 at 6400. It is below 40 only while scroll
            // speed is under 2304, before the boost is added.
            if ((speedPercent = 20 + ((GameWorld.scrollSpeed - 1280) * 100) / 5120) < 40)
            {
                GameWorld.playSound(28);
            }
            GameWorld.scrollSpeed += 256;
            if (GameWorld.scrollSpeed > 6400)
            {
                GameWorld.scrollSpeed = 6400;
            }
        } else
        {
            GameWorld.scrollSpeed -= 16;
            if (GameWorld.scrollSpeed < 1280)
            {
                GameWorld.scrollSpeed = 1280;
            }
        }
        // Horizontal step is scroll speed minus 1024, so at the minimum speed of 1280 the actor
        // advances 256 per tick.
        int moveX = -1024 + GameWorld.scrollSpeed;
        int moveY = this.stats[54];
        if ((frameCount & 1028) != 0)
        {
            moveY -= 1536;
        } else if ((frameCount & 2304) != 0)
        {
            moveY += 1536;
        }
        newX += moveX;
        newY += moveY;
        int[] mountBounds;
        (mountBounds = GameWorld.mounts[this.stats[55]].buildBounds())[0] += moveX;
        mountBounds[1] += moveY;
        mountBounds[2] += moveX;
        mountBounds[3] += moveY;
        if (!GameWorld.freeScroll)
        {
            newX = clampX(mountBounds, newX);
            newY = this.clampY(newY);
            int[] ownBounds;
            (ownBounds = this.buildBounds())[0] += moveX;
            ownBounds[1] += moveY;
            ownBounds[2] += moveX;
            ownBounds[3] += moveY;
            int left = ownBounds[0] >> 12;
            int top = ownBounds[1] >> 12;
            int right = ownBounds[2] >> 12;
            int bottom = ownBounds[3] >> 12;
            for (int column = left; column <= right; column++)
            {
                for (int row = top; row <= bottom; row++)
                {
                    // Any wall tile in the rider's predicted box cancels only the vertical move;
                    // the horizontal move still applies.
                    if (isWallTile(getTileAt(column, row)))
                    {
                        newY = this.posY;
                    }
                }
            }
        }

        this.posX = newX;
        this.posY = newY;
        GameWorld.mounts[this.stats[55]].posX = this.posX;
        GameWorld.mounts[this.stats[55]].posY = this.posY;
        int obstacleResult;
        if ((obstacleResult = this.findObstacle(GameWorld.mounts[this.stats[55]])) != 0)
        {
            switch (obstacleResult)
            {
                case 1:
                    if (!isRecovering())
                    {
                        this.applyDamage(25, 17);
                    }
                    return;
                // this.child was set by findObstacle just before it returned 2. stats[53] saves
                // the Y the ride lands back on, and stats[54] restarts vertical speed at zero.
                case 2:
                {
                    int[] childBounds;
                    (childBounds = this.child.buildBounds())[0] = this.child.posX + (this.child.stats[2] << 8);
                    childBounds[1] = this.child.posY + (this.child.stats[3] << 8);
                    childBounds[2] = childBounds[0] + (this.child.stats[4] << 8);
                    childBounds[3] = childBounds[1] + (this.child.stats[5] << 8);
                    this.stats[54] = 0;
                    this.stats[53] = this.posY;

                    // Lifts the mount so its bottom sits three quarters down the obstacle when it
                    // was below the obstacle's bottom, and at the obstacle's midpoint otherwise.
                    if (mountBounds[3] > childBounds[3])
                        this.posY += (childBounds[1] + 3 * childBounds[3] >> 2) - mountBounds[3];
                    else
                        this.posY += (childBounds[1] + childBounds[3] >> 1) - mountBounds[3];
                    GameWorld.mounts[this.stats[55]].posX = this.posX;
                    GameWorld.mounts[this.stats[55]].posY = this.posY;
                    GameWorld.mounts[this.stats[55]].setState(16);
                    this.setState(200);
                    GameWorld.mounts[this.stats[55]].forwardToChild(7);
                    // Set after setState(200) so the ride state is not overwritten. updateByState
                    // then routes to updateRide.
                    this.state = 25;
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Works in the obstacle's frame by subtracting the obstacle's own motion this tick. Returns 2
     * for crossing its left edge while moving right, 1 for its right edge, 3 for its top, 4 for
     * its bottom and 0 for none. Horizontal crossings are checked first, so a diagonal entry
     * reports 1 or 2.
     */
    private int separationDirection(GameScreen mover, GameScreen obstacle)
    {
        int[] moverBounds = mover.buildBounds();
        int[] obstacleBounds = obstacle.buildBounds();
        int obstacleDx = obstacle.posX - obstacle.prevX;
        int obstacleDy = obstacle.posY - obstacle.prevY;
        obstacleBounds[0] -= obstacleDx;
        obstacleBounds[2] -= obstacleDx;
        obstacleBounds[1] -= obstacleDy;
        obstacleBounds[3] -= obstacleDy;
        moverBounds[0] -= obstacleDx;
        moverBounds[2] -= obstacleDx;
        moverBounds[1] -= obstacleDy;
        moverBounds[3] -= obstacleDy;
        int relativeDx = mover.posX - mover.prevX - obstacleDx;
        int relativeDy = mover.posY - mover.prevY - obstacleDy;
        if (relativeDx > 0)
        {
            if (intersectsSegment(mover.prevX, mover.prevY, relativeDx, relativeDy, obstacleBounds[0], obstacleBounds[1], obstacleBounds[3]))
            {
                return 2;
            }
        } else if (relativeDx < 0 && intersectsSegment(mover.prevX, mover.prevY, relativeDx, relativeDy, obstacleBounds[2], obstacleBounds[1], obstacleBounds[3]))
        {
            return 1;
        }
        if (relativeDy > 0)
        {
            if (intersectsSegment(mover.prevY, mover.prevX, relativeDy, relativeDx, obstacleBounds[1], obstacleBounds[0], obstacleBounds[2]))
            {
                return 3;
            }
        } else if (relativeDy < 0 && intersectsSegment(mover.prevY, mover.prevX, relativeDy, relativeDx, obstacleBounds[3], obstacleBounds[0], obstacleBounds[2]))
        {
            return 4;
        }
        return 0;
    }

    /**
     * Tests the line through (start, crossStart) with slope crossDelta/delta, evaluated at
     * coordinate edge, for a crossing strictly inside (low, high). The same routine serves both
     * axes because callers swap the argument pairs. A zero delta never crosses, which also keeps
     * the division safe.
     */
    private static boolean intersectsSegment(int start, int crossStart, int delta, int crossDelta, int edge, int low, int high)
    {
        if (delta == 0)
        {
            return false;
        }
        int offset = crossStart - (int) (((long) crossDelta * start) / delta);
        int crossing;
        if ((crossing = (int) (((long) crossDelta * edge) / delta) + offset) > low && crossing < high)
        {
            return true;
        }
        return false;
    }

    /**
     * Only the lower half of the mount's box counts, because the top is moved to the midpoint.
     * Hazards are checked first, so a hazard hit wins over a rideable obstacle in the same tick.
     */
    private int findObstacle(GameScreen mount)
    {
        int[] areaBounds = mount.buildBounds();
        areaBounds[1] += (areaBounds[3] - areaBounds[1]) >> 1;
        for (int index = 0; index < GameWorld.hazardCount; index++)
        {
            if (GameWorld.hazards[index].hasFlag(4))
            {
                int[] hazardBounds = GameWorld.hazards[index].buildBounds();
                // Only the bottom quarter of a hazard is solid. For example, top 0 and bottom 4096
                // become top 3072.
                hazardBounds[1] += ((hazardBounds[3] - hazardBounds[1]) * 3) >> 2;
                if (intersects(areaBounds, hazardBounds))
                {
                    return 1;
                }
            }
        }
        for (int index = 0; index < GameWorld.rideObstacleCount; index++)
        {
            if (GameWorld.rideObstacles[index].stats[6] <= GameWorld.currentDepth && GameWorld.rideObstacles[index].hasFlag(4))
            {
                GameScreen obstacle = GameWorld.rideObstacles[index];
                int[] obstacleBounds;
                (obstacleBounds = obstacle.buildBounds())[0] = obstacle.posX + (obstacle.stats[2] << 8);
                obstacleBounds[1] = obstacle.posY + (obstacle.stats[3] << 8);
                obstacleBounds[2] = obstacleBounds[0] + (obstacle.stats[4] << 8);
                obstacleBounds[3] = obstacleBounds[1] + (obstacle.stats[5] << 8);
                if (intersects(areaBounds, obstacleBounds))
                {
                    // A rideable obstacle (stats[1] == 1) hurts only when entered through an edge
                    // other than the left. Direction 0 means no edge was crossed, and the loop
                    // goes on to the next obstacle.
                    if (obstacle.stats[1] == 1)
                    {
                        int direction = this.separationDirection(mount, obstacle);
                        if (direction == 2)
                        {
                            // This assignment is what case 2 in updateCamera relies on when it
                            // reads this.child.
                            this.child = obstacle;
                            return 2;
                        }
                        if (direction != 0)
                        {
                            return 1;
                        }
                    } else
                    {
                        return 1;
                    }
                }
            }
        }
        for (int index = 0; index < GameWorld.rideBlockerCount; index++)
        {
            if (GameWorld.rideBlockers[index].hasFlag(4) && intersects(areaBounds, GameWorld.rideBlockers[index].buildBounds()))
            {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Reads the recovery counter that applyDamage sets on the player.
     */
    private static boolean isRecovering()
    {
        if (player.stats[57] > 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Up beats down and brake beats boost. Speed changes themselves happen in updateCamera.
     */
    private void handleRideInput()
    {
        boolean upHeld = (GameWorld.keysHeld & 1028) != 0;
        boolean downHeld = (GameWorld.keysHeld & 2304) != 0;
        boolean brakeHeld = (GameWorld.keysHeld & 4112) != 0;
        boolean boostHeld = (GameWorld.keysHeld & 8256) != 0;
        frameCount = 0;
        if (upHeld)
        {
            frameCount |= 1028;
        } else if (downHeld)
        {
            frameCount |= 2304;
        }
        if (brakeHeld)
        {
            frameCount |= 4112;
        } else if (boostHeld)
        {
            frameCount |= 8256;
        }
        if (frameCount != 0)
        {
            if ((frameCount & 1028) != 0)
            {
                GameWorld.mounts[this.stats[55]].setState(1);
                this.setState(186);
            } else if ((frameCount & 2304) != 0)
            {
                GameWorld.mounts[this.stats[55]].setState(2);
                this.setState(187);
            } else if ((frameCount & 4112) != 0)
            {
                ;
            } else if ((frameCount & 8256) != 0)
            {
                ;
            }
        } else
        {
            GameWorld.mounts[this.stats[55]].setState(0);
            this.setStateLike(176, GameWorld.mounts[this.stats[55]]);
        }
        // With no child, any stashed child is brought back and set to 8 every tick.
        if (GameWorld.mounts[this.stats[55]].child != null)
        {
            if (GameWorld.mounts[this.stats[55]].child.action != 5 && GameWorld.mounts[this.stats[55]].hasActiveChild())
            {
                GameWorld.mounts[this.stats[55]].forwardToChild(5);
            }
        } else
        {
            GameWorld.mounts[this.stats[55]].restoreChild();
            GameWorld.mounts[this.stats[55]].forwardToChild(8);
        }
        this.updateCamera();
    }

    private void scrollWithCamera()
    {
        GameWorld.mounts[this.stats[55]].posX += GameWorld.scrollSpeed;
    }

    /**
     * Bit 29 is cleared even when the hit is then ignored. Hits are ignored when dead, in state 2,
     * in action 150, or during slow motion or an unfinished script unless stats[25] is set.
     */
    private void applyDamage(int damage, int hitType)
    {
        this.flags &= -536870913;
        if (this.health <= 0)
        {
            return;
        }
        if (this.state == 2)
        {
            return;
        }
        if (this.action == 150)
        {
            return;
        }
        if (this.stats[25] == 0 && (slowMotion || GameWorld.scriptRunning && !GameWorld.scriptAllowsDamage))
        {
            return;
        }
        this.health -= damage;
        // Negative damage heals without flash or sound.
        if (damage > 0)
        {
            GameWorld.redrawFlags |= -65536;
            GameWorld.onPlayerHit();
        }
        if (damage > 0)
        {
            GameWorld.playSound(13);
            GameWorld.idleTimer = 0;
        }
        if (this.health <= 0)
        {
            this.stats[57] = 0;
            this.setState(188);
            this.state = 2;
            this.spawnAttachments(1);
        } else
        {
            this.spawnAttachments(2);
            if (this.canBeStunned())
            {
                // Any stunnable hit sets the flag and stats[56], but only types 16 and 17 enter
                // state 14. They get recovery time from scaleByZoom, 30 ticks at the slowest
                // scroll speed down to 10 at the fastest.
                this.flags |= 32768;
                this.stats[56] = hitType;
                if (hitType == 16)
                {
                    this.setState(196);
                    this.state = 14;
                    this.stats[57] = scaleByZoom(10, 30);
                } else if (hitType == 17)
                {
                    this.setState(196);
                    this.state = 14;
                    this.stats[57] = scaleByZoom(10, 30);
                }
            }
        }
    }

    /**
     * States other than 2, 14, 22 and 25 do nothing here.
     */
    private void updateByState()
    {
        switch (this.state)
        {
            case 2:
                this.scrollWithCamera();
                return;
            case 14:
                this.updateRecover();
                return;
            case 22:
                this.handleRideInput();
                return;
            case 25:
                this.updateRide();
        }
    }

    /**
     * Needs this.child, which is set on entry to state 25. Vertical speed stats[54] is scaled by
     * the current speed: -100 at speed 2560 moves -1000 per tick.
     */
    private void updateRide()
    {
        int speed = GameWorld.scrollSpeed;
        int[] childBounds = this.child.buildBounds();
        int[] mountBounds = GameWorld.mounts[this.stats[55]].buildBounds();
        int childCenter = childBounds[0] + childBounds[2] >> 1;
        int mountCenter = mountBounds[0] + mountBounds[2] >> 1;
        // Nothing vertical happens until the mount's right edge passes the obstacle's centre.
        // Climbing starts at -100 once, then past the obstacle's right edge the launch adds -140
        // and 64 per tick pulls back down.
        if (mountBounds[2] > childCenter)
        {
            if (mountCenter < childBounds[2])
            {
                if (this.stats[54] == 0)
                {
                    this.stats[54] = -100;
                }
            } else
            {
                if (this.action == 200)
                {
                    this.setState(189);
                    GameWorld.mounts[this.stats[55]].setState(5);
                    GameWorld.playSound(23);
                    this.stats[54] -= 140;
                } else if (this.action == 189 && this.isAtLastFrame())
                {
                    this.setState(190);
                }
                // While past the obstacle, forward speed gets an extra 1280 on top of the scroll
                // speed.
                speed += 1280;
                this.stats[54] += 64;
                int nextY;
                // Landing is when the predicted Y goes below the saved stats[53]. Position snaps
                // to it and control returns to state 22. This tick still moves forward at the
                // boosted speed.
                if ((nextY = this.posY + ((this.stats[54] * speed) >> 8)) > this.stats[53])
                {
                    this.stats[54] = 0;
                    this.posY = this.stats[53];
                    this.child = null;
                    GameWorld.mounts[this.stats[55]].setState(0);
                    this.setState(176);
                    GameWorld.mounts[this.stats[55]].restoreChild();
                    GameWorld.mounts[this.stats[55]].forwardToChild(8);
                    this.state = 22;
                }
            }
        }
        // While still riding, a mount child that has reached its last frame is moved to
        // childActor. restoreChild brings it back once child is null.
        if (this.state == 25 && GameWorld.mounts[this.stats[55]].hasActiveChild())
        {
            GameWorld.mounts[this.stats[55]].stashChild();
        }
        this.posX += speed;
        this.posY += (this.stats[54] * speed) >> 8;
        mountBounds[0] += speed;
        mountBounds[1] += (this.stats[54] * speed) >> 8;
        mountBounds[2] += speed;
        mountBounds[3] += (this.stats[54] * speed) >> 8;
        this.posX = clampX(mountBounds, this.posX);
        // clampY skips state 25, so the vertical limits only take effect from the landing tick on.
        this.posY = this.clampY(this.posY);
        GameWorld.mounts[this.stats[55]].posX = this.posX;
        GameWorld.mounts[this.stats[55]].posY = this.posY;
    }

    /**
     * The camera still updates during recovery, so the player keeps scrolling while stunned.
     */
    private void updateRecover()
    {
        this.state = 14;
        if (this.stats[56] == 16)
        {
            if (this.isAtLastFrame())
            {
                this.state = 22;
                this.setStateLike(176, GameWorld.mounts[this.stats[55]]);
            }
        } else if (this.stats[56] == 17 && this.isAtLastFrame())
        {
            this.setStateLike(176, GameWorld.mounts[this.stats[55]]);
            this.state = 22;
        }
        this.updateCamera();
    }

    private void checkPickups()
    {
        if (player.action == 47 && player.frameIndex == 6 || this.action == 93 && this.frameIndex == 6 || this.action == 87 && this.frameIndex == 6 || this.action == 54 && this.frameIndex == 6 || this.action == 134 && this.frameIndex == 6 || this.action == 9 && this.frameIndex == 6 || this.action == 9 && this.frameIndex == 6 || this.action == 9 && this.frameIndex == 6)
        {
            GameWorld.playSound(22);
        } else if (player.action == 48 && player.frameIndex == 6 || player.action == 49 && player.frameIndex == 6 || player.action == 86 && player.frameIndex == 6 || player.action == 88 && player.frameIndex == 6 || player.action == 135 && player.frameIndex == 6 || player.action == 10 && player.frameIndex == 6 || player.action == 10 && player.frameIndex == 6 || player.action == 10 && player.frameIndex == 6 || player.action == 10 && player.frameIndex == 6)
        {
            GameWorld.playSound(23);
        }
    }



    private void tick() {
        // A paused world skips the whole tick, so prevX and prevY keep the values from the last
        // unpaused tick.
        if (GameWorld.isPaused()) return;

        updateCollision();

        if (isAtLastFrame()) resetActionState();

        if (child != null && subState == 2 && !isOnPlatform(this, child)) {
            resetTargetState();
        }

        // Record the position before any state handler moves the object, so prevX and prevY always
        // hold the previous tick's position.
        prevX = posX;
        prevY = posY;
        // Copies only bit 0 of flags, the bit updateAim reads to choose the sign of its horizontal
        // offsets.
        energy = flags & 1;

        if (state != 30 && GameWorld.aimOffset != 0) GameWorld.aimOffset = 0;
        if (GameWorld.ignoreInput && GameWorld.keysPressed != 0) GameWorld.ignoreInput = false;

        // While the scene is locked or an overlay is shown, states 11 and 19 go to state 20 and
        // everything else idles; no state handler runs.
        if (GameWorld.sceneLocked || GameWorld.overlay != null) {
            if (state == 11 || state == 19) {
                setState(20);
                flags |= 0x20000000;
            } else {
                resetToIdle();
            }
            return;
        }

        // Counts up once per tick and stays at 12.
        if (stats[58] < 12) stats[58]++;
        if (state != 11 && state != 7 && state != 8 && state != 15) {
            stats[21] = 0;
        }
        // stats[52] counts consecutive ticks of the same action and restarts at 0 when the action
        // changes.
        if (stats[51] != action) {
            stats[51] = action;
            stats[52] = 0;
        } else {
            stats[52]++;
        }

        if (GameWorld.specialMode) { updateByState(); return; }

        findNearestEnemies();
        findTargetsWithRange(true);

        // When stats[41] is 1, only this short state dispatch runs. The flag rewrite, the action
        // 55/57 handling and the death check below are all skipped.
        if (stats[41] == 1) {
            stats[3] = posY;
            findTargetsWithRange(false);
            if ((action == 40 || action == 149 || action == 18 || action == 55 || action == 129)
                    && isAtLastFrame()) {
                resetToIdle();
                state = 1;
            }
            switch (state) {
                case 1: dispatchAction(); break;
                case 5: handleMove(); break;
                case 6: handleMoveAlt(); break;
                case 8: updateHanging(); break;
                case 15: updateFiring(); break;
                case 20: moveAside(); break;
                case 33: updateAlign(); break;
            }
            return;
        }

        if (sceneIndex > 0) sceneIndex--;
        if (cursorX > 0) cursorX--;

        if (slowMotion && action != 150 && stats[25] == 0) resetSlowMotion();

        if (GameWorld.pendingFinish && allySecondary == null && allyPrimary == null
                && GameWorld.finishDelay <= 0 && stats[25] == 0) {
            GameWorld.pendingFinish = false;
            GameWorld.gameState = 3;
        }

        // Sets bits 31, 30, 25 and 15 every tick. The next two steps may then clear bits 15 and 16
        // and set bit 16 again, so their order matters.
        flags = flags | 0xC2008000;

        if (state == 4 || state == 11 || state == 12 || stats[9] == 1 || stats[22] == 1) {
            flags = flags & 0xFFFE7FFF;
        }

        if (action == 67) flags |= 0x10000;

        // Until action 55 or 57 reaches its last frame, the tick ends here, before the death check
        // and the state handlers.
        if (action == 57 || action == 55) {
            if (((GameWorld.keysPressed & 0x900) != 0 || (GameWorld.keysHeld & 0x900) != 0) && action == 55) {
                flags |= 0x20000;
                setState(57);
            }
            if (isAtLastFrame()) {
                cooldown = 0; state = 1; resetToIdle();
            } else return;
        }

        if (state != 2 && state != 4 && action != 51 && action != 92 && action != 151
                && action != 92 && action != 92 && action != 67) {
            // posY keeps 8 fractional bits, so >> 12 gives a 16-pixel row. For example, 0x5000 is
            // row 5, and death starts once row - 3 reaches mapHeight.
            if (health <= 0 || ((posY >> 12) - 3 >= GameWorld.mapHeight)) {
                health = 0;
                setActionWithFlag(51, 2, false);
                spawnAttachments(1);
            }
        }

        switch (state) {
            case 1: updateFrame(); break;
            case 2: updateGroundState(); break;
            case 3: updateLanding(); break;
            case 4: updateFall(); break;
            case 5: handleAction(); break;
            case 6: updateState4(); break;
            case 7: searchTargets(); break;
            case 8: updateOnGround(); break;
            case 9: updateState5(); break;
            case 10: jumpToNextTile(); break;
            case 11: handleInput2(); break;
            case 12: enterStunState(); break;
            case 15: updateFiring(); break;
            case 18: handleAttackCollision(); break;
            case 19: handleInput3(); break;
            case 21: updateInteract(); break;
            case 26: updateUse(); break;
            case 27: updateJump(); break;
            case 28: updateClimb(); break;
            case 29: updateHurt(); break;
            case 30: updateAim(); break;
            case 31: handleBlockHit(); break;
            case 32: updateSwing(); break;
            case 33: updateAlign(); break;
        }

        // Read after the state handlers, which may have flipped bit 0.
        stats[48] = flags & 0x1;
    }

    /**
     * stats[75] is 1 if any obstacle overlaps bounds; the scan stops at the first hit.
     */
    private void updateCollision() {
        stats[75] = 0;
        for (int i = 0; i < GameWorld.obstacleCount; i++) {
            if (intersects(bounds, GameWorld.obstacles[i].buildBounds())) {
                stats[75] = 1; return;
            }
        }
    }

    private boolean hasCollision() {
        return stats[75] == 1;
    }

    private void updateInteract() {
        setState(113);
        if (GameWorld.keysHeld != 0) { state = 1; resetToIdle(); }
        if (isAtLastFrame()) { state = 1; resetToIdle(); }
    }

    private void updateUse() {
        setState(121);
        // Running updateFrame straight away lets the same key press take effect this tick rather
        // than the next one.
        if (GameWorld.keysHeld != 0) { state = 1; resetToIdle(); updateFrame(); }
        if (isAtLastFrame()) { state = 1; resetToIdle(); }
    }

    private void updateSwing() {
        setState(56);
        if (GameWorld.keysHeld != 0) { state = 1; resetToIdle(); updateFrame(); }
        if (isAtLastFrame()) { state = 1; resetToIdle(); }
    }

    private void updateJump() {
        setState(122);
        if (GameWorld.keysHeld != 0) { state = 1; resetToIdle(); updateFrame(); }
        if (isAtLastFrame()) { state = 1; resetToIdle(); }
    }

    private void updateClimb() {
        setState(123);
        if (GameWorld.keysHeld != 0) { state = 1; resetToIdle(); updateFrame(); }
        if (isAtLastFrame()) { state = 1; resetToIdle(); }
    }

    private void updateHurt() {
        setState(124);
        if (GameWorld.keysHeld != 0) {
            state = 1; resetToIdle();
            if (stats[41] == 1) dispatchAction();
            else updateFrame();
        }
        if (isAtLastFrame()) { state = 1; resetToIdle(); }
    }

    private void updateAim() {
        // The companion is created on first use and copies position and flags every tick.
        if (companion == null)
            companion = new GameScreen(137, 29, posX >> 8, posY >> 8, new int[]{0});
        if (companion != null) {
            companion.posX = posX;
            companion.posY = posY;
            companion.flags = flags;
        }

        if (action != 137) {
            setState(136);
            if (GameWorld.aimOffset == 0) {
                int offset = ((flags & 1) == 0) ? 0x1300 : -0x1300;
                GameWorld.aimOffset = (offset < 0) ? -79 : 79;
                // Scales the sum by 22/16 and drops the 8 fractional bits. A sum of 0x10000 gives
                // 0x10000 * 22 >> 4 >> 8 = 352, so aimX is 350. The offset 0x1300 is 19 pixels,
                // and 0x3000 lifts aimY by 48 pixels.
                GameWorld.aimX = -2 + ((posX + offset + camera.posX) * 22 >> 4 >> 8);
                GameWorld.aimY = 0 + ((posY - 0x3000 + camera.posY) * 22 >> 4 >> 8);
            }
        }
        if (GameWorld.aimOffset != 0) {
            // keep the aim point in front of the facing direction
            int offset = ((flags & 1) == 0) ? 0x1300 : -0x1300;
            GameWorld.aimOffset = (offset < 0) ? -79 : 79;
            GameWorld.aimX = -2 + ((posX + offset + camera.posX) * 22 >> 4 >> 8);
            GameWorld.aimY = 0 + ((posY - 0x3000 + camera.posY) * 22 >> 4 >> 8);
        }
        if (action == 137 && isAtLastFrame()) {
            flags |= 0x20000; resetToIdle(); state = 1; GameWorld.aimOffset = 0;
            if (companion != null) companion.setState(0);
        }

        boolean firePressed = (GameWorld.keysPressed & 0x4020) != 0;
        boolean upHeld = (GameWorld.keysHeld & 0x404) != 0;
        boolean downHeld = (GameWorld.keysHeld & 0x900) != 0;
        boolean forwardHeld = isAltFireHeld();
        boolean backHeld = isFireHeld();
        boolean upForwardHeld = ((GameWorld.keysHeld & 8) != 0 && (flags & 1) == 0)
                  || ((GameWorld.keysHeld & 2) != 0 && (flags & 1) != 0);
        boolean upBackHeld = hasFlagMatch(GameWorld.keysHeld, flags ^ 1);
        boolean downForwardHeld = checkDirectionFlags(GameWorld.keysHeld, flags);
        boolean downBackHeld = checkDirectionFlags(GameWorld.keysHeld, flags ^ 1);

        boolean upLeftPressed = (GameWorld.keysPressed & 2) != 0;
        boolean upRightPressed = (GameWorld.keysPressed & 8) != 0;
        boolean downLeftPressed = (GameWorld.keysPressed & 0x80) != 0;
        boolean downRightPressed = (GameWorld.keysPressed & 0x200) != 0;

        GameScreen toShoot;
        // Fires only when a target is selected, the key bits 0x4020 are pressed, and the target is
        // not already in state 2. Each shot takes one from the target's stats[0], and at 0 or
        // below the target enters state 2.
        if (!((toShoot = GameWorld.targets[stats[63]]) == null || !firePressed || toShoot.state == 2)) {
            if (toShoot != null) {
                toShoot.stats[0]--;
                if (toShoot.stats[0] <= 0) { toShoot.stats[1] = 0; toShoot.state = 2; }
            }
            GameWorld.triggerEffect(16);
            // The spawn point is 31 pixels above the pixel position.
            int shotY = (posY >> 8) - 38 + 7;
            int shotX = posX >> 8;
            int shotSpeedX = ((flags & 1) != 0) ? -0x800 : 0x800;
            GameScreen shot = new GameScreen(7, 3, shotX, shotY,
                    new int[]{shotSpeedX, -0x800, 0, 0, 26, 0, 0});
            stats[24] = 0;
            shot.flags = shot.flags | (flags & 0x1);
            shot.owner = this;
            shot.update();
            if ((flags & 1) != 0) {
                GameScreen a = new GameScreen(8, 1, (posX >> 8) - 16, (posY >> 8) - 55,
                        new int[]{40, 0, 1});
                a.flags = a.flags | 0x1;
                a.phase = 1;
            } else {
                GameScreen a = new GameScreen(8, 1, (posX >> 8) + 16, (posY >> 8) - 55,
                        new int[]{40, 0, 1});
                a.flags = a.flags & ~0x1;
                a.phase = 1;
            }
            if (action != 137) {
                GameScreen a = new GameScreen(8, 1, posX >> 8, posY >> 8, new int[]{70, 0, 1});
                a.flags = flags;
            }
            setState(137);
            if (companion != null) companion.setState(1);
            GameWorld.triggerEvent(3);
            cooldown = 0; return;
        } else if (upHeld) { state = 1; resetToIdle(); }
        else if (upLeftPressed) {
            if ((flags & 1) == 0) flags = flags | 1;
            state = 1; resetToIdle();
        } else if (upRightPressed) {
            if ((flags & 1) != 0) flags = flags & ~1;
            state = 1; resetToIdle();
        } else if (downLeftPressed) {
            if ((flags & 1) == 0) flags = flags | 0x1;
            flags |= 0x20000;
            state = 8;
        } else if (downRightPressed) {
            if ((flags & 1) != 0) flags = flags & ~1;
            flags |= 0x20000;
            state = 8;
        } else if (downHeld) {
            flags |= 0x20000;
            state = 8;
        } else if (downForwardHeld || forwardHeld || upForwardHeld) {
        } else if (downBackHeld || backHeld || upBackHeld) {
            if (((flags & 1) != 0) ? ((flags = flags & ~1) == flags)
                    : ((flags = flags | 0x1) == flags)) {}
            if (companion != null) {
                if ((companion.flags & 1) != 0) companion.flags &= ~1;
                else companion.flags |= 1;
            }
        }
    }

    /**
     * Returns false without changing the selection in state 15 or during the listed actions.
     */
    private boolean cycleWeapon() {
        if (state == 15 || action == 13 || action == 11 || action == 74
                || action == 76 || action == 74 || action == 79 || action == 99
                || action == 101 || action == 138 || action == 139 || action == 141) return false;

        boolean switched = false;
        // stats[5] must be 0 or a single bit from 1 to 32. Any other value never comes back to
        // itself in the rotation below, so if nothing qualifies the loop never ends.
        int weaponBit = stats[5];
        int startBit = weaponBit;
        do {
            weaponBit = weaponBit << 1;
            // Rotates through bits 1, 2, 4, 8, 16 and 32, then wraps to 1.
            if (weaponBit > 32) weaponBit = 1;
            if ((stats[6] & weaponBit) != 0) {
                // Bit 4 needs stats[13] > 0 and bit 32 needs stats[14] > 0, even when stats[6] has
                // them.
                if (weaponBit != 4 || stats[13] > 0) {
                    if (weaponBit != 32 || stats[14] > 0) {
                        GameWorld.redrawFlags = GameWorld.redrawFlags | 0xFFFF0000;
                        stats[5] = weaponBit;
                        if (weaponBit == 8) player.sprite.activeMap = 1;
                        else if (weaponBit == 2) player.sprite.activeMap = 2;
                        else if (weaponBit == 16) player.sprite.activeMap = 4;
                        else if (weaponBit == 4) player.sprite.activeMap = 3;
                        else if (weaponBit == 32) player.sprite.activeMap = 5;
                        else player.sprite.activeMap = 0;
                        switched = true;
                    }
                }
            }
        } while (!switched && weaponBit != startBit);
        // When no weapon qualifies, the selection falls back to bit 1.
        if (!switched) { GameWorld.redrawFlags = GameWorld.redrawFlags | 0xFFFF0000; stats[5] = 1; }
        return switched;
    }




    public static int cursorX;

    /**
     * Picks a context action for this character from its active ability flags,
     * the objects it overlaps and the allies nearby. Returns true if an action was started.
     */
    private boolean chooseAction() {
        // While player.stats[41] is 1, no character starts any action here.
        if (player.stats[41] == 1) {
            return false;
        }
        // Only the first ability whose switch is 1 is tried on a call. Later abilities are not
        // checked even when that one finds no target. The gate switch is cleared before its test,
        // so it is used up even when the gate is out of reach. A gate miss falls through to the
        // token and ally checks at the end. A blocked hero slot returns false instead.
        if (stats[62] == 1) {
            stats[62] = 0;
            GameScreen other;
            if ((other = GameWorld.targets[stats[63]]).stats[0] > 0 && intersects(other.buildBounds(), buildBounds()) && GameWorld.heroSlots[0] != null) {
                // This passes whenever hero slot 0 is in neither state 8 nor state 9.
                if (GameWorld.heroSlots[0].state != 9 && GameWorld.heroSlots[0].state != 8 || GameWorld.heroSlots[0].state == 3 && subState != 3) {
                    // The character lands 9216 (36 units) past the gate's posX, always on the
                    // higher-x side, whichever side it came from.
                    posX = other.posX + 9216;
                    state = 30;
                    // The companion is moved onto the same spot, so the two stay together through
                    // the gate.
                    if (companion != null) {
                        companion.posX = posX;
                        companion.posY = posY;
                    }
                    GameWorld.playSound(2);
                    return true;
                }
                return false;
            }
        } else if (stats[26] == 1) {
            // The first qualifying target in largeTargets, then in smallTargets, starts the action. stats[26]
            // is left at 1, so this check runs again on later calls.
            for (int idx = 0; idx < GameWorld.largeTargetCount; idx++) {
                GameScreen other;
                // Null slots are skipped, because the combined test passes only for a non-null
                // entry with flag 1. The vertical window is measured from posY + 4096.
                // Horizontally, either the target's posX or its bounds[2] may be within 8192, so a
                // wide target counts when either x edge is near.
                if (((other = GameWorld.largeTargets[idx]) == null || other.hasFlag(1)) && other != null && isAhead(other) && GameWorld.abs(other.posY - (posY + 4096)) < 12800
                        && (GameWorld.abs(other.posX - posX) <= 8192 || GameWorld.abs(other.bounds[2] - posX) <= 8192) && isPathClear(other)) {
                    setAction(83, state);
                    return true;
                }
            }
            for (int idx = 0; idx < GameWorld.smallTargetCount; idx++) {
                GameScreen other;
                if (((other = GameWorld.smallTargets[idx]) == null || other.hasFlag(1)) && other != null && isAhead(other) && GameWorld.abs(other.posY - (posY + 4096)) < 12800
                        && (GameWorld.abs(other.posX - posX) <= 8192 || GameWorld.abs(other.bounds[2] - posX) <= 8192) && isPathClear(other)) {
                    setAction(83, state);
                    return true;
                }
            }
        } else if (stats[34] == 1) {
            // Unlike the enemy scan, walkers are not null-checked, so every slot below walkerCount
            // must hold an object. The window is also wider: 15360 vertically and 10240
            // horizontally.
            for (int idx = 0; idx < GameWorld.walkerCount; idx++) {
                GameScreen other;
                if ((other = GameWorld.walkers[idx]).hasFlag(1) && isAhead(other) && GameWorld.abs(other.posY - (posY + 4096)) < 15360
                        && (GameWorld.abs(other.posX - posX) <= 10240 || GameWorld.abs(other.bounds[2] - posX) <= 10240)) {
                    setAction(83, state);
                    return true;
                }
            }
        } else if (stats[49] == 1) {
            for (int idx = 0; idx < GameWorld.droneCount; idx++) {
                GameScreen other;
                if ((other = GameWorld.drones[idx]).hasFlag(1)) {
                    int facing = 0;
                    int spare = 0;
                    // Drones must also share this character's facing bit. The reach is 14336
                    // horizontally and 11520 vertically. This ability is used once: stats[49] is
                    // cleared when it fires.
                    if (isAhead(other) && GameWorld.abs(other.posY - (posY + 4096)) < 11520
                            && (GameWorld.abs(other.posX - posX) <= 14336 || GameWorld.abs(other.bounds[2] - posX) <= 14336) && (flags & 1) == (other.flags & 1)) {
                        setAction(83, state);
                        stats[49] = 0;
                        return true;
                    }
                }
            }
        } else if (stats[31] == 1) {
            for (int idx = 0; idx < GameWorld.anchorObjectCount; idx++) {
                GameScreen other;
                // The ahead test here is made from the player, not from this character.
                if ((other = GameWorld.anchorObjects[idx]).hasFlag(1) && GameWorld.abs(other.posX - posX) < 10240 && GameWorld.abs(other.posY - (posY + 4096)) < 12800 && player.isAhead(other)) {
                    // A hazard in state 0 moves this character to exactly 10240 from it, on the
                    // side it already stood. Equal posX puts it on the higher side.
                    if (other.state == 0) {
                        if (other.posX > posX) {
                            posX = other.posX - 10240;
                        } else {
                            posX = other.posX + 10240;
                        }
                        setAction(97, state);
                        return true;
                    }
                    // A hazard in any other state clears the ability and writes -1 to
                    // player.stats[67]. The loop keeps scanning, so a later hazard in state 0 can
                    // still fire in the same call.
                    if (other.state != 0) {
                        stats[31] = 0;
                        player.stats[67] = -1;
                    }
                }
            }
        } else if (stats[27] == 1 && stats[58] >= 12) {
            for (int idx = 0; idx < GameWorld.itemCount; idx++) {
                GameScreen other;
                if ((other = GameWorld.items[idx]).kind == 1096) {
                    int[] box;
                    (box = other.buildBounds())[0] = other.posX - 4096;
                    box[1] = other.posY;
                    box[2] = other.posX + 4096;
                    box[3] = other.posY;
                    // The two position cases both reduce to isAhead(other). The item must be in
                    // state 0 and is set to 1 below, so each item fires this only once.
                    if (intersects(buildBounds(), box) && action != 89 && other.state == 0 && (posX <= other.posX && isAhead(other) || posX > other.posX && isAhead(other))) {
                        other.state = 1;
                        if (action != 89) {
                            int[] animArgs = {67, 0, 1};
                            new GameScreen(8, 1, posX >> 8, posY >> 8, animArgs).flags = flags;
                        }
                        setAction(89, state);
                        stats[58] = 0;
                        stats[27] = 0;
                        // Bit 0x20000 of this character is toggled, not set, whenever the player
                        // has it.
                        if ((player.flags & 0x20000) != 0) {
                            flags ^= 0x20000;
                        }
                        return true;
                    }
                }
            }
        } else if (stats[28] == 1 && stats[58] >= 12) {
            for (int idx = 0; idx < GameWorld.itemCount; idx++) {
                GameScreen other;
                int[] box;
                (box = (other = GameWorld.items[idx]).buildBounds())[0] = other.posX;
                box[1] = other.posY;
                box[2] = box[0] + 2304;
                box[3] = box[1] + 21760;
                if (other.kind == 57 && other.state == 0 && intersects(buildBounds(), box)) {
                    // allySecondary is tried before allyPrimary, and each must be within 12288
                    // horizontally. If neither is in range, nothing fires and the scan moves to
                    // the next item with the ability still set.
                    if (allySecondary != null && GameWorld.abs(posX - allySecondary.posX) <= 12288) {
                        // The turn toward the item happens first, and the check on the ally runs
                        // last, so the ally decides the final facing.
                        if (!isAhead(other)) {
                            turnIfBlocked(other);
                        }
                        if (!isAhead(allySecondary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        setAction(144, state);
                        stats[58] = 0;
                        stats[28] = 0;
                        other.state = 1;
                        // An ally of kind 92 does not get action 52. Unless it is in state 7, it
                        // goes to state 4 with stats[30] = 6 and stats[17] copied from stats[25].
                        // Only other kinds add to knockoutCount and summonTotal.
                        if (allySecondary.kind != 92) {
                            if (!allySecondary.isAhead(this)) {
                                allySecondary.flags &= ~0x20000;
                                allySecondary.flags ^= 1;
                            }
                            allySecondary.setActionWithFlag(52, 2, true);
                            GameWorld.knockoutCount++;
                            GameWorld.summonTotal++;
                        } else if (allySecondary.state != 7) {
                            if (!allySecondary.isAhead(this)) {
                                allySecondary.flags ^= 1;
                            }
                            allySecondary.state = 4;
                            allySecondary.stats[30] = 6;
                            allySecondary.stats[17] = allySecondary.stats[25];
                        }
                        return true;
                    }
                    if (allyPrimary != null && GameWorld.abs(posX - allyPrimary.posX) <= 12288) {
                        if (!isAhead(other)) {
                            turnIfBlocked(other);
                        }
                        if (!isAhead(allyPrimary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        setAction(144, state);
                        stats[58] = 0;
                        stats[28] = 0;
                        other.state = 1;
                        if (allyPrimary.kind != 92) {
                            if (!allyPrimary.isAhead(this)) {
                                allyPrimary.flags &= ~0x20000;
                                allyPrimary.flags ^= 1;
                            }
                            allyPrimary.setActionWithFlag(52, 2, true);
                            GameWorld.knockoutCount++;
                            GameWorld.summonTotal++;
                        } else if (allyPrimary.state != 7) {
                            if (!allyPrimary.isAhead(this)) {
                                allyPrimary.flags ^= 1;
                            }
                            allyPrimary.state = 4;
                            allyPrimary.stats[30] = 6;
                            allyPrimary.stats[17] = allyPrimary.stats[25];
                        }
                        return true;
                    }
                }
            }
        } else if (stats[66] == 1 && stats[58] >= 12) {
            for (int idx = 0; idx < GameWorld.itemCount; idx++) {
                GameScreen other;
                int[] box;
                (box = (other = GameWorld.items[idx]).buildBounds())[0] = other.posX;
                // The box starts 5120 lower in y than the item and is 17664 wide and 9984 high.
                box[1] = other.posY - 5120;
                box[2] = box[0] + 17664;
                box[3] = box[1] + 9984;
                // Either ally within 12288 is enough, but neither ally is changed. The item goes
                // to state 2 rather than 1, and this character's state is set directly instead of
                // through setAction.
                if (other.kind == 116 && other.state == 0 && intersects(buildBounds(), box)
                        && (allySecondary != null && GameWorld.abs(posX - allySecondary.posX) <= 12288 || allyPrimary != null && GameWorld.abs(posX - allyPrimary.posX) <= 12288)) {
                    flags &= ~0x20000;
                    stats[58] = 0;
                    stats[66] = 0;
                    other.state = 2;
                    state = 31;
                    GameWorld.playSound(23);
                    return true;
                }
            }
        } else if (stats[44] == 1 && stats[58] >= 12) {
            for (int idx = 0; idx < GameWorld.itemCount; idx++) {
                GameScreen other = GameWorld.items[idx];
                int[] box;
                (box = new int[4])[0] = other.posX;
                box[1] = other.posY;
                box[2] = box[0] + 3328;
                box[3] = box[1] + 21760;
                // Only an item whose groupId equals stats[50] qualifies, which ties this ability
                // to one group.
                if (other.kind == 82 && stats[50] == other.groupId && other.state == 0 && intersects(buildBounds(), box)) {
                    if (allySecondary != null && GameWorld.abs(posX - allySecondary.posX) <= 12288) {
                        if (!isAhead(other)) {
                            turnIfBlocked(other);
                        }
                        if (!isAhead(allySecondary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        setAction(93, state);
                        spawnBurst(0);
                        stats[58] = 0;
                        stats[44] = 0;
                        other.state = 1;
                        if (allySecondary.kind != 92) {
                            if (!allySecondary.isAhead(this)) {
                                allySecondary.flags &= ~0x20000;
                                allySecondary.flags ^= 1;
                            }
                            allySecondary.setActionWithFlag(52, 2, true);
                            GameWorld.knockoutCount++;
                            GameWorld.summonTotal++;
                        } else if (allySecondary.state != 7) {
                            if (!allySecondary.isAhead(this)) {
                                allySecondary.flags ^= 1;
                            }
                            allySecondary.state = 4;
                            allySecondary.stats[30] = 6;
                            allySecondary.stats[17] = allySecondary.stats[25];
                        }
                        return true;
                    }
                    if (allyPrimary != null && GameWorld.abs(posX - allyPrimary.posX) <= 12288) {
                        if (!isAhead(other)) {
                            turnIfBlocked(other);
                        }
                        if (!isAhead(allyPrimary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        setAction(93, state);
                        spawnBurst(0);
                        stats[58] = 0;
                        stats[44] = 0;
                        other.state = 1;
                        if (allyPrimary.kind != 92) {
                            if (!allyPrimary.isAhead(this)) {
                                allyPrimary.flags &= ~0x20000;
                                allyPrimary.flags ^= 1;
                            }
                            allyPrimary.setActionWithFlag(52, 2, true);
                            GameWorld.knockoutCount++;
                            GameWorld.summonTotal++;
                        } else if (allyPrimary.state != 7) {
                            if (!allyPrimary.isAhead(this)) {
                                allyPrimary.flags ^= 1;
                            }
                            allyPrimary.state = 4;
                            allyPrimary.stats[30] = 6;
                            allyPrimary.stats[17] = allyPrimary.stats[25];
                        }
                        return true;
                    }
                }
            }
        } else if (stats[38] == 1 && stats[58] >= 12) {
            for (int idx = 0; idx < GameWorld.itemCount; idx++) {
                GameScreen other = GameWorld.items[idx];
                int[] box;
                (box = new int[4])[0] = other.posX;
                box[1] = other.posY;
                box[2] = box[0] + 7424;
                box[3] = box[1] + 10240;
                if (other.kind == 76 && other.state == 0 && intersects(buildBounds(), box)) {
                    if (allySecondary != null && GameWorld.abs(posX - allySecondary.posX) <= 12288) {
                        if (!isAhead(other)) {
                            turnIfBlocked(other);
                        }
                        if (!isAhead(allySecondary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        setAction(87, state);
                        spawnBurst(1);
                        stats[58] = 0;
                        stats[38] = 0;
                        other.state = 1;
                        if (allySecondary.kind != 92) {
                            if (!allySecondary.isAhead(this)) {
                                allySecondary.flags &= ~0x20000;
                                allySecondary.flags ^= 1;
                            }
                            allySecondary.setActionWithFlag(52, 2, true);
                            GameWorld.knockoutCount++;
                            GameWorld.summonTotal++;
                        } else if (allySecondary.state != 7) {
                            if (!allySecondary.isAhead(this)) {
                                allySecondary.flags ^= 1;
                            }
                            allySecondary.state = 4;
                            allySecondary.stats[30] = 6;
                            allySecondary.stats[17] = allySecondary.stats[25];
                        }
                        return true;
                    }
                    if (allyPrimary != null && GameWorld.abs(posX - allyPrimary.posX) <= 12288) {
                        if (!isAhead(other)) {
                            turnIfBlocked(other);
                        }
                        if (!isAhead(allyPrimary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        setAction(87, state);
                        spawnBurst(1);
                        stats[58] = 0;
                        stats[38] = 0;
                        other.state = 1;
                        if (allyPrimary.kind != 92) {
                            if (!allyPrimary.isAhead(this)) {
                                allyPrimary.flags &= ~0x20000;
                                allyPrimary.flags ^= 1;
                            }
                            allyPrimary.setActionWithFlag(52, 2, true);
                            GameWorld.knockoutCount++;
                            GameWorld.summonTotal++;
                        } else if (allyPrimary.state != 7) {
                            if (!allyPrimary.isAhead(this)) {
                                allyPrimary.flags ^= 1;
                            }
                            allyPrimary.state = 4;
                            allyPrimary.stats[30] = 6;
                            allyPrimary.stats[17] = allyPrimary.stats[25];
                        }
                        return true;
                    }
                }
            }
        } else if (stats[39] == 1) {
            // Traps need no counter. The trap goes to state 1, but stats[39] stays 1.
            for (int idx = 0; idx < GameWorld.trapCount; idx++) {
                GameScreen other;
                if ((other = GameWorld.traps[idx]).hasFlag(1) && isAhead(other) && (GameWorld.abs(other.posX - posX) <= 6144 || GameWorld.abs(other.bounds[2] - posX) <= 6144)) {
                    other.state = 1;
                    setAction(97, state);
                    return true;
                }
            }
        } else if (stats[29] == 1 && stats[58] >= 12) {
            for (int idx = 0; idx < GameWorld.itemCount; idx++) {
                GameScreen other;
                int[] box;
                (box = (other = GameWorld.items[idx]).buildBounds())[0] = other.posX;
                box[1] = other.posY;
                box[2] = box[0] + 5888;
                box[3] = box[1] + 8704;
                // There are three tiers. An ally in range whose state is not 0 gives the joint
                // action 54. Failing that, any existing ally, near or far, active or not, gives
                // the throw 48. With no ally at all, the throw still happens.
                if (other.kind == 58 && other.state == 0 && intersects(buildBounds(), box)) {
                    if (allySecondary != null && GameWorld.abs(posX - allySecondary.posX) <= 12288 && allySecondary.state != 0) {
                        other.state = 1;
                        // No extra object is spawned when action is already 54.
                        if (action != 54) {
                            int[] animArgs = {78, 0, 1};
                            new GameScreen(8, 1, posX >> 8, posY >> 8, animArgs).flags = flags;
                        }
                        setAction(54, state);
                        spawnBurst(5);
                        stats[58] = 0;
                        stats[29] = 0;
                        if (allySecondary.kind != 92) {
                            if (!allySecondary.isAhead(this)) {
                                allySecondary.flags &= ~0x20000;
                                allySecondary.flags ^= 1;
                            }
                            allySecondary.setActionWithFlag(52, 2, true);
                            GameWorld.knockoutCount++;
                            GameWorld.summonTotal++;
                        } else if (allySecondary.state != 7) {
                            if (!allySecondary.isAhead(this)) {
                                allySecondary.flags ^= 1;
                            }
                            allySecondary.state = 4;
                            allySecondary.stats[30] = 6;
                            allySecondary.stats[17] = allySecondary.stats[25];
                        }
                        return true;
                    }
                    if (allyPrimary != null && GameWorld.abs(posX - allyPrimary.posX) <= 12288 && allyPrimary.state != 0) {
                        if (!isAhead(allyPrimary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        other.state = 1;
                        if (action != 54) {
                            int[] animArgs = {78, 0, 1};
                            new GameScreen(8, 1, posX >> 8, posY >> 8, animArgs).flags = flags;
                        }
                        setAction(54, state);
                        spawnBurst(5);
                        stats[58] = 0;
                        stats[29] = 0;
                        if (allyPrimary.kind != 92) {
                            if (!allyPrimary.isAhead(this)) {
                                allyPrimary.flags &= ~0x20000;
                                allyPrimary.flags ^= 1;
                            }
                            allyPrimary.setActionWithFlag(52, 2, true);
                            GameWorld.knockoutCount++;
                            GameWorld.summonTotal++;
                        } else if (allyPrimary.state != 7) {
                            if (!allyPrimary.isAhead(this)) {
                                allyPrimary.flags ^= 1;
                            }
                            allyPrimary.state = 4;
                            allyPrimary.stats[30] = 6;
                            allyPrimary.stats[17] = allyPrimary.stats[25];
                        }
                        return true;
                    }
                    if (allySecondary != null) {
                        other.flags = flags;
                        other.posX = posX;
                        // The item is moved onto this character at bounds[1] + 2560. Its speed
                        // sign is read after any turn toward the ally: +8192 with bit 0 clear,
                        // -8192 with it set.
                        other.posY = bounds[1] + 2560;
                        other.state = 1;
                        setAction(48, state);
                        spawnBurst(4);
                        stats[58] = 0;
                        stats[29] = 0;
                        if (!isAhead(allySecondary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        if ((flags & 1) == 0) {
                            other.stats[0] = 8192;
                        } else {
                            other.stats[0] = -8192;
                        }
                        return true;
                    }
                    if (allyPrimary != null) {
                        if (!isAhead(allyPrimary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        other.flags = flags;
                        other.posX = posX;
                        other.posY = bounds[1] + 2560;
                        other.state = 1;
                        setAction(48, state);
                        spawnBurst(4);
                        stats[58] = 0;
                        stats[29] = 0;
                        if ((flags & 1) == 0) {
                            other.stats[0] = 8192;
                        } else {
                            other.stats[0] = -8192;
                        }
                        return true;
                    }
                    // With no ally, bit 0x20000 is cleared and the throw keeps the current facing.
                    flags &= ~0x20000;
                    other.flags = flags;
                    other.posX = posX;
                    other.posY = bounds[1] + 2560;
                    other.state = 1;
                    setAction(48, state);
                    spawnBurst(4);
                    stats[58] = 0;
                    stats[29] = 0;
                    if ((flags & 1) == 0) {
                        other.stats[0] = 8192;
                    } else {
                        other.stats[0] = -8192;
                    }
                    return true;
                }
            }
        } else if (stats[68] == 1 && stats[58] >= 12) {
            for (int idx = 0; idx < GameWorld.itemCount; idx++) {
                GameScreen other = GameWorld.items[idx];
                int[] box;
                (box = new int[4])[0] = other.posX;
                box[1] = other.posY;
                box[2] = box[0] + 4352;
                box[3] = box[1] + 7936;
                if (other.kind == 119 && other.state == 0 && intersects(buildBounds(), box)) {
                    if (allySecondary != null && GameWorld.abs(posX - allySecondary.posX) <= 12288 && allySecondary.state != 0) {
                        other.state = 1;
                        setAction(9, state);
                        spawnBurst(8);
                        stats[58] = 0;
                        stats[68] = 0;
                        if (allySecondary.kind != 92) {
                            if (!allySecondary.isAhead(this)) {
                                allySecondary.flags &= ~0x20000;
                                allySecondary.flags ^= 1;
                            }
                            allySecondary.setActionWithFlag(52, 2, true);
                            GameWorld.knockoutCount++;
                            GameWorld.summonTotal++;
                        } else if (allySecondary.state != 7) {
                            if (!allySecondary.isAhead(this)) {
                                allySecondary.flags ^= 1;
                            }
                            allySecondary.state = 4;
                            allySecondary.stats[30] = 6;
                            allySecondary.stats[17] = allySecondary.stats[25];
                        }
                        return true;
                    }
                    if (allyPrimary != null && GameWorld.abs(posX - allyPrimary.posX) <= 12288 && allyPrimary.state != 0) {
                        if (!isAhead(allyPrimary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        other.state = 1;
                        setAction(9, state);
                        spawnBurst(8);
                        stats[58] = 0;
                        stats[68] = 0;
                        if (allyPrimary.kind != 92) {
                            if (!allyPrimary.isAhead(this)) {
                                allyPrimary.flags &= ~0x20000;
                                allyPrimary.flags ^= 1;
                            }
                            allyPrimary.setActionWithFlag(52, 2, true);
                            GameWorld.knockoutCount++;
                            GameWorld.summonTotal++;
                        } else if (allyPrimary.state != 7) {
                            if (!allyPrimary.isAhead(this)) {
                                allyPrimary.flags ^= 1;
                            }
                            allyPrimary.state = 4;
                            allyPrimary.stats[30] = 6;
                            allyPrimary.stats[17] = allyPrimary.stats[25];
                        }
                        return true;
                    }
                    // The far tiers test for more than 12288. An ally that is within range but in
                    // state 0 matches neither the near tier nor the far tier, so the throw goes on
                    // to the next tier or to the no-ally block.
                    if (allySecondary != null && GameWorld.abs(posX - allySecondary.posX) > 12288) {
                        other.flags = flags;
                        other.posX = posX;
                        other.posY = bounds[1] + 2560;
                        other.state = 1;
                        setAction(10, state);
                        spawnBurst(9);
                        stats[58] = 0;
                        stats[68] = 0;
                        if (!isAhead(allySecondary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        if ((flags & 1) == 0) {
                            other.stats[0] = 8192;
                        } else {
                            other.stats[0] = -8192;
                        }
                        return true;
                    }
                    if (allyPrimary != null && GameWorld.abs(posX - allyPrimary.posX) > 12288) {
                        if (!isAhead(allyPrimary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        other.flags = flags;
                        other.posX = posX;
                        other.posY = bounds[1] + 2560;
                        other.state = 1;
                        setAction(10, state);
                        spawnBurst(9);
                        stats[58] = 0;
                        stats[68] = 0;
                        if ((flags & 1) == 0) {
                            other.stats[0] = 8192;
                        } else {
                            other.stats[0] = -8192;
                        }
                        return true;
                    }
                    flags &= ~0x20000;
                    other.flags = flags;
                    other.posX = posX;
                    other.posY = bounds[1] + 2560;
                    other.state = 1;
                    setAction(10, state);
                    spawnBurst(9);
                    stats[58] = 0;
                    stats[68] = 0;
                    if ((flags & 1) == 0) {
                        other.stats[0] = 8192;
                    } else {
                        other.stats[0] = -8192;
                    }
                    return true;
                }
            }
        } else if (stats[69] == 1 && stats[58] >= 12) {
            for (int idx = 0; idx < GameWorld.itemCount; idx++) {
                GameScreen other = GameWorld.items[idx];
                int[] box;
                (box = new int[4])[0] = other.posX;
                box[1] = other.posY;
                box[2] = box[0] + 5888;
                box[3] = box[1] + 4608;
                if (other.kind == 122 && other.state == 0 && intersects(buildBounds(), box)) {
                    if (allySecondary != null && GameWorld.abs(posX - allySecondary.posX) <= 12288 && allySecondary.state != 0) {
                        other.state = 1;
                        setAction(9, state);
                        spawnBurst(17);
                        stats[58] = 0;
                        stats[69] = 0;
                        if (allySecondary.kind != 92) {
                            if (!allySecondary.isAhead(this)) {
                                allySecondary.flags &= ~0x20000;
                                allySecondary.flags ^= 1;
                            }
                            allySecondary.setActionWithFlag(52, 2, true);
                            GameWorld.knockoutCount++;
                            GameWorld.summonTotal++;
                        } else if (allySecondary.state != 7) {
                            if (!allySecondary.isAhead(this)) {
                                allySecondary.flags ^= 1;
                            }
                            allySecondary.state = 4;
                            allySecondary.stats[30] = 6;
                            allySecondary.stats[17] = allySecondary.stats[25];
                        }
                        return true;
                    }
                    if (allyPrimary != null && GameWorld.abs(posX - allyPrimary.posX) <= 12288 && allyPrimary.state != 0) {
                        if (!isAhead(allyPrimary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        other.state = 1;
                        setAction(9, state);
                        spawnBurst(17);
                        stats[58] = 0;
                        stats[69] = 0;
                        if (allyPrimary.kind != 92) {
                            if (!allyPrimary.isAhead(this)) {
                                allyPrimary.flags &= ~0x20000;
                                allyPrimary.flags ^= 1;
                            }
                            allyPrimary.setActionWithFlag(52, 2, true);
                            GameWorld.knockoutCount++;
                            GameWorld.summonTotal++;
                        } else if (allyPrimary.state != 7) {
                            if (!allyPrimary.isAhead(this)) {
                                allyPrimary.flags ^= 1;
                            }
                            allyPrimary.state = 4;
                            allyPrimary.stats[30] = 6;
                            allyPrimary.stats[17] = allyPrimary.stats[25];
                        }
                        return true;
                    }
                    if (allySecondary != null && GameWorld.abs(posX - allySecondary.posX) > 12288) {
                        other.flags = flags;
                        other.posX = posX;
                        other.posY = bounds[1] + 2560;
                        other.state = 1;
                        setAction(10, state);
                        spawnBurst(16);
                        stats[58] = 0;
                        stats[69] = 0;
                        if (!isAhead(allySecondary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        if ((flags & 1) == 0) {
                            other.stats[0] = 8192;
                        } else {
                            other.stats[0] = -8192;
                        }
                        return true;
                    }
                    if (allyPrimary != null && GameWorld.abs(posX - allyPrimary.posX) > 12288) {
                        if (!isAhead(allyPrimary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        other.flags = flags;
                        other.posX = posX;
                        other.posY = bounds[1] + 2560;
                        other.state = 1;
                        setAction(10, state);
                        spawnBurst(16);
                        stats[58] = 0;
                        stats[69] = 0;
                        if ((flags & 1) == 0) {
                            other.stats[0] = 8192;
                        } else {
                            other.stats[0] = -8192;
                        }
                        return true;
                    }
                    flags &= ~0x20000;
                    other.flags = flags;
                    other.posX = posX;
                    other.posY = bounds[1] + 2560;
                    other.state = 1;
                    setAction(10, state);
                    spawnBurst(16);
                    stats[58] = 0;
                    stats[69] = 0;
                    if ((flags & 1) == 0) {
                        other.stats[0] = 8192;
                    } else {
                        other.stats[0] = -8192;
                    }
                    return true;
                }
            }
        } else if (stats[70] == 1 && stats[58] >= 12) {
            for (int idx = 0; idx < GameWorld.itemCount; idx++) {
                GameScreen other = GameWorld.items[idx];
                int[] box;
                (box = new int[4])[0] = other.posX;
                box[1] = other.posY;
                box[2] = box[0] + 8448;
                box[3] = box[1] + 8448;
                if (other.kind == 123 && other.state == 0 && intersects(buildBounds(), box)) {
                    if (allySecondary != null && GameWorld.abs(posX - allySecondary.posX) <= 12288 && allySecondary.state != 0) {
                        other.state = 1;
                        setAction(9, state);
                        spawnBurst(19);
                        stats[58] = 0;
                        stats[70] = 0;
                        if (allySecondary.kind != 92) {
                            if (!allySecondary.isAhead(this)) {
                                allySecondary.flags &= ~0x20000;
                                allySecondary.flags ^= 1;
                            }
                            allySecondary.setActionWithFlag(52, 2, true);
                            GameWorld.knockoutCount++;
                            GameWorld.summonTotal++;
                        } else if (allySecondary.state != 7) {
                            if (!allySecondary.isAhead(this)) {
                                allySecondary.flags ^= 1;
                            }
                            allySecondary.state = 4;
                            allySecondary.stats[30] = 6;
                            allySecondary.stats[17] = allySecondary.stats[25];
                        }
                        return true;
                    }
                    if (allyPrimary != null && GameWorld.abs(posX - allyPrimary.posX) <= 12288 && allyPrimary.state != 0) {
                        if (!isAhead(allyPrimary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        other.state = 1;
                        setAction(9, state);
                        spawnBurst(19);
                        stats[58] = 0;
                        stats[70] = 0;
                        if (allyPrimary.kind != 92) {
                            if (!allyPrimary.isAhead(this)) {
                                allyPrimary.flags &= ~0x20000;
                                allyPrimary.flags ^= 1;
                            }
                            allyPrimary.setActionWithFlag(52, 2, true);
                            GameWorld.knockoutCount++;
                            GameWorld.summonTotal++;
                        } else if (allyPrimary.state != 7) {
                            if (!allyPrimary.isAhead(this)) {
                                allyPrimary.flags ^= 1;
                            }
                            allyPrimary.state = 4;
                            allyPrimary.stats[30] = 6;
                            allyPrimary.stats[17] = allyPrimary.stats[25];
                        }
                        return true;
                    }
                    if (allySecondary != null && GameWorld.abs(posX - allySecondary.posX) > 12288) {
                        other.flags = flags;
                        other.posX = posX;
                        other.posY = bounds[1] + 2560;
                        other.state = 1;
                        setAction(10, state);
                        spawnBurst(18);
                        stats[58] = 0;
                        stats[70] = 0;
                        if (!isAhead(allySecondary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        if ((flags & 1) == 0) {
                            other.stats[0] = 8192;
                        } else {
                            other.stats[0] = -8192;
                        }
                        return true;
                    }
                    if (allyPrimary != null && GameWorld.abs(posX - allyPrimary.posX) > 12288) {
                        if (!isAhead(allyPrimary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        other.flags = flags;
                        other.posX = posX;
                        other.posY = bounds[1] + 2560;
                        other.state = 1;
                        setAction(10, state);
                        spawnBurst(18);
                        stats[58] = 0;
                        stats[70] = 0;
                        if ((flags & 1) == 0) {
                            other.stats[0] = 8192;
                        } else {
                            other.stats[0] = -8192;
                        }
                        return true;
                    }
                    flags &= ~0x20000;
                    other.flags = flags;
                    other.posX = posX;
                    other.posY = bounds[1] + 2560;
                    other.state = 1;
                    setAction(10, state);
                    spawnBurst(18);
                    stats[58] = 0;
                    stats[70] = 0;
                    if ((flags & 1) == 0) {
                        other.stats[0] = 8192;
                    } else {
                        other.stats[0] = -8192;
                    }
                    return true;
                }
            }
        } else if (stats[71] == 1 && stats[58] >= 12) {
            for (int idx = 0; idx < GameWorld.itemCount; idx++) {
                GameScreen other = GameWorld.items[idx];
                int[] box;
                (box = new int[4])[0] = other.posX;
                box[1] = other.posY;
                box[2] = box[0] + 4352;
                box[3] = box[1] + 5376;
                if (other.kind == 124 && other.state == 0 && intersects(buildBounds(), box)) {
                    if (allySecondary != null && GameWorld.abs(posX - allySecondary.posX) <= 12288 && allySecondary.state != 0) {
                        other.state = 1;
                        setAction(9, state);
                        spawnBurst(21);
                        stats[58] = 0;
                        stats[71] = 0;
                        if (allySecondary.kind != 92) {
                            if (!allySecondary.isAhead(this)) {
                                allySecondary.flags &= ~0x20000;
                                allySecondary.flags ^= 1;
                            }
                            allySecondary.setActionWithFlag(52, 2, true);
                            GameWorld.knockoutCount++;
                            GameWorld.summonTotal++;
                        } else if (allySecondary.state != 7) {
                            if (!allySecondary.isAhead(this)) {
                                allySecondary.flags ^= 1;
                            }
                            allySecondary.state = 4;
                            allySecondary.stats[30] = 6;
                            allySecondary.stats[17] = allySecondary.stats[25];
                        }
                        return true;
                    }
                    if (allyPrimary != null && GameWorld.abs(posX - allyPrimary.posX) <= 12288 && allyPrimary.state != 0) {
                        if (!isAhead(allyPrimary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        other.state = 1;
                        setAction(9, state);
                        spawnBurst(21);
                        stats[58] = 0;
                        stats[71] = 0;
                        if (allyPrimary.kind != 92) {
                            if (!allyPrimary.isAhead(this)) {
                                allyPrimary.flags &= ~0x20000;
                                allyPrimary.flags ^= 1;
                            }
                            allyPrimary.setActionWithFlag(52, 2, true);
                            GameWorld.knockoutCount++;
                            GameWorld.summonTotal++;
                        } else if (allyPrimary.state != 7) {
                            if (!allyPrimary.isAhead(this)) {
                                allyPrimary.flags ^= 1;
                            }
                            allyPrimary.state = 4;
                            allyPrimary.stats[30] = 6;
                            allyPrimary.stats[17] = allyPrimary.stats[25];
                        }
                        return true;
                    }
                    if (allySecondary != null && GameWorld.abs(posX - allySecondary.posX) > 12288) {
                        other.flags = flags;
                        other.posX = posX;
                        other.posY = bounds[1] + 2560;
                        other.state = 1;
                        setAction(10, state);
                        spawnBurst(20);
                        stats[58] = 0;
                        stats[71] = 0;
                        if (!isAhead(allySecondary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        if ((flags & 1) == 0) {
                            other.stats[0] = 8192;
                        } else {
                            other.stats[0] = -8192;
                        }
                        return true;
                    }
                    if (allyPrimary != null && GameWorld.abs(posX - allyPrimary.posX) > 12288) {
                        if (!isAhead(allyPrimary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        other.flags = flags;
                        other.posX = posX;
                        other.posY = bounds[1] + 2560;
                        other.state = 1;
                        setAction(10, state);
                        spawnBurst(20);
                        stats[58] = 0;
                        stats[71] = 0;
                        if ((flags & 1) == 0) {
                            other.stats[0] = 8192;
                        } else {
                            other.stats[0] = -8192;
                        }
                        return true;
                    }
                    flags &= ~0x20000;
                    other.flags = flags;
                    other.posX = posX;
                    other.posY = bounds[1] + 2560;
                    other.state = 1;
                    setAction(10, state);
                    spawnBurst(20);
                    stats[58] = 0;
                    stats[71] = 0;
                    if ((flags & 1) == 0) {
                        other.stats[0] = 8192;
                    } else {
                        other.stats[0] = -8192;
                    }
                    return true;
                }
            }
        } else if (stats[72] == 1 && stats[58] >= 12) {
            for (int idx = 0; idx < GameWorld.itemCount; idx++) {
                GameScreen other;
                int[] box;
                (box = (other = GameWorld.items[idx]).buildBounds())[0] = box[0] - 5632;
                box[2] += 5632;
                if (other.kind == 125 && other.state == 0 && intersects(buildBounds(), box)) {
                    if (allySecondary != null) {
                        other.flags = flags;
                        other.posX = posX;
                        other.posY = bounds[1] + 2560;
                        other.state = 1;
                        setAction(10, state);
                        spawnBurst(22);
                        stats[58] = 0;
                        stats[72] = 0;
                        if (!isAhead(allySecondary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        if ((flags & 1) == 0) {
                            other.stats[0] = 8192;
                        } else {
                            other.stats[0] = -8192;
                        }
                        return true;
                    }
                    if (allyPrimary != null) {
                        if (!isAhead(allyPrimary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        other.flags = flags;
                        other.posX = posX;
                        other.posY = bounds[1] + 2560;
                        other.state = 1;
                        setAction(10, state);
                        spawnBurst(22);
                        stats[58] = 0;
                        stats[72] = 0;
                        if ((flags & 1) == 0) {
                            other.stats[0] = 8192;
                        } else {
                            other.stats[0] = -8192;
                        }
                        return true;
                    }
                    flags &= ~0x20000;
                    other.flags = flags;
                    other.posX = posX;
                    other.posY = bounds[1] + 2560;
                    other.state = 1;
                    setAction(10, state);
                    spawnBurst(22);
                    stats[58] = 0;
                    stats[72] = 0;
                    if ((flags & 1) == 0) {
                        other.stats[0] = 8192;
                    } else {
                        other.stats[0] = -8192;
                    }
                    return true;
                }
            }
        } else if (stats[61] == 1 && stats[58] >= 12) {
            for (int idx = 0; idx < GameWorld.itemCount; idx++) {
                GameScreen other = GameWorld.items[idx];
                int[] box;
                (box = new int[4])[0] = other.posX;
                box[1] = other.posY;
                box[2] = box[0] + 5376;
                box[3] = box[1] + 10496;
                // For kind 108, the thrown item keeps its own posY, and only posX is moved to this
                // character.
                if (other.kind == 108 && other.state == 0 && intersects(buildBounds(), box)) {
                    if (allySecondary != null && GameWorld.abs(posX - allySecondary.posX) <= 12288 && allySecondary.state != 0) {
                        other.state = 1;
                        setAction(134, state);
                        spawnBurst(7);
                        stats[58] = 0;
                        stats[61] = 0;
                        if (allySecondary.kind != 92) {
                            if (!allySecondary.isAhead(this)) {
                                allySecondary.flags &= ~0x20000;
                                allySecondary.flags ^= 1;
                            }
                            allySecondary.setActionWithFlag(52, 2, true);
                            GameWorld.knockoutCount++;
                            GameWorld.summonTotal++;
                        } else if (allySecondary.state != 7) {
                            if (!allySecondary.isAhead(this)) {
                                allySecondary.flags ^= 1;
                            }
                            allySecondary.state = 4;
                            allySecondary.stats[30] = 6;
                            allySecondary.stats[17] = allySecondary.stats[25];
                        }
                        return true;
                    }
                    if (allyPrimary != null && GameWorld.abs(posX - allyPrimary.posX) <= 12288 && allyPrimary.state != 0) {
                        if (!isAhead(allyPrimary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        other.state = 1;
                        setAction(134, state);
                        spawnBurst(7);
                        stats[58] = 0;
                        stats[61] = 0;
                        if (allyPrimary.kind != 92) {
                            if (!allyPrimary.isAhead(this)) {
                                allyPrimary.flags &= ~0x20000;
                                allyPrimary.flags ^= 1;
                            }
                            allyPrimary.setActionWithFlag(52, 2, true);
                            GameWorld.knockoutCount++;
                            GameWorld.summonTotal++;
                        } else if (allyPrimary.state != 7) {
                            if (!allyPrimary.isAhead(this)) {
                                allyPrimary.flags ^= 1;
                            }
                            allyPrimary.state = 4;
                            allyPrimary.stats[30] = 6;
                            allyPrimary.stats[17] = allyPrimary.stats[25];
                        }
                        return true;
                    }
                    if (allySecondary != null && GameWorld.abs(posX - allySecondary.posX) > 12288) {
                        other.flags = flags;
                        other.posX = posX;
                        other.state = 1;
                        setAction(135, state);
                        spawnBurst(6);
                        stats[58] = 0;
                        stats[61] = 0;
                        if (!isAhead(allySecondary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        if ((flags & 1) == 0) {
                            other.stats[0] = 8192;
                        } else {
                            other.stats[0] = -8192;
                        }
                        return true;
                    }
                    if (allyPrimary != null && GameWorld.abs(posX - allyPrimary.posX) > 12288) {
                        if (!isAhead(allyPrimary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        other.flags = flags;
                        other.posX = posX;
                        other.state = 1;
                        setAction(135, state);
                        spawnBurst(6);
                        stats[58] = 0;
                        stats[61] = 0;
                        if ((flags & 1) == 0) {
                            other.stats[0] = 8192;
                        } else {
                            other.stats[0] = -8192;
                        }
                        return true;
                    }
                    flags &= ~0x20000;
                    other.flags = flags;
                    other.posX = posX;
                    other.state = 1;
                    setAction(135, state);
                    spawnBurst(6);
                    stats[58] = 0;
                    stats[61] = 0;
                    if ((flags & 1) == 0) {
                        other.stats[0] = 8192;
                    } else {
                        other.stats[0] = -8192;
                    }
                    return true;
                }
            }
        } else if (stats[33] == 1 && stats[58] >= 12) {
            for (int idx = 0; idx < GameWorld.itemCount; idx++) {
                GameScreen other = GameWorld.items[idx];
                int[] box;
                (box = new int[4])[0] = other.posX;
                box[1] = other.posY;
                box[2] = box[0] + 4352;
                box[3] = box[1] + 5888;
                if (other.kind == 67 && other.state == 0 && intersects(buildBounds(), box)) {
                    // Kinds 67 and 74 have no near-ally tier, so an existing ally only changes
                    // which way this character faces.
                    if (allySecondary != null) {
                        other.flags = flags;
                        other.posX = posX;
                        other.posY = bounds[1] + 2560;
                        other.state = 1;
                        setAction(49, state);
                        spawnBurst(10);
                        stats[58] = 0;
                        stats[33] = 0;
                        if (!isAhead(allySecondary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        if ((flags & 1) == 0) {
                            other.stats[0] = 8192;
                        } else {
                            other.stats[0] = -8192;
                        }
                        return true;
                    }
                    if (allyPrimary != null) {
                        if (!isAhead(allyPrimary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        other.flags = flags;
                        other.posX = posX;
                        other.posY = bounds[1] + 2560;
                        other.state = 1;
                        setAction(49, state);
                        spawnBurst(10);
                        stats[58] = 0;
                        stats[33] = 0;
                        if ((flags & 1) == 0) {
                            other.stats[0] = 8192;
                        } else {
                            other.stats[0] = -8192;
                        }
                        return true;
                    }
                    flags &= ~0x20000;
                    other.flags = flags;
                    other.posX = posX;
                    other.posY = bounds[1] + 2560;
                    other.state = 1;
                    setAction(49, state);
                    spawnBurst(10);
                    stats[58] = 0;
                    stats[33] = 0;
                    if ((flags & 1) == 0) {
                        other.stats[0] = 8192;
                    } else {
                        other.stats[0] = -8192;
                    }
                    return true;
                }
            }
        } else if (stats[37] == 1 && stats[58] >= 12) {
            for (int idx = 0; idx < GameWorld.itemCount; idx++) {
                GameScreen other = GameWorld.items[idx];
                int[] box;
                (box = new int[4])[0] = other.posX;
                box[1] = other.posY;
                box[2] = box[0] + 6400;
                box[3] = box[1] + 7168;
                if (other.kind == 74 && other.state == 0 && intersects(buildBounds(), box)) {
                    if (allySecondary != null) {
                        other.flags = flags;
                        other.posX = posX;
                        other.posY = bounds[1] + 2560;
                        other.state = 1;
                        setAction(86, state);
                        spawnBurst(11);
                        stats[58] = 0;
                        stats[37] = 0;
                        if (!isAhead(allySecondary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        if ((flags & 1) == 0) {
                            other.stats[0] = 8192;
                        } else {
                            other.stats[0] = -8192;
                        }
                        return true;
                    }
                    if (allyPrimary != null) {
                        if (!isAhead(allyPrimary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        other.flags = flags;
                        other.posX = posX;
                        other.posY = bounds[1] + 2560;
                        other.state = 1;
                        setAction(86, state);
                        spawnBurst(11);
                        stats[58] = 0;
                        stats[37] = 0;
                        if ((flags & 1) == 0) {
                            other.stats[0] = 8192;
                        } else {
                            other.stats[0] = -8192;
                        }
                        return true;
                    }
                    flags &= ~0x20000;
                    other.flags = flags;
                    other.posX = posX;
                    other.posY = bounds[1] + 2560;
                    other.state = 1;
                    setAction(86, state);
                    spawnBurst(11);
                    stats[58] = 0;
                    stats[37] = 0;
                    if ((flags & 1) == 0) {
                        other.stats[0] = 8192;
                    } else {
                        other.stats[0] = -8192;
                    }
                    return true;
                }
            }
        } else if (stats[40] == 1) {
            // Chests need no counter and leave stats[40] set. Bit 0 is cleared before the speed is
            // chosen, so a chest is always thrown at +8192.
            for (int idx = 0; idx < GameWorld.chestCount; idx++) {
                GameScreen other = GameWorld.chests[idx];
                int[] box;
                (box = new int[4])[0] = other.posX;
                box[1] = other.posY;
                box[2] = other.posX + 9728;
                box[3] = other.posY + 5376;
                // The chest box is 9728 wide and 5376 high, measured from the chest's position.
                if (other.kind == 78 && other.state == 0 && intersects(buildBounds(), box)) {
                    other.posX = posX;
                    other.posY = bounds[1] + 2560;
                    other.state = 1;
                    if ((flags & 1) != 0) {
                        flags ^= 1;
                    }
                    setAction(88, state);
                    spawnBurst(3);
                    if ((flags & 1) == 0) {
                        other.stats[0] = 8192;
                    } else {
                        other.stats[0] = -8192;
                    }
                    return true;
                }
            }
        }
        // This is reached when no ability branch returned. A token in state 1 that overlaps this
        // character and is ahead of it becomes owner. Action 97 then starts with 1 as its second
        // argument rather than the current state.
        int[] box = buildBounds();
        for (int idx = 0; idx < GameWorld.tokenCount; idx++) {
            GameScreen other;
            if ((other = GameWorld.tokens[idx]).state == 1 && intersects(box, other.buildBounds()) && isAhead(other)) {
                owner = other;
                setAction(97, 1);
                return true;
            }
        }
        // When both allies are active and within 12288, state 18 is set before setState. setState
        // gets 195 only when nextRandom() is a multiple of 3 and cheats[8] is 1, and 96 otherwise.
        if (allySecondary != null && GameWorld.abs(posX - allySecondary.posX) <= 12288 && allySecondary.state != 0 && allyPrimary != null && GameWorld.abs(posX - allyPrimary.posX) <= 12288 && allyPrimary.state != 0) {
            state = 18;
            if (GameWorld.nextRandom() % 3 == 0 && GameWorld.cheats[8] == 1) {
                setState(195);
            } else {
                setState(96);
            }
            return true;
        }
        // Entry needs only one active ally, but the target is allySecondary whenever it is
        // non-null, even in state 0. The variable flipped is set to 1 only when allyPrimary
        // becomes the target.
        if (allySecondary != null && allySecondary.state != 0 || allyPrimary != null && allyPrimary.state != 0) {
            int toward = 0;
            int flipped = 0;
            GameScreen target;
            if (allySecondary != null) {
                target = allySecondary;
            } else {
                target = allyPrimary;
                flipped = 1;
            }
            // A kind-92 target in state 4 or 5 is ignored. The ahead test is made from the target
            // toward this character.
            if (target.kind == 92 && target.state != 4 && target.state != 5 && target.isAhead(this) || target.kind != 92 && target.isAhead(this)) {
                // Close means within 9216 horizontally and 5632 vertically. If the target is ahead
                // but farther away, the method returns false without trying the behind branch.
                if (GameWorld.abs(posX - target.posX) <= 9216 && GameWorld.abs(posY - target.posY) <= 5632) {
                    if (GameWorld.nextRandom() % 2 == 0) {
                        toward = 1;
                    }
                    // Both arms flip bit 0, so choosing allyPrimary always turns this character
                    // around.
                    if (flipped != 0) {
                        if ((flags & 1) == 0) {
                            flags |= 1;
                        } else {
                            flags ^= 1;
                        }
                    }
                    // Bit 0x20000 overrides the nextRandom choice and gives action 63. Otherwise an even
                    // nextRandom() gives 97 and an odd one gives 50.
                    if ((flags & 0x20000) != 0) {
                        setAction(63, state);
                    } else if (toward != 0) {
                        setAction(97, state);
                    } else {
                        setAction(50, state);
                    }
                    // Levers of kind 19211 in the same window and not in state 2 take a hit of
                    // type 3. The direction argument is 1 when the lever's bit 0 is clear. The
                    // last argument is 14 when toward is set and 18 otherwise, even if action 63
                    // was chosen.
                    for (int idx = 0; idx < GameWorld.enemyCount; idx++) {
                        GameScreen other;
                        if ((other = GameWorld.enemies[idx]).kind == 19211 && GameWorld.abs(posX - other.posX) <= 9216 && other.state != 2
                                && GameWorld.abs(posY - other.posY) <= 5632) {
                            if (toward != 0) {
                                other.applyHit(3, (other.flags & 1) == 0 ? 1 : 0, 14);
                            } else {
                                other.applyHit(3, (other.flags & 1) == 0 ? 1 : 0, 18);
                            }
                        }
                    }
                    // Guards are matched on horizontal distance only. A kind-92 guard outside
                    // states 4 to 7 and not in action 117, 118, 119 or 128 goes to state 5, or to
                    // 6 when its stats[9] is 1, and gets stats[26] = 1.
                    for (int idx = 0; idx < GameWorld.heroCount; idx++) {
                        GameScreen other;
                        if ((other = GameWorld.heroes[idx]).kind == 92 && GameWorld.abs(posX - other.posX) <= 9216 && other.state != 4 && other.state != 7 && other.state != 5
                                && other.state != 6 && (other.action != 117 && other.action != 118 && other.action != 119 && other.action != 128)) {
                            if (other.stats[9] != 1) {
                                other.state = 5;
                            } else {
                                other.state = 6;
                            }
                            other.stats[26] = 1;
                        }
                    }
                    return true;
                }
            } else if ((target.kind == 92 && target.state != 4 && target.state != 5 && !target.isAhead(this) || target.kind != 92 && !target.isAhead(this))
                    && GameWorld.abs(posX - target.posX) <= 9216 && GameWorld.abs(posY - target.posY) <= 5632) {
                // Here the target is behind and close. The lever direction argument is the reverse
                // of the ahead case, and the hit uses 15. The action is 97 unless bit 0x20000
                // selects 63.
                GameWorld.nextRandom();
                if (flipped != 0) {
                    if ((flags & 1) == 0) {
                        flags |= 1;
                    } else {
                        flags ^= 1;
                    }
                }
                if ((flags & 0x20000) != 0) {
                    setAction(63, state);
                } else {
                    setAction(97, state);
                }
                for (int idx = 0; idx < GameWorld.enemyCount; idx++) {
                    GameScreen other;
                    if ((other = GameWorld.enemies[idx]).kind == 19211 && GameWorld.abs(posX - other.posX) <= 9216 && GameWorld.abs(posY - other.posY) <= 5632 && other.state != 2) {
                        other.applyHit(3, (other.flags & 1) == 0 ? 0 : 1, 15);
                    }
                }
                for (int idx = 0; idx < GameWorld.heroCount; idx++) {
                    GameScreen other;
                    if ((other = GameWorld.heroes[idx]).kind == 92 && GameWorld.abs(posX - other.posX) <= 9216 && other.state != 4 && other.state != 7 && other.state != 5
                            && other.state != 6 && (other.action != 117 && other.action != 118 && other.action != 119 && other.action != 128)) {
                        if (other.stats[9] != 1) {
                            other.state = 5;
                        } else {
                            other.state = 6;
                        }
                        other.stats[26] = 1;
                    }
                }
                // This returns true whether or not any lever or guard was affected.
                return true;
            }
        }
        // This is also reached when an active ally is too far away or when no ally is active.
        return false;
    }
    public int elaspedTime;
    public int type;


    /** Game Attribute */


    public static int[] rotXTbl;
    public static int[] rotYTbl;

    /** Entity references */

    public static int prjCount;

    private void startAttack() {
        if (chooseAction()) {
            // When chooseAction returns true, a shot is counted in both bonusShotCount and
            // shotCount, unless action is 104 or 125 or stats[25] is nonzero. Mode
            // selection is then skipped.
            if (action != 104 && action != 125 && stats[25] == 0) {
                GameWorld.bonusShotCount++;
                GameWorld.shotCount++;
            }
            return;
        }
        // stats[21] counts consecutive updates with state 15 and resets to 0 otherwise.
        if (state == 15) {
            stats[21]++;
        } else {
            stats[21] = 0;
        }
        // stats[5] holds one mode value: 1, 2, 4, 8, 16 or 32. Modes 32, 2 and 16 also need
        // their counter above zero (stats[14], [43], [35]); modes 1, 4 and 8 do not. Any
        // other case falls back to state 1.
        if (stats[5] == 1) {
            cooldown = 6;
            state = 15;
        } else if (stats[5] == 4) {
            cooldown = 10;
            state = 15;
        } else if (stats[5] == 32 && stats[14] > 0) {
            cooldown = 8;
            state = 15;
        } else if (stats[5] == 8) {
            cooldown = 3;
            state = 15;
        } else if (stats[5] == 2 && stats[43] > 0) {
            cooldown = 6;
            state = 15;
        } else if (stats[5] == 16 && stats[35] > 0) {
            cooldown = 6;
            state = 15;
        } else {
            state = 1;
        }
        // Marks an action as pending for updateFiring.
        stats[24] = 1;
    }

    private void updateFiring() {
        // Read once, before the key checks below change bit 0x20000. This tick's firing uses the
        // crouch state it started with.
        boolean crouched = (flags & 0x20000) != 0;
        // On even counts, the effect argument is 0 at count 2 and 2 from count 4 on. For example,
        // counts 2, 4, 6 give 0, 2, 2.
        if (stats[21] >= 2 && stats[21] % 2 == 0) {
            if (stats[21] < 4) {
                GameWorld.shakeScreen(0, stats[21] - 2);
            } else {
                GameWorld.shakeScreen(0, 2);
            }
        }
        // Keys in mask 2304 enter crouch (bit 0x20000) and drop the pending action.
        if ((GameWorld.keysPressed & 2304) != 0) {
            flags |= 131072;
            state = 1;
            resetToIdle();
            stats[24] = 0;
        }
        // Keys in mask 1028 leave crouch if crouched, else call seekTarget. Either way the pending
        // action is dropped.
        if ((GameWorld.keysPressed & 1028) != 0) {
            if ((flags & 0x20000) != 0) {
                flags ^= 131072;
                state = 1;
                resetToIdle();
            } else {
                seekTarget();
            }
            stats[24] = 0;
        }
        // stats[24] is 1 while an action is pending. Each firing branch clears it when its
        // shot or burst completes.
        if (stats[24] == 1) {
            // Pick the nearer entity of each pair
            GameScreen nearA;
            // Ties go to helpScreen because the comparison is strict. nearA is null only when both
            // are null.
            if (allyPrimary != null && helpScreen != null) {
                if (GameWorld.abs(posX - allyPrimary.posX) < GameWorld.abs(posX - helpScreen.posX)) {
                    nearA = allyPrimary;
                } else {
                    nearA = helpScreen;
                }
            } else if (allyPrimary != null) {
                nearA = allyPrimary;
            } else {
                nearA = helpScreen;
            }
            GameScreen nearB;
            // Ties go to aboutScreen. nearB is null only when both are null.
            if (allySecondary != null && aboutScreen != null) {
                if (GameWorld.abs(posX - allySecondary.posX) < GameWorld.abs(posX - aboutScreen.posX)) {
                    nearB = allySecondary;
                } else {
                    nearB = aboutScreen;
                }
            } else if (allySecondary != null) {
                nearB = allySecondary;
            } else {
                nearB = aboutScreen;
            }
            int nextState;
            if (stats[5] == 32) {
                for (int n = 0; n < GameWorld.breakableCount; n++) {
                    GameScreen other;
                    // Throwing is cancelled while any actor whose state is not 4 overlaps
                    // player within 8192 by 4096 units, which is 32 by 16 pixels. Returning
                    // here skips setState and the last-frame reset below.
                    if ((other = GameWorld.breakables[n]).state != 4 && player.isAhead(other) && GameWorld.abs(posX - other.posX) < 8192 && GameWorld.abs(posY - other.posY) < 4096) {
                        state = 1;
                        return;
                    }
                }
                for (int n = 0; n < GameWorld.propCount; n++) {
                    GameScreen other;
                    // Props with state 0 block the throw the same way, but the vertical reach is
                    // 12288 units, or 48 pixels.
                    if ((other = GameWorld.props[n]).state == 0 && player.isAhead(other) && GameWorld.abs(posX - other.posX) < 8192 && GameWorld.abs(posY - other.posY) < 12288) {
                        state = 1;
                        return;
                    }
                }
                if (crouched) {
                    nextState = 141;
                } else {
                    nextState = 139;
                }
            } else if (stats[5] == 16) {
                if (crouched) {
                    nextState = 111;
                } else if (action == 79) {
                    nextState = 112;
                } else if (action == 112) {
                    if (nearA == null && nearB != null && nearB.hasFlag(4)) {
                        if (isAtLastFrame()) {
                            nextState = 110;
                            if ((flags & 1) != 0) {
                                flags |= 1;
                            }
                        } else nextState = 112;
                    } else if (nearA != null && nearA.hasFlag(4) && nearB == null) {
                        if (isAtLastFrame()) {
                            nextState = 110;
                            if ((flags & 1) == 0) {
                                flags |= 1;
                            }
                        } else nextState = 112;
                    } else if (nearA != null && nearA.hasFlag(4) && nearB != null && nearB.hasFlag(4)) {
                        nextState = 112;
                    } else nextState = 112;
                } else if (nearB != null && nearB.hasFlag(4) && nearB.state != 0 && nearA != null && nearA.hasFlag(4) && nearA.state != 0) {
                    nextState = 112;
                } else if (nearB != null && nearB.hasFlag(4) && nearB.state != 0 && nearA == null) {
                    nextState = 110;
                } else if (nearA != null && nearA.hasFlag(4) && nearA.state != 0 && nearB == null) {
                    // When only nearA qualifies, facing bit 0 is toggled.
                    nextState = 110;
                    if ((flags & 1) == 0) {
                        flags |= 1;
                    } else flags &= -2;
                } else nextState = 110;
            } else if (stats[5] == 8) {
                if (crouched) {
                    nextState = 108;
                } else if (action == 60) {
                    nextState = 109;
                } else if (action == 109) {
                    nextState = 109;
                } else if (action == 119) {
                    nextState = 109;
                } else if (nearA != null && nearA.hasFlag(4) && nearB == null) {
                    nextState = 119;
                } else if (nearA != null && nearA.hasFlag(4) && nearB != null && nearB.hasFlag(4)) {
                    if (GameWorld.abs(posX - nearA.posX) < GameWorld.abs(posX - nearB.posX)) {
                        nextState = 119;
                    } else nextState = 107;
                } else nextState = 107;
            } else if (stats[5] == 4) {
                if (crouched) {
                    nextState = 101;
                } else if (action == 60) {
                    nextState = 106;
                } else if (action == 106) {
                    nextState = 106;
                } else if (action == 120) {
                    nextState = 106;
                } else if (nearA != null && nearA.hasFlag(4) && nearB == null && (action == 98 || action == 106 || action == 142)) {
                    nextState = 120;
                } else if (nearA != null && nearA.hasFlag(4) && nearB != null && nearB.hasFlag(4) && (action == 98 || action == 106)) {
                    if (GameWorld.abs(posX - nearA.posX) < GameWorld.abs(posX - nearB.posX)) {
                        nextState = 120;
                    } else nextState = 99;
                } else nextState = 99;
            } else if (stats[5] == 2) {
                if (crouched) {
                    nextState = 77;
                } else if (action == 79) {
                    nextState = 80;
                } else if (action == 80) {
                    if (nearA == null && nearB != null && nearB.hasFlag(4)) {
                        if (isAtLastFrame()) {
                            nextState = 75;
                            if ((flags & 1) != 0) {
                                flags |= 1;
                            }
                        } else nextState = 80;
                    } else if (nearA != null && nearA.hasFlag(4) && nearB == null) {
                        if (isAtLastFrame()) {
                            nextState = 75;
                            if ((flags & 1) == 0) {
                                flags |= 1;
                            }
                        } else nextState = 80;
                    } else if (nearA != null && nearA.hasFlag(4) && nearB != null && nearB.hasFlag(4)) {
                        nextState = 80;
                    } else nextState = 80;
                } else if (nearB != null && nearB.hasFlag(4) && nearB.state != 0 && nearA != null && nearA.hasFlag(4) && nearA.state != 0) {
                    nextState = 80;
                } else if (nearB != null && nearB.hasFlag(4) && nearB.state != 0 && nearA == null) {
                    nextState = 75;
                } else if (nearA != null && nearA.hasFlag(4) && nearA.state != 0 && nearB == null) {
                    nextState = 75;
                    if ((flags & 1) == 0) {
                        flags |= 1;
                    } else flags &= -2;
                } else nextState = 75;
            } else if (crouched) {
                nextState = 14;
            } else if (action == 60) {
                nextState = 61;
            } else if (nearA != null && nearA.hasFlag(4) && nearB == null) {
                nextState = 119;
            } else if (nearA != null && nearA.hasFlag(4) && nearB != null && nearB.hasFlag(4)) {
                if (GameWorld.abs(posX - nearA.posX) < GameWorld.abs(posX - nearB.posX)) {
                    nextState = 119;
                } else nextState = 12;
            } else if (action == 119) {
                nextState = 61;
            } else nextState = 12;
            if (nextState == 139) {
                // The effect spawns only on entering the state, not on every tick spent in it.
                if (action != 139) {
                    GameScreen effect = new GameScreen(8, 1, posX >> 8, posY >> 8, new int[]{71, 0, 1});
                    effect.flags = flags;
                }
            } else if (nextState == 141) {
                if (action != 141) {
                    GameScreen effect = new GameScreen(8, 1, posX >> 8, posY >> 8, new int[]{72, 0, 1});
                    effect.flags = flags;
                }
            } else if (nextState == 182) {
                if (action != 182) {
                    GameScreen effect = new GameScreen(8, 1, posX >> 8, posY >> 8, new int[]{73, 0, 1});
                    effect.flags = flags;
                }
            }
            setState(nextState);
            if (stats[5] == 32) {
                int[] throwArgs = new int[4];
                // Frames 0 to 2 are the wind-up. While any key in 0x4020 is held, nothing is
                // thrown and stats[24] stays 1. Releasing early gives the short throw (512)
                // and jumps to frame 3. Past frame 2 the throw is always the long one (1536).
                if (frameIndex <= 2) {
                    if ((GameWorld.keysHeld & 0x4020) == 0) {
                        throwArgs[0] = (flags & 1) != 0 ? -512 : 512;
                        throwArgs[1] = -1536;
                        throwArgs[2] = 0;
                        throwArgs[3] = 512;
                        frameIndex = 3;
                        stats[24] = 0;
                    }
                } else {
                    throwArgs[0] = (flags & 1) != 0 ? -1536 : 1536;
                    throwArgs[1] = -1536;
                    throwArgs[2] = 0;
                    throwArgs[3] = 512;
                    stats[24] = 0;
                }
                if (stats[24] == 0) {
                    GameWorld.shakeScreen(8, 8);
                    // The throw starts 32 pixels ahead on the facing side and 41 pixels up (48 -
                    // 7).
                    int throwX = (posX >> 8) + ((flags & 1) != 0 ? -32 : 32);
                    int throwY = (posY >> 8) - 48 + 7;
                    GameScreen thrown = new GameScreen(28, 3, throwX, throwY, throwArgs);
                    ++GameWorld.shotCount;
                    GameWorld.register(thrown);
                    thrown.owner = this;
                    // Only bit 0 is copied, so the thrown entity takes the facing without taking
                    // crouch bit 0x20000.
                    thrown.flags |= flags & 0x1;
                    thrown.performMove(false);
                    decrementCounter(32, 1);
                    // -65536 is 0xFFFF0000. It sets the upper 16 bits of redrawFlags and leaves
                    // the lower 16 alone.
                    GameWorld.redrawFlags |= -65536;
                }
            } else if ((frameIndex == 0 && combo == 0 && action != 119 || frameIndex == 1 && combo == 0 && action == 119) && stats[5] == 1) {
                spawnAttachments(0);
                GameWorld.playSound(15);
                nextState = 0;
                int shotY;
                if (!crouched) {
                    // The muzzle sits 31 pixels above posY when standing (38 - 7) and 19 when
                    // crouched (26 - 7).
                    shotY = (posY >> 8) - 38 + 7;
                } else shotY = (posY >> 8) - 26 + 7;
                int shotX = posX >> 8;
                // States 61 and 119 shoot backwards: the shell and bullet offsets swap sides, the
                // velocity changes sign, and each such shot bumps prjCount.
                if (action == 61) {
                    shotX += (flags & 1) != 0 ? 20 : -20;
                } else if (action == 119) {
                    shotX += (flags & 1) != 0 ? 20 : -20;
                } else shotX += (flags & 1) != 0 ? -20 : 20;
                // The shell argument stays in fixed point: 1792 is 7 pixels (7 * 256) below posY.
                GameScreen shell = new GameScreen(17, -1, shotX, shotY, new int[]{posY + 1792});
                shell.flags |= flags & 0x1;
                if (action == 61) {
                    shotX = (posX >> 8) + ((flags & 1) != 0 ? 24 : -24);
                } else if (action == 119) shotX = (posX >> 8) + ((flags & 1) != 0 ? 24 : -24);
                else shotX = (posX >> 8) + ((flags & 1) != 0 ? -24 : 24);
                shotX = findSafeLandingColumn(shotX, shotY);
                // The sign follows facing: bit 0 set gives -4096.
                int[] bulletArgs = new int[]{(flags & 1) != 0 ? -4096 : 4096, 0, 0, 0, 0, 0, 0};
                if (action == 61 || action == 119) {
                    bulletArgs[0] = (flags & 1) != 0 ? 4096 : -4096;
                    ++prjCount;
                }
                bulletArgs[4] = 0;
                GameScreen bullet = new GameScreen(7, 3, shotX, shotY, bulletArgs);
                stats[24] = 0;
                ++GameWorld.shotCount;
                bullet.owner = this;
                bullet.update();
            } else if (stats[5] == 8 && (frameIndex == 0 || frameIndex == 1 || frameIndex == 2) && canClimbTile(8)) {
                if (frameIndex == 0) {
                    spawnAttachments(0);
                }
                if (frameIndex == 0) {
                    GameWorld.playSound(17);
                }
                nextState = 0;
                int shotY;
                if (!crouched) {
                    shotY = (posY >> 8) - 38 + 7;
                } else shotY = (posY >> 8) - 26 + 7;
                int shotX = posX >> 8;
                if (action != 109) {
                    shotX += (flags & 1) != 0 ? -20 : 20;
                } else shotX += (flags & 1) != 0 ? 20 : -20;
                GameScreen shell = new GameScreen(17, -1, shotX, shotY, new int[]{posY + 1792});
                shell.flags |= flags & 0x1;
                if (action == 109) {
                    shotX = (posX >> 8) + ((flags & 1) != 0 ? 24 : -24);
                } else shotX = (posX >> 8) + ((flags & 1) != 0 ? -24 : 24);
                shotX = findSafeLandingColumn(shotX, shotY);
                int[] bulletArgs = new int[]{(flags & 1) != 0 ? -4096 : 4096, 0, 0, 0, 0, 0, 0};
                if (action == 109) {
                    bulletArgs[0] = (flags & 1) != 0 ? 4096 : -4096;
                    ++prjCount;
                }
                // bulletArgs[4] is 11 for modes 8 and 16 and 0 for modes 1 and 2.
                bulletArgs[4] = 11;
                GameScreen bullet = new GameScreen(7, 3, shotX, shotY, bulletArgs);
                if (frameIndex == 2) {
                    stats[24] = 0;
                }
                ++GameWorld.shotCount;
                decrementCounter(8, 1);
                bullet.owner = this;
                bullet.update();
            } else if (stats[5] == 16 && (frameIndex == 0 || frameIndex == 0 || frameIndex == 1 || frameIndex == 2 || frameIndex == 3) && canClimbTile(16)) {
                if (frameIndex == 0) {
                    GameWorld.playSound(17);
                }
                nextState = 0;
                int shotY;
                if (!crouched) {
                    shotY = (posY >> 8) - 40 + 7;
                } else shotY = (posY >> 8) - 26 + 7;
                int shotX;
                int shellX = shotX = posX >> 8;
                if (action != 112) {
                    if (frameIndex == 0) {
                        if (action == 112) {
                            shotX += (flags & 1) != 0 ? -50 : 50;
                        } else {
                            shotX += (flags & 1) != 0 ? -46 : 46;
                        }
                        spawnAttachments(0);
                        // Outside state 112, a burst takes 1, 2, 2, 1 from the counter over frames
                        // 0 to 3, six in all.
                        decrementCounter(8, 1);
                    } else if (frameIndex == 1) {
                        // Frames 1 to 3 aim 5 pixels lower. Frame 1 also fires toward the opposite
                        // side.
                        shotY += 5;
                        if (action == 112) {
                            shotX += (flags & 1) != 0 ? -50 : 50;
                        } else shotX += (flags & 1) != 0 ? 46 : -46;
                        decrementCounter(8, 2);
                    } else if (frameIndex == 2) {
                        shotY += 5;
                        if (action == 112) {
                            shotX += (flags & 1) != 0 ? -50 : 50;
                        } else shotX += (flags & 1) != 0 ? -46 : 46;
                        decrementCounter(8, 2);
                    } else if (frameIndex == 3) {
                        shotY += 5;
                        if (action == 112) {
                            shotX += (flags & 1) != 0 ? -50 : 50;
                        } else shotX += (flags & 1) != 0 ? -46 : 46;
                        decrementCounter(8, 1);
                        stats[24] = 0;
                        GameWorld.redrawFlags |= -65536;
                    }
                } else if (frameIndex != 3) {
                    // Fire one bullet to each side
                    int rightX = (posX >> 8) + 10;
                    int[] rightArgs = new int[]{4096, 0, 0, 0, 0, 0, 0};
                    rightArgs[4] = 11;
                    int rightLandX = findSafeLandingColumn(rightX, shotY);
                    GameScreen rightBullet = new GameScreen(7, 3, rightLandX, shotY, rightArgs);
                    ++GameWorld.shotCount;
                    rightBullet.owner = this;
                    rightBullet.update();
                    int leftX = (posX >> 8) - 10;
                    int[] leftArgs = new int[]{-4096, 0, 0, 0, 0, 0, 0};
                    leftArgs[4] = 11;
                    shotX = findSafeLandingColumn(leftX, shotY);
                    GameScreen leftBullet = new GameScreen(7, 3, shotX, shotY, leftArgs);
                    ++GameWorld.shotCount;
                    leftBullet.owner = this;
                    leftBullet.update();
                    decrementCounter(8, 2);
                    if (frameIndex == 2) {
                        stats[24] = 0;
                        GameWorld.redrawFlags |= -65536;
                    }
                }
                if (action != 112) {
                    shotX = (posX >> 8) + ((flags & 1) != 0 ? -24 : 24);
                }
                int landX = findSafeLandingColumn(shotX, shotY);
                int[] bulletArgs = new int[]{(flags & 1) != 0 ? -4096 : 4096, 0, 0, 0, 0, 0, 0};
                bulletArgs[4] = 11;
                if (action != 112) {
                    GameScreen bullet = new GameScreen(7, 3, landX, shotY, bulletArgs);
                    ++GameWorld.shotCount;
                    bullet.owner = this;
                    bullet.update();
                    // Frames 1 and 2 add a second bullet 5 pixels higher, at the frame-0 height.
                    // That is why those frames take 2 from the counter.
                    if (frameIndex == 1 || frameIndex == 2) {
                        bullet = new GameScreen(7, 3, landX, shotY - 5, bulletArgs);
                        ++GameWorld.shotCount;
                        bullet.owner = this;
                        bullet.update();
                    }
                }
                int[] shellArgs = new int[]{posY + 1792};
                if (action != 112) {
                    shellX += (flags & 1) != 0 ? -20 : 20;
                } else if (frameIndex != 3) {
                    // State 112 ejects shells 30 pixels right and 30 pixels left of posX.
                    shellX += 30;
                    new GameScreen(17, -1, shellX, shotY, shellArgs);
                    shellX -= 60;
                    GameScreen sideShell = new GameScreen(17, -1, shellX, shotY, shellArgs);
                    sideShell.flags |= flags & 0x1;
                }
                GameScreen shell = new GameScreen(17, -1, shellX, shotY, shellArgs);
                shell.flags |= flags & 0x1;
            } else if (stats[5] == 2 && (frameIndex == 0 || frameIndex == 3)) {
                GameWorld.playSound(15);
                nextState = 0;
                int shotY;
                if (!crouched) {
                    shotY = (posY >> 8) - 38 + 7;
                } else shotY = (posY >> 8) - 26 + 7;
                int shotX = posX >> 8;
                int baseX = shotX;
                if (frameIndex == 0) {
                    if (action == 80) {
                        shotX = baseX + ((flags & 1) != 0 ? -50 : 50);
                    } else shotX = baseX + ((flags & 1) != 0 ? -46 : 46);
                    spawnAttachments(0);
                    decrementCounter(2, 1);
                } else if (frameIndex == 3) {
                    if (action == 80) {
                        shotX = baseX + ((flags & 1) != 0 ? -50 : 50);
                    } else shotX = baseX + ((flags & 1) != 0 ? 46 : -46);
                    spawnAttachments(0);
                    decrementCounter(2, 1);
                    stats[24] = 0;
                    GameWorld.redrawFlags |= -65536;
                }
                if (frameIndex == 0 && action == 80) {
                    // The two 50-pixel steps cancel, so in state 80 frame 0 the bullet starts at
                    // posX itself. Every other case starts 24 pixels ahead.
                    shotX = (flags & 1) != 0 ? shotX + 50 : shotX - 50;
                } else shotX = (posX >> 8) + ((flags & 1) != 0 ? -24 : 24);
                shotX = findSafeLandingColumn(shotX, shotY);
                int[] bulletArgs = new int[]{(flags & 1) != 0 ? -4096 : 4096, 0, 0, 0, 0, 0, 0};
                // In state 80, frame 0 fires backwards and frame 3 fires forwards. Both count
                // toward prjCount.
                if (action == 80) {
                    if (frameIndex == 3) {
                        bulletArgs[0] = (flags & 1) != 0 ? -4096 : 4096;
                        ++prjCount;
                    } else if (frameIndex == 0) {
                        bulletArgs[0] = (flags & 1) != 0 ? 4096 : -4096;
                        ++prjCount;
                    }
                }
                bulletArgs[4] = 0;
                GameScreen bullet = new GameScreen(7, 3, shotX, shotY, bulletArgs);
                ++GameWorld.shotCount;
                bullet.owner = this;
                bullet.update();
                int shellX = baseX;
                if (frameIndex == 0) {
                    if (action == 80) {
                        shellX = baseX + ((flags & 1) != 0 ? 30 : -30);
                    } else shellX = baseX + ((flags & 1) != 0 ? -20 : 20);
                } else if (frameIndex == 3) {
                    if (action == 80) {
                        shellX = baseX + ((flags & 1) != 0 ? -30 : 30);
                    } else shellX = baseX + ((flags & 1) != 0 ? -20 : 20);
                }
                GameScreen shell = new GameScreen(17, -1, shellX, shotY, new int[]{posY + 1792});
                shell.flags |= flags & 0x1;
            } else if (frameIndex == 0 && combo == 0 && stats[5] == 4 && action != 120) {
                spawnAttachments(0);
                GameWorld.playSound(16);
                GameWorld.shakeScreen(8, 8);
                decrementCounter(4, 1);
                GameWorld.redrawFlags |= -65536;
                nextState = 0;
                int blastY = posY >> 8;
                int blastX = posX >> 8;
                if (crouched) {
                    blastY -= 12;
                    if ((flags & 1) == 0) {
                        blastX += 21;
                    } else blastX -= 21;
                } else if (action != 106 && action != 120) {
                    blastY -= 23;
                    if ((flags & 1) == 0) {
                        blastX += 20;
                    } else blastX -= 20;
                } else {
                    blastY -= 33;
                    blastX += (flags & 1) != 0 ? 45 : -45;
                }
                GameScreen blast = new GameScreen(87, 7, blastX, blastY, new int[0]);
                if ((flags & 1) != 0) {
                    blast.flags |= 1;
                }
                // In states 106 and 120 the blast sits behind, so its facing bit is flipped to
                // match.
                if (action == 106 || action == 120) {
                    blast.flags ^= 1;
                }
                stats[24] = 0;
                // cooldown, set per mode in startAttack, is cleared once the blast goes off.
                cooldown = 0;
            }
        }
        // This runs whether or not an action was pending. At the last frame the mode may revert,
        // and state returns to 1.
        if (isAtLastFrame()) {
            resetActionState();
            state = 1;
        }
    }

    /**
     * When the current mode's counter is used up, stats[5] reverts to mode 1 and the upper
     * 16 bits of redrawFlags are set. Counters: mode 32 uses stats[14], 4 uses [13], 8 and
     * 16 share [35], 2 uses [43].
     */
    private void resetActionState() {
        if (stats[5] == 32 && stats[14] <= 0) {
            stats[5] = 1;
            GameWorld.redrawFlags |= -65536;
        } else if (stats[5] == 4 && stats[13] <= 0) {
            // Stages 2, 5, 8 and 12 use ANIM_TABLE[53]; all other stages use ANIM_TABLE[51].
            if (GameWorld.stageId != 2 && GameWorld.stageId != 5 && GameWorld.stageId != 8 && GameWorld.stageId != 12) {
                GameWorld.ANIM_TABLE[51].activeMap = 0;
            } else GameWorld.ANIM_TABLE[53].activeMap = 0;
            stats[5] = 1;
            GameWorld.redrawFlags |= -65536;
        } else if ((stats[5] == 8 || stats[5] == 16) && stats[35] <= 0) {
            if (GameWorld.stageId != 2 && GameWorld.stageId != 5 && GameWorld.stageId != 8 && GameWorld.stageId != 12) {
                GameWorld.ANIM_TABLE[51].activeMap = 0;
            } else GameWorld.ANIM_TABLE[53].activeMap = 0;
            stats[6] &= ~8;
            stats[6] &= ~0x10;
            stats[5] = 1;
            GameWorld.redrawFlags |= -65536;
        } else if (stats[5] == 2 && stats[43] <= 0) {
            // -3 clears bit 1 (value 2) of stats[6].
            stats[6] &= -3;
            stats[5] = 1;
            GameWorld.redrawFlags |= -65536;
        }
    }

    private void dispatchAction() {
        // States 55 and 57 replay until their last frame, and keys are not processed meanwhile.
        if ((action == 55 || action == 57) && !isAtLastFrame()) {
            setState(action);
        } else {
            // The crouch bit picks the idle-state update over the animation-state update.
            if ((flags & 0x20000) == 0) {
                updateAnimState();
            } else {
                updateIdleState();
            }
            processKeys();
        }
    }

    private void resetTargetState() {
        // Only kind 18954 records posY into stats[3] and zeroes stats[41]. child is
        // cleared for every kind.
        if (kind == 18954) {
            stats[3] = posY;
            stats[41] = 0;
        }
        if (child != null) {
            child = null;
        }
    }
  
  private void updateAnimState()
  {
    if (this.action == 12)
    {
      // Transient actions map to a hold action with a 20-frame cooldown: 12 and 107 to 11, 75 and
      // 110 to 74, 99 to 98, 139 to 138.
      setState(11);
      this.cooldown = 20;
    }
    else if (this.action == 75)
    {
      setState(74);
      this.cooldown = 20;
    }
    else if (this.action == 99)
    {
      setState(98);
      this.cooldown = 20;
    }
    else if (this.action == 107)
    {
      setState(11);
      this.cooldown = 20;
    }
    else if (this.action == 110)
    {
      setState(74);
      this.cooldown = 20;
    }
    else if (this.action == 139)
    {
      setState(138);
      this.cooldown = 20;
    }
    else if ((this.cooldown <= 0) && (this.action != 60) && (this.action != 70) && (this.action != 61) && (this.action != 119) && (this.action != 109) && (this.action != 112) && (this.action != 106) && (this.action != 120) && (this.action != 79) && (this.action != 81) && (this.action != 80) && (this.action != 118)) {
      resetToIdle();
    }
    if (this.action == 119)
    {
      // counter is static and shared by every instance. At the threshold it moves the player, not
      // this instance, to action 70, and clears the count for all.
      if (counter >= 3)
      {
        player.setState(70);
        counter = 0;
        this.flags ^= 0x1;
      }
      else
      {
        setState(60);
        this.cooldown = 12;
      }
    }
    if (this.action == 61)
    {
      if (counter >= 3)
      {
        player.setState(70);
        counter = 0;
        this.flags ^= 0x1;
      }
      else
      {
        setState(60);
        this.cooldown = 12;
      }
    }
    if (this.action == 109)
    {
      if (counter >= 9)
      {
        player.setState(70);
        counter = 0;
        this.flags ^= 0x1;
      }
      else
      {
        setState(60);
        this.cooldown = 12;
      }
    }
    if ((this.action == 106) || (this.action == 120))
    {
      if (counter >= 3)
      {
        player.setState(70);
        counter = 0;
        this.flags ^= 0x1;
      }
      else
      {
        setState(60);
        this.cooldown = 12;
      }
    }
    if (this.action == 112)
    {
      if (counter >= 9)
      {
        player.setState(81);
        counter = 0;
        this.flags ^= 0x1;
      }
      else
      {
        setState(79);
        this.cooldown = 12;
      }
    }
    if (this.action == 80)
    {
      if (counter >= 3)
      {
        player.setState(81);
        counter = 0;
        this.flags ^= 0x1;
      }
      else
      {
        setState(79);
        this.cooldown = 12;
      }
    }
    if ((this.action == 59) && (isAtLastFrame()))
    {
      setState(60);
      this.cooldown = 12;
    }
    if ((this.action == 78) && (isAtLastFrame()))
    {
      setState(79);
      this.cooldown = 12;
    }
    if ((this.action == 70) && (isAtLastFrame()))
    {
      setState(11);
      this.cooldown = 20;
    }
    if ((this.action == 81) && (isAtLastFrame()))
    {
      setState(74);
      this.cooldown = 20;
    }
    if ((this.action == 69) && (isAtLastFrame()))
    {
      setState(11);
      this.cooldown = 20;
      this.flags ^= 0x1;
    }
    if ((this.action == 82) && (isAtLastFrame()))
    {
      setState(74);
      this.cooldown = 20;
      this.flags ^= 0x1;
    }
    // These tests read this.action again after the branches above may have called setState.
    // Reordering them changes which transition wins in a frame.
    if ((this.action == 61) || (this.action == 119) || (this.action == 109) || (this.action == 106) || (this.action == 120))
    {
      setState(60);
      this.cooldown = 12;
    }
    else if ((this.cooldown <= 0) && (this.action == 60))
    {
      setState(70);
    }
    // The return skips the 79 to 81 check below for this call.
    if (this.action == 80)
    {
      setState(79);
      this.cooldown = 12;
      return;
    }
    if ((this.cooldown <= 0) && (this.action == 79)) {
      setState(81);
    }
  }
  
  private void updateIdleState()
  {
    // The other set maps the same way: 14 and 108 to 13, 77 and 111 to 76, 101 to 100, 141 to 140.
    // Each returns early, so the cooldown test below is skipped.
    if (this.action == 14)
    {
      setState(13);
      this.cooldown = 20;
      return;
    }
    if (this.action == 77)
    {
      setState(76);
      this.cooldown = 20;
      return;
    }
    if (this.action == 101)
    {
      setState(100);
      this.cooldown = 20;
      return;
    }
    if (this.action == 108)
    {
      setState(13);
      this.cooldown = 20;
      return;
    }
    if (this.action == 111)
    {
      setState(76);
      this.cooldown = 20;
      return;
    }
    if (this.action == 141)
    {
      setState(140);
      this.cooldown = 20;
      return;
    }
    if (this.cooldown <= 0) {
      resetToIdle();
    }
  }
  
  private void updateFrame()
  {
    // A handled walk ends the frame before any animation or input update.
    if (updateWalk(true)) {
      return;
    }
    // A stats[52] above 48 forces action 118 once the current animation ends. The counter is
    // cleared both on entering 118 and when 118 finishes.
    if ((this.stats[52] > 48) && (isAtLastFrame()) && (this.action != 118))
    {
      setState(118);
      this.stats[52] = 0;
    }
    else if ((this.action == 118) && (isAtLastFrame()))
    {
      resetToIdle();
      this.stats[52] = 0;
    }
    // Losing footing with bit 0x20000 clear triggers an edge align. The bit is set only when no
    // pit lies ahead.
    if (((this.flags & 0x20000) == 0) && (!canStand(true)))
    {
      alignToEdge();
      if (!isPitAhead()) {
        this.flags |= 0x20000;
      }
    }
    // Bit 0x20000 selects the action set. When clear, updateAnimState runs and resetToIdle picks 0
    // or 142. When set, updateIdleState runs and resetToIdle picks 2 or 140.
    if ((this.flags & 0x20000) == 0) {
      updateAnimState();
    } else {
      updateIdleState();
    }
    processInputFull();
  }
  
  private boolean processKeys()
  {
    boolean inAir = (this.flags & 0x20000) != 0;
    // Only the action key reads keysPressed; every other key reads keysHeld.
    boolean actionKey = (GameWorld.keysPressed & 0x4020) != 0;
    boolean weaponKey = (GameWorld.keysHeld & GameWorld.KEY_WEAPON) != 0;
    boolean sideKey = (GameWorld.keysHeld & 0x404) != 0;
    boolean jumpKey = (GameWorld.keysHeld & 0x900) != 0;
    boolean altHeld = isAltFireHeld();
    boolean fireHeld = isFireHeld();
    boolean sideKeyAlt = (GameWorld.keysHeld & 0x404) != 0;
    // Bit 0x1 of flags is the facing. With it clear, key 0x8 walks forward and 0x2 walks back;
    // with it set, the two keys swap roles.
    boolean walkForward = ((GameWorld.keysHeld & 0x8) != 0) && ((this.flags & 0x1) == 0) || ((GameWorld.keysHeld & 0x2) != 0) && ((this.flags & 0x1) != 0);
    boolean walkBack = ((GameWorld.keysHeld & 0x8) != 0) && ((this.flags & 0x1) != 0) || ((GameWorld.keysHeld & 0x2) != 0) && ((this.flags & 0x1) == 0);
    boolean forwardPressed = checkDirectionFlags(GameWorld.keysHeld, this.flags);
    boolean backPressed = checkDirectionFlags(GameWorld.keysHeld, this.flags ^ 0x1);
    // In these hold actions, fire or alt fire keeps the cooldown at 20. Any movement input zeroes
    // it, so the next update can leave the hold.
    if ((this.action == 98) || (this.action == 138) || (this.action == 11) || (this.action == 74))
    {
      if ((altHeld) || (fireHeld)) {
        this.cooldown = 20;
      } else if ((inAir) || (sideKey) || (jumpKey) || (sideKeyAlt) || (walkBack) || (forwardPressed) || (backPressed)) {
        this.cooldown = 0;
      }
    }
    else if ((this.action == 100) || (this.action == 140) || (this.action == 13) || (this.action == 76)) {
      if ((altHeld) || (fireHeld)) {
        this.cooldown = 20;
      } else if ((sideKey) || (jumpKey) || (sideKeyAlt) || (walkBack) || (forwardPressed) || (backPressed)) {
        this.cooldown = 0;
      }
    }
    if (actionKey)
    {
      // The action key is accepted once the cooldown has run out, or at any time in the listed
      // actions. Hold actions get their cooldown zeroed first.
      if ((this.cooldown <= 0) || (this.action == 11) || (this.action == 13) || (this.action == 60) || (this.action == 100) || (this.action == 98) || (this.action == 74) || (this.action == 76) || (this.action == 79) || (this.action == 138) || (this.action == 140))
      {
        if ((this.action == 11) || (this.action == 13) || (this.action == 100) || (this.action == 98) || (this.action == 74) || (this.action == 76) || (this.action == 138) || (this.action == 140)) {
          this.cooldown = 0;
        }
        startAttack();
        return true;
      }
    }
    else if (weaponKey)
    {
      if (cycleWeapon()) {
        return true;
      }
    }
    else
    {
      if (forwardPressed)
      {
        this.flags |= 0x20000;
        // Inside the child's zone the move becomes state 8. Outside it, the target is reset and a
        // walk is tried.
        if (!isOnPlatform(this, this.child))
        {
          resetTargetState();
          updateWalk(isAtLastFrame());
          return true;
        }
        this.state = 8;
        return true;
      }
      if (backPressed)
      {
        this.flags ^= 0x1;
        this.flags |= 0x20000;
        if (!isOnPlatform(this, this.child))
        {
          resetTargetState();
          updateWalk(isAtLastFrame());
          return true;
        }
        this.state = 8;
        return true;
      }
      if (fireHeld)
      {
        // Fire advances a strike chain: 11 to 59, 60 to 69, 74 to 78, 79 to 82. Any other action
        // turns the entity around and clears stats[36].
        if (this.action == 11) {
          player.setState(59);
        } else if (this.action == 60) {
          player.setState(69);
        } else if (this.action == 74) {
          player.setState(78);
        } else if (this.action == 79) {
          player.setState(82);
        } else {
          this.flags ^= 0x1;
          this.stats[36] = 0;
        }
        return true;
      }
      if (!inAir) {
        if ((sideKeyAlt) || (walkBack) || (walkForward))
        {
          if (walkBack) {
            this.flags ^= 0x1;
          }
          seekTarget();
          resetTargetState();
        }
        else if (jumpKey)
        {
          if (tryCollectItem(2)) {
            return true;
          }
          this.flags |= 0x20000;
          this.state = 1;
          resetToIdle();
          return true;
        }
        else if (altHeld)
        {
          if (this.action == 60)
          {
            setState(70);
            return true;
          }
          if (this.action == 79)
          {
            setState(81);
            return true;
          }
          if (this.action == 11) {
            this.cooldown = 0;
          }
          if (this.action == 74) {
            this.cooldown = 0;
          }
          // State 5 then plays stats[11] through handleAction, which runs the wall probe for
          // action 4.
          this.state = 5;
          this.stats[11] = 4;
          this.subState = 0;
          return true;
        }
      }
      else if (sideKey)
      {
        if (canStand(true))
        {
          this.flags &= 0xFFFDFFFF;
          resetToIdle();
          this.state = 1;
          return true;
        }
      }
      else if (sideKeyAlt)
      {
        if (canStand(true))
        {
          this.flags &= 0xFFFDFFFF;
          seekTarget();
          resetTargetState();
          return true;
        }
      }
      else if (walkForward)
      {
        if (this.stats[26] == 1) {
          return true;
        }
        if (canStand(true))
        {
          this.flags &= 0xFFFDFFFF;
          seekTarget();
          resetTargetState();
          return true;
        }
      }
      else if (walkBack)
      {
        if (this.stats[26] == 1) {
          return true;
        }
        if (canStand(true))
        {
          this.flags &= 0xFFFDFFFF;
          this.flags ^= 0x1;
          seekTarget();
          resetTargetState();
          return true;
        }
      }
      else if (jumpKey)
      {
        if (tryCollectItem(2)) {
          return true;
        }
        if (trySnapToPortal()) {
          return true;
        }
        if (this.state == 1)
        {
          this.state = 8;
          return true;
        }
        if (this.state == 15)
        {
          this.flags |= 0x20000;
          this.state = 1;
          resetToIdle();
          return true;
        }
      }
      else if (altHeld)
      {
        if (this.action == 13) {
          this.cooldown = 0;
        }
        if (this.state == 1) {
          return true;
        }
        return true;
      }
    }
    return false;
  }
  
  private void moveAside()
  {
    if (isAltFireHeld())
    {
      resetTargetState();
      // Each call moves 10 units (10/4096 of a tile) toward the facing while alt fire is held.
      this.posX += ((this.flags & 0x1) == 0 ? 10 : -10);
      this.state = 4;
    }
    if (isAtLastFrame())
    {
      this.state = 1;
      resetToIdle();
    }
  }
  
  private boolean processInputFull()
  {
    boolean inAir = (this.flags & 0x20000) != 0;
    boolean actionKey = (GameWorld.keysPressed & 0x4020) != 0;
    boolean weaponKey = (GameWorld.keysHeld & GameWorld.KEY_WEAPON) != 0;
    boolean sideKey = (GameWorld.keysHeld & 0x404) != 0;
    boolean jumpKey = (GameWorld.keysHeld & 0x900) != 0;
    boolean altHeld = isAltFireHeld();
    boolean fireHeld = isFireHeld();
    boolean forwardHeld = hasFlagMatch(GameWorld.keysHeld, this.flags);
    boolean backHeld = hasFlagMatch(GameWorld.keysHeld, this.flags ^ 0x1);
    boolean forwardPressed = checkDirectionFlags(GameWorld.keysHeld, this.flags);
    boolean backPressed = checkDirectionFlags(GameWorld.keysHeld, this.flags ^ 0x1);
    if ((this.action == 98) || (this.action == 138) || (this.action == 11) || (this.action == 74))
    {
      if ((altHeld) || (fireHeld)) {
        this.cooldown = 20;
      } else if ((inAir) || (sideKey) || (jumpKey) || (forwardHeld) || (backHeld) || (forwardPressed) || (backPressed)) {
        this.cooldown = 0;
      }
    }
    else if ((this.action == 100) || (this.action == 140) || (this.action == 13) || (this.action == 76)) {
      if ((altHeld) || (fireHeld)) {
        this.cooldown = 20;
      } else if ((sideKey) || (jumpKey) || (forwardHeld) || (backHeld) || (forwardPressed) || (backPressed)) {
        this.cooldown = 0;
      }
    }
    if (actionKey)
    {
      if ((this.cooldown <= 0) || (this.action == 0) || (this.action == 142) || (this.action == 140) || (this.action == 2) || (this.action == 11) || (this.action == 13) || (this.action == 60) || (this.action == 100) || (this.action == 98) || (this.action == 74) || (this.action == 76) || (this.action == 79) || (this.action == 138) || (this.action == 140))
      {
        if ((this.action == 0) || (this.action == 2) || (this.action == 142) || (this.action == 140) || (this.action == 11) || (this.action == 13) || (this.action == 100) || (this.action == 98) || (this.action == 74) || (this.action == 76) || (this.action == 138) || (this.action == 140)) {
          this.cooldown = 0;
        }
        startAttack();
        return true;
      }
    }
    else if (weaponKey)
    {
      if (cycleWeapon()) {
        return true;
      }
    }
    else if (forwardPressed)
    {
      this.flags |= 0x20000;
      // stats[26], stats[31] and stats[32] are checked in this order, so the first one equal to 1
      // decides. When their flag is 1, stats[67] and stats[74] must be valid indexes into the grab
      // and ride targets.
      if (this.stats[26] == 1)
      {
        if (isTargetOutOfReach()) {
          this.state = 8;
        }
        return true;
      }
      if (this.stats[31] == 1)
      {
        if (isBeyondReach(GameWorld.anchorObjects[this.stats[67]])) {
          this.state = 8;
        }
        return true;
      }
      if (this.stats[32] == 1)
      {
        if (isBeyondReach(GameWorld.rideTargets[this.stats[74]])) {
          this.state = 8;
        }
        return true;
      }
      if (tryWallStep()) {
        return true;
      }
      if (updateWalk(isAtLastFrame())) {
        return true;
      }
      if ((this.stats[32] == 0) && (this.stats[31] == 0) && (this.stats[26] == 0) && (isPathClear()))
      {
        this.state = 8;
        return true;
      }
    }
    else if (backPressed)
    {
      this.flags ^= 0x1;
      this.flags |= 0x20000;
      if (this.stats[26] == 1)
      {
        if (isTargetOutOfReach()) {
          this.state = 8;
        }
        return true;
      }
      if (this.stats[31] == 1)
      {
        if (isBeyondReach(GameWorld.anchorObjects[this.stats[67]])) {
          this.state = 8;
        }
        return true;
      }
      if (this.stats[32] == 1)
      {
        if (isBeyondReach(GameWorld.rideTargets[this.stats[74]])) {
          this.state = 8;
        }
        return true;
      }
      if (tryWallStep()) {
        return true;
      }
      if (updateWalk(isAtLastFrame())) {
        return true;
      }
      if ((this.stats[32] == 0) && (this.stats[31] == 0) && (this.stats[26] == 0) && (isPathClear()))
      {
        this.state = 8;
        return true;
      }
    }
    else
    {
      if (fireHeld)
      {
        if (this.action == 11) {
          player.setState(59);
        } else if (this.action == 60) {
          player.setState(69);
        } else if (this.action == 74) {
          player.setState(78);
        } else if (this.action == 79) {
          player.setState(82);
        } else if (this.action == 98) {
          player.setState(59);
        } else {
          this.flags ^= 0x1;
          // When turning around, only action 118 is cut short to idle.
          if (this.action == 118) {
            resetToIdle();
          }
          this.stats[36] = 0;
        }
        return true;
      }
      if (!inAir) {
        if (forwardHeld)
        {
          if (tryCollectItem(1)) {
            return true;
          }
          seekTarget();
          return true;
        }
        if (backHeld)
        {
          this.flags ^= 0x1;
          seekTarget();
          return true;
        }
        if (jumpKey)
        {
          if (tryCollectItem(2)) {
            return true;
          }
          this.flags |= 0x20000;
          this.state = 1;
          resetToIdle();
          return true;
        }
        if (altHeld)
        {
          if (this.action == 60)
          {
            setState(70);
            return true;
          }
          if (this.action == 79)
          {
            setState(81);
            return true;
          }
          if (this.action == 11) {
            this.cooldown = 0;
          }
          if (this.action == 74) {
            this.cooldown = 0;
          }
          this.state = 5;
          this.stats[11] = 4;
          this.subState = 0;
          return true;
        }
      }
      else if (sideKey)
      {
        if (canStand(true))
        {
          this.flags &= 0xFFFDFFFF;
          resetToIdle();
          this.state = 1;
          return true;
        }
      }
      else if (forwardHeld)
      {
        if (canStand(true))
        {
          this.flags &= 0xFFFDFFFF;
          seekTarget();
          return true;
        }
      }
      else if (backHeld)
      {
        if (this.stats[26] == 1) {
          return true;
        }
        if (canStand(true))
        {
          this.flags &= 0xFFFDFFFF;
          this.flags ^= 0x1;
          seekTarget();
          return true;
        }
      }
      else if (jumpKey)
      {
        if (tryCollectItem(2)) {
          return true;
        }
        if (trySnapToPortal()) {
          return true;
        }
        if (this.state == 1)
        {
          if ((this.stats[32] == 0) && (this.stats[31] == 0) && (this.stats[26] == 0) && (isPathClear()))
          {
            this.state = 8;
            return true;
          }
          if (this.stats[26] == 1)
          {
            if (isTargetOutOfReach()) {
              this.state = 8;
            }
            return true;
          }
          if (this.stats[31] == 1)
          {
            if (isBeyondReach(GameWorld.anchorObjects[this.stats[67]])) {
              this.state = 8;
            }
            return true;
          }
          if (this.stats[32] == 1)
          {
            if (isBeyondReach(GameWorld.rideTargets[this.stats[74]])) {
              this.state = 8;
            }
            return true;
          }
        }
        if (this.state == 15)
        {
          this.flags |= 0x20000;
          this.state = 1;
          resetToIdle();
          return true;
        }
      }
      else if (altHeld)
      {
        if (this.action == 13) {
          this.cooldown = 0;
        }
        this.state = 8;
        return true;
      }
    }
    return false;
  }
  
  // Snaps onto a portal tile right below, when no other state blocks it.
  private boolean trySnapToPortal()
  {
    // Positions are fixed point with 4096 units per tile. Adding 2048 (half a tile) before the
    // shift rounds to the nearest tile, so posX 10240 gives (10240 + 2048) >> 12 = 3.
    int tileX = this.posX + 2048 >> 12;
    int tileY = this.posY >> 12;
    // Snapping happens only while dialog, menu and transition states are all zero.
    if ((GameWorld.pauseTimer == 0) && (GameWorld.fadeTimer == 0) && (GameWorld.messageTimer == 0))
    {
      if (isPortalTile(getTileAt(tileX, tileY + 1)))
      {
        this.posX = (tileX << 12) + 2048;
        setAction(26, 12);
        return true;
      }
      if (isPortalTile(getTileAt(tileX - 1, tileY + 1)))
      {
        // (tileX << 12) - 2048 is the centre of tile tileX - 1, which matches the portal found to
        // the left. The branch above centres on tileX itself.
        this.posX = (tileX << 12) - 2048;
        setAction(26, 12);
        return true;
      }
    }
    return false;
  }
  
  private void playStepAnim(int anim)
  {
    // anim 1 maps to action 32, and each higher anim to the next action.
    setAction(32 + anim - 1, 1);
  }
  
  private void startFallAnim(int anim)
  {
    // anim 4 maps to action 27. Bit 0x20000 is also cleared.
    setAction(27 + anim - 4, 10);
    this.flags &= 0xFFFDFFFF;
  }
  
  // True when no entity stands between the player and the other one.
  private static boolean isPathClear(GameScreen other)
  {
    int left;
    int right;
    // The scan runs from the player's x to the far edge of other: bounds[2] when other is to the
    // right, bounds[0] when it is to the left. Equal x returns true at once.
    if (player.posX < other.posX)
    {
      left = player.posX;
      right = other.bounds[2];
    }
    else
    {
      if (player.posX <= other.posX) {
        return true;
      }
      right = player.posX;
      left = other.bounds[0];
    }
    for (int i = 0; i < GameWorld.doorCount; i++)
    {
      GameScreen entity;
      // The range is inclusive, and only x is compared. Any listed entity inside it blocks the
      // path.
      if (((entity = GameWorld.doors[i]).posX >= left) && (entity.posX <= right)) {
        return false;
      }
    }
    return true;
  }
  
  // Checks the three tiles ahead for a wall and the tile ahead below for a drop.
  private int tryStepUp()
  {
    int tileX;
    int targetX;
    // With facing bit 0 clear, the probe looks one tile to the right. With it set, the probe looks
    // two tiles to the left of the rounded tile.
    targetX = (tileX = this.posX + 2048 >> 12) + ((this.flags & 0x1) == 0 ? 1 : -2);
    int tileY = this.posY >> 12;
    int wallMask = 0;
    // Bit n of wallMask marks a wall n rows above the feet row, for rows 0 to 2. Below, only zero
    // versus non-zero is used.
    for (int row = 0; row < 3; row++) {
      if (isWallTile(getTileAt(targetX, tileY - row))) {
        wallMask |= 1 << row;
      }
    }
    if (wallMask == 0)
    {
      if ((!isBlockingTile(getTileAt(targetX, tileY + 1))) && (this.stats[7] != 1))
      {
        // The edge wait runs only in state 5 or 8 with no key held or pressed. Any input returns 0
        // and leaves stats[12] unchanged.
        if (((this.state != 5) && (this.state != 8)) || (GameWorld.keysHeld != 0) || (GameWorld.keysPressed != 0)) {
          return 0;
        }
        // stats[12] counts frames spent waiting at a drop. After 10 of them the entity snaps back
        // to its tile, then either lands on a portal or has 0x2000000 cleared.
        if (this.stats[12] < 10)
        {
          setState(90);
          this.stats[11] = 90;
          this.state = 5;
          this.stats[12] += 1;
        }
        else
        {
          this.stats[12] = 0;
          this.posX = (tileX << 12);
          if (!trySnapToPortal()) {
            this.flags &= 0xFDFFFFFF;
          }
        }
        return 1;
      }
      this.stats[12] = 0;
      return 0;
    }
    if (this.state == 8) {
      return 0;
    }
    this.posX = (tileX << 12);
    // When posY differs from stats[3], the wall bump ends the move and goes idle. Otherwise action
    // 90 plays.
    if (this.posY != this.stats[3])
    {
      this.state = 1;
      resetToIdle();
      this.flags &= 0xFDFFFFFF;
    }
    else
    {
      setAction(90, 1);
    }
    // 0 means nothing was done, 1 means the edge wait handled the frame, and 6 means a wall was
    // hit. The caller here only tests for non-zero.
    return 6;
  }
  
  /**
   * This is true only when the player's action is one of the listed hold or transient actions.
   */
  private static boolean isActionState()
  {
    if ((player.action != 13) && (player.action != 11) && (player.action != 98) && (player.action != 100) && (player.action != 74) && (player.action != 76) && (player.action != 12) && (player.action != 75) && (player.action != 99) && (player.action != 101) && (player.action != 99) && (player.action != 107) && (player.action != 101) && (player.action != 107) && (player.action != 108)) {
      return false;
    }
    return true;
  }
  
  private void handleMove()
  {
    if ((GameWorld.keysHeld & 0x4020) != 0)
    {
      startAttack();
      return;
    }
    // 0x2000000 (33554432) is set here and cleared in tryStepUp with the mask 0xFDFFFFFF.
    this.flags |= 33554432;
    // stats[11] holds the action to play in states 5 and 6. The alt-fire branches store 4 there,
    // and tryStepUp stores 90.
    setState(this.stats[11]);
    // Jump does not return, so the forward and alt checks below still run in the same frame.
    if ((GameWorld.keysHeld & 0x900) != 0)
    {
      this.flags |= 0x20000;
      this.state = 1;
      resetToIdle();
    }
    if (hasFlagMatch(GameWorld.keysHeld, this.flags))
    {
      seekTarget();
      resetTargetState();
      return;
    }
    if (isAltFireHeld())
    {
      this.state = 6;
      this.subState = 0;
      handleMoveAlt();
    }
    else if (isAtLastFrame())
    {
      this.state = 1;
      resetToIdle();
    }
    if (!isOnPlatform(this, this.child))
    {
      resetTargetState();
      updateWalk(isAtLastFrame());
    }
  }
  
  private void handleMoveAlt()
  {
    if ((GameWorld.keysHeld & 0x4020) != 0)
    {
      startAttack();
      return;
    }
    if (hasFlagMatch(GameWorld.keysHeld, this.flags))
    {
      seekTarget();
      resetTargetState();
      return;
    }
    if ((GameWorld.keysHeld & 0x900) != 0)
    {
      this.flags |= 0x20000;
      this.state = 1;
      resetToIdle();
    }
    // Unless the closing action 90 is playing, a stats[5] of 4 or 32 plays action 126 instead of
    // 6.
    if (this.action != 90) {
      if ((this.stats[5] == 4) || (this.stats[5] == 32)) {
        setState(126);
      } else {
        setState(6);
      }
    }
    // Releasing alt fire starts action 90; when it ends, the entity returns to idle in state 1.
    if (!isAltFireHeld()) {
      setState(90);
    }
    if ((this.action == 90) && (isAtLastFrame()))
    {
      resetToIdle();
      this.state = 1;
    }
    if (!isOnPlatform(this, this.child))
    {
      adjustLane();
      resetTargetState();
      updateWalk(isAtLastFrame());
    }
  }
  
  private void adjustLane()
  {
    // Equal pairs give no direction, so nothing moves.
    if ((this.child.stats[3] == this.child.stats[2]) || (this.child.stats[1] == this.child.stats[0])) {
      return;
    }
    int dir = this.flags & 0x1;
    // newDir is 0 when the child's stats[2] < stats[3], and a non-zero stats[22] inverts it. The
    // shift applies only when newDir equals the current facing.
    int newDir = this.child.stats[2] < this.child.stats[3] ? 0 : 1;
    if (this.stats[22] != 0) {
      newDir = newDir == 0 ? 1 : 0;
    }
    if (newDir == dir) {
      // 3328 units is 13/16 of a tile (3328 / 4096).
      this.posX += (dir == 0 ? 3328 : -3328);
    }
  }
  
  private void handleAction()
  {
    // Entering this state always clears the cooldown.
    if (this.cooldown != 0) {
      this.cooldown = 0;
    }
    if ((GameWorld.keysHeld & 0x4020) != 0)
    {
      startAttack();
      return;
    }
    setState(this.stats[11]);
    // Only action 4 runs the wall probe, so a stored stats[11] of 90 does not re-enter tryStepUp.
    if ((this.action == 4) && (tryStepUp() != 0)) {
      return;
    }
    if ((GameWorld.keysHeld & 0x900) != 0)
    {
      this.flags |= 0x20000;
      this.state = 1;
      resetToIdle();
    }
    if (checkDirectionFlags(GameWorld.keysHeld, this.flags))
    {
      this.flags |= 0x20000;
      if (this.stats[26] == 1)
      {
        if (isTargetOutOfReach()) {
          this.state = 8;
        }
        return;
      }
      if (this.stats[31] == 1)
      {
        if (isBeyondReach(GameWorld.anchorObjects[this.stats[67]])) {
          this.state = 8;
        }
        return;
      }
      if (this.stats[32] == 1)
      {
        if (isBeyondReach(GameWorld.rideTargets[this.stats[74]])) {
          this.state = 8;
        }
        return;
      }
      if (tryWallStep()) {
        return;
      }
      if (updateWalk(isAtLastFrame())) {
        return;
      }
      if ((this.stats[32] == 0) && (this.stats[31] == 0) && (this.stats[26] == 0) && (isPathClear()))
      {
        this.state = 8;
        return;
      }
    }
    if (hasFlagMatch(GameWorld.keysHeld, this.flags))
    {
      seekTarget();
      return;
    }
    if (updateWalk(isAtLastFrame())) {
      return;
    }
    if ((this.action != 90) && (isAltFireHeld()))
    {
      this.state = 6;
      this.subState = 0;
      updateState4();
    }
    else if (isAtLastFrame())
    {
      this.state = 1;
      resetToIdle();
    }
  }
  
  /**
   * This uses the same stats[5] test as resetToIdle.
   */
  public static boolean isRestState()
  {
    if ((player.stats[5] != 4) && (player.stats[5] != 32)) {
      return false;
    }
    return true;
  }
  
  /**
   * A stats[5] of 4 or 32 picks the 142/140 pair, otherwise 0/2. Bit 0x20000 picks the second
   * action of each pair.
   */
  public static void resetToIdle()
  {
    if ((player.stats[5] == 4) || (player.stats[5] == 32))
    {
      if ((player.flags & 0x20000) == 0) {
        player.setState(142);
      } else {
        player.setState(140);
      }
    }
    else if ((player.flags & 0x20000) == 0) {
      player.setState(0);
    } else {
      player.setState(2);
    }
  }

	private void updateState4() {
		if (cooldown != 0) {
			cooldown = 0;
		}


		if ((GameWorld.keysHeld & 0x4020) != 0) {
			startAttack();
			return;
		}
		if (hasFlagMatch(GameWorld.keysHeld, flags)) {
			seekTarget();

			return;
		}


		if ((GameWorld.keysHeld & 0x900) != 0) {
			flags |= 131072;
			state = 1;
			resetToIdle();
		}

		if (checkDirectionFlags(GameWorld.keysHeld, flags)) {
			flags |= 131072;

			if (stats[26] == 1) {
				if (isTargetOutOfReach()) {
					state = 8;
				}

				return;
			}
			if (stats[31] == 1) {
				if (isBeyondReach(GameWorld.anchorObjects[stats[67]])) {
					state = 8;
				}

				return;
			}
			if (stats[32] == 1) {
				if (isBeyondReach(GameWorld.rideTargets[stats[74]])) {
					state = 8;
				}

				return;
			}

			if (tryWallStep()) {
				return;
			}


			if (updateWalk(isAtLastFrame())) {
				return;
			}


			if (stats[32] == 0 && stats[31] == 0 && stats[26] == 0 && isPathClear()) {
				state = 8;

				return;
			}
		}


		if (action != 90) {
			if (stats[5] == 4 || stats[5] == 32) {
				setState(126);
			} else {
				setState(6);
			}
		}


		if (tryStepUp() != 0) {

			return;
		}


		if (updateWalk(true)) {

			return;
		}


		if (!isAltFireHeld()) {
			setState(90);
		}


		if (action == 90 && isAtLastFrame()) {
			resetToIdle();
			state = 1;
		}
	}


	private boolean isTargetOutOfReach() {
		if (stats[64] == 0) {
			if (stats[60] != -1 && stats[60] < GameWorld.largeTargets.length) {
				return isOutOfReach(GameWorld.largeTargets[stats[60]]);
			}
		} else if (stats[64] == 1 && stats[60] != -1 && stats[60] < GameWorld.smallTargets.length) {
			return isOutOfReach(GameWorld.smallTargets[stats[60]]);
		}


		return false;
	}


	private boolean isOutOfReach(GameScreen g) {
		// The target must be ahead and within 12800 vertically of a point one tile below posY.
		// Either its posX or its right edge bounds[2] must also lie within four tiles (16384).
		if (g == null || !isAhead(g) || GameWorld.abs(g.posY - (posY + 4096)) >= 12800
				|| GameWorld.abs(g.posX - posX) > 16384 && GameWorld.abs(g.bounds[2] - posX) > 16384) {

			return true;
		}

		return false;
	}

	private boolean isBeyondReach(GameScreen g) {
		if (g == null || !isAhead(g) || GameWorld.abs(g.posY - (posY + 4096)) >= 12800
				|| GameWorld.abs(g.posX - posX) > 16384 && GameWorld.abs(g.bounds[2] - posX) > 16384) {

			return true;
		}

		return false;
	}


	private boolean tryWallStep() {
		// Adding 2048, half a tile, rounds to the nearest tile: posX=10240 gives column 3.
		int column = posX + 2048 >> 12;
		int row = posY >> 12;
		// A wall in the column ahead, at the feet row or the row above, stops the walk. The
		// character is snapped to the tile edge unless its own column is a wall.
		if (isWallTile(getTileAt(column + ((flags & 0x1) == 0 ? 1 : -2), row))
				|| isWallTile(getTileAt(column + ((flags & 0x1) == 0 ? 1 : -2), row - 1))) {

			if (!isWallTile(getTileAt(column, row))) {
				posX = column << 12;
			}


			setAction(2, 1);
			return true;
		}
		return false;
	}

	private void searchTargets() {
		setState(22);

		if (tryWallStep()) {
			return;
		}


		if (updateWalk(isAtLastFrame())) {
			return;
		}


		if (stats[32] == 0 && stats[31] == 0 && stats[26] == 0) {
			state = 8;

			return;
		}


		if (stats[26] == 1) {
			int i;


			for (i = 0; i < GameWorld.largeTargetCount; i++) {
				GameScreen g;


				if ((g = GameWorld.largeTargets[i]) != null && g.hasFlag(1)) {
					if (isOutOfReach(g)) {
						state = 8;

						continue;
					}
					state = 1;
					resetToIdle();
					return;
				}
			}


			for (i = 0; i < GameWorld.smallTargetCount; i++) {
				GameScreen g;


				if ((g = GameWorld.smallTargets[i]) != null && g.hasFlag(1)) {
					if (isOutOfReach(g)) {
						state = 8;

						continue;
					}
					state = 1;
					resetToIdle();
					return;
				}
			}

		} else {
			if (isPathClear()) {
				state = 8;

				return;
			}

			state = 1;
			resetToIdle();
		}
	}


	private static boolean isPathClear() {
		for (int i = 0; i < GameWorld.obstacleCount; i++) {
			GameScreen g;
			// A non-null obstacle without flag 4 is ignored. Only an overlapping obstacle in state
			// 0 on the side the player faces blocks, and an equal posX blocks in either facing.
			if ((g = GameWorld.obstacles[i]) != null && !g.hasFlag(4)) {
				continue;
			}

			int[] playerBounds = player.buildBounds();
			int[] otherBounds = g.buildBounds();
			otherBounds[0] = otherBounds[0] - 0;
			otherBounds[2] = otherBounds[2] + 0;

			if (intersects(playerBounds, otherBounds) && g.state == 0) {
				if (player.posX <= g.posX && (player.flags & 0x1) == 0) {
					return false;
				}

				if (player.posX >= g.posX && (player.flags & 0x1) == 1) {
					return false;
				}
			}
		}


		return true;
	}


	/**
	 * Returns true when no flagged push block overlaps the player. The first overlapping block
	 * decides: false when it lies on the facing side or at the same posX.
	 */
	private static boolean isRivalAhead() {
		for (int i = 0; i < GameWorld.pushBlockCount; i++) {
			GameScreen g = GameWorld.pushBlocks[i];


			if (g.hasFlag(4) && intersects(g.buildBounds(), player.buildBounds())) {
				if (player.posX < g.posX) {
					if ((player.flags & 0x1) == 0) {
						return false;
					}

					return true;
				}

				if (player.posX > g.posX) {
					if ((player.flags & 0x1) == 0) {
						return true;
					}

					return false;
				}

				return false;
			}
		}


		return true;
	}


	/**
	 * Tiles 8 and 16 can be climbed only while player.stats[35] is positive; every other tile can.
	 */
	private static boolean canClimbTile(int tile) {
		switch (tile) {
			case 8:
			case 16:
				if (player.stats[35] > 0) {
					return true;
				}
				return false;
		}

		return true;
	}


	private void updateOnGround() {
		if (action == 53) {

			if (isAtLastFrame()) {
				state = 1;
				resetToIdle();
				updateFrame();
			}
			return;
		}


		if (tryStepUp() != 0) {

			return;
		}


		setState(46);
		if (tryWallStep()) {
			return;
		}


		if (updateWalk(true)) {
			return;
		}


		if (isPathClear()) {
			spawnAttachments(6);
		}

		// For an 8-frame action these are frames 0 and 4, so attachments spawn twice per cycle
		// while the sound plays only on frame 0.
		if ((frameIndex == 0 || frameIndex == sprite.getSequenceLength(action) >> 1) && !hasCollision() && isPathClear()) {
			if (frameIndex == 0) {
				GameWorld.playSound(25);
			}

			spawnAttachments(7);
		}

		if (isAtLastFrame()) {
			state = 1;
			if (player.canStand(true)) {
				player.flags &= 0xFFFDFFFF;
			}

			resetToIdle();
		}
	}

	private void updateHanging() {
		flags |= 33554432;
		if (action == 53) {

			if (isAtLastFrame()) {
				state = 1;
				resetToIdle();
				updateFrame();
			}
			return;
		}


		setState(46);

		if (!isOnPlatform(this, child)) {
			player.posX = player.prevX;
			player.posX += ((player.flags & 0x1) == 0) ? -3328 : 3328;


			player.flags &= 0xFFFDFFFF;
			resetToIdle();
			player.state = 1;
			return;
		}


		if (isPathClear()) {
			spawnAttachments(6);
		}

		if ((frameIndex == 0 || frameIndex == sprite.getSequenceLength(action) >> 1) && !hasCollision() && isPathClear()) {
			GameWorld.playSound(25);

			spawnAttachments(7);
		}

		if (isAtLastFrame()) {
			state = 1;
			if (player.canStand(true)) {
				player.flags ^= 0x20000;
			}

			resetToIdle();
		}
	}

	private void updateFall() {
		int column = posX + 2048 >> 12;

		flags &= 0xDFFFFFFF;


		if (action != 51 && action != 152) {
			if (isRestState()) {
				player.setState(148);
			} else {
				player.setState(39);
			}
		}


		// Each frame moves by the old speed plus 1024, and the stored speed is capped at 3072. The
		// step is therefore never more than 4096, one tile: 1024, 2048, 3072, 4096, 4096 and so
		// on.
		int fallSpeed = stats[4];
		int startY = posY;
		posY += fallSpeed + 1024;

		if ((fallSpeed += 1024) > 3072) {
			fallSpeed = 3072;
		}
		stats[4] = fallSpeed;


		// A character whose feet row is three or more rows below the map bottom has health set to
		// zero and dies.
		int row = posY >> 12;

		if (row - 3 >= GameWorld.mapHeight) {
			health = 0;
			setState(51);
			state = 2;

			return;
		}


		boolean leftBlocked = isBlockingTile(getTileAt(column - 1, row));
		boolean rightBlocked = isBlockingTile(getTileAt(column, row));


		if (leftBlocked && rightBlocked) {
			if (!GameWorld.skipLandingSnap) {
				snapToGround();
			}

			updateApproach();

			return;
		}


		if (GameWorld.pauseTimer == 0 && GameWorld.fadeTimer == 0 && GameWorld.messageTimer == 0) {
			// A portal needs four stacked portal rows in one of the two body columns. The
			// character is then centred on that column, (column<<12)+2048. It is skipped
			// while any pause, fade or message timer runs.
			if ((isPortalTile(getTileAt(column, row)) || isPortalTile(getTileAt(column, row - 1)))
					&& isPortalTile(getTileAt(column, row - 2))
					&& isPortalTile(getTileAt(column, row - 3))) {
				posX = (column << 12) + 2048;
				setState(20);
				state = 11;
				flags |= 0x20000000;


				return;
			}
			if ((isPortalTile(getTileAt(column - 1, row)) || isPortalTile(getTileAt(column - 1, row - 1)))
					&& isPortalTile(getTileAt(column - 1, row - 2))
					&& isPortalTile(getTileAt(column - 1, row - 3))) {
				posX = (column << 12) - 2048;
				setState(20);
				state = 11;
				flags |= 0x20000000;

				return;
			}
		}


		if (health <= 0) {
			if (leftBlocked || rightBlocked) {
				state = 2;

				return;
			}
		}


		boolean leftWall = isWallTile(getTileAt(column - 1, row));
		boolean rightWall = isWallTile(getTileAt(column, row));


		// Walls under both columns cancel out: with column=7, posX ends at 7<<12.
		if (leftWall) {
			column++;
			posX = column << 12;
		}

		if (rightWall) {
			column--;
			posX = column << 12;
		}


		// After a drop of more than ten tiles (40960) no ledge can be grabbed.
		if (posY - stats[3] > 40960) {
			return;
		}


		// Check every row passed this frame for a ledge to grab
		for (int passedRow = startY >> 12; passedRow <= row; passedRow++) {
			if (tryLedgeGrab(column, passedRow)) {
				return;
			}
		}
	}


	private boolean tryLedgeGrab(int tileX, int tileY) {
		if (cooldown != 0) {
			cooldown = 0;
		}


		// 999 means no grabbable ledge was found
		int ledgeOffset = 999;


		if ((flags & 0x1) != 0) {
			if (isMatchPatternClear(tileX - 1, tileX - 0, tileY - 2, tileY - 3)) {

				ledgeOffset = 1;
			} else if (isMatchPatternClear(tileX - 2, tileX - 1, tileY - 2, tileY - 3)) {

				ledgeOffset = 0;
			} else if (isMatchPatternClear(tileX - 3, tileX - 2, tileY - 2, tileY - 3)) {

				ledgeOffset = -1;
			}

		} else if (isMatchPatternClear(tileX + 0, tileX - 1, tileY - 2, tileY - 3)) {

			ledgeOffset = -1;
		} else if (isMatchPatternClear(tileX + 1, tileX + 0, tileY - 2, tileY - 3)) {

			ledgeOffset = 0;
		} else if (isMatchPatternClear(tileX + 2, tileX + 1, tileY - 2, tileY - 3)) {

			ledgeOffset = 1;
		}


		if (ledgeOffset != 999) {
			if ((GameWorld.keysPressed & 0x404) != 0 ||
					(GameWorld.keysPressed & 0x2040) != 0 && (flags & 0x1) == 0 ||
					(GameWorld.keysPressed & 0x8) != 0 && (flags & 0x1) == 0 ||
					(GameWorld.keysPressed & 0x1010) != 0 && (flags & 0x1) != 0 ||
					(GameWorld.keysPressed & 0x2) != 0 && (flags & 0x1) != 0) {

				GameWorld.keysPressed = 0;
				// A ledge found at ledgeOffset in -1..1 moves posX to that tile edge. Example:
				// tileY=5 gives posY=24576+3840=28416, 3840 below the top of row 6. Clearing
				// keysPressed stops the same press acting again.
				posX = tileX + ledgeOffset << 12;
				posY = (tileY + 1 << 12) + 3840;


				flags &= 0xFFFDFFFF;
				state = 10;
				setState(29);

				return true;
			}
		}

		return false;
	}


	private void updateAlign() {
		snapToGround();


		int column = posX >> 12;
		int row = posY >> 12;


		if ((flags & 0x1) == 0 && getTileAt(column - 2, row - 1) == 8) {
			posX = column + 1 << 12;
		}

		if ((flags & 0x1) != 0 && getTileAt(column + 2, row - 1) == 8) {
			posX = column - 1 << 12;
		}


		if (action != 179) {
			snapToGround();

			setState(179);
		}


		if (action == 179 && isAtLastFrame()) {
			state = 1;
			resetToIdle();

			if (stats[41] == 1 && !isOnPlatform(this, child)) {
				resetTargetState();
			}
		}
	}

	private void updateLanding() {
		flags |= 1073741824;
		flags |= 32768;

		flags &= 0xDFFFFFFF;

		moveWithRevert(action);


		int column = posX + 2048 >> 12;
		int row = posY >> 12;


		if (stats[9] == 0 && action != 67) {
			if ((isWallTile(getTileAt(column, row + 1)) || isPortalTile(getTileAt(column, row + 1)))
					&& (isWallTile(getTileAt(column - 1, row + 1)) || isPortalTile(getTileAt(column - 1, row + 1)))) {

				snapToGround();

			} else {

				// This fall accelerates more slowly than updateFall: the step adds 256 and the
				// speed grows by 512, capped at 3072.
				int fallSpeed = stats[4];
				posY += fallSpeed + 256;
				if ((fallSpeed += 512) > 3072) {
					fallSpeed = 3072;
				}

				stats[4] = fallSpeed;

				if ((row = posY >> 12) - 3 >= GameWorld.mapHeight) {
					health = 0;
					// A death here also sets every upper 16 bit of redrawFlags.
					GameWorld.redrawFlags = (GameWorld.redrawFlags | 0xFFFF0000);
					setState(51);
					state = 2;

					return;
				}

				boolean leftBlocked = isBlockingTile(getTileAt(column - 1, row));
				boolean rightBlocked = isBlockingTile(getTileAt(column, row));

				if (leftBlocked && rightBlocked) {
					snapToGround();

					int fallTiles;

					// fallTiles is the fall height in whole tiles from stats[3]. A drop of 40959 gives fallTiles=9
					// and the character survives; 40960 gives fallTiles=10 and the character dies.
					fallTiles = posY - stats[3] >> 12;

					if (row - 3 < GameWorld.mapHeight && fallTiles <= 9) {
						state = subState;

					} else {
						health = 0;
						GameWorld.redrawFlags = (GameWorld.redrawFlags | 0xFFFF0000);
						setState(51);
						state = 2;
					}

					return;
				}

				if (health <= 0) {
					if (leftBlocked || rightBlocked) {
						state = 2;

						return;
					}
				}

				if (leftBlocked) {
					column++;
					posX = column << 12;
				}

				if (rightBlocked) {
					column--;
					posX = column << 12;
				}

				// A drop of more than six tiles (24576) without ground below hands the character
				// to state 4.
				if (posY - stats[3] > 24576) {
					state = 4;

					return;
				}
			}
		} else {
			if (action == 67) {

				if ((subState != 2 && !isWallTile(getTileAt(column, row + 1)) && !isPortalTile(getTileAt(column, row + 1)))
						|| (!isWallTile(getTileAt(column - 1, row + 1)) && !isPortalTile(getTileAt(column - 1, row + 1)))) {

					state = 4;
					stats[4] = 512;

					return;
				}
				if (subState != 11 && (isPortalTile(getTileAt(column, row + 1)) || isPortalTile(getTileAt(column - 1, row + 1)))) {

					return;
				}
			}
		}


		if (action == 92 && isAtLastFrame()) {
			state = subState;
		}

		if (isAtLastFrame()) {

			if (stats[9] == 0 && stats[17] == 0 && action != 67
					&& ((!isWallTile(getTileAt(column, row + 1)) && !isPortalTile(getTileAt(column, row + 1)))
					|| (!isWallTile(getTileAt(column - 1, row + 1)) && !isPortalTile(getTileAt(column - 1, row + 1))))) {

				state = 4;

				return;
			}


			state = subState;
		}
	}


	public static void resetSlowMotion() {
		// This only acts once per slow-motion period, because the flag is cleared. speedMode is
		// left alone while speedLocked holds.
		if (slowMotion) {
			if (!GameWorld.speedLocked) {
				GameWorld.speedMode = 3;
			}

			GameWorld.speedChange = -4;
			slowMotion = false;
		}
	}

	private void updateChase2() {
		if (stats[26] == 1) {
			GameScreen kickTarget = null;


			if (stats[64] == 0) {
				if (stats[60] != -1 && stats[60] < GameWorld.largeTargets.length) {

					kickTarget = GameWorld.largeTargets[stats[60]];
				}

			} else if (stats[64] == 1 && stats[60] != -1 && stats[60] < GameWorld.smallTargets.length) {

				kickTarget = GameWorld.smallTargets[stats[60]];
			}


			findClosestTargets(true, 1);

			if (kickTarget == null || !isAhead(kickTarget)) {

				return;
			}


			if (allySecondary != null && (allySecondary.flags & 0x20000) == 0 && GameWorld.abs(allySecondary.posX - kickTarget.posX) < 12800) {

				posX = kickTarget.posX - 8192;

				setAction(58, 1);

				if (!allySecondary.isAhead(this)) {
					allySecondary.flags ^= 0x1;
				}


				if (allySecondary.kind != 92) {
					allySecondary.setActionWithFlag(52, 2, false);

					GameWorld.knockoutCount++;

					return;
				}


				allySecondary.state = 4;
				allySecondary.stats[30] = 6;
				allySecondary.stats[17] = allySecondary.stats[25];

				return;
			}

			setAction(24, 1);


			if ((flags & 0x1) == 0) {
				if (stats[64] == 0) {
					posX = kickTarget.bounds[0] - 6144;
				} else if (stats[64] == 1) {
					posX = kickTarget.bounds[0] - 3072;
				}

			} else if (stats[64] == 0) {
				posX = kickTarget.bounds[2] + 6144;
			} else if (stats[64] == 1) {
				posX = kickTarget.bounds[2] + 3072;
			}
		}
	}


	private void seekTarget() {
		boolean bool = false;


		if (cooldown != 0) {
			cooldown = 0;
		}


		if (stats[21] != 0) {
			stats[21] = 0;
		}


		GameScreen g;


		if (stats[26] == 1) {
			int i;

			for (i = 0; i < GameWorld.largeTargetCount; i++) {
				g = GameWorld.largeTargets[i];


				if (g == null || !g.hasFlag(1)) {
					continue;
				}


				// Targets count only when ahead, within 5120 vertically and two tiles (8192)
				// horizontally. The character is then placed 6144 before the large target's near
				// edge, or 3072 for small targets.
				if (!isAhead(g) || GameWorld.abs(g.posY - posY) >= 5120) {
					continue;
				}


				if (GameWorld.abs(g.posX - posX) > 8192 && GameWorld.abs(g.bounds[2] - posX) > 8192) {

					continue;
				}


				// An ally near the target (within 12800) and without bit 0x20000 is turned to face
				// this character. An ally of any kind but 92 is knocked out and counted.
				if (allySecondary != null && (allySecondary.flags & 0x20000) == 0
						&& GameWorld.abs(allySecondary.posX - g.posX) < 12800) {

					setAction(58, state);


					if ((flags & 0x1) == 0) {
						posX = g.bounds[0] - 6144;
					} else {
						posX = g.bounds[2] + 6144;
					}


					if (!allySecondary.isAhead(this)) {
						allySecondary.flags ^= 0x1;
					}


					if (allySecondary.kind != 92) {
						allySecondary.setActionWithFlag(52, 2, false);

						GameWorld.knockoutCount++;

						return;
					}


					allySecondary.state = 5;
					allySecondary.setState(18);

					return;
				}

				setAction(24, 1);


				if ((flags & 0x1) == 0) {
					posX = g.bounds[0] - 6144;
					return;
				}

				posX = g.bounds[2] + 6144;

				return;
			}


			for (i = 0; i < GameWorld.smallTargetCount; i++) {
				g = GameWorld.smallTargets[i];


				if (g == null || g.subState == 1 || !g.hasFlag(1)) {
					continue;
				}


				if (!isAhead(g) || GameWorld.abs(g.posY - posY) >= 5120) {
					continue;
				}


				if (GameWorld.abs(g.posX - posX) > 8192 && GameWorld.abs(g.bounds[2] - posX) > 8192) {

					continue;
				}


				if (allySecondary != null && (allySecondary.flags & 0x20000) == 0
						&& GameWorld.abs(allySecondary.posX - g.posX) < 12800) {

					if (!allySecondary.isAhead(this)) {
						allySecondary.flags ^= 0x1;
					}


					setAction(58, 1);


					if ((flags & 0x1) == 0) {
						posX = g.bounds[0] - 3072;
					} else {
						posX = g.bounds[2] + 3072;
					}


					if (allySecondary.kind != 92) {
						allySecondary.setActionWithFlag(52, 2, false);

						GameWorld.knockoutCount++;

						return;
					}


					allySecondary.state = 5;

					allySecondary.setState(18);

					return;
				}

				setAction(24, 1);


				if ((flags & 0x1) == 0) {
					posX = g.bounds[0] - 3072;

					return;
				}

				posX = g.bounds[2] + 3072;

				return;
			}
		}


		if (stats[7] == 1 && GameWorld.speedMode == 0) {
			for (int i = 0; i < GameWorld.exitCount; i++) {
				GameScreen g1;


				// An exit matches when its groupId equals stats[47] and its stats[0] is nonzero.
				// The player is moved onto it and the facing bit is set.
				if ((g1 = GameWorld.exits[i]).groupId == stats[47] && g1.stats[0] != 0) {

					GameWorld.playSound(5);

					g1.state = 1;

					player.posX = g1.posX;
					player.posY = g1.posY;

					player.flags |= 1;

					player.setState(102);
					player.state = 34;

					GameWorld.triggerEvent(26);

					return;
				}
			}
		}


		int i = posX + 2048 >> 12;
		// Facing bit clear gives j=i+1, k=i, m=i-1; facing bit set gives j=i-2, k=i-1, m=i. The
		// body covers columns i-1 and i, so j is the column ahead, k the leading column and m the
		// trailing one.
		int j = i + ((flags & 0x1) == 0 ? 1 : -2);
		int k = i + ((flags & 0x1) == 0 ? 0 : -1);
		int m = i + ((flags & 0x1) == 0 ? -1 : 0);
		int n = posY >> 12;
		int i1 = 0;

		stats[22] = 0;

		int i2;

		if (GameWorld.pauseTimer == 0 && GameWorld.fadeTimer == 0 && GameWorld.messageTimer == 0) {
			i2 = 0;
			if (isPortalTile(getTileAt(i, n)) || isPortalTile(getTileAt(i, n - 1))) {
				posX = (i << 12) + 2048;

				i2 = 1;
			}

			if (isPortalTile(getTileAt(i - 1, n)) || isPortalTile(getTileAt(i - 1, n - 1))) {
				posX = (i << 12) - 2048;

				i2 = 1;
			}

			if (isPortalTile(getTileAt(j, n)) || isPortalTile(getTileAt(j, n - 1))) {
				posX = (j << 12) + 2048;

				i2 = 1;
			}


			if (stats[31] == 1 && !isBeyondReach(GameWorld.anchorObjects[stats[67]])) {

				i2 = 0;
				bool = true;
			}


			boolean bool1 = false;

			for (int idx = 0; idx < GameWorld.pushBlockCount; idx++) {
				GameScreen g1;
				if (GameWorld.abs((g1 = GameWorld.pushBlocks[idx]).posX - player.posX) < 11520
						&& GameWorld.abs(g1.posY - (player.posY + 4096)) < 12800) {

					bool1 = true;
				}
			}

			// An overlapping push block on the facing side cancels portal entry and suppresses the
			// walk.
			if ((stats[32] == 1 || bool1) && !isRivalAhead()) {

				i2 = 0;
				bool = true;
			}


			for (int idx = 0; idx < GameWorld.obstacleCount; idx++) {
				GameScreen g1;
				if (GameWorld.abs((g1 = GameWorld.obstacles[idx]).posX - player.posX) <= 8192
						&& GameWorld.abs(g1.posY - player.posY) <= 10240 && isFacingTarget(g1) && g1.state == 0) {


					i2 = 0;
					bool = true;
				}
			}

			for (int idx = 0; idx < GameWorld.lowObstacleCount; idx++) {
				GameScreen g1;


				if (GameWorld.abs((g1 = GameWorld.lowObstacles[idx]).posX - player.posX) <= 11520
						&& GameWorld.abs(g1.posY - player.posY) <= 2560 && isFacingTarget(g1) && g1.state == 0) {


					i2 = 0;
					bool = true;
				}
			}

			if (i2 != 0) {
				if (state == 6) {
					state = 9;
					subState = 0;

				} else {
					state = 9;
					subState = 1;
				}

				updateState5();

				return;
			}
		}


		// i2 held the portal result until here and is reused as the wall bitmask, so it must start
		// at zero.
		i2 = 0;

		int i3 = 0;
		int i4 = 0;


		// One bit per row above the feet that holds a wall, for the columns ahead, at and behind
		for (int i5 = 0; i5 < 6; i5++) {
			if (isWallTile(getTileAt(j, n - i5))) {
				i2 |= 1 << i5;
			}

			if (isWallTile(getTileAt(k, n - i5))) {
				i3 |= 1 << i5;
			}

			if (isWallTile(getTileAt(m, n - i5))) {
				i4 |= 1 << i5;
			}
		}


		// Each test finds a wall top with clear rows above it; i1 is its height in tiles. Example:
		// i2 = 0b001000 and i3 clear gives i1 = 4. A negative i1 means the step is in the leading
		// column with the trailing column clear.
		if ((i2 & 0x70) == 16 && (i3 & 0x70) == 0) {
			i1 = 5;

		} else if ((i3 & 0x70) == 16 && (i4 & 0x70) == 0) {
			i1 = -5;

		} else if ((i2 & 0x38) == 8 && (i3 & 0x38) == 0) {
			i1 = 4;

		} else if ((i3 & 0x38) == 8 && (i4 & 0x38) == 0) {
			i1 = -4;

		} else if ((i2 & 0x1C) == 4 && (i3 & 0x1C) == 0) {
			i1 = 3;

		} else if ((i2 & 0xE) == 2 && (i3 & 0xE) == 0) {
			i1 = 2;

		} else if ((i2 & 0x7) == 1 && (i3 & 0x7) == 0) {
			i1 = 1;
		} else {
			// No wall in the three lowest rows of either column means level ground, so walk unless
			// an earlier check set bool to suppress it.
			if ((i2 & 0x7) == 0 && (i3 & 0x7) == 0) {

				if (!bool) {
					alignToLedge(i, n);
				}

				return;
			}

			setAction(90, 1);

			return;
		}


		// A step in the leading column moves the landing column back one tile against the facing,
		// and i1 becomes the plain height.
		if (i1 < 0) {
			if ((flags & 0x1) == 0) {
				i--;
			} else {
				i++;
			}

			i1 = -i1;
		}

		if (checkSpecialTile(i1)) {
			alignToLedge(posX >> 12, n);

			return;
		}

		posX = i << 12;


		// (n+1<<12)-1 is the lowest unit inside row n; for n=5 that is 24575.
		if (stats[41] == 1) {
			posY = (n + 1 << 12) - 1;
		}

		if (i1 < 4) {
			playStepAnim(i1);

		} else {
			startFallAnim(i1);
		}
	}


    private static boolean isFacingTarget(GameScreen target) {
        // Uses the static player, not this entity. It is true when the player faces target; bit 0
        // clear faces toward larger X.
        if (player.posX < target.posX && (player.flags & 1) == 0) {
            return true;
        }
        if (player.posX > target.posX && (player.flags & 1) == 1) {
            return true;
        }
        return false;
    }

    private boolean checkSpecialTile(int offset) {
        // Only offset 5 can return true, and the tile checked is then four rows above posY's row.
        if (offset != 5) {
            return false;
        }
        int tile;
        if ((tile = getTileAt(posX >> 12, (posY >> 12) - offset + 1)) == 8) {
            return true;
        }
        return false;
    }

    private void alignToLedge(int gridX, int gridY) {
        /**
         * Lines the character up with the ledge at gridX, gridY, then switches to state 9.
         */
        if (stats[41] != 1 && state != 11) {
            // Skipped when stats[41] is 1 or in state 11. posX is put 1.5 tiles (6144) or half a
            // tile (2048) from the gridX column edge, and is left as it is when neither spot has
            // room.
            if ((flags & 1) == 0) {
                // facing right
                if (!isBlockingTile(getTileAt(gridX, gridY + 1))) {
                    // With gridX 10 this gives 40960 - 6144 = 34816, which is 8.5 tiles.
                    posX = (gridX << 12) - 6144;
                } else if (!isBlockingTile(getTileAt(gridX + 1, gridY + 1))
                        && !isWallTile(getTileAt(gridX - 1, gridY))) {
                    posX = (gridX << 12) - 2048;
                }
            } else if (!isBlockingTile(getTileAt(gridX - 1, gridY + 1))) {
                // facing left
                posX = (gridX << 12) + 6144;
            } else if (!isBlockingTile(getTileAt(gridX - 2, gridY + 1))
                    && !isWallTile(getTileAt(gridX + 1, gridY))) {
                posX = (gridX << 12) + 2048;
            }
        }
        // The subState set here selects the move in updateState5: state 6 gives 0 (move 17 or
        // 128), any other state gives 1 (move 16 or 127). The first step runs in this same frame.
        if (state == 6) {
            state = 9;
            subState = 0;
        } else {
            state = 9;
            subState = 1;
        }
        updateState5();
    }
    private void updateMovement(int moveAction) {
        /**
         * Per-frame step of a climb move.
         * moveAction — the action shown while the move runs
         */
        if (cooldown != 0) {
            cooldown = 0;
        }
        setState(moveAction);
        // Positions carry 12 fraction bits, one tile being 4096. Adding half a tile rounds to the
        // nearest column, so posX 43060 (about 10.51 tiles) gives column 11.
        int newGrid = posX + 2048 >> 12;
        int snapGrid = newGrid;
        if ((flags & 1) == 0) {
            snapGrid = newGrid + 1;
        } else {
            snapGrid = newGrid - 2;
        }
        int playerGridY = posY >> 12;
        // && binds tighter than ||, so subState 4 only excuses stats[22]; any nonzero lock blocks
        // climb entry whatever subState is.
        if (GameWorld.pauseTimer != 0 || GameWorld.fadeTimer != 0 || GameWorld.messageTimer != 0 || stats[22] != 0 && subState != 4) {
            // a lock is set — no climb entry this frame
        } else if ((isPortalTile(getTileAt(newGrid, playerGridY)) || isPortalTile(getTileAt(newGrid, playerGridY - 1))) && isPortalTile(getTileAt(newGrid, playerGridY - 3))) {
            posX = (newGrid << 12) + 2048;
            setState(20);
            state = 11;
            flags |= 0x20000000;
            return;
        } else if ((isPortalTile(getTileAt(newGrid - 1, playerGridY)) || isPortalTile(getTileAt(newGrid - 1, playerGridY - 1))) && isPortalTile(getTileAt(newGrid - 1, playerGridY - 3))) {
            posX = (newGrid << 12) - 2048;
            setState(20);
            state = 11;
            flags |= 0x20000000;
            return;
        } else if ((isPortalTile(getTileAt(newGrid, playerGridY + 1)) || isPortalTile(getTileAt(newGrid, playerGridY))) && isPortalTile(getTileAt(newGrid, playerGridY - 2))) {
            posX = (newGrid << 12) + 2048;
            posY = playerGridY + 1 << 12;
            setState(20);
            state = 11;
            flags |= 0x20000000;
            return;
        } else if ((isPortalTile(getTileAt(newGrid - 1, playerGridY + 1)) || isPortalTile(getTileAt(newGrid - 1, playerGridY))) && isPortalTile(getTileAt(newGrid - 1, playerGridY - 2))) {
            posX = (newGrid - 1 << 12) + 2048;
            posY = playerGridY + 1 << 12;
            setState(20);
            state = 11;
            flags |= 0x20000000;
            return;
        }
        // 999 marks that no pattern matched. The snap below runs only on a match while input
        // points up or toward the facing side. Columns are tried in the order listed, and a
        // two-row match beats a three-row one, which beats a one-row one; the last two are tried
        // only for moves 16, 17, 127 and 128.
        int adjustX = 999;
        int wallStepY = 2;
        if ((flags & 1) != 0) {
            if (isMatchPatternClear(newGrid, newGrid + 1, playerGridY - 2, playerGridY - 3)) {
                adjustX = 2;
                wallStepY = 2;
            } else if (isMatchPatternClear(newGrid - 1, newGrid, playerGridY - 2, playerGridY - 3)) {
                adjustX = 1;
                wallStepY = 2;
            } else if (isMatchPatternClear(newGrid - 2, newGrid - 1, playerGridY - 2, playerGridY - 3)) {
                adjustX = 0;
                wallStepY = 2;
            } else if (moveAction == 17 || moveAction == 16 || moveAction == 127 || moveAction == 128) {
                if (isMatchPatternClear(newGrid, newGrid + 1, playerGridY - 3, playerGridY - 4)) {
                    adjustX = 2;
                    wallStepY = 1;
                } else if (isMatchPatternClear(newGrid - 1, newGrid, playerGridY - 3, playerGridY - 4)) {
                    adjustX = 1;
                    wallStepY = 1;
                } else if (isMatchPatternClear(newGrid - 2, newGrid - 1, playerGridY - 3, playerGridY - 4)) {
                    adjustX = 0;
                    wallStepY = 1;
                } else if (isMatchPattern(newGrid, newGrid + 1, playerGridY - 1, playerGridY - 2)) {
                    adjustX = 2;
                    wallStepY = 0;
                } else if (isMatchPattern(newGrid - 1, newGrid, playerGridY - 1, playerGridY - 2)) {
                    adjustX = 1;
                    wallStepY = 0;
                } else if (isMatchPattern(newGrid - 2, newGrid - 1, playerGridY - 1, playerGridY - 2)) {
                    adjustX = 0;
                    wallStepY = 0;
                }
            }
        } else if (isMatchPatternClear(newGrid - 1, newGrid - 2, playerGridY - 2, playerGridY - 3)) {
            adjustX = -2;
            wallStepY = 2;
        } else if (isMatchPatternClear(newGrid, newGrid - 1, playerGridY - 2, playerGridY - 3)) {
            adjustX = -1;
            wallStepY = 2;
        } else if (isMatchPatternClear(newGrid + 1, newGrid, playerGridY - 2, playerGridY - 3)) {
            adjustX = 0;
            wallStepY = 2;
        } else if (moveAction == 17 || moveAction == 16 || moveAction == 127 || moveAction == 128) {
            if (isMatchPatternClear(newGrid - 1, newGrid - 2, playerGridY - 3, playerGridY - 4)) {
                adjustX = -2;
                wallStepY = 1;
            } else if (isMatchPatternClear(newGrid, newGrid - 1, playerGridY - 3, playerGridY - 4)) {
                adjustX = -1;
                wallStepY = 1;
            } else if (isMatchPatternClear(newGrid + 1, newGrid, playerGridY - 3, playerGridY - 4)) {
                adjustX = 0;
                wallStepY = 1;
            } else if (isMatchPattern(newGrid - 1, newGrid - 2, playerGridY - 1, playerGridY - 2)) {
                adjustX = -2;
                wallStepY = 0;
            } else if (isMatchPattern(newGrid, newGrid - 1, playerGridY - 1, playerGridY - 2)) {
                adjustX = -1;
                wallStepY = 0;
            } else if (isMatchPattern(newGrid + 1, newGrid, playerGridY - 1, playerGridY - 2)) {
                adjustX = 0;
                wallStepY = 0;
            }
        }
        if (adjustX != 999 && ((GameWorld.keysHeld & 0x404) != 0 || (GameWorld.keysHeld & 0x2040) != 0 && (flags & 1) == 0
                || (GameWorld.keysHeld & 8) != 0 && (flags & 1) == 0 || (GameWorld.keysHeld & 0x1010) != 0 && (flags & 1) != 0
                || (GameWorld.keysHeld & 2) != 0 && (flags & 1) != 0)) {
            posX = newGrid + adjustX << 12;
            // Rows are added before the shift, then 256 (1/16 tile) is taken off so the entity
            // stands just above the row boundary: playerGridY 10 and wallStepY 2 give 12 * 4096 -
            // 256 = 48896.
            posY = (playerGridY + wallStepY << 12) - 256;
            flags &= ~0x20000;
            if (wallStepY != 0) {
                state = 10;
                setState(29);
                stats[22] = 0;
            }
            return;
        }
        // snapGrid is one column ahead when facing right (bit 0 clear) and two columns back when
        // facing left. A wall there at the feet or one row up ends the move in state 4.
        boolean blockRight = isWallTile(getTileAt(snapGrid, playerGridY));
        boolean blockRightUp = isWallTile(getTileAt(snapGrid, playerGridY - 1));
        if (blockRight || blockRightUp) {
            posX = newGrid << 12;
            stats[22] = 0;
            state = 4;
            // The mask clears bits 0x20000 and 0x2000000 and keeps all others.
            flags = flags & 0xfdfdffff;
            return;
        }
        boolean blockLeft;
        if ((flags & 1) == 1) {
            blockLeft = isWallTile(getTileAt(snapGrid, playerGridY));
        } else {
            blockLeft = isWallTile(getTileAt(newGrid, playerGridY));
        }
        boolean blockLeftUp = isWallTile(getTileAt(newGrid - 1, playerGridY));
        if (blockLeft || blockLeftUp) {
            posX = newGrid << 12;
            posY = (playerGridY << 12) - 256;
            if (isRestState()) {
                setAction(149, 1);
            } else {
                setAction(40, 1);
            }
            stats[22] = 0;
            return;
        }
        if (moveAction == 18 || moveAction == 129) {
            if (frameIndex == 1) {
                int probeX;
                if ((flags & 1) == 0) {
                    // The probe is 15/16 tile in when facing right and 1/16 tile in when facing
                    // left. Unless both the probe column and the one left of it have a blocking
                    // tile below, and while stats[7] is 0, the move drops into state 4.
                    probeX = posX + 3840 >> 12;
                } else {
                    probeX = posX + 256 >> 12;
                }
                int probeY = posY >> 12;
                boolean deadRight = isBlockingTile(getTileAt(probeX, probeY + 1));
                boolean deadLeft = isBlockingTile(getTileAt(probeX - 1, probeY + 1));
                if (!(deadRight && deadLeft) && stats[7] == 0) {
                    stats[4] = 0;
                    state = 4;
                    flags = flags & 0xfdfdffff;
                    stats[22] = 0;
                    return;
                }
            }
            // From the second frame any key ends the move early: direction held toward the facing
            // side chains into state 6, anything else returns to idle.
            if (frameIndex >= 2 && (GameWorld.keysPressed != 0 || GameWorld.keysHeld != 0)) {
                if ((GameWorld.keysPressed & 0x2040) != 0 && (flags & 1) == 0 || (GameWorld.keysPressed & 0x1010) != 0 && (flags & 1) != 0) {
                    // direction toward the facing side: go on moving
                    state = 6;
                    subState = 0;
                    updateState4();
                } else {
                    resetToIdle();
                    state = 1;
                    updateFrame();
                }
                stats[22] = 0;
            }
            if (isAtLastFrame()) {
                state = 1;
                stats[22] = 0;
            }
        } else if (moveAction == 39) {
            if (frameIndex == 1) {
                int probeX;
                if ((flags & 1) == 0) {
                    // The probe is 1.25 tiles ahead when facing right or 0.25 tile behind when
                    // facing left, at posY's row. With no portal tile in that column or the one
                    // left of it, the move falls into state 4 on its first frame.
                    probeX = posX + 5120 >> 12;
                } else {
                    probeX = posX - 1024 >> 12;
                }
                int probeY = posY >> 12;
                boolean portalRight = isPortalTile(getTileAt(probeX, probeY));
                boolean portalLeft = isPortalTile(getTileAt(probeX - 1, probeY));
                if (!portalRight && !portalLeft) {
                    stats[4] = 0;
                    state = 4;
                    flags = flags & 0xfdfdffff;
                    stats[22] = 0;
                    return;
                }
            }
            // Move 39 always ends in state 4, even when the probe found a portal tile.
            if (isAtLastFrame()) {
                stats[4] = 0;
                state = 4;
                flags = flags & 0xfdfdffff;
                stats[22] = 0;
            }
        } else {
            // The follow-up move is picked by subState: 2 leads to 4 (move 39), anything else to 3
            // (move 18 or 129).
            if (isAtLastFrame()) {
                if (subState == 2) {
                    subState = 4;
                } else {
                    subState = 3;
                }
            }
        }
    }
    private static boolean hasFlagMatch(int flagBits, int input) {
        /** Returns true if flagBits matches input movement/action flags. */
        if ((flagBits & 0x404) == 0 && ((flagBits & 8) == 0 || (input & 1) != 0) && ((flagBits & 2) == 0 || (input & 1) == 0)) {
            return false;
        }
        return true;
    }

    private static boolean checkDirectionFlags(int flagBits, int input) {
        /** Returns true if flagBits matches input direction flags. */
        if ((flagBits & 512) != 0 && (input & 1) == 0 || (flagBits & 128) != 0 && (input & 1) != 0) {
            return true;
        }
        return false;
    }
    private void adjustForCeiling() {
        int tileXRight = posX + 2048 >> 12;
        int tileY = posY >> 12;
        // Snaps down when a wall is two rows up but not one row up, in either column around the
        // rounded X, except on the listed frames of actions 16, 17, 127 and 128. tileY 10 gives 11
        // * 4096 - 256 = 44800, 1/16 tile above the next row.
        if ((isWallTile(getTileAt(tileXRight, tileY - 2)) && !isWallTile(getTileAt(tileXRight, tileY - 1)) || isWallTile(getTileAt(tileXRight - 1, tileY - 2)) && !isWallTile(getTileAt(tileXRight - 1, tileY - 1))) && (action != 16 || frameIndex != 4 && frameIndex != 3) && (action != 17 || frameIndex != 2) && (action != 127 || frameIndex != 4 && frameIndex != 3) && (action != 128 || frameIndex != 2)) {
            posY = (tileY + 1 << 12) - 256;
        }
    }

    private boolean isTargetInRange() {
        /*Returns true if the target is close enough vertically and lies on the side this entity faces.*/
        GameScreen target = null;
        // stats[64] picks the list (0 largeTargets, 1 smallTargets) and stats[60] the index. -1, an index past
        // the end, or any other stats[64] value means no target.
        if (stats[64] == 0) {
            if (stats[60] == -1 || stats[60] >= GameWorld.largeTargets.length) {
            } else {
                target = GameWorld.largeTargets[stats[60]];
            }
        } else if (stats[64] == 1) {
            if (stats[60] == -1 || stats[60] >= GameWorld.smallTargets.length) {
            } else {
                target = GameWorld.smallTargets[stats[60]];
            }
        }
        if (target == null) {
            return false;
        }
        // 2560 is 5/8 of a tile.
        if (GameWorld.abs(posY - target.posY) > 2560) {
            return false;
        }
        if (target != null && posX < target.posX && (flags & 1) == 0) {
            return true;
        }
        if (posX > target.posX && (flags & 1) != 0) {
            return true;
        }
        return false;
    }

    private boolean isPathClear2() {
        /** Returns true if no entity or piece with flag 4 stands between this entity and the target near the player's height. */
        GameScreen target = null;
        if (stats[64] == 0) {
            if (stats[60] == -1 || stats[60] >= GameWorld.largeTargets.length) {
            } else {
                target = GameWorld.largeTargets[stats[60]];
            }
        } else if (stats[64] == 1) {
            if (stats[60] == -1 || stats[60] >= GameWorld.smallTargets.length) {
            } else {
                target = GameWorld.smallTargets[stats[60]];
            }
        }
        if (target == null) {
            return false;
        }
        for (int i = 0; i < GameWorld.enemyCount; ++i) {
            GameScreen entity;
            if (!(entity = GameWorld.enemies[i]).hasFlag(4)) {
                continue;
            }
            // 3276800 is 800 tiles and 8192 is two tiles. Only the target's side of this entity
            // counts, out to 800 tiles past the target. The height test uses the player's posY,
            // not this entity's. The first entity or piece with flag 4 that passes blocks the path.
            if (!(target.posX < posX && entity.posX > target.posX - 3276800 && entity.posX < posX || target.posX > posX && entity.posX < target.posX + 3276800 && entity.posX > posX) || GameWorld.abs(player.posY - entity.posY) >= 8192) {
                continue;
            }
            return false;
        }
        for (int i = 0; i < GameWorld.pieceCount; ++i) {
            GameScreen piece;
            if (!(piece = GameWorld.pieces[i]).hasFlag(4)) {
                continue;
            }
            if (!(target.posX < posX && piece.posX > target.posX - 3276800 && piece.posX < posX || target.posX > posX && piece.posX < target.posX + 3276800 && piece.posX > posX) || GameWorld.abs(player.posY - piece.posY) >= 8192) {
                continue;
            }
            return false;
        }
        return true;
    }
    private void updateState5() {
        /** Update after alignToLedge: either moves beside the current target or runs the climb move chosen by subState. */
        if (stats[41] == 1) {
            resetTargetState();
        }
        updateCollision();
        stats[3] = posY;
        // stats[26] must be 1, and actions 58 and 24 never take this branch. Both checks look up
        // the same target from stats[64] and stats[60].
        if (stats[26] == 1 && action != 58 && action != 24 && stats[60] != -1
                && isPathClear2() && isTargetInRange()) {
            // target reachable: place this entity right next to it
            snapToGround();
            if ((flags & 1) == 0) {
                if (stats[64] == 0) {
                    // bounds[0] is used when facing right and bounds[2] when facing left, and the
                    // entity ends 1.5 tiles (6144) beyond that value. stats[60] was already
                    // range-checked by isPathClear2.
                    posX = GameWorld.largeTargets[stats[60]].bounds[0] - 6144;
                } else if (stats[64] == 1) {
                    posX = GameWorld.smallTargets[stats[60]].bounds[0] - 6144;
                }
            } else if (stats[64] == 0) {
                posX = GameWorld.largeTargets[stats[60]].bounds[2] + 6144;
            } else if (stats[64] == 1) {
                posX = GameWorld.smallTargets[stats[60]].bounds[2] + 6144;
            }
            updateChase2();
        } else {
            switch (subState) {
                case 0: {
                    adjustForCeiling();
                    // stats[5] of 4 or 32 switches cases 0, 1 and 3 to the second move set (128,
                    // 127, 129).
                    if (stats[5] != 4 && stats[5] != 32) {
                        // The extra GameScreen is made only while action is not yet 17 and
                        // stats[75] is 0. Its flags copy this entity's, facing bit included, and
                        // its position goes in as 1/16-tile units (posX >> 8).
                        if (action != 17 && stats[75] == 0) {
                            int[] targetData = new int[]{66, 0, 1};
                            GameScreen jet;
                            (jet = new GameScreen(8, 1, posX >> 8, posY >> 8, targetData)).flags = flags;
                        }
                        updateMovement(17);
                        return;
                    }
                    if (action != 128 && stats[75] == 0) {
                        int[] targetData = new int[]{69, 0, 1};
                        GameScreen jet;
                        (jet = new GameScreen(8, 1, posX >> 8, posY >> 8, targetData)).flags = flags;
                    }
                    updateMovement(128);
                    return;
                }
                case 1: {
                    adjustForCeiling();
                    if (stats[5] != 4 && stats[5] != 32) {
                        if (action != 16 && stats[75] == 0) {
                            int[] targetData = new int[]{65, 0, 1};
                            GameScreen jet;
                            (jet = new GameScreen(8, 1, posX >> 8, posY >> 8, targetData)).flags = flags;
                        }
                        updateMovement(16);
                        return;
                    }
                    if (action != 127 && stats[75] == 0) {
                        int[] targetData = new int[]{68, 0, 1};
                        GameScreen jet;
                        (jet = new GameScreen(8, 1, posX >> 8, posY >> 8, targetData)).flags = flags;
                    }
                    updateMovement(127);
                    return;
                }
                case 2: {
                    adjustForCeiling();
                    updateMovement(65);
                    return;
                }
                case 3: {
                    if (stats[5] != 4 && stats[5] != 32) {
                        updateMovement(18);
                    } else {
                        updateMovement(129);
                    }
                    return;
                }
                case 4: updateMovement(39);
            }
        }
    }

    private void handleAttackCollision() {
        // Frame 1 of action 96 or 195 hits allyPrimary; frame 6 (action 96) or frame 9 (action
        // 195) hits allySecondary. The last argument is 14 under 96 and 20 under 195;
        // allySecondary gets 15 under 96.
        if (action == 96 && frameIndex == 1 || action == 195 && frameIndex == 1) {
            if (allyPrimary != null && (allyPrimary.kind == 19211 || allyPrimary.kind == 17420)) {
                // The second argument is 1 when the target's facing bit is clear and 0 when it is
                // set.
                allyPrimary.applyHit(3, (allyPrimary.flags & 1) == 0 ? 1 : 0, action == 96 ? 14 : 20);
                for (int i = 0; i < GameWorld.enemyCount; ++i) {
                    GameScreen entity;
                    // other entities of kind 19211 close by are hit as well
                    if (!((entity = GameWorld.enemies[i]).kind != 19211 || GameWorld.abs(posX - entity.posX) > 9216
                            || entity.state == 2 || GameWorld.abs(posY - entity.posY) > 5632
                            || entity == allyPrimary || entity == allySecondary)) {
                        entity.applyHit(3, (entity.flags & 1) == 0 ? 1 : 0, action == 96 ? 14 : 20);
                    }
                }
            } else if (allyPrimary != null && allyPrimary.kind == 92) {
                allyPrimary.state = 4;
            }
        } else if ((action == 96 && frameIndex == 6 || action == 195 && frameIndex == 9) && allySecondary != null) {
            if (allySecondary.kind == 19211 || allySecondary.kind == 17420) {
                allySecondary.applyHit(3, (allySecondary.flags & 1) == 0 ? 1 : 0, action == 96 ? 15 : 20);
                for (int i = 0; i < GameWorld.enemyCount; ++i) {
                    GameScreen entity;
                    // Only allySecondary is left out of this loop.
                    if (!((entity = GameWorld.enemies[i]).kind != 19211 || GameWorld.abs(posX - entity.posX) > 9216
                            || entity.state == 2 || GameWorld.abs(posY - entity.posY) > 5632
                            || entity == allySecondary)) {
                        entity.applyHit(3, (entity.flags & 1) == 0 ? 1 : 0, action == 96 ? 14 : 20);
                    }
                }
            } else if (allySecondary.kind == 92) {
                allySecondary.state = 4;
            }
        }
        if (isAtLastFrame()) {
            state = 1;
            resetToIdle();
        }
    }

    private void handleBlockHit() {
        setState(7);
        // Frame 5 hits allySecondary and kind 19211 entities on the facing side; frame 2 hits
        // allyPrimary and those behind. Frame 8 only plays a sound.
        if (action == 7 && frameIndex == 5) {
            if (allySecondary != null && allySecondary.kind != 92) {
                // A target not already ahead is turned round and loses bit 0x20000 before
                // setActionWithFlag(52, 2, true).
                if (!allySecondary.isAhead(this)) {
                    allySecondary.flags &= ~0x20000;
                    allySecondary.flags ^= 1;
                }
                allySecondary.setActionWithFlag(52, 2, true);
                // On frame 5 the ally adds to knockoutCount only; on frame 2 it also adds to summonTotal.
                ++GameWorld.knockoutCount;
                for (int i = 0; i < GameWorld.enemyCount; ++i) {
                    GameScreen entity;
                    if (!((entity = GameWorld.enemies[i]).kind != 19211 || !GameScreen.intersects(entity.buildBounds(), buildBounds())
                            || entity.state == 2 || GameWorld.abs(posY - entity.posY) > 5632)
                            && ((flags & 1) == 0 && posX < entity.posX
                            || (flags & 1) != 0 && posX > entity.posX)) {
                        if (!entity.isAhead(this)) {
                            entity.flags &= ~0x20000;
                            entity.flags ^= 1;
                        }
                        entity.setActionWithFlag(52, 2, true);
                        ++GameWorld.knockoutCount;
                        ++GameWorld.summonTotal;
                    }
                }
                for (int i = 0; i < GameWorld.pieceCount; ++i) {
                    GameScreen piece;
                    // A piece needs flag 4, stats[9] other than 1 and an overlap with buildBounds.
                    // It gets state 7 and stats[17] reset, and adds to summonTotal but not knockoutCount.
                    if (!(piece = GameWorld.pieces[i]).hasFlag(4) || piece.stats[9] == 1
                            || !GameScreen.intersects(piece.buildBounds(), buildBounds())
                            || GameWorld.abs(posY - piece.posY) > 5632) {
                        continue;
                    }
                    if (!piece.isAhead(this)) {
                        piece.flags ^= 1;
                    }
                    piece.state = 7;
                    piece.stats[17] = 0;
                    ++GameWorld.summonTotal;
                }
            } else if (allySecondary != null && allySecondary.kind == 92) {
                allySecondary.state = 4;
            }
        } else if (action == 7 && frameIndex == 2) {
            if (allyPrimary != null && allyPrimary.kind != 92) {
                if (!allyPrimary.isAhead(this)) {
                    allyPrimary.flags &= ~0x20000;
                    allyPrimary.flags ^= 1;
                }
                allyPrimary.setActionWithFlag(52, 2, true);
                ++GameWorld.knockoutCount;
                ++GameWorld.summonTotal;
                for (int i = 0; i < GameWorld.enemyCount; ++i) {
                    GameScreen entity;
                    if (!((entity = GameWorld.enemies[i]).kind != 19211 || !GameScreen.intersects(entity.buildBounds(), buildBounds())
                            || entity.state == 2 || GameWorld.abs(posY - entity.posY) > 5632)
                            && ((flags & 1) == 0 && posX > entity.posX
                            || (flags & 1) != 0 && posX < entity.posX)) {
                        if (!entity.isAhead(this)) {
                            entity.flags &= ~0x20000;
                            entity.flags ^= 1;
                        }
                        entity.setActionWithFlag(52, 2, true);
                        ++GameWorld.knockoutCount;
                        ++GameWorld.summonTotal;
                    }
                }
                for (int i = 0; i < GameWorld.pieceCount; ++i) {
                    GameScreen piece;
                    if (!(piece = GameWorld.pieces[i]).hasFlag(4) || piece.stats[9] == 1
                            || !GameScreen.intersects(piece.buildBounds(), buildBounds())
                            || GameWorld.abs(posY - piece.posY) > 5632) {
                        continue;
                    }
                    if (!piece.isAhead(this)) {
                        piece.flags ^= 1;
                    }
                    piece.state = 7;
                    piece.stats[17] = 0;
                    ++GameWorld.summonTotal;
                }
            } else if (allyPrimary != null && allyPrimary.kind == 92) {
                allyPrimary.state = 4;
            }
        } else {
            if (action == 7 && frameIndex == 8) {
                GameWorld.playSound(23);
            }
        }
        if (action == 7 && isAtLastFrame()) {
            state = 1;
            resetToIdle();
        }
    }
    private void enterStunState() {
        setState(20);
        flags |= 0x20000000;
        state = 11;
    }

    private void handleInput2() {
        // Climbing update (action 20 / 21).
        // Reads jump / up / down / left / right / special input to climb up or down,
        // jump off, step off at the top or bottom, or start another move.
        boolean jumpPressed;
        boolean upPressed;
        boolean downPressed;
        boolean leftPressed;
        boolean rightPressed;
        boolean specialPressed;

        jumpPressed    = (GameWorld.keysPressed & 0x4020) != 0;
        upPressed      = (GameWorld.keysHeld & 0x0404) != 0;
        downPressed    = (GameWorld.keysHeld & 0x0900) != 0;
        leftPressed    = (GameWorld.keysPressed & 0x1012) != 0;
        rightPressed   = (GameWorld.keysPressed & 0x2048) != 0;
        specialPressed = (GameWorld.keysPressed & 0x8000) != 0;

        // stats[21] counts consecutive frames with down held and drops to 0 on release.
        if (!downPressed) {
            stats[21] = 0;
        } else {
            stats[21]++;
        }

        if (stats[21] >= 2) {
            // down held for two frames or more — fast descent with its sound
            GameWorld.playSound(25);
            // Sound 25 is started again on every such frame, not once per hold.
            setState(21);
            spawnAttachments(6);
            spawnAttachments(7);
        } else {
            setState(20);
        }

        flags |= 0x20000000; // climbing flag

        // jump: turn around first when nothing can be reached on the facing side
        if (jumpPressed && countFreeTiles(posX, posY, flags & 1) == 0) {
            // If the other side has no free tiles either, the turn stays, no jump happens, and up,
            // down and the other keys are handled instead.
            flags ^= 1;
        }
        if (jumpPressed && countFreeTiles(posX, posY, flags & 1) != 0) {
            // jump off the climb
            state = 19;
            cooldown = 20;
            // XOR acts as a clear here only because the climbing bit was set just above in this
            // frame.
            flags ^= 0x20000000;
            // The jump action comes from player.stats[5], not this entity's. 1 and 2 share 95, 8
            // and 16 share 117, and any other value leaves the action unchanged.
            if (player.stats[5] == 1) {
                player.setState(95);
            } else if (player.stats[5] == 2) {
                player.setState(95);
            } else if (player.stats[5] == 4) {
                player.setState(115);
            } else if (player.stats[5] == 32) {
                player.setState(182);
            } else if (player.stats[5] == 8) {
                player.setState(117);
            } else if (player.stats[5] == 16) {
                player.setState(117);
            }
            resetDirectionFlag();
            stats[24] = 1;
        } else if (upPressed) {
            // climb up
            int tileX = posX >> 12;
            int tileYUp = (posY >> 12) - 3;
            // Checks three rows up. A blocking tile there still plays the climb animation, but
            // posY moves only under a portal tile, half a tile (2048) per frame.
            if (isPortalTile(getTileAt(tileX, tileYUp)) || isBlockingTile(getTileAt(tileX, tileYUp))) {
                // still something above — advance the animation and move up
                frameIndex++;
                if (frameIndex >= sprite.sequenceLengths[action]) {
                    frameIndex = 0;
                }
                if (isPortalTile(getTileAt(posX >> 12, (posY >> 12) - 3))) {
                    posY -= 2048;
                }
            } else {
                // top reached — stop climbing
                stats[21] = 0;
                cooldown = 0;
                flags &= ~0x20000;
                // The climbing bit is cleared only when a blocking tile sits to either side two
                // rows up; otherwise it stays set.
                if (isBlockingTile(getTileAt((posX >> 12) - 1, (posY >> 12) - 2))
                        || isBlockingTile(getTileAt((posX >> 12) + 1, (posY >> 12) - 2))) {
                    setAction(25, 1);
                    flags &= ~0x20000000;
                }
            }
        } else if (downPressed) {
            // climb down
            int tileX = posX >> 12;
            int tileYDown = (posY >> 12) + 1;
            if (isPortalTile(getTileAt(tileX, tileYDown))) {
                stompNearby(false);
                // From the fourth held frame the entity drops a full tile per frame with the
                // animation held at frame 0. Before that the animation runs backwards and it moves
                // half a tile.
                if (stats[21] >= 4) {
                    // held long enough — fast descent
                    frameIndex = 0;
                    if (isPortalTile(getTileAt(posX >> 12, (posY >> 12) + 1))) {
                        posY += 4096;
                    }
                } else {
                    frameIndex--;
                    if (frameIndex < 0) {
                        frameIndex = sprite.sequenceLengths[action] - 1;
                    }
                    if (isPortalTile(getTileAt(posX >> 12, (posY >> 12) + 1))) {
                        posY += 2048;
                    }
                }
            } else if (isBlockingTile(getTileAt(tileX, tileYDown))) {
                // solid floor below — land in normal idle state
                stats[21] = 0;
                state = 1;
                flags &= ~0x20000000;
                flags &= ~0x20000;
                cooldown = 0;
                resetToIdle();
            } else {
                // nothing below — snap to cell bottom and enter falling state 4
                flags &= ~0x20000000;
                stats[21] = 0;
                state = 4;
                flags &= 0xfdfdffff;
                stats[4] = 0;
                // Floors posY to its tile row, then adds one tile: 0x5A00 (5.625 tiles) becomes
                // 0x6000 (6 tiles).
                posY = (posY & 0xFFFFF000) + 4096;
            }
        } else if (leftPressed) {
            tryLedgeGrabForward();
        } else if (rightPressed) {
            tryLedgeGrabBackward();
        } else if (specialPressed) {
            cycleWeapon();
        }
    }

    private void resetDirectionFlag() {
        // Either branch flips the facing bit, and only when allyPrimary exists and allySecondary
        // is null; otherwise flags stay as they are.
        if ((flags & 1) == 0) {
            if (allyPrimary != null && allySecondary == null) {
                flags |= 1;
                return;
            }
        } else if ((flags & 1) != 0 && allyPrimary != null && allySecondary == null) {
            flags ^= 1;
        }
    }

	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	// Counts the free tiles next to (x, y) in the given direction up to the first wall.
	private static int countFreeTiles(int x, int y, int direction)
	{
		x >>= 12;
		y >>= 12;
		int step;
		if(direction == 0)
			step = 1;
		else
			step = -1;
		int steps = 0;
		for(int k = x + step; !isWallTile(getTileAt(k, y)); k += step)
			steps++;
		return steps;
	}
	
	private void tryLedgeGrabForward()
	{
		int tx = posX + 4096 >> 12;
		int ty = posY >> 12;
		if(isWallTile(getTileAt(tx - 2, ty - 3)) || isWallTile(getTileAt(tx - 2, ty - 2)) || isWallTile(getTileAt(tx - 2, ty - 1)))
			return;
		if(getTileAt(tx - 1, ty - 3) == 8 || getTileAt(tx - 1, ty - 2) == 8 || getTileAt(tx - 1, ty - 1) == 8)
			return;
		// Direction 1 counts tiles toward negative x, which matches the facing bit set below. The
		// grab needs at least two free tiles.
		if(countFreeTiles(posX, posY, 1) > 1)
		{
			flags |= 1;
			state = 9;
			stats[22] = 1;
			subState = 2;
			flags &= 0xdfffffff;
			stats[3] = posY;
			cooldown = 0;
		}
	}
	
	private void tryLedgeGrabBackward()
	{
		int tx = posX - 4096 >> 12;
		int ty = posY >> 12;
		if(isWallTile(getTileAt(tx + 2, ty - 3)) || isWallTile(getTileAt(tx + 2, ty - 2)) || isWallTile(getTileAt(tx + 2, ty - 1)))
			return;
		if(getTileAt(tx + 1, ty - 3) == 8 || getTileAt(tx + 1, ty - 2) == 8 || getTileAt(tx + 1, ty - 1) == 8)
			return;
		if(countFreeTiles(posX, posY, 0) > 1)
		{
			flags &= -2;
			state = 9;
			stats[22] = 1;
			subState = 2;
			flags &= 0xdfffffff;
			stats[3] = posY;
			cooldown = 0;
		}
	}
	
	private void handleInput3()
	{
		boolean combatKey = (GameWorld.keysPressed & 0x1010) != 0;
		boolean jumpKey = (GameWorld.keysPressed & 2) != 0;
		boolean specialKey = (GameWorld.keysPressed & 0x2040) != 0;
		boolean backKey = (GameWorld.keysPressed & 8) != 0;
		boolean leftKey = (GameWorld.keysHeld & 0x404) != 0;
		boolean rightKey = (GameWorld.keysHeld & 0x900) != 0;
		// Movement and jump keys return early, so the firing logic below does not run on that
		// tick.
		if(jumpKey)
		{
			tryLedgeGrabForward();
			return;
		}
		if(backKey)
		{
			tryLedgeGrabBackward();
			return;
		}
		if(leftKey)
		{
			state = 11;
			return;
		}
		if(rightKey)
		{
			state = 11;
			return;
		}
		if(action == 95)
		{
			if(frameIndex == 1)
			{
				spawnAttachments(0);
				GameWorld.playSound(15);
				int yy = posY >> 8;
				int xx = posX >> 8;
				yy -= 28;
				if((flags & 1) != 0)
					xx -= 10;
				else
					xx += 10;
				xx = findSafeLandingColumn(xx, yy);
				int shotArgs[];
				if((flags & 1) != 0)
					shotArgs = new int[] {
						-4096, 0, 0, 0, 0, 0, 
						0
					};
				else
					shotArgs = new int[] {
						4096, 0, 0, 0, 0, 0, 0
					};
				shotArgs[4] = 0;
				GameScreen entity = new GameScreen(7, 3, xx, yy, shotArgs);
				entity.owner = this;
				// stats[5] is 2 here, so this takes from stats[43].
				if(stats[5] == 2)
					decrementCounter(stats[5], 1);
				int effectArgs[] = new int[] {
					posY + 1792
				};
				int baseX = posX >> 8;
				int offsetX;
				if((flags & 1) == 0)
					offsetX = 30;
				else
					offsetX = -30;
				GameScreen entity2 = new GameScreen(17, -1, baseX + offsetX, yy, effectArgs);
				entity2.flags |= flags & 1;
				entity.update();
				stats[24] = 0;
				GameWorld.shotCount++;
			} else
			if(isAtLastFrame())
			{
				cooldown = 20;
				setState(94);
			}
		} else
		if(action == 182)
		{
			int args[] = new int[4];
			if(frameIndex <= 2 && stats[24] == 1)
			{
				// Letting go of fire during frames 0 to 2 gives a weaker horizontal launch (512
				// against 1536) and jumps the animation to frame 3.
				if((GameWorld.keysHeld & 0x4020) == 0)
				{
					args[0] = (flags & 1) == 0 ? 512 : -512;
					args[1] = -1536;
					args[2] = 0;
					args[3] = 512;
					frameIndex = 3;
					stats[24] = -1;
				}
			} else if(stats[24] == 1)
			{
				args[0] = (flags & 1) != 0 ? -1536 : 1536;
				args[1] = -1536;
				args[2] = 0;
				args[3] = 512;
				stats[24] = -1;
			}
			// stats[24] acts as a latch. 1 means armed, -1 means fire on this tick, and 0 means
			// already fired, so only one shot leaves per cycle.
			if(stats[24] == -1)
			{
				GameWorld.shakeScreen(8, 8);
				int yy = (posY >> 8) + -58 + 7;
				int xx = (posX >> 8) + ((flags & 1) != 0 ? -42 : 42);
				GameScreen entity = new GameScreen(28, 3, xx, yy, args);
				GameWorld.shotCount++;
				GameWorld.register(entity);
				entity.owner = this;
				entity.flags |= flags & 1;
				decrementCounter(32, 1);
				if(stats[14] <= 0)
					if((stats[6] & 4) != 0 && stats[13] > 0)
						stats[5] = 4;
					else
						stats[5] = 1;
				GameWorld.redrawFlags |= 0xffff0000;
				stats[24] = 0;
			}
			if(isAtLastFrame())
			{
				cooldown = 20;
				setState(181);
			}
		} else
		if(action == 115)
		{
			if(frameIndex == 1 && stats[13] > 0)
			{
				GameWorld.playSound(16);
				spawnAttachments(0);
				// Here xx holds the y pixel and yy the x pixel. The constructor takes x first, so
				// the pair is passed as (yy, xx).
				int xx = posY >> 8;
				int yy = posX >> 8;
				xx -= 30;
				if((flags & 1) != 0)
					yy -= 54;
				else
					yy += 54;
				int args[] = new int[0];
				GameScreen entity = new GameScreen(87, 7, yy, xx, args);
				if((flags & 1) != 0)
					entity.flags |= 1;
				decrementCounter(4, 1);
				if(stats[13] == 0)
					stats[5] = 1;
			} else
			if(isAtLastFrame())
			{
				cooldown = 20;
				setState(114);
			}
		} else
		if(action == 117)
		{
			if(frameIndex == 1 && stats[35] > 0)
				spawnAttachments(0);
			// Frames 1 to 3 each fire a shot, so one burst costs up to three from stats[35]. The
			// sound and attachments come only on frame 1.
			if(stats[35] > 0 && (frameIndex == 1 || frameIndex == 2 || frameIndex == 3))
			{
				if(frameIndex == 1)
					GameWorld.playSound(17);
				int xx = posY >> 8;
				int yy = posX >> 8;
				xx -= 28;
				if((flags & 1) != 0)
					yy -= 20;
				else
					yy += 20;
				int shotArgs[];
				if((flags & 1) != 0)
					shotArgs = (new int[] {
						-4096, 0, 0, 0, 0, 0, 0
					});
				else
					shotArgs = (new int[] {
						4096, 0, 0, 0, 0, 0, 0
					});
				shotArgs[4] = 11;
				GameScreen entity = new GameScreen(7, 3, yy, xx, shotArgs);
				int effectArgs[] = (new int[] {
					posY + 1792
				});
				int baseX = posX >> 8;
				int offsetX;
				if((flags & 1) == 0)
					offsetX = 30;
				else
					offsetX = -30;
				GameScreen entity2 = new GameScreen(17, -1, baseX + offsetX, xx, effectArgs);
				entity2.flags |= flags & 1;
				entity.owner = this;
				entity.update();
				decrementCounter(8, 1);
				if(stats[35] <= 0)
				{
					stats[6] &= -9;
					stats[6] &= -17;
					stats[5] = 1;
				}
			} else
			if(isAtLastFrame())
			{
				cooldown = 20;
				setState(116);
			}
		} else
		if(action == 94 || action == 114 || action == 116 || action == 181)
		{
			if(combatKey)
				if((flags & 1) == 0)
				{
					// Bit 0 set means facing negative x. The turn is kept only if at least one
					// free tile lies that way; otherwise it is flipped back.
					flags |= 1;
					if(countFreeTiles(posX, posY, flags & 1) != 0)
						cooldown = 20;
					else
					{
						cooldown = 0;
						flags ^= 1;
					}
				} else
				{
					tryLedgeGrabForward();
				}
			if(specialKey)
				if((flags & 1) != 0)
				{
					flags ^= 1;
					if(countFreeTiles(posX, posY, flags & 1) != 0)
						cooldown = 20;
					else
					{
						cooldown = 0;
						flags ^= 1;
					}
				} else
				{
					tryLedgeGrabBackward();
				}
			resetActionState();
			if((GameWorld.keysHeld & 0x4020) != 0)
			{
				resetDirectionFlag();
				// Weapon ids in stats[5] are single bits: 1 and 2 fire action 95, 4 fires 115, 8
				// and 16 fire 117, and 32 fires 182 and arms the stats[24] latch.
				if(player.stats[5] == 1)
					player.setState(95);
				else
				if(player.stats[5] == 2)
					player.setState(95);
				else
				if(player.stats[5] == 4)
					player.setState(115);
				else
				if(player.stats[5] == 32)
				{
					player.setState(182);
					stats[24] = 1;
				} else
				if(player.stats[5] == 8)
					player.setState(117);
				else
				if(player.stats[5] == 16)
					player.setState(117);
				cooldown = 20;
			}
		}
		// When the cooldown runs out the player returns to state 11 and bit 29 is set. A ledge
		// grab and updateGroundState clear that bit again.
		if(cooldown <= 0)
		{
			state = 11;
			flags |= 0x20000000;
		}
	}

	private void updateGroundState()
	{
		if(updateWalk(false))
		{
			return;
		} else
		{
			flags &= 0xdfffffff;
			if(stats[65] == 1)
				setState(152);
			else
				setState(51);
			return;
		}
	}

	private boolean tryShiftAndCollide(boolean checkBlocked)
	{
		if((flags & 1) == 0)
			posX += 8192;
		else
			posX -= 8192;
		// This probes a point two tiles ahead and four tiles up. Both return paths undo the shift,
		// so posX and posY come back unchanged; only flags and the enemy are left altered.
		posY -= 16384;
		if(checkBlocked && !canStand(true))
			flags |= 0x20000;
		for(int i = 0; i < GameWorld.enemyCount; i++)
		{
			GameScreen e = GameWorld.enemies[i];
			if(e.kind != 19211 || e.state == 0 || e.state == 2 || e.state == 3 || GameWorld.abs(posX - e.posX) >= 8192 || GameWorld.abs(posY - e.posY) >= 4096)
				continue;
			if((flags & 1) == 0)
				posX -= 8192;
			else
				posX += 8192;
			posY += 16384;
			// The enemy is placed 13312 units (3.25 tiles) in front of the player, then turned if
			// needed.
			e.posX = posX + ((flags & 1) != 0 ? -13312 : 13312);
			if(e.isAhead(this))
				e.flags ^= 1;
			setAction(52, 1);
			e.setActionWithFlag(56, 4, true);
			increaseCombo();
			return true;
		}

		if((flags & 1) == 0)
			posX -= 8192;
		else
			posX += 8192;
		posY += 16384;
		return false;
	}

	private void fallbackStep()
	{
		if(!tryShiftAndCollide(true))
		{
			setAction(30, 1);
			return;
		} else
		{
			return;
		}
	}

	private void jumpToNextTile()
	{
		setState(29);
		// Adding half a tile (2048) before masking rounds posX to the nearest tile boundary, since
		// + binds tighter than &: 10240 (2.5 tiles) becomes 12288, while 10239 becomes 8192.
		posX = posX + 2048 & 0xfffff000;
		if(!tryShiftAndCollide(false))
			fallbackStep();
	}

	public final void takeDamage(int damage, int side, int attackType)
	{
		if(stats[57] > 0)
			return;
		// The 12-tick hit window restarts before the remaining early returns. A hit ignored for
		// state, action or health still blocks further hits for 12 ticks, except after a death,
		// where it is reset to 0.
		stats[57] = 12;
		if(action == 102 || action == 103 || action == 104 || state == 34)
			return;
		flags &= 0xdfffffff;
		if(health <= 0)
			return;
		if(state == 2)
			return;
		if(action == 150)
			return;
		// When stats[25] is nonzero, slow motion and running scripts no longer block damage.
		if(stats[25] == 0)
		{
			if(slowMotion)
				return;
			if(GameWorld.scriptRunning && !GameWorld.scriptAllowsDamage)
				return;
		}
		// A negative damage raises health but skips the HUD and hit bookkeeping below.
		health -= damage;
		if(damage > 0)
		{
			GameWorld.redrawFlags |= 0xffff0000;
			GameWorld.onPlayerHit();
			stats[10] = 0;
			GameWorld.idleTimer = 0;
		}
		if(health <= 0)
		{
			stats[65] = 0;
			if(state != 3 && state != 4)
			{
				if(state == 11)
				{
					flags |= 0x10000;
					setActionWithFlag(67, 2, true);
				} else
				if(attackType == 5 || attackType == 4 || attackType == 21)
				{
					if(side == (flags & 1))
					{
						setActionWithFlag(151, 2, false);
						// stats[65] = 1 marks a death while facing the side the hit came from.
						// updateGroundState uses it to choose state 152 over 51.
						stats[65] = 1;
					} else
					{
						setActionWithFlag(92, 2, false);
					}
				} else
				if(attackType == 6)
				{
					if(side == (flags & 1))
					{
						setActionWithFlag(151, 2, false);
						stats[65] = 1;
					} else
					{
						setActionWithFlag(92, 2, true);
					}
				} else
				if(side == (flags & 1))
				{
					setActionWithFlag(151, 2, false);
					stats[65] = 1;
				} else
				{
					setActionWithFlag(92, 2, false);
				}
				stats[57] = 0;
				spawnAttachments(1);
				return;
			}
			return;
		}
		spawnAttachments(2);
		if(state == 11)
		{
			flags |= 0x10000;
			setActionWithFlag(67, 11, true);
			return;
		}
		if(canBeStunned() || attackType == 21 && state != 9 && state != 6)
		{
			flags |= 0x8000;
			if((flags & 0x20000) == 0)
				setState(55);
			else
				setState(57);
			// This overwrites whatever state setState chose.
			state = 1;
		}
	}

	private static boolean stepPlayerIfClear(int dir)
	{
		int lastPosX = player.posX;
		if(dir != 0)
			player.posX -= 2304;
		else
			player.posX += 2304;
		int tx = player.posX >> 12;
		int ty = player.posY >> 12;
		if(dir != 0)
			tx--;
		else
			tx++;
		// The wall test uses the tile beyond the moved position, one row above the feet.
		if(isWallTile(getTileAt(tx, ty - 1)))
		{
			player.posX = lastPosX;
			return false;
		}
		for(int i = 0; i < GameWorld.barrierCount; i++)
		{
			GameScreen obstacle = GameWorld.barriers[i];
			if(obstacle.state != 0)
				continue;
			if(!intersects(player.buildBounds(), obstacle.buildBounds()))
				continue;
			// On a barrier the player is snapped one tile past its edge. A false result here does
			// not mean posX was restored.
			if(dir != 0)
				player.posX = obstacle.bounds[2] + 4096;
			else
				player.posX = obstacle.bounds[0] - 4096;
			return false;
		}

		return true;
	}

	private boolean canBeStunned()
	{
		if(state != 11 && state != 31 && action != 48 && action != 54 && action != 49 && action != 147 && action != 83 && action != 97 && action != 85 && action != 86 && action != 87 && action != 88 && action != 93 && action != 47 && action != 144 && action != 97 && action != 89 && action != 96 && action != 195 && action != 102 && action != 103 && action != 104 && state != 34 && action != 150 && action != 24 && action != 58 && action != 26 && action != 20 && action != 25 && action != 97 && action != 50 && action != 55 && action != 55 && action != 92 && action != 92 && action != 151 && action != 92 && action != 80 && action != 112 && state != 4 && action != 7 && action != 16 && action != 17 && action != 18 && action != 179 && action != 134 && action != 135 && action != 52 && action != 9 && action != 10 && action != 15)
			return true;
		return false;
	}

	private static void findNearestEnemies()
	{
		helpScreen = null;
		aboutScreen = null;
		Object scratchLeft = null;
		Object scratchRight = null;
		for(int i = 0; i < GameWorld.grabTargetCount; i++)
		{
			GameScreen entity = GameWorld.grabTargets[i];
			if(entity.stats[5] != 2 || !entity.hasFlag(4) || entity.state != 1)
				continue;
			GameScreen solid = findEntityBetween(entity, player, player.posY - 15360, player.posY);
			if(isSolid(solid))
				continue;
			if(entity.posY >= player.posY - 15360 && entity.posY <= player.posY)
				if(player.posX > entity.posX)
				{
					if(helpScreen == null || helpScreen.posX < entity.posX)
						helpScreen = entity;
				} else
				if(aboutScreen == null || aboutScreen.posX > entity.posX)
					aboutScreen = entity;
		}

		if((player.flags & 1) != 0)
		{
			// After the swap, helpScreen is the nearest valid target behind the player and
			// aboutScreen the nearest ahead. A target at exactly the player's x counts as the
			// positive-x side.
			GameScreen swap = helpScreen;
			helpScreen = aboutScreen;
			aboutScreen = swap;
		}
	}

	private static void findTargetsWithRange(boolean nearOnly)
	{
		findClosestTargets(nearOnly, 4);
	}

	private static void findClosestTargets(boolean nearOnly, int flag)
	{
		allyPrimary = null;
		allySecondary = null;
		for(int i = 0; i < GameWorld.enemyCount; i++)
		{
			GameScreen enemy = GameWorld.enemies[i];
			if((enemy.flags & 0x800000) != 0 || enemy.state == 3 || enemy.state == 8 || enemy.state == 2 || (enemy.flags & 0x40000000) == 0 && !enemy.hasFlag(flag))
				continue;
			if(!enemy.hasFlag(flag))
				continue;
			if(enemy.health <= 0)
				continue;
			// The vertical reach is one tile when nearOnly and three tiles otherwise. Static
			// targets use 2.5 tiles vertically and 10 tiles horizontally.
			if(nearOnly && GameWorld.abs(player.posY - enemy.posY) > 4096)
				continue;
			if(!nearOnly && GameWorld.abs(player.posY - enemy.posY) > 12288)
				continue;
			if(player.posX > enemy.posX)
			{
				if(allyPrimary == null || allyPrimary.posX < enemy.posX)
					allyPrimary = enemy;
			} else
			if(allySecondary == null || allySecondary.posX > enemy.posX)
				allySecondary = enemy;
		}

		for(int i = 0; i < GameWorld.staticTargetCount; i++)
		{
			GameScreen enemy = GameWorld.staticTargets[i];
			if(enemy.state == 7 || !enemy.hasFlag(flag))
				continue;
			if(GameWorld.abs(player.posY - enemy.posY) > 10240)
				continue;
			if(GameWorld.abs(player.posX - enemy.posX) > 40960)
				continue;
			if(player.posX > enemy.posX)
			{
				if(allyPrimary == null || allyPrimary.posX < enemy.posX)
					allyPrimary = enemy;
			} else
			if(allySecondary == null || allySecondary.posX > enemy.posX)
				allySecondary = enemy;
		}

		// Drop targets that have a blocking object between them and the player.
		for(int i = 0; i < GameWorld.coverCount; i++)
		{
			GameScreen entity = GameWorld.covers[i];
			// The cover lies between the player and the target only when the two x distances have
			// opposite signs. Each is shifted to pixels first so the product stays inside int: two
			// 20-tile gaps give 81920 * 81920, which overflows, but 320 * 320 does not.
			if(allyPrimary != null && entity.state != 4 && (entity.posX - player.posX >> 8) * (entity.posX - allyPrimary.posX >> 8) < 0 && player.posY > entity.posY - 5120 && player.posY < entity.posY + 5120)
				allyPrimary = null;
			if(allySecondary != null && entity.state != 4 && (entity.posX - player.posX >> 8) * (entity.posX - allySecondary.posX >> 8) < 0 && player.posY > entity.posY - 5120 && player.posY < entity.posY + 5120)
				allySecondary = null;
		}

		for(int i = 0; i < GameWorld.tallCoverCount; i++)
		{
			GameScreen entity = GameWorld.tallCovers[i];
			if(allyPrimary != null && entity.state != 4 && (entity.posX - player.posX >> 8) * (entity.posX - allyPrimary.posX >> 8) < 0 && player.posY > entity.posY - 8960 && player.posY < entity.posY + 8960)
				allyPrimary = null;
			if(allySecondary != null && entity.state != 4 && (entity.posX - player.posX >> 8) * (entity.posX - allySecondary.posX >> 8) < 0 && player.posY > entity.posY - 8960 && player.posY < entity.posY + 8960)
				allySecondary = null;
		}

		for(int i = 0; i < GameWorld.crateCount; i++)
		{
			GameScreen item = GameWorld.crates[i];
			if(allyPrimary != null && item.state == 0 && (item.posX - player.posX >> 8) * (item.posX - allyPrimary.posX >> 8) < 0 && player.posY > item.posY - 5120 && player.posY < item.posY + 5120)
				allyPrimary = null;
			if(allySecondary != null && item.state == 0 && (item.posX - player.posX >> 8) * (item.posX - allySecondary.posX >> 8) < 0 && player.posY > item.posY - 5120 && player.posY < item.posY + 5120)
				allySecondary = null;
		}

		for(int i = 0; i < GameWorld.tallCrateCount; i++)
		{
			GameScreen item = GameWorld.tallCrates[i];
			if(allyPrimary != null && item.state == 0 && (item.posX - player.posX >> 8) * (item.posX - allyPrimary.posX >> 8) < 0 && player.posY > item.posY - 8960 && player.posY < item.posY + 8960)
				allyPrimary = null;
			if(allySecondary != null && item.state == 0 && (item.posX - player.posX >> 8) * (item.posX - allySecondary.posX >> 8) < 0 && player.posY > item.posY - 8960 && player.posY < item.posY + 8960)
				allySecondary = null;
		}

		for(int i = 0; i < GameWorld.barrierCount; i++)
		{
			GameScreen obstacle = GameWorld.barriers[i];
			if(allyPrimary != null && obstacle.state == 0 && (obstacle.posX - player.posX >> 8) * (obstacle.posX - allyPrimary.posX >> 8) < 0 && intersects(player.buildBounds(), obstacle.buildBounds()))
				allyPrimary = null;
			if(allySecondary != null && obstacle.state == 0 && (obstacle.posX - player.posX >> 8) * (obstacle.posX - allySecondary.posX >> 8) < 0 && intersects(player.buildBounds(), obstacle.buildBounds()))
				allySecondary = null;
		}

		int ptx = player.posX >> 12;
		int pty = player.posY >> 12;
		if(nearOnly && allyPrimary != null)
		{
			int etx = allyPrimary.posX >> 12;
			// With nearOnly, any wall tile two rows above the player's feet between player and
			// target drops that target.
			for(int x = etx; x < ptx; x++)
				if(isWallTile(getTileAt(x, pty - 2)))
				{
					allyPrimary = null;
					break;
				}

		}
		if(nearOnly && allySecondary != null)
		{
			int etx = allySecondary.posX >> 12;
			for(int x = ptx; x < etx; x++)
				if(isWallTile(getTileAt(x, pty - 2)))
				{
					allySecondary = null;
					break;
				}

		}
		// allyPrimary ends as the nearest target behind the player and allySecondary the nearest
		// ahead.
		if((player.flags & 1) != 0)
		{
			GameScreen swap = allyPrimary;
			allyPrimary = allySecondary;
			allySecondary = swap;
		}
		if(!nearOnly && allyPrimary != null && !allyPrimary.hasFlag(flag))
			allyPrimary = null;
		if(!nearOnly && allySecondary != null && !allySecondary.hasFlag(flag))
			allySecondary = null;
	}

	private static void increaseCombo()
	{
		GameWorld.redrawFlags |= 0x200000;
		// Each call adds 20, capped at 100, so five increments fill the meter.
		player.stats[23] += 20;
		if(player.stats[23] > 100)
			player.stats[23] = 100;
	}

	private boolean tryCollectItem(int mask)
	{
		if(GameWorld.elevatorsLocked)
			return false;
		if(stats[9] == 1)
		{
			Object selected = null;
			for(int i = 0; i < GameWorld.elevatorCount; i++)
			{
				GameScreen platform = GameWorld.elevators[i];
				// Only the first elevator in the matching group is examined. If it is not at the
				// endpoint the mask asks for, the result is false.
				if(platform.groupId != stats[8])
					continue;
				if((mask & 2) != 0 && platform.stats[6] == 1 && platform.posY == platform.stats[0])
				{
					GameWorld.callElevator(stats[8], -1);
					return true;
				}
				if((mask & 1) != 0 && platform.stats[6] == 1 && platform.posY == platform.stats[1])
				{
					GameWorld.callElevator(stats[8], -1);
					return true;
				}
				return false;
			}

		}
		return false;
	}

	// Returns the x at which a shot may start; a start tile inside a wall gives a pixel of that tile.
	private int findSafeLandingColumn(int x, int y)
	{
		if(stats[75] != 0)
			return x;
		// Positions arrive in pixels (pos >> 8), and one tile is 16 pixels (4096 units).
		x >>= 4;
		y >>= 4;
		int startX = x;
		boolean blocked = false;
		if((flags & 1) == 0)
		{
			// This reads the player's 0x20000 flag, not this object's own.
			if((player.flags & 0x20000) == 0 && isWallTile(getTileAt(x, y)))
				y--;
			for(; isWallTile(getTileAt(x, y)) && !blocked; x++)
			{
				if(x << 12 >= GameWorld.levelWidth)
					blocked = true;
			}

			// This holds only when the wall walk never advanced, that is, when the start tile was
			// clear. The result is the pixel just inside that tile's near edge: pixel 165 is tile
			// 10 and gives 161 here, or 175 when facing negative x.
			if(!blocked && x <= startX)
				return (x << 4) + 1;
		} else
		{
			if((player.flags & 0x20000) == 0 && isWallTile(getTileAt(x, y)))
				y--;
			for(; isWallTile(getTileAt(x, y)) && !blocked; x--)
			{
				if(x << 12 <= 0)
					blocked = true;
			}

			if(!blocked && x >= startX)
				return (x << 4) + 15;
		}
		// A start tile in a wall gives the same pixel of that tile, where the shot meets the wall.
		return (startX << 4) + ((flags & 1) == 0 ? 1 : 15);
	}

	private static void decrementCounter(int kind, int amount)
	{
		// pistolOnly is cleared even when cheat 14 skips the deduction.
		if(kind != 1)
			GameWorld.pistolOnly = false;
		if(GameWorld.cheats[14] == 1)
			return;
		if(kind == 1)
			;
		else
		if(kind == 2)
			player.stats[43] -= amount;
		else
		if(kind == 4)
			player.stats[13] -= amount;
		else
		if(kind == 32)
			player.stats[14] -= amount;
		else
		if(kind == 8)
			player.stats[35] -= amount;
		else
		if(kind == 16)
			player.stats[35] -= amount;
	}


    public final void spawnProjectiles() {
        // The same array is passed to all three constructor calls, with its first element
        // rewritten before each call.
        int[] params = new int[]{2, 0, 1};

        for (int index = 0; index < 3; ++index) {
            if (index == 0) {
                params[0] = 30;
            } else if (index == 1) {
                params[0] = 36;
            } else if (index == 2) {
                params[0] = 14;
            }

            // Masking with 106 (binary 1101010) gives even offsets from 0 to 106 built from 2, 8,
            // 32 and 64. Masking with 80 (1010000) gives only 0, 16, 64 or 80. The sign of each
            // axis is then picked at random.
            int offsetX = GameWorld.nextRandom() & 106;
            int offsetY = GameWorld.nextRandom() & 80;
            if ((GameWorld.nextRandom() & 1) == 0) {
                offsetX *= -1;
            }

            if ((GameWorld.nextRandom() & 1) == 0) {
                offsetY *= -1;
            }

            // Positions carry 8 fractional bits, so >> 8 gives whole pixels, to which the pixel
            // offsets are added.
            new GameScreen(8, 1, (this.posX >> 8) + offsetX, (this.posY >> 8) + offsetY, params);
        }

    }

    private void updateSummon() {
        if (this.state == 3) {
            if (this.health <= 0) {
                return;
            }

            // A child that exists and is not in state 2 blocks a new spawn. One in state 2 is
            // destroyed and replaced.
            if (this.owner != null && this.owner.state != 2) {
                return;
            }

            this.raiseAlarm();
            if (this.owner != null && this.owner.state == 2) {
                this.owner.destroy(true);
            }

            this.setAction(19, 1);
            // cooldown is read before stats[10] is overwritten with -1 below. The same stats array
            // is then passed to the constructor with that -1 in it.
            this.cooldown = this.stats[10] % 1000;
            if ((this.stats[4] & 1) != 0) {
                this.stats[10] = -1;
                this.owner = new GameScreen(19211, 52, this.stats[1], this.posY >> 8, this.stats);
            } else {
                this.stats[10] = -1;
                this.owner = new GameScreen(19211, 52, this.stats[0], this.posY >> 8, this.stats);
            }

            this.owner.owner = this;
            this.owner.cooldown = 6;
            // stats[12] is filled from stats[11] only while it is zero. The state 1 branch counts
            // it down and zeroes health on reaching 1, which stops further spawns. A zero
            // stats[11] leaves it at zero, so no such limit applies.
            if (this.stats[12] == 0 && this.stats[11] > 0) {
                this.stats[12] = this.stats[11];
            }

            // health counts the spawns still allowed; both spawn paths return early once it is 0.
            --this.health;
        } else if (this.state == 1) {
            this.setState(7);
            if (this.health <= 0) {
                return;
            }

            // Re-arms only after cooldown has gone negative, while health is below stats[9] and no
            // live child remains.
            if (this.cooldown < 0 && this.health < this.stats[9] && (this.owner == null || this.owner.state == 2)) {
                this.raiseAlarm();
                this.setAction(18, 3);
            }

            if (this.stats[12] > 1) {
                --this.stats[12];
            } else if (this.stats[12] == 1) {
                this.health = 0;
            }
        }
    }

    private void updateAttackWindup() {
        if (this.state == 3) {
            if (this.health <= 0) {
                return;
            }

            if (this.owner != null && this.owner.state != 2) {
                return;
            }

            if (this.owner != null && this.owner.state == 2) {
                this.owner.destroy(true);
            }

            this.state = 1;
            this.cooldown = this.stats[10] % 1000;
            int savedValue = this.stats[5];
            // This override applies only to the last spawn (health 1) when stats[9] is 3. It lasts
            // only across the constructor call, and the saved value is put back right after.
            if (this.health == 1 && this.stats[9] == 3) {
                this.stats[5] = 2;
            }

            if ((this.stats[4] & 1) == 0) {
                this.stats[10] = -1;
                this.owner = new GameScreen(19211, 52, this.posX >> 8, this.posY >> 8, this.stats);
            } else {
                this.stats[10] = -1;
                this.owner = new GameScreen(19211, 52, this.posX >> 8, this.posY >> 8, this.stats);
            }

            this.stats[5] = savedValue;
            this.owner.owner = this;
            this.owner.state = 8;
            this.owner.posY = this.posY;
            if (!GameWorld.skipLandingSnap) {
                this.owner.snapToGround();
            }

            this.owner.setState(64);
            // These are written after the constructor has run, so the constructor does not see
            // them.
            this.owner.stats[13] = 66560;
            this.owner.stats[17] = 0;
            if (this.owner.stats[12] == 2) {
                // With stats[6] = 3 this gives 7 when stats[12] is 2, and 15 otherwise.
                this.owner.stats[16] = 4 + this.stats[6];
            } else {
                this.owner.stats[16] = 12 + this.stats[6];
            }

            --this.health;
        } else if (this.state == 1) {
            if (this.health > 0 && this.cooldown < 0 && this.health < this.stats[9]
                    && (this.owner == null || this.owner.state == 2)) {
                this.raiseAlarm();
                this.state = 3;
            }
        }

    }

    private void raiseAlarm() {
        // Only levels 0..5 are raised, by 6, so repeated calls cannot stack: 3 becomes 9, and a
        // later call leaves 9. Negative levels are left alone.
        if (this.hasFlag(4) && GameWorld.eventStage >= 0 && GameWorld.eventStage < 6) {
            GameWorld.eventStage += 6;
        }

    }

    private void updateGather() {
        if (this.state == 3) {
            if (this.stats[10] <= 0) {
                if (this.stats[14] > 0) {
                    this.stats[5] = this.stats[16];
                    // spawn at the left screen edge when the source lies off-screen
                    if (this.stats[0] / 22 * 16 < (-camera.posX >> 8) - 0) {
                        this.stats[4] = 0;
                        this.stats[10] = -1;
                        GameScreen spawned = new GameScreen(19211, 52, (-camera.posX >> 8) - 0, this.posY >> 8, this.stats);
                        spawned.owner = this;
                        --this.stats[14];
                        player.stats[45]++;
                        if (this.stats[20] == 1) {
                            this.raiseAlarm();
                        }
                    } else {
                        --this.stats[14];
                        if (this.stats[20] == 1) {
                            this.raiseAlarm();
                        }
                    }
                }

                if (this.stats[15] > 0) {
                    this.stats[5] = this.stats[17];
                    // spawn at the right screen edge when the source lies off-screen
                    if (this.stats[1] / 22 * 16 > (-camera.posX >> 8) + 176 + 0) {
                        this.stats[4] = 1;
                        this.stats[10] = -1;
                        GameScreen spawned = new GameScreen(19211, 52, (-camera.posX >> 8) + 176 + 0, this.posY >> 8, this.stats);
                        spawned.owner = this;
                        --this.stats[15];
                        player.stats[46]++;
                        if (this.stats[20] == 1) {
                            this.raiseAlarm();
                        }
                    } else {
                        --this.stats[15];
                        if (this.stats[20] == 1) {
                            this.raiseAlarm();
                        }
                    }
                }

                // Removal does not end this update; the timer lines below still run on this frame.
                if (this.stats[14] <= 0 && this.stats[15] <= 0) {
                    GameWorld.removeEntity(this);
                }

                // The timer is reloaded even on the frame the entity is removed, then decremented
                // at once below, so a reload of N fires the next spawn N frames later. stats[8] %
                // 1000 keeps the delay below 1000; 1030 gives 30.
                this.stats[10] = this.stats[8] % 1000;
            }

            if (this.stats[10] > 0) {
                --this.stats[10];
            }
        } else if (this.state == 1) {
            int[] area = this.buildBounds();
            area[1] = this.posY - 11264;
            if (intersects(area, player.buildBounds())) {
                GameWorld.summonCount = this.stats[14] + this.stats[15];
                this.state = 3;
                // Zeroing the timer makes the first spawn happen on the next update, because
                // spawning only runs in state 3.
                this.stats[10] = 0;
                if (this.health > 0 && this.stats[20] == 1) {
                    GameWorld.triggerEvent(248, 10);
                }

                if (this.stats[21] == 0) {
                    return;
                }

                if (this.stats[21] == 1) {
                    GameWorld.firstUnlock = 1;
                } else if (this.stats[21] == 2) {
                    GameWorld.secondUnlock = 1;
                } else if (this.stats[21] == 3) {
                    GameWorld.thirdUnlock = 1;
                }
            }
        }

    }

    private void savePrevPosition() {
        if (this.child != null) {
            this.child.tick3();
            this.child.posX = this.posX;
            this.child.posY = this.posY;
        }

        this.prevX = this.posX;
        this.prevY = this.posY;
    }

    private boolean hasWallAhead() {
        // posX >> 12 is the 16-pixel tile index: 20480 is pixel 80, which is tile 5. When bit 0 of
        // flags is clear, the check looks two tiles toward increasing x.
        int tileX = this.posX >> 12;
        int tileY = this.posY >> 12;
        if ((this.flags & 1) == 0) {
            if (getTileAt(tileX + 2, tileY) == 8) {
                return true;
            }
        } else if (getTileAt(tileX - 2, tileY) == 8) {
            return true;
        }

        return false;
    }

    private boolean isTargetInRange2() {
        GameScreen other;
        for (int index = 0; index < GameWorld.pickupCount; ++index) {
            if ((other = GameWorld.pickups[index]).state == 0 && intersects(this.buildBounds(), other.buildBounds())) {
                return true;
            }
        }

        for (int index = 0; index < GameWorld.turretCount; ++index) {
            if ((other = GameWorld.turrets[index]).state == 0 && intersects(this.buildBounds(), other.buildBounds())) {
                return true;
            }
        }

        for (int index = 0; index < GameWorld.switchCount; ++index) {
            if ((other = GameWorld.switches[index]).state == 0 && intersects(this.buildBounds(), other.buildBounds())) {
                return true;
            }
        }

        // Walls, blocks and barriers are checked first, so a trigger overlapped together with one
        // of them is not switched to state 1. Only the first overlapping trigger is switched.
        for (int index = 0; index < GameWorld.triggerCount; ++index) {
            if ((other = GameWorld.triggers[index]).state == 0 && intersects(this.buildBounds(), other.buildBounds())) {
                other.state = 1;
                return true;
            }
        }

        for (int index = 0; index < GameWorld.crateCount; ++index) {
            if ((other = GameWorld.crates[index]).state == 0 && intersects(this.buildBounds(), other.buildBounds())) {
                return true;
            }
        }

        return false;
    }

    private void updateState2() {
        if (this.state == 0) {
            int[] area;
            (area = new int[4])[0] = this.posX;
            area[1] = this.posY;
            area[2] = area[0] + 4352;
            area[3] = area[1] + 7936;
            // player.stats[68] is only set while it is 0. With an ally present, it is set only if
            // that ally has flag 4, and it is undone if a kind 92 ally is in state 4 or 5. With no
            // ally at all, it is always set.
            if (intersects(area, player.buildBounds()) && player.state != 9 && player.stats[68] == 0) {
                if (allySecondary != null) {
                    if (allySecondary.hasFlag(4)) {
                        player.stats[68] = 1;
                        if (allySecondary.kind == 92 && (allySecondary.state == 4 || allySecondary.state == 5)) {
                            player.stats[68] = 0;
                            return;
                        }
                    }
                } else {
                    if (allyPrimary == null) {
                        player.stats[68] = 1;
                        return;
                    }

                    if (allyPrimary.hasFlag(4)) {
                        player.stats[68] = 1;
                        if (allyPrimary.kind == 92 && (allyPrimary.state == 4 || allyPrimary.state == 5)) {
                            player.stats[68] = 0;
                            return;
                        }
                    }
                }
            }
        } else if (this.state == 1) {
            // The throw starts on frame 6 of player action 10. If player action 9 reaches its last
            // frame instead, the object goes straight to state 3.
            if (player.action == 10 && player.frameIndex == 6) {
                this.state = 2;
                this.phase = 2;
                if (player.stats[68] == 1) {
                    player.stats[68] = 0;
                    return;
                }
            } else if (player.action == 9) {
                if (player.isAtLastFrame()) {
                    this.state = 3;
                }

                if (player.stats[68] == 1) {
                    player.stats[68] = 0;
                    return;
                }
            }
        } else if (this.state == 2) {
            // Collision is tested before moving, so an object already touching an obstacle stops
            // without taking one more step.
            if (this.hasWallAhead() || this.isTargetInRange2()) {
                this.setState(4);
                this.spawnBurst(14);
                this.state = 3;
                this.phase = 2;
                this.spawnAttachments(3);
                return;
            }

            this.setState(3);
            this.spawnBurst(12);
            // In slow motion only a third of the velocity is applied, unless cooldown is positive.
            // Integer division truncates, so 512 / 3 = 170.
            if (slowMotion && this.cooldown <= 0) {
                this.posX += this.stats[0] / 3;
                this.posY += this.stats[1] / 3;
            } else {
                this.posX += this.stats[0];
                this.posY += this.stats[1];
            }

            // only the first enemy hit in this step is affected
            int hitCount = 0;
            for (int index = 0; index < GameWorld.enemyCount; ++index) {
                GameScreen enemy;
                if ((enemy = GameWorld.enemies[index]).kind == 19211 && GameWorld.enemies[index].state != 2
                        && GameWorld.enemies[index].state != 3 && intersects(this.bounds, enemy.buildBounds())
                        && hitCount == 0) {
                    ++hitCount;
                    // An enemy for which isAhead(player) holds gets action 59; any other gets
                    // action 132 with stats[39] set.
                    if (enemy.isAhead(player)) {
                        enemy.setActionWithFlag(59, 2, true);
                        ++GameWorld.killCount;
                        ++GameWorld.eventCount;
                    } else {
                        enemy.stats[39] = 1;
                        enemy.setActionWithFlag(132, 2, true);
                        ++GameWorld.killCount;
                    }

                    ++GameWorld.eventCount;
                    this.setState(4);
                    this.spawnBurst(14);
                    this.state = 3;
                    this.phase = 2;
                    if (this.posX < enemy.posX) {
                        this.posX = enemy.posX;
                    } else {
                        this.posX = enemy.posX;
                    }

                    this.spawnAttachments(3);
                }
            }

            // Breakables are not limited to one per step: every overlapping one outside states 4
            // and 7 is broken.
            for (int index = 0; index < GameWorld.breakableCount; ++index) {
                GameScreen breakable;
                if ((breakable = GameWorld.breakables[index]).state != 4 && breakable.state != 7
                        && intersects(this.bounds, breakable.buildBounds())) {
                    breakable.state = 4;
                    breakable.stats[17] = breakable.stats[25];
                    this.setState(4);
                    this.spawnBurst(14);
                    this.state = 3;
                    this.phase = 2;
                    if (this.posX < breakable.posX) {
                        this.posX = breakable.posX;
                    } else {
                        this.posX = breakable.posX;
                    }

                    this.spawnAttachments(3);
                }
            }

            // Without flag 4, the object is removed after its first flight step, once collisions
            // have been applied.
            if (!this.hasFlag(4)) {
                GameWorld.removeEntity(this);
                return;
            }
        } else if (this.state == 3) {
            // State 3 waits for action 4 to finish; any other action removes the object at once.
            if (this.action == 4 && this.isAtLastFrame()) {
                GameWorld.removeEntity(this);
                return;
            }

            if (this.action != 4) {
                GameWorld.removeEntity(this);
            }
        }

    }

    private void updateIdle() {
        if (this.state != 4) {
            blockObject(player, 6144);

            GameScreen other;
            for (int index = 0; index < GameWorld.enemyCount; ++index) {
                if ((other = GameWorld.enemies[index]).hasFlag(1)) {
                    blockObject(other, 6144);
                }
            }

            for (int index = 0; index < GameWorld.entityCount; ++index) {
                if ((other = GameWorld.entities[index]).kind == 14 && other.hasFlag(1)) {
                    blockObject(other, 6144);
                }
            }
        }

        if (this.state == 0) {
            this.setState(22);
        } else if (this.state == 4) {
            this.setState(24);
        } else if (this.state == 3) {
            // States 3 and 5 play the same animation 23. They differ only in the state they settle
            // in, 4 or 0, and both clear bit 30 of flags on the way.
            this.setState(23);
            if (this.isAtLastFrame()) {
                this.state = 4;
                this.flags &= ~(1 << 30);
            }
        } else if (this.state == 5) {
            this.setState(23);
            if (this.isAtLastFrame()) {
                this.state = 0;
                this.flags &= ~(1 << 30);
            }
        }

    }

    private void updatePatrol() {
        if (this.state != 4) {
            blockObject(player, 6144);

            GameScreen other;
            for (int index = 0; index < GameWorld.enemyCount; ++index) {
                if ((other = GameWorld.enemies[index]).hasFlag(4)) {
                    blockObject(other, 6144);
                }
            }
        }

        if (this.state == 0) {
            // The range is under 7680 units (30 pixels) across and under 12800 units (50 pixels)
            // vertically, measured from player.posY offset by 4096 units (16 pixels).
            if (GameWorld.abs(this.posX - player.posX) < 7680 && GameWorld.abs(this.posY - (player.posY + 4096)) < 12800) {
                // The first patrol in range claims player.stats[32]; others leave it alone until
                // it is released.
                if (player.stats[32] == 0) {
                    player.stats[32] = 1;
                    player.stats[74] = this.direction;
                }
            } else if (player.stats[32] == 1 && player.stats[74] == this.direction) {
                player.stats[32] = 0;
                player.stats[74] = -1;
            }

            if (this.subState == 0) {
                this.setState(22);
            } else {
                this.setState(11);
            }
        } else if (this.state == 4) {
            if (this.subState == 0) {
                this.setState(24);
            } else {
                this.setState(13);
            }
        } else if (this.state == 3) {
            if (this.subState == 0) {
                this.setState(23);
            } else {
                this.setState(12);
            }

            // Finishing animation 12 or 23 in state 3 releases the player's latch whatever it
            // holds. It also clears GameWorld.focusEntity when that points to this entity.
            if (this.isAtLastFrame()) {
                this.state = 4;
                player.stats[74] = -1;
                player.stats[32] = 0;
                if (this == GameWorld.focusEntity) {
                    GameWorld.focusEntity = null;
                    GameWorld.focusReleased = true;
                }
            }
        } else if (this.state == 5) {
            if (this.subState == 0) {
                this.setState(23);
            } else {
                this.setState(12);
            }

            if (this.isAtLastFrame()) {
                this.state = 0;
            }
        }

    }

    private void updateRetreat() {
        if (this.state == 0) {
            blockObject(player, 6144);

            GameScreen other;
            for (int index = 0; index < GameWorld.entityCount; ++index) {
                if (((other = GameWorld.entities[index]).kind == 14 || other.kind == 19211) && other.hasFlag(4)) {
                    blockObject(other, 6144);
                }
            }

            if (this.subState == 0) {
                this.setState(11);
            } else {
                this.setState(8);
            }
        } else if (this.state == 1) {
            if (this.subState == 0) {
                this.setState(12);
            } else {
                this.setState(9);
            }

            if (this.isAtLastFrame()) {
                // Variant 0 is removed after its animation; other variants settle in state 2 and
                // loop animation 10.
                if (this.subState == 0) {
                    GameWorld.removeEntity(this);
                    return;
                }

                this.state = 2;
            }
        } else if (this.state == 2) {
            this.setState(10);
        }

    }

    private void updateAlert() {
        if (this.state == 0) {
            blockObject(player, 6144);

            GameScreen other;
            for (int index = 0; index < GameWorld.enemyCount; ++index) {
                if ((other = GameWorld.enemies[index]).hasFlag(4)) {
                    blockObject(other, 6144);
                }
            }

            // Horizontal reach here is inclusive, up to 10240 units (40 pixels), which is wider
            // than the patrol check.
            if (GameWorld.abs(this.posX - player.posX) <= 10240 && GameWorld.abs(this.posY - (player.posY + 4096)) < 12800) {
                if (player.stats[31] == 0) {
                    player.stats[31] = 1;
                    player.stats[67] = this.groupId;
                }

                // Fires on frame 2 of player action 97 while player.isAhead(this) holds. Variants
                // 0 and 2 share sound 20.
                if (player.action == 97 && player.frameIndex == 2 && player.isAhead(this) && this.state == 0) {
                    if (this.subState == 0) {
                        GameWorld.playSound(20);
                    } else if (this.subState == 1) {
                        GameWorld.playSound(21);
                    } else if (this.subState == 2) {
                        GameWorld.playSound(20);
                    }

                    this.state = 1;
                    player.stats[31] = 0;
                    player.stats[67] = -1;
                    return;
                }
            } else if (player.stats[31] == 1 && player.stats[67] == this.groupId) {
                player.stats[31] = 0;
                player.stats[67] = -1;
                return;
            }
        } else if (this.state == 1) {
            if (this.posX > player.posX) {
                if (this.subState == 0) {
                    this.setState(18);
                } else if (this.subState == 1) {
                    this.setState(0);
                } else if (this.subState == 2) {
                    this.setState(0);
                }
            } else if (this.subState == 0) {
                this.setState(20);
            } else if (this.subState == 1) {
                this.setState(1);
            } else if (this.subState == 2) {
                this.setState(1);
            }

            for (int index = 0; index < GameWorld.entityCount; ++index) {
                GameScreen other;
                // Skips enemies in state 2, of subState 2, or in action 59, 54, 144 or 169. Action
                // 132 is excluded after the overlap test, so an enemy already knocked back is not
                // hit again on later frames.
                if ((other = GameWorld.entities[index]).kind == 19211 && other.hasFlag(4)
                        && (this.action == 18 || this.action == 20 || this.action == 0 || this.action == 1)
                        && other.kind == 19211 && other.state != 2 && other.subState != 2 && other.action != 59
                        && other.action != 54 && other.action != 144 && other.action != 169) {
                    // widen this entity's bounds horizontally for the swing
                    int[] area = this.buildBounds();
                    area[0] -= 36;
                    area[2] += 36;
                    if (intersects(other.buildBounds(), area) && other.action != 132) {
                        // flags bit 0 is flipped when other.isAhead(this) holds, before the
                        // knockback action is set.
                        if (other.isAhead(this)) {
                            other.flags ^= 1;
                        }

                        other.stats[39] = 1;
                        other.setActionWithFlag(132, 2, true);
                        ++GameWorld.killCount;
                    }
                }
            }

            if ((this.action == 18 || this.action == 0) && this.isAtLastFrame()) {
                if (this.subState == 0) {
                    this.setState(19);
                } else if (this.subState == 1) {
                    this.setState(3);
                } else if (this.subState == 2) {
                    this.setState(3);
                }

                // This moves state from 1 to 2, since this branch only runs in state 1. The return
                // keeps the second check from running on the same frame.
                ++this.state;
                return;
            }

            if ((this.action == 20 || this.action == 1) && this.isAtLastFrame()) {
                if (this.subState == 0) {
                    this.setState(21);
                } else if (this.subState == 1) {
                    this.setState(4);
                } else if (this.subState == 2) {
                    this.setState(4);
                }

                ++this.state;
            }
        }

    }

    private void updateTrade() {
        if (this.state == 0) {
            this.phase = 1;
            this.setState(4);
            // stats[47] records which entity raised the prompt flag stats[7], so leaving one
            // entity does not clear a prompt raised by another.
            if (blockObject(player, 6144)) {
                player.stats[47] = this.groupId;
                player.stats[7] = 1;
                return;
            }

            if (player.stats[47] == this.groupId) {
                player.stats[7] = 0;
                return;
            }
        } else if (this.state == 1) {
            // The player is given bit 0 of flags and plays 102, then 103. When 103 ends, this
            // entity plays animation 3.
            if (this.action != 3 && player.action != 102 && player.action != 103) {
                if ((player.flags & 1) == 0) {
                    player.flags |= 1;
                }

                player.setAction(102, 34);
                GameWorld.triggerEvent(26);
            } else if (player.action == 102 && player.isAtLastFrame()) {
                player.setAction(103, 34);
            } else if (player.action == 103 && player.isAtLastFrame()) {
                this.setState(3);
                this.phase = 2;
            }

            if (player.action == 0 || player.action == 142) {
                player.setAction(103, 1);
            }

            // On the last frame of animation 3, the player is moved to every portal whose groupId
            // equals stats[0]. With several matches the last one wins; with none, the entity stays
            // in state 1.
            if (this.action == 3 && this.isAtLastFrame()) {
                for (int index = 0; index < GameWorld.portalCount; ++index) {
                    GameScreen portal;
                    if ((portal = GameWorld.portals[index]).groupId == this.stats[0]) {
                        portal.setState(5);
                        portal.state = 2;
                        player.posX = portal.posX;
                        player.posY = portal.posY;
                        GameWorld.updateCamera();
                        player.stats[7] = 0;
                        GameWorld.messageTimer = 2;
                        this.state = 0;
                    }
                }
            }

            // Frame 3 of animation 3 sets the transition to 1; the last-frame check above sets it
            // to 2.
            if (this.action == 3 && !this.isAtLastFrame() && this.frameIndex == 3) {
                GameWorld.messageTimer = 1;
                return;
            }
        } else if (this.state == 2) {
            if (player.action == 0 || player.action == 142 || player.action == 103) {
                player.setAction(103, 1);
            }

            this.phase = 2;
            this.setState(2);
            if (this.action == 2 && this.isAtLastFrame() && player.action != 104) {
                this.phase = 1;
                // A nonzero stats[0] returns the entity to state 0 so it can be used again; zero
                // leaves it in state 3.
                if (this.stats[0] != 0) {
                    this.state = 0;
                } else {
                    this.state = 3;
                    this.setState(3);
                }

                if ((player.flags & 1) != 0) {
                    player.flags &= ~1;
                }

                player.setAction(104, 1);
                return;
            }
        } else if (this.state == 3 && this.action == 3 && this.isAtLastFrame()) {
            this.setState(5);
        }

    }

    private void updateChase() {
        if (this.state == 0) {
            this.walkOnGround();
            // While the player is not in state 33, the attack is applied on every update. In state
            // 33, an overlap ends the chase instead.
            if (player.state != 33) {
                this.collideWith(player);
                return;
            }

            if (intersects(player.buildBounds(), this.buildBounds())) {
                this.state = 4;
                return;
            }
        } else if (this.state == 2) {
            if (player.stats[26] == 1) {
                player.stats[26] = 0;
                player.stats[60] = -1;
                player.stats[64] = -1;
            }

            // Without flag 4, removal is requested but the rest of this step still runs.
            if (!this.hasFlag(4)) {
                GameWorld.removeEntity(this);
            }

            for (int index = 0; index < GameWorld.enemyCount; ++index) {
                if (GameWorld.enemies[index].hasFlag(4) && GameWorld.enemies[index].state != 2 && GameWorld.enemies[index].state != 3) {
                    this.collideWith(GameWorld.enemies[index]);
                }
            }

            GameScreen other;
            for (int index = 0; index < GameWorld.breakableCount; ++index) {
                if ((other = GameWorld.breakables[index]).hasFlag(4) && other.stats[9] != 1) {
                    this.collideWith(other);
                }
            }

            for (int index = 0; index < GameWorld.triggerCount; ++index) {
                // Triggers within 12288 units (48 pixels) on either side are set off, whatever the
                // vertical distance. The direction passed is this entity's bit 0 inverted.
                if ((other = GameWorld.triggers[index]).hasFlag(4) && other.state == 0
                        && (this.posX < other.posX && other.posX < this.posX + 12288
                        || this.posX > other.posX && other.posX > this.posX - 12288)) {
                    other.target = null;
                    other.onHit(9, this.flags ^ 1, 7);
                }
            }

            for (int index = 0; index < GameWorld.pickupCount; ++index) {
                if ((other = GameWorld.pickups[index]).hasFlag(4) && other.state == 0 && intersects(this.buildBounds(), other.buildBounds())) {
                    GameWorld.playSound(24);
                    this.state = 4;
                    return;
                }
            }

            for (int index = 0; index < GameWorld.turretCount; ++index) {
                if ((other = GameWorld.turrets[index]).hasFlag(4) && other.state == 0 && intersects(this.buildBounds(), other.buildBounds())) {
                    GameWorld.playSound(24);
                    this.state = 4;
                    return;
                }
            }

            for (int index = 0; index < GameWorld.switchCount; ++index) {
                if ((other = GameWorld.switches[index]).hasFlag(4) && other.state == 0 && intersects(this.buildBounds(), other.buildBounds())) {
                    GameWorld.playSound(24);
                    this.state = 4;
                    return;
                }
            }

            // The position before the move is kept in stats[5] and stats[6]. State 3 compares
            // against stats[5] to turn enemies by travel direction.
            this.stats[5] = this.posX;
            this.stats[6] = this.posY;
            if (slowMotion && this.cooldown <= 0) {
                this.posX += this.stats[0] / 3;
                this.posY += this.stats[2] / 3;
                // stats[3] is added to the horizontal velocity stats[0] every step. With stats[0]
                // = 512 and stats[3] = -64, the steps are 512, 448, 384 units.
                this.stats[0] += this.stats[3] / 3;
            } else {
                this.posX += this.stats[0];
                this.posY += this.stats[2];
                this.stats[0] += this.stats[3];
            }

            if (this.isBlockedAhead2()) {
                this.state = 4;
            }

            // Ground contact is tested after the blocked check, so landing overrides state 4 on
            // the same step.
            if (this.walkOnGround()) {
                this.state = 3;
                return;
            }
        } else if (this.state == 3) {
            for (int index = 0; index < GameWorld.enemyCount; ++index) {
                if (intersects(this.bounds, GameWorld.enemies[index].buildBounds())) {
                    // Overlapping enemies are turned by travel direction: moving toward larger x
                    // clears bit 0, otherwise it is set. No flag or state filter applies here.
                    if (this.posX > this.stats[5]) {
                        GameWorld.enemies[index].flags &= ~1;
                    } else {
                        GameWorld.enemies[index].flags |= 1;
                    }

                    GameWorld.enemies[index].setActionWithFlag(132, 2, false);
                }
            }

            if (!this.walkOnGround()) {
                this.state = 4;
                return;
            }
        } else if (this.state == 4) {
            this.setState(1);
            if (this.action == 1 && this.isAtLastFrame()) {
                GameWorld.removeEntity(this);
            }
        }

    }

    private void scatterShot() {
        int[] params = new int[]{2, 0, 1};
        new GameScreen(8, 1, this.posX >> 8, this.posY >> 8, params);

        int[] area;
        (area = new int[4])[0] = this.posX - 4096;
        area[1] = this.posY - 4096;
        area[2] = this.posX + 4096;
        area[3] = this.posY + 4096;

        for (int index = 0; index < GameWorld.enemyCount; ++index) {
            GameScreen enemy = GameWorld.enemies[index];
            if (intersects(area, enemy.buildBounds())) {
                // Direction 0 is passed when the enemy lies at larger x than this entity, and 1
                // otherwise.
                enemy.onHit(30, this.posX < enemy.posX ? 0 : 1, 6);
            }
        }

    }

  private void updateLeapAttack()
  {
    tickMarkerTimer();

    if (state == 0)
    {
      int[] bounds = new int[4];
      bounds[0] = posX;
      bounds[1] = posY;
      bounds[2] = bounds[0] + 33 * 256;
      bounds[3] = bounds[1] + 33 * 256;

      // player.stats[70] is a latch for this leap. It is set only while the player overlaps the 33
      // x 33 px box, isn't in state 9 and the latch is clear. Slam uses stats[69], sweep stats[71]
      // and charge stats[72].
      if ((intersects(bounds, player.buildBounds())) && (player.state != 9) && (player.stats[70] == 0))
      {
        // When allySecondary exists, allyPrimary is never read. A type 92 ally in state 4 or 5
        // clears the latch again. With no ally at all, the latch is set and the call ends.
        if (allySecondary != null)
        {
          if (allySecondary.hasFlag(4))
          {
            player.stats[70] = 1;

            if ((allySecondary.kind == 92) && ((allySecondary.state == 4) || (allySecondary.state == 5)))
            {
              player.stats[70] = 0;
              return;
            }
          }
        }
        else if (allyPrimary == null)
        {
          player.stats[70] = 1;
          return;
        }
        else if (allyPrimary.hasFlag(4))
        {
          player.stats[70] = 1;

          if ((allyPrimary.kind == 92) && ((allyPrimary.state == 4) || (allyPrimary.state == 5)))
          {
            player.stats[70] = 0;
            return;
          }
        }
      }
    }
    else if (state == 1)
    {
      // Frame 6 of player action 10 launches the attack and releases the latch. Action 9 reaching
      // its last frame sends the attack straight to state 3 instead.
      if ((player.action == 10) && (player.frameIndex == 6))
      {
        state = 2;
        phase = 2;

        if (player.stats[70] == 1)
        {
          player.stats[70] = 0;
          return;
        }
      }
      else if (player.action == 9)
      {
        if (player.isAtLastFrame())
        {
          state = 3;
        }

        // The latch is cleared on every action 9 tick, not only on the last frame.
        if (player.stats[70] == 1)
        {
          player.stats[70] = 0;
          return;
        }
      }
    }
    else if (state == 2)
    {
      if ((hasWallAhead()) || (isTargetInRange2()))
      {
        setState(20);
        spawnBurst(14);
        state = 3;
        phase = 2;
        spawnAttachments(3);
        return;
      }

      setState(19);
      spawnBurst(12);
      int index = 0;

      if ((slowMotion) && (cooldown <= 0))
      {
        posX += stats[0] / 3;
        posY += stats[1] / 3;
      }
      else
      {
        posX += stats[0];
        posY += stats[1];
      }

      int hits = 0;

      // From here on, `bounds` is the field this.bounds, not the trigger box built in state 0.
      // Hits are tested against the attack's own box.
      for (index = 0; index < GameWorld.enemyCount; ++index)
      {
        GameScreen enemy;

        if (((enemy = GameWorld.enemies[index]).kind == 19211)
          && (GameWorld.enemies[index].state != 2) && (GameWorld.enemies[index].state != 3)
          && (intersects(bounds, enemy.buildBounds())) && (hits == 0))
        {
          // hits lets only the first matching enemy be struck per call. The actor loop below has
          // no such limit and strikes every overlapping actor.
          ++hits;

          // Both outcomes count a kill. The other outcome also sets stats[39] and plays sound 24.
          if (enemy.isAhead(player))
          {
            enemy.setActionWithFlag(59, 2, true);
            GameWorld.killCount++;
          }
          else
          {
            enemy.stats[39] = 1;
            enemy.setActionWithFlag(132, 2, true);
            GameWorld.killCount++;
            GameWorld.playSound(24);
          }

          GameWorld.eventCount++;
          setState(20);
          spawnBurst(14);
          state = 3;
          phase = 2;

          if (posX < enemy.posX)
          {
            posX = enemy.posX;
          }
          else
          {
            posX = enemy.posX;
          }

          spawnAttachments(3);
        }
      }

      for (index = 0; index < GameWorld.breakableCount; ++index)
      {
        GameScreen actor;

        if (((actor = GameWorld.breakables[index]).state != 4) && (actor.state != 7) && (intersects(bounds, actor.buildBounds())))
        {
          // An actor in state 4 or 7 is skipped, so one already set to 4 here isn't struck again.
          // stats[25] is copied into stats[17].
          actor.state = 4;
          actor.stats[17] = actor.stats[25];
          setState(20);
          spawnBurst(14);
          state = 3;
          phase = 2;

          if (posX < actor.posX)
          {
            posX = actor.posX;
          }
          else
          {
            posX = actor.posX;
          }

          spawnAttachments(3);
        }
      }

      if (!hasFlag(4))
      {
        GameWorld.removeEntity(this);
        return;
      }

      return;
    }
    else if (state == 3)
    {
      // The finishing animation plays out before removal. If action 20 was replaced, removal
      // happens at once. Both paths also drop the marker.
      if ((action == 20) && (isAtLastFrame()))
      {
        GameWorld.removeEntity(this);
        removeMarker();
        return;
      }

      if (action != 20)
      {
        GameWorld.removeEntity(this);
        removeMarker();
        return;
      }

      return;
    }
  }

  private void updateSlamAttack()
  {
    tickMarkerTimer();

    if (state == 0)
    {
      int[] bounds = new int[4];
      bounds[0] = posX;
      bounds[1] = posY;
      bounds[2] = bounds[0] + 23 * 256;
      bounds[3] = bounds[1] + 18 * 256;

      if ((intersects(bounds, player.buildBounds())) && (player.state != 9) && (player.stats[69] == 0))
      {
        if (allySecondary != null)
        {
          if (allySecondary.hasFlag(4))
          {
            player.stats[69] = 1;

            if ((allySecondary.kind == 92) && ((allySecondary.state == 4) || (allySecondary.state == 5)))
            {
              player.stats[69] = 0;
              return;
            }
          }
        }
        else if (allyPrimary == null)
        {
          player.stats[69] = 1;
          return;
        }
        else if (allyPrimary.hasFlag(4))
        {
          player.stats[69] = 1;

          if ((allyPrimary.kind == 92) && ((allyPrimary.state == 4) || (allyPrimary.state == 5)))
          {
            player.stats[69] = 0;
            return;
          }
        }
      }
    }
    else if (state == 1)
    {
      if ((player.action == 10) && (player.frameIndex == 6))
      {
        state = 2;
        phase = 2;

        if (player.stats[69] == 1)
        {
          player.stats[69] = 0;
          return;
        }
      }
      else if (player.action == 9)
      {
        if (player.isAtLastFrame())
        {
          state = 3;
        }

        if (player.stats[69] == 1)
        {
          player.stats[69] = 0;
          return;
        }
      }
    }
    else if (state == 2)
    {
      if ((hasWallAhead()) || (isTargetInRange2()))
      {
        setState(31);
        spawnBurst(14);
        state = 3;
        phase = 2;
        spawnAttachments(3);
        return;
      }

      setState(30);
      spawnBurst(12);
      int index = 0;

      if ((slowMotion) && (cooldown <= 0))
      {
        posX += stats[0] / 3;
        posY += stats[1] / 3;
      }
      else
      {
        posX += stats[0];
        posY += stats[1];
      }

      int hits = 0;

      // From here on, `bounds` is the field this.bounds, not the 23 x 18 px trigger box from state
      // 0.
      for (index = 0; index < GameWorld.enemyCount; ++index)
      {
        GameScreen enemy;

        if (((enemy = GameWorld.enemies[index]).kind == 19211)
          && (GameWorld.enemies[index].state != 2) && (GameWorld.enemies[index].state != 3)
          && (intersects(bounds, enemy.buildBounds())) && (hits == 0))
        {
          ++hits;

          if (enemy.isAhead(player))
          {
            enemy.setActionWithFlag(59, 2, true);
            GameWorld.killCount++;
          }
          else
          {
            enemy.stats[39] = 1;
            enemy.setActionWithFlag(132, 2, true);
            GameWorld.killCount++;
            GameWorld.playSound(24);
          }

          GameWorld.eventCount++;
          setState(31);
          spawnBurst(14);
          state = 3;
          phase = 2;

          if (posX < enemy.posX)
          {
            posX = enemy.posX;
          }
          else
          {
            posX = enemy.posX;
          }

          spawnAttachments(3);
        }
      }

      for (index = 0; index < GameWorld.breakableCount; ++index)
      {
        GameScreen actor;

        if (((actor = GameWorld.breakables[index]).state != 4) && (actor.state != 7) && (intersects(bounds, actor.buildBounds())))
        {
          actor.state = 4;
          actor.stats[17] = actor.stats[25];
          setState(31);
          spawnBurst(14);
          state = 3;
          phase = 2;

          if (posX < actor.posX)
          {
            posX = actor.posX;
          }
          else
          {
            posX = actor.posX;
          }

          spawnAttachments(3);
        }
      }

      if (!hasFlag(4))
      {
        GameWorld.removeEntity(this);
        return;
      }

      return;
    }
    else if (state == 3)
    {
      if ((action == 31) && (isAtLastFrame()))
      {
        GameWorld.removeEntity(this);
        removeMarker();
        return;
      }

      if (action != 31)
      {
        GameWorld.removeEntity(this);
        removeMarker();
        return;
      }

      return;
    }
  }

  private void updateSweepAttack()
  {
    tickMarkerTimer();

    if (state == 0)
    {
      int[] bounds = new int[4];
      bounds[0] = posX;
      bounds[1] = posY;
      bounds[2] = bounds[0] + 17 * 256;
      bounds[3] = bounds[1] + 21 * 256;

      if ((intersects(bounds, player.buildBounds())) && (player.state != 9) && (player.stats[71] == 0))
      {
        if (allySecondary != null)
        {
          if (allySecondary.hasFlag(4))
          {
            player.stats[71] = 1;

            if ((allySecondary.kind == 92) && ((allySecondary.state == 4) || (allySecondary.state == 5)))
            {
              player.stats[71] = 0;
              return;
            }
          }
        }
        else if (allyPrimary == null)
        {
          player.stats[71] = 1;
          return;
        }
        else if (allyPrimary.hasFlag(4))
        {
          player.stats[71] = 1;

          if ((allyPrimary.kind == 92) && ((allyPrimary.state == 4) || (allyPrimary.state == 5)))
          {
            player.stats[71] = 0;
            return;
          }
        }
      }
    }
    else if (state == 1)
    {
      if ((player.action == 10) && (player.frameIndex == 6))
      {
        state = 2;
        phase = 2;

        if (player.stats[71] == 1)
        {
          player.stats[71] = 0;
          return;
        }
      }
      else if (player.action == 9)
      {
        if (player.isAtLastFrame())
        {
          state = 3;
        }

        if (player.stats[71] == 1)
        {
          player.stats[71] = 0;
          return;
        }
      }
    }
    else if (state == 2)
    {
      if ((hasWallAhead()) || (isTargetInRange2()))
      {
        setState(13);
        spawnBurst(14);
        state = 3;
        phase = 2;
        spawnAttachments(3);
        return;
      }

      setState(12);
      spawnBurst(12);
      int index = 0;

      if ((slowMotion) && (cooldown <= 0))
      {
        posX += stats[0] / 3;
        posY += stats[1] / 3;
      }
      else
      {
        posX += stats[0];
        posY += stats[1];
      }

      int hits = 0;

      // From here on, `bounds` is the field this.bounds, not the 17 x 21 px trigger box from state
      // 0.
      for (index = 0; index < GameWorld.enemyCount; ++index)
      {
        GameScreen enemy;

        if (((enemy = GameWorld.enemies[index]).kind == 19211)
          && (GameWorld.enemies[index].state != 2) && (GameWorld.enemies[index].state != 3)
          && (intersects(bounds, enemy.buildBounds())) && (hits == 0))
        {
          ++hits;

          if (enemy.isAhead(player))
          {
            enemy.setActionWithFlag(59, 2, true);
            GameWorld.killCount++;
          }
          else
          {
            enemy.stats[39] = 1;
            enemy.setActionWithFlag(132, 2, true);
            GameWorld.killCount++;
            GameWorld.playSound(24);
          }

          GameWorld.eventCount++;
          setState(13);
          spawnBurst(14);
          state = 3;
          phase = 2;

          if (posX < enemy.posX)
          {
            posX = enemy.posX;
          }
          else
          {
            posX = enemy.posX;
          }

          spawnAttachments(3);
        }
      }

      for (index = 0; index < GameWorld.breakableCount; ++index)
      {
        GameScreen actor;

        if (((actor = GameWorld.breakables[index]).state != 4) && (actor.state != 7) && (intersects(bounds, actor.buildBounds())))
        {
          actor.state = 4;
          actor.stats[17] = actor.stats[25];
          setState(13);
          spawnBurst(14);
          state = 3;
          phase = 2;

          if (posX < actor.posX)
          {
            posX = actor.posX;
          }
          else
          {
            posX = actor.posX;
          }

          spawnAttachments(3);
        }
      }

      if (!hasFlag(4))
      {
        GameWorld.removeEntity(this);
        return;
      }

      return;
    }
    else if (state == 3)
    {
      if ((action == 13) && (isAtLastFrame()))
      {
        GameWorld.removeEntity(this);
        removeMarker();
        return;
      }

      if (action != 13)
      {
        GameWorld.removeEntity(this);
        removeMarker();
        return;
      }

      return;
    }
  }

  // Creates the marker object once; positions are fixed point with 8 fractional bits.
  private void spawnMarker(int markerValue, int offsetX, int offsetY)
  {
    if (child == null)
    {
      int[] markerParams = {-1, 0, markerValue};
      child = new GameScreen(86, 6, (posX >> 8) + offsetX, (posY >> 8) + offsetY, markerParams);
      child.state = 0;
      stats[4] = 0;
    }
  }

  private void tickMarkerTimer()
  {
    if (child != null)
    {
      // stats[4] counts ticks since spawnMarker reset it. On the 15th tick the marker is removed.
      stats[4]++;

      if (stats[4] >= 15)
      {
        removeMarker();
      }
    }
  }

  private void removeMarker()
  {
    if (child != null)
    {
      // State 1 is set before removal. child is cleared so a later spawnMarker can create a
      // new marker.
      child.state = 1;
      GameWorld.removeEntity(child);
      child = null;
    }
  }

  private void updateChargeAttack()
  {
    tickMarkerTimer();

    // State 4 is the wind-up. Animation 27 plays to its last frame, then the charge waits in state
    // 0 with a marker 6 px right and 10 px above its pixel position.
    if (state == 4)
    {
      setState(27);

      if (isAtLastFrame())
      {
        state = 0;
        setState(22);
        spawnMarker(5, 6, -10);
        return;
      }
    }
    else if (state == 0)
    {
      // The trigger box is the charge's own bounds widened by 22 px on each side.
      int[] bounds = new int[4];
      bounds[0] = this.bounds[0] - 22 * 256;
      bounds[1] = this.bounds[1];
      bounds[2] = this.bounds[2] + 22 * 256;
      bounds[3] = this.bounds[3];

      if ((intersects(bounds, player.buildBounds())) && (player.state != 9) && (player.stats[72] == 0))
      {
        if (allySecondary != null)
        {
          if (allySecondary.hasFlag(4))
          {
            player.stats[72] = 1;

            if ((allySecondary.kind == 92) && ((allySecondary.state == 4) || (allySecondary.state == 5)))
            {
              player.stats[72] = 0;
              return;
            }
          }
        }
        else if (allyPrimary == null)
        {
          player.stats[72] = 1;
          return;
        }
        else if (allyPrimary.hasFlag(4))
        {
          player.stats[72] = 1;

          if ((allyPrimary.kind == 92) && ((allyPrimary.state == 4) || (allyPrimary.state == 5)))
          {
            player.stats[72] = 0;
            return;
          }
        }
      }
    }
    else if (state == 1)
    {
      // The charge has no action 9 path. It waits only for frame 6 of action 10.
      if ((player.action == 10) && (player.frameIndex == 6))
      {
        state = 2;
        phase = 2;

        if (player.stats[72] == 1)
        {
          player.stats[72] = 0;
          return;
        }
      }
    }
    else if (state == 2)
    {
      if ((hasWallAhead()) || (isTargetInRange2()))
      {
        setState(25);
        spawnBurst(14);
        state = 3;
        phase = 2;
        spawnAttachments(3);
        return;
      }

      setState(24);
      spawnBurst(12);
      int index = 0;
      int hits = 0;

      // From here on, `bounds` is the field this.bounds, not the widened trigger box from state 0.
      for (index = 0; index < GameWorld.enemyCount; ++index)
      {
        GameScreen enemy;

        if (((enemy = GameWorld.enemies[index]).kind == 19211)
          && (GameWorld.enemies[index].state != 2) && (GameWorld.enemies[index].state != 3)
          && (intersects(bounds, enemy.buildBounds())) && (hits == 0))
        {
          ++hits;

          if (enemy.isAhead(player))
          {
            enemy.setActionWithFlag(59, 2, true);
            GameWorld.killCount++;
          }
          else
          {
            enemy.stats[39] = 1;
            enemy.setActionWithFlag(132, 2, true);
            GameWorld.killCount++;
            GameWorld.playSound(24);
          }

          GameWorld.eventCount++;
          scatterShot();
          setState(25);
          spawnBurst(14);
          state = 3;
          phase = 2;

          if (posX < enemy.posX)
          {
            posX = enemy.posX;
          }
          else
          {
            posX = enemy.posX;
          }

          spawnAttachments(3);
        }
      }

      for (index = 0; index < GameWorld.breakableCount; ++index)
      {
        GameScreen actor;

        if (((actor = GameWorld.breakables[index]).state != 4) && (actor.state != 7) && (intersects(bounds, actor.buildBounds())))
        {
          actor.state = 4;
          actor.stats[17] = actor.stats[25];
          // Only actor hits spawn the type 8 object at the charge's pixel position.
          int[] effectParams = {2, 0, 1};
          new GameScreen(8, 1, posX >> 8, posY >> 8, effectParams);
          scatterShot();
          setState(25);
          spawnBurst(14);
          state = 3;
          phase = 2;

          if (posX < actor.posX)
          {
            posX = actor.posX;
          }
          else
          {
            posX = actor.posX;
          }

          spawnAttachments(3);
        }
      }

      // Only keep moving while no hit ended the charge.
      if (state != 3)
      {
        if ((slowMotion) && (cooldown <= 0))
        {
          posX += stats[0] / 3;
          posY += stats[1] / 3;
        }
        else
        {
          posX += stats[0];
          posY += stats[1];
        }
      }

      if (!hasFlag(4))
      {
        GameWorld.removeEntity(this);
        return;
      }

      return;
    }
    else if (state == 3)
    {
      if ((action == 25) && (isAtLastFrame()))
      {
        GameWorld.removeEntity(this);
        removeMarker();
        return;
      }

      if (action != 25)
      {
        GameWorld.removeEntity(this);
        removeMarker();
        return;
      }

      return;
    }
  }

  private void updateAi2()
  {
    int index;

    if (this.state == 0)
    {
      walkOnGround();

      if (player.state != 33)
      {
        collideWith(player);
        return;
      }
      else
      {
        // While the player is in state 33, touching it moves this object to state 4 instead of
        // attacking.
        if (intersects(player.buildBounds(), buildBounds()))
        {
          this.state = 4;
          return;
        }

        return;
      }
    }
    else if (this.state == 2)
    {
      if (!hasFlag(4))
      {
        GameWorld.removeEntity(this);
        return;
      }

      for (index = 0; index < GameWorld.enemyCount; ++index)
      {
        if ((GameWorld.enemies[index].hasFlag(4)) && (GameWorld.enemies[index].state != 2) && (GameWorld.enemies[index].state != 3))
        {
          collideWith(GameWorld.enemies[index]);
        }
      }

      for (index = 0; index < GameWorld.breakableCount; ++index)
      {
        GameScreen actor;

        if (((actor = GameWorld.breakables[index]).hasFlag(4)) && (actor.stats[9] != 1))
        {
          collideWith(actor);
        }
      }

      for (index = 0; index < GameWorld.triggerCount; ++index)
      {
        GameScreen crate;

        // Crates count as in range when strictly within 48 px on x only, so one at exactly posX is
        // left out. Each gets action 9 with bit 0 of this object's flags flipped.
        if (((crate = GameWorld.triggers[index]).hasFlag(4)) && (crate.state == 0)
          && (((posX < crate.posX) && (crate.posX < posX + 48 * 256))
          || ((posX > crate.posX) && (crate.posX > posX - 48 * 256))))
        {
          crate.target = null;
          crate.onHit(9, flags ^ 1, 7);
        }
      }

      for (index = 0; index < GameWorld.pickupCount; ++index)
      {
        GameScreen pickup;

        if (((pickup = GameWorld.pickups[index]).hasFlag(4)) && (pickup.state == 0)
          && (intersects(buildBounds(), pickup.buildBounds())))
        {
          GameWorld.playSound(24);
          this.state = 4;

          // When a pickup stops it, the object is placed 32 px from the pickup on the side
          // opposite its travel. Moving left (negative stats[0]) puts it to the right.
          if (stats[0] < 0)
          {
            posX = pickup.posX + 32 * 256;
            return;
          }

          posX = pickup.posX - 32 * 256;
          return;
        }
      }

      for (index = 0; index < GameWorld.turretCount; ++index)
      {
        GameScreen turret;

        if (((turret = GameWorld.turrets[index]).hasFlag(4)) && (turret.state == 0)
          && (intersects(buildBounds(), turret.buildBounds())))
        {
          GameWorld.playSound(24);
          this.state = 4;
          return;
        }
      }

      for (index = 0; index < GameWorld.switchCount; ++index)
      {
        GameScreen trigger;

        if (((trigger = GameWorld.switches[index]).hasFlag(4)) && (trigger.state == 0)
          && (intersects(buildBounds(), trigger.buildBounds())))
        {
          GameWorld.playSound(24);
          this.state = 4;
          return;
        }
      }

      index = 0;
      // The position before this tick's move is kept in stats[5] and stats[6].
      stats[5] = posX;
      stats[6] = posY;

      // Under slow motion each step is a third, truncated toward zero. A stats[0] of 1000 moves
      // 333 units (about 1.3 px), and an acceleration stats[3] of 2 adds nothing.
      if ((slowMotion) && (cooldown <= 0))
      {
        posX += stats[0] / 3;
        posY += stats[2] / 3;
        stats[0] += stats[3] / 3;
      }
      else
      {
        posX += stats[0];
        posY += stats[2];
        stats[0] += stats[3];
      }

      if (isBlockedAhead2())
      {
        this.state = 4;
      }

      // walkOnGround returns true while nothing supports the body, so falling overrides the state
      // 4 set above. State 3 then waits for landing.
      if (walkOnGround())
      {
        this.state = 3;
        return;
      }

      return;
    }
    else if (this.state == 3)
    {
      if (!walkOnGround())
      {
        this.state = 4;
        return;
      }

      return;
    }
    else if (this.state == 4)
    {
      // Variant 0 plays end animation 1, and any other variant plays animation 3.
      if (subState == 0)
      {
        setState(1);
      }
      else
      {
        setState(3);
      }

      if ((action == 1) || (action == 3))
      {
        // On frame 0, stats[1] of 1 spawns one type 119 object at this position. Any other nonzero
        // value spawns two, 10 px to either side.
        if ((frameIndex == 0) && (stats[1] != 0))
        {
          if (stats[1] == 1)
          {
            new GameScreen(119, 45, posX >> 8, posY >> 8, null);
          }
          else
          {
            new GameScreen(119, 45, (posX >> 8) - 10, posY >> 8, null);
            new GameScreen(119, 45, (posX >> 8) + 10, posY >> 8, null);
          }
        }

        if (isAtLastFrame())
        {
          GameWorld.removeEntity(this);
          return;
        }

        return;
      }

      return;
    }
    else
    {
      return;
    }
  }

  private boolean isBlockedAhead2()
  {
    int column = (posX + 16 * 256) >> 12;
    int aheadColumn = column;

    // Facing follows bit 0 of the player's flags, not this object's. The column is the tile under
    // posX + 16 px. One tile right is column + 1, and one tile left of the left support column
    // (column - 1) is column - 2.
    if ((player.flags & 1) == 0)
    {
      aheadColumn += 1;
    }
    else
    {
      aheadColumn -= 2;
    }

    int row = posY >> 12;
    int wallMask = 0;

    // The loop runs only for offset 0, so only the tile level with posY is checked.
    for (int offset = 0; offset < 1; ++offset)
    {
      if (isWallTile(getTileAt(aheadColumn, row - offset)))
      {
        wallMask |= 1 << offset;
      }

      if (wallMask != 0)
      {
        return true;
      }
    }

    // This returns true when either support tile below is not blocking. So no ground underfoot
    // counts as blocked, the same as a wall ahead.
    int leftTile = getTileAt(column - 1, row + 1);
    int rightTile = getTileAt(column, row + 1);
    boolean leftBlocking = isBlockingTile(leftTile);
    boolean rightBlocking = isBlockingTile(rightTile);

    if ((leftBlocking) && (rightBlocking))
    {
      return false;
    }

    return true;
  }

  private boolean walkOnGround()
  {
    // Tiles are 16 px (4096 units). The column is the tile under the point 16 px right of posX.
    // For example, posX 10240 (40 px) gives column 3. Support is read from the tiles at column - 1
    // and column in the row below.
    int column = (posX + 16 * 256) >> 12;
    int row = posY >> 12;
    boolean rightBlocking = isBlockingTile(getTileAt(column, row + 1));
    boolean leftBlocking = isBlockingTile(getTileAt(column - 1, row + 1));

    if ((rightBlocking) && (!leftBlocking))
    {
      posX -= 16 * 256;
      int fallSpeed = stats[2];
      // Each fall step is the current speed plus 1 px, and the speed grows 2 px per tick up to 8
      // px. From rest the body moves 1, 3, 5, 7, 9, 9 px and so on.
      posY += fallSpeed + 256;
      int nextSpeed;

      if ((nextSpeed = fallSpeed + 512) > 2048)
      {
        nextSpeed = 2048;
      }

      stats[2] = nextSpeed;
      return true;
    }

    if ((!rightBlocking) && (leftBlocking))
    {
      posX += 16 * 256;
      int fallSpeed = stats[2];
      posY += fallSpeed + 256;
      int nextSpeed;

      if ((nextSpeed = fallSpeed + 512) > 2048)
      {
        nextSpeed = 2048;
      }

      stats[2] = nextSpeed;
      return true;
    }

    // With neither tile supporting, the body drops a whole tile (16 px) on top of the fall step.
    if ((!rightBlocking) && (!leftBlocking))
    {
      posY += 16 * 256;
      int fallSpeed = stats[2];
      posY += fallSpeed + 256;
      int nextSpeed;

      if ((nextSpeed = fallSpeed + 512) > 2048)
      {
        nextSpeed = 2048;
      }

      stats[2] = nextSpeed;
      return true;
    }

    // Both tiles support, so posY snaps to the row and the call returns false. Types 54 and 83 sit
    // at the row top, 90 and 70 sit 2 px higher, and all others sit 16 px lower.
    switch (kind)
    {
    case 54:
      posY = row << 12;
      break;
    case 90:
    case 70:
      posY = (row << 12) - 512;
      break;
    case 83:
      posY = row << 12;
      break;
    default:
      posY = (row << 12) + 16 * 256;
      break;
    }

    return false;
  }

  /**
   * This matches walkOnGround, except that a fall ending above -camera.posY returns false.
   */
  private boolean walkOrTurn()
  {
    int column = (posX + 16 * 256) >> 12;
    int row = posY >> 12;
    boolean rightBlocking = isBlockingTile(getTileAt(column, row + 1));
    boolean leftBlocking = isBlockingTile(getTileAt(column - 1, row + 1));

    if ((rightBlocking) && (!leftBlocking))
    {
      posX -= 16 * 256;
      int fallSpeed = stats[2];
      posY += fallSpeed + 256;
      int nextSpeed;

      if ((nextSpeed = fallSpeed + 512) > 2048)
      {
        nextSpeed = 2048;
      }

      stats[2] = nextSpeed;

      if (posY < -camera.posY)
      {
        return false;
      }

      return true;
    }

    if ((!rightBlocking) && (leftBlocking))
    {
      posX += 16 * 256;
      int fallSpeed = stats[2];
      posY += fallSpeed + 256;
      int nextSpeed;

      if ((nextSpeed = fallSpeed + 512) > 2048)
      {
        nextSpeed = 2048;
      }

      stats[2] = nextSpeed;

      if (posY < -camera.posY)
      {
        return false;
      }

      return true;
    }

    if ((!rightBlocking) && (!leftBlocking))
    {
      posY += 16 * 256;
      int fallSpeed = stats[2];
      posY += fallSpeed + 256;
      int nextSpeed;

      if ((nextSpeed = fallSpeed + 512) > 2048)
      {
        nextSpeed = 2048;
      }

      stats[2] = nextSpeed;

      if (posY < -camera.posY)
      {
        return false;
      }

      return true;
    }

    switch (kind)
    {
    case 65:
      // For type 65, stats[5] of 0 or 1 puts the body 16 px below the row top, and 2 to 4 puts it
      // 12 px below. Any other value leaves posY unchanged.
      switch (stats[5])
      {
      case 0:
        posY = (row << 12) + 4096;
        break;
      case 1:
        posY = (row << 12) + 4096;
        break;
      case 2:
        posY = (row << 12) + 3072;
        break;
      case 3:
        posY = (row << 12) + 3072;
        break;
      case 4:
        posY = (row << 12) + 3072;
      }

      break;
    case 114:
      posY = row << 12;
      break;
    default:
      posY = (row << 12) + 16 * 256;
    }

    return false;
  }

  /**
   * Only tile types 8 and 4 count as surface. The column comes from posX without the 16 px offset
   * the walkers use. On surface the body rises 3 px and returns true; otherwise it drops 2 px.
   */
  private boolean snapToSurface()
  {
    int column = posX >> 12;
    int row = posY >> 12;

    // Above -camera.posY no tile is read, and the body keeps dropping 2 px per call.
    if (posY < -camera.posY)
    {
      posY += 512;
      return false;
    }

    int tileType;
    if (((tileType = GameWorld.tileAt(column, row)) != 8) && (tileType != 4))
    {
      posY += 512;
      return false;
    }

    posY -= 768;
    return true;
  }

    private void updateLever() {
        // && binds tighter than ||, so the counter starts from -1 only when the player is linked
        // to this lever, overlaps it and the lever is in state 1. Once stats[5] is 0 or more, it
        // advances on every call until it is clamped at 8.
        if (state == 1 && player.owner == this && intersects(buildBounds(), player.buildBounds()) && stats[5] == -1 || stats[5] >= 0) {
            stats[5]++;
        }
        if (stats[5] > 8) {
            stats[5] = 8;
        }
        if (state == 1) {
            if (stats[0] == 0) {
                setState(9);
            }
        } else if (state == 2) {
            if (stats[0] == 0) {
                setState(10);
            }
        } else if (state == 0 && isAtLastFrame()) {
            GameWorld.playSound(26);
            state = 2;
            if (stats[2] > 100) {
                // A stats[2] above 100 names an object that is reset to 0. Values 0..99 with
                // stats[4] > 0 are written as the state of object 251. Exactly 100 does neither.
                GameWorld.setTrigger(stats[2], 0);
            } else if (stats[2] < 100 && stats[2] >= 0 && stats[4] > 0) {
                GameWorld.setTrigger(251, stats[2]);
            }
            if (stats[0] == 0) {
                GameWorld.setTrigger(stats[1], 1);
                if (stats[9] != 0) {
                    GameWorld.setTrigger(stats[9], stats[7]);
                }
            } else {
                GameWorld.setTrigger(stats[1], stats[0]);
            }
            // State 3 matches none of the branches above, so the lever stays inert on later calls.
            if (stats[10] > 100) {
                GameWorld.setTrigger(stats[10], 0);
                state = 3;
            }
            if (stats[11] > 100) {
                GameWorld.setTrigger(stats[11], 0);
            }
        }
        // stats[8] is cleared so the scene finishes only once.
        if (cooldown <= 0 && GameWorld.levelTimer < -1 && stats[8] == 1) {
            GameWorld.finishScene();
            stats[8] = 0;
        }
    }

    // Keeps the other object out of this one's horizontal extent; returns true on contact.
    private boolean blockObject(GameScreen other, int halfWidth) {
        if (other == null) {
            return false;
        }
        other.bounds = other.buildBounds();
        bounds = buildBounds();
        if (kind == 89 && other.kind == 18954) {
            // Other is tested as a vertical line at its x, against this object's span shrunk by
            // 256 on each side.
            if (rectsOverlap(posX - halfWidth + 256, posX + halfWidth - 256, bounds[1], bounds[3], other.posX, other.posX, other.bounds[1], other.bounds[3])) {
                return true;
            }
            return false;
        }
        if (kind == 1093 && (other.kind == 7 || other.kind == 8)) {
            return false;
        }
        if (kind == 1050 && other.kind == 18954 && (other.action == 24 || other.action == 150)) {
            return false;
        }
        if (kind == 54 && other.kind == 18954 && (other.action == 24 || other.action == 150 || other.action == 83 || other.action == 58)) {
            return false;
        }
        if (kind == 83 && other.kind == 18954 && (other.action == 24 || other.action == 150 || other.action == 83 || other.action == 58)) {
            return false;
        }
        sprite.computeFrameQuad(bounds, action, frameIndex, 0, 0, flags, 0, 0);
        scaleHitBox();
        if (kind == 113 && other.kind == 18954) {
            bounds[1] = posY;
            bounds[3] = posY + 10240;
        }
        // Same line test as above, now against the frame bounds just recomputed.
        if (rectsOverlap(posX - halfWidth + 256, posX + halfWidth - 256, bounds[1], bounds[3], other.posX, other.posX, other.bounds[1], other.bounds[3])) {
            if (other.kind == 18954 && other.posY > bounds[3] && (other.state == 9 || playerPassesThrough())) {
                return false;
            }
            if (kind == 1046 && other.kind == 18954 && (slowMotion || other.state == 9 || other.state == 4)) {
                applyHit(999, flags ^ 1, 0);
                return false;
            }
            if (kind == 1046 && other.kind == 19211 && other.stats[12] == 1 && other.state == 7 && other.subState == 3) {
                applyHit(999, flags ^ 1, 0);
                return false;
            }
            // The other's facing bit picks the side it is pushed to: a clear bit sends it to the
            // left edge (posX - halfWidth), a set bit to the right edge.
            if (other.kind != 1093 && (other.flags & 1) == 0) {
                // For types 19211 and 17420 this branch is taken only when this object is not in
                // state 3, 12 or 0. In those states their stats[1] decides the side instead.
                if (other.kind != 19211 && other.kind != 17420 || state != 3 && state != 12 && state != 0) {
                    if (other.kind == 19211) {
                        // It is pushed back only if it crossed posX since the previous frame, and
                        // goes to the side it came from.
                        if (other.prevX < posX && other.posX >= posX) {
                            other.posX = posX - halfWidth;
                        }
                        if (other.prevX > posX && other.posX <= posX) {
                            other.posX = posX + halfWidth;
                        }
                    } else {
                        int facing = other.flags & 1;
                        if (other.kind == 18954) {
                            // In these states and actions the player is not pushed to the facing
                            // side. When facing and input differ, it is placed on the opposite
                            // edge, and no contact is reported.
                            if (other.state == 12 || other.state == 11 || other.action == 26 || other.action == 25 || other.action == 20 || isMovingAway(other)) {
                                if (facing != other.energy) {
                                    if (other.state == 9 && other.subState == 1) {
                                        return false;
                                    }
                                    other.posX = posX + halfWidth;
                                }
                                return false;
                            }
                            // Clears the 0x02000000 flag bit and puts the player back in state 1
                            // before it is pushed out.
                            other.flags &= 0xfdffffff;
                            other.state = 1;
                            if (canResetPlayer()) {
                                resetToIdle();
                            }
                        }
                        other.posX = posX - halfWidth;
                    }
                } else if (other.stats[1] <= posX && other.posX > posX) {
                    other.posX = posX - halfWidth;
                } else if (other.stats[1] >= posX && other.posX < posX) {
                    other.posX = posX + halfWidth;
                } else if (GameWorld.abs(other.posX - posX) < halfWidth) {
                    other.posX = other.stats[1];
                } else {
                    if (other.prevX < posX && other.posX >= posX) {
                        other.posX = posX - halfWidth;
                    }
                    if (other.prevX > posX && other.posX <= posX) {
                        other.posX = posX + halfWidth;
                    }
                }
            } else if (other.kind != 1093 && (other.flags & 1) != 0) {
                if (other.kind != 19211 && other.kind != 17420 || state != 3 && state != 12 && state != 0) {
                    if (other.kind == 19211) {
                        if (other.prevX < posX && other.posX >= posX) {
                            other.posX = posX - halfWidth;
                        }
                        if (other.prevX > posX && other.posX <= posX) {
                            other.posX = posX + halfWidth;
                        }
                    } else {
                        int facing = other.flags & 1;
                        if (other.kind == 18954) {
                            if (other.state == 12 || other.state == 11 || other.action == 26 || other.action == 25 || other.action == 20 || isMovingAway(other)) {
                                if (facing != other.energy) {
                                    if (other.state == 9 && other.subState == 1) {
                                        return false;
                                    }
                                    other.posX = posX - halfWidth;
                                }
                                return false;
                            }
                            other.flags &= 0xfdffffff;
                            other.state = 1;
                            if (canResetPlayer()) {
                                resetToIdle();
                            }
                        }
                        other.posX = posX + halfWidth;
                    }
                } else if (other.stats[1] <= posX && other.posX > posX) {
                    other.posX = posX - halfWidth;
                } else if (other.stats[1] >= posX && other.posX < posX) {
                    other.posX = posX + halfWidth;
                } else if (GameWorld.abs(other.posX - posX) < halfWidth) {
                    other.posX = other.stats[1];
                } else {
                    if (other.prevX < posX && other.posX >= posX) {
                        other.posX = posX - halfWidth;
                    }
                    if (other.prevX > posX && other.posX <= posX) {
                        other.posX = posX + halfWidth;
                    }
                }
            }
            // These two types stop the player on contact, whatever side it is on.
            if (kind == 1084 && other.kind == 18954 && other.action != 97) {
                other.state = 1;
                if (canResetPlayer()) {
                    resetToIdle();
                }
                other.flags &= 0xfdffffff;
            }
            if (kind == 1092 && other.kind == 18954) {
                other.state = 1;
                if (canResetPlayer()) {
                    resetToIdle();
                }
                other.flags &= 0xfdffffff;
            }
            if (other.kind == 19211) {
                other.flags &= 0xfdffffff;
            } else if (other.kind == 18954) {
                // updateWalk(false) may rewrite player.stats[3], which checkLanding uses as the
                // start height of a fall. It is saved and restored so this probe leaves that
                // reference unchanged.
                int savedStat = player.stats[3];
                boolean released = !other.updateWalk(false);
                player.stats[3] = savedStat;
                if (released) {
                    if (other.state == 9) {
                        other.resetTargetState();
                        other.state = 1;
                        resetToIdle();
                    } else if (other.action != 26 && other.action != 25 && other.action != 35 && other.action != 36 && other.action != 37 && other.action != 143
                            && other.action != 145 && other.action != 146 && other.action != 32 && other.action != 33 && other.action != 34 && other.action != 30
                            && other.action != 31 && other.action != 46 && other.action != 53) {
                        other.flags &= 0xfdffffff;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * True when the player is in state 9 substate 1, or when its facing bit differs from its input
     * direction.
     */
    /**
     * True while the player moves up this tick (posY below prevY): together with the caller's
     * "feet below this object's bottom" test, the player passes up through the object.
     */
    private boolean playerPassesThrough() {
        if (player.posY < player.prevY) {
            return true;
        }
        return false;
    }

    private static boolean isMovingAway(GameScreen other) {
        int facing = other.flags & 1;
        if (other.state == 9 && other.subState == 1) {
            return true;
        }
        if (facing != other.energy) {
            return true;
        }
        return false;
    }

    /**
     * Type 90 never resets the player's input.
     */
    /**
     * Types 70 and 90 in state 3 have stopped and only block. collideWith offers them to the
     * player's kick (stats[34] / stats[49]) only outside state 3, so a kick does not restart them.
     */
    private boolean isImmune() {
        if ((kind == 70 || kind == 90) && state == 3) {
            return true;
        }
        return false;
    }

    private boolean canResetPlayer() {
        if (kind == 90) {
            return false;
        }
        return true;
    }

    // Area covered by a type 73 platform, as {left, top, right, bottom}.
    private static int[] getPlatformArea(GameScreen other) {
        if (other.kind != 73) {
            return null;
        }
        // Stat sizes are scaled by (s << 8) / 22 * 16, and the division truncates before the
        // multiply. For example, 11 gives 2816 / 22 = 128, and 128 * 16 = 2048.
        int left = other.posX + (other.stats[8] << 8) / 22 * 16;
        int top = other.posY + (other.stats[9] << 8) / 22 * 16;
        int right = left + (other.stats[10] << 8) / 22 * 16;
        int bottom = top + (other.stats[11] << 8) / 22 * 16;
        return new int[]{left, top, right, bottom};
    }

    private boolean isOnPlatform(GameScreen other, GameScreen platform) {
        if (other != null) {
            if (other.kind == 73) {
                return false;
            }
            if (platform != null) {
                if (platform.kind != 73) {
                    return false;
                }
                // platform is type 73 here, so the area is never null.
                int[] area = getPlatformArea(platform);
                // The horizontal test is strict, so a position exactly on an edge is outside. The
                // second clause catches a pass through the top this frame: prevY <= bottom and
                // posY >= top.
                if (other.posX > area[0] && other.posX < area[2] && other.posY <= area[1] && other.posY >= area[3]
                        || other.posX > area[0] && other.posX < area[2] && other.prevY <= area[3] && other.posY >= area[1]) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    private void checkLanding(GameScreen other) {
        if (other.kind == 18954 && (other.action == 18 || other.action == 129 || other.action == 39 || other.action == 148) && isOnPlatform(other, this)) {
            // Snaps the player onto the platform: stats[9] shifted by 8, less 2816.
            player.posY = posY + (stats[9] << 8) - 2816;
            player.stats[41] = 1;
            if (isRestState()) {
                player.setState(149);
            } else {
                player.setState(40);
            }
            // Subtraction binds tighter than >>, so the whole drop is shifted: 9 or more means a
            // drop of at least 36864 (9 << 12). The fatal branch still falls through to the
            // landing bookkeeping below.
            int fallHeight = player.posY - player.stats[3] >> 12;
            if (fallHeight >= 9) {
                player.health = 0;
                // Sets the upper 16 bits of the status flags.
                GameWorld.redrawFlags |= 0xffff0000;
                player.setState(51);
                player.state = 2;
            }
            player.child = this;
            state = 2;
            setState(stats[13]);
            // A stats[12] of 66 picks sound 28 instead of 4.
            if (stats[12] == 66) {
                GameWorld.playSound(28);
                return;
            }
            GameWorld.playSound(4);
        }
    }

    private void collideWith(GameScreen other) {
        if (kind == 83) {
            // Half-widths per type are 8192 for 83 and 54, 10240 for 70 and 14336 for 90. Types 70
            // and 90 in state 3 block only in subState 1.
            blockObject(other, 8192);
        } else if (kind == 70) {
            if (subState == 1 && state == 3) {
                blockObject(other, 10240);
            } else if (state != 3) {
                blockObject(other, 10240);
            }
        } else if (kind == 90) {
            if (subState == 1 && state == 3) {
                blockObject(other, posX > other.posX ? 14336 : 14336);
            } else if (state != 3) {
                int i = 0;
                int i1 = 0;
                blockObject(other, 14336);
            }
        } else if (kind == 54) {
            blockObject(other, 8192);
        }
        if (other.kind == 18954) {
            int reach;
            // Reach for the player checks below; type 83 reaches 16384, twice its blocking
            // half-width.
            if (kind == 83) {
                reach = 16384;
            } else if (kind == 70) {
                reach = 10240;
            } else if (kind == 90) {
                if (posX < other.posX) {
                    reach = 14336;
                } else {
                    reach = 14336;
                }
            } else {
                reach = 16384;
            }
            // Near window: the vertical distance from 4096 below the other's y is under 11520, and
            // x is within reach of the centre. The wider window below (15360) measures from this
            // object's right edge instead.
            if (GameWorld.abs(posY - (other.posY + 4096)) < 11520 && GameWorld.abs(posX - other.posX) <= reach) {
                // Nothing is flagged on the other during action 24. Types 54 and 83 record their
                // groupId and a 0/1 kind in stats[60] and stats[64].
                if (other.action != 24) {
                    if (kind != 54 && kind != 83) {
                        if (kind == 70 && state != 3) {
                            other.stats[34] = 1;
                        } else if (kind == 90 && state != 3) {
                            other.stats[49] = 1;
                        }
                    } else {
                        other.stats[26] = 1;
                        other.stats[60] = groupId;
                        other.stats[64] = kind == 54 ? 0 : 1;
                    }
                }
                // A hit lands only on frame 3 of player action 83, while this object is not in
                // state 2 and not immune, and the other faces it. stats[0] becomes ±2304 from the
                // player's facing bit, which sets the direction used in later pushes.
                if (player.action == 83 && player.frameIndex == 3 && state != 2 && !isImmune() && other.isAhead(this)) {
                    GameWorld.playSound(24);
                    state = 2;
                    if (kind == 70 || kind == 90) {
                        GameWorld.focusEntity = this;
                    }
                    if ((player.flags & 1) == 0) {
                        stats[0] = 2304;
                        return;
                    }
                    stats[0] = -2304;
                    return;
                }
            } else if (GameWorld.abs(posY - (other.posY + 4096)) < 15360 && GameWorld.abs(bounds[2] - other.posX) <= reach) {
                if (other.action != 24) {
                    if (kind != 54 && kind != 83) {
                        if (kind == 70 && state != 3) {
                            other.stats[34] = 1;
                        } else if (kind == 90 && state != 3) {
                            other.stats[49] = 1;
                        }
                    } else {
                        other.stats[26] = 1;
                        other.stats[60] = groupId;
                        other.stats[64] = kind == 54 ? 0 : 1;
                    }
                }
                if (player.action == 83 && player.frameIndex == 3 && state != 2 && !isImmune() && other.isAhead(this)) {
                    GameWorld.playSound(24);
                    state = 2;
                    if ((player.flags & 1) == 0) {
                        stats[0] = 2304;
                        return;
                    }
                    stats[0] = -2304;
                    return;
                }
            }
        } else if (other.kind == 19211) {
            // The other's box is widened to 8192 on each side of its x.
            int[] area = other.buildBounds();
            area[0] = other.posX - 8192;
            area[2] = other.posX + 8192;
            if (intersects(bounds, area)) {
                // A moving object only affects things beyond its leading edge. Moving left
                // (stats[0] < 0) skips anything right of its left edge; moving right skips
                // anything left of its right edge.
                if (stats[0] < 0 && other.posX > bounds[0] || stats[0] > 0 && other.posX < bounds[2]) {
                    return;
                }
                // It is turned to face away before the knockdown action.
                if (other.isAhead(this)) {
                    other.flags ^= 1;
                }
                other.setActionWithFlag(54, 2, true);
                GameWorld.knockdownCount++;
                // Types 54 and 83 go to state 4 after their first knockdown.
                if (kind == 54 || kind == 83) {
                    GameWorld.playSound(21);
                    state = 4;
                    return;
                }
            }
        } else if (other.kind == 92 && intersects(bounds, other.buildBounds())) {
            if (stats[0] < 0 && other.posX > bounds[0] || stats[0] > 0 && other.posX < bounds[2]) {
                return;
            }
            if (other.isAhead(this)) {
                other.flags ^= 1;
            }
            other.state = 7;
            other.stats[17] = 0;
            if (kind == 54 || kind == 83) {
                GameWorld.playSound(21);
                state = 4;
            }
        }
    }

    private void checkTouchZone() {
        // State 3 turns the zone off.
        if (state == 3) {
            return;
        }
        // stats[2..5] hold x, y, width and height; bounds becomes {left, top, right, bottom}.
        bounds[0] = stats[2];
        bounds[1] = stats[3];
        bounds[2] = stats[4] + bounds[0];
        bounds[3] = stats[5] + bounds[1];
        if (intersects(player.buildBounds(), bounds)) {
            spawnChild();
        }
    }

    private void updatePressureZone() {
        bounds[0] = stats[2];
        bounds[1] = stats[3];
        bounds[2] = stats[4] + bounds[0];
        bounds[3] = stats[5] + bounds[1];
        if (intersects(player.buildBounds(), bounds)) {
            // With stats[9] == -1 the zone acts as a switch. stats[8] records that it is pressed,
            // so the target is set once on entry and once on leaving rather than every frame. The
            // target is stats[7] when non-zero, otherwise stats[6].
            if (stats[8] == 0 && stats[9] == -1) {
                if (stats[7] == stats[6]) {
                    GameWorld.setTrigger(stats[7], 1);
                    stats[8] = 1;
                } else if (stats[7] != 0) {
                    GameWorld.setTrigger(stats[7], 1);
                    stats[8] = 1;
                } else {
                    GameWorld.setTrigger(stats[6], 1);
                    stats[8] = 1;
                }
            } else if (stats[9] == 1) {
                GameWorld.zoneFlagOne = 1;
            } else if (stats[9] == 2) {
                GameWorld.zoneFlagTwo = 1;
            } else if (stats[9] == 0) {
                GameWorld.zoneFlagZero = 1;
            }
        } else if (stats[9] == 1 && GameWorld.zoneFlagOne != 0) {
            GameWorld.zoneFlagOne = 0;
        } else if (stats[9] == 2 && GameWorld.zoneFlagTwo != 0) {
            GameWorld.zoneFlagTwo = 0;
        } else if (stats[9] == 0 && GameWorld.zoneFlagZero != 0) {
            GameWorld.zoneFlagZero = 0;
        } else if (stats[8] == 1 && stats[9] == -1) {
            if (stats[7] == stats[6]) {
                GameWorld.setTrigger(stats[7], 0);
                stats[8] = 0;
            } else if (stats[7] != 0) {
                GameWorld.setTrigger(stats[7], 0);
                stats[8] = 0;
            } else {
                GameWorld.setTrigger(stats[6], 1);
                stats[8] = 0;
            }
        }
        // While pressed with two distinct targets, once object stats[6] leaves state 0, the
        // stats[7] target is reset and this zone removes itself.
        if (stats[8] == 1 && stats[6] != 0 && stats[7] != 0 && stats[7] != stats[6]) {
            for (int i = 0; i < GameWorld.entityCount; i++) {
                GameScreen other = GameWorld.entities[i];
                if (other.groupId == stats[6] && other.state != 0) {
                    GameWorld.setTrigger(stats[7], 0);
                    GameWorld.removeEntity(this);
                }
            }
        }
    }

    private void updateOneShot() {
        // A finished animation removes the object when it is in state 6; from any other state it
        // moves to state 4.
        if (isAtLastFrame() && state == 6) {
            state = 0;
            GameWorld.removeEntity(this);
            return;
        }
        if (isAtLastFrame()) {
            state = 4;
        }
    }

    private void updateDoorZone() {
        if (state == 0) {
            int[] area = new int[4];
            area[0] = posX;
            area[1] = posY;
            area[2] = area[0] + 2304;
            area[3] = area[1] + 21760;
            // Entry needs the player outside state 9, the flag not yet raised, and an ally within
            // 12288 horizontally. An ally of type 92 in state 4 or 5 cancels the flag again.
            if (intersects(area, player.buildBounds()) && player.state != 9 && player.stats[28] == 0
                    && (allyPrimary != null && GameWorld.abs(player.posX - allyPrimary.posX) <= 12288 || allySecondary != null && GameWorld.abs(player.posX - allySecondary.posX) <= 12288)) {
                player.stats[28] = 1;
                if (allyPrimary != null && allyPrimary.kind == 92 && (allyPrimary.state == 4 || allyPrimary.state == 5)) {
                    player.stats[28] = 0;
                }
                if (allySecondary != null && allySecondary.kind == 92 && (allySecondary.state == 4 || allySecondary.state == 5)) {
                    player.stats[28] = 0;
                    return;
                }
            }
        } else if (state == 1) {
            if (player.action == 144) {
                if (player.isAtLastFrame()) {
                    player.setAction(47, state);
                    playEffect(2);
                    state = 2;
                    // The effect is spawned only if the object is not already in that action.
                    if (action != 2) {
                        int[] params = {80, 0, 1};
                        GameScreen effect = new GameScreen(8, 1, posX >> 8, posY >> 8, params);
                        effect.flags = flags;
                    }
                    setState(2);
                }
                // The flag is cleared while action 144 is playing, not only when it ends.
                if (player.stats[28] == 1) {
                    player.stats[28] = 0;
                    return;
                }
            }
        } else if (state == 2 && action == 2 && isAtLastFrame()) {
            if (action != 3) {
                int[] params = {81, 1, 1};
                GameScreen effect = new GameScreen(8, 1, posX >> 8, posY >> 8, params);
                effect.flags = flags;
                effect.phase = 1;
                effect.counter2 = -1;
            }
            setState(3);
        }
    }

    private void updateTunnelZone() {
        if (state == 0) {
            int[] area = new int[4];
            area[0] = posX;
            // This area starts 5120 above posY, unlike the other zones, which start at posY.
            area[1] = posY - 5120;
            area[2] = area[0] + 17664;
            area[3] = area[1] + 9984;
            if (intersects(area, player.buildBounds()) && player.state != 9 && player.stats[66] == 0
                    && (allyPrimary != null && GameWorld.abs(player.posX - allyPrimary.posX) <= 12288 || allySecondary != null && GameWorld.abs(player.posX - allySecondary.posX) <= 12288)) {
                player.stats[66] = 1;
                if (allyPrimary != null && allyPrimary.kind == 92 && (allyPrimary.state == 4 || allyPrimary.state == 5)) {
                    player.stats[66] = 0;
                }
                if (allySecondary != null && allySecondary.kind == 92 && (allySecondary.state == 4 || allySecondary.state == 5)) {
                    player.stats[66] = 0;
                    return;
                }
            }
        } else if (state == 1) {
            state = 2;
            if (player.stats[66] == 1) {
                player.stats[66] = 0;
                return;
            }
        } else if (state == 2) {
            GameWorld.removeEntity(this);
        }
    }

    private void updatePassageZone() {
        if (state == 0) {
            int[] area = new int[4];
            area[0] = posX;
            area[1] = posY;
            area[2] = area[0] + 3328;
            area[3] = area[1] + 21760;
            if (intersects(area, player.buildBounds()) && player.state != 9) {
                if (player.stats[44] == 0
                        && (allyPrimary != null && GameWorld.abs(player.posX - allyPrimary.posX) <= 12288 || allySecondary != null && GameWorld.abs(player.posX - allySecondary.posX) <= 12288)) {
                    // stats[50] records which zone raised stats[44], so only that zone clears it
                    // when the player leaves.
                    player.stats[50] = groupId;
                    player.stats[44] = 1;
                    if (allyPrimary != null && allyPrimary.kind == 92 && (allyPrimary.state == 4 || allyPrimary.state == 5)) {
                        player.stats[44] = 0;
                    }
                    if (allySecondary != null && allySecondary.kind == 92 && (allySecondary.state == 4 || allySecondary.state == 5)) {
                        player.stats[44] = 0;
                        return;
                    }
                }
            } else if (player.stats[50] == groupId) {
                player.stats[44] = 0;
                return;
            }
        } else if (state == 1) {
            state = 2;
            if (player.stats[44] == 1) {
                player.stats[44] = 0;
                return;
            }
        } else if (state == 2) {
            spawnAttachments(3);
            GameWorld.removeEntity(this);
        }
    }

    private void updateGapZone() {
        if (state == 0) {
            int[] area = new int[4];
            area[0] = posX;
            area[1] = posY;
            area[2] = area[0] + 7424;
            area[3] = area[1] + 10240;
            if (intersects(area, player.buildBounds()) && player.state != 9 && player.stats[38] == 0
                    && (allyPrimary != null && GameWorld.abs(player.posX - allyPrimary.posX) <= 12288 || allySecondary != null && GameWorld.abs(player.posX - allySecondary.posX) <= 12288)) {
                player.stats[38] = 1;
                if (allyPrimary != null && allyPrimary.kind == 92 && (allyPrimary.state == 4 || allyPrimary.state == 5)) {
                    player.stats[38] = 0;
                }
                if (allySecondary != null && allySecondary.kind == 92 && (allySecondary.state == 4 || allySecondary.state == 5)) {
                    player.stats[38] = 0;
                    return;
                }
            }
        } else if (state == 1) {
            // The zone waits for player action 87 before moving on.
            if (player.action == 87) {
                state = 2;
                if (player.stats[38] == 1) {
                    player.stats[38] = 0;
                    return;
                }
            }
        } else if (state == 2) {
            spawnAttachments(3);
            GameWorld.removeEntity(this);
        }
    }














    /**
     * State 0 sets the player's stats[39] while the player is near, and goes to state 2 when an
     * enemy of kind 19211 in state 3 overlaps it. State 1 waits for the player's action 97. State
     * 2 plays the animation and strikes enemies.
     */
    private void updateGuardTrigger() {
        if (state == 0) {

            int area[] = new int[4];
            // The area is the own bounds widened by 5632 (22 * 256, so 22 pixels) on each side
            // horizontally, with the height unchanged.
            area[0] = bounds[0] - 5632;

            area[1] = bounds[1];

            area[2] = bounds[2] + 5632;



            area[3] = bounds[3];


            if (intersects(area, player.buildBounds()) == true) {
                // A player in state 9 never sets the flag, and a flag that is already set is left
                // alone.
                if (player.state != 9 && player.stats[39] == 0) {
                    player.stats[39] = 1;
                }
            }



            boolean hit = false;
            for (int idx = 0; idx < GameWorld.enemyCount; idx++) {
                GameScreen other;
                // Tested against the own bounds, not the widened area, and only enemies in state 3
                // count.
                if ((other = GameWorld.enemies[idx]).kind == 19211
                        && GameWorld.enemies[idx].state == 3
                         && intersects(bounds, other.buildBounds()) == true) {
                        if (hit == false) {
                            // An enemy in action 52 only counts from frame 7 on. The hit variable
                            // limits this to the first such enemy.
                            if (other.action != 52 || other.frameIndex >= 7) {
                                hit = true;
                                state = 2;
                                // subState picks the animation: 0 and 2 use 4, 1 uses 1, and any
                                // other value leaves it unchanged.
                                if (subState == 0) {
                                    setState(4);
                                } else if (subState == 1) {
                                    setState(1);
                                } else if (subState == 2) {
                                    setState(4);
                                }

                                spawnAttachments(3);
                                // Sound 19 is skipped when it is already the current sound.
                                if (GameWorld.currentSound() != 19) {
                                    GameWorld.playSound(19);
                                }

                                // Clears the flag set in state 0, so it doesn't stay set after the
                                // trigger fires.
                                player.stats[39] = 0;
                            }
                        }
                }
            }
        } else if (state == 1) {
            if (player.action == 97) {
                if (player.frameIndex >= 2) {
                    // Bit 0 is inverted when the player's bit 0 is set, and kept otherwise.
                    if ((player.flags & 1) != 0) {
                        flags ^= (1 << 0);
                    }
                    state = 2;
                    if (GameWorld.currentSound() != 19) {
                        GameWorld.playSound(19);
                    }

                    if (subState == 0) {
                        setState(4);
                    } else if (subState == 1) {
                        setState(1);
                    } else if (subState == 2) {
                        setState(4);
                    }

                    spawnAttachments(3);
                }

                // Runs whenever the player is in action 97, even before frame 2, so the flag is
                // cleared before the frame check above can pass.
                if (player.stats[39] == 1) {
                    player.stats[39] = 0;
                    return;
                }
            }
        } else if (state == 2) {
            // Re-applies the subState animation on each update until action is 8, 2 or 5.
            if (action != 8
                    && action != 2
                    && action != 5) {
                 if (subState == 0) {
                                setState(4);
                            } else if (subState == 1) {
                                setState(1);
                            } else if (subState == 2) {
                                setState(4);
                            }
            }

            if (action == 4 || action == 1
                || action == 4) {
                // Only the first overlapping enemy is struck per update. Enemies in states 2, 3,
                // 12 and 14 are skipped.
                boolean hit = false;

                for (int idx = 0; idx < GameWorld.enemyCount; idx++) {
                    GameScreen other;
                    if ((other = GameWorld.enemies[idx]).kind == 19211
                            && GameWorld.enemies[idx].state != 2 && GameWorld.enemies[idx].state != 3
                            && GameWorld.enemies[idx].state != 12 && GameWorld.enemies[idx].state != 14
                            && intersects(bounds, other.buildBounds()) == true) {
                        if (hit == false) {
                            hit = true;
                            other.setActionWithFlag(59, 2, true);
                            GameWorld.killCount++;
                        }
                    }
                }

                // subState picks the end animation: 0 uses 8, 1 uses 2, 2 uses 5.
                if (isAtLastFrame() == true) {
                    if (subState == 0) {
                        setState(8);
                    } else if (subState == 1) {
                        setState(2);
                    } else if (subState == 2) {
                        setState(5);
                    }

                    if (subState == 1 || subState == 2) {
                        GameScreen other;
                        (other = new GameScreen(124,
                                48, posX >> 8, posY >> 8, null)
                                ).snapToGround();

                        // The spawned entity is raised 5 pixels (5 * 256) above the ground it was
                        // snapped to.
                        other.posY -= 5 * 256;
                        other.counter2 = 0;
                        other.spawnMarker(5, 6, -10);
                    }
                }
            }
        }
    }

    /**
     * Dash attack. State 0 sets the player's stats[33] when the player is near, state 1 launches,
     * state 2 flies and strikes, and state 3 finishes. The jump, retreat and slam attacks follow
     * the same pattern with other sizes, slots and numbers.
     */
    private void updateDashAttack() {
         if (state == 0) {
             int[] area = new int[4];

             area[0] = posX;

             area[1] = posY;

             // The trigger area is 17 by 23 pixels from the own top-left corner. For example, posX
             // 2560 gives a right edge of 2560 + 4352 = 6912.
             area[2] = area[0] + 17 * 256;

             area[3] = area[1] + 23 * 256;

             if (intersects(area, player.buildBounds()) == true) {
                 if (player.state != 9 && player.stats[33] == 0) {
                     // With an ally present, the flag is set only while the ally has bit 2. An
                     // ally of kind 92 in state 4 or 5 clears it again in the same call.
                     if (allyPrimary != null) {
                         if (allyPrimary.hasFlag(1 << 2)) {
                             player.stats[33] = 1;
                         } else {
                             return;
                         }

                         if (allyPrimary.kind == 92
                             && (allyPrimary.state == 4 || allyPrimary.state == 5)) {
                             player.stats[33] = 0;
                             return;
                         }
                     } else if (allySecondary != null) {
                         if (allySecondary.hasFlag(1 << 2)) {
                             player.stats[33] = 1;
                         } else {
                            return;
                         }

                         if (allySecondary.kind == 92
                             && (allySecondary.state == 4 || allySecondary.state == 5)) {
                             player.stats[33] = 0;
                             return;
                         }
                     } else {
                         player.stats[33] = 1;
                     }
                 }
             }
         } else if (state == 1) {
             // Launches on exactly frame 6 of player action 49. The flag clear after it ends the
             // call.
             if (player.action == 49
                    && player.frameIndex == 6) {
                 state = 2;
                 phase = 2;
                 if (player.stats[33] == 1) {
                    player.stats[33] = 0;
                    return;
                 }
             }
         } else if (state == 2) {
             // A wall ahead or isTargetInRange2 ends the flight before any movement this update.
             if (hasWallAhead() == true || isTargetInRange2() == true) {
                 setState(3);
                 spawnBurst(14);
                 // State 3 below waits for action 3, the same number passed to setState here, to
                 // reach its last frame.
                 state = 3;
                 phase = 2;
                 spawnAttachments(3);
                 return;
             }

             setState(2);
             spawnBurst(12);

             boolean hit = false;

             if (slowMotion && cooldown <= 0) {
                 // Integer division truncates toward zero: a velocity of -512 becomes -170, and
                 // 512 becomes 170.
                 posX += stats[0] / 3;
                 posY += stats[1] / 3;
             } else {
                 posX += stats[0];
                 posY += stats[1];
             }

             hit = false;
             for (int idx = 0; idx < GameWorld.enemyCount; idx++) {
                 GameScreen other;
                    if ((other = GameWorld.enemies[idx]).kind == 19211
                            && GameWorld.enemies[idx].state != 2
                            && GameWorld.enemies[idx].state != 3
                            && intersects(bounds, other.buildBounds()) == true) {
                        if (hit == false) {
                                 hit = true;
                                 // When isAhead(player) is false, the enemy gets action 132,
                                 // stats[39] set and sound 24. Otherwise it gets action 59. Both
                                 // count a hit.
                                 if (other.isAhead(player) == false) {
                                     other.stats[39] = 1;
                                     other.setActionWithFlag(132, 2, true);
                                     GameWorld.killCount++;
                                     GameWorld.playSound(24);
                                 } else {
                                     other.setActionWithFlag(59, 2, true);
                                     GameWorld.killCount++;
                                 }

                                 GameWorld.eventCount++;

                                 setState(3);
                                 spawnBurst(14);
                                // Moving to state 3 doesn't end this call: the breakable loop and
                                // the bit 2 check below still run.
                                state = 3;
                                phase = 2;
                                if (posX < other.posX) {
                                    posX = other.posX;
                                } else {
                                    posX = other.posX;
                                }



                                spawnAttachments(3);
                        }
                    }
             }

             // There is no single-hit guard here. Every overlapping breakable not in state 4 or 7
             // is set to state 4 this update, and each one repeats the end-of-flight steps.
             for (int idx = 0; idx < GameWorld.breakableCount; idx++) {
                 GameScreen other;
                    if ((other = GameWorld.breakables[idx]).state != 4
                            && other.state != 7
                            && intersects(bounds, other.buildBounds()) == true) {

                                other.state = 4;
                                other.stats[17] = other.stats[25];


                                setState(3);
                                spawnBurst(14);
                                state = 3;
                                phase = 2;
                                if (posX < other.posX) {
                                    posX = other.posX;
                                } else {
                                    posX = other.posX;
                                }



                                spawnAttachments(3);
                    }
             }

             // An entity whose bit 2 is cleared is removed at once, even mid-flight.
             if (hasFlag(1 << 2) == false) {
                 GameWorld.removeEntity(this);
                 return;
             }
         } else if (state == 3) {
             if (action == 3) {
                if (isAtLastFrame() == true) {
                     GameWorld.playSound(24);
                     GameWorld.removeEntity(this);
                 }
             }
         }
    }

    /**
     * Same structure as updateDashAttack, with a 25 by 28 pixel area, stats[37], player action 86,
     * flight animation 1 and end animation 2.
     */
    private void updateJumpAttack() {
        if (state == 0) {
            int[] area = new int[4];
            area[0] = posX;

            area[1] = posY;

            area[2] = area[0] + 25 * 256;

            area[3] = area[1] + 28 * 256;

            if (intersects(area, player.buildBounds()) == true) {
                if (player.state != 9 && player.stats[37] == 0) {
                    if (allyPrimary != null) {
                        if (allyPrimary.hasFlag(1 << 2)) {
                            player.stats[37] = 1;
                        } else {
                            return;
                        }

                        if (allyPrimary.kind == 92
                                && (allyPrimary.state == 4 || allyPrimary.state == 5)) {
                            player.stats[37] = 0;
                            return;
                        }
                    } else if (allySecondary != null) {
                        if (allySecondary.hasFlag(1 << 2)) {
                            player.stats[37] = 1;
                        } else {
                            return;
                        }

                        if (allySecondary.kind == 92
                                && (allySecondary.state == 4 || allySecondary.state == 5)) {
                            player.stats[37] = 0;
                            return;
                        }
                    } else {
                        player.stats[37] = 1;
                    }
                }
            }
        } else if (state == 1) {
            if (player.action == 86
                    && player.frameIndex == 6) {
                state = 2;
                phase = 2;
                if (player.stats[37] == 1) {
                    player.stats[37] = 0;
                    return;
                }
            }
        } else if (state == 2) {
            if (hasWallAhead() == true || isTargetInRange2() == true) {
             setState(2);
             spawnBurst(14);
             state = 3;
             phase = 2;
             spawnAttachments(3);
             return;
            }
            setState(1);

            spawnBurst(12);
            boolean hit = false;
            if (slowMotion && cooldown <= 0) {
                posX += stats[0] / 3;
                posY += stats[1] / 3;
            } else {
                posX += stats[0];
                posY += stats[1];
            }

             hit = false;
             for (int idx = 0; idx < GameWorld.enemyCount; idx++) {
                 GameScreen other;
                    if ((other = GameWorld.enemies[idx]).kind == 19211
                            && GameWorld.enemies[idx].state != 2
                            && GameWorld.enemies[idx].state != 3
                            && intersects(bounds, other.buildBounds()) == true) {
                        if (hit == false) {
                                 hit = true;
                                 if (other.isAhead(player) == false) {
                                     other.stats[39] = 1;
                                     other.setActionWithFlag(132, 2, true);
                                     GameWorld.killCount++;
                                     GameWorld.playSound(24);
                                 } else {
                                     other.setActionWithFlag(59, 2, true);
                                     GameWorld.killCount++;
                                 }

                                 GameWorld.eventCount++;

                                 setState(2);
                                 spawnBurst(14);
                                state = 3;
                                phase = 2;
                                if (posX < other.posX) {
                                    posX = other.posX;
                                } else {
                                    posX = other.posX;
                                }



                                spawnAttachments(3);
                        }
                    }
             }
             for (int idx = 0; idx < GameWorld.breakableCount; idx++) {
                 GameScreen other;
                    if ((other = GameWorld.breakables[idx]).state != 4
                            && other.state != 7
                            && intersects(bounds, other.buildBounds()) == true) {

                                other.state = 4;
                                other.stats[17] = other.stats[25];


                                setState(2);
                                spawnBurst(14);
                                state = 3;
                                phase = 2;
                                if (posX < other.posX) {
                                    posX = other.posX;
                                } else {
                                    posX = other.posX;
                                }



                                spawnAttachments(3);
                    }
             }

             if (hasFlag(1 << 2) == false) {
                 GameWorld.removeEntity(this);
                 return;
             }
        } else if (state == 3) {
             // Waits on action 2, the value given to setState when the flight ends.
             if (action == 2) {
                 if (isAtLastFrame() == true) {
                     GameWorld.playSound(24);
                     GameWorld.removeEntity(this);
                 }
             }
        }

    }

    /**
     * State 0 records the position in stats[2] and stats[3] on each update. Only with subState 1
     * does it set the player's stats[40], storing this groupId in the player's stats[50].
     */
    private void updateSpitShot() {
        if (state == 0) {
            stats[2] = posX;
            stats[3] = posY;

            int[] area = new int[4];
            area[0] = posX;

            area[1] = posY;

            // The area is 38 pixels wide and 10 high from the own top-left corner.
            area[2] = posX + 38 * 256;

            area[3] = posY + 10 * 256;

            if (intersects(area, player.buildBounds()) == true) {
                if (player.state != 9 && subState == 1 && player.stats[40] == 0) {
                    player.stats[50] = groupId;
                    player.stats[40] = 1;
                }
            }
        } else if (state == 1) {
            if (player.action == 88 && player.frameIndex == 6) {
                state = 2;
                phase = 2;
                if (player.stats[40] == 1) {
                    player.stats[40] = 0;
                    return;
                }
            }
        } else if (state == 2) {
            // There is no wall check: the shot flies until it hits a prop or creature, or loses
            // bit 2.
            setState(5);
            spawnBurst(13);
            boolean hit = false;
            if (slowMotion && cooldown <= 0) {
                posX += stats[0] / 3;
                posY += stats[1] / 3;
            } else {
                posX += stats[0];
                posY += stats[1];
            }

            hit = false;
            for (int idx = 0; idx < GameWorld.propCount; idx++) {
                GameScreen other;
                // Only the first idle prop of kind 77 is hit per update. Setting it to state 1
                // keeps it from being hit again. Action 63 switches to 64; any other action
                // switches to 60 and spawns a projectile.
                if ((other = GameWorld.props[idx]).kind == 77
                        && other.state == 0
                        && intersects(bounds, other.buildBounds()) == true) {
                    if (hit == false) {
                        hit = true;
                        other.state = 1;
                        if (other.action == 63) {
                            other.setState(64);
                        } else {
                            other.setState(60);
                            spawnProjectile(4, true);
                        }

                        state = 3;
                        phase = 2;
                    }
                }
            }

            // There is no single-hit guard: every overlapping creature in state 0 is dispatched,
            // and each one spawns a projectile and triggers effect 16.
            for (int idx = 0; idx < GameWorld.triggerCount; idx++) {
                GameScreen other;
                if ((other = GameWorld.triggers[idx]).state == 0
                        && intersects(bounds, other.buildBounds()) == true) {
                    other.target = null;
                    // Passes this entity's flags with bit 0 inverted.
                    other.onHit(9, flags ^ (1 << 0), 13);
                    GameWorld.shakeScreen(16, 16);
                    state = 3;
                    phase = 2;
                    spawnProjectile(4, true);
                }
            }

            if (hasFlag(1 << 2) == false) {
                GameWorld.removeEntity(this);
            }
        } else if (state == 3) {
            // State 3 lasts one update: the burst is spawned, then the entity is removed.
            spawnBurst(15);
            GameWorld.removeEntity(this);
        }
    }

    /**
     * Moves this entity and up to two linked enemies one pixel (256) to the right. Here stats[0]
     * and stats[1] are indices into GameWorld.enemies, with -1 meaning none.
     */
    private void scrollLinkedSprites() {
        posX += 256;

        if (stats[0] != -1 && GameWorld.enemies[stats[0]] != null) {
            GameWorld.enemies[stats[0]].posX += 256;
        }

        if (stats[1] != -1 && GameWorld.enemies[stats[1]] != null) {
            GameWorld.enemies[stats[1]].posX += 256;
        }
    }

    /**
     * With subState 59, blockObject is called for the player at 9984 (39 pixels), widened to 50
     * pixels while the player is in state 9. Other subStates skip the player and use 24 pixels for
     * actors.
     */
    private void updateBossSpawn() {
        if (state == 0) {
            if (subState == 59) {
                int range = 9984;
                if (player.state == 9) {
                    range = 50 * 256;
                }

                blockObject(player, range);
            }

            // Only actors of kind 19211 or 17420 with bit 2 set are checked.
            for (int idx = 0; idx < GameWorld.entityCount; idx++) {
                GameScreen other;
                if (((other = GameWorld.entities[idx]).kind == 19211
                        || other.kind == 17420) && other.hasFlag(1 << 2)) {
                    if (subState == 59) {
                        blockObject(other, 9984);
                    } else {
                        blockObject(other, 24 * 256);
                    }
                }
            }
        } else if (state == 1) {
            if (action == 60) {
                 if (isAtLastFrame() == true) {
                     setState(61);
                     spawnAttachments(4);
                     // Arguments for a spawned entity of type 8, with the same values as the
                     // action 64 effect below.
                     int[] effectArgs = new int[3];

                     effectArgs[0] = 14;
                     effectArgs[1] = 0;
                     effectArgs[2] = 1;
                     new GameScreen(8, 1,
                             posX >> 8, posY >> 8, effectArgs);
                     // Every overlapping enemy not in state 2 is struck, with no single-hit limit.
                     for (int idx = 0; idx < GameWorld.enemyCount; idx++) {
                         GameScreen other;
                         if ((other = GameWorld.enemies[idx]).kind == 19211
                                 && intersects(bounds, other.buildBounds()) == true) {
                             if (other.state != 2) {
                                 other.setActionWithFlag(59, 2, true);
                                 GameWorld.killCount++;
                                 GameWorld.eventCount++;
                             }
                         }
                     }
                 }
            }

            if (action == 61) {
                 if (isAtLastFrame() == true) {
                     GameWorld.removeEntity(this);
                 }
            }

            if (action == 64) {
                 if (isAtLastFrame() == true) {
                     GameWorld.playSound(24);
                     GameWorld.removeEntity(this);

                     spawnAttachments(4);
                     int[] effectArgs = new int[3];
                     effectArgs[0] = 14;
                     effectArgs[1] = 0;
                     effectArgs[2] = 1;
                     // Placed 8 pixels right of and 42 pixels below this entity's pixel position.
                     new GameScreen(8, 1,
                             (posX >> 8) + 8,
                             (posY >> 8) + 42, effectArgs);
                 }
            }
        }
    }

    /**
     * Skipped entirely while events are disabled or before difficulty reaches stats[6]. In that
     * case prevX and prevY also keep their old values.
     */
    private void updateFacing() {
        if (GameWorld.eventsEnabled == false
                    || stats[6] > GameWorld.difficulty) {
        } else {
            int[] ownBounds = buildBounds();
            // compare against the vertical middle of this entity
            ownBounds[1] += (ownBounds[3] - ownBounds[1]) >> 1;

            int[] playerBounds = player.buildBounds();
            // Phase 2 is set when the player's bottom edge is above the midpoint; for example, top
            // 2560 and bottom 7680 give 5120. A player in state 25 always gives phase 1.
            if (playerBounds[3] < ownBounds[1] && player.state != 25) {
                phase = 2;
            } else {
                phase = 1;
            }

            prevX = posX;
            prevY = posY;
        }
    }

    /**
     * Same structure as updateDashAttack, but allySecondary is checked first. It uses a 21 by 41
     * pixel area, stats[61], player actions 135 and 134, flight animation 5 and end animation 6.
     */
    private void updateRetreatAttack() {
        if (state == 0) {
            int[] area = new int[4];

            area[0] = posX;

            area[1] = posY;

            area[2] = area[0] + 21 * 256;

            area[3] = area[1] + 41 * 256;

            if (intersects(area, player.buildBounds()) == true) {
                if (player.state != 9 && player.stats[61] == 0) {
                    if (allySecondary != null) {
                        if (allySecondary.hasFlag(1 << 2)) {
                            player.stats[61] = 1;
                        } else {
                            return;
                        }

                        if (allySecondary.kind == 92
                                && (allySecondary.state == 4 || allySecondary.state == 5)) {
                            player.stats[61] = 0;
                            return;
                        }
                    } else if (allyPrimary != null) {
                        if (allyPrimary.hasFlag(1 << 2)) {
                            player.stats[61] = 1;
                        } else {
                            return;
                        }

                        if (allyPrimary.kind == 92
                                && (allyPrimary.state == 4 || allyPrimary.state == 5)) {
                            player.stats[61] = 0;
                            return;
                        }
                    } else {
                        player.stats[61] = 1;
                    }
                }
            }
        } else if (state == 1) {
            if (player.action == 135
                    && player.frameIndex == 6) {
                state = 2;
                phase = 2;
                if (player.stats[61] == 1) {
                    player.stats[61] = 0;
                    return;
                }
            } else if (player.action == 134) {
                if (player.frameIndex == 5) {
                    spawnAttachments(8);
                }

                if (player.isAtLastFrame() == true) {
                    state = 3;
                }
                if (player.stats[61] == 1) {
                    player.stats[61] = 0;
                    return;
                }
            }
        } else if (state == 2) {
            if (hasWallAhead() == true || isTargetInRange2() == true) {
            setState(6);
            spawnBurst(14);
            state = 3;
            phase = 2;
            spawnAttachments(3);
            return;
            }
            setState(5);
            spawnBurst(12);
            boolean hit = false;

             if (slowMotion && cooldown <= 0) {
                 posX += stats[0] / 3;
                 posY += stats[1] / 3;
             } else {
                 posX += stats[0];
                 posY += stats[1];
             }

             hit = false;
             for (int idx = 0; idx < GameWorld.enemyCount; idx++) {
                 GameScreen other;
                    if ((other = GameWorld.enemies[idx]).kind == 19211
                            && GameWorld.enemies[idx].state != 2
                            && GameWorld.enemies[idx].state != 3
                            && intersects(bounds, other.buildBounds()) == true) {
                        if (hit == false) {
                                 hit = true;
                                 if (other.isAhead(player) == false) {
                                     other.stats[39] = 1;
                                     other.setActionWithFlag(132, 2, true);
                                     GameWorld.killCount++;
                                     GameWorld.playSound(24);
                                 } else {
                                     other.setActionWithFlag(59, 2, true);
                                     GameWorld.killCount++;
                                 }

                                 GameWorld.eventCount++;

                                 setState(6);
                                 spawnBurst(14);
                                state = 3;
                                phase = 2;
                                if (posX < other.posX) {
                                    posX = other.posX;
                                } else {
                                    posX = other.posX;
                                }



                                spawnAttachments(3);
                        }
                    }
             }

             for (int idx = 0; idx < GameWorld.breakableCount; idx++) {
                 GameScreen other;
                    if ((other = GameWorld.breakables[idx]).state != 4
                            && other.state != 7
                            && intersects(bounds, other.buildBounds()) == true) {

                                other.state = 4;
                                other.stats[17] = other.stats[25];


                                setState(6);
                                spawnBurst(14);
                                state = 3;
                                phase = 2;
                                if (posX < other.posX) {
                                    posX = other.posX;
                                } else {
                                    posX = other.posX;
                                }



                                spawnAttachments(3);
                    }
             }

             if (hasFlag(1 << 2) == false) {
                 GameWorld.removeEntity(this);
                 return;
             }
        } else if (state == 3) {
            // Only action 6 waits for its last frame. Any other action removes the entity at once,
            // which covers a state 3 reached through action 134.
            if (action == 6) {
                if (isAtLastFrame() == true) {
                    GameWorld.removeEntity(this);
                    GameWorld.playSound(24);
                }
            } else if (action != 6) {
                GameWorld.removeEntity(this);
            }
        }
    }

    /**
     * Same structure as updateRetreatAttack, with allySecondary checked first, a 23 by 34 pixel
     * area, stats[29], player actions 48 and 54, flight animation 3 and end animation 4.
     */
    private void updateSlamAttack2() {
        if (state == 0) {
            int[] area = new int[4];

            area[0] = posX;

            area[1] = posY;

            area[2] = area[0] + 23 * 256;

            area[3] = area[1] + 34 * 256;

            if (intersects(area, player.buildBounds()) == true) {
                if (player.state != 9 && player.stats[29] == 0) {
                    if (allySecondary != null) {
                        if (allySecondary.hasFlag(1 << 2)) {
                            player.stats[29] = 1;
                        } else {
                            return;
                        }

                        if (allySecondary.kind == 92
                                && (allySecondary.state == 4 || allySecondary.state == 5)) {
                            player.stats[29] = 0;
                            return;
                        }
                    } else if (allyPrimary != null) {
                        if (allyPrimary.hasFlag(1 << 2)) {
                            player.stats[29] = 1;
                        } else {
                            return;
                        }

                        if (allyPrimary.kind == 92
                                && (allyPrimary.state == 4 || allyPrimary.state == 5)) {
                            player.stats[29] = 0;
                            return;
                        }
                    } else {
                        player.stats[29] = 1;
                    }
                }
            }
        } else if (state == 1) {
            if (player.action == 48
                    && player.frameIndex == 6) {
                state = 2;
                phase = 2;
                if (player.stats[29] == 1) {
                    player.stats[29] = 0;
                    return;
                }
            } else if (player.action == 54) {
                if (player.isAtLastFrame() == true) {
                    state = 3;
                }
                if (player.stats[29] == 1) {
                    player.stats[29] = 0;
                    return;
                }
            }
        } else if (state == 2) {
            if (hasWallAhead() == true || isTargetInRange2() == true) {
            // The type 8 effect is spawned only while action isn't 4, and it takes this entity's
            // flags.
            if (action != 4) {
            int[] effectArgs = new int[] {
                    79, 0, 1
            };
            (new GameScreen(8, 1,
                    posX >> 8, posY >> 8, effectArgs)
                    ).flags = flags;
            }

            setState(4);
            spawnBurst(14);
            state = 3;
            phase = 2;
            spawnAttachments(3);
            return;
            }
            setState(3);
            spawnBurst(12);
            boolean hit = false;
             boolean extraHit = false;
             if (slowMotion && cooldown <= 0) {
                 posX += stats[0] / 3;
                 posY += stats[1] / 3;
             } else {
                 posX += stats[0];
                 posY += stats[1];
             }

             hit = false;
             for (int idx = 0; idx < GameWorld.enemyCount; idx++) {
                 GameScreen other;
                    if ((other = GameWorld.enemies[idx]).kind == 19211
                            && GameWorld.enemies[idx].state != 2
                            && GameWorld.enemies[idx].state != 3
                            && intersects(bounds, other.buildBounds()) == true) {
                        if (hit == false) {
                                 hit = true;
                                 if (other.isAhead(player) == false) {
                                     other.stats[39] = 1;
                                     other.setActionWithFlag(132, 2, true);
                                     GameWorld.killCount++;
                                 } else {
                                     other.setActionWithFlag(59, 2, true);
                                     GameWorld.killCount++;
                                 }

                                 GameWorld.eventCount++;

                                 if (action != 4) {
                                     int[] effectArgs = new int[] {
                                             79, 0, 1
                                     };
                                     (new GameScreen(8, 1,
                                             posX >> 8, posY >> 8, effectArgs)
                                             ).flags = flags;
                                     }

                                     // Unlike the other attacks, sound 24 plays for every enemy
                                     // hit, not only when isAhead is false.
                                     GameWorld.playSound(24);

                                         setState(4);
                                         spawnBurst(14);
                                state = 3;
                                phase = 2;
                                if (posX < other.posX) {
                                    posX = other.posX;
                                } else {
                                    posX = other.posX;
                                }



                                spawnAttachments(3);
                        }
                    }
             }

              for (int idx = 0; idx < GameWorld.breakableCount; idx++) {
                 GameScreen other;
                    if ((other = GameWorld.breakables[idx]).state != 4
                            && other.state != 7
                            && intersects(bounds, other.buildBounds()) == true) {

                                other.state = 4;
                                other.stats[17] = other.stats[25];

                                     if (action != 4) {
                                     int[] effectArgs = new int[] {
                                             79, 0, 1
                                     };
                                     (new GameScreen(8, 1,
                                             posX >> 8, posY >> 8, effectArgs)).flags = flags;
                                     }

                                         setState(4);
                                         spawnBurst(14);
                                state = 3;
                                phase = 2;
                                if (posX < other.posX) {
                                    posX = other.posX;
                                } else {
                                    posX = other.posX;
                                }



                                spawnAttachments(3);
                    }
             }

             if (hasFlag(1 << 2) == false) {
                 GameWorld.removeEntity(this);
                 return;
             }
        } else if (state == 3) {
             // Action 4 waits for its last frame. Any other action removes the entity at once.
             if (action == 4) {
                 if (isAtLastFrame() == true) {
                     GameWorld.playSound(24);
                     GameWorld.removeEntity(this);
                 }
             } else if (action != 4) {
                 GameWorld.removeEntity(this);
             }  
        }
    }


    // Trap and mine behaviours, selected by stats[5]
    private void updateHazard() {
        switch (stats[5]) {
            case 0:
                if (this.state == 0) {
                    if (overlapPercentX(player.buildBounds(), buildBounds()) >= 10 && overlapPercentY(player.buildBounds(), buildBounds()) != 0 && isVulnerable(player)) {
                        player.takeDamage(stats[9], posX < player.posX ? 0 : 1, 6);
                        GameWorld.triggerEffect(4);
                        int[] effect = {2, 0, 1};
                        new GameScreen(8, 1, posX >> 8, posY >> 8, effect);
                        GameWorld.removeEntity(this);
                        GameWorld.destroyedCount++;
                        return;
                    }
                    if (stats[8] == 1) {
                        for (int i = 0; i < GameWorld.enemyCount; i++) {
                            GameScreen enemy;
                            if ((enemy = GameWorld.enemies[i]).kind == 19211 && enemy.kind == 19211 && overlapPercentX(enemy.buildBounds(), buildBounds()) == 100
                                    && overlapPercentY(enemy.buildBounds(), buildBounds()) != 0) {
                                enemy.setActionWithFlag(59, 2, true);
                                GameWorld.triggerEffect(4);
                                int[] effect = {2, 0, 1};
                                new GameScreen(8, 1, posX >> 8, posY >> 8, effect);
                                GameWorld.removeEntity(this);
                            }
                        }
                    }
                    for (int i = 0; i < GameWorld.entityCount; i++) {
                        GameScreen object;
                        // A sliding mine (kind 65 with stats[5] == 1 in state 2) arms this trap.
                        // State 1 then waits for action 2 to reach its last frame.
                        if ((object = GameWorld.entities[i]).kind == 65 && object.kind == 65 && object.stats[5] == 1 && object.state == 2 && intersects(bounds, object.buildBounds())) {
                            this.state = 1;
                        }
                    }
                    break;
                }
                // Nothing here sets the animation, so the trap stays in state 1 until action 2 is
                // started elsewhere.
                if (this.state == 1) {
                    if (action == 2 && isAtLastFrame()) {
                        this.state = 3;
                        return;
                    }
                    break;
                }
                if (this.state == 3) {
                    if (overlapPercentX(player.buildBounds(), bounds) >= 15 && overlapPercentY(player.buildBounds(), bounds) != 0 && isVulnerable(player) && player.action != 55) {
                        player.takeDamage(stats[9], posX < player.posX ? 0 : 1, 6);
                    }
                    for (int i = 0; i < GameWorld.enemyCount; i++) {
                        GameScreen enemy;
                        if ((enemy = GameWorld.enemies[i]).kind == 19211 && intersects(bounds, enemy.buildBounds())) {
                            enemy.setActionWithFlag(59, 2, true);
                        }
                    }
                    GameWorld.triggerEffect(4);
                    int[] effect = {2, 0, 1};
                    new GameScreen(8, 1, posX >> 8, posY >> 8, effect);
                    GameWorld.removeEntity(this);
                    GameWorld.destroyedCount++;
                    return;
                }
                break;
            case 1:
                if (this.state == 0) {
                    if (intersects(bounds, player.buildBounds()) && isVulnerable(player)) {
                        GameWorld.playSound(27);
                        this.state = 1;
                        // stats[27] on the player is 1 only while a mine of this type is being
                        // touched. It is cleared when no contact happens and when the mine goes
                        // off.
                        if (player.stats[27] == 0) {
                            player.stats[27] = 1;
                        }
                    } else {
                        player.stats[27] = 0;
                    }
                    if (stats[8] == 1) {
                        for (int i = 0; i < GameWorld.enemyCount; i++) {
                            GameScreen enemy;
                            if ((enemy = GameWorld.enemies[i]).kind == 19211 && intersects(bounds, enemy.buildBounds())) {
                                GameWorld.playSound(27);
                                this.state = 1;
                            }
                        }
                    }
                    break;
                }
                if (this.state == 1) {
                    if (player.stats[27] == 1) {
                        player.stats[27] = 0;
                    }
                    // setState(4) runs every frame. Action 4 then plays to its end before the
                    // blast applies damage.
                    setState(4);
                    if (action == 4 && isAtLastFrame()) {
                        if (intersects(bounds, player.buildBounds()) && player.action != 55) {
                            player.takeDamage(stats[9], posX < player.posX ? 0 : 1, 6);
                        }
                        for (int i = 0; i < GameWorld.enemyCount; i++) {
                            GameScreen enemy;
                            if ((enemy = GameWorld.enemies[i]).kind == 19211 && enemy.state != 2 && enemy.state != 3 && intersects(bounds, enemy.buildBounds())) {
                                enemy.setActionWithFlag(59, 2, true);
                            }
                        }
                        int[] effect = {2, 0, 1};
                        new GameScreen(8, 1, posX >> 8, posY >> 8, effect);
                        GameWorld.triggerEffect(4);
                        this.state = 3;
                        return;
                    }
                    break;
                }
                if (this.state == 2) {
                    setState(4);
                    // In slow motion the mine moves a third as far each frame, truncated toward
                    // zero. For example, 2304 / 3 = 768.
                    if (slowMotion && cooldown <= 0) {
                        posX += stats[0] / 3;
                        posY += stats[1] / 3;
                        // Only a positive stats[0] decays, and it can step below zero by up to one
                        // stats[2]. A negative horizontal speed is never reduced.
                        if (stats[0] > 0) {
                            stats[0] -= stats[2] / 3;
                        }
                    } else {
                        posX += stats[0];
                        posY += stats[1];
                        if (stats[0] > 0) {
                            stats[0] -= stats[2];
                        }
                    }
                    // set off other mines it touches
                    for (int i = 0; i < GameWorld.entityCount; i++) {
                        GameScreen object;
                        if ((object = GameWorld.entities[i]).kind == 65 && object.stats[5] == 1 && object != this && object.state == 0 && intersects(bounds, object.buildBounds())) {
                            object.state = 1;
                        }
                    }
                    // Hitting an enemy sets state 3 but does not return. The last-frame check
                    // below still runs in the same frame and can spawn a second effect.
                    for (int i = 0; i < GameWorld.enemyCount; i++) {
                        GameScreen enemy;
                        if ((enemy = GameWorld.enemies[i]).kind == 19211 && enemy.state != 2 && enemy.state != 3 && intersects(bounds, enemy.buildBounds())) {
                            enemy.setActionWithFlag(59, 2, true);
                            int[] effect = {2, 0, 1};
                            new GameScreen(8, 1, posX >> 8, posY >> 8, effect);
                            this.state = 3;
                        }
                    }
                    if (action == 4 && isAtLastFrame()) {
                        if (intersects(bounds, player.buildBounds()) && player.action != 55) {
                            player.takeDamage(stats[9], posX < player.posX ? 0 : 1, 6);
                        }
                        int[] effect = {2, 0, 1};
                        new GameScreen(8, 1, posX >> 8, posY >> 8, effect);
                        GameWorld.triggerEffect(4);
                        this.state = 3;
                        return;
                    }
                    break;
                }
                // The spent mine stays until its current animation ends, then it is removed and
                // counted.
                if (this.state == 3 && isAtLastFrame()) {
                    GameWorld.removeEntity(this);
                    GameWorld.destroyedCount++;
                    return;
                }
                break;
            case 2:
                if (this.state == 0) {
                    // The trigger range widens the box by stats[6] on both sides but not
                    // vertically. The player must also be within 20 whole units of posY.
                    int[] range = new int[4];
                    range[0] = bounds[0] - stats[6];
                    range[1] = bounds[1];
                    range[2] = bounds[2] + stats[6];
                    range[3] = bounds[3];
                    if (intersects(range, player.buildBounds()) && player.posY > posY - 5120 && player.posY < posY + 5120 && isTargetable(player)
                            && !isSolid(findEntityBetween(this, player, player.posY - 15360, player.posY))) {
                        this.state = 2;
                        return;
                    }
                    break;
                }
                if (this.state == 2) {
                    setState(0);
                    if (action == 0 && isAtLastFrame()) {
                        this.state = 1;
                        return;
                    }
                    break;
                }
                if (this.state == 1) {
                    setState(7);
                    // Flipping bit 0 of flags turns the shooter to face the player.
                    if (!isAhead(player)) {
                        flags ^= 1;
                    }
                    if (stats[7] <= 0 && hasFlag(4) && !isSolid(findEntityBetween(this, player, player.posY - 15360, player.posY))) {
                        int shotY;
                        int shotX;
                        // Flag 0x20000 on the player changes both the muzzle height and the shot's
                        // vertical speed: 0 when clear, 1024 when set.
                        if ((player.flags & 0x20000) == 0) {
                            // The addition happens before the shift, so this is (bounds[1] + 2816)
                            // >> 8.
                            shotY = bounds[1] + 2816 >> 8;
                            shotX = posX >> 8;
                        } else {
                            shotY = bounds[1] + 10 >> 8;
                            shotX = posX >> 8;
                        }
                        if (player.posX < bounds[0]) {
                            shotX = (posX >> 8) + 18;
                        }
                        // Horizontal shot speed is 2048, which is 8 whole units per frame, toward
                        // the player.
                        int[] shotParams = {player.posX < posX ? -2048 : 2048, (player.flags & 0x20000) == 0 ? 0 : 1024, 0, 0, 10, 0, 0};
                        GameScreen shot = new GameScreen(7, 3, shotX, shotY, shotParams);
                        // The shot takes the shooter's facing bit.
                        shot.flags |= flags & 1;
                        shot.owner = this;
                        // Updating at once lets the shot move on the frame it is spawned.
                        shot.update();
                        // Reload counter: this frame sets it to 10 and the decrement below brings
                        // it to 9. After nine more frames it reaches 0, so a shot fires every 10
                        // frames.
                        stats[7] = 10;
                        GameWorld.playSound(9);
                    }
                    if (stats[7] > 0) {
                        stats[7]--;
                        return;
                    }
                    break;
                }
                if (this.state == 3) {
                    // While the player is in action 54, the shooter is damaged and removed once
                    // that animation ends. Otherwise it plays action 8 until flag 4 drops.
                    if (player.action == 54) {
                        if (player.isAtLastFrame()) {
                            takeDamage(9, flags ^ 1, 7);
                            GameWorld.triggerEffect(4);
                            GameWorld.removeEntity(this);
                            GameWorld.destroyedCount++;
                            return;
                        }
                    } else {
                        setState(8);
                    }
                    if (!hasFlag(4)) {
                        GameWorld.removeEntity(this);
                        GameWorld.destroyedCount++;
                        return;
                    }
                }
                break;
            case 3:
                if (this.state == 0) {
                    int[] range = new int[4];
                    range[0] = bounds[0] - stats[6];
                    range[1] = bounds[1];
                    range[2] = bounds[2] + stats[6];
                    range[3] = bounds[3];
                    if (intersects(range, player.buildBounds()) && player.posY > posY - 5120 && player.posY < posY + 5120 && isTargetable(player)
                            && !isSolid(findEntityBetween(this, player, player.posY - 15360, player.posY))) {
                        this.state = 2;
                        return;
                    }
                    break;
                }
                if (this.state == 2) {
                    setState(0);
                    if (action == 0 && isAtLastFrame()) {
                        this.state = 1;
                        GameWorld.playSound(27);
                        return;
                    }
                    break;
                }
                if (this.state == 1) {
                    setState(5);
                    // stats[7] is a delay in frames. The shooter goes to state 3 only after it
                    // reaches 0 and action 5 has finished.
                    if (stats[7] <= 0) {
                        if (isAtLastFrame()) {
                            this.state = 3;
                            return;
                        }
                        break;
                    }
                    if (stats[7] > 0) {
                        stats[7]--;
                        return;
                    }
                    break;
                }
                if (this.state == 3) {
                    int[] blast = {36, 0, 1};
                    // the blasts spread outward on the following frames
                    if (stats[13] >= 1 && stats[13] <= 2) {
                        stats[13]++;
                        if (stats[13] >= 2) {
                            new GameScreen(8, 1, (posX >> 8) + 30 * stats[13], (bounds[1] >> 8) + (GameWorld.nextRandom() & 1), blast);
                            new GameScreen(8, 1, (posX >> 8) - 30 * stats[13], (bounds[1] >> 8) + (GameWorld.nextRandom() & 1), blast);
                        }
                    }
                    // stats[10] counts the frames spent in state 3, capped at 3. Frame 0 spawns
                    // the centre blast and frame 2 switches to action 8.
                    if (stats[10] == 0) {
                        stats[13] = 1;
                        new GameScreen(8, 1, posX >> 8, bounds[1] >> 8, blast);
                        GameWorld.triggerEffect(4);
                    }
                    if (stats[10] == 2) {
                        setState(8);
                    }
                    if (stats[10] < 3) {
                        stats[10]++;
                    }
                    if (!hasFlag(4)) {
                        GameWorld.removeEntity(this);
                        GameWorld.destroyedCount++;
                        return;
                    }
                }
                break;
            case 4:
                {
                    int[] range = new int[4];
                    range[0] = bounds[0] - stats[6];
                    range[1] = bounds[1];
                    range[2] = bounds[2] + stats[6];
                    range[3] = bounds[3];
                    if (this.state == 0) {
                        if (intersects(range, player.buildBounds()) && player.posY > posY - 5120 && player.posY < posY + 5120 && isTargetable(player)) {
                            this.state = 2;
                            return;
                        }
                        break;
                    }
                    if (this.state == 2) {
                        setState(0);
                        if (action == 0 && isAtLastFrame()) {
                            this.state = 1;
                            return;
                        }
                        break;
                    }
                    if (this.state == 1) {
                        setState(6);
                        // The blast waits for both the stats[7] delay and the end of action 6.
                        if (stats[7] <= 0 && action == 6 && isAtLastFrame()) {
                            // the blast only covers half the trigger range
                            range[0] = bounds[0] - stats[6] / 2;
                            range[1] = bounds[1];
                            range[2] = bounds[2] + stats[6] / 2;
                            range[3] = bounds[3];
                            int[] blast = {14, 0, 1};
                            // The shift applies to the whole sum, so the blast x is the box centre
                            // in whole units.
                            new GameScreen(8, 1, posX + (bounds[2] - bounds[0]) / 2 >> 8, bounds[1] >> 8, blast);
                            GameWorld.triggerEffect(4);
                            if (intersects(range, player.buildBounds()) && player.state != 8) {
                                // Damage here is stats[6], the same value that sets the trigger
                                // width.
                                player.takeDamage(stats[6], posX < player.posX ? 0 : 1, 6);
                            }
                            for (int i = 0; i < GameWorld.enemyCount; i++) {
                                GameScreen enemy;
                                if ((enemy = GameWorld.enemies[i]).kind == 19211 && GameWorld.enemies[i].state != 2 && GameWorld.enemies[i].state != 3
                                        && intersects(range, enemy.buildBounds())) {
                                    enemy.setActionWithFlag(59, 2, true);
                                }
                            }
                            this.state = 3;
                        }
                        if (stats[7] > 0) {
                            stats[7]--;
                            return;
                        }
                        break;
                    }
                    if (this.state == 3) {
                        setState(8);
                        if (!hasFlag(4)) {
                            GameWorld.removeEntity(this);
                            GameWorld.destroyedCount++;
                            return;
                        }
                    }
                    break;
                }
            case 5:
                // The trap cannot trigger while the player is in state 25.
                if (this.state == 0 && player.state != 25) {
                    // The trigger point is a 1x1 box at posX and posY plus half the width and
                    // height.
                    int[] center = new int[4];
                    center[0] = posX + (bounds[2] - bounds[0] >> 1);
                    center[1] = posY + (bounds[3] - bounds[1] >> 1);
                    center[2] = center[0] + 1;
                    center[3] = center[1] + 1;
                    // The player's mount is picked by player.stats[55].
                    int[] mountBounds = GameWorld.mounts[player.stats[55]].buildBounds();
                    // Raising the top edge by half the height leaves only the lower half of the
                    // mount's box able to set off or be hit by the trap.
                    mountBounds[1] += mountBounds[3] - mountBounds[1] >> 1;
                    if (intersects(center, mountBounds)) {
                        this.state = 3;
                    }
                    if (stats[8] == 1) {
                        for (int i = 0; i < GameWorld.enemyCount; i++) {
                            GameScreen enemy;
                            if ((enemy = GameWorld.enemies[i]).kind == 19211 && enemy.kind == 19211 && intersects(center, enemy.buildBounds())) {
                                this.state = 3;
                            }
                        }
                    }
                    break;
                }
                if (this.state == 1) {
                    if (action == 26 && isAtLastFrame()) {
                        this.state = 3;
                        return;
                    }
                    break;
                }
                if (this.state == 3) {
                    int[] mountBounds = GameWorld.mounts[player.stats[55]].buildBounds();
                    mountBounds[1] += mountBounds[3] - mountBounds[1] >> 1;
                    if (intersects(bounds, mountBounds)) {
                        // Damage type 16 is used here instead of the 6 the other traps pass.
                        player.takeDamage(stats[9], posX < player.posX ? 0 : 1, 16);
                    }
                    for (int i = 0; i < GameWorld.enemyCount; i++) {
                        GameScreen enemy;
                        if ((enemy = GameWorld.enemies[i]).kind == 19211 && intersects(bounds, enemy.buildBounds())) {
                            enemy.setActionWithFlag(59, 2, true);
                        }
                    }
                    GameWorld.triggerEffect(4);
                    int[] effect = {2, 0, 1};
                    new GameScreen(8, 1, posX >> 8, posY >> 8, effect);
                    GameWorld.removeEntity(this);
                    GameWorld.destroyedCount++;
                }
                break;
            default:
                break;
        }
    }

    // Actions in which the entity can be hit
    private static boolean isVulnerable(GameScreen entity) {
        if (entity.action != 0 && entity.action != 6 && entity.action != 126 && entity.action != 46 && entity.action != 4 && entity.action != 90 && entity.action != 18 && entity.action != 129
                && entity.action != 2 && entity.action != 13 && entity.action != 14 && entity.action != 57 && entity.action != 100 && entity.action != 101 && entity.action != 140) {
            // Kind 18954 can also be hit while in action 142.
            if (entity.kind == 18954 && entity.action == 142) {
                return true;
            }
            return false;
        }
        return true;
    }

    private void updateBarrel() {
        if (this.state == 0) {
            // The barrel pushes the player away with a strength of 6144, which is 24 whole units.
            blockObject(player, 6144);
            for (int i = 0; i < GameWorld.entityCount; i++) {
                GameScreen object;
                // Objects with flag 4 are pushed too, except kinds 78, 28, 54 and 83.
                if ((object = GameWorld.entities[i]).hasFlag(4) && object.kind != 78 && object.kind != 28 && object.kind != 54 && object.kind != 83) {
                    blockObject(object, 6144);
                }
            }
            switch (stats[0]) {
                case 7:
                    setState(26);
                    break;
                case 35:
                    setState(33);
                    break;
                default:
                    break;
            }
            return;
        }
        // Only stats[0] of 7 or 35 switches to action 27 or 34, and that switch is what stops this
        // block from firing again. Any other stats[0] repeats the explosion on every frame after
        // state 0.
        if (action != 27 && action != 34) {
            int[] blast = {14, 0, 1};
            new GameScreen(8, 1, posX + 8192 >> 8, posY >> 8, blast);
            new GameScreen(8, 1, posX - 8192 >> 8, posY >> 8, blast);
            new GameScreen(8, 1, posX + 2560 >> 8, posY - 4608 >> 8, blast);
            new GameScreen(8, 1, posX - 2560 >> 8, posY - 6400 >> 8, blast);
            new GameScreen(8, 1, posX + 12032 >> 8, posY >> 8, blast);
            new GameScreen(8, 1, posX + 13824 >> 8, posY - 8192 >> 8, blast);
            new GameScreen(8, 1, posX + 2560 >> 8, posY + 10240 >> 8, blast);
            new GameScreen(8, 1, posX + 13824 >> 8, posY + 10240 >> 8, blast);
            switch (stats[0]) {
                case 7:
                    setState(27);
                    break;
                case 35:
                    setState(34);
                    break;
                default:
                    break;
            }
            // widen the bounds to the blast area
            int[] area = this.bounds;
            area[0] = this.bounds[0] - 10240;
            area[1] = this.bounds[1] - 10240;
            area[2] = this.bounds[2] + 10240;
            for (int i = 0; i < GameWorld.enemyCount; i++) {
                GameScreen enemy;
                // Enemies already in state 2 are skipped, so each enemy adds to GameWorld.killCount at
                // most once per state change.
                if ((enemy = GameWorld.enemies[i]).kind == 19211 && intersects(this.bounds, enemy.buildBounds()) && enemy.state != 2) {
                    enemy.setActionWithFlag(59, 2, true);
                    GameWorld.killCount++;
                }
            }
            GameScreen rightPiece = new GameScreen(122, 49, posX >> 8, posY >> 8, null);
            // The pieces start 20 whole units to either side and are grounded. They are then
            // lifted 5 units before launch.
            rightPiece.posX += 5120;
            rightPiece.snapToGround();
            rightPiece.posY -= 1280;
            rightPiece.counter2 = 0;
            rightPiece.spawnMarker(5, 6, -10);
            GameScreen leftPiece = new GameScreen(122, 49, posX >> 8, posY >> 8, null);
            leftPiece.posX -= 5120;
            leftPiece.snapToGround();
            leftPiece.posY -= 1280;
            leftPiece.counter2 = 0;
            leftPiece.spawnMarker(5, 6, -10);
        }
    }

    private void updateRollingBarrel() {
        if (state == 0) {
            collideWith(player);
            // The barrel is kicked only on frame 3 of player action 83.
            if (player.action == 83 && player.frameIndex == 3) {
                // In GameWorld.phase 2, a kick also activates every prop in group 169.
                if (GameWorld.phase == 2) {
                    for (int i = 0; i < GameWorld.propCount; i++) {
                        GameScreen prop;
                        if ((prop = GameWorld.props[i]) != null && prop.groupId == 169) {
                            prop.onTrigger(0);
                        }
                    }
                }
                // A barrel in action 5 first plays action 6 and enters state 2 when it ends. Any
                // other barrel starts rolling at once.
                if (action == 5) {
                    setState(6);
                } else {
                    state = 2;
                }
                // A kind 90 barrel becomes GameWorld.focusEntity. It is released, with
                // focusReleased set, when its smoke spawns.
                if (kind == 90) {
                    GameWorld.focusEntity = this;
                }
                // Starting speed is 2304, 9 whole units per frame, in the player's facing
                // direction: positive when bit 0 is clear.
                if ((player.flags & 1) == 0) {
                    stats[0] = 2304;
                } else {
                    stats[0] = -2304;
                }
            }
            if (action == 6 && isAtLastFrame()) {
                state = 2;
                return;
            }
        } else {
            if (state == 2) {
                setState(3);
                if (player.stats[49] == 1) {
                    player.stats[49] = 0;
                }
                for (int i = 0; i < GameWorld.enemyCount; i++) {
                    if (GameWorld.enemies[i].hasFlag(4) && GameWorld.enemies[i].state != 2 && GameWorld.enemies[i].state != 3) {
                        collideWith(GameWorld.enemies[i]);
                    }
                }
                for (int i = 0; i < GameWorld.triggerCount; i++) {
                    GameScreen unit;
                    // Units in state 0 are damaged and lose their target. Any other unit only
                    // stops the barrel.
                    if ((unit = GameWorld.triggers[i]).state == 0) {
                        bounds[2] -= 0;
                        if (intersects(this.bounds, unit.buildBounds())) {
                            unit.target = null;
                            unit.onHit(9, flags ^ 1, 13);
                            state = 3;
                            GameWorld.shakeScreen(16, 16);
                        }
                    } else if (intersects(this.bounds, unit.buildBounds())) {
                        state = 3;
                        GameWorld.shakeScreen(16, 16);
                    }
                }
                for (int i = 0; i < GameWorld.breakableCount; i++) {
                    GameScreen breakable = GameWorld.breakables[i];
                    bounds[2] -= 0;
                    if (breakable != this && intersects(bounds, breakable.buildBounds())) {
                        breakable.state = 3;
                        breakable.setState(3);
                        state = 3;
                        GameWorld.shakeScreen(16, 16);
                    }
                }
                // stats[5] keeps the x position from before this frame's move.
                stats[5] = posX;
                if (slowMotion && cooldown <= 0) {
                    posX += stats[0] / 3;
                    // In slow motion both the movement and the change from stats[3] are cut to a
                    // third, truncated.
                    stats[0] += stats[3] / 3;
                    return;
                }
                posX += stats[0];
                stats[0] += stats[3];
                return;
            }
            if (state == 3) {
                // With stats[4] == 1 the stopped barrel keeps blocking the player.
                if (stats[4] == 1) {
                    collideWith(player);
                }
                // subState 2 marks the explosion as done, so the blasts and the piece spawn only
                // once.
                if (action == 3 && subState != 2) {
                    setState(4);
                    GameWorld.triggerEffect(4);
                    int[] blast = {14, 0, 1};
                    new GameScreen(8, 1, posX + 8192 >> 8, posY >> 8, blast);
                    new GameScreen(8, 1, posX - 8192 >> 8, posY >> 8, blast);
                    new GameScreen(8, 1, posX + 2560 >> 8, posY - 4608 >> 8, blast);
                    new GameScreen(8, 1, posX - 2560 >> 8, posY - 6400 >> 8, blast);
                    new GameScreen(8, 1, posX + 12032 >> 8, posY >> 8, blast);
                    new GameScreen(8, 1, posX + 13824 >> 8, posY - 8192 >> 8, blast);
                    new GameScreen(8, 1, posX + 2560 >> 8, posY + 10240 >> 8, blast);
                    new GameScreen(8, 1, posX + 13824 >> 8, posY + 10240 >> 8, blast);
                    GameScreen piece;
                    (piece = new GameScreen(123, 30, posX >> 8, posY >> 8, null)).snapToGround();
                    // The piece rises 15 whole units and starts 30 units behind the barrel's
                    // facing: left when bit 0 is clear.
                    piece.posY -= 3840;
                    if ((flags & 1) == 0) {
                        piece.posX -= 7680;
                    } else {
                        piece.posX += 7680;
                    }
                    piece.counter2 = 0;
                    piece.spawnMarker(5, 6, -10);
                    subState = 2;
                }
                // Smoke needs subState 2, so it comes only after the explosion, on the last frame
                // of action 4, and once: subState 3 marks it done.
                if (action == 4 && isAtLastFrame() && subState == 2) {
                    int[] smoke = {15, 1, 1};
                    GameScreen upperSmoke;
                    (upperSmoke = new GameScreen(8, 1, posX + 1280 >> 8, posY - 8192 >> 8, smoke)).owner = this;
                    upperSmoke.phase = 1;
                    GameScreen lowerSmoke;
                    (lowerSmoke = new GameScreen(8, 1, posX >> 8, posY - 2048 >> 8, smoke)).owner = this;
                    int smokeX;
                    if ((flags & 1) == 0) {
                        smokeX = posX - 13056 >> 8;
                    } else {
                        // posX - -6528 - 2560 is posX + 3968 before the shift, about 15 whole
                        // units to the right.
                        smokeX = posX - -6528 - 2560 >> 8;
                    }
                    GameScreen sideSmoke;
                    (sideSmoke = new GameScreen(8, 1, smokeX, posY - 10240 >> 8, smoke)).owner = this;
                    sideSmoke.phase = 1;
                    subState = 3;
                    if (this == GameWorld.focusEntity) {
                        GameWorld.focusEntity = null;
                        GameWorld.focusReleased = true;
                    }
                }
            }
        }
    }

    private void applyPushHit(int amount, int type) {
        // Type 6 subtracts the full amount and type 5 always takes 2. Every other type takes 1
        // whatever amount is passed.
        if (type == 6) {
            stats[8] -= amount;
        } else if (type != 5) {
            stats[8]--;
        } else {
            stats[8] -= 2;
        }
        if (stats[8] > 0) {
            // The first hit switches the entity on and resets stats[9].
            if (!active) {
                active = true;
                stats[9] = 0;
            }
            // smoke appears as health runs low
            if (stats[8] == 8) {
                int[] smoke = {15, 1, 1};
                GameScreen puff;
                (puff = new GameScreen(8, 1, posX - 21248 >> 8, posY - 13312 >> 8, smoke)).owner = this;
                puff.phase = 1;
            }
            if (stats[8] == 4) {
                int[] smoke = {15, 1, 1};
                GameScreen puff;
                (puff = new GameScreen(8, 1, posX + 1280 >> 8, posY - 8192 >> 8, smoke)).owner = this;
                puff.phase = 1;
                return;
            }
        } else if (stats[8] <= 0 && this.state != 3) {
            this.state = 3;
            stats[6] = 0;
            int[] smoke = {15, 1, 1};
            new GameScreen(8, 1, posX >> 8, posY - 2048 >> 8, smoke);
            GameScreen puff;
            (puff = new GameScreen(8, 1, posX - 13056 >> 8, posY - 10240 >> 8, smoke)).phase = 1;
        }
    }













	private void updateState7() {
		if (state != 3)
			raiseAlarm();

		// keep the entity within 216 pixels of the camera while scrolling is clamped
		if (GameWorld.scrollClamp != 0 && GameWorld.abs((posX >> 8) - (-camera.posX >> 8)) > 216) {
			// The clamp fires on either side but always puts the entity 216 pixels (216 << 8) past
			// the negated camera position.
			posX = -camera.posX + 55296;
		}

		if (state != 3 && state != 5 && state != 2 && player.action != 51 && player.action != 92) {
			if (player.posX < posX)
				{blockObject(player, 21760);}
			else if (player.posX > posX)
				{blockObject(player, 9728);}
		}

		if (state == 0) {
			// Player within 185 pixels across and 40 vertically, and on the lower-x side.
			if (GameWorld.abs(posX - player.posX) < 47360 && GameWorld.abs(posY - player.posY) < 10240
					&& posX > player.posX) {
				if (!GameWorld.eventSuppressed && stats[13] == 0) {
					GameWorld.triggerEvent(254, 4);
				}

				state = 4;
				subState = 2;
				stats[6] = 6;

				return;
			}
		} else if (state == 2) {
			setState(2);

			if (action == 2 && frameIndex == 0) {
				spawnAttachments(6);
				spawnAttachments(7);
			}

			int dx, dy;

			dx = dy = 0;

			stats[4] = posX;

			posX += stats[0];
			stats[0] += stats[2];

			stats[6]++;

			// Moves for 8 frames, speed changing by stats[2] each frame; stats[4] keeps the
			// previous x.
			if (stats[6] >= 8) {
				setState(1);
				state = 4;
				subState = 2;
				stats[7] = 0;
				stats[6] = 0;

				return;
			}
		} else if (state == 5) {
			setState(2);

			int dx, dy;

			dx = dy = 0;

			stats[4] = posX;

			posX -= stats[0];
			stats[0] += stats[2];

			stats[6]++;

			if (stats[6] >= 8) {
				state = 2;
				stats[6] = 0;
			}

			int[] bounds, bounds2;

			bounds = bounds2 = null;

			(bounds = buildBounds())[0] += 5120;

			// The box loses 20 pixels from its left edge. Player states 33 and 2 are excluded, so
			// the catch is applied once.
			if (intersects(bounds, player.buildBounds()) && player.state != 33
					&& player.state != 2) {
				if ((player.flags & 0x20000) != 0)
					player.flags &= ~0x20000;

				if ((player.flags & 1) != 0)
					player.flags &= ~1;

				player.state = 33;
				player.onHit(20, (flags & 1) == 0 ? 0 : 1, 5);

				return;
			}
		} else if (state == 4)
			switch (subState) {
			case 1:
				stats[6]--;

				if (stats[6] <= 0) {
					setState(11);

					if (action == 11 && frameIndex == 1) {
						int x, y, wf;

						x = y = wf = wf = 0;

						// The shot starts 95 pixels ahead in the facing direction (bit 0 clear
						// faces negative x) and 41 pixels up.
						x = (posX >> 8) + ((flags & 1) == 0 ? -95 : 95);
						y = (posY >> 8) - 48;

						y += 7;

						GameScreen bullet = null;

						if (stats[7] == 0) {
							switch (stats[10]) {
							case 1:
								wf = 2048;
								break;
							case 2:
								wf = 1536;
								break;
							case 3:
								wf = 1024;
								break;
							case 4:
								wf = 512;
								break;
							}

							// This local array shadows the stats field until the end of the block;
							// the field is meant again after it.
							int[] stats = { (flags & 1) == 0 ? -wf : wf, -1536, 0, 512 };

							bullet = new GameScreen(28, 3, x, y, stats);
						} else if (stats[7] == 1) {
							switch (stats[10]) {
							case 1:
								wf = 2048;
								break;
							case 2:
								wf = 1536;
								break;
							case 3:
								wf = 1024;
								break;
							case 4:
								wf = 512;
								break;
							default:
								wf = 1536;
								break;
							}

							int[] stats = { (flags & 1) == 0 ? -wf : wf, -1536, 0, 512 };

							bullet = new GameScreen(28, 3, x, y, stats);
						} else {
							switch (stats[10]) {
							case 1:
								wf = 2048;
								break;
							case 2:
								wf = 1536;
								break;
							case 3:
								wf = 1024;
								break;
							case 4:
								wf = 512;
								break;
							default:
								wf = 1536;
								break;
							}

							int[] stats = { (flags & 1) == 0 ? -wf : wf, -1536, 0, 512 };

							bullet = new GameScreen(28, 3, x, y, stats);
						}

						GameWorld.register(bullet);

						bullet.owner = this;

						if ((flags & 1) == 0)
							bullet.flags &= ~(flags & 1);
						else
							bullet.flags |= flags & 1;
					}

					if (action == 11 && isAtLastFrame()) {
						// Two shots per volley 6 frames apart, then subState 2 after a 24-frame
						// wait. stats[10] advances per shot, stepping speed from 2048 down to 512.
						if (stats[7] < 1) {
							stats[7]++;
							stats[6] = 6;
							stats[10]++;
						} else {
							subState = 2;
							stats[7] = 0;
							stats[6] = 24;

							stats[10]++;
							setState(1);
						}
					}
				}

				break;

			case 2:
				stats[6]--;

				if (stats[6] <= 0) {
					setState(10);

					if (action == 10 && frameIndex == 0) {
						spawnAttachments(12);
					}
				}

				if (action == 10 && isAtLastFrame()) {
					int[] bounds, bounds2;

					bounds = bounds2 = null;

					(bounds = buildBounds())[0] += 5120;

					// A player in range when the animation ends switches this to state 5;
					// otherwise shooting resumes.
					if (intersects(bounds, player.buildBounds()) && player.state != 2) {
						state = 5;
						stats[6] = 0;
					} else if (player.state != 2) {
						subState = 1;

						// The speed step restarts at 1 after 4 or when unset.
						if (stats[10] >= 4) {
							stats[10] = 1;
						} else if (stats[10] == 0) {
							stats[10] = 1;
						}
					}
				}

				break;
			}
		else if (state == 3) {
			setState(7);

			// stats[6] latches so the effect spawns once. The constructor takes pixels; the
			// offsets after it are fixed point: 15 pixels up and 30 toward the facing side.
			if (stats[6] == 0) {
				stats[6]++;

				GameScreen blst = new GameScreen(123, 30, posX >> 8, posY >> 8, null);

				blst.snapToGround();

				blst.posY -= 3840;

				if ((flags & 1) == 0)
					blst.posX -= 7680;
				else
					blst.posX += 7680;
			}
		}
	}

	/**
	 * null means nothing lies between, so nothing blocks; kind -1 always blocks, the other kinds
	 * only in the listed states.
	 */
	private static boolean isSolid(GameScreen entity) {
		if (entity == null)
			return false;

		if (entity.kind == -1)
			return true;

		if (entity.kind == 1084 && (entity.state == 0 || entity.state == 1))
			return true;
		if (entity.kind == 1045 && (entity.state == 0 || entity.state == 3))
			return true;
		if (entity.kind == 1046 && (entity.state == 0 || entity.state == 1))
			return true;
		if (entity.kind == 1092 && (entity.state == 0 || entity.state == 3))
			return true;
		if (entity.kind == 1093 && entity.state == 0)
			return true;
		return false;
	}

	private void scanNearby() {
		if (state == 1) {
			if (isAtLastFrame())
				state = 2;

			int[] bounds;

			bounds = null;

			// hit box extends 40 pixels in the facing direction
			if ((flags & 1) == 0) {
				this.bounds[0] = posX;
				this.bounds[2] = this.bounds[0] + 10240;
			} else {
				this.bounds[0] = posX - 10240;
				this.bounds[2] = posX;
			}

			// The box spans the 20 pixels above posY.
			this.bounds[1] = posY - 5120;
			this.bounds[3] = this.bounds[1] + 5120;

			for (int idx = 0; idx < GameWorld.enemyCount; idx++) {
				if (GameWorld.enemies[idx].hasFlag(4) && GameWorld.enemies[idx].state != 2) {
					// Enemies are hit only on the swing's first frame (stats[0] == 0) and only by
					// unowned swings, so each one is hit once per swing.
					if (intersects(GameWorld.enemies[idx].buildBounds(), this.bounds) && stats[0] == 0
							&& owner == null) {
						GameScreen entity = null;

						// In player states 11 and 19 no lookup is made; isSolid(null) is false, so
						// the hit lands whatever lies between.
						if (player.state != 11 && player.state != 19)
							entity = findEntityBetween(this, GameWorld.enemies[idx], this.bounds[1], this.bounds[3]);

						if (!isSolid(entity))
							GameWorld.enemies[idx].applyHit(20, (flags & 1) == 0 ? 0 : 1, 5);
					}
				}
			}

			GameScreen entity;

			if (owner != null) {
				// Owned swings hit the player on their second frame only, using the owner's
				// stats[21] as the action.
				if (intersects(player.buildBounds(), this.bounds) && stats[0] == 1
						&& (player.flags & 0x20000) == 0) {
					entity = findEntityBetween(this, player, this.bounds[1], this.bounds[3]);

					if (!isSolid(entity))
						player.onHit(owner.stats[21], (flags & 1) == 0 ? 0 : 1, 5);
				}
			}

			if (owner == null) {
				for (int idx = 0; idx < GameWorld.chainCount; idx++) {
					GameScreen chain;

					if ((chain = GameWorld.chains[idx]) != null) {
						if (intersects(chain.buildBounds(), this.bounds) && stats[0] == 0) {
							entity = findEntityBetween(this, chain, this.bounds[1], this.bounds[3]);

							if (!isSolid(entity))
								chain.onHit(20, (flags & 1) == 0 ? 0 : 1, 5);
						}
					}
				}

				for (int idx = 0; idx < GameWorld.animalCount; idx++) {
					GameScreen animal;

					if ((animal = GameWorld.animals[idx]) != null) {
						if (intersects(animal.buildBounds(), this.bounds) && stats[0] == 0) {
							entity = findEntityBetween(this, animal, this.bounds[1], this.bounds[3]);

							if (!isSolid(entity))
								animal.onHit(20, (flags & 1) == 0 ? 0 : 1, 5);
						}
					}
				}

				for (int idx = 0; idx < GameWorld.boxCount; idx++) {
					GameScreen box;

					if ((box = GameWorld.boxes[idx]) != null) {
						if (intersects(box.buildBounds(), this.bounds) && stats[0] == 0) {
							entity = findEntityBetween(this, box, this.bounds[1], this.bounds[3]);

							if (!isSolid(entity)) {
								box.onHit(20, (flags & 1) == 0 ? 0 : 1, 5);

								// Only one box takes a hit per swing.
								break;
							}
						}
					}
				}
			}

			for (int idx = 0; idx < GameWorld.swingSwitchCount; idx++) {
				if (intersects(GameWorld.swingSwitches[idx].buildBounds(), this.bounds)) {
					entity = findEntityBetween(this, GameWorld.swingSwitches[idx], this.bounds[1], this.bounds[3]);

					// Switches are tested every frame but advance only from state 0; sound 19 is
					// not restarted while it plays.
					if (!isSolid(entity) && GameWorld.swingSwitches[idx].state == 0) {
						if (GameWorld.currentSound() != 19)
							GameWorld.playSound(19);

						GameWorld.swingSwitches[idx].state++;
					}
				}
			}

			for (int idx = 0; idx < GameWorld.breakableCount; idx++) {
				if (intersects(GameWorld.breakables[idx].buildBounds(), this.bounds) && stats[0] == 0
						&& GameWorld.breakables[idx].state != 3) {
					entity = findEntityBetween(this, GameWorld.breakables[idx], this.bounds[1], this.bounds[3]);

					if (!isSolid(entity))
						switch (GameWorld.breakables[idx].stats[5]) {
						case 2:
							int[] stats = { 2, 0, 1 };

							new GameScreen(8, 1, GameWorld.breakables[idx].posX >> 8, GameWorld.breakables[idx].bounds[1] >> 8, stats);

							GameWorld.breakables[idx].state = 3;

							break;

						case 3:
							GameWorld.breakables[idx].state = 3;

							break;
						}
				}
			}

			for (int idx = 0; idx < GameWorld.leverCount; idx++) {
				if (intersects(GameWorld.levers[idx].buildBounds(), this.bounds)) {
					entity = findEntityBetween(this, GameWorld.levers[idx], this.bounds[1], this.bounds[3]);

					if (!isSolid(entity) && GameWorld.levers[idx].state != 2) {
						if (GameWorld.currentSound() != 19) {
							GameWorld.playSound(19);
						}

						GameWorld.levers[idx].state = 2;
						GameWorld.levers[idx].setState(4);
						GameWorld.levers[idx].spawnAttachments(3);
					}
				}
			}

			for (int idx = 0; idx < GameWorld.anchorObjectCount; idx++) {
				GameScreen bk;

				if (intersects((bk = GameWorld.anchorObjects[idx]).buildBounds(), this.bounds)) {
					// A checkpoint activates only from state 0, then resets player stats[31] and
					// stats[67].
					if (bk.state == 0) {
						if (bk.subState == 0)
							GameWorld.playSound(20);
						else if (bk.subState == 1)
							GameWorld.playSound(21);
						else if (bk.subState == 2)
							GameWorld.playSound(20);

						bk.state = 1;
						player.stats[31] = 0;
						player.stats[67] = -1;
					}
				}
			}

			// Frame counter for the swing; the frame-0 and frame-1 tests above rely on it.
			stats[0]++;
		} else if (state == 2) {
			GameWorld.removeEntity(this);
		}
	}

	private void updateChase3() {
		if (state == 0) {
			// Refreshes this.bounds; the local declared next shadows it, so the checks below
			// compare the player's box with this.bounds.
			bounds = buildBounds();

			int[] bounds;

			(bounds = player.buildBounds())[1] = bounds[3] - 12800;

			if (subState == 0) {
				if (intersects(bounds, this.bounds) && player.action != 46
						&& player.state != 9) {
					player.onHit(20, (flags & 1) == 0 ? 0 : 1, 5);

					state = 1;
				}
			} else if (subState == 1) {
				if (intersects(bounds, this.bounds) && (player.flags & 0x20000) == 0) {
					player.onHit(20, (flags & 1) == 0 ? 0 : 1, 5);

					state = 1;
				}
			}

			// owner must be non-null here. The entity goes once a 19211 owner leaves state 7
			// substate 8 or the player has no health left.
			if (owner.kind == 19211) {
				if (owner.state != 7 || (owner.state == 7 && owner.subState != 8)
						|| player.health <= 0)
					state = 2;
			}
		} else if (state == 1) {
			if (owner.kind == 19211) {
				if (owner.state != 7 || (owner.state == 7 && owner.subState != 8)
						|| player.health <= 0)
					state = 2;
			}
		} else if (state == 2)
			GameWorld.removeEntity(this);
	}

	private void updatePath() {
		flags |= 0x40000000;

		if (state == 0) {
			checkLanding(player);
		} else if (state == 2) {
			if (player.stats[41] == 0)
				checkLanding(player);

			// A leg lasts stats[7] frames. stats[22] picks its end: 0 means (stats[3], stats[1]),
			// 1 means (stats[2], stats[0]).
			if (stats[19] >= stats[7]) {
				// Snapping to the end, shifted by 11 pixels on each axis, happens only for
				// stats[16] from 100 to 199; a riding player is placed stats[9] pixels off that,
				// less 11.
				if (stats[16] >= 100 && stats[16] <= 199) {
					if (stats[22] == 0) {
						posX = stats[3];
						posY = stats[1];
					} else {
						posX = stats[2];
						posY = stats[0];
					}

					posX -= 2816;
					posY += 2816;

					if (player.stats[41] == 1 && player.child == this) {
						player.posY = (posY + ((stats[9]) << 8)) - 2816;
					}
				}

				state = 4;

				GameWorld.onPlatformStop();

				setState(stats[12]);

				return;
			}

			int dx, dy;

			dx = dy = 0;

			int nX = 0;
			int nY = 0;

			if (stats[22] == 0) {
				nX = stats[3];
				nY = stats[1];
			} else {
				nX = stats[2];
				nY = stats[0];
			}

			// step evenly towards the target over the remaining frames
			if (stats[3] != stats[2]) {
				// stats[19] is below stats[7] here, since the check above returns otherwise, so
				// the divisor is at least 1. The step is recomputed every frame, so truncation is
				// absorbed: 1000 units over 3 frames moves 333, 333, then 334 and lands exactly.
				stats[20] = (nX - posX) / (stats[7] - stats[19]);
			} else {
				stats[20] = 0;
			}

			if (stats[1] != stats[0]) {
				stats[21] = (nY - posY) / (stats[7] - stats[19]);
			} else {
				stats[21] = 0;
			}

			posX += stats[20];
			posY += stats[21];

			stats[19]++;

			if (player.stats[41] == 1 && player.child == this) {
				// The rider gets the same step after the platform has moved, so it keeps its place
				// on it.
				applyOffset(player);
			}
		} else if (state == 4) {
			if (player.stats[41] == 0)
				checkLanding(player);

			if (stats[5] == -1) {
				stats[23]++;

				// After stats[15] idle frames the direction flips, except for the focus entity,
				// which releases focus and keeps its direction.
				if (stats[23] >= stats[15]) {
					if (GameWorld.focusEntity == this) {
						GameWorld.focusEntity = null;

						GameWorld.focusReleased = true;
					} else {
						stats[22]++;
						stats[22] %= 2;
					}

					if (stats[12] != 66 && player.stats[41] == 1)
						GameWorld.playSound(4);

					state = 2;
					stats[19] = 0;
					stats[23] = 0;
				}
			}
		}
	}

	private void applyOffset(GameScreen entity) {
		entity.posX += stats[20];
		entity.posY += stats[21];
	}

	/**
	 * Only a 6 becomes 8 and back, so calling these every frame while resting changes nothing
	 * after the first call.
	 */
	private void revertTile() {
		// Positions carry 8 fraction bits, so >> 12 gives a 16-pixel cell.
		int xCell = posX >> 12;
		int yCell = posY >> 12;

		int tile;

		if ((tile = GameWorld.tileAt(xCell + 2, yCell - 1)) == 8)
			GameWorld.setTile(xCell + 2, yCell - 1, (byte) 6);
	}

	private void markTile() {
		int xCell = posX >> 12;
		int yCell = posY >> 12;

		int tile;

		if ((tile = GameWorld.tileAt(xCell + 2, yCell - 1)) == 6)
			GameWorld.setTile(xCell + 2, yCell - 1, (byte) 8);
	}

	/**
	 * States 0 and 2 rest, 1 and 3 play a transition and set the tile when it ends; focus is
	 * released when a resting animation ends.
	 */
	private void updateBlockCycle() {
		if (state == 0) {
			setState(13);
			revertTile();

			if (action == 13 && isAtLastFrame() && this == GameWorld.focusEntity) {
				GameWorld.focusEntity = null;
				GameWorld.focusReleased = true;
			}
		} else if (state == 1) {
			setState(14);

			if (action == 14 && isAtLastFrame()) {
				state = 2;

				markTile();
			}
		} else if (state == 2) {
			setState(11);
			markTile();

			if (action == 11 && isAtLastFrame() && this == GameWorld.focusEntity) {
				GameWorld.focusEntity = null;
				GameWorld.focusReleased = true;
			}
		} else if (state == 3) {
			setState(12);

			if (action == 12 && isAtLastFrame()) {
				state = 0;

				revertTile();
			}
		}
	}

	private void updateSignal() {
		if (state == 1) {
			if (subState == 0)
				setState(6);
			else
				setState(4);

			// The action check makes sure the last frame belongs to the requested animation.
			if ((action == 6 || action == 4) && isAtLastFrame()) {
				GameWorld.removeEntity(this);
			}
		}
	}

	private void revertTileAlt() {
		int xCell = posX >> 12;
		int yCell = posY >> 12;

		int tile;

		if ((tile = GameWorld.tileAt(xCell + 1, yCell + 1)) == 8)
			GameWorld.setTile(xCell + 1, yCell + 1, (byte) 6);
	}

	private void markTileAlt() {
		int xCell = posX >> 12;
		int yCell = posY >> 12;

		int tile;

		if ((tile = GameWorld.tileAt(xCell + 1, yCell + 1)) == 6)
			GameWorld.setTile(xCell + 1, yCell + 1, (byte) 8);
	}

	private void updateCycle() {
		// subState 2 uses animations 0 to 3, any other value 4 to 7; focus is released only when
		// stats[0] is 2.
		if (subState == 2) {
			if (state == 0) {
				setState(0);
				revertTileAlt();

				if (action == 0 && isAtLastFrame() && this == GameWorld.focusEntity && stats[0] == 2) {
					GameWorld.focusEntity = null;
					GameWorld.focusReleased = true;
				}
			} else if (state == 1) {
				setState(1);

				if (action == 1 && isAtLastFrame()) {
					state = 2;

					markTileAlt();
				}
			} else if (state == 2) {
				setState(2);
				markTileAlt();

				if (action == 2 && isAtLastFrame() && this == GameWorld.focusEntity && stats[0] == 2) {
					GameWorld.focusEntity = null;
					GameWorld.focusReleased = true;
				}
			} else if (state == 3) {
				setState(3);

				if (action == 3 && isAtLastFrame()) {
					state = 0;

					revertTileAlt();
				}
			}
		} else {
			if (state == 0) {
				setState(4);
				revertTileAlt();

				if (action == 4 && isAtLastFrame() && this == GameWorld.focusEntity && stats[0] == 2) {
					GameWorld.focusEntity = null;
					GameWorld.focusReleased = true;
				}
			} else if (state == 1) {
				setState(5);

				if (action == 5 && isAtLastFrame()) {
					state = 2;

					markTileAlt();
				}
			} else if (state == 2) {
				setState(6);
				markTileAlt();

				if (action == 6 && isAtLastFrame() && this == GameWorld.focusEntity && stats[0] == 2) {
					GameWorld.focusEntity = null;
					GameWorld.focusReleased = true;
				}
			} else if (state == 3) {
				setState(7);

				if (action == 7 && isAtLastFrame()) {
					state = 0;

					revertTileAlt();
				}
			}
		}
	}

	private void updateSpawner() {
		if (stats[0] == 1) {
			if (stats[1] <= 0 && stats[6] == 0 && GameWorld.spawnerTargets[0] != null) {
				if (GameWorld.spawnerTargets[0].state != 3) {
					if (action != 1) {
						int[] stats = { 77, 0, 1 };

						GameScreen effect = new GameScreen(8, 1, posX >> 8, posY >> 8, stats);

						effect.flags = flags;
					}

					setState(1);

					// Kept in 0..15 before the bullet is created.
					if (GameWorld.projectileSlot >= 16) {
						GameWorld.projectileSlot = 0;
					}

					int[] stats;

					// When the player's y is under 367 pixels the throw uses -3072 instead of
					// -4608; the first two shots carry 2 in the last slot, later ones 0.
					if (player.posY >> 8 < 367) {
						int bps = 0;

						if (this.stats[4] < 2) {
							bps = 2;

							this.stats[4] += 1;
						}

						stats = new int[] { 512, -3072, 0, 512, bps };
					} else {
						int bps = 0;

						if (this.stats[4] < 2) {
							bps = 2;

							this.stats[4] += 1;
						}

						stats = new int[] { 512, -4608, 0, 512, bps };
					}

					int x = (posX >> 8) + 14;
					int y = (posY >> 8) - 4;

					GameScreen bullet = new GameScreen(1096, 27, x, y, stats);

					bullet.owner = this;

					// stats[6] blocks further shots and this method never clears it; stats[1]
					// counts down while the fire animation finishes.
					this.stats[6] = 1;
					this.stats[1] = 5;
				}
			}

			if (stats[1] > 0) {
				stats[1]--;

				if (action == 1 && isAtLastFrame()) {
					setState(0);
				}
			}
		} else {
			if (stats[1] <= 0 && stats[6] == 0) {
				if (action != 1) {
					int[] stats = { 77, 0, 1 };

					GameScreen effect = new GameScreen(8, 1, posX >> 8, posY >> 8, stats);

					effect.flags = flags;
				}

				setState(1);

				if (GameWorld.projectileSlot >= 16) {
					GameWorld.projectileSlot = 0;
				}

				int[] stats;

				// The first stats[5] shots carry 2 in the last slot, later ones 1; the cooldown is
				// 50 frames.
				if (this.stats[5] > 0) {
					stats = new int[] { 1024, -4608, 0, 512, 2 };

					this.stats[5]--;
				} else {
					stats = new int[] { 1024, -4608, 0, 512, 1 };
				}

				int x = (posX >> 8) + 14;
				int y = (posY >> 8) - 4;

				GameScreen bullet = new GameScreen(1096, 27, x, y, stats);

				bullet.owner = this;

				this.stats[1] = 50;
				this.stats[6] = 1;
			}

			if (stats[1] > 0) {
				stats[1]--;

				if (action == 1 && isAtLastFrame()) {
					setState(0);
				}
			}
		}
	}


























	private void updateMovement() {
		if (this.posX < -camera.posX && this.stats[4] != 2) {
			if (this.owner != null) {
				this.owner.stats[6] = 0;
			}
			GameWorld.removeEntity(this);
		}
		// Moves only while stats[8] is 0 and the velocity, taken in steps of 64, has a squared
		// length above 32. For example, stats[0]=384 and stats[1]=0 give 6*6=36, so it moves;
		// stats[0]=320 gives 25, so it stops and the timer branch runs instead.
		if (this.stats[8] == 0 && (this.stats[1] >> 6) * (this.stats[1] >> 6) + (this.stats[0] >> 6) * (this.stats[0] >> 6) > 32) {
			this.posX += this.stats[0];
			this.posY += this.stats[1];
			if (this.stats[1] >= 0) {
				if (this.state != 1) {
					setState(16);
				}
				int tileX = this.posX >> 12;
				int tileY = this.posY >> 12;
				for (int dy = -1; dy <= 1; dy++) {
					for (int dx = -1; dx <= 1; dx++) {
						int tile;
						// An off-map lookup (-1) counts as tile 8, the same tile that halts all
						// motion below.
						if ((tile = getTileAt(tileX + dx, tileY + dy)) == -1) {
							tile = 8;
						}
						// A tile 4 counts as 8 when both tiles beside the centre tile, on the
						// centre row, are 8. The row tested does not follow dy.
						if (tile == 4 && getTileAt(tileX + 1, tileY) == 8 && getTileAt(tileX - 1, tileY) == 8) {
							tile = 8;
						}
						// Fills stats[9..17] with the 3x3 tiles around the entity, row by row.
						// dy=-1,dx=-1 lands in 9 and the centre lands in 13, which is why
						// stats[13] is the tile tested below.
						this.stats[9 + (1 + dy) * 3 + (1 + dx)] = tile;
					}
				}
			}
			if (this.stats[13] == 8) {
				this.stats[0] = 0;
				this.stats[1] = 0;
				this.stats[3] = 0;
			} else {
				for (int e = 0; e < GameWorld.entityCount; e++) {
					GameScreen other = GameWorld.entities[e];
					int[] box = buildBounds();
					int[] otherBox;
					(otherBox = other.buildBounds())[0] = other.posX;
					otherBox[1] = other.posY - 16384;
					otherBox[2] = other.posX + 8192;
					otherBox[3] = other.posY + 8192;
					if (other.kind == 80 && intersects(box, otherBox) && other.stats[0] >= 0) {
						GameWorld.shakeScreen(16, 16);
						other.setState(3);
						other.stats[1] = 30;
						areaAttack(36);
						if (this.owner != null) {
							this.owner.stats[6] = 0;
						}
					}
				}
			}
			// stats[3] acts as gravity on the vertical speed, which is then held within ±4096.
			this.stats[1] += this.stats[3];
			if (this.stats[1] > 4096) {
				this.stats[1] = 4096;
			}
			if (this.stats[1] < -4096) {
				this.stats[1] = -4096;
			}
			this.stats[6]++;
		} else {
			// The timer in stats[7] runs only in modes 0 and 1. Mode 0 waits until the player is
			// marked in stats[27] or the timer has reached 36, then counts 1 per tick. Mode 1
			// counts 2 per tick, so it hits 74 and 76 exactly only from an even start.
			if (this.stats[4] == 0) {
				if (GameScreen.player.stats[27] == 1 || this.stats[7] >= 36) {
					this.stats[7]++;
				}
			} else if (this.stats[4] == 1) {
				this.stats[7] += 2;
			}
			if (this.stats[7] < 74) {
				if (this.stats[4] != 0 && this.stats[4] != 2) {
					if (this.stats[7] < 50) {
						setState(15);
					} else {
						setState(17);
					}
				} else if (this.stats[7] < 36 && this.state != 1) {
					for (int idx = 0; idx < GameWorld.entityCount; idx++) {
						GameScreen proj;
						if ((proj = GameWorld.entities[idx]).groupId == 106) {
							proj.posX = this.posX;
							proj.posY = this.posY - 7680;
						}
					}
					GameWorld.setTrigger(106, 1);
				} else {
					GameWorld.setTrigger(106, 0);
					setState(17);
				}
				int[] span = new int[4];
				span[0] = this.posX - 4096;
				span[1] = this.posY;
				span[2] = this.posX + 4096;
				span[3] = this.posY;
				// The span is a flat line 8192 wide at posY. Losing contact, or the player being
				// in state 9, unmarks the player and ends the tick.
				if (!intersects(span, GameScreen.player.buildBounds()) || GameScreen.player.state == 9) {
					GameScreen.player.stats[27] = 0;
					return;
				}
				// On first contact the timer jumps forward to 36 (except in mode 2), and the
				// player is marked so that this happens only once per contact.
				if (GameScreen.player.stats[27] == 0) {
					if (this.stats[7] <= 36 && this.stats[4] != 2) {
						this.stats[7] = 36;
					}
					GameScreen.player.stats[27] = 1;
				}
				// Push-back happens on frame 2 of player action 89 while state is 1. The sideways
				// speed of 2048 points away from the player, with -3072 upward and 512 gravity. If
				// isAhead fails on both sides, the stats are left as they were and only stats[4]
				// is rewritten.
				if (GameScreen.player.action == 89 && GameScreen.player.frameIndex == 2 && this.state == 1) {
					GameWorld.setTrigger(106, 0);
					int prevMode = this.stats[4];
					if (GameScreen.player.posX <= this.posX && GameScreen.player.isAhead(this)) {
						setState(17);
						int savedTimer = this.stats[7];
						// This clears stats[4] as well, which is why prevMode is saved first and
						// written back below. Only the timer in stats[7] survives.
						for (int idx = 0; idx < 18; idx++) {
							this.stats[idx] = 0;
						}
						this.stats[7] = savedTimer;
						this.stats[0] = 2048;
						this.stats[1] = -3072;
						this.stats[3] = 512;
					} else if (GameScreen.player.posX > this.posX && GameScreen.player.isAhead(this)) {
						setState(17);
						int savedTimer = this.stats[7];
						for (int idx = 0; idx < 18; idx++) {
							this.stats[idx] = 0;
						}
						this.stats[7] = savedTimer;
						this.stats[0] = -2048;
						this.stats[1] = -3072;
						this.stats[3] = 512;
					}
					if (prevMode == 0) {
						this.stats[4] = 0;
						return;
					}
					if (prevMode == 1) {
						this.stats[4] = 1;
						return;
					}
					// Mode 2 turns into mode 0 or 1 here, chosen by the owner's stats[0]. This
					// needs a non-null owner.
					if (prevMode == 2) {
						if (this.owner.stats[0] == 1) {
							this.stats[4] = 0;
							return;
						}
						this.stats[4] = 1;
						return;
					}
				}
			} else if (this.stats[7] == 74 && this.stats[8] == 0) {
				if (GameScreen.player.stats[27] == 1) {
					GameScreen.player.stats[27] = 0;
				}
				triggerAreaAttack();
				if (this.owner != null) {
					this.owner.stats[6] = 0;
				}
			} else if (this.stats[7] == 76) {
				GameWorld.removeEntity(this);
				if (GameWorld.focusScreen == this) {
					GameWorld.focusScreen = null;
				}
			}
		}
	}

    private void startIdle() {
        setState(5);
    }

    private void retire() {
        if (this.state == 0 && isAtLastFrame()) {
            GameWorld.removeEntity(this);
            this.state = 2;
        }
    }

    private void updateShadows() {
        // The zone is copied from stats[0..3]. stats[1] is its top edge, and it is handed to
        // whoever touches the zone.
        this.bounds[0] = this.stats[0];
        this.bounds[1] = this.stats[1];
        this.bounds[2] = this.stats[2];
        this.bounds[3] = this.stats[3];
        if (intersects(GameScreen.player.buildBounds(), this.bounds)) {
            GameScreen.player.stats[77] = this.stats[1];
            GameScreen.player.stats[76] = 1;
			int[] params =  { 6, 1, 0 };
            if (this.child == null) {
                this.child = new GameScreen(105,31,0,0,params);
                if ((GameScreen.player.flags & 1) != 0) {
                    // Addition binds tighter than >>, so this is the midpoint of the left and
                    // right edges. For example, (1000 + 3000) >> 1 = 2000.
                    this.child.posX = GameScreen.player.buildBounds()[0] + GameScreen.player.buildBounds()[2] >> 1;
                } else {
                    this.child.posX = GameScreen.player.posX;
                }
                this.child.posY = this.bounds[1];
                this.child.spawnAttachments(20);
            }
        }
        for(int idx = 0;idx < GameWorld.enemyCount;idx++) {
            if(GameWorld.enemies[idx]!= null) {
                // stats[44] makes each actor take the zone only once, and stats[46] stops a second
                // child being made.
                if(GameWorld.enemies[idx].stats[44] == 0&&intersects(GameWorld.enemies[idx].buildBounds(), this.bounds)) {
                    GameWorld.enemies[idx].stats[45] = this.stats[1];
                    GameWorld.enemies[idx].stats[44] = 1;
                    if(GameWorld.enemies[idx].stats[46] == 0 && GameWorld.enemies[idx].child == null) {
						int[] params =  { 6, 1, 0 };
                        GameWorld.enemies[idx].child = new GameScreen(105,31,0,0,params);
                        if ((GameWorld.enemies[idx].flags & 1) != 0) {
                            GameWorld.enemies[idx].child.posX = GameWorld.enemies[idx].buildBounds()[0] + GameWorld.enemies[idx].buildBounds()[2] >> 1;
                        } else {
                            GameWorld.enemies[idx].child.posX = GameWorld.enemies[idx].posX;
                        }
                        GameWorld.enemies[idx].child.posY = this.bounds[1];
                        GameWorld.enemies[idx].child.spawnAttachments(20);
                        GameWorld.enemies[idx].child.state = 0;
                        GameWorld.enemies[idx].stats[46] = 1;
                    }
                }
                // A child lives until its animation ends. Clearing the reference lets a later
                // contact make a new one.
                if(GameWorld.enemies[idx].child != null&&GameWorld.enemies[idx].child.isAtLastFrame()) {
                    GameWorld.removeEntity(GameWorld.enemies[idx].child);
                    GameWorld.enemies[idx].child = null;
                }
            }
        }
        if(this.child != null&&this.child.isAtLastFrame()) {
            GameWorld.removeEntity(this.child);
            this.child = null;
        }
    }

    private void tickAttack(int amount) {
        if (GameWorld.comboState == 0) {
            GameWorld.comboState = 1;
        }
        this.stats[14] -= amount;
        // Only an amount of 2 adds markers. At most four go above (player posY>>8 below 367, i.e.
        // posY < 93952) and four below, and the first spec value runs from 19 to 22 with the
        // count.
        if (amount == 2) {
            if (GameScreen.player.posY >> 8 < 367 && this.stats[7] < 4) {
                this.stats[7]++;
                if (this.stats[7] == 1) {
					int[] spec = new int[]{ 19, 1, 1 };
                    this.leftChild = new GameScreen(8,1, (this.posX >> 8) + 28, (this.posY >> 8) - 54,spec);
                    this.leftChild.owner = this;
                } else if (this.stats[7] == 2) {
					int[] spec = new int[]{ 20, 1, 1 };
                    this.leftChild = new GameScreen(8,1, (this.posX >> 8) + 28, (this.posY >> 8) - 54,spec);
                    this.leftChild.owner = this;
                } else if (this.stats[7] == 3) {
					int[] spec = new int[]{ 21, 1, 1 };
                    this.leftChild = new GameScreen(8,1, (this.posX >> 8) + 28, (this.posY >> 8) - 54,spec);
                    this.leftChild.owner = this;
                } else if (this.stats[7] == 4) {
					int[] spec = new int[]{ 22, 1, 1 };
                    this.leftChild = new GameScreen(8,1, (this.posX >> 8) + 28, (this.posY >> 8) - 54,spec);
                    this.leftChild.owner = this;
                }
            } else if (GameScreen.player.posY >> 8 >= 367 && this.stats[9] < 4) {
                this.stats[9]++;
                if (this.stats[9] == 1) {
					int[] spec = new int[]{ 19, 1, 1 };
                    this.prevScreen = new GameScreen(8,1, (this.posX >> 8) + 15, (this.posY >> 8) + 10,spec);
                    this.prevScreen.owner = this;
                } else if (this.stats[9] == 2) {
					int[] spec = new int[]{ 20, 1, 1 };
                    this.prevScreen = new GameScreen(8,1, (this.posX >> 8) + 15, (this.posY >> 8) + 10,spec);
                    this.prevScreen.owner = this;
                } else if (this.stats[9] == 3) {
					int[] spec = new int[]{ 21, 1, 1 };
                    this.prevScreen = new GameScreen(8,1, (this.posX >> 8) + 15, (this.posY >> 8) + 10,spec);
                    this.prevScreen.owner = this;
                } else if (this.stats[9] == 4) {
					int[] spec = new int[]{ 22, 1, 1 };
                    this.prevScreen = new GameScreen(8,1, (this.posX >> 8) + 15, (this.posY >> 8) + 10,spec);
                    this.prevScreen.owner = this;
                }
            }
        }
        // Damage stages: stats[14] falls through bands above 69, ≤69, ≤46, ≤23 and ≤0. stats[6]
        // moves from 0 to 4, and each step takes one from stats[0]. A step happens only when
        // stats[6] matches the band, so one call advances at most one stage.
        if (this.stats[14] <= 0) {
            // The last stage re-arms specials that have stats[0]=1 and stats[6]=0, then sends this
            // entity into state 3.
            if (this.stats[6] == 4) {
                for (int idx = 0; idx < GameWorld.specialCount; idx++) {
                    GameScreen other;
                    if ((other = GameWorld.specials[idx]) != null && other.stats[0] == 1 && other.stats[6] == 0) {
                        other.stats[6] = 1;
                    }
                }
                this.stats[6]++;
                this.stats[0]--;
                this.state = 3;
                setState(0);
                this.stats[3] = 0;
                return;
            }
        } else if (this.stats[14] <= 23) {
            if (this.stats[6] == 3) {
                this.stats[6]++;
                this.stats[0]--;
                return;
            }
        } else if (this.stats[14] <= 46) {
            if (this.stats[6] == 2) {
                this.stats[6]++;
                this.stats[0]--;
                return;
            }
        } else if (this.stats[14] <= 69) {
            if (this.stats[6] == 1) {
                this.stats[6]++;
                this.stats[0]--;
                return;
            }
        } else if (this.stats[6] == 0) {
            this.stats[6]++;
            this.stats[0]--;
        }
    }

	private void updateBehaviour() {
		blockObject(GameScreen.player, 10240);
		// One-time trigger, guarded by player stats[25] and bossPhase. State 0 or 1 is chosen by
		// whether the player stands above or below y 367. stats[1]=30 is the countdown and
		// stats[3]=2 the number of shots.
		if (GameScreen.player.posX >> 8 >= 2574 && GameWorld.stageId == 1 && GameWorld.bossPhase == 0 && GameScreen.player.stats[25] == 0) {
			GameScreen.player.stats[25] = 1;
			GameWorld.setPaused(false);
			GameWorld.bossPhase = 1;
			if (GameScreen.player.posY >> 8 < 367) {
				this.state = 0;
				this.stats[5] = 0;
				this.stats[1] = 30;
				this.stats[3] = 2;
			} else {
				this.state = 1;
				this.stats[5] = 0;
				this.stats[1] = 30;
				this.stats[3] = 2;
			}
			for (int idx = 0; idx < GameWorld.specialCount; idx++) {
				GameScreen other;
				if ((other = GameWorld.specials[idx]) != null && other.stats[0] == 1 && other.stats[6] == 1) {
					other.stats[6] = 0;
				}
			}
		}
		// At the end of action 3, 23 damage is taken while stats[0] is positive. At zero, stats[0]
		// drops to -1 so this branch cannot repeat.
		if (this.action == 3 && isAtLastFrame()) {
			if (this.stats[0] > 0) {
				setState(0);
				tickAttack(23);
				GameWorld.hitCount++;
			} else if (this.stats[0] == 0) {
				this.stats[0]--;
				this.state = 3;
				setState(4);
			}
		}
		if (this.state == 3) {
			if (this.action == 4 && isAtLastFrame()) {
				setState(0);
				this.stats[3] = 0;
				for (int idx = 0; idx < GameWorld.entityCount; idx++) {
					GameScreen other;
					if ((other = GameWorld.entities[idx]) != null) {
						if (other.kind == 1096) {
							GameWorld.removeEntity(other);
						} else if (other.kind == 1095 && other.stats[0] == 1) {
							other.stats[6] = 1;
							other.flags |= 0x20000000;
						}
					}
				}
			}
			if (this.action == 0) {
				// Moves 1536 per tick (6 after >>8). stats[3] counts those ticks, and markers[0]
				// is updated on tick 48.
				this.posX += 1536;
				this.stats[3]++;
				if (this.stats[3] == 48 && GameWorld.markers[0] != null) {
					GameWorld.markers[0].stats[2] = 1;
					GameWorld.markers[0].stats[3] = 0;
				}
			}
		}
		// activeMap records which stats[0] value already spawned its effect, so each value spawns
		// once.
		if (this.stats[0] - 1 == 3) {
			if (this.sprite.activeMap != 5) {
				int[] spec = new int[] { 15, 1, 1 };
				GameScreen other;
				(other = new GameScreen(8,1, this.posX >> 8, (this.posY >> 8) - 54,spec)).owner = this;
				this.sprite.activeMap = 5;
			}
		} else if (this.stats[0] - 1 == 2) {
			if (this.sprite.activeMap != 1) {
				int[] spec = new int[] { 15, 1, 1 };
				GameScreen other;
				(other = new GameScreen(8,1, (this.posX >> 8) - 30, (this.posY >> 8) + 28,spec)).owner = this;
				this.sprite.activeMap = 1;
			}
		} else if (this.stats[0] - 1 == 1 && this.sprite.activeMap != 0) {
			int[] spec = new int[]{ 15, 1, 1 };
			GameScreen other;
			(other = new GameScreen(8,1, (this.posX >> 8) - 4, (this.posY >> 8) + 15,spec)).owner = this;
			this.sprite.activeMap = 0;
		}
		if ((this.action == 1 || this.action == 2) && isAtLastFrame()) {
			setState(0);
		}
		// From 30, the wind-up action shows at 8. At 0, a shot goes out each tick until stats[3]
		// hits 0, which gives two shots back to back. The cycle then re-arms by player height.
		if (this.state == 0 && this.stats[3] > 0 && this.stats[4] == 1) {
			if (this.stats[5] == 0 || this.stats[5] == 1) {
				if (this.stats[1] == 8) {
					setState(7);
					spawnAttachments(12);
				}
				if (this.stats[1] == 0) {
					this.stats[3]--;
					setState(1);
					int y = (this.posY >> 8) - 50;
					int x = (this.posX >> 8) - 2;
                    int[] params = new int[7];
					params[0] = -3072;
                    params[4] = 9;
					GameScreen other = new GameScreen(7,3,x,y,params);
					other.owner = this;
					other.update();
					GameWorld.playSound(11);
				} else if (this.stats[1] > 0) {
					this.stats[1]--;
				}
				if (this.stats[3] == 0) {
					if (GameScreen.player.posY >> 8 < 367) {
						this.state = 0;
						this.stats[5] = 0;
						this.stats[1] = 30;
						this.stats[3] = 2;
						return;
					}
					this.state = 1;
					this.stats[5] = 0;
					this.stats[1] = 30;
					this.stats[3] = 2;
					return;
				}
			}
		} else if (this.state == 1 && this.stats[3] > 0 && this.stats[4] == 1 && (this.stats[5] == 0 || this.stats[5] == 1)) {
			if (this.stats[1] == 8) {
				setState(9);
				spawnAttachments(13);
			}
			if (this.stats[1] == 0) {
				this.stats[3]--;
				setState(2);
				int y = (this.posY >> 8) + 13;
				int x = (this.posX >> 8) - 12;
                int[] params = new int[7];
				params[0] = -3072;
                params[4] = 9;
				GameScreen other = new GameScreen(7,3,x,y,params);
				other.owner = this;
				other.update();
				GameWorld.playSound(11);
			} else if (this.stats[1] > 0) {
				this.stats[1]--;
			}
			if (this.stats[3] == 0) {
				if (GameScreen.player.posY >> 8 < 367) {
					this.state = 0;
					this.stats[5] = 0;
					this.stats[1] = 30;
					this.stats[3] = 2;
					return;
				}
				this.state = 1;
				this.stats[5] = 0;
				this.stats[1] = 30;
				this.stats[3] = 2;
			}
		}
	}

    private void updateLifecycle() {
        if (this.state == 0) {
            if (this.owner != null) {
                if (this.owner.kind == 93 && this.stats[2] != 0) {
                    this.owner.state = 3;
                }
                // Unlinks the owner's back-reference before removal.
                this.owner.owner = null;
            }
            GameWorld.removeEntity(this);
            return;
        } else if (this.stats[3] == 0 && this.stats[2] != 0) {
            this.state = 0;
        } else if (this.stats[3] > 0 && this.stats[2] != 0) {
            this.stats[3]--;
        }
        if (this.state == 5) {
            // 12800 is 50 above the player after >>8.
            this.posX = GameScreen.player.posX;
            this.posY = GameScreen.player.posY - 12800;
        }
    }

    public final void triggerProjectile(int variant) {
        spawnProjectile(variant, false);
    }

    private void spawnProjectile(int variant, boolean reverse) {
	int[] params = new int[0];
        // spawnCounter is only wrapped to 0 here once it reaches 8.
        if (GameWorld.spawnCounter >= 8) {
            GameWorld.spawnCounter = 0;
        }
        // Existing kind-96 entities are removed first, so at most one exists after this call.
        for (int idx = 0; idx < GameWorld.entityCount; idx++) {
            if (GameWorld.entities[idx].kind == 96) {
                GameWorld.removeEntity(GameWorld.entities[idx]);
            }
        }
        GameScreen shot;
        (shot = new GameScreen(96,5,0,0,params)).setState(0);
        shot.state = 5;
        shot.posX = GameScreen.player.posX;
        shot.posY = GameScreen.player.posY - 12800;
        if (reverse) {
            shot.stats[1] = 0;
        } else {
            shot.stats[1] = 1;
        }
        // A negative variant is replaced by nextRandom() % 4, and stats[1] is forced to 0 so that
        // applyAnimation adds the frame offset.
        if (variant < 0) {
            variant = GameWorld.nextRandom() % 4;
            shot.stats[1] = 0;
        }
        shot.stats[0] = variant;
        shot.stats[2] = 32;
        shot.stats[3] = 32;
        shot.stats[4] = 0;
        shot.setState(shot.stats[4]);
        applyAnimation(shot, 385);
    }

    private void spawnChild() {
        // If already linked, the linked entity is reused and moved instead of a new one being
        // made.
        if (this.owner != null) {
            this.owner.state = 4;
            this.owner.posX = GameScreen.player.posX;
            this.owner.posY = GameScreen.player.posY - 12800;
            return;
        }
        for (int idx = 0; idx < GameWorld.entityCount; idx++) {
            if (GameWorld.entities[idx].kind == 96) {
                GameWorld.removeEntity(GameWorld.entities[idx]);
            }
        }
		int[] params = new int[0];
        if (GameWorld.spawnCounter >= 8) {
            GameWorld.spawnCounter = 0;
        }
        GameScreen other = new GameScreen(96,5,this.posX,this.posY,params);
        // Links both ways, so the next call takes the reuse path above.
        this.owner = other;
        other.owner  = this;
        other.setState(0);
        other.state = 4;
        other.posX = GameScreen.player.posX;
        other.posY = GameScreen.player.posY - 12800;
        other.stats[0] = this.stats[8];
        other.stats[2] = this.stats[7];
        other.stats[3] = this.stats[7];
        other.stats[1] = this.stats[9];
        other.stats[4] = this.stats[10];
        other.setState(other.stats[4]);
        applyAnimation(other, 381);
    }

    /**
     * stats[1] selects the rule. 0 adds frame and sets mode 2. 2 adds a per-difficulty amount, and
     * any other value adds 1; both set mode 3. For example, variant 2 with stats[1]=1 ends with
     * stats[0]=3. A random variant ends as v+385 with mode 2. A difficulty outside 0..13 adds 0.
     */
    public static void applyAnimation(GameScreen other, int frame) {
        int delta = 0;
        int mode = 3;
        if (other.stats[1] == 0) {
            delta = frame;
            mode = 2;
        } else if (other.stats[1] == 2) {
            switch(GameWorld.difficulty) {
                default: {
                    break;
                }
                case 0: {
                    delta = 12;
                    break;
                }
                case 1: {
                    delta = 5;
                    break;
                }
                case 2: {
                    delta = 7;
                    break;
                }
                case 3: {
                    delta = 2;
                    break;
                }
                case 4: {
                    delta = 5;
                    break;
                }
                case 5: {
                    delta = 3;
                    break;
                }
                case 6: {
                    delta = 5;
                    break;
                }
                case 7: {
                    delta = 1;
                    break;
                }
                case 8: {
                    delta = 3;
                    break;
                }
                case 9: {
                    delta = 3;
                    break;
                }
                case 10: {
                    delta = 6;
                    break;
                }
                case 11: {
                    delta = 6;
                    break;
                }
                case 12: {
                    delta = 2;
                    break;
                }
                case 13: {
                    delta = 2;
                    break;
                }
            }
        } else {
            switch(GameWorld.difficulty) {
                default: {
                    break;
                }
                case 0: 
                case 1: 
                case 2: 
                case 3: 
                case 4: 
                case 5: 
                case 6: 
                case 7: 
                case 8: 
                case 9: 
                case 10: 
                case 11: 
                case 12: 
                case 13: {
                    delta = 1;
                    break;
                }
            }
        }
        other.stats[0] += delta;
        other.stats[1] = mode;
    }

    private void updateCancel() {
        if (this.state == 1) {
            // An entity not in action 29/30 is removed when its animation ends. In action 29/30 at
            // the last frame, removal needs a non-null owner of kind 113 whose action is not 10.
            if (this.action != 30 && this.action != 29 || !this.isAtLastFrame()) {
                if (this.isAtLastFrame()) {
                    this.state = 0;
                    GameWorld.removeEntity(this);
                }
            } else if (this.owner.kind == 113 && this.owner.action != 10) {
                this.state = 0;
                GameWorld.removeEntity(this);
                return;
            }
        }
    }

    private void updateFollower() {
        if (this.state == 4 && isAtLastFrame()) {
            this.state = 5;
        } else if (this.state == 5) {
            GameWorld.removeEntity(this);
        } else if (this.child != null && this.state != 4) {
            this.cooldown++;
            this.posX = this.child.posX;
            this.posY = this.child.posY;
        } else if (this.child == null && this.state != 4) {
            GameWorld.removeEntity(this);
        } else if (this.cooldown > 12) {
            GameWorld.removeEntity(this);
        }
        // Checked after every branch, whichever one ran.
        if (!hasFlag(4)) {
            GameWorld.removeEntity(this);
        }
    }

    private void updateHitZone() {
        // The zone is x and y from stats[2..3], with width and height from stats[4..5].
        this.bounds[0] = this.stats[2];
        this.bounds[1] = this.stats[3];
        this.bounds[2] = this.stats[4] + this.bounds[0];
        this.bounds[3] = this.stats[5] + this.bounds[1];
        if (intersects(GameScreen.player.buildBounds(), this.bounds) && GameWorld.stageId != 8 && GameWorld.stageId != 13) {
            if (this.stats[9] == 0) {
                if (GameWorld.hitCooldown <= 0) {
                    GameWorld.shakeScreen(4 + this.stats[6], 4 + this.stats[7]);
                }
                if (GameWorld.leapTimer == 0) {
                    GameWorld.markerId = this.groupId;
                    GameWorld.leapTimer++;
                    if (GameWorld.leapTimer >= 6) {
                        GameWorld.leapTimer = 0;
                        return;
                    }
                }
            } else if (this.stats[9] == 1) {
                // While alertTimer runs, sweepTimer is held at 0.
                if (GameWorld.sweepTimer != 0 && GameWorld.alertTimer != 0) {
                    GameWorld.sweepTimer = 0;
                }
                if (GameWorld.sweepTimer == 0 && GameWorld.alertTimer == 0) {
                    GameWorld.markerId = this.groupId;
                    GameWorld.sweepTimer++;
                    if (GameWorld.sweepTimer >= 6) {
                        GameWorld.sweepTimer = 0;
                        return;
                    }
                }
            }
        } else if (intersects(GameScreen.player.buildBounds(), this.bounds) && (GameWorld.stageId == 8 || GameWorld.stageId == 13)) {
            GameScreen other;
            if ((other = GameWorld.nearbyEnemies[0]) != null && other.state == 9) {
                if (GameWorld.hitCooldown <= 0) {
                    GameWorld.shakeScreen(4 + this.stats[6], 4 + this.stats[7]);
                }
                if (GameWorld.slamLeft == 0 && this.subState == 0) {
                    GameWorld.slamLeft++;
                    if (GameWorld.slamLeft >= 6) {
                        GameWorld.slamLeft = 0;
                    }
                }
                if (GameWorld.slamRight == 0 && this.subState == 1) {
                    GameWorld.slamRight++;
                    if (GameWorld.slamRight >= 6) {
                        GameWorld.slamRight = 0;
                        return;
                    }
                }
            } else if (other != null && other.state != 9) {
                GameWorld.leapTimer = 0;
                GameWorld.sweepTimer = 0;
                if (this.subState == 0) {
                    GameWorld.slamLeft = 0;
                }
                if (this.subState == 1) {
                    GameWorld.slamRight = 0;
                    return;
                }
            }
        } else if (GameWorld.markerId == this.groupId) {
            GameWorld.markerId = 0;
            GameWorld.leapTimer = 0;
            GameWorld.sweepTimer = 0;
            if (this.subState == 0) {
                GameWorld.slamLeft = 0;
            }
            if (this.subState == 1) {
                GameWorld.slamRight = 0;
            }
        }
    }





















    /**
     * Runs every update. State 0 rebuilds this trigger's box from posX/posY and tracks whether the
     * player is inside it. State 2 counts stats[1] up each call. After 180 calls it returns to
     * state 0 and sets stats[0] to 1.
     */
    private void updateTrigger() {
        if(state == 0) {
            setState(0);
            bounds[0] = posX;
            bounds[1] = posY;
            // The box is 18432 by 5376 units, which is 72 by 21 after the >> 8 scaling used when
            // spawning at a position.
            bounds[2] = bounds[0] + 18432;
            bounds[3] = bounds[1] + 5376;
            if(intersects(player.buildBounds(), bounds)) {
                player.stats[62] = 1;
                player.stats[63] = stats[3];
            } else
            if(player.stats[63] == stats[3]) {
                player.stats[62] = 0;
                player.stats[63] = -1;
            }
        } else
        if(state == 2) {
            setState(1);
            stats[1]++;
            if(stats[1] == 180) {
                state = 0;
                stats[0] = 1;
            }
        }
    }

    /**
     * i counts the events seen during this call only. stats[3] is a countdown: -1 means idle, and
     * any value from 0 up is running. stats[2] stops the boss checks in stages 2/5/12/8/13 from
     * restarting the countdown more than once.
     */
    private void runStageScript() {
        int i = 0;
        switch(GameWorld.stageId) {
        case 2: // '\002'
        case 5: // '\005'
        case 12: // '\f'
            GameScreen bossHero;
            if((bossHero = GameWorld.heroes[0]) != null && bossHero.state == 7 && bossHero.stats[9] == 1 && bossHero.action == 62 && bossHero.isAtLastFrame() && stats[2] == 0) {
                i++;
                stats[2] = 1;
                stats[3] = 0;
            }
            break;

        case 8: // '\b'
        case 13: // '\r'
            GameScreen bossNpc;
            if((bossNpc = GameWorld.nearbyEnemies[0]) != null && bossNpc.state == 7 && bossNpc.isAtLastFrame() && stats[2] == 0) {
                i++;
                stats[2] = 1;
                stats[3] = 0;
            }
            break;

        case 10: // '\n'
            // Indexes enemies with GameWorld.enemyCount as the bound. Each enemy in state 0 at the last
            // frame of action 13 is counted and marked with flag 0x800000 on every call that sees
            // it.
            for(int i1 = 0; i1 < GameWorld.enemyCount; i1++) {
                GameScreen enemy;
                if((enemy = GameWorld.enemies[i1]) != null && enemy.state == 0 && enemy.action == 13 && enemy.isAtLastFrame()) {
                    i++;
                    enemy.flags |= 0x800000;
                }
            }

            // stats[0] advances from 0 to 1 only once stats[2] reaches 3, and disabling
            // auto-scroll happens at that same step.
            if(stats[2] == 3) {
                if(stats[0] == 0) {
                    GameWorld.autoScroll = false;
                    stats[0]++;
                }
            }
            // Needs exactly three counted enemies in the same call. stats[0] then moves to 2, so
            // the text is shown once.
            if(i == 3 && stats[0] == 1) {
                GameWorld.showText(251, stats[1]);
                stats[0]++;
            }
            break;

        case 1: // '\001'
        case 3: // '\003'
        case 4: // '\004'
        case 6: // '\006'
        case 7: // '\007'
        case 9: // '\t'
        case 11: // '\013'
        default:
            break;
        }
        // The first boss event in stage 8 or 13 moves stats[0] from 0 to 1. The same call also
        // starts the countdown (stats[3] = 0), so the stage 13 check below can fire in that call.
        if((GameWorld.stageId == 8 || GameWorld.stageId == 13) && i == 1 && stats[0] == 0) {
            stats[0]++;
            if(GameWorld.stageId == 8) {
                GameWorld.nearbyEnemies[0].sprite.currentPalette = 0;
            } else
            if(GameWorld.stageId == 13) {
                GameWorld.nearbyEnemies[0].sprite.currentPalette = 0;
            }
        }
        if(stats[3] >= 0) {
            if(GameWorld.stageId == 13 && i == 1 && stats[0] == 1 && GameWorld.nearbyEnemies[0] != null) {
                GameWorld.nearbyEnemies[0].state = 7;
            }
            // The countdown starts at 0 and is incremented at the end of the call. stats[3] == 1
            // is therefore seen on the next call, and the items spawn once per countdown.
            if(stats[3] == 1) {
                for(int k = 0; k < GameWorld.itemCount; k++) {
                    GameScreen item;
                    // Nothing is spawned on difficulty 3 or for items whose stats[0] is nonzero.
                    // Item positions are shifted right by 8 to match the constructor's coordinate
                    // scale.
                    if((item = GameWorld.items[k]) != null && item.stats[0] == 0 && GameWorld.difficulty != 3) {
                        int args[] = new int[4];
                        args[0] = 444;
                        args[1] = 0;
                        args[2] = 0;
                        args[3] = 0;
                        new GameScreen(1040, 4, item.posX >> 8, item.posY >> 8, args);
                    }
                }

            }
            // stats[4] is the countdown length. Reaching it ends the sequence, and the -1 written
            // at the end keeps this block from running again until a new event sets stats[3] to 0.
            if(stats[3] >= stats[4]) {
                if(player.action == 26 || player.action == 150 || player.action == 20) {
                    // 0xdfffffff clears only bit 29 (0x20000000) of the player's flags before
                    // forcing state 1.
                    player.flags &= 0xdfffffff;
                    player.state = 1;
                    player.setState(0);
                }
                player.snapToGround();
                // Stages other than 1 and 10 show text 251. Stage 1 changes stage only while the
                // player has health left. Stage 10 does neither here.
                if(GameWorld.stageId != 1 && GameWorld.stageId != 10) {
                    if((GameWorld.stageId == 8 || GameWorld.stageId == 13) && GameWorld.nearbyEnemies[0] != null) {
                        GameWorld.removeEntity(GameWorld.nearbyEnemies[0]);
                    }
                    GameWorld.showText(251, stats[1]);
                } else
                if(GameWorld.stageId == 1 && player.health > 0) {
                    GameWorld.waitingInput = false;
                    GameWorld.paused = false;
                    GameWorld.scrolling = false;
                    GameWorld.changeArea(-1, 0);
                }
                stats[3] = -1;
            } else {
                stats[3]++;
            }
        }
    }

    /** Spawns burst-type particle effect entities at the player's position. */
    private void spawnBurst(int type) {
        GameScreen mainEffect = null;
        GameScreen subEffect = null;
        int args[] = new int[0];
        // Wraps the counter back to 0 before creating effects, so it stays below 64.
        if(GameWorld.burstCount >= 64) {
            GameWorld.burstCount = 0;
        }
        int subAnim = 0;
        int mainAnim = 0;
        switch(type) {
        case 11: // '\013'
            mainEffect = new GameScreen(121, 24, 0, 0, args);
            subEffect = new GameScreen(121, 0, 0, 0, args);
            mainAnim = 7;
            subAnim = 36;
            break;

        case 6: // '\006'
            mainEffect = new GameScreen(121, 10, 0, 0, args);
            subEffect = new GameScreen(121, 0, 0, 0, args);
            // player.stats[59] == 53 selects an alternate main animation. The sub animation stays
            // the same.
            if(player.stats[59] == 53) {
                mainAnim = 4;
                subAnim = 40;
            } else {
                mainAnim = 2;
                subAnim = 40;
            }
            break;

        case 7: // '\007'
            mainEffect = new GameScreen(121, 10, 0, 0, args);
            subEffect = new GameScreen(121, 0, 0, 0, args);
            if(player.stats[59] == 53) {
                mainAnim = 3;
                subAnim = 39;
            } else {
                mainAnim = 1;
                subAnim = 39;
            }
            break;

        case 3: // '\003'
            mainEffect = new GameScreen(121, 20, 0, 0, args);
            subEffect = new GameScreen(121, 0, 0, 0, args);
            if(player.stats[59] == 53) {
                mainAnim = 1;
                subAnim = 37;
            } else {
                mainAnim = 0;
                subAnim = 37;
            }
            break;

        case 0: // '\0'
            mainEffect = new GameScreen(121, 18, 0, 0, args);
            subEffect = new GameScreen(121, 0, 0, 0, args);
            mainAnim = 0;
            subAnim = 38;
            break;

        case 1: // '\001'
            mainEffect = new GameScreen(121, 17, 0, 0, args);
            subEffect = new GameScreen(121, 0, 0, 0, args);
            if(player.stats[59] == 53) {
                mainAnim = 2;
                subAnim = 35;
            } else {
                mainAnim = 1;
                subAnim = 35;
            }
            break;

        case 2: // '\002'
            mainEffect = new GameScreen(121, 19, 0, 0, args);
            subEffect = new GameScreen(121, 0, 0, 0, args);
            mainAnim = 1;
            subAnim = 31;
            break;

        case 4: // '\004'
            mainEffect = new GameScreen(121, 21, 0, 0, args);
            subEffect = new GameScreen(121, 0, 0, 0, args);
            mainAnim = 1;
            subAnim = 32;
            break;

        case 5: // '\005'
            mainEffect = new GameScreen(121, 21, 0, 0, args);
            subEffect = new GameScreen(121, 0, 0, 0, args);
            mainAnim = 2;
            subAnim = 34;
            break;

        case 9: // '\t'
            mainEffect = new GameScreen(121, 22, 0, 0, args);
            subEffect = new GameScreen(121, 0, 0, 0, args);
            mainAnim = 1;
            subAnim = 32;
            break;

        case 8: // '\b'
            mainEffect = new GameScreen(121, 22, 0, 0, args);
            subEffect = new GameScreen(121, 0, 0, 0, args);
            mainAnim = 0;
            subAnim = 43;
            break;

        case 10: // '\n'
            mainEffect = new GameScreen(121, 23, 0, 0, args);
            subEffect = new GameScreen(121, 0, 0, 0, args);
            mainAnim = 1;
            subAnim = 33;
            break;

        case 17: // '\021'
            mainEffect = new GameScreen(121, 49, 0, 0, args);
            subEffect = new GameScreen(121, 0, 0, 0, args);
            mainAnim = 32;
            subAnim = 43;
            break;

        case 16: // '\020'
            mainEffect = new GameScreen(121, 49, 0, 0, args);
            subEffect = new GameScreen(121, 0, 0, 0, args);
            mainAnim = 29;
            subAnim = 44;
            break;

        case 19: // '\023'
            mainEffect = new GameScreen(121, 30, 0, 0, args);
            subEffect = new GameScreen(121, 0, 0, 0, args);
            mainAnim = 17;
            subAnim = 43;
            break;

        case 18: // '\022'
            mainEffect = new GameScreen(121, 30, 0, 0, args);
            subEffect = new GameScreen(121, 0, 0, 0, args);
            mainAnim = 18;
            subAnim = 44;
            break;

        case 21: // '\025'
            mainEffect = new GameScreen(121, 48, 0, 0, args);
            subEffect = new GameScreen(121, 0, 0, 0, args);
            mainAnim = 10;
            subAnim = 43;
            break;

        case 20: // '\024'
            mainEffect = new GameScreen(121, 48, 0, 0, args);
            subEffect = new GameScreen(121, 0, 0, 0, args);
            mainAnim = 11;
            subAnim = 44;
            break;

        case 22: // '\026'
            mainEffect = new GameScreen(121, 27, 0, 0, args);
            subEffect = new GameScreen(121, 0, 0, 0, args);
            mainAnim = 23;
            subAnim = 44;
            break;

        case 23: // '\027'
            mainEffect = new GameScreen(121, 31, 0, 0, args);
            mainAnim = 23;
            break;

        case 12: // '\f'
            // Only one follower may exist. It links back to this entity through its child field,
            // and this entity's child points to it.
            if(child != null) {
                return;
            }
            GameScreen follower;
            (follower = new GameScreen(121, 0, 0, 0, args)).posX = posX;
            follower.posY = posY;
            follower.child = this;
            follower.setState(46);
            child = follower;
            break;

        case 13: // '\r'
            if(child != null) {
                return;
            }
            GameScreen follower2;
            (follower2 = new GameScreen(121, 0, 0, 0, args)).posX = posX;
            follower2.posY = posY;
            follower2.child = this;
            follower2.setState(47);
            child = follower2;
            break;

        case 14: // '\016'
        case 15: // '\017'
            if(child != null) {
                // Types 14 and 15 never create anything. They put the current follower, if any,
                // into state 5.
                child.state = 5;
            }
            break;
        }
        if(mainEffect != null) {
            mainEffect.setState(mainAnim);
            // Bit 0 of flags is the facing mirror. Effects copy it from the player so they face
            // the same way.
            if((player.flags & 1) != 0) {
                mainEffect.flags |= 1;
            }
            mainEffect.posX = player.posX;
            // Effects sit 1792 units (7 after >> 8) below the player's position.
            mainEffect.posY = player.posY + 1792;
            mainEffect.state = 4;
        }
        if(subEffect != null) {
            subEffect.setState(subAnim);
            if((player.flags & 1) != 0) {
                subEffect.flags |= 1;
            }
            subEffect.posX = player.posX;
            subEffect.posY = player.posY + 1792;
            subEffect.state = 4;
        }
    }

    /** Spawns projectile/effect entities based on the attachment type. */
    private void spawnAttachments(int type) {
        int args[] = new int[0];
        // Wraps before constructing, so once 32 are in use the new projectile starts over at slot
        // 0. The slot computed below depends on the constructor having advanced the count.
        if(GameWorld.projectileCount >= 32) {
            GameWorld.projectileCount = 0;
        }
        if(type == 17 || type == 18 || type == 19) {
            new GameScreen(64, 1, posX, posY, args);
        } else {
            new GameScreen(64, 0, posX, posY, args);
        }
        // the constructor stores the new projectile in the last used slot
        int slot = GameWorld.projectileCount - 1;
        GameWorld.projectiles[slot].owner = this;
        switch(type) {
        case 0: // '\0'
            switch(kind) {
            default:
                break;

            case 18954:
                GameWorld.projectiles[slot].state = 1;
                // Offsets are in whole units shifted left by 8. With bit 0 set (mirrored) the
                // projectile is placed 40 << 8 = 10240 to the left, otherwise 20 << 8 = 5120 to
                // the right.
                GameWorld.projectiles[slot].posX = posX + (((flags & 1) != 0 ? -40 : 20) << 8);
                switch(player.stats[5]) {
                case 4: // '\004'
                    GameWorld.projectiles[slot].setState(23);
                    if(action == 115) {
                        GameWorld.projectiles[slot].posX = posX + (((flags & 1) != 0 ? -70 : 20) << 8);
                    } else {
                        GameWorld.projectiles[slot].posX = posX + (((flags & 1) != 0 ? -60 : 10) << 8);
                    }
                    break;

                case 8: // '\b'
                case 16: // '\020'
                    GameWorld.projectiles[slot].setState(22);
                    break;

                default:
                    GameWorld.projectiles[slot].setState(1);
                    break;
                }
                // Player flag 0x20000 chooses the height: 15360 (60 << 8) above posY when clear,
                // 12032 (47 << 8) when set.
                if((player.flags & 0x20000) == 0) {
                    GameWorld.projectiles[slot].posY = posY - 15360;
                } else {
                    GameWorld.projectiles[slot].posY = posY - 12032;
                }
                // For these player actions the side is swapped, placing the projectile behind
                // rather than in front.
                if(player.action == 61 || player.action == 109 || player.action == 106) {
                    GameWorld.projectiles[slot].posX = posX + (((flags & 1) != 0 ? 20 : -40) << 8);
                }
                if(player.action == 80) {
                    // During player action 80, frame 0 uses the behind offset and frame 3 the
                    // front offset. Other frames keep the earlier value.
                    if(player.frameIndex == 0) {
                        GameWorld.projectiles[slot].posX = posX + (((flags & 1) != 0 ? 20 : -40) << 8);
                    } else
                    if(player.frameIndex == 3) {
                        GameWorld.projectiles[slot].posX = posX + (((flags & 1) != 0 ? -40 : 20) << 8);
                    }
                }
                break;

            case 92:
                GameWorld.projectiles[slot].state = 1;
                GameWorld.projectiles[slot].posX = posX + (((flags & 1) != 0 ? -70 : 20) << 8);
                GameWorld.projectiles[slot].posY = posY - 15360;
                GameWorld.projectiles[slot].setState(23);
                break;
            }
            break;

        case 1: // '\001'
            GameWorld.projectiles[slot].state = 1;
            GameWorld.projectiles[slot].setState(3);
            switch(kind) {
            default:
                break;

            case 17420: 
            case 17421: 
            case 17474: 
            case 19211: 
            case 92: 
                GameWorld.projectiles[slot].posX = posX;
                // Clamps x so that x + 17920 does not pass the camera's right edge, bounds[2].
                if(posX + 17920 > camera.bounds[2]) {
                    GameWorld.projectiles[slot].posX = camera.bounds[2] - 17920;
                }
                // Raises the projectile by this entity's own height, bounds[3] - bounds[1].
                GameWorld.projectiles[slot].posY = posY - (bounds[3] - bounds[1]);
                break;

            case 18954:
                GameWorld.projectiles[slot].posX = posX;
                if((flags & 1) != 0) {
                    GameWorld.projectiles[slot].posX -= 12800;
                }
                GameWorld.projectiles[slot].posY = posY - (bounds[3] - bounds[1]);
                break;
            }
            break;

        case 2: // '\002'
            switch(kind) {
            default:
                GameWorld.projectiles[slot].state = 1;
                GameWorld.projectiles[slot].setState(6);
                GameWorld.projectiles[slot].posX = posX;
                GameWorld.projectiles[slot].posY = bounds[1];
                break;

            case 18954:
                GameWorld.projectiles[slot].state = 1;
                GameWorld.projectiles[slot].setState(15);
                // The shift binds looser than the subtraction, so this is (width) >> 2, a quarter
                // of the projectile's width. These bounds are read after setState(15) and must
                // stay after it.
                GameWorld.projectiles[slot].posX = posX - (GameWorld.projectiles[slot].bounds[2] - GameWorld.projectiles[slot].bounds[0] >> 2);
                GameWorld.projectiles[slot].posY = bounds[1] - (GameWorld.projectiles[slot].bounds[3] - GameWorld.projectiles[slot].bounds[1] >> 1);
                break;
            }
            break;

        case 3: // '\003'
            GameWorld.projectiles[slot].state = 1;
            switch(kind) {
            default:
                break;

            case 58: 
            case 67: 
            case 108: 
                GameWorld.projectiles[slot].setState(2);
                GameWorld.projectiles[slot].posX = posX - 12800;
                GameWorld.projectiles[slot].posY = bounds[1] - 7680;
                break;

            case 75: 
                GameWorld.projectiles[slot].setState(0);
                GameWorld.projectiles[slot].posX = posX - 11520;
                GameWorld.projectiles[slot].posY = bounds[1] - 7680;
                break;

            case 74: 
            case 76: 
            case 82: 
                GameWorld.projectiles[slot].setState(6);
                GameWorld.projectiles[slot].posX = posX - 11520;
                GameWorld.projectiles[slot].posY = bounds[1] - 7680;
                break;
            }
            break;

        case 4: // '\004'
            switch(kind) {
            default:
                break;

            case 58: 
            case 65: 
            case 67: 
            case 28: 
                GameWorld.projectiles[slot].state = 1;
                GameWorld.projectiles[slot].setState(7);
                GameWorld.projectiles[slot].posX = posX - 6400;
                GameWorld.projectiles[slot].posY = bounds[1] - 6400;
                break;

            case 77: 
                GameWorld.projectiles[slot].state = 1;
                GameWorld.projectiles[slot].setState(12);
                GameWorld.projectiles[slot].posX = posX - 12800;
                GameWorld.projectiles[slot].posY = bounds[1] - 2560;
                break;

            case 70: 
                GameWorld.projectiles[slot].state = 1;
                GameWorld.projectiles[slot].setState(12);
                GameWorld.projectiles[slot].posX = posX - 12800;
                GameWorld.projectiles[slot].posY = bounds[1] - 12800;
                break;

            case 80: 
                GameWorld.projectiles[slot].state = 1;
                GameWorld.projectiles[slot].setState(12);
                GameWorld.projectiles[slot].posX = posX - 15360;
                GameWorld.projectiles[slot].posY = bounds[1] - 3840;
                break;
            }
            break;

        case 5: // '\005'
            GameWorld.projectiles[slot].state = 1;
            GameWorld.projectiles[slot].setState(4);
            GameWorld.projectiles[slot].posX = posX;
            GameWorld.projectiles[slot].posY = posY - 17920;
            break;

        case 6: // '\006'
            switch(kind) {
            default:
                break;

            case 18954:
                if(player.action == 21) {
                    GameWorld.projectiles[slot].setState(5);
                } else
                if(player.action == 46) {
                    GameWorld.projectiles[slot].setState(14);
                }
                GameWorld.projectiles[slot].state = 1;
                GameWorld.projectiles[slot].posX = posX;
                GameWorld.projectiles[slot].posY = posY;
                break;

            case 111:
                GameWorld.projectiles[slot].setState(14);
                GameWorld.projectiles[slot].state = 1;
                GameWorld.projectiles[slot].posX = posX - 15360;
                GameWorld.projectiles[slot].posY = posY;
                break;
            }
            break;

        case 7: // '\007'
            switch(kind) {
            default:
                break;

            case 18954:
                GameWorld.projectiles[slot].posX = posX;
                GameWorld.projectiles[slot].posY = posY;
                if(player.action == 21) {
                    GameWorld.projectiles[slot].setState(16);
                } else
                if(player.action == 46) {
                    GameWorld.projectiles[slot].setState(17);
                    // When the player is not mirrored, the projectile is flipped and moved 5120
                    // right. Otherwise it keeps its facing and moves 5120 left.
                    if((player.flags & 1) == 0) {
                        GameWorld.projectiles[slot].flags |= 1;
                        GameWorld.projectiles[slot].posX += 5120;
                    } else {
                        GameWorld.projectiles[slot].posX -= 5120;
                    }
                }
                GameWorld.projectiles[slot].state = 1;
                break;

            case 111:
                GameWorld.projectiles[slot].posX = posX - 15360;
                GameWorld.projectiles[slot].posY = posY;
                GameWorld.projectiles[slot].setState(17);
                GameWorld.projectiles[slot].state = 1;
                break;

            case 92:
                GameWorld.projectiles[slot].posX = posX;
                GameWorld.projectiles[slot].posY = posY;
                GameWorld.projectiles[slot].setState(17);
                GameWorld.projectiles[slot].state = 1;
                // Kind 92 gets the opposite facing to this entity.
                if((flags & 1) == 0) {
                    GameWorld.projectiles[slot].flags |= 1;
                }
                break;
            }
            break;

        case 8: // '\b'
            GameWorld.projectiles[slot].state = 1;
            switch(kind) {
            default:
                break;

            case 108: 
                GameWorld.projectiles[slot].setState(2);
                GameWorld.projectiles[slot].posX = posX - 10240;
                GameWorld.projectiles[slot].posY = bounds[1] - 10240;
                break;
            }
            break;

        case 9: // '\t'
            GameWorld.projectiles[slot].posX = posX;
            GameWorld.projectiles[slot].posY = posY;
            GameWorld.projectiles[slot].state = 1;
            GameWorld.projectiles[slot].setState(29);
            break;

        case 10: // '\n'
            GameWorld.projectiles[slot].posX = posX;
            GameWorld.projectiles[slot].posY = posY;
            GameWorld.projectiles[slot].state = 1;
            GameWorld.projectiles[slot].setState(30);
            break;

        case 11: // '\013'
            switch(kind) {
            default:
                break;

            case 18954:
                GameWorld.projectiles[slot].state = 1;
                GameWorld.projectiles[slot].setState(3);
                GameWorld.projectiles[slot].posX = posX - 12800;
                GameWorld.projectiles[slot].posY = bounds[1] - 2560;
                break;
            }
            break;

        case 12: // '\f'
            switch(kind) {
            default:
                break;

            case 80: 
                GameWorld.projectiles[slot].state = 1;
                GameWorld.projectiles[slot].setState(51);
                GameWorld.projectiles[slot].posX = posX;
                GameWorld.projectiles[slot].posY = posY - 10240;
                break;

            case 111: 
                GameWorld.projectiles[slot].state = 1;
                GameWorld.projectiles[slot].setState(54);
                GameWorld.projectiles[slot].posX = posX - 12800;
                GameWorld.projectiles[slot].posY = posY - 12800;
                break;
            }
            break;

        case 13: // '\r'
            switch(kind) {
            default:
                break;

            case 80: 
                GameWorld.projectiles[slot].state = 1;
                GameWorld.projectiles[slot].setState(53);
                GameWorld.projectiles[slot].posX = posX;
                GameWorld.projectiles[slot].posY = posY;
                break;
            }
            break;

        case 14: // '\016'
            GameWorld.projectiles[slot].posX = posX;
            GameWorld.projectiles[slot].posY = posY + 1280;
            GameWorld.projectiles[slot].setState(17);
            GameWorld.projectiles[slot].state = 1;
            GameWorld.projectiles[slot].flags |= 1;
            break;

        case 15: // '\017'
            GameWorld.projectiles[slot].posX = posX;
            GameWorld.projectiles[slot].posY = posY + 1280;
            GameWorld.projectiles[slot].setState(17);
            GameWorld.projectiles[slot].state = 1;
            break;

        case 16: // '\020'
            GameWorld.projectiles[slot].state = 1;
            GameWorld.projectiles[slot].setState(55);
            // These offsets follow the player's facing, not this entity's own flags.
            if((player.flags & 1) == 0) {
                GameWorld.projectiles[slot].posX = posX + 3072;
            } else {
                GameWorld.projectiles[slot].posX = posX - 3072;
            }
            GameWorld.projectiles[slot].posY = posY - 7680;
            GameWorld.projectiles[slot].phase = 1;
            break;

        case 17: // '\021'
            GameWorld.projectiles[slot].state = 1;
            GameWorld.projectiles[slot].setState(63);
            if((player.flags & 1) == 0) {
                GameWorld.projectiles[slot].posX = posX + 8448;
            } else {
                GameWorld.projectiles[slot].posX = posX - 8448;
            }
            GameWorld.projectiles[slot].posY = posY - 4608;
            break;

        case 18: // '\022'
            GameWorld.projectiles[slot].state = 1;
            GameWorld.projectiles[slot].setState(63);
            if((player.flags & 1) == 0) {
                GameWorld.projectiles[slot].posX = posX + 8448;
            } else {
                GameWorld.projectiles[slot].posX = posX - 8448;
            }
            GameWorld.projectiles[slot].posY = posY;
            GameWorld.projectiles[slot].phase = 1;
            break;

        case 19: // '\023'
            GameWorld.projectiles[slot].state = 1;
            GameWorld.projectiles[slot].setState(63);
            // Type 19 mirrors type 17: it lands on the opposite side of the player.
            if((player.flags & 1) == 0) {
                GameWorld.projectiles[slot].posX = posX - 8448;
            } else {
                GameWorld.projectiles[slot].posX = posX + 8448;
            }
            GameWorld.projectiles[slot].posY = posY - 4608;
            break;

        case 20: // '\024'
            GameWorld.projectiles[slot].state = 1;
            GameWorld.projectiles[slot].setState(49);
            GameWorld.projectiles[slot].posX = posX - -2560;
            if((player.flags & 1) == 0) {
                GameWorld.projectiles[slot].posX = posX - 2560;
            } else {
                GameWorld.projectiles[slot].posX = posX - -2560;
            }
            GameWorld.projectiles[slot].posY = posY - 1280;
            break;
        }
        // Types 0–7 always end with phase 2 and counter2 2, overriding any phase set above. Phases
        // set by types 16 and 18 are untouched.
        switch(type) {
        default:
            break;

        case 0: // '\0'
        case 1: // '\001'
        case 2: // '\002'
        case 3: // '\003'
        case 4: // '\004'
        case 5: // '\005'
        case 6: // '\006'
        case 7: // '\007'
            GameWorld.projectiles[slot].phase = 2;
            GameWorld.projectiles[slot].counter2 = 2;
            break;
        }
    }

    /** Checks if the path ahead is blocked by a wall. */
    private boolean isBlockedAhead(int aheadX, boolean checkWall) {
        int tileX;
        // One tile is 4096 units, and adding 2048 rounds to the nearest tile. For example, aheadX
        // = 10240 gives 12288 >> 12 = 3. The tile ahead is one to the right when facing right and
        // two to the left when mirrored.
        int frontX = (tileX = aheadX + 2048 >> 12) + ((flags & 1) == 0 ? 1 : -2);
        int tileY = posY >> 12;
        if(checkWall) {
            int wallMask = 0;
            // Scans the entity's own row and the two rows above it. Any wall among them blocks.
            for(int row = 0; row < 3; row++) {
                int tile = getTileAt(frontX, tileY - row);
                if(isWallTile(tile)) {
                    wallMask |= 1 << row;
                }
            }

            if(wallMask != 0) {
                return true;
            }
        }
        // The two tiles checked straddle tileX one row below the feet, and both must be solid to
        // walk on.
        int leftTile = getTileAt(tileX - 1, tileY + 1);
        int rightTile = getTileAt(tileX, tileY + 1);
        boolean leftSolid = isBlockingTile(leftTile);
        boolean rightSolid = isBlockingTile(rightTile);
        if(stats[9] != 1 && (!leftSolid || !rightSolid)) {
            return true;
        }
        return false;
    }

    /**
     * Not applied when stats[9] is 1 or in states 8 and 4. On failure, the position is restored
     * from stats[1]/stats[2] and flag 0x40000000 is set.
     */
    private void checkFallDeath() {
        if(stats[9] == 1) {
            return;
        }
        if(state == 8) {
            return;
        }
        if(state == 4) {
            return;
        }
        if(!canStand(true)) {
            posX = stats[1];
            posY = stats[2];
            flags |= 0x40000000;
            int i = posX + 2048 >> 12;
            int j = posY >> 12;
            // If the restored spot has solid ground under both straddling tiles, the method
            // returns without changing state.
            if(isBlockingTile(getTileAt(i, j + 1)) && isBlockingTile(getTileAt(i - 1, j + 1))) {
                return;
            }
            state = 4;
            // The animation set here is the player's, not this entity's. 148 is used when
            // isRestState() holds, otherwise 39.
            if(isRestState()) {
                player.setState(148);
            } else {
                player.setState(39);
            }
            adjustSlopeFlags();
        }
    }


	

	

	
	private void adjustSlopeFlags() {
        int tileX = this.posX >> 12;
        int tileY = this.posY >> 12;
        boolean here = isBlockingTile(getTileAt(tileX, tileY));
        boolean left = isBlockingTile(getTileAt(tileX - 1, tileY));
        boolean right = isBlockingTile(getTileAt(tileX + 1, tileY));
        // Bit 0 of flags is facing. If walls lie on both sides and not here, the second test runs
        // last, so the bit ends up set.
        if (left && !here) {
            this.flags = this.flags & ~1;
        }
        if (right && !here) {
            this.flags = this.flags | 0x00000001;
        }
    }
	private boolean canFinishAnim() {
        if ((this.action == 52
                && this.frameIndex < this.sprite.getSequenceLength(this.action) + -2)) {
            return false;
        }
        return true;
    }
    @SuppressWarnings("UnusedAssignment")
    private boolean handleSlopeMovement() {
        if (this.action == 170) {
            return false;
        }
        if (GameWorld.specialMode) {
            return false;
        }
        if (slowMotion) {
            return false;
        }
        if (this.stats[9] == 1) {
            return false;
        }

        // Positions are fixed point with 12 fractional bits, so 4096 is one tile and 2048 is half
        // a tile. The +2048 picks the column under the actor's centre.
        int tileX = this.posX + 2048 >> 12;
        int tileY = (this.posY >> 12);

        boolean below = isBlockingTile(getTileAt(tileX, tileY + 1));
        boolean belowLeft = isBlockingTile(getTileAt(tileX - 1, tileY + 1));

        // Ground under only the centre column means the actor hangs off an edge, so it is pushed
        // one tile left and keeps falling. The opposite case pushes it right.
        if (below && !belowLeft) {
            this.posX -= 4096;
            // Fall speed grows by 512 per frame from a base of 256. Starting from 0, the steps are
            // 256, 768, 1280 and so on, capped at 3072 while sliding sideways and 2048 straight
            // down.
            this.posY += this.stats[4] + 256;
            this.stats[4] += 512;
            if (3072 < this.stats[4]) {
                this.stats[4] = 3072;
            }
            this.flags |= 0x40000000;
            return true;
        }
        if (!below && belowLeft) {
            this.posX += 4096;
            this.posY += this.stats[4] + 256;
            this.stats[4] += 512;
            if (3072 < this.stats[4]) {
                this.stats[4] = 3072;
            }
            this.flags |= 0x40000000;
            return true;
        }
        if (!below && !belowLeft) {
            this.posY += this.stats[4] + 256;
            this.stats[4] += 512;
            if (2048 < this.stats[4]) {
                this.stats[4] = 2048;
            }
            this.flags |= 0x40000000;
            return true;
        }
        // Both tiles below are solid, so the actor lands at 15/16 of its row. For example, tileY 5
        // gives 5*4096+3840 = 24320.
        this.posY = (tileY << 12) + 3840;
        return false;
    }
	public final void destroy(boolean remove) {
        // The child is removed before its parent. The counters change only when the actor is
        // actually removed.
        if (remove) {
            GameWorld.removeEntity(this.child);
            this.child = null;
            GameWorld.removeEntity(this);
            GameWorld.removeCount++;
            GameWorld.destroyCount++;
        }
        // Both owner links are cleared so no actor keeps a reference to a destroyed one.
        if (player.owner == this) {
            player.owner = null;
        }
        if (this.owner != null) {
            this.owner.owner = null;
        }
    }
	private void restoreIfBlocked() {
        GameScreen blocker;
        int[] area;
        for (int i = 0; i < GameWorld.blockerCount; i++) {
            if ((blocker = GameWorld.blockers[i]).state == 0) {
                (area = new int[4])[0] = blocker.bounds[0] + 2560;
                area[1] = blocker.bounds[1];
                area[2] = blocker.bounds[2] + -2560;
                area[3] = blocker.bounds[3];
                if (intersects(this.bounds, area)) {
                    this.posX = this.prevX;
                }
            }
        }
    }
	@SuppressWarnings("UnusedAssignment")
    private void updateBehavior() {
        int[] values;
        GameScreen other;
        if ((this.groupId != 0 && this.state != 1 && this.state != 5 && this.subState != 12)) {
            this.groupId = 0;
        }
        // This must run before prevX is overwritten, so that the revert uses last frame's x.
        restoreIfBlocked();
        this.prevX = this.posX;
        if (player.state == 11) {
            this.phase = 2;
        } else {
            this.phase = 1;
        }
        if (this.stats[43] > 0) {
            values = this.stats;
            values[43]--;
            // The countdown ends at -1 rather than 0, so the "> 0" test cannot restart it and
            // whatever waits for it sees the expiry once.
            if (this.stats[43] == 0) {
                this.stats[43] = -1;
            }
        }
        // While frozen, an actor whose animation has ended is marked and skips the rest of the
        // update. Unfreezing clears that mark.
        if (GameWorld.actorsFrozen == true) {
            if (isAtLastFrame()) {
                this.flags |= 0x20000000;
                return;
            }
        } else {
            this.flags &= 0xDFFFFFFF;
        }
        if (this.action == 64 && isAtLastFrame() && !GameWorld.specialMode) {
            snapToGround();
        }
        if ((this.owner == null || (this.owner != null && this.owner.kind != 17421))) {
            if (handleSlopeMovement()) {
                if (this.state != 4) {
                    this.flags |= 0x40000000;
                    this.state = 4;
                    setState(198);
                    adjustSlopeFlags();
                }
            }
        }
        this.flags |= 0x2018000;
        if (GameWorld.resetMode == 1) {
            int tileX = this.posX + 2048 >> 12;
            int tileY = this.posY >> 12;
            // move down to the first wall tile, then back up out of it
            do {
                int leftTile = getTileAt(tileX - 1, tileY);
                int tile = getTileAt(tileX, tileY);
                if ((isWallTile(leftTile) || isWallTile(tile))) break;
                tileY++;
            } while (tileY < GameWorld.mapHeight - 1);
            do {
                int leftTile = getTileAt(tileX - 1, tileY);
                int tile = getTileAt(tileX, tileY);
                if ((!isWallTile(leftTile) && !isWallTile(tile))) break;
                tileY--;
            } while (tileY > 0);
            this.posY = (tileY << 12) + 3840;
            if ((this.state != 2 && this.state != 3 && this.state != 4 && this.state != 13)) {
                setState(0);
                return;
            }
            if (this.stats[39] == 1) {
                setState(135);
                return;
            } else {
                setState(22);
                return;
            }
        }
        if ((this.owner != null
                && (this.owner.kind == 17421 || this.owner.kind == 17420 || this.owner.kind == 17474)
                && this.state != 2
                && GameWorld.eventStage >= 0
                && GameWorld.eventStage < 6
                && hasFlag(4))) {
            // Adding 6 moves eventStage from 0..5 into 6..11, which fails the range test next
            // frame, so this fires once per stage.
            GameWorld.eventStage += 6;
        }
        if ((this.action == 0 || this.action == 15) && !GameWorld.specialMode) {
            snapToGround();
        }
        // The actor is removed once its row is three or more rows below the last map row.
        if ((this.posY >> 12) - 3 >= GameWorld.mapHeight) {
            destroy(true);
            return;
        }
        if (((this.action == 16 || this.action == 122) && !isAtLastFrame())) {
            return;
        }
        int moveMode = chooseMoveMode();
        boolean moveOnFloor = false;
        if (GameWorld.specialMode) {
            moveMode = 0;
        }
        if(moveMode != 0){
			buildBounds();
			// Pushing is only considered within 2.5 tiles vertically and 2 tiles horizontally of
			// the player.
			if ((GameWorld.abs((player.posY - this.posY)) < 10240 && GameWorld.abs((this.posX - player.posX)) < 8192)) {
				moveOnFloor = true;
			}
			if(moveOnFloor == true){
				if (moveMode == 1) {
					// Mode 1 pushes the player; it becomes mode 2, which moves this actor instead,
					// unless the player has flag 0x02000000, stands near a blocker, or has stats
					// 31 or 32 set.
					if ((player.flags & 0x02000000) == 0) {
						boolean blocked = false;
						for (int i = 0; i < GameWorld.blockerCount; i++) {
							if ((other = GameWorld.blockers[i]).state == 0 && GameWorld.abs((other.posX - player.posX)) < 6144 && GameWorld.abs((other.posY - player.posY)) < 10240) {
								blocked = true;
							}
						}
						if (player.stats[32] == 1 || player.stats[31] == 1) {
							blocked = true;
						}
						if (!blocked) {
							moveMode = 2;
						}
					}
				}
				if (this.stats[12] == 1 && this.action == 138) {
					moveMode = 2;
				}
				if (moveMode == 1) {
					int savedX = player.posX;
					int offset = 8192;
					if (!applyA4()) {
						if (player.posX < this.posX) {
							offset = -8192;
						}
						// The player is placed 2 tiles away on the side it was already on.
						player.posX = this.posX + offset;
					}
					// On a locked screen, the player may not be pushed past 1 tile from the left
					// edge or past 10 tiles from it on the right. The push is undone and a
					// directional action is sent instead.
					if (GameWorld.screenLocked == true && player.posX < 4096 + -GameWorld.scrollX && player.state != 3 && player.state != 2) {
						player.posX = savedX;
						resetToIdle();
						player.onHit(0, 0, 5);
					}
					if (GameWorld.screenLocked == true && player.posX > 4096 * 10 + -GameWorld.scrollX && player.state != 3 && player.state != 2) {
						player.posX = savedX;
						resetToIdle();
						player.onHit(0, 1, 5);
					}
					for (int i = 0; i < GameWorld.pushableCount; i++) {
						if ((other = GameWorld.pushables[i]).state == 0) {
							other.blockObject(player, 6144);
						}
					}
					for (int i = 0; i < GameWorld.barrierCount; i++) {
						if ((other = GameWorld.barriers[i]).state == 0) {
							other.blockObject(player, 6144);
						}
					}
					for (int i = 0; i < GameWorld.blockerCount; i++) {
						if ((other = GameWorld.blockers[i]).state == 0 && GameWorld.abs((other.posX - player.posX)) < 6144 && GameWorld.abs((other.posY - player.posY)) < 10240) {
							player.posX = savedX;
						}
					}
					int cam_x = player.posX + 2048 >> 12;
					int cam_y = player.posY >> 12;
					// Either tile under the player missing counts as no ground.
					if (!isBlockingTile(getTileAt(cam_x - 1, cam_y + 1)) || !isBlockingTile(getTileAt(cam_x, cam_y + 1))) {
						if ((player.posY + -player.stats[3] >> 12) > 9) {
							player.health = 0;
							GameWorld.redrawFlags |= 0xFFFF0000;
							player.setState(51);
							player.state = 2;
						} else if (isRestState()) {
							player.setAction(148, 4);
						} else {
							player.setAction(39, 4);
						}
					}
					if (!player.canStand(true)) {
						player.posX = savedX;
					}
				} else if (moveMode == 2) {
					if (!applyA4()) {
						int savedX = this.posX;
						int offset = 8192;
						// Near a screen edge under slow motion or a locked screen, the side is
						// forced: within 2 tiles of the left edge the actor goes to the player's
						// right, and within 2 tiles of the right edge (45056 is the 11-tile view
						// width) it goes to the left. Otherwise it stays on the side it was
						// already on.
						if (((!slowMotion && !GameWorld.screenLocked) || player.posX >= -camera.posX + 8192) ? ((!slowMotion && !GameWorld.screenLocked) || player.posX <= -camera.posX + 45056 + -8192) ? player.posX > this.posX : true : false) {
							offset = -8192;
						}
						this.posX = player.posX + offset;
						if (!canStand(true)) {
							this.posX = savedX;
						}
						boolean groundHere = isBlockingTile(getTileAt(this.posX + 2048 >> 12, (this.posY >> 12) + 1));
						boolean groundLeft = isBlockingTile(getTileAt((this.posX + 2048 >> 12) - 1, (this.posY >> 12) + 1));
						// The actor keeps its new spot only if it can stand there and both tiles
						// under it are solid. Otherwise the move is undone and the player's push
						// flag is cleared.
						if (!groundHere || !groundLeft) {
							this.posX = savedX;
							player.flags &= 0xFDFFFFFF;
						}
					}
				} else if (moveMode == 3) {
					player.flags &= 0xFDFFFFFF;
					this.flags &= 0xFDFFFFFF;
				}
			}
		}
        if (this.state == 5 || this.state == 6 || this.state == 7) {
            for (int i = 0; i < GameWorld.entityCount; i++) {
                if ((other = GameWorld.entities[i]).kind == 14 && other.state != 3) {
                    // Only kind-14 actors ahead of this one are caught: within 3 tiles
                    // horizontally and up to 3 tiles above it. Only the first match is handled.
                    if (isAhead(other) && GameWorld.abs((this.posX - other.posX)) < 12288 && this.posY > other.posY && other.posY > this.posY - 12288) {
						other.state = 6;
                        // Both actors end up facing the same way, with bit 0 cleared when this one
                        // is to the left.
                        if (this.posX < other.posX) {
                            other.flags &= 0xFFFFFFFE;
                            this.flags &= 0xFFFFFFFE;
                        } else {
                            other.flags |= 1;
                            this.flags |= 1;
                        }
                        other.stats[5] = 512;
                        other.stats[4] = 4096;
                        other.cooldown = 2;
                        setState(122);
                        return;
                    }
                }
            }
        }
        switch (this.state) {
            case 2:
                this.flags |= 0x40000000;
				this.counter2 = -1;
                handleSlopeMovement();
                // stats[29] == 0 marks first entry, and setting it to 1 makes the setup run once.
                // Without flag 4 the timer starts at 0, so the decrement below makes it -1 and the
                // actor is removed in the same frame.
                if (this.stats[29] == 0) {
                    this.phase = 1;
                    if (!GameWorld.specialMode) {
                        snapToGround();
                    }
                    if (player.owner == this) {
                        player.owner = null;
                    }
                    if (this.stats[39] == 1) {
                        setState(135);
                    } else {
                        setState(22);
                    }
                    clearPendingEffect();
                    this.stats[29] = 1;
                    if (hasFlag(4)) {
                        this.stats[14] = 15;
                    } else {
                        this.stats[14] = 0;
                    }
                }
                values = this.stats;
                values[14]--;
                if (this.stats[14] <= 0) {
                    destroy(true);
                }
                break;
            case 3:
				GameScreen enemy;
				this.flags |= 0x40000000;
				// The current action is passed back in so the animation keeps playing.
				setState(this.action);
				if (this.action == 91 && player.action != 150) {
					if (!GameWorld.specialMode) {
						snapToGround();
					}
					if (this.subState == 2) {
						this.state = 2;
						this.stats[29] = 0;
						this.health = 0;
						return;
					} else if (this.stats[12] == 1) {
						this.state = 7;
						this.subState = 4;
						this.stats[14] = getDamage();
						return;
					} else {
						setState(0);
						this.state = 5;
						this.subState = 4;
						return;
					}
				}
				boolean falling = handleSlopeMovement();
				if (this.stats[18] == 1) {
					for (int i = 0; i < GameWorld.enemyCount; i++) {
						enemy = GameWorld.enemies[i];
						if (enemy.hasFlag(1) && rectsOverlap(this.posX - 2048, this.posX + 2048, this.posY - 8192, this.posY, enemy.posX - 2048, enemy.posX + 2048, enemy.posY - 8192, enemy.posY)) {
							enemy.target = this;
							enemy.onHit(5, this.flags ^ 0x00000001, 7);
							enemy.target = null;
						}
					}
				}
				if (isAtLastFrame()) {
					// If the ground vanished during the animation, the actor goes to falling
					// (state 4). Otherwise it takes the queued subState, and 2 means dead.
					if (falling) {
						setState(198);
						this.state = 4;
						adjustSlopeFlags();
						return;
					}
					this.state = this.subState;
					if (this.state == 2) {
						this.stats[29] = 0;
						this.health = 0;
					}
				}
				break;
			case 4:
				// The last falling position is recorded every frame in stats 1 and 2.
				this.stats[1] = this.posX;
				this.stats[2] = this.posY;
				this.flags |= 0x40000000;
				if (this.action == 56 || this.action == 87) {
					setState(87);
				} else if (this.action == 22) {
					setState(22);
				} else if (this.action == 135) {
					setState(135);
				} else {
					setState(198);
				}
				boolean stillFalling = handleSlopeMovement();
				if (!stillFalling) {
					this.phase = 1;
					if (!GameWorld.specialMode) {
						snapToGround();
					}
					// Landing stomps only when the cooldown has run out and stats[9] is 0.
					if (this.cooldown > 0 || this.stats[9] != 0) {
					} else {
						stompNearby(true);
					}
					if (this.action == 56 || this.action == 87) {
						setAction(88, 2);
						playEffect(-1);
					} else {
						setAction(22, 2);
						playEffect(-1);
					}
					GameWorld.landCount++;
					this.stats[29] = 0;
				}
				break;
			case 5:
				updateWalking();
				break;
			case 6:
				updateStanding();
				break;
			case 7:
				updateState6();
				break;
			case 8:
				if (isAtLastFrame()) {
					setState(0);
					this.state = 5;
					this.subState = 4;
				}
				break;
			case 12:
			case 14:
				if (this.state == 12) {
					setState(110);
				} else if (this.state == 14) {
					setState(142);
				}
				values = this.stats;
				values[14]--;
				if (this.stats[14] <= 0) {
					this.state = 7;
					if (this.stats[12] == 1) {
						this.subState = 4;
						if (GameWorld.stageType != 2 && GameWorld.stageType != 3) {
							this.stats[14] = getDamage();
						} else {
							this.stats[14] = 0;
						}
					} else {
						this.subState = 0;
						this.stats[14] = 1;
					}
				}
				break;
			case 1:
			default:
				break;
		}
    }
	@SuppressWarnings("UnusedAssignment")
	private void stompNearby(boolean fromAnyHeight) {
        GameScreen other;
        for (int i = 0; i < GameWorld.fighterCount; i++) {
            // This actor's box is 2 tiles tall, and the other's is 3 tiles. Unless fromAnyHeight
            // is set, the other must also stand at least one tile lower.
            if ((other = GameWorld.fighters[i]) != this && rectsOverlap(this.posX - 2048, this.posX + 2048, this.posY - 8192, this.posY, other.posX - 2048, other.posX + 2048, other.posY - 12288, other.posY) && other.health > 0 && other.state != 2 && other.state != 3 && other.cooldown <= 0 && (fromAnyHeight || other.posY >= this.posY + 4096)) {
                // Direction 0 means the other is to the left. Only the first fighter hit is
                // affected, because of the break.
                int direction = other.posX < this.posX ? 0 : 1;
				other.onHit(0, direction, 0);
                if (this.kind == 19211) {
                    this.stats[18] = 0;
                }
                break;
            }
        }
    }
	private boolean isWithinReach(GameScreen other, int range, boolean anyDirection, boolean strictHeight) {
        // For kind 92 the reach is up to 3.75 tiles vertically and also limited to a 45-degree
        // cone, where the vertical gap may not exceed the horizontal one.
        if (this.kind != 92) {
            if (GameWorld.abs((this.posX - other.posX)) <= range) {
                if (GameWorld.abs((this.posY - other.posY)) <= 12288) {
                    if ((!strictHeight || GameWorld.abs((this.posY - other.posY)) <= 38400)) {
                        // With bit 0 clear the actor faces right and needs the target at or right
                        // of it. With bit 0 set it needs the target at or left of it. Equal x
                        // passes either way.
                        if (!anyDirection) {
                            if ((this.flags & 1) == 0) {
                                if (other.posX < this.posX) {
                                    return false;
                                }
                                return true;
                            } else if (other.posX <= this.posX) {
                                return true;
                            } else {
                                return false;
                            }
                        } else {
                            return true;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else if (GameWorld.abs((this.posX - other.posX)) <= range) {
            if (GameWorld.abs((this.posY - other.posY)) <= 15360) {
                if ((!strictHeight || GameWorld.abs((this.posY - other.posY)) <= 20480)) {
                    if (GameWorld.abs((this.posY - other.posY)) <= GameWorld.abs((this.posX - other.posX))) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
	private boolean canStepTo(int range, boolean anyDirection, boolean recheck, boolean strictHeight) {
        if (!anyDirection) {
            this.stats[24] = 0;
        }
        // Reach is measured to GameWorld.targetActor, but line of sight is always traced to the
        // player.
        if ((isWithinReach(GameWorld.targetActor, range, anyDirection, strictHeight) && hasClearLineOfSight())) {
            return true;
        }
        return false;
    }
	private boolean hasClearLineOfSight() {
        GameScreen other;
        int minX = this.posX >> 12;
        int maxX = player.posX >> 12;
        int minY = this.posY >> 12;
        int maxY = player.posY >> 12;
        // The XOR swap orders the pair so the loops below run from low to high.
        if (minX > maxX) {
            minX ^= maxX;
            maxX = minX ^ maxX;
            minX ^= maxX;
        }
        if (minY > maxY) {
            minY ^= maxY;
            maxY = minY ^ maxY;
            minY ^= maxY;
        }
        // Every tile in the bounding rectangle between the two actors is tested, not just a line,
        // so any wall inside that box blocks sight.
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                if (isWallTile(getTileAt(x, y))) {
                    return false;
                }
            }
        }
        for (int i = 0; i < GameWorld.obstacleCount; i++) {
            // The product is negative only when the obstacle's x lies strictly between this actor
            // and the player; shifting each difference right by 8 first keeps the product from
            // overflowing int. An obstacle at exactly either x gives 0 and does not block.
            if (((other = GameWorld.obstacles[i]).state == 0 && (other.posX - this.posX >> 8) * (other.posX - player.posX >> 8) < 0 && GameWorld.abs((other.posY - this.posY)) < 10240)) {
                return false;
            }
        }
        for (int i = 0; i < GameWorld.pushableCount; i++) {
            if (((other = GameWorld.pushables[i]).state == 0 && (other.posX - this.posX >> 8) * (other.posX - player.posX >> 8) < 0 && GameWorld.abs((other.posY - this.posY)) < 10240)) {
                return false;
            }
        }
        for (int i = 0; i < GameWorld.barrierCount; i++) {
            if (((other = GameWorld.barriers[i]).state == 0 && (other.posX - this.posX >> 8) * (other.posX - player.posX >> 8) < 0 && GameWorld.abs((other.posY - this.posY)) < 10240)) {
                return false;
            }
        }
        for (int i = 0; i < GameWorld.blockerCount; i++) {
            if (((other = GameWorld.blockers[i]).state == 0 && (other.posX - this.posX >> 8) * (other.posX - player.posX >> 8) < 0 && GameWorld.abs((other.posY - this.posY)) < 10240)) {
                return false;
            }
        }
        return true;
    }
	private boolean tryEnterSlide() {
        // In script mode the actor always goes straight to state 7 with a one-frame timer.
        if (GameWorld.specialMode) {
            this.state = 7;
            this.subState = 0;
            this.stats[14] = 1;
            return true;
        }
        // The actor must also be at least stats[26] inside both edges of the 45056-wide view.
        if (canStepTo(this.stats[13], false, false, false)
                && this.posX >= -camera.posX + this.stats[26]
                && this.posX <= -camera.posX + 45056 - this.stats[26]) {
            if (this.owner != null && (this.owner.kind == 17420 || this.owner.kind == 17474) && this.cooldown > 0) {
                this.state = 7;
                this.subState = 0;
                this.stats[14] = 1;
                return true;
            }
            this.state = 6;
            spawnAttachments(5);
            updateTargetSlot(this.state);
            return true;
        }
        return false;
    }
	@SuppressWarnings("UnusedAssignment")
    private void updateWalking() {
        if (this.groupId != -2) {
            this.flags &= 0x3FFFFFFF;
        }
        this.stats[13] = this.stats[20];
        if (tryEnterSlide()) {
            return;
        }
        int remaining;
        // Patrol runs between stats[5] on the left and stats[6] on the right. At each end it
        // pauses for stats[7] or stats[8] frames.
        switch (this.subState) {
            case 0:
                if (this.stats[36] == 1) {
                    setState(152);
                } else if (this.stats[36] == 2) {
                    setState(153);
                } else if (this.stats[36] == 3) {
                    setState(154);
                } else if (this.stats[36] == 4) {
                    setState(155);
                } else {
                    setState(0);
                }
                this.flags &= 0xFFFFFFFE;
                remaining = this.stats[14];
                // A negative wait means wait forever, because the return comes before the
                // decrement.
                if (remaining < 0) {
                    return;
                }
                if (--this.stats[14] > 0) {
                    return;
                }
                this.flags |= 1;
                this.subState = 3;
                setState(3);
                break;
            case 1:
                if (this.stats[36] == 1) {
                    setState(152);
                } else if (this.stats[36] == 2) {
                    setState(153);
                } else if (this.stats[36] == 3) {
                    setState(154);
                } else if (this.stats[36] == 4) {
                    setState(155);
                } else {
                    setState(0);
                }
                this.flags |= 1;
                remaining = this.stats[14];
                if (remaining < 0) {
                    return;
                }
                if (--this.stats[14] > 0) {
                    return;
                }
                this.flags &= 0xFFFFFFFE;
                this.subState = 2;
                setState(3);
                break;
            case 2:
                // A turn (action 3) must finish before walking resumes.
                if (this.action != 3 || isAtLastFrame()) {
                    if (this.posX >= this.stats[6]) {
                        this.subState = 0;
                        this.stats[14] = this.stats[8];
                    } else {
                        this.flags &= 0xFFFFFFFE;
                        if (this.stats[12] == 5) {
                            setState(151);
                        } else if (this.stats[12] == 3) {
                            setState(175);
                        } else {
                            setState(2);
                        }
                    }
                }
                break;
            case 3:
                if (this.action != 3 || isAtLastFrame()) {
                    if (this.posX <= this.stats[5]) {
                        this.subState = 1;
                        this.stats[14] = this.stats[7];
                    } else {
                        this.flags |= 1;
                        if (this.stats[12] == 5) {
                            setState(151);
                        } else if (this.stats[12] == 3) {
                            setState(175);
                        } else {
                            setState(2);
                        }
                    }
                }
                break;
            case 4:
                setState(0);
                // If the actor is no longer on the row stored in stats[15], the patrol shrinks to
                // its current x with an endless wait.
                if (this.stats[15] != this.posY) {
                    this.stats[5] = this.posX;
                    this.stats[6] = this.posX;
                    this.stats[7] = -1;
                    this.stats[8] = -1;
                }
                if ((this.flags & 1) == 0) {
                    if (this.posX < this.stats[6]) {
                        this.subState = 2;
                    } else {
                        this.subState = 0;
                        this.stats[14] = this.stats[8];
                    }
                } else if (this.posX > this.stats[5]) {
                    this.subState = 3;
                } else {
                    this.subState = 1;
                    this.stats[14] = this.stats[7];
                }
                break;
        }
    }
	@SuppressWarnings("UnusedAssignment")
    private void updateStanding() {
        this.stats[13] = this.stats[20];
        if ((this.action == 16 || this.action == 9) && !isAtLastFrame()) {
            return;
        }
        if (this.stats[12] == 0 || this.stats[12] == 5) {
            // stats[37] limits this flag-4 animation to once.
            if (hasFlag(4) && this.stats[36] != 0 && this.stats[37] <= 0) {
                this.stats[37]++;
                setState(143);
            } else if (this.action == 143 && isAtLastFrame()) {
                setState(0);
            } else if (this.action != 143) {
                setState(0);
            }
        } else if (this.stats[12] == 1) {
            if (hasFlag(4) && this.stats[36] != 0 && this.stats[37] <= 0) {
                this.stats[37]++;
                setState(145);
            } else if (this.action == 145 && isAtLastFrame()) {
                setState(0);
            } else if (this.action != 145) {
                setState(0);
            }
        } else if (this.stats[12] == 2) {
            if (hasFlag(4) && this.stats[36] != 0 && this.stats[37] <= 0) {
                this.stats[37]++;
                setState(145);
            } else if (this.action == 145 && isAtLastFrame()) {
                setState(0);
            } else if (this.action != 145) {
                setState(0);
            }
        } else if (this.stats[12] == 4) {
            if (hasFlag(4) && this.stats[36] != 0 && this.stats[37] <= 0) {
                this.stats[37]++;
                setState(143);
            } else if (this.action == 143 && isAtLastFrame()) {
                setState(0);
            } else if (this.action != 143) {
                setState(0);
            }
        }
        turnIfBlocked(player);
        // When the timer runs out, the actor attacks (state 7) if the target is reachable, or
        // returns to patrol (state 5, subState 4).
        if (--this.stats[14] <= 0) {
            if (canStepTo(this.stats[13], false, true, false)
                    && this.posX >= -camera.posX + this.stats[26]
                    && this.posX <= -camera.posX + 45056 - this.stats[26]) {
                this.state = 7;
                if (this.stats[12] == 1) {
                    this.subState = 4;
                    this.stats[14] = getDamage();
                } else {
                    this.subState = 0;
                    this.stats[14] = 1;
                }
            } else {
                this.state = 5;
                this.subState = 4;
            }
        }
    }

  /**
   * This returns true whenever the player's action is 46, even when nothing happens because the
   * player is not ahead.
   */
  private boolean applyA4() {
    if (player.action == 46) {
      if (player.isAhead(this)) {
        if (isAhead(player)) {
          if ((GameWorld.stageId == 0) && (GameWorld.difficulty == 0)) {
            setActionWithFlag(59, 2, false);
            GameWorld.killCount++;
            playEffect(24);
          } else {
            applyHit(3, (flags & 1) == 0 ? 1 : 0, 22);
          }
        } else {
          setActionWithFlag(132, 2, true);
          playEffect(-1);
          stats[39] = 1;
          GameWorld.killCount++;
        }

        if (player.canStand(true)) {
          player.setState(53);
          player.flags &= ~0x20000;
        } else {
          player.state = 1;
        }
        player.spawnAttachments(18);

      }
      return true;
    }
    return false;
  }

  /**
   * Facing flips only when the player is not ahead. Clearing 0x20000 makes every new phase start
   * with that flag off.
   */
  private void setPhase(int subState) {
    if (!isAhead(player)) {
      flags ^= 1;
    }
    this.subState = subState;
    flags &= ~0x20000;
  }

  private void updateState6() {
    if ((action == 16) ||
            (action == 9) ||
            (action == 122)) {
      // Actions 16, 9 and 122 must reach their last frame before any AI step runs. applyHit sets
      // 16 or 9 on a plain hit.
      if (!isAtLastFrame()) {
        return;
      }
    }
    // stats[13] is twice stats[20], so a stats[20] of 512 gives a step of 1024.
    stats[13] = stats[20] << 1;
    boolean fall = (flags & 0x20000) != 0;
    // The bonus is paid once. A stats[21] of 5 adds 105, and then the field is cleared.
    if (stats[21] > 0) {
      GameWorld.setTrigger(stats[21] + 100, 1);
      stats[21] = 0;
    }
    if (subState == 0) {
      stats[14]--;
      if (fall) {
        setState(5);
      } else if (stats[12] == 4) {
        setState(140);
      } else if (stats[12] == 5) {
        setState(149);
      } else if (stats[12] == 3) {
        setState(174);
      } else {
        setState(0);
      }
      // outside the visible area (relative to the camera)
      if ((posX < -camera.posX + stats[26]) ||
              (posX > -camera.posX + (45056) -
              stats[26])) {
        // 45056 is 176 whole units, and stats[26] narrows the band on both sides. The state is
        // reset here, but processing continues below.
        state = 6;
        updateTargetSlot(state);
        flags &= ~0x20000;
      }
      if (stats[14] > 0) {
        if (!canStepTo(stats[13], false, true, false)) {
          state = 6;
          updateTargetSlot(state);
          flags &= ~0x20000;
          return;
        }
      } else {
        // stats[17] walks ANIM_TABLE[stats[16]] and wraps by modulo. With a row of length 4, index
        // 3 advances to 0.
        int index = stats[17];
        int attackType;
        // Entry 2 starts a step with flag 0x20000 set and entry 0 starts one with it cleared. Both
        // reload the stats[14] countdown.
        if ((attackType = ANIM_TABLE[stats[16]][index]) == 2) {
          stats[14] = getAttackRange();
          flags |= 0x20000;
          index++;
          index %= ANIM_TABLE[stats[16]].length;
        } else if (attackType == 0) {
          stats[14] = getAttackRange();
          flags &= ~0x20000;
          index++;
          index %= ANIM_TABLE[stats[16]].length;
        } else if (attackType == 1) {
          if (sceneIndex <= 0) {
            if (stats[12] == 3) {
              setPhase(8);
              if (stats[48] == 0) {
                stats[14] = 6;
              } else {
                stats[14] = 3;
              }
              stats[25] = 1;
            } else if (stats[12] == 4) {
              if ((GameWorld.stageId == 11) ||
                      (GameWorld.stageId == 12) ||
                      (GameWorld.stageId == 13)) {
                // r is 1 or 2, so phase 8 is picked about half the time when stats[41] is 0.
                int r = (GameWorld.nextRandom() % 2) + 1;
                if ((GameWorld.abs(player.posX - posX) <= 10240) &&
                        (GameWorld.abs(player.posY - posY) < 10240) &&
                        isAhead(player)) {
                  stats[41] = 0;
                  setPhase(10);
                  stats[14] = 0;
                } else if (((r == 1) &&
                        (stats[41] == 0)) ||
                        (stats[41] == 2)) {
                  stats[41] = 0;
                  setPhase(8);
                  stats[25] = 3;
                } else {
                  if (isBlockedAhead()) {
                    stats[41] = 1;
                    setPhase(2);
                  } else {
                    stats[41] = 0;
                    setPhase(8);
                    stats[25] = 3;
                  }
                }
              } else {
                setPhase(8);
                stats[25] = 3;
              }
            } else if (stats[12] != 2) {
              setPhase(2);
            } else if (stats[12] == 2) {
              if ((GameWorld.abs(player.posX - posX) <= 10240) &&
                      (GameWorld.abs(player.posY - posY) < 10240) &&
                      isAhead(player)) {
                setPhase(10);
                stats[14] = getDamage();
              } else {
                if (isBlockedAhead()) {
                  setPhase(2);
                } else {
                  sceneIndex = 0;
                  stats[41] = 0;
                  subState = 0;
                }
              }
            }
            index++;
            index %= ANIM_TABLE[stats[16]].length;
          } else {
            // The index is left unchanged, so this entry is tried again when the countdown next
            // runs out.
            stats[14] = getAttackRange();
          }
        } else if (attackType == 4) {
          if (sceneIndex <= 0) {
            setPhase(11);
            index++;
            index %= ANIM_TABLE[stats[16]].length;
          } else {
            stats[14] = getAttackRange();
          }
        }
        stats[17] = index;
      }
    }
    switch (subState) {
      case 2: {
        if ((stats[12] != 2) && (stats[12] != 4)) {
          if (stats[12] == 5) {
            setState(150);
          } else {
            setState(14);
          }
        } else {
          setState(94);
        }
        // Spawning is tied to one frame with combo 0: frame 6 when stats[12] is 2 and frame 5 when
        // it is 4.
        if (((stats[12] == 2) &&
                (frameIndex == 6) &&
                (combo == 0)) ||
                ((stats[12] == 4) &&
                (frameIndex == 5) &&
                (combo == 0))) {
          int speed;
          if (stats[12] == 2) {
            // 2048 - 512 gives a horizontal speed of 1536 in 1/256 units. Its sign follows facing
            // bit 0.
            speed = (2048);
            speed -= 512;
          } else {
            if (stats[41] == 1) {
              speed = (2048);
              speed -= 512;
            } else {
              speed = 1024;
            }
          }
          GameScreen projectile;
          // The spawn point is 32 whole units ahead and 41 above posY, mirrored by facing. The
          // projectile copies the facing bit.
          GameWorld.register((projectile =
                  new GameScreen(
                  28,
                  3,
                  (posX >> 8) + ((flags & 1) != 0 ? -32 : 32),
                  (posY >> 8) - 48 + 7,
                  new int[]{(flags & 1) != 0 ? -speed : speed, -1536, 0, 512})));
          projectile.owner = this;
          projectile.flags |=
                  flags & 1;
        } else if ((frameIndex == 1) &&
                (combo == 0) &&
                (stats[12] == 0)) {
          int[] params = {(flags & 1) != 0 ? -2048 : 2048, 0, 0, 0, 0, 0, 0};
          params[4] = 4;
          GameScreen projectile = new GameScreen(
                  7,
                  3,
                  (posX >> 8) + ((flags & 1) != 0 ? -12 : 12),
                  (posY >> 8) - 38 + 7,
                  params);
          projectile.flags |=
                  flags & 1;
          projectile.owner = this;
          projectile.update();
        } else if ((frameIndex == 0) &&
                (combo == 0) &&
                (stats[12] == 5)) {
          int[] params = {(flags & 1) != 0 ? -3072 : 3072, 0, 0, 0, 0, 0, 0};
          params[4] = 2;
          GameScreen projectile = new GameScreen(
                  7,
                  3,
                  (posX >> 8) + ((flags & 1) != 0 ? -12 : 12),
                  (posY >> 8) - 24,
                  params);
          projectile.flags |=
                  flags & 1;
          projectile.owner = this;
          projectile.update();
        }
        if (isAtLastFrame()) {
          stats[14] = -1;
          if (stats[12] != 2) {
            sceneIndex = getAttackRange();
          } else if (stats[12] == 2) {
            // Before the next attack, stats[12] value 2 waits four times getAttackRange(). Value 4
            // waits twice that while it keeps repeating.
            sceneIndex = getAttackRange() << 2;
          }
          if (stats[12] != 4) {
            subState = 0;
          } else if (stats[12] == 4) {
            // For stats[12] value 4, stats[41] counts repeated phase-2 shots up to 2. At 2 the
            // next subState 0 decision forces phase 8 whatever r is.
            if (stats[41] < 2) {
              sceneIndex = getAttackRange() << 1;
              if (isBlockedAhead()) {
                stats[41]++;
                setPhase(2);
              } else {
                stats[41] = 0;
                sceneIndex = getAttackRange();
                subState = 0;
              }
            } else if (stats[41] == 2) {
              sceneIndex = getAttackRange();
              subState = 0;
            }

          }
        }
      }
      break;
      case 3: {
        stats[14]--;
        flags &= ~0x20000;
        if ((action != 139) && (GameWorld.abs(player.posX - posX) > (11264)) &&
                (GameWorld.abs(player.posY - posY) < 10240) && isAhead(player)) {
          setState(138);
        }
        if (isBlockedAhead(
                posX, true)) {
          // When blocked, this restores the position that applyHit stores in stats[1] and stats[2]
          // on death. The mask clears only bit 0x02000000.
          posX = stats[1];
          posY = stats[2];
          flags &= 0xfdffffff;
        }
        if ((GameWorld.abs(player.posX - posX) <= (11264)) &&
                (GameWorld.abs(player.posY - posY) < 10240) && isAhead(player) && ((action == 138) || (action == 137))) {
          setState(139);
        }
        if ((action == 139) &&
                (frameIndex == 3)) {
          player.onHit(15, flags & 1, 2);
          subState = 4;
          stats[14] = getDamage();
        }
        if (stats[14] <= 0) {
          subState = 4;
          stats[14] = getDamage();
        }
      }
      break;
      case 5:
        setState(80);
        if ((frameIndex == 7) &&
                isAhead(player) &&
                (GameWorld.abs(player.posX - posX) < ((12288)))) {
          if (((this == allyPrimary) &&
                  isFloorClear(posX + ((flags & 1) == 0 ? ((12288)) : -((12288))), player.posY)) ||
                  ((this == allySecondary) &&
                  isFloorClear(posX + ((flags & 1) == 0 ? ((12288)) : -((12288))), player.posY))) {
            // Only allyPrimary and allySecondary move the player 48 units to their facing side.
            // Otherwise, or if that floor is not clear, this object moves 48 units behind the
            // player.
            player.posX = posX +
                    ((flags & 1) == 0 ? ((12288)) : -((12288)));
          } else if (isFloorClear(player.posX - ((flags & 1) == 0 ? ((12288)) : -((12288))), posY)) {
            posX = player.posX - ((flags & 1) == 0 ? ((12288)) : -((12288)));
          }
          player.onHit(15, flags & 1, 3);
        }
        if (!isAtLastFrame()) {
          if (!isAhead(player)) {
            subState = 0;
            stats[14] = -1;
          }
        } else {
          stats[14] = -1;
          subState = 0;
        }
        break;

      case 4: {
        if (!GameWorld.skipLandingSnap) {
          snapToGround();
        }
        // 46080 is 180 whole units and is the first probe distance. stats[20] is the second.
        stats[13] = 46080;
        stats[14]--;
        boolean go1 = canStepTo(
                46080, false, false, false);
        boolean go2 = canStepTo(
                stats[20], false, false, false);
        // Walking starts only when the countdown is at 13 or below and nothing blocks the point 16
        // units ahead.
        if (((go1) ||
                (go2))
                && (stats[14] <= 13)
                && !isBlockedAhead(posX + ((flags & 1) == 0 ? ((4096)) : -((4096))), false)) {
          flags &= ~0x20000;
          setState(137);
        } else {
          if (fall) {
            setState(5);
          } else {
            setState(137);
          }
        }
        if (stats[14] <= 0) {
          if (!isBlockedAhead(posX + ((flags & 1) == 0 ? ((4096)) : -((4096))), false)) {
            if (go1) {
              if (!isAhead(player)) {
                turnIfBlocked(player);
              }
              subState = 3;
              stats[14] = getDamage();
            } else if (go2) {
              if (!isAhead(player)) {
                turnIfBlocked(player);
              }
              subState = 3;
              stats[14] = getDamage();
            } else {
              // state becomes 5 while subState stays 4.
              state = 5;
              subState = 4;
            }
          } else {
            if (!isAhead(player)) {
              turnIfBlocked(player);
            }
            stats[14] = getDamage();
          }
        }
      }
      break;

      case 8:
        if (stats[12] != 3) {
          setState(141);
        }
        if (action == 174) {
          setState(176);
        }
        if (action == 176 && isAtLastFrame()) {
          // Each time action 176 ends, stats[48] alternates between following with 178 and with
          // 199.
          if (stats[48] == 0) {
            setState(178);
            stats[48] = 1;
          } else {
            stats[48] = 0;
            setState(199);
          }
        }
        if (action == 178 || action == 199) {
          // A stats[25] of 1 spawns a single object into target. That object is set to state 2
          // when the countdown ends or flag 4 is gone.
          if (stats[25] == 1) {
            stats[25]--;
            int x = posX >> 8;
            int y = posY >> 8;
            int[] d = {0};
            if (action == 178) {
              y += 3;
              d[0] = 1;
            } else {
              y += 12;
              d[0] = 0;
            }
            if ((flags & 1) == 0) {
              x += 120;
            } else {
              x -= 100;
            }
            target = new GameScreen(128, 8, x, y,
                    d);
            target.owner = this;
          }
          stats[14]--;

          if (stats[14] < 0 || !hasFlag(4)) {
            if (target != null) {
              target.state = 2;
            }
            subState = 0;
            stats[14] = 20;
          }
        }
        // Unless stats[12] is 3, each call on frames 0 to 2 fires a shot and uses one of
        // stats[25]. When stats[25] reaches 0, the phase ends.
        if ((stats[12] != 3) && ((frameIndex == 1) || (frameIndex == 0) || (frameIndex == 2))) {
          GameScreen projectile = new GameScreen(
                  17,
                  -1,
                  (posX >> 8) + ((flags & 1) != 0 ? -20 : 20),
                  (posY >> 8) - 38 + 7,
                  new int[]{posY + (7 << 8)});
          projectile.flags |=
                  flags & 1;

          int[] params = {(flags & 1) != 0 ? -2048 : 2048, 0, 0, 0, 0, 0, 0};
          params[4] = 4;
          projectile = new GameScreen(
                  7,
                  3,
                  (posX >> 8) + ((flags & 1) != 0 ? -18 : 18),
                  (posY >> 8) - 38 + 7,
                  params);
          projectile.flags |=
                  flags & 1;
          projectile.owner = this;
          projectile.update();
          stats[25]--;
        }
        if ((stats[12] != 3) && (stats[25] == 0)) {
          subState = 0;
          stats[14] = -1;
        }
        break;
      case 10:
        stats[14]--;
        if (stats[14] <= 0) {
          setState(160);
          if ((action == 160)
                  && (frameIndex == 3)
                  && (combo == 0)) {
            GameWorld.playSound(24);
            if ((GameWorld.abs(player.posX - posX) <= 10240) &&
                    (GameWorld.abs(player.posY - posY) < 10240)) {
              player.onHit(10, (flags & 1) == 0 ? 0 : 1, 2);
              if ((player.state != 11) && (player.state != 19) && (player.state != 12) &&
                      (player.state != 3)) {
                // The player is stepped only when it is not in states 11, 19, 12 or 3.
                stepPlayerIfClear(flags & 1);
              }
            }
          }
        }
        if ((action == 160)
                && isAtLastFrame()) {
          stats[14] = -1;
          if (stats[12] != 4) {
            if (isBlockedAhead()) {
              sceneIndex = getAttackRange();
              setPhase(2);
            } else {
              sceneIndex = 0;
              stats[41] = 0;
              subState = 0;
            }
          } else if (stats[12] == 4) {
            sceneIndex = 0;
            stats[41] = 0;
            subState = 0;
          }
        }
        break;
      case 11:

        if (stats[12] == 5) {
          setState(164);
        } else if (stats[12] == 0) {
          setState(163);
        }
        if (((frameIndex == 1)) &&
                (combo == 0) &&
                (stats[12] == 5)) {
          int[] params = {(flags & 1) != 0 ? -3072 : 3072, 0, 0, 0, 0, 0, 0};
          params[4] = 2;
          GameScreen projectile = new GameScreen(
                  7,
                  3,
                  (posX >> 8) + ((flags & 1) != 0 ? -12 : 12),
                  (posY >> 8) - 12,
                  params);
          projectile.flags |=
                  flags & 1;
          projectile.owner = this;
          projectile.update();
        }
        if ((frameIndex == 1) &&
                (combo == 0) &&
                (stats[12] == 0)) {
          int[] params = {(flags & 1) != 0 ? -2048 : 2048, 0, 0, 0, 0, 0, 0};
          params[4] = 2;
          GameScreen projectile = new GameScreen(
                  7,
                  3,
                  (posX >> 8) + ((flags & 1) != 0 ? -12 : 12),
                  (posY >> 8) - 12,
                  params);
          projectile.flags |=
                  flags & 1;
          projectile.owner = this;
          projectile.update();
        }
        if (isAtLastFrame()) {
          stats[14] = -1;
          sceneIndex = getAttackRange();
          subState = 0;
        }
        break;
      case 12:
        setState(170);
        if (((frameIndex >= 14)) && (frameIndex <= (19))) {
          int[] box = buildBounds();
          // Damage applies only on frames 14 to 19. box[3] is reduced by 40 units before the
          // overlap test.
          box[3] -= 10240;

          if (intersects(box,
                  player.buildBounds())) {
            player.takeDamage(20, flags & 1, 15);
          }
        }
        if (isAtLastFrame()) {
          setState(198);
          state = 4;
        }
        break;
    }
  }

  private void applyHit(int hitAmount, int dir, int attackType) {
    // Objects with no health left, or in state 2, ignore further hits.
    if ((health <= 0) ||
            (state == 2)) {
      return;
    }
    if ((attackType == 15) ||
            (attackType == 14) ||
            (attackType == 18) || (attackType == 22)) {
      // These attack types replace the damage with delayTable[difficulty] and count in stats[38].
      // With cheats[8] equal to 1, each hit counts 2, so the second such hit kills instead of
      // the third.
      hitAmount = delayTable[GameWorld.difficulty];
      if (GameWorld.cheats[8] == 1) {
        stats[38] += 1 * 2;
      } else {
        stats[38] += 1;
      }
      if (stats[38] >= 3) {
        health = 0;
      }
    }
    if ((attackType == 20) ||
            (attackType == 20)) {
      health = 0;
    }
    boolean b = false;
    // While stats[43] is positive, health is untouched. b records whether damage landed, and that
    // gates the stage refresh below.
    if (stats[43] <= 0) {
      health -= hitAmount;
      b = true;
    }
    if (((target) != null) &&
            (target.owner == player) &&
            (target.kind != 28)) {
      GameWorld.hitCount++;
    }
    // A lethal type 14 or 18 hit becomes type 19 one time in three, and only when all these
    // conditions hold.
    if (health <= 0 && (attackType == 14 || attackType == 18) && GameWorld.nextRandom() % 3 == 0 && !GameWorld.specialMode
            && player.stats[5] == 1 && GameWorld.cheats[8] == 1) {
      attackType = 19;
    }
    // bit 0 of flags is the facing direction
    if (((attackType != 5) && (attackType != 7) && (attackType != 4)) &&
            (health <= 0)) {
      // Facing bit 0 is set to the inverse of bit 0 of dir.
      if ((dir & 1) == 0) {
        flags |= 1;
      } else {
        flags &= ~1;
      }
    }
    if (health <= 0) {
      // The death position is saved here. Later, subState 3 restores it when blocked.
      stats[1] = posX;
      stats[2] = posY;
      stats[39] = 0;

      if (attackType == 19) {
        setActionWithFlag(172, 2, false);
        playEffect(-1);
        GameWorld.killCount++;
        player.setAction(15, player.subState);

      } else if (attackType == 22) {
        setActionWithFlag(59, 2, true);

      } else if (attackType == 5) {
        if (dir == (flags & 1)) {
          stats[39] = 1;
          setActionWithFlag(132, 2, true);
        } else {
          setActionWithFlag(59, 2, true);
        }
        playEffect(-1);
      } else if ((attackType == 7) || (attackType == 16)) {
        if (dir == (flags & 1)) {
          stats[39] = 1;
          setActionWithFlag(132, 2, true);
        } else if (player.stats[5] != 8 && (player.stats[5] != 16 || GameWorld.nextRandom() % 2 != 0)) {
          setActionWithFlag(59, 2, true);
        } else {
          setActionWithFlag(196, 2, true);
        }
        playEffect(-1);
      } else if (attackType == 4) {
        if (dir == (flags & 1)) {
          stats[39] = 1;
          setActionWithFlag(132, 2, true);
        } else {
          setActionWithFlag(59, 2, true);
        }
        playEffect(-1);
      } else if ((attackType == 15) ||
              (attackType == 20)) {
        playEffect(24);
        stats[39] = 1;
        if (isAhead(GameWorld.focusObject)) {
          flags ^= 1;
        }
        setActionWithFlag(197, 2, true);
        if (attackType == 20) {
          GameWorld.killCount++;
        }
      } else if ((attackType == 14) ||
              (attackType == 20)) {
        playEffect(24);
        setActionWithFlag(59, 2, false);
        if (attackType == 20) {
          GameWorld.killCount++;
        }
      } else if (attackType == 18) {
        playEffect(24);
        setActionWithFlag(161, 2, false);
      } else if (attackType == 6) {
        setActionWithFlag(50, 2, false);
        playEffect(-1);
      } else if (attackType == 9) {
        playEffect(22);
        setAction(1, 2);
      } else if (attackType == 8) {
        stats[14] = getCooldown();
        state = 12;
        setState(0);
      } else if (attackType == 0) {
        setActionWithFlag(59, 2, false);
        playEffect(-1);
      } else if (attackType == 10) {
        stats[14] = getCooldown();
        state = 12;

        setState(0);
      } else {
        state = 2;
        playEffect(-1);
      }
      // Bit 0x40000000 is set on every lethal hit, whichever branch ran.
      flags |= 0x40000000;

      // When this object dies, owners of kinds 17420, 17421 and 17474 drop their own owner link.
      if (owner != null) {
        if ((owner.kind == 17420) ||
                (owner.kind == 17421) ||
                (owner.kind == 17474)) {
          owner.owner = null;
        }
      }
    } else if (stats[43] <= 0) {
      if (attackType == 5) {
        stats[14] = getCooldown();
        setActionWithFlag(165, 12, true);
      } else if (attackType == 22) {
        setActionWithFlag(136, 12, true);
      } else if (attackType == 15) {
        GameWorld.playSound(24);
        stats[14] =
                getCooldown();
        if (isAhead(GameWorld.focusObject)) {
          flags ^= 1;
        }

        setActionWithFlag(130, 12, true);
      } else if (attackType == 14) {
        if (player.action
                != 50) {
          GameWorld.playSound(24);
        }
        stats[14] = getCooldown();
        if ((player.action == 97) || ((player.action ==
                50) && (player.stats[59] == 53))) {
          setAction(126, 14);
        } else {
          setAction(126, 12);
        }
      } else if (attackType == 18) {
        if (player.action
                != 50) {
          GameWorld.playSound(24);
        }
        stats[14] = getCooldown();
        if (player.stats[59] == 53) {
          setAction(162, 14);
        } else {
          setAction(162, 12);
        }
      } else if (attackType == 10) {
        stats[14] = getCooldown();
        state = 12;
        setState(0);
      } else if (attackType == 8) {
        stats[14] = getCooldown();
        state = 12;
        setState(0);
      } else if (state != 0) {
        if ((flags & 0x20000) == 0) {
          setState(16);
        } else {
          setState(9);
        }
        // A non-lethal plain hit returns to state 6. In state 7, stats[12] value 1 resumes
        // subState 4, and any other value resumes subState 0 with a countdown of 1.
        if (state != 7) {
          state = 6;
          updateTargetSlot(state);
        } else if (stats[12] ==
                1) {
          subState = 4;
          stats[14] =
                  getDamage();
        } else {
          subState = 0;
          stats[14] = 1;
        }
      }

    }
    // below half health the stage value is refreshed
    if (stats[40] != -1) {
      // When stats[40] is -1, getMoveSpeed() serves as the full value. With stats[40] at 100, the
      // refresh fires below 50. A stats[43] of -1 disables it.
      if (((health < (stats[40] >> 1))) && (stats[43] != -1) && b) {
        stats[43] =
                getStageValue();
      }
    } else {
      if (((health < (getMoveSpeed() >> 1))) && (stats[43] != -1) && b) {
        stats[43] =
                getStageValue();
      }

    }
  }

  /**
   * When cooldown is a multiple of 3, sound 29 plays and soundStreak resets. Otherwise fx plays
   * only when non-negative, so -1 just extends the streak.
   */
  private void playEffect(int fx) {
    if ((cooldown % 3) == 0) {
      GameWorld.playSound(29);
      GameWorld.soundStreak = 0;
    } else {
      if (fx >= 0) {
        GameWorld.playSound(fx);
      }
      GameWorld.soundStreak++;
    }

  }


    // 0 = no separation, 1 = push the player away, 2 = move this actor away from the player
    private int chooseMoveMode() {

        // Checks run in order and the first match wins, so moving a test changes which mode
        // applies.
        if (player.state == 2) return 0;
        if (player.state == 26 || player.state == 27 || player.state == 28 || player.state == 29 || player.state == 32) return 2;
        if (player.stats[41] == 1) return 2;
        if (allyPrimary != null && allySecondary != null) {
            if (GameWorld.abs(player.posX - allyPrimary.posX) < 8192 && GameWorld.abs(player.posX - allySecondary.posX) < 8192) return 2;
        }
        if (this.groupId != 0 && (player.state == 11 || player.action == 67)) return 0;
        if (player.state != 11 && player.state != 12 && player.action != 26 && player.action != 20 && player.action != 25 && player.action != 21 && player.action != 67 && player.action != 102 && player.action != 103 && player.action != 104 && player.state != 34) {
            if (player.state == 12) return 0;
            if (player.action != 50 && player.action != 97 && player.action != 96 && player.action != 195) {
                if ((this.kind == 19211 && (this.state == 2 || this.state == 4)) || (this.kind == 92 && (this.state == 7 || this.state == 4 || this.state == 6 || this.state == 3 && this.subState == 4))) return 0;
                // The rules below apply unless slowMotion or GameWorld.screenLocked holds and the
                // player is within 8192 (32 units) of either edge of the 45056-wide view starting
                // at -camera.posX. In that held case, a kind 19211 actor that is not finishing
                // action 8 answers 2, so the actor moves and the player is not pushed.
                if (!slowMotion && !GameWorld.screenLocked || player.posX >= -camera.posX + 8192 && player.posX <= -camera.posX + 45056 - 8192 || this.kind != 19211 || this.state == 8 && !isAtLastFrame()) {
                    if (player.stats[26] == 1 && (this.state == 2 || this.subState == 2)) return 0;
                    if (player.action == 58 || player.action == 24) {
                        if (player.stats[26] == 1) return 2;
                    }
                    if (this.kind == 19211 && this.state == 3 && this.health <= 0) return 0;
                    if (this.kind == 19211 && this.state == 8 && !isAtLastFrame()) return 0;
                    if (this.kind == 92 && this.state == 3 && (this.subState == 2 || this.subState == 3)) return 0;
                    // The default is 1. These player actions answer 2, so the actor moves instead
                    // of the player.
                    return player.action != 32 && player.action != 33 && player.action != 34 && player.action != 27 && player.action != 28 && player.action != 30 && player.action != 24 && player.action != 35 && player.action != 36 && player.action != 37 && player.action != 143 && player.action != 145 && player.action != 146 && player.action != 31 && player.action != 39 && player.action != 148 && player.action != 40 && player.action != 149 ? 1 : 2;
                } else {
                    return 2;
                }
            } else {
                return 0;
            }
        } else {
            return 2;
        }
    }

    /**
     * Fires trigger stats[22] + 100 with stats[42] once, then zeroes stats[22] so repeat calls do
     * nothing. Zero or negative means nothing is pending.
     */
    private void clearPendingEffect() {
        if(this.stats[22] > 0) {
            GameWorld.setTrigger(this.stats[22] + 100, this.stats[42]);
            this.stats[22] = 0;
        }

    }

    /**
     * Only event 6 acts, and only for stats[12] 0 to 5 on levels 0 to 13. Both branches are
     * identical: stats[14] becomes -1 for an owner of kind 17420, 17421 or 17474, otherwise
     * getAttackRange(). Other levels leave stats[14] unchanged. stats[14] is later passed to
     * spawnEffect on death.
     */
    private void updateTargetSlot(int eventId) {
        switch(eventId) {
            case 6:
                switch(this.stats[12]) {
                    case 0:
                    case 5:
                        switch(GameWorld.stageId) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                                if(this.owner != null && (this.owner.kind == 17421 || this.owner.kind == 17420 || this.owner.kind == 17474)) {
                                    this.stats[14] = -1;
                                } else {
                                    this.stats[14] = this.getAttackRange();
                                }
                            // Levels 0 to 13 fall through into this break, and outer cases 0 and 5
                            // fall through into the outer default.
                            default:
                                break;
                        }
                    default:
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        switch(GameWorld.stageId) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                                if(this.owner != null && (this.owner.kind == 17421 || this.owner.kind == 17420 || this.owner.kind == 17474)) {
                                    this.stats[14] = -1;
                                } else {
                                    this.stats[14] = this.getAttackRange();
                                }
                            default:
                                break;
                        }
                }
            default:
        }
    }

    private boolean isBlockedAhead() {
        // The probe sits 32 units ahead in the facing direction and 41 units (48 - 7) above posY,
        // turned back into tile indices. Any tile value other than 8 counts as blocked.
        if(getTileAt((this.posX >> 8) + (int)((this.flags & 1) != 0 ? -32 : 32) << 8 >> 12, (this.posY >> 8) - 48 + 7 << 8 >> 12) != 8) {
            return true;
        }
        return false;
    }

    /**
     * Snaps posX to a tile boundary when the probed tile one row up has value 8. Walking probes
     * the facing side, action 18 probes the opposite side, and actions 134/62 probe two tiles
     * away. Example: posX 0x5A00 is tile 5 and becomes 0x5000 or 0x6000.
     */
    private void snapToTileEdge() {
        int tileX = this.posX >> 12;
        int tileY = this.posY >> 12;
        if(this.action != 18 && this.action != 134 && this.action != 62 && (this.flags & 1) == 0 && getTileAt(tileX + 1, tileY - 1) == 8) {
            this.posX = tileX << 12;
        }

        if(this.action != 18 && this.action != 134 && this.action != 62 && (this.flags & 1) != 0 && getTileAt(tileX - 1, tileY - 1) == 8) {
            this.posX = tileX + 1 << 12;
        }

        if(this.action == 18 && (this.flags & 1) != 0 && getTileAt(tileX + 2, tileY - 1) == 8) {
            this.posX = tileX << 12;
        }

        if(this.action == 18 && (this.flags & 1) == 0 && getTileAt(tileX - 1, tileY - 1) == 8) {
            this.posX = tileX + 1 << 12;
        }

        if((this.action == 134 || this.action == 62) && (this.flags & 1) != 0 && getTileAt(tileX - 2, tileY - 1) == 8) {
            this.posX = tileX + 1 << 12;
        }

        if((this.action == 134 || this.action == 62) && (this.flags & 1) == 0 && getTileAt(tileX + 2, tileY - 1) == 8) {
            this.posX = tileX << 12;
        }

    }

    private void updateAi3() {

        // phase is 2 while the player is in state 11, otherwise 1.
        this.phase = player.state == 11 ? 2 : 1;

        this.snapToTileEdge();
        // Boss zones are checked in whole units (pos >> 8): level 2 at x ≥ 1127 and y ≥ 448, level
        // 5 at x ≥ 2795, and level 12 at x ≥ 1151 and y ≤ 210. Entry raises stats[24] to at least
        // stats[32] and never lowers it.
        if(GameWorld.bossActive == 0 && this.state != 7 && this.stats[9] == 1) {
            if(GameWorld.stageId == 2 && player.posX >> 8 >= 1127 && player.posY >> 8 >= 448) {
                GameWorld.bossActive = 1;
                if(this.stats[24] < this.stats[32]) {
                    this.stats[24] = this.stats[32];
                }
            } else if(GameWorld.stageId == 5 && player.posX >> 8 >= 2795) {
                GameWorld.bossActive = 1;
                if(this.stats[24] < this.stats[32]) {
                    this.stats[24] = this.stats[32];
                }
            } else if(GameWorld.stageId == 12 && player.posX >> 8 >= 1151 && player.posY >> 8 <= 210) {
                GameWorld.bossActive = 1;
                if(this.stats[24] < this.stats[32]) {
                    this.stats[24] = this.stats[32];
                }
            }
        }

        this.snapToGround();
        int moveMode = this.chooseMoveMode();
        if(moveMode != 0) {
            int distY = player.posY - this.posY;
            boolean inContact = false;
            // Contact means less than 10240 (40 units) apart vertically and less than 8192 (32
            // units) horizontally. That is the same 32 units the push restores, so one push ends
            // contact.
            if(GameWorld.abs(distY) < 10240 && GameWorld.abs(this.posX - player.posX) < 8192) {
                inContact = true;
            }

            if(inContact) {
                int savedX;
                int offset;
                int tileX;
                int tileY;
                if(moveMode == 1) {
                    savedX = player.posX;
                    offset = 8192;
                    // The player keeps the side it is already on. On an exact tie it is placed 32
                    // units to the right.
                    if(player.posX < this.posX) {
                        offset = -8192;
                    }

                    player.posX = this.posX + offset;
                    tileX = player.posX + 2048 >> 12;
                    tileY = player.posY >> 12;
                    // The 2048 (half tile) bias rounds the landing point to the nearest tile edge.
                    // If either tile under that edge is not blocking, the player stands over a
                    // gap.
                    if(!isBlockingTile(getTileAt(tileX - 1, tileY + 1)) || !isBlockingTile(getTileAt(tileX, tileY + 1))) {
                        int fallTiles;
                        // The drop is measured from player.stats[3] in whole tiles, and more
                        // than 9 tiles kills. A difference of 40960 gives 10 and kills; 36864
                        // gives 9 and only falls.
                        if((fallTiles = player.posY - player.stats[3] >> 12) > 9) {
                            player.health = 0;
                            GameWorld.redrawFlags = GameWorld.redrawFlags | '\uffff' << 16;
                            player.setState(51);
                            // state is written after setState(51), so it ends at 2 whatever
                            // setState set. chooseMoveMode answers 0 for a player in state 2, so
                            // no further separation moves the body.
                            player.state = 2;
                        } else if(!isPortalTile(getTileAt(tileX - 1, tileY + 1)) && !isPortalTile(getTileAt(tileX, tileY + 1))) {
                            player.setAction(39, 1);
                        }
                    }

                    // The pushed position is reverted if the player cannot stand there, but the
                    // fall or death decided above is kept.
                    if(!player.canStand(true)) {
                        player.posX = savedX;
                    }
                } else if(moveMode == 2) {
                    savedX = this.posX;
                    offset = 8192;
                    // The actor goes to the far side of the player. On an exact tie it lands 32
                    // units to the right of the player.
                    if(player.posX > this.posX) {
                        offset = -8192;
                    }

                    this.posX = player.posX + offset;
                    if(!this.canStand(true)) {
                        this.posX = savedX;
                    }

                    // After the move, both tiles under the new spot must block, so the actor is
                    // never left over a gap. Otherwise it goes back and bit 25 of the player's
                    // flags is cleared.
                    boolean p1 = isBlockingTile(getTileAt(this.posX + 2048 >> 12, (this.posY >> 12) + 1));
                    boolean p2 = isBlockingTile(getTileAt((this.posX + 2048 >> 12) - 1, (this.posY >> 12) + 1));
                    if(!p1 || !p2) {
                        this.posX = savedX;
                        // -33554433 is ~(1 << 25), which clears bit 25 only.
                        player.flags &= -33554433;
                    }
                } else if(moveMode == 3) {
                    player.flags &= -33554433;
                    this.flags &= -33554433;
                }
            }
        }

        // States 1 to 6 run only when stats[9] is 0, or when the boss fight is on and stats[45] is
        // 1. An actor with stats[9] at 1 stands still until then. State 7 runs regardless.
        switch(this.state) {
            case 1:
                if(GameWorld.bossActive != 1 || this.stats[45] != 1) {
                    if(this.stats[9] == 0) {
                        this.updateIdleState2();
                    }
                    break;
                }

                this.updateIdleState2();
                break;
            case 2:
                if(GameWorld.bossActive != 1 || this.stats[45] != 1) {
                    if(this.stats[9] == 0) {
                        this.updateReturnState();
                    }
                    break;
                }

                this.updateReturnState();
                break;
            case 3:
                if(GameWorld.bossActive != 1 || this.stats[45] != 1) {
                    if(this.stats[9] == 0) {
                        this.updateChaseState();
                    }
                    break;
                }

                this.updateChaseState();
                break;
            case 4:
                if(GameWorld.bossActive != 1 || this.stats[45] != 1) {
                    if(this.stats[9] == 0) {
                        this.updateSummonState();
                    }
                    break;
                }

                this.updateSummonState();
                break;
            case 5:
                if(GameWorld.bossActive != 1 || this.stats[45] != 1) {
                    if(this.stats[9] == 0) {
                        this.updateHideState();
                    }
                    break;
                }

                this.updateHideState();
                break;
            case 6:
                if(GameWorld.bossActive != 1 || this.stats[45] != 1) {
                    if(this.stats[9] == 0) {
                        this.updateStunState();
                    }
                    break;
                }

                this.updateStunState();
                break;
            case 7:
                this.updateAttackState();
                break;
            default:
        }

    }

    /**
     * Patrols between stats[4] (left end) and stats[5] (right end). subState 2 walks right, 0
     * waits at the right end for stats[7] ticks, 3 walks left, and 1 waits at the left end for
     * stats[6] ticks. subState 4 re-picks from facing and position. A negative wait never expires.
     */
    private void updateIdleState2() {
        if(this.stats[27] == 1) {
            this.stats[27] = 0;
        }

        if(this.stats[26] == 1) {
            this.stats[26] = 0;
        }

        // stats[10] is the reach that canStepTo tests. It is reset from stats[11] every tick in
        // states 1 to 3.
        this.stats[10] = this.stats[11];
        if(this.tryStartChase()) {
        } else {
            switch(this.subState) {
                case 0:
                    this.setState(0);
                    // -2 is ~1, which clears bit 0 so the actor faces positive x.
                    this.flags &= -2;
                    if(this.stats[17] < 0) {
                    } else {
                        --this.stats[17];
                        if(this.stats[17] > 0) {
                        } else {
                            this.flags |= 1;
                            this.subState = 3;
                            this.setState(3);
                        }
                    }
                    break;
                case 1:
                    this.setState(0);
                    this.flags |= 1;
                    if(this.stats[17] < 0) {
                    } else {
                        --this.stats[17];
                        if(this.stats[17] > 0) {
                        } else {
                            this.flags &= -2;
                            this.subState = 2;
                            this.setState(3);
                        }
                    }
                    break;
                case 2:
                    // A running action 3 finishes before walking resumes.
                    if(this.action == 3 && !this.isAtLastFrame()) {
                    } else {
                        if(this.posX >= this.stats[5]) {
                            this.posX = this.stats[5];
                            this.subState = 0;
                            this.stats[17] = this.stats[7];
                        } else {
                            this.flags &= -2;
                            this.setState(127);
                        }
                    }
                    break;
                case 3:
                    if(this.action == 3 && !this.isAtLastFrame()) {
                    } else {
                        if(this.posX <= this.stats[4]) {
                            this.posX = this.stats[4];
                            this.subState = 1;
                            this.stats[17] = this.stats[6];
                        } else {
                            this.flags |= 1;
                            this.setState(127);
                        }
                    }
                    break;
                case 4:
                    this.setState(0);
                    // Off the row recorded in stats[19], the patrol range collapses to the current
                    // x with endless waits, so the actor stands and no longer turns.
                    if(this.stats[19] != this.posY) {
                        this.stats[4] = this.posX;
                        this.stats[5] = this.posX;
                        this.stats[6] = -1;
                        this.stats[7] = -1;
                    }

                    if((this.flags & 1) == 0) {
                        if(this.posX < this.stats[5]) {
                            this.subState = 2;
                        } else {
                            this.subState = 0;
                            this.stats[17] = this.stats[7];
                        }
                    } else if(this.posX > this.stats[4]) {
                        this.subState = 3;
                    } else {
                        this.subState = 1;
                        this.stats[17] = this.stats[6];
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * The chase starts only when canStepTo passes and the actor is inside the view, inset by
     * stats[12] on both sides. stats[17] = 3 is the pause counted by updateReturnState.
     */
    private boolean tryStartChase() {
        if(this.canStepTo(this.stats[10], true, false, false) && this.posX >= -camera.posX + this.stats[12] && this.posX <= -camera.posX + 45056 - this.stats[12]) {
            this.state = 2;
            if(this.stats[9] != 1) {
                this.spawnAttachments(5);
            }

            this.stats[17] = 3;
            return true;
        } else {
            return false;
        }
    }

    /**
     * State 2 pauses for stats[17] ticks. Then the same reach and view test chooses between chase
     * (state 3) and patrol re-entry (subState 4).
     */
    private void updateReturnState() {
        this.stats[10] = this.stats[11];
        this.setState(0);
        turnIfBlocked(player);
        --this.stats[17];
        if(this.stats[17] <= 0) {
            if(!this.canStepTo(this.stats[10], true, false, false) || this.posX < -camera.posX + this.stats[12] || this.posX > -camera.posX + 45056 - this.stats[12]) {
                this.state = 1;
                this.subState = 4;
                return;
            }

            this.state = 3;
            this.subState = 0;
            this.stats[17] = 1;
        }

    }

    private void updateChaseState() {
        this.stats[10] = this.stats[11];
        if(this.subState == 0) {
            if(this.action == 116 && this.isAtLastFrame()) {
                this.setState(114);
            } else if(this.action == 114 && this.isAtLastFrame()) {
                this.setState(0);
            }

            // The decision runs when stats[17] runs out and the player's health is not negative.
            // Either stats[26] or stats[27] set skips the reach and view test. stats[39] counts
            // shots: under 2 fires again; at 2 a boss charges and any other actor may slam.
            --this.stats[17];
            if(this.stats[17] <= 0 && player.health >= 0) {
                if(this.canStepTo(this.stats[10], true, false, false) && this.posX >= -camera.posX + this.stats[12] && this.posX <= -camera.posX + 45056 - this.stats[12] || this.stats[26] != 0 || this.stats[27] != 0) {
                    if(this.stats[26] == 0 && this.stats[27] == 0) {
                        if(this.stats[39] < 2) {
                            this.stats[17] = 1;
                            this.subState = 1;
                        } else {
                            if(this.stats[9] == 1) {
                                this.stats[39] = 0;
                                this.stats[27] = 1;
                                turnIfBlocked(player);
                                this.setState(117);
                                this.stats[17] = 4;
                                this.subState = 2;
                            } else if(this.stats[9] == 0) {
                                // A slam needs the actor inside stats[43]..stats[44], or outside
                                // it but facing back toward it. The player must also be within the
                                // patrol range and more than 12800 (50 units) away. Otherwise the
                                // shot count resets and the actor fires again.
                                if((this.posX <= this.stats[44] && this.posX >= this.stats[43] || this.posX > this.stats[44] && (this.flags & 1) != 0 || this.posX < this.stats[43] && (this.flags & 1) == 0) && player.posX <= this.stats[5] && player.posX >= this.stats[4] && GameWorld.abs(player.posX - this.posX) > 12800) {
                                    this.stats[41] = 0;
                                    this.stats[39] = 0;
                                    this.stats[27] = 1;
                                    this.subState = 4;
                                    this.stats[17] = 0;
                                } else {
                                    this.stats[41] = 0;
                                    this.stats[39] = 0;
                                    this.stats[17] = 1;
                                    this.subState = 1;
                                }
                            }
                        }
                    } else if(this.stats[26] == 1) {
                        turnIfBlocked(player);
                        this.setState(128);
                        this.stats[17] = 4;
                        this.subState = 3;
                    } else if(this.stats[27] == 1) {
                        if(this.stats[9] == 1) {
                            turnIfBlocked(player);
                            this.setState(117);
                            this.stats[17] = 4;
                            this.subState = 2;
                        } else if((this.posX <= this.stats[44] && this.posX >= this.stats[43] || this.posX > this.stats[44] && (this.flags & 1) != 0 || this.posX < this.stats[43] && (this.flags & 1) == 0) && player.posX <= this.stats[5] && player.posX >= this.stats[4] && GameWorld.abs(player.posX - this.posX) > 12800) {
                            this.stats[41] = 0;
                            this.stats[39] = 0;
                            this.stats[27] = 1;
                            this.subState = 4;
                            this.stats[17] = 0;
                        } else {
                            this.stats[41] = 0;
                            this.stats[39] = 0;
                            this.stats[17] = 1;
                            this.subState = 1;
                        }
                    }
                } else {
                    this.state = 1;
                    this.subState = 4;
                    this.stats[39] = 0;
                    return;
                }

                // Facing toward the player is set after the subState is chosen. The early return
                // above leaves facing unchanged.
                if(player.posX < this.posX) {
                    if((this.flags & 1) == 0) {
                        this.flags |= 1;
                    }
                } else if((this.flags & 1) != 0) {
                    this.flags &= -2;
                }
            }
        }

        switch(this.subState) {
            case 0:
            default:
                break;
            case 1:
                if(this.action != 18) {
                    this.setState(16);
                }

                if(player.action == 46 && this.stats[9] == 0 && intersects(player.buildBounds(), this.buildBounds()) && this.action != 18) {
                    this.setState(18);
                }

                // During action 18, a non-boss that has crossed a patrol end is clamped to it and
                // switches to the 128 attack.
                if(this.action == 18 && this.stats[9] == 0) {
                    if(this.posX < this.stats[4]) {
                        this.posX = this.stats[4];
                        turnIfBlocked(player);
                        this.setState(128);
                        this.stats[17] = 4;
                        this.subState = 3;
                        return;
                    }

                    if(this.posX > this.stats[5]) {
                        this.posX = this.stats[5];
                        turnIfBlocked(player);
                        this.setState(128);
                        this.stats[17] = 4;
                        this.subState = 3;
                        return;
                    }
                }

                // The shot leaves at frame 3 of action 16, placed 25 units ahead and 30 above in
                // whole units, and takes this actor's facing. It also counts toward stats[39].
                if(this.action == 16 && this.frameIndex == 3) {
                    ++this.stats[39];
                    this.spawnAttachments(0);
                    GameWorld.shakeScreen(8, 8);
                    int emptyLength = 0;
                    int spawnY = this.posY >> 8;
                    int spawnX = this.posX >> 8;
                    spawnY -= 30;
                    if((this.flags & 1) == 0) {
                        spawnX += 25;
                    } else {
                        spawnX -= 25;
                    }

                    int[] emptyArray = new int[emptyLength];

                    GameScreen projectile;
                    (projectile = new GameScreen(87, 7, spawnX, spawnY, emptyArray)).owner = this;
                    if((this.flags & 1) != 0) {
                        projectile.flags |= 1;
                    } else {
                        projectile.flags &= -2;
                    }
                }

                // Whatever action is running, its last frame ends the shot phase and sets a
                // 24-tick wait.
                if(this.isAtLastFrame()) {
                    this.setState(116);
                    this.subState = 0;
                    this.stats[17] = 24;
                }
                break;
            case 2:
                // stats[27] is zeroed when the charge starts and then serves as a once-per-charge
                // hit latch.
                if(this.action == 117 && this.isAtLastFrame()) {
                    this.setState(118);
                    this.stats[27] = 0;
                }

                if(this.action == 118) {
                    if((this.flags & 1) == 0) {
                        // The charge moves 4096 (one tile) per tick and stops at the patrol end it
                        // faces.
                        this.posX += 4096;
                        if(this.posX >= this.stats[5]) {
                            this.posX = this.stats[5];
                            this.setState(119);
                        }
                    } else {
                        this.posX -= 4096;
                        if(this.posX <= this.stats[4]) {
                            this.posX = this.stats[4];
                            this.setState(119);
                        }
                    }

                    this.bounds = this.buildBounds();
                    // While charging, bounds[1] grows by 2560 (10 units). The box is kept in
                    // this.bounds, which subState 3 reads again.
                    this.bounds[1] += 2560;
                    if(intersects(this.bounds, player.buildBounds()) && this.stats[27] == 0) {
                        ++this.stats[27];
                        // -131073 is ~(1 << 17), which clears bit 17 only.
                        if((player.flags & 131072) != 0) {
                            player.flags &= -131073;
                        }

                        // The player is turned to face this actor.
                        if(player.posX > this.posX) {
                            if((player.flags & 1) == 0) {
                                player.flags |= 1;
                            }
                        } else if((player.flags & 1) != 0) {
                            player.flags &= -2;
                        }

                        // Only a boss charge hurts. The player is forced into state 33 unless in
                        // state 11 or 19 or action 67, but onHit is sent in every case.
                        // The direction argument is 0 when this actor faces positive x, otherwise
                        // 1.
                        if(this.stats[9] == 1) {
                            if(player.state != 11 && player.state != 19 && player.action != 67) {
                                player.state = 33;
                                player.setState(179);
                            }

                            player.onHit(this.stats[22], (this.flags & 1) == 0 ? 0 : 1, 5);
                        }

                        this.setState(119);
                    }
                }

                if(this.action == 119 && this.isAtLastFrame()) {
                    this.stats[27] = 0;
                    this.stats[26] = 0;
                    this.setState(114);
                    this.subState = 0;
                    this.stats[17] = 24;
                    turnIfBlocked(player);
                }
                break;
            case 3:
                if(this.action == 128 && this.frameIndex == 2 && intersects(this.bounds, player.buildBounds())) {
                    player.state = 33;
                    player.setState(179);
                    player.onHit(this.stats[22], (this.flags & 1) == 0 ? 0 : 1, 5);
                }

                if(this.action == 128 && this.isAtLastFrame()) {
                    this.stats[27] = 0;
                    this.stats[26] = 0;
                    this.setState(114);
                    this.subState = 0;
                    this.stats[17] = 24;
                    turnIfBlocked(player);
                }
                break;
            case 4:
                if(this.posX > this.stats[5]) {
                    this.posX = this.stats[5];
                }

                if(this.posX < this.stats[4]) {
                    this.posX = this.stats[4];
                }

                if(this.action != 136) {
                    turnIfBlocked(player);
                    this.setState(136);
                }

                if(this.action == 136 && this.frameIndex == 14) {
                    GameWorld.shakeScreen(8, 8);
                    this.spawnAttachments(14);
                    this.spawnAttachments(15);
                    // Frame 14 hits a player within 22 units across and 44 up or down. Frame 9
                    // hits on box overlap and skips a player already in state 33.
                    if(GameWorld.abs(this.posX - player.posX) >> 8 <= 22 && GameWorld.abs(this.posY - player.posY) >> 8 <= 44 && player.state != 8) {
                        if(player.state != 11 && player.state != 19 && player.action != 67) {
                            player.state = 33;
                            player.setState(179);
                        }

                        player.onHit(this.stats[22], (this.flags & 1) == 0 ? 0 : 1, 5);
                    }
                }

                if(this.action == 136 && this.frameIndex == 9 && intersects(this.buildBounds(), player.buildBounds()) && player.state != 8 && player.state != 33) {
                    if(player.state != 11 && player.state != 19 && player.action != 67) {
                        player.state = 33;
                        player.setState(179);
                    }

                    player.onHit(this.stats[22], (this.flags & 1) == 0 ? 0 : 1, 5);
                }

                if(this.action == 136 && this.isAtLastFrame()) {
                    this.stats[41] = 0;
                    this.stats[27] = 0;
                    this.stats[26] = 0;
                    this.state = 2;
                    this.stats[17] = 6;
                    turnIfBlocked(player);
                }
        }

    }

    /**
     * State 7 is entered from applyDamage when stats[24] reaches 0, with stats[17] reset so it
     * counts ticks here.
     */
    private void updateAttackState() {
        if(this.stats[29] == 1) {
            GameWorld.setTrigger(this.stats[28], 0);
            this.stats[29] = 0;
        }

        if(this.stats[9] == 1) {
            int index;
            // This runs only until action 62 is set. Every kind 19211 is zeroed and kinds 17420,
            // 17421 and 17474 are removed. The loop below zeroes kind 19211 again on every tick.
            if(this.action != 62) {
                for(index = 0; index < GameWorld.entityCount; ++index) {
                    GameScreen entity;
                    if((entity = GameWorld.entities[index]).kind == 19211) {
                        entity.state = 2;
                        entity.stats[29] = 0;
                        entity.health = 0;
                    } else if(entity.kind == 17420 || entity.kind == 17421 || entity.kind == 17474) {
                        GameWorld.removeEntity(entity);
                    }
                }
            }

            this.setState(62);

            for(index = 0; index < GameWorld.entityCount; ++index) {
                GameScreen entity;
                if((entity = GameWorld.entities[index]).kind == 19211) {
                    entity.state = 2;
                    entity.stats[29] = 0;
                    entity.health = 0;
                }
            }
        } else {
            this.setState(134);
        }

        if((this.action == 62 || this.action == 134) && this.frameIndex == 0) {
            this.spawnAttachments(1);
            this.spawnEffect(this.stats[14], this.stats[46]);
            player.stats[25] = 0;
        }

        ++this.stats[17];
        // A boss stays in the world after action 62, while any other actor is removed after action
        // 134.
        if(this.action == 62 && this.isAtLastFrame()) {
            GameWorld.bossActive = 0;
        }

        if(this.action == 134 && this.isAtLastFrame()) {
            GameWorld.bossActive = 0;
            GameWorld.removeEntity(this);
        }
    }

    private void updateStunState() {
        // Action 120 or 129 is picked at random, and a running one is never replaced. stats[17] =
        // 0 makes the chase decide on the next tick.
        if(GameWorld.nextRandom() % 2 == 0 && this.action != 120 && this.action != 129) {
            this.setState(120);
        } else if(this.action != 120 && this.action != 129) {
            this.setState(129);
        }

        if((this.action == 120 || this.action == 129) && this.isAtLastFrame()) {
            this.setState(114);
            this.state = 3;
            this.subState = 0;
            if(this.stats[27] == 0 && this.stats[26] == 0) {
                this.stats[17] = 0;
            } else {
                this.stats[17] = 0;
            }
        }

    }

    private void updateSummonState() {
        // stats[29] latches the summon. Group stats[28] is placed 15360 (60 units) above this
        // actor and its trigger is set once. stats[28] = 0 means there is no group.
        // updateAttackState and updateHideState switch the trigger off.
        if(this.stats[29] == 0 && this.stats[28] != 0) {
            for(int index = 0; index < GameWorld.entityCount; ++index) {
                GameScreen entity;
                if((entity = GameWorld.entities[index]).groupId == this.stats[28]) {
                    entity.posX = this.posX;
                    entity.posY = this.posY - 15360;
                }
            }

            GameWorld.setTrigger(this.stats[28], 1);
            this.stats[29] = 1;
        }

        // stats[30] delays action 115. After that, stats[17] must also run out and 115 must finish
        // before the actor returns to state 2.
        --this.stats[30];
        if(this.stats[30] <= 0) {
            this.setState(115);
            --this.stats[17];
            if(this.stats[17] <= 0 && this.action == 115 && this.isAtLastFrame()) {
                GameWorld.setTrigger(this.stats[28], 0);
                this.stats[29] = 0;
                this.state = 2;
                this.stats[17] = 3;
            }
        }

    }

    private void updateHideState() {
        if(this.stats[29] == 1) {
            GameWorld.setTrigger(this.stats[28], 0);
            this.stats[29] = 0;
        }

        turnIfBlocked(player);
        this.setState(18);
        if(this.posX <= this.stats[4]) {
            this.posX = this.stats[4];
        } else if(this.posX >= this.stats[5]) {
            this.posX = this.stats[5];
        }

        // With stats[26] clear, the actor sets stats[27], which forces the special move at the
        // next chase decision. With stats[26] set, it resumes the chase at once.
        if(this.action == 18 && this.isAtLastFrame()) {
            if(this.stats[26] != 1) {
                this.stats[27] = 1;
                this.state = 2;
                this.stats[17] = 3;
            } else {
                this.updateLifeTimer();
                this.setState(114);
                this.state = 3;
                this.subState = 0;
            }

        }
    }

    /**
     * A boss loses exactly 1 from stats[24] per hit whatever damage is, and hides (state 5) while
     * any remains. Other actors lose damage and set stats[27], but keep their current state until
     * stats[24] reaches 0. GameWorld.hitCount grows on every call.
     */
    private void applyDamage(int damage) {
        if(this.stats[9] == 1) {
            ++GameWorld.hitCount;
            --this.stats[24];
            if(this.stats[24] > 0) {
                this.state = 5;
                return;
            }

            if(this.stats[24] <= 0) {
                this.state = 7;
                this.stats[17] = 0;
                return;
            }
        } else {
            this.stats[24] -= damage;
            this.stats[27] = 1;
            ++GameWorld.hitCount;
            if(this.stats[24] <= 0) {
                this.state = 7;
                this.stats[17] = 0;
            }
        }

    }

    private void updateLifeTimer() {
        stats[24]--;
        if (stats[24] <= 0) {
            this.state = 7;
            stats[17] = 0;
        }
    }

    private void updateBehavior3() {
        // 5 * 1024 is a 20 px reach.
        blockObject(player, 5 * 1024);
        stats[42]++;
        // The check runs only once every 85 ticks, and never while attacking, moving to a target,
        // dying or dead.
        if (stats[42] > 84 && this.state != 3 && this.state != 8 && this.state != 9 && this.state != 7) {
            stats[42] = 0;
            int roll = GameWorld.nextRandom() % 10 + 1;
            // The division comes first, so the 40% threshold is rounded down: with a maximum of
            // 250 it is 2 * 40 = 80, not 100.
            if (stats[24] >= (stats[32] / 100) * 40) {
                // Above the threshold half the rolls (6..10) start an attack; below it eight in
                // ten (3..10) do.
                if (roll > 5) {
                    this.state = 3;
                    subState = 3;
                    this.setState(7);
                }
            } else if (roll > 2) {
                this.state = 3;
                subState = 3;
                this.setState(7);
            }
        }
        // hit flash: alternate the sprite tint for a few frames
        if (stats[38] > 0) {
            if (stats[38] % 2 == 0) {
                if (action != 12)
                    sprite.currentPalette = 1;
                else
                    sprite.currentPalette = 2;
            } else {
                sprite.currentPalette = 0;
            }
            stats[38]++;
            if (stats[38] >= 15) {
                sprite.currentPalette = 0;
                stats[38] = 0;
            }
        }
        // the fight starts once the player enters the trigger area of the stage
        if (GameWorld.bossActive == 0 && this.state != 7 && (GameWorld.stageId == 8 && player.posX >> 8 >= 1760 && player.posX >> 8 <= 1876 && player.posY >> 8 >= 208 && player.posY >> 8 <= 286 || GameWorld.stageId == 13 && player.posX >> 8 >= 360 && player.posX >> 8 <= 418 && player.posY >> 8 >= 258 && player.posY >> 8 <= 336)) {
            GameWorld.bossActive = 1;
            // Entering the fight restores full health and resets the special-hit count in
            // stats[41].
            if (stats[24] < stats[32]) {
                stats[24] = stats[32];
                stats[41] = 0;
            }
        }
        if (GameWorld.bossActive == 1)
            alertHero();
        switch (this.state) {
            case 1:
                if (GameWorld.bossActive == 1)
                    updatePatrol2();
                break;

            case 3:
                if (GameWorld.bossActive == 1)
                    updateAttack();
                break;

            // This branch runs every tick while dead, so on stage 8 the body rises another 6 px
            // each tick.
            case 7:
                stats[17]--;
                setState(11);
                if (GameWorld.stageId == 8)
                    posY -= 1024 + 512;
                if (GameWorld.stageId == 13) {
                    spawnDrop();
                    // The fall speed is computed once, while stats[34] is zero, and cleared on
                    // landing so it can be computed again later.
                    if (stats[34] == 0 && stats[19] + stats[35] > posY)
                        stats[34] = (posY + stats[35]) / 10;
                    if (posY != stats[19] + stats[35]) {
                        posY += stats[34];
                        if (stats[34] > 0 && posY > stats[19] + stats[35]) {
                            posY = stats[19] + stats[35];
                            stats[34] = 0;
                        }
                    }
                }
                // Dependent objects are reset or removed each tick while dead.
                for (int n = 0; n < GameWorld.entityCount; n++) {
                    GameScreen obj;
                    if ((obj = GameWorld.entities[n]).kind == 19211) {
                        obj.state = 2;
                        obj.stats[29] = 0;
                        obj.health = 0;
                    } else if (obj.kind == 17420 || obj.kind == 17421 || obj.kind == 17474)
                        GameWorld.removeEntity(obj);
                }
                // Clears the event flag set by applyDamage2, only if it was set.
                if (stats[29] == 1) {
                    GameWorld.setTrigger(stats[28], 0);
                    stats[29] = 0;
                }
                break;

            case 8:
                if (GameWorld.bossActive == 1)
                    updateMoveToTarget();
                break;

            case 9:
                if (GameWorld.bossActive == 1)
                    updateDying();
                break;
        }
    }

    private boolean checkChaseStart() {
        // Starts the chase only within 20 px horizontally and less than stats[31] vertically.
        if (GameWorld.abs(posX - player.posX) <= 5 * 1024 && GameWorld.abs(posY - player.posY) < stats[31] && GameWorld.bossActive == 1) {
            this.state = 3;
            subState = 1;
            stats[17] = 12;
            return true;
        } else {
            return false;
        }
    }

    private boolean checkRetreatStart() {
        // A stats[31] of zero turns this check off.
        if (GameWorld.abs(posY - player.posY) > stats[31] && stats[31] != 0 && GameWorld.bossActive == 1) {
            this.state = 3;
            subState = 2;
            stats[17] = 24;
            return true;
        } else {
            return false;
        }
    }

    private void updatePatrol2() {
        checkChaseStart();
        // stats[36] is checked only when it equals exactly 120, so the retreat check fires once
        // until updateAttack case 4 resets the counter.
        stats[36]++;
        if (stats[36] == 120)
            checkRetreatStart();
        // Sub-states 0 and 1 wait at the right and left bounds, 2 and 3 walk right and left, and 4
        // picks a direction from the facing bit in flags.
        switch (subState) {
            case 0:
                if (action == 2 && isAtLastFrame())
                    setState(3);
                if (action == 3 && isAtLastFrame())
                    setState(0);
                flags &= ~1;
                if (stats[17] <= 0) {
                    flags |= 1;
                    subState = 3;
                    setState(1);
                    stats[34] = 5 * 256;
                    return;
                }
                stats[17]--;
                if (stats[17] > 0)
                    return;
                break;

            case 1:
                if (action == 2 && isAtLastFrame())
                    setState(3);
                if (action == 3 && isAtLastFrame())
                    setState(0);
                flags |= 1;
                // Unlike case 0, this waits until the counter drops below zero, one tick longer.
                if (stats[17] < 0) {
                    flags &= ~1;
                    subState = 2;
                    setState(1);
                    stats[34] = 5 * 256;
                    return;
                }
                stats[17]--;
                if (stats[17] > 0)
                    return;
                break;

            case 2:
                if (action == 1 && isAtLastFrame())
                    setState(2);
                // Walks 8 px per tick while stats[34] bobs the body 5 px per tick between
                // stats[19] and 35 px below it.
                posX += 2048;
                posY += stats[34];
                // The subtraction binds before the shift, so the offset is compared in pixels.
                if (posY > stats[19] && posY - stats[19] >> 8 >= 35)
                    stats[34] = -5 * 256;
                else if (posY <= stats[19])
                    stats[34] = 5 * 256;
                // stats[5] is the right patrol bound and stats[7] the wait there; stats[4] and
                // stats[6] are the left ones.
                if (posX >= stats[5]) {
                    subState = 0;
                    stats[17] = stats[7];
                    stats[34] = 0;
                    return;
                }
                flags &= ~1;
                return;

            case 3:
                if (action == 1 && isAtLastFrame())
                    setState(2);
                posX -= 2048;
                posY += stats[34];
                if (posY > stats[19] && posY - stats[19] >> 8 >= 35)
                    stats[34] = -5 * 256;
                else if (posY <= stats[19])
                    stats[34] = 5 * 256;
                if (posX <= stats[4]) {
                    subState = 1;
                    stats[17] = stats[6];
                    stats[34] = 0;
                    return;
                }
                flags |= 1;
                break;

            case 4:
                setState(0);
                if ((flags & 1) == 0) {
                    if (posX < stats[5]) {
                        subState = 2;
                        setState(1);
                        return;
                    }
                    subState = 0;
                    setState(3);
                    stats[17] = stats[7];
                    return;
                }
                if (posX > stats[4]) {
                    subState = 3;
                    setState(1);
                    return;
                }
                subState = 1;
                setState(3);
                stats[17] = stats[6];
                return;
        }
    }

    private void updateAttack() {
        switch (subState) {
            case 0:
                setState(10);
                // Starts the sound only if it is not already playing, so it doesn't restart every
                // tick.
                if (GameWorld.currentSound() != 11)
                    GameWorld.playSound(11);
                if (stats[17] > 0) {
                    // Case 1 sets the counter to 36, so the shots fire on the first tick of this
                    // sub-state.
                    if (stats[17] == 36) {
                        spawnAttachments(9);
                        spawnAttachments(10);
                        int[] args = {38, 0, 0};
                        GameScreen leftShot;
                        (leftShot = new GameScreen(114, 1, (posX >> 8) - 16, (posY >> 8) + 68, args)).owner = this;
                        GameScreen rightShot;
                        (rightShot = new GameScreen(114, 1, (posX >> 8) + 16, (posY >> 8) + 68, args)).owner = this;
                    }
                }
                stats[17]--;
                if (stats[17] <= 0) {
                    // Walks on toward the player only if the player lies on the side where patrol
                    // room is left; otherwise a 2-tick pause in sub-state 4.
                    if (posX < stats[5] && player.posX > posX) {
                        this.state = 1;
                        subState = 2;
                        setState(1);
                        return;
                    }
                    if (posX > stats[4] && player.posX < posX) {
                        this.state = 1;
                        subState = 3;
                        setState(1);
                        return;
                    }
                    subState = 4;
                    stats[17] = 2;
                    return;
                }
                break;

            case 1:
                setState(0);
                subState = 0;
                stats[17] = 36;
                return;

            case 2:
                stats[17]--;
                if (stats[17] > 0) {
                    // Two ticks after the retreat starts, summoned enemies still idle in sub-state
                    // 0 are woken; they then spawn their objects in updateCollision2.
                    if (stats[17] == 22) {
                        for (int n = 0; n < GameWorld.enemyCount; n++) {
                            GameScreen enemy;
                            if ((enemy = GameWorld.enemies[n]) != null && enemy.stats[4] == 1 && enemy.subState == 0 && enemy.state == 0)
                                enemy.state = 1;
                        }

                    }
                }
                if (stats[17] <= 0) {
                    if (posX < stats[5] && player.posX > posX) {
                        this.state = 1;
                        subState = 2;
                        setState(1);
                        return;
                    }
                    if (posX > stats[4] && player.posX < posX) {
                        this.state = 1;
                        subState = 3;
                        setState(1);
                        return;
                    }
                    subState = 4;
                    stats[17] = 2;
                    return;
                }
                break;

            case 3:
                if (action == 7 && isAtLastFrame()) {
                    setState(8);
                    for (int n = 0; n < GameWorld.enemyCount; n++) {
                        GameScreen enemy;
                        if ((enemy = GameWorld.enemies[n]) != null && enemy.stats[4] == 1 && enemy.subState == 1 && enemy.state == 0)
                            enemy.state = 2;
                    }

                    // Set to 0 and incremented just below, so the count starts at 1 once action 8
                    // begins.
                    stats[17] = 0;
                }
                stats[17]++;
                // The effects spawn only if action 8 is at its last frame on exactly tick 36;
                // otherwise they are skipped this cycle.
                if (stats[17] == 36) {
                    if (action == 8 && isAtLastFrame()) {
                        setState(9);
                        for (int n = 0; n < GameWorld.enemyCount; n++) {
                            GameScreen enemy;
                            if ((enemy = GameWorld.enemies[n]) != null && enemy.stats[4] == 1 && enemy.subState == 1 && enemy.state == 2) {
                                if (enemy.posX > posX)
                                    enemy.flags |= 1;
                                // effect type and direction depend on the distance to the enemy
                                int effectType = 60;
                                int direction = 0;
                                // Later checks override earlier ones: over 60 px gives 62, over 20
                                // px gives 61, else 60; direction is 1 when the enemy is to the
                                // left.
                                if (posX > enemy.posX && GameWorld.abs(posX - enemy.posX) > 5 * 1024) {
                                    effectType = 61;
                                    direction = 1;
                                }
                                if (posX > enemy.posX && GameWorld.abs(posX - enemy.posX) > 15 * 1024) {
                                    effectType = 62;
                                    direction = 1;
                                }
                                if (posX < enemy.posX && GameWorld.abs(posX - enemy.posX) > 5 * 1024) {
                                    effectType = 61;
                                    direction = 0;
                                }
                                if (posX < enemy.posX && GameWorld.abs(posX - enemy.posX) > 15 * 1024) {
                                    effectType = 62;
                                    direction = 0;
                                }
                                int[] args = {effectType, posX >> 8, posY >> 8, enemy.posX >> 8, enemy.posY >> 8, 10, direction};
                                GameScreen effect;
                                (effect = new GameScreen(129, 1, 0, 0, args)).owner = enemy;
                            }
                        }

                    }
                }
                if (action == 9 && isAtLastFrame()) {
                    this.state = 1;
                    subState = 4;
                    this.setState(3);
                }
                break;

            case 4:
                // Cooldown before handing back to the patrol with both counters cleared.
                stats[17]--;
                if (stats[17] <= 0) {
                    this.state = 1;
                    subState = 4;
                    this.setState(3);
                    stats[17] = 0;
                    stats[36] = 0;
                    return;
                }
                break;
        }
    }

    private static void alertHero() {
        // Forces the player out of these actions once the fight has started.
        if (player.action == 26 || player.action == 150 || player.action == 20) {
            player.state = 1;
            player.setState(2);
            player.flags |= 0x20000;
        }
    }

    private void applyDamage2(int damageType) {
        if (damageType == 14) {
            // stats[41] counts type-14 hits; the 1st, 3rd and 6th send the boss to its target
            // point (state 8) and raise the event flag.
            stats[41]++;
            for (int n = 0; n < GameWorld.enemyCount; n++) {
                GameScreen gs;
                // A type-14 hit sends summoned enemies that are in state 2 back to state 0.
                if ((gs = GameWorld.enemies[n]) != null && gs.stats[4] == 1 && gs.subState == 1 && gs.state == 2)
                    gs.state = 0;
            }

        }
        stats[34] = 0;
        if (damageType == 14 && stats[29] == 0 && (stats[41] == 1 || stats[41] == 3 || stats[41] == 6)) {
            GameWorld.setTrigger(stats[28], 1);
            stats[29] = 1;
        }
        int damage = 0;
        // Starts the hit flash handled in updateBehavior3.
        stats[38] = 1;
        switch (damageType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 15:
            default:
                break;

            case 14:
                damage = 20;
                if (stats[41] == 1 || stats[41] == 3 || stats[41] == 6) {
                    this.state = 8;
                    subState = 1;
                } else {
                    this.state = 3;
                    subState = 3;
                    this.setState(7);
                }
                break;

            case 5:
                damage = 5;
                GameWorld.strikePending = false;
                GameWorld.comboPending = false;
                break;

            case 7:
                damage = 2;
                GameWorld.comboPending = false;
                break;

            case 16:
                damage = 1;
                GameWorld.comboPending = false;
                GameWorld.strikePending = false;
                break;
        }
        stats[24] -= damage;
        // Type-14 hits are not counted in GameWorld.hitCount.
        if (damageType != 14)
            GameWorld.hitCount++;
        // Damage can take health below zero; the dead state starts with 24 ticks on stats[17].
        if (stats[24] <= 0) {
            this.state = 7;
            stats[17] = 24;
        }
        // spawn a damage marker when the lost health passes 30%, 60% and 90%
        int lost;
        // stats[37] makes the markers fire in order, one per call: lost health must lie strictly
        // inside its band after the previous marker. With a maximum of 250 the bands are 60..120,
        // 120..180 and above 180.
        if ((lost = stats[32] - stats[24]) > stats[32] / 100 * 30 && lost < stats[32] / 100 * 60 && stats[37] == 0) {
            stats[37] = 1;
            int[] args = {55, 1, 1};
            GameScreen marker;
            (marker = new GameScreen(8, 1, posX >> 8, (posY >> 8) + (GameWorld.nextRandom() & 1), args)).owner = this;
            return;
        }
        if (lost > stats[32] / 100 * 60 && lost < stats[32] / 100 * 90 && stats[37] == 1) {
            stats[37] = 2;
            int[] args = {56, 1, 1};
            GameScreen marker;
            (marker = new GameScreen(8, 1, posX >> 8, (posY >> 8) + (GameWorld.nextRandom() & 1), args)).owner = this;
            return;
        }
        if (lost > stats[32] / 100 * 90 && stats[37] == 2) {
            stats[37] = 3;
            int[] args = {57, 1, 1};
            GameScreen marker;
            (marker = new GameScreen(8, 1, posX >> 8, (posY >> 8) + (GameWorld.nextRandom() & 1), args)).owner = this;
        }
    }

    private void updateMoveToTarget() {
        if (subState == 1 || subState == 0) {
            // Steps are recomputed only when one axis step is zero; each is a tenth of the
            // distance, so arrival takes about 10 ticks.
            if (stats[33] == 0 || stats[34] == 0) {
                if (stats[18] >= posX)
                    stats[33] = (stats[18] - posX) / 10;
                else
                    stats[33] = -(posX - stats[18]) / 10;
                if (stats[19] >= posY)
                    stats[34] = (stats[19] - posY) / 10;
                else
                    stats[34] = -(posY - stats[19]) / 10;
                // Within 30 px (3 * 2560) on an axis, the step on that axis is set to -768, 3 px
                // per tick toward smaller values.
                if (GameWorld.abs(posY - stats[19]) < 3 * 2560)
                    stats[34] = -768;
                if (GameWorld.abs(posX - stats[18]) < 3 * 2560)
                    stats[33] = -768;
            }
            if (posX != stats[18] && posY != stats[19]) {
                posX += stats[33];
                posY += stats[34];
                // Clamping to the target stops overshoot, so the equality tests below can end the
                // move.
                if (stats[33] > 0) {
                    if (posX > stats[18])
                        posX = stats[18];
                } else if (stats[33] < 0 && posX < stats[18])
                    posX = stats[18];
                if (stats[34] > 0) {
                    if (posY > stats[19])
                        posY = stats[19];
                } else if (stats[34] < 0 && posY < stats[19])
                    posY = stats[19];
            } else if (posX != stats[18] && posY == stats[19]) {
                posX += stats[33];
                if (stats[33] > 0) {
                    if (posX > stats[18])
                        posX = stats[18];
                } else if (stats[33] < 0 && posX < stats[18])
                    posX = stats[18];
            } else if (posX == stats[18] && posY != stats[19]) {
                posY += stats[34];
                if (stats[34] > 0) {
                    if (posY > stats[19])
                        posY = stats[19];
                } else if (stats[34] < 0 && posY < stats[19])
                    posY = stats[19];
            } else {
                stats[33] = 0;
                stats[34] = 0;
                // Sub-state 1 arrives to play the 36-tick dying sequence; sub-state 0 arrives to
                // attack.
                if (subState == 1) {
                    this.state = 9;
                    this.setState(3);
                    stats[17] = 36;
                    return;
                }
                if (subState == 0) {
                    this.state = 3;
                    subState = 3;
                    this.setState(7);
                    return;
                }
            }
        }
    }

    private void updateDying() {
        if (action == 3 && isAtLastFrame()) {
            this.setState(0);
            stats[38] = 1;
        }
        // stats[35] is the landing offset below stats[19]; the fall speed is recomputed only when
        // stats[34] is zero.
        if (stats[34] == 0 && stats[19] + stats[35] > posY)
            stats[34] = (posY + stats[35]) / 10;
        if (posY != stats[19] + stats[35]) {
            posY += stats[34];
            if (stats[34] > 0 && posY > stats[19] + stats[35]) {
                posY = stats[19] + stats[35];
                stats[34] = 0;
            }
        }
        stats[17]--;
        if (stats[17] > 0)
            this.setState(12);
        if (stats[17] <= 0) {
            if (stats[29] == 1) {
                GameWorld.setTrigger(stats[28], 0);
                stats[29] = 0;
            }
            if (action != 13)
                this.setState(13);
        }
        // Spawns a marker on every tick that action 13 shows its first frame.
        if (action == 13 && frameIndex == 0 && !isAtLastFrame()) {
            int[] args = {59, 1, 1};
            GameScreen marker;
            (marker = new GameScreen(8, 1, posX >> 8, (posY >> 8) + 40, args)).owner = this;
        }
        // When action 13 ends, sub-state 0 of updateMoveToTarget takes the boss back to its target
        // point and into an attack.
        if (action == 13 && isAtLastFrame()) {
            this.setState(0);
            stats[33] = 0;
            stats[34] = 0;
            this.state = 8;
            subState = 0;
        }
    }

    private void updateCollision2() {
        if (subState != 1 && state != 1) {
            // Repeats until snapToSurface returns true; a call that never does would hang the frame.
            while (!snapToSurface()) {
            }
        }
        if (stats[4] == 0) {
            // A summoned hitbox lasts only while its owner (kind 113) stays in attack sub-state 0.
            if (owner != null && owner.kind == 113 && (owner.state != 3 || owner.state == 3 && owner.subState != 0))
                GameWorld.removeEntity(this);
            int[] hitBox;
            (hitBox = buildBounds())[2] = hitBox[0] + 2 * 256;
            hitBox[3] = hitBox[1] + 5 * 1024;
            int[] playerBox = player.buildBounds();
            // shrink the player's box on the side it is facing for these actions
            if (player.action == 2 || player.action == 13 || player.action == 14 || player.action == 57 || player.action == 100 || player.action == 101 || player.action == 140) {
                // 5632 is 22 px off the front edge of the player's box; 2048 + 512 is 10 px.
                if ((player.flags & 1) == 0)
                    playerBox[2] -= 5632;
                else
                    playerBox[0] += 5632;
            }
            if (player.action == 142 || player.action == 0)
                if ((player.flags & 1) == 0)
                    playerBox[2] -= 2048 + 512;
                else
                    playerBox[0] += 2048 + 512;
            // Also requires the centres within 22 px horizontally.
            if (intersects(playerBox, hitBox) && GameWorld.abs(player.posX - posX) <= 2048 + 3072 + 512)
                player.onHit(GameWorld.playerMaxHealth / 100 * 5, (flags & 1) == 0 ? 0 : 1, 21);
        } else if (stats[4] == 1) {
            if (subState == 0) {
                switch (this.state) {
                    case 1:
                        // The owner null check makes the spawn and its sound happen only once.
                        if (owner == null) {
                            int[] args = {1, 0, 0, 0, 0};
                            owner = new GameScreen(65, 27, posX >> 8, posY >> 8, args);
                            state = 0;
                            GameWorld.playSound(14);
                        }
                        break;
                }
                return;
            }
            if (subState == 1) {
                switch (state) {
                    case 0:
                        setState(37);
                        return;

                    case 1:
                        setState(58);
                        GameWorld.playSound(14);
                        bounds = buildBounds();
                        // The attack box reaches 15 px (1024 + 2816) to each side, and hurts only
                        // during frames 0..4.
                        bounds[0] = posX - 1024 - 2816;
                        bounds[2] = posX + 1024 + 2816;
                        if (intersects(player.buildBounds(), bounds) && frameIndex < 5)
                            player.onHit(20 * (GameWorld.playerMaxHealth / 100), (flags & 1) == 0 ? 0 : 1, 5);
                        stats[5] = 0;
                        if (action == 58 && isAtLastFrame())
                            state = 0;
                        break;

                    case 2:
                        return;
                }
            }
        }
    }

    private void updateFollow() {
        if (state == 0) {
            // stats[5] and stats[6] are pixels per tick, shifted into fixed point.
            posX += stats[5] << 8;
            posY += stats[6] << 8;
            if (intersects(owner.buildBounds(), buildBounds())) {
                owner.state = 1;
                state = 2;
            }
            return;
        }
        // Removal waits one tick after contact, so the owner sees state 1 first.
        if (state == 2)
            GameWorld.removeEntity(this);
    }

    private void spawnDrop() {
        int[] args;
        (args = new int[]{2, 0, 1})[0] = 30;
        // The mask leaves only 0, 8, 32 or 40 px, each with a random sign.
        int offsetX = GameWorld.nextRandom() & 0x28;
        int offsetY = GameWorld.nextRandom() & 0x28;
        int signX;
        if ((signX = GameWorld.nextRandom() & 1) == 0)
            offsetX *= -1;
        int signY;
        if ((signY = GameWorld.nextRandom() & 1) == 0)
            offsetY *= -1;
        new GameScreen(8, 1, (posX >> 8) + offsetX, (posY >> 8) + offsetY, args);
    }

    private void computeSteps() {
        // Per-step increment from the start (stats[0], stats[1]) to the end (stats[2], stats[3])
        // over stats[4] steps: 0 to 100 in 10 steps gives 10. A stats[4] of zero throws
        // ArithmeticException.
        stats[5] = (stats[2] - stats[0]) / stats[4];
        stats[6] = (stats[3] - stats[1]) / stats[4];
    }
}
