import javax.microedition.lcdui.Canvas;

/**
 * Each instance is a Canvas that also carries one entity's position, action and timers. The static
 * fields hold the shared player, allies and tables.
 */
public final class GameScreen
  extends Canvas
  implements Runnable
{
  public int posX;
  public int posY;
  public int prevY;
  public int fallTimer;
  public int phase;
  public int counter2;
  public int flags;
  public int mode;
  public int state;
  public int subState;
  public int cooldown;
  public boolean active;
  public int action;
  public int[] bounds;
  public int[] stats;
  public GameScreen child;
  public static int[] cosTable;
  public static int[] colliderX;
  public static int[] cacheX;
  public static int[] angleTable2;
  public static int[] blinkTicks;
  public static int[] alphaTable;
  public static int[] brightnessTable;
  public static int[] contrastTable;
  public static GameScreen player;
  public static GameScreen allyPrimary;
  public static GameScreen allySecondary;
  public static boolean slowMotion;
  public static int counter;
  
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
    boolean upKey = (GameWorld.keysHeld & 0x8000) != 0;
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
        updateState();
        return true;
      }
    }
    else if (upKey)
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
        if (tryNudge()) {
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
    boolean altHeld;
    if (altHeld = isAltFireHeld())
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
    boolean upKey = (GameWorld.keysHeld & 0x8000) != 0;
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
        updateState();
        return true;
      }
    }
    else if (upKey)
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
        if (tryNudge()) {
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
  private boolean tryNudge()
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
    GameScreen me;
    // The scan runs from the player's x to the far edge of other: bounds[2] when other is to the
    // right, bounds[0] when it is to the left. Equal x returns true at once.
    if ((me = player).posX < other.posX)
    {
      left = me.posX;
      right = other.bounds[2];
    }
    else
    {
      if (me.posX <= other.posX) {
        return true;
      }
      right = me.posX;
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
      boolean solidBelow;
      int tile;
      if ((!(solidBelow = isBlockingTile(tile = getTileAt(targetX, tileY + 1)))) && (this.stats[7] != 1))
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
          if (!tryNudge()) {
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
      updateState();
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
    boolean forward;
    if (forward = hasFlagMatch(GameWorld.keysHeld, this.flags))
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
      updateState();
      return;
    }
    boolean forward;
    if (forward = hasFlagMatch(GameWorld.keysHeld, this.flags))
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
      updateState();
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
    boolean pressed;
    if (pressed = checkDirectionFlags(GameWorld.keysHeld, this.flags))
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
    boolean held;
    if (held = hasFlagMatch(GameWorld.keysHeld, this.flags))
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
}
