import javax.microedition.lcdui.Canvas;

public final class GameScreen extends Canvas implements Runnable {
  public int posX;
  public int posY;
  public int phase;
  public int kind;
  public int flags;
  public int groupId;
  public int state;
  public int subState;
  public int cooldown;
  public int health;
  public SpriteSheet sprite;
  public int action;
  public int frameIndex;
  public int[] bounds;
  public int[] stats;
  public GameScreen owner;
  public GameScreen target;
  public static GameScreen player;
  public static boolean slowMotion;
  public static int sceneIndex;
  public static int frameCount;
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
    int[] dummy = new int[0];
    GameWorld.hudScreen = new GameScreen(95, 4, 2, 315, dummy);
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
                setState2(-1);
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
                setState2(-1);
              }

              GameWorld.removeEntity(this);
            }
          }
      }
    }
  }

  /**
   * True only when the unlock bit for tgt is set in stats[6] and its stat has reached the 99 cap.
   * Any other tgt keeps mask 0 and returns false.
   */
  private static boolean isSkillReady(int tgt) {
    int flag = 0;
    switch(tgt) {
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

    if(tgt == 5) {
      if(player.stats[43] >= 99)
        return true;
    } else if(tgt == 0) {
      if(player.stats[13] >= 99)
        return true;
    } else if(tgt == 2) {
      if(player.stats[14] >= 99)
        return true;
    } else if(tgt == 6) {
      if((player.stats[6] & 8) == 0) {
        return false;
      }
      if(player.stats[35] >= 99) {
        return true;
      }
    } else if(tgt == 7) {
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
      int[] trueB = actor.buildBounds();
      // Per-kind hitbox overrides. Here the box is a fixed 4096-wide span centred on posX.
      if(actor.kind == 18954 || actor.kind == 19211) {
        trueB[0] = actor.posX - 2048;
        trueB[2] = actor.posX + 2048;
      }
      if(actor.kind == 80) {
        trueB[0] = actor.posX + 2048;
        trueB[2] = trueB[0] + 2048;
      }
      if(actor.kind == 113) {
        trueB[0] = actor.posX - 7168;
        trueB[2] = actor.posX + 7168;
      }
      if(actor.kind == 92)
        trueB[3] += 1536 + 1024;
      // In these poses the top of the box is lowered by 6656, so hits above that miss.
      if(actor.kind == 18954 && (actor.state == 11 || actor.action == 26 && actor.frameIndex == 6 || actor.action == 25 && actor.frameIndex == 0))
        trueB[1] += 1536 * 4 + 512;
      if(intersects(bounds, trueB))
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
            int hp = owner.posY >> 8;
            int rHp = GameWorld.abs((posY >> 8) - hp);
            if(candidate.kind == 18954 && (candidate.action == 2 || candidate.action == 140 || candidate.action == 13 || candidate.action == 57 || candidate.action == 14) && rHp != 12
                || candidate.kind == 18954 && (candidate.action == 46 || candidate.action == 53) && rHp == 12) {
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
            posX = (tileX << 4) + 8;
          }

          GameScreen s1 = new GameScreen(8, 1, posX, posY >> 8, animArgs);
          if((flags & 1) != 0)
            s1.flags |= 1;
          else {
            s1.flags &= -2;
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
    for(nearbyIndex = 0; nearbyIndex < GameWorld.nearbyObjectCount; ++nearbyIndex) {
      GameScreen h = GameWorld.nearbyObjects[nearbyIndex];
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
        int[] trueB = h.buildBounds();
        if(intersects(bounds, trueB)) {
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
        int[] trueB = h.buildBounds();
        if(intersects(bounds, trueB) && h.state == 0)
          h.onHit(30, 0, 6);
      } else if(h.kind == 75) {
        int[] trueB = h.buildBounds();
        if(intersects(bounds, trueB) && (h.state == 0 || h.state == 1))
          h.state = 2;
      } else if(h.kind == 1084) {
        int[] trueB = h.buildBounds();
        if(intersects(bounds, trueB) && h.state == 0)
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

    int fr;
    if(owner == player)
      fr = 30;
    else
      fr = 30;

    if(kind == 1096) {
      // The half-size is the same 4096 as above; for this kind only the damage changes, to 15.
      bounds[0] = posX - 1536 * 2 - 512 - 512;
      bounds[1] = posY - 1536 * 2 - 512 - 512;
      bounds[2] = posX + 1536 * 2 + 512 + 512;
      bounds[3] = posY + 1536 * 2 + 512 + 512;
      fr = 15;
    }

    if(isTargetable(player) || player.action == 89 && kind == 1096) {
      int[] tBounds = player.buildBounds();
      if(intersects(bounds, tBounds)) {
        // A blast owned by the player never damages the player.
        if(owner != player) {
          player.onHit(fr, posX < player.posX ? 0 : 1, 6);
        }
      }
    }
  }
}
