import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends Canvas implements Runnable {
   public int prevY, posX, posY, energy, gravity, kind, flags, groupId, state = 0,
      subState = 0, cooldown, health, action, frameIndex, combo;
   public boolean active = false;
   public SpriteSheet sprite;
   public int[] bounds, stats;
   public GameScreen owner;
   public GameScreen target;
   public static GameScreen camera;
   public static GameScreen player;
   public static GameScreen allyPrimary;
   public static GameScreen allySecondary;
   public static boolean slowMotion;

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
               g.drawLine(screenX, screenY + 1, screenX - 0, screenY);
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

   private void updateTrigger2() {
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
      updateTrigger2();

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
      updateTrigger2();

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
      updateTrigger2();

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

}
