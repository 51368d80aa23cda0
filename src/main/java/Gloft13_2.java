/*
 * MIDlet entry point that passes the platform's start, pause and destroy calls on to the game,
 * keeping this MIDlet and one GameWorld in static fields.
 */
import javax.microedition.midlet.MIDlet;

public class Gloft13_2 extends MIDlet{
    public static Gloft13_2 instance;
    public static GameWorld world;
    public static int startCount = 0;

    public final void startApp() {
        // First start creates the game screen; later starts resume the running game
        if (startCount == 0) {
            new GameScreen(this, 0, 0, 0, 0, 0).startThread();
            // Later startApp calls go to resumeApp rather than building a second screen.
            startCount++;
        } else {
            resumeApp();
        }
    }

    public final void pauseApp() {
        GameWorld.pauseGame();
    }

    public final void destroyApp(boolean unconditional) {
        GameWorld.stopGame();
        // Reports the MIDlet finished only after the game is stopped.
        this.notifyDestroyed();
    }

    public void onStart() {
        instance = this;
        world = new GameWorld();
    }

    public void resumeApp() {
        // world is set only in onStart, so onStart or initialize must run first.
        world.resumeGame();
    }

    public void initialize() {
        onStart();
    }

    public void resume() {
        resumeApp();
    }
}
