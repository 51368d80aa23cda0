import javax.microedition.lcdui.Canvas;

public final class GameScreen extends Canvas implements Runnable {
  /**
   * Positions carry 8 fractional bits. posX >> 8 is the whole coordinate passed to spawned
   * objects, so 10240 is 40 whole units, 11264 is 44 and 12288 is 48.
   */
  public int posX;
  public int posY;
  public int prevY;
  public int energy;
  public int fallTimer;
  public int counter2;
  public int kind;
  public int flags;
  public int mode;
  public int direction;
  public int state;
  public int subState;
  public int cooldown;
  public boolean active;
  public int health;
  public SpriteSheet sprite;
  public int action;
  public int frameIndex;
  public int combo;
  public int[] bounds;
  public int[] stats;
  public GameScreen owner;
  public GameScreen target;
  public static final int[][] ANIM_TABLE;
  public static int[] delayTable;
  public static GameScreen player;
  public static GameScreen allyPrimary;
  public static GameScreen allySecondary;
  /**
   * This field is static, so every instance shares it. While it is positive, ANIM_TABLE entries 1
   * and 4 are retried instead of advanced for all instances.
   */
  public static int sceneIndex;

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
        player.alignToEdge(18);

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
    if (health <= 0 && (attackType == 14 || attackType == 18) && GameWorld.nextRandom() % 3 == 0 && GameWorld.specialMode == 0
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
}
