import javax.microedition.lcdui.Canvas;

public final class GameScreen extends Canvas implements Runnable
{
  public int posX;
  public int posY;
  public int mode;
  public int phase;
  public int flags;
  public int counter2;
  public int state;
  public int cooldown;
  public boolean active;
  public SpriteSheet sprite;
  public int action;
  public int frameIndex;
  public int[] bounds;
  public int[] stats;
  public GameScreen owner;
  public GameScreen target;
  public static GameScreen camera;
  public static GameScreen player;
  public static GameScreen allyPrimary;
  public static GameScreen allySecondary;
  public static boolean slowMotion;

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
}
