import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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
    public static boolean paused;
    private static Thread thread;

    /** The sprite sheets that the entities index, and the font sheet. */
    public static SpriteSheet[] spriteSheets;
    public static SpriteSheet font;

    /** Stages: the static tables of GameScreen hold one entry for each. */
    public static final int STAGE_COUNT = 14;
    /** Capacity of each entity list. */
    public static final int MAX_ENTITIES = 128;

    public static boolean actorsFrozen;
    public static int aimOffset;
    public static int aimX;
    public static int aimY;
    public static int alertTimer;
    public static int altCounter;
    public static boolean altCounterActive;
    public static int anchorObjectCount;
    public static GameScreen[] anchorObjects = new GameScreen[MAX_ENTITIES];
    public static int animalCount;
    public static GameScreen[] animals = new GameScreen[MAX_ENTITIES];
    public static boolean areaLockPending;
    public static int armor;
    public static boolean autoScroll;
    public static int barrierCount;
    public static GameScreen[] barriers = new GameScreen[MAX_ENTITIES];
    public static int blinkOverride;
    public static int blockerCount;
    public static GameScreen[] blockers = new GameScreen[MAX_ENTITIES];
    public static int bonusCount;
    public static int bonusShotCount;
    public static int bossActive;
    public static int bossPhase;
    public static int boxCount;
    public static GameScreen[] boxes = new GameScreen[MAX_ENTITIES];
    public static int breakableCount;
    public static GameScreen[] breakables = new GameScreen[MAX_ENTITIES];
    public static int burstCount;
    public static int cameraY;
    public static int chainCount;
    public static GameScreen[] chains = new GameScreen[MAX_ENTITIES];
    public static int chargeCount;
    public static int chargeTime;
    public static int[] cheats = new int[16];
    public static int chestCount;
    public static GameScreen[] chests = new GameScreen[MAX_ENTITIES];
    public static int coins;
    /** Pickups taken on the ride stages: (stage 3 ? 0 : 160) + difficulty * 40 + group. */
    public static int[] collected = new int[320];
    public static boolean comboPending;
    public static int comboState;
    public static int comboTimer;
    public static int continues;
    public static int coverCount;
    public static GameScreen[] covers = new GameScreen[MAX_ENTITIES];
    public static int crateCount;
    public static GameScreen[] crates = new GameScreen[MAX_ENTITIES];
    public static int currentDepth;
    public static int currentGroupId;
    public static int destroyCount;
    public static int destroyedCount;
    public static int difficulty;
    public static int doorCount;
    public static GameScreen[] doors = new GameScreen[MAX_ENTITIES];
    public static int droneCount;
    public static GameScreen[] drones = new GameScreen[MAX_ENTITIES];
    public static int dropCounter;
    public static int elevatorCount;
    public static GameScreen[] elevators = new GameScreen[MAX_ENTITIES];
    public static boolean elevatorsLocked;
    public static GameScreen[] enemies = new GameScreen[MAX_ENTITIES];
    public static int enemyCount;
    public static GameScreen[] entities = new GameScreen[MAX_ENTITIES];
    public static int entityCount;
    public static int eventCount;
    public static int eventStage;
    public static boolean eventSuppressed;
    public static boolean eventsEnabled;
    public static int exitCount;
    public static GameScreen[] exits = new GameScreen[MAX_ENTITIES];
    public static int fadeTimer;
    public static int fighterCount;
    public static GameScreen[] fighters = new GameScreen[MAX_ENTITIES];
    public static int finishDelay;
    public static int firstUnlock;
    public static boolean fixedLayout;
    public static GameScreen focusEntity;
    public static GameScreen focusObject;
    public static int focusOffset;
    public static boolean focusReleased;
    public static GameScreen focusScreen;
    public static int focusStep;
    public static int focusTimer;
    public static boolean freeScroll;
    public static int gameMode;
    public static int gameState;
    public static int grabTargetCount;
    public static GameScreen[] grabTargets = new GameScreen[MAX_ENTITIES];
    public static int groupForKind1084;
    public static int groupForKind113;
    public static int groupForKind54;
    public static int groupForKind78;
    public static int groupForKind82;
    public static int groupForKind83;
    public static int hazardCount;
    public static GameScreen[] hazards = new GameScreen[MAX_ENTITIES];
    public static int heavySoldierCount;
    public static GameScreen[] bossSlots = new GameScreen[MAX_ENTITIES];
    public static GameScreen[] heavySoldiers = new GameScreen[MAX_ENTITIES];
    public static int hitCooldown;
    public static int hitCount;
    public static boolean hudDirty;
    public static GameScreen hudScreen;
    public static int idleTimer;
    public static boolean ignoreInput;
    public static int itemCount;
    public static GameScreen[] items = new GameScreen[MAX_ENTITIES];
    public static boolean itemsDirty;
    public static GameScreen[] keyEntities = new GameScreen[MAX_ENTITIES];
    public static int killCount;
    public static int knockdownCount;
    public static int knockoutCount;
    public static int landCount;
    public static int largeTargetCount;
    public static GameScreen[] largeTargets = new GameScreen[MAX_ENTITIES];
    public static int leapTimer;
    public static int levelTimer;
    public static int levelWidth;
    public static int leverCount;
    public static GameScreen[] levers = new GameScreen[MAX_ENTITIES];
    public static int lowObstacleCount;
    public static GameScreen[] lowObstacles = new GameScreen[MAX_ENTITIES];
    public static int mainCounter;
    public static int mapHeight;
    public static int markerId;
    public static GameScreen[] markers = new GameScreen[MAX_ENTITIES];
    public static int messageTimer;
    public static int motionDx;
    public static int motionDy;
    public static int motionFrames;
    public static int motionTimer;
    public static GameScreen[] mounts = new GameScreen[MAX_ENTITIES];
    public static GameScreen[] stageBosses = new GameScreen[MAX_ENTITIES];
    public static int nextGroupId;
    public static int obstacleCount;
    public static GameScreen[] obstacles = new GameScreen[MAX_ENTITIES];
    public static GameScreen overlay;
    public static int pauseTimer;
    public static boolean pendingFinish;
    public static int phase;
    public static int pickupCount;
    public static GameScreen[] pickups = new GameScreen[MAX_ENTITIES];
    public static int pieceCount;
    public static GameScreen[] pieces = new GameScreen[MAX_ENTITIES];
    public static boolean pistolOnly;
    public static int playerMaxHealth;
    public static int portalCount;
    public static GameScreen[] portals = new GameScreen[MAX_ENTITIES];
    public static int projectileCount;
    public static int projectileSlot;
    public static GameScreen[] projectiles = new GameScreen[MAX_ENTITIES];
    public static int propCount;
    public static GameScreen[] props = new GameScreen[MAX_ENTITIES];
    public static int pushBlockCount;
    public static GameScreen[] pushBlocks = new GameScreen[MAX_ENTITIES];
    public static int pushableCount;
    public static GameScreen[] pushables = new GameScreen[MAX_ENTITIES];
    public static int redrawFlags;
    public static int removeCount;
    public static int resetMode;
    public static int rideBlockerCount;
    public static GameScreen[] rideBlockers = new GameScreen[MAX_ENTITIES];
    public static int rideObstacleCount;
    public static GameScreen[] rideObstacles = new GameScreen[MAX_ENTITIES];
    public static GameScreen[] rideTargets = new GameScreen[MAX_ENTITIES];
    public static int[] savedState = new int[15];
    public static boolean sceneLocked;
    public static int score;
    public static boolean screenLocked;
    public static boolean scriptAllowsDamage;
    public static boolean scriptRunning;
    public static boolean scriptsEnabled;
    public static int scrollClamp;
    public static int scrollSpeed;
    public static int scrollX;
    public static boolean scrolling;
    public static int secondUnlock;
    public static int shotCount;
    public static boolean skipLandingSnap;
    public static int slamLeft;
    public static int slamRight;
    public static int[] slotCosts = new int[STAGE_COUNT * 4];
    public static int[] slotFlagsA = new int[STAGE_COUNT];
    public static int[] slotFlagsB = new int[STAGE_COUNT];
    public static int[] slotFlagsC = new int[STAGE_COUNT];
    public static int[] slotReady = new int[STAGE_COUNT];
    public static int smallTargetCount;
    public static GameScreen[] smallTargets = new GameScreen[MAX_ENTITIES];
    public static int soundStreak;
    public static int soundTimer;
    public static int spawnCount;
    public static int spawnCounter;
    public static GameScreen[] spawnerTargets = new GameScreen[MAX_ENTITIES];
    public static int specialCount;
    public static int specialItemCount;
    public static boolean specialMode;
    public static GameScreen[] specials = new GameScreen[MAX_ENTITIES];
    public static int speedChange;
    public static boolean speedLocked;
    public static int speedMode;
    public static int stageId;
    public static int stageType;
    public static int startValueForKind112;
    public static int staticTargetCount;
    public static GameScreen[] staticTargets = new GameScreen[MAX_ENTITIES];
    public static boolean statusDirty;
    public static boolean strikePending;
    public static int summonCount;
    public static int summonState;
    public static int summonTotal;
    public static int sweepTimer;
    public static int swingSwitchCount;
    public static GameScreen[] swingSwitches = new GameScreen[MAX_ENTITIES];
    public static int switchCount;
    public static GameScreen[] switches = new GameScreen[MAX_ENTITIES];
    public static int tallCoverCount;
    public static GameScreen[] tallCovers = new GameScreen[MAX_ENTITIES];
    public static int tallCrateCount;
    public static GameScreen[] tallCrates = new GameScreen[MAX_ENTITIES];
    public static GameScreen targetActor;
    public static GameScreen[] mountedGuns = new GameScreen[MAX_ENTITIES];
    public static int thirdUnlock;
    public static int timeLimit;
    public static int tokenCount;
    public static GameScreen[] tokens = new GameScreen[MAX_ENTITIES];
    public static int trapCount;
    public static GameScreen[] traps = new GameScreen[MAX_ENTITIES];
    public static int triggerCount;
    public static GameScreen[] triggers = new GameScreen[MAX_ENTITIES];
    public static int turretCount;
    public static GameScreen[] turrets = new GameScreen[MAX_ENTITIES];
    public static boolean waitingInput;
    public static int walkerCount;
    public static GameScreen[] walkers = new GameScreen[MAX_ENTITIES];
    public static int warpX;
    public static int warpY;
    public static int zoneFlagOne;
    public static int zoneFlagTwo;
    public static int zoneFlagZero;

    /** The size of the view in world units (a tile is 4096, 22 screen pixels). */
    private static int viewWidth;
    private static int viewHeight;

    /** The map: mapWidth x mapHeight tiles, row by row. */
    public static byte[] map;
    public static int mapWidth;

    private static final java.util.Random random = new java.util.Random();
    public static final int SHAKE_FRAMES = 8;
    public static int shakeX;
    public static int shakeY;
    public static final int MESSAGE_FRAMES = 48;
    public static String message;
    /** The frames the message stays up (messageTimer is the doors' transition signal). */
    public static int textTimer;
    public static String[][] texts = new String[256][];
    public static int[] variables = new int[256];
    public static int[] switchStates = new int[256];
    public static int event = -1;
    public static int eventArg;
    public static boolean eventFlipped;
    public static int eventExtra;
    public static boolean changingArea;
    public static int nextArea;
    public static int nextAreaArg;
    public static int respawnX;
    public static int respawnY;
    public static boolean inputEnabled = true;

    /** A new game's lives, and the frames from the player's death to what comes of it. */
    public static final int START_LIVES = 3;
    public static final int START_CONTINUES = 2;
    public static final int DEATH_FRAMES = 32;
    public static int deathTimer;
    /** The tile of each character of a map row. */
    private static final String TILE_CHARS = ".#H+";
    private static final int[] TILES = {6, 8, 4, 16};
    private static final int HUD_HEIGHT = 12;
    private static Image hud;

    /** The archive that openArchive loaded, and the number of its entries. */
    private static byte[] archive;
    private static int entryCount;

    public GameWorld() {
        setFullScreenMode(true);
        // the actors' view: 11 tiles wide
        viewWidth = 11 << 12;
        viewHeight = getHeight() * 4096 / 22;
        SoundPlayer.loadSounds(true);
        SoundPlayer.loadSounds(false);
        new Thread(new SoundPlayer()).start();
        loadSprites();
        newGame();
    }

    /** A new game: full lives and continues, from the first stage. */
    public static void newGame() {
        savedState[0] = 0;
        GameScreen.lives = START_LIVES;
        continues = START_CONTINUES;
        playerMaxHealth = 100;
        loadLevel(0);
    }

    /**
     * Loads the sprite sheets: entry i of the archive /a is sheet i, its last entry the font.
     * Each sheet gets its frame maps (identity) for the slots the entities select.
     */
    private static void loadSprites() {
        openArchive("/a", false);
        spriteSheets = new SpriteSheet[entryCount - 1];
        for (int i = 0; i <= spriteSheets.length; i++) {
            byte[] data = readEntry(i, false);
            if (data != null) {
                SpriteSheet sheet = new SpriteSheet();
                sheet.load(data, 0);
                for (int slot = 0; slot < 10; slot++) {
                    sheet.setFrameMap(slot, null);
                }
                if (i < spriteSheets.length) {
                    spriteSheets[i] = sheet;
                } else {
                    font = sheet;
                }
            }
        }
        closeArchive();
        // every character is the font's one glyph
        SpriteSheet.charMap = new byte[128];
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
                if (GameScreen.player != null) {
                    updateWorld();
                }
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

    /**
     * One frame: the camera, every entity's collision box, then each entity and the player run
     * (removals asked for meanwhile wait until all have run), then the events of the frame.
     */
    public static synchronized void updateWorld() {
        GameScreen player = GameScreen.player;
        // an ambush wave holds the view until it is dead; stage 10's scroll pushes the player along
        screenLocked = summonCount > 0 || autoScroll;
        // the view pans, a tile a frame, to the object that holds the focus (a door opening) and
        // back to the player once it lets go: focusOffset is the pan's distance from the player
        int goal = focusEntity != null ? focusEntity.posX - player.posX : 0;
        focusStep = Math.min(abs(goal - focusOffset), 4096);
        focusOffset += goal < focusOffset ? -focusStep : focusStep;
        focusReleased &= focusOffset != 0;
        updateCamera();
        // the player is the first of the entities, and runs after the others
        int count = entityCount;
        for (int i = 1; i < count; i++) {
            entities[i].refreshCollision();
        }
        player.refreshCollision();
        updating = true;
        for (int i = 1; i < count; i++) {
            entities[i].update();
            entities[i].advanceAnimation();
        }
        // the player's blinking after a hit, when no hit reaches him
        if (player.stats[57] > 0) {
            player.stats[57]--;
        }
        moveElevators();
        player.update();
        player.advanceAnimation();
        // the host reports the release of '#' as that of '3': the weapon key is a press that
        // counts as held for the frame that sees it
        keysHeld &= ~KEY_WEAPON;
        updating = false;
        removePending();
        if (GameScreen.shakeTicks > 0) {
            GameScreen.shakeTicks--;
        }
        if (messageTimer > 0) {
            messageTimer--;
        }
        if (finishDelay > 0) {
            finishDelay--;
        }
        if (gameState == 3) {
            // the stage is over: the next one
            gameState = 0;
            changeArea(-1, 0);
        }
        if (textTimer > 0) {
            textTimer--;
        }
        if (motionTimer > 0) {
            motionTimer--;
        }
        // the rumble zone's timers run from 1 to 6, then rest at 0
        leapTimer = leapTimer > 0 && leapTimer < 6 ? leapTimer + 1 : 0;
        sweepTimer = sweepTimer > 0 && sweepTimer < 6 ? sweepTimer + 1 : 0;
        slamLeft = slamLeft > 0 && slamLeft < 6 ? slamLeft + 1 : 0;
        slamRight = slamRight > 0 && slamRight < 6 ? slamRight + 1 : 0;
        // the player's death: after its fall, a life, else a continue, else the stage again
        if (player.health <= 0 && deathTimer == 0) {
            deathTimer = DEATH_FRAMES;
        }
        if (deathTimer > 0 && --deathTimer == 0) {
            if (GameScreen.lives > 0) {
                GameScreen.lives--;
                saveProgress();
                player.enterState(18954, respawnX << 8, respawnY << 8, false, player.stats[6], 0);
            } else {
                if (continues > 0) {
                    continues--;
                }
                GameScreen.lives = START_LIVES;
                saveProgress();
                loadLevel(stageId);
            }
            redrawFlags |= 0xFFFF0000;
        }
        if (changingArea) {
            changingArea = false;
            saveProgress();
            loadLevel(nextArea < 0 ? stageId + 1 : nextArea);
        }
    }

    /**
     * Loads stage n from the text file /l<n>: a line "width height", the map rows ('#' solid,
     * '.' free, 'H' ladder, '+' climbable), a line "player x y weapons" (the bits of the weapons owned), then one line a spawn: "kind
     * sheet x y" and the packet's numbers. Positions are in sprite pixels, 16 to a tile. A line
     * "stage" before the spawns may give the stage's own values (stageType, phase, eventStage,
     * currentDepth, scrollClamp, the four slotCosts); they are 0 without it.
     */
    public static synchronized void loadLevel(int stage) {
        String[] lines = readLines("/l" + stage);
        if (lines == null) {
            // past the last stage the game begins again
            newGame();
            return;
        }
        while (entityCount > 0) {
            fileEntity(entities[entityCount - 1], false);
        }
        projectileCount = 0;
        largeTargetCount = smallTargetCount = anchorObjectCount = 0;
        groupForKind54 = groupForKind83 = groupForKind113 = groupForKind1084 = 0;
        groupForKind78 = groupForKind82 = currentGroupId = startValueForKind112 = nextGroupId = 0;
        stageId = stage;
        summonCount = summonState = bossActive = bossPhase = finishDelay = gameState = 0;
        screenLocked = pendingFinish = false;
        scriptsEnabled = eventsEnabled = inputEnabled = true;
        hudScreen = null;
        focusEntity = null;
        focusOffset = 0;
        event = -1;
        deathTimer = textTimer = 0;
        int[] size = numbers(lines[0]);
        mapWidth = size[0];
        mapHeight = size[1];
        map = new byte[mapWidth * mapHeight];
        for (int y = 0; y < mapHeight; y++) {
            for (int x = 0; x < mapWidth; x++) {
                map[y * mapWidth + x] = (byte) (TILES[TILE_CHARS.indexOf(lines[1 + y].charAt(x))]);
            }
        }
        int[] start = numbers(lines[1 + mapHeight].substring(6));
        respawnX = start[0];
        respawnY = start[1];
        // stage 3 is ridden, stage 10 scrolls by itself until its levers stop it
        specialMode = stage == 3;
        autoScroll = stage == 10;
        scrollSpeed = specialMode ? 1280 : autoScroll ? 256 : 0;
        GameScreen.camera = new GameScreen();
        GameScreen player = new GameScreen(18954, 51, start[0], start[1], null);
        GameScreen.player = player;
        player.enterState(18954, start[0] << 8, start[1] << 8, false, start[2], 0);
        // the player is among the entities that shots seek, and the one the enemies face
        entityCount = put(entities, entityCount, player, true);
        targetActor = focusObject = player;
        levelWidth = mapWidth << 12;
        // the stage's own values, on an optional line "stage type phase alarm depth clamp cost..."
        int first = 2 + mapHeight;
        int[] values = new int[9];
        if (first < lines.length && lines[first].startsWith("stage")) {
            int[] n = numbers(lines[first++].substring(6));
            System.arraycopy(n, 0, values, 0, n.length);
        }
        stageType = values[0];
        phase = values[1];
        eventStage = values[2];
        currentDepth = values[3];
        scrollClamp = values[4];
        if (stage < STAGE_COUNT) {
            System.arraycopy(values, 5, slotCosts, stage * 4, 4);
        }
        for (int i = first; i < lines.length; i++) {
            int[] n = numbers(lines[i]);
            int[] packet = new int[n.length - 4];
            System.arraycopy(n, 4, packet, 0, packet.length);
            GameScreen e = new GameScreen(n[0], n[1], n[2], n[3], packet);
            // a grenade is left for its creator to register
            if (e.kind == 28) {
                register(e);
            }
        }
        updateCamera();
        redrawFlags |= 0xFFFF0000;
    }

    /** The non-empty lines of a text resource, or null when there is none. */
    private static String[] readLines(String name) {
        byte[] text = readResource(name);
        if (text == null) {
            return null;
        }
        java.util.Vector lines = new java.util.Vector();
        int start = 0;
        for (int i = 0; i <= text.length; i++) {
            if (i == text.length || text[i] == '\n') {
                String line = new String(text, start, i - start).trim();
                if (line.length() > 0) {
                    lines.addElement(line);
                }
                start = i + 1;
            }
        }
        String[] out = new String[lines.size()];
        lines.copyInto(out);
        return out;
    }

    /** The whole numbers of a line, separated by spaces. */
    private static int[] numbers(String line) {
        java.util.Vector list = new java.util.Vector();
        int start = -1;
        for (int i = 0; i <= line.length(); i++) {
            boolean digit = i < line.length() && line.charAt(i) != ' ';
            if (digit && start < 0) {
                start = i;
            } else if (!digit && start >= 0) {
                list.addElement(line.substring(start, i));
                start = -1;
            }
        }
        int[] out = new int[list.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = Integer.parseInt((String) list.elementAt(i));
        }
        return out;
    }

    public void paint(Graphics g) {
        // not while a frame runs
        synchronized (GameWorld.class) {
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            GameScreen camera = GameScreen.camera;
            if (GameScreen.player == null) {
                return;
            }
            if (GameScreen.shakeTicks > 0) {
                g.translate(nextRandom() % (shakeX + 1) - shakeX / 2, nextRandom() % (shakeY + 1) - shakeY / 2);
            }
            // the tiles in view, 22 screen pixels each
            for (int y = camera.bounds[1] >> 12; y <= camera.bounds[3] >> 12; y++) {
                for (int x = camera.bounds[0] >> 12; x <= camera.bounds[2] >> 12; x++) {
                    int tile = tileAt(x, y);
                    int color = tile == 8 ? 0x707070 : tile == 4 ? 0x8B5A2B : tile == 16 ? 0x2E8B57 : -1;
                    if (color >= 0) {
                        g.setColor(color);
                        g.fillRect(-2 + (((x << 12) + camera.posX) * 22 >> 4 >> 8),
                                ((y << 12) + camera.posY) * 22 >> 4 >> 8, 22, 22);
                    }
                }
            }
            // phase 1 behind the player, phase 2 (his own) in front: he is the first of the list
            for (int pass = 1; pass <= 2; pass++) {
                for (int i = 0; i < entityCount; i++) {
                    if ((entities[i].phase == 2) == (pass == 2)) {
                        entities[i].paintScene(g);
                    }
                }
            }
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            paintHud(g);
            if (textTimer > 0 && message != null) {
                font.drawWrappedText(g, message, getWidth() / 2, getHeight() / 2, getWidth() - 20, Graphics.HCENTER);
            }
        }
    }

    /**
     * The health bar, the ammunition of the weapon in hand, the lives and the score, drawn again
     * into hud when the parts' dirty flags ask for it.
     */
    private void paintHud(Graphics g) {
        if (hud == null) {
            hud = Image.createImage(getWidth(), HUD_HEIGHT);
        }
        if (redrawFlags != 0 || hudDirty || statusDirty || itemsDirty) {
            redrawFlags = 0;
            hudDirty = statusDirty = itemsDirty = false;
            GameScreen player = GameScreen.player;
            Graphics h = hud.getGraphics();
            h.setColor(0x202020);
            h.fillRect(0, 0, hud.getWidth(), HUD_HEIGHT);
            h.setColor(0xC00000);
            h.fillRect(2, 2, Math.max(0, player.health) * 60 / Math.max(1, playerMaxHealth), 8);
            h.setColor(0xFFFFFF);
            h.drawRect(2, 2, 60, 8);
            int weapon = player.stats[5];
            int ammo = weapon == 2 ? player.stats[43] : weapon == 4 ? player.stats[13]
                    : weapon == 8 || weapon == 16 ? player.stats[35] : weapon == 32 ? player.stats[14] : -1;
            font.drawGlyphText(h, (ammo < 0 ? "--" : String.valueOf(ammo)) + "  " + GameScreen.lives, 70, 0, 0);
            font.drawGlyphText(h, String.valueOf(score), hud.getWidth() - 2, 0, Graphics.RIGHT);
        }
        g.drawImage(hud, 0, 0, Graphics.TOP | Graphics.LEFT);
        // the icon of the last pickup, at its screen place, until its one run ends (state 0)
        if (hudScreen != null && hudScreen.state != 0) {
            hudScreen.drawSpriteAt(g, true);
        }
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
        if (!inputEnabled) {
            return;
        }
        int bit = keyBit(keyCode);
        keysHeld |= bit;
        keysPressed |= bit;
    }

    /** The host, having lost the release of '#', reports its next presses as repeats. */
    protected void keyRepeated(int keyCode) {
        if (keyBit(keyCode) == KEY_WEAPON) {
            keyPressed(keyCode);
        }
    }

    protected void keyReleased(int keyCode) {
        keysHeld &= ~keyBit(keyCode);
    }

    public static void playSound(int id) {
        SoundPlayer.requestTrack(id);
    }

    /** Entities asked to leave during an update, removed once it is over. */
    private static GameScreen[] removals = new GameScreen[MAX_ENTITIES];
    private static int removalCount;
    private static boolean updating;
    public static int mountCount;

    /** Adds a new entity to the master list and to the lists of its kind. */
    public static void register(GameScreen e) {
        fileEntity(e, true);
    }

    public static void removeEntity(GameScreen e) {
        // a soldier with no child removes none
        if (e == null) {
            return;
        }
        if (updating) {
            removals[removalCount++] = e;
        } else {
            fileEntity(e, false);
        }
    }

    /** Takes out the entities whose removal was asked for during the update. */
    private static void removePending() {
        for (int i = 0; i < removalCount; i++) {
            fileEntity(removals[i], false);
            removals[i] = null;
        }
        removalCount = 0;
    }

    /** Files e into, or takes it out of, the master list and the lists that its kind belongs to. */
    private static void fileEntity(GameScreen e, boolean add) {
        entityCount = put(entities, entityCount, e, add);
        switch (e.kind) {
        case 114:
            // the stage boss 113 wakes its units among the enemies
            enemyCount = put(enemies, enemyCount, e, add);
            break;
        case 19211:
            enemyCount = put(enemies, enemyCount, e, add);
            fighterCount = put(fighters, fighterCount, e, add);
            break;
        case 64:
            // a ring of 32 slots; the creator wraps the count and reads the last slot; a new
            // one takes the place of the slot's last
            if (add) {
                removeEntity(projectiles[projectileCount]);
                projectiles[projectileCount++] = e;
            }
            break;
        case 54:
            largeTargetCount = at(largeTargets, largeTargetCount, e.groupId, e, add);
            groupForKind54 = largeTargetCount;
            break;
        case 83:
            smallTargetCount = at(smallTargets, smallTargetCount, e.groupId, e, add);
            groupForKind83 = smallTargetCount;
            break;
        case 113:
            at(stageBosses, 0, e.groupId, e, add);
            groupForKind113 = at(bossSlots, groupForKind113, e.groupId, e, add);
            boxCount = put(boxes, boxCount, e, add);
            break;
        case 92:
            heavySoldierCount = put(heavySoldiers, heavySoldierCount, e, add);
            breakableCount = put(breakables, breakableCount, e, add);
            pieceCount = put(pieces, pieceCount, e, add);
            staticTargetCount = put(staticTargets, staticTargetCount, e, add);
            chainCount = put(chains, chainCount, e, add);
            break;
        case 111:
            animalCount = put(animals, animalCount, e, add);
            break;
        case 57: case 58: case 67: case 74: case 76: case 82: case 108: case 116: case 119:
        case 122: case 123: case 124: case 125:
            itemCount = put(items, itemCount, e, add);
            if (add && e.kind == 82) {
                groupForKind82++;
            }
            break;
        case 1096:
            itemCount = put(items, itemCount, e, add);
            if (add) {
                projectileSlot++;
            }
            break;
        case 70:
            walkerCount = put(walkers, walkerCount, e, add);
            break;
        case 90:
            droneCount = put(drones, droneCount, e, add);
            break;
        case 75:
            trapCount = put(traps, trapCount, e, add);
            leverCount = put(levers, leverCount, e, add);
            break;
        case 78:
            chestCount = put(chests, chestCount, e, add);
            groupForKind78 = chestCount;
            break;
        case 1044:
            tokenCount = put(tokens, tokenCount, e, add);
            break;
        case 89:
            exitCount = put(exits, exitCount, e, add);
            portalCount = put(portals, portalCount, e, add);
            break;
        case 25:
            elevatorCount = put(elevators, elevatorCount, e, add);
            break;
        case 100:
            mountCount = put(mounts, mountCount, e, add);
            break;
        case 127:
            rideObstacleCount = put(rideObstacles, rideObstacleCount, e, add);
            break;
        case 1095:
            specialCount = put(specials, specialCount, e, add);
            break;
        case 80:
            at(spawnerTargets, 0, 0, e, add);
            break;
        case 117:
            at(markers, 0, 0, e, add);
            at(keyEntities, 0, 0, e, add);
            break;
        case 77:
            propCount = put(props, propCount, e, add);
            break;
        case 112:
            at(mountedGuns, 0, e.stats[3], e, add);
            startValueForKind112 = e.stats[3] + 1;
            break;
        case 65:
            grabTargetCount = put(grabTargets, grabTargetCount, e, add);
            hazardCount = put(hazards, hazardCount, e, add);
            break;
        case 121:
            if (add) {
                burstCount++;
            }
            break;
        case 96:
            if (add) {
                spawnCounter++;
            }
            break;
        // the gates and solid objects
        case 1045:
            doorCount = put(doors, doorCount, e, add);
            coverCount = put(covers, coverCount, e, add);
            pickupCount = put(pickups, pickupCount, e, add);
            blockerCount = put(blockers, blockerCount, e, add);
            break;
        case 1046:
            doorCount = put(doors, doorCount, e, add);
            triggerCount = put(triggers, triggerCount, e, add);
            swingSwitchCount = put(swingSwitches, swingSwitchCount, e, add);
            barrierCount = put(barriers, barrierCount, e, add);
            break;
        case 1084:
            doorCount = put(doors, doorCount, e, add);
            anchorObjectCount = at(anchorObjects, anchorObjectCount, e.groupId, e, add);
            groupForKind1084 = anchorObjectCount;
            tallCrateCount = put(tallCrates, tallCrateCount, e, add);
            break;
        case 1092:
            doorCount = put(doors, doorCount, e, add);
            at(rideTargets, 0, e.direction, e, add);
            currentGroupId = e.direction + 1;
            tallCoverCount = put(tallCovers, tallCoverCount, e, add);
            turretCount = put(turrets, turretCount, e, add);
            break;
        case 1093:
            doorCount = put(doors, doorCount, e, add);
            crateCount = put(crates, crateCount, e, add);
            triggerCount = put(triggers, triggerCount, e, add);
            switchCount = put(switches, switchCount, e, add);
            pushableCount = put(pushables, pushableCount, e, add);
            obstacleCount = put(obstacles, obstacleCount, e, add);
            lowObstacleCount = put(lowObstacles, lowObstacleCount, e, add);
            break;
        }
    }

    /** Stores e at a fixed index of a list, or clears it there; returns the count that covers it. */
    private static int at(GameScreen[] list, int count, int index, GameScreen e, boolean add) {
        if (add) {
            list[index] = e;
            return Math.max(count, index + 1);
        }
        if (list[index] == e) {
            list[index] = null;
        }
        return count;
    }

    /** Appends e to a list, or takes it out; returns the new count. */
    private static int put(GameScreen[] list, int count, GameScreen e, boolean add) {
        if (add) {
            list[count] = e;
            return count + 1;
        }
        for (int i = 0; i < count; i++) {
            if (list[i] == e) {
                System.arraycopy(list, i + 1, list, i, count - i - 1);
                list[--count] = null;
                break;
            }
        }
        return count;
    }

    /**
     * Centres the view on the player, shifted by the focus pan, inside the map. The camera's
     * bounds are the view, its stats the box, a view wider on each side, where entities wake;
     * posX, posY shift the world onto the screen (screen x = (x + posX) * 22 >> 4 >> 8).
     */
    public static void updateCamera() {
        GameScreen camera = GameScreen.camera;
        if (screenLocked && !autoScroll) {
            return;
        }
        int w = viewWidth;
        int h = viewHeight;
        int left = Math.max(0, Math.min(GameScreen.player.posX + focusOffset - w / 2, (mapWidth << 12) - w));
        int top = Math.max(0, Math.min(GameScreen.player.posY - h / 2, (mapHeight << 12) - h));
        if (specialMode || autoScroll) {
            // the ride and stage 10 scroll by themselves at scrollSpeed; the ride's view keeps its y
            left = Math.min(-camera.posX + scrollSpeed, (mapWidth << 12) - w);
            top = specialMode ? -camera.posY : top;
        }
        camera.posX = scrollX = -left;
        camera.posY = cameraY = -top;
        camera.bounds = new int[] {left, top, left + w, top + h};
        camera.stats = new int[] {left - w, top - h, left + 2 * w, top + 2 * h};
    }

    /** The sound now playing, or -1. */
    public static int currentSound() {
        return SoundPlayer.isPlaying() ? SoundPlayer.getCurrentTrack() : -1;
    }

    public static void playMusic(int track) {
        SoundPlayer.requestTrack(track);
    }

    public static void stopMusic() {
        SoundPlayer.stopPlayer();
    }

    public static int abs(int value) {
        return value < 0 ? -value : value;
    }

    /** A random int from 0 up: the callers take it % n or & mask. */
    public static int nextRandom() {
        return random.nextInt() & 0x7FFFFFFF;
    }

    /** The tile at a map cell, -1 off the map. */
    public static int tileAt(int x, int y) {
        if (map == null || x < 0 || y < 0 || x >= mapWidth || y >= mapHeight) {
            return -1;
        }
        return map[y * mapWidth + x];
    }

    public static void setTile(int x, int y, byte tile) {
        if (tileAt(x, y) != -1) {
            map[y * mapWidth + x] = tile;
        }
    }

    /** Shakes the view by up to dx, dy pixels; it settles over the next frames. */
    public static void shakeScreen(int dx, int dy) {
        shakeX = dx;
        shakeY = dy;
        GameScreen.shakeTicks = SHAKE_FRAMES;
    }

    public static void triggerEffect(int amount) {
        shakeScreen(amount, amount);
    }

    /** Feedback when the player is hurt. */
    public static void onPlayerHit() {
        Display.getDisplay(Gloft13_2.instance).vibrate(200);
    }

    /** Sets script variable id (group ids, id + 100; 251 shows message value of section 251). */
    public static void setTrigger(int id, int value) {
        variables[id] = value;
        if (id == 251) {
            // the message channel: a lever's message shows, and the stage goes on
            message = getText(251, value);
            textTimer = MESSAGE_FRAMES;
        }
        // the entities of group id react; group 0 is no group
        for (int i = 0, count = entityCount; id > 0 && i < count; i++) {
            if (entities[i].groupId == id) {
                entities[i].onTrigger(value);
            }
        }
    }

    public static void setSwitch(int id, int value) {
        switchStates[id] = value;
        setTrigger(id, value);
    }

    /** A game event (13 the player's death, 26 a door taking the player to its portal, ...). */
    public static void triggerEvent(int id) {
        triggerEvent(id, 0);
    }

    public static void triggerEvent(int id, int arg) {
        event = id;
        eventArg = arg;
        // an alarm, an ambush's (248) or the vehicle's (254), sounds its track at once, so a
        // later event of the same frame takes nothing from it
        if (id == 248 || id == 254) {
            playSound(arg);
        }
    }

    /** Event id of a scripted event zone, entered facing left when flipped. */
    public static void startEvent(int id, int arg, boolean flipped, int extra) {
        triggerEvent(id, arg);
        eventFlipped = flipped;
        eventExtra = extra;
    }

    /**
     * Goes to area dest once the frame is over: a stage, -1 the next one, 255 the next once the
     * way is clear; the other numbers past the stages mark a point of this stage, where the player
     * comes back after a death.
     */
    public static void changeArea(int dest, int arg) {
        if (dest >= STAGE_COUNT && dest != 255) {
            setCenter(warpX >> 8, warpY >> 8);
            return;
        }
        nextArea = dest == 255 ? -1 : dest;
        nextAreaArg = arg;
        changingArea = true;
    }

    public static void finishScene() {
        changeArea(-1, 0);
    }

    /** Where the player comes back after a death: a pickup's point; a dropped one has none, (0, 0). */
    public static void setCenter(int x, int y) {
        if (x != 0 || y != 0) {
            respawnX = x;
            respawnY = y;
        }
    }

    /** Sends value -1 (start from where it stands) to the elevators of a group. */
    public static void callElevator(int group, int value) {
        for (int i = 0; i < elevatorCount; i++) {
            if (elevators[i].groupId == group) {
                elevators[i].onTrigger(value);
            }
        }
    }

    /**
     * Moves each called elevator by stats[2] until it stands at its stop, stats[0] above or
     * stats[1] below. The player standing on one rides along; its stats[9] and stats[8] tell his
     * keys that he stands on an elevator and its group.
     */
    private static void moveElevators() {
        GameScreen player = GameScreen.player;
        for (int i = 0; i < elevatorCount; i++) {
            GameScreen e = elevators[i];
            boolean on = abs(player.posX - e.posX) < 4096 && player.posY == e.posY;
            if (e.stats[2] != 0) {
                e.posY += e.stats[2];
                if (e.stats[2] > 0 ? e.posY >= e.stats[1] : e.posY <= e.stats[0]) {
                    e.posY = e.stats[e.stats[2] > 0 ? 1 : 0];
                    e.stats[2] = 0;
                    onPlatformStop();
                }
            }
            if (on) {
                player.posY = e.posY;
                player.stats[9] = 1;
                player.stats[8] = e.groupId;
            }
        }
    }

    /** The player's keys are ignored from the stage-1 boss's start until a lift stops. */
    public static void setEnabled(boolean enabled) {
        inputEnabled = enabled;
    }

    public static void onPlatformStop() {
        setEnabled(true);
    }

    /** Text index of a section: entry section of the archive /t, one text per line. */
    public static String getText(int section, int index) {
        if (texts[section] == null) {
            openArchive("/t", false);
            byte[] entry = readEntry(section, false);
            closeArchive();
            if (entry == null) {
                return "";
            }
            String all = new String(entry);
            int count = 1;
            for (int i = 0; i < all.length(); i++) {
                if (all.charAt(i) == '\n') {
                    count++;
                }
            }
            texts[section] = new String[count];
            for (int i = 0, start = 0; i < count; i++) {
                int end = all.indexOf('\n', start);
                texts[section][i] = all.substring(start, end < 0 ? all.length() : end);
                start = end + 1;
            }
        }
        return index < texts[section].length ? texts[section][index] : "";
    }

    /** Shows a text on the screen for a while: the stage script's last word, the stage ends after it. */
    public static void showText(int section, int index) {
        message = getText(section, index);
        textTimer = MESSAGE_FRAMES;
        pendingFinish = true;
        finishDelay = MESSAGE_FRAMES;
    }

    /** Keeps the player's weapons, ammunition, score and counters for his next start. */
    private static void saveProgress() {
        GameScreen p = GameScreen.player;
        int[] kept = {1, p.stats[5], p.stats[6], p.stats[13], p.stats[14], p.stats[35], 0, 0, 0, score,
                killCount, p.stats[43], continues, coins, specialItemCount};
        System.arraycopy(kept, 0, savedState, 0, kept.length);
    }

    /**
     * Loads an archive: a short entry count n, then n + 1 int offsets from the start of the
     * file, entry i being the bytes from offset i to offset i + 1 (none: a missing entry). With
     * packed set, the whole file is LZMA data to unpack first.
     */
    public static void openArchive(String name, boolean packed) {
        closeArchive();
        archive = readResource(name);
        if (archive != null && packed) {
            archive = SpriteSheet.decompress(archive);
        }
        if (archive != null) {
            entryCount = readShort(archive, 0);
        }
    }

    /** The bytes of a resource, null when there is none. */
    private static byte[] readResource(String name) {
        try {
            InputStream in = GameScreen.getResource(GameWorld.class, name);
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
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
