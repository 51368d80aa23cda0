import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Each instance holds one game object's state. Positions are 8.8 fixed point (256 units per
 * pixel), so ">> 8" gives pixels and ">> 12" gives 16 px tiles.
 */
public final class GameScreen extends Canvas implements Runnable
{
    public int posX;
    public int posY;
    public int prevY;
    public int energy;
    public int gravity;
    public int phase;
    public int kind;
    public int flags;
    public int groupId;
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
    public GameScreen companion;

    public static int[] tempValues;
    public static int[] scratchValues;
    public static GameScreen camera;
    public static GameScreen player;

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
                    for(int index = 0; index < GameWorld.linkedCount; index++)
                    {
                        if(GameWorld.linkedEntities[index].groupId == stats[0])
                        {
                            GameWorld.linkedEntities[index].onTrigger(stats[0]);
                        } else
                        if(GameWorld.linkedEntities[index].groupId == stats[1])
                        {
                            GameWorld.linkedEntities[index].onTrigger(stats[1]);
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
        GameWorld.font.drawWrappedText(g, text, bx - 80, by, 155, 3);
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
            GameWorld.font.drawWrappedText(g, text, bx - 80, by + 6, 155, 3);
        } else
        {
            GameWorld.font.drawWrappedText(g, text, bx + 80, by + 6, 155, 3);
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
        // The second branch yields zero or a negative offset, which moves a box ending off the
        // left edge to the right.
        if(scrX + boxW + 2 >= 242)
        {
            offsetX = scrX + boxW + 2 - 242;
        } else
        if(scrX + boxW - 2 <= 0)
        {
            offsetX = scrX + boxW - 2;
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
        g.setClip(savedCX - 2, savedCY, savedCW + 4, savedCH);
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
        GameWorld.font.drawWrappedText(g, text, tx, ty + 2, savedCW, 20);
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
}
