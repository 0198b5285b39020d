/*
 * Runs one station of the kitchen screen: mode 0 is a cooker that carries a Ticket on its units
 * through states 0 to 7, and modes 1 to 6 are tool stations built with the two-argument
 * constructor. update advances timers, patience decay and state changes by elapsed milliseconds,
 * and draw paints the slot from those same fields, so the two must agree on what each state means.
 * tryAction handles a press and moves things forward by claiming or handing in entries of the two
 * shared stations held in GameLevel.pendingAction and pendingActionArg. accept places a ticket on
 * an idle cooker before release starts cooking it, and both die and a finished serve end in state
 * 7, whose timer scores the ticket and clears it. reloadTimer, chargeTimer and cooldownTimer are
 * static, so every slot shares them.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PlayerSlot {

    /**
     * Type 6 uses type 0's frame. right selects the image set at cookerFrameIds[1], left the one at
     * index 0.
     */
    public Image getSprite(byte type, boolean right) {
        if (type == 6) {
            type = 0;
        }
        if (right) {
            // itemTypeIndices picks the frame for the unit type inside the chosen image set, so
            // both sides show the same frame taken from different sets.
            return GameLevel.getImageFrame(GameLevel.cookerFrameIds[1], GameLevel.itemTypeIndices[type]);
        }
        return GameLevel.getImageFrame(GameLevel.cookerFrameIds[0], GameLevel.itemTypeIndices[type]);
    }

    /**
     * Branches on mode, anchoring everything at slotPositions[position]. Every branch that narrows
     * the clip restores it to the full GameView.width by displayHeight area right after, so later
     * drawing is never cut off.
     */
    public void draw(Graphics gfx) {
        // paint items in slots
        int x = GameLevel.slotPositions[this.position][0];
        int y = GameLevel.slotPositions[this.position][1];

        switch (this.mode) {
            case 0: {
                int k = 0;
                // k is a height offset chosen by unit count: 2, 4 or 6 units each have their own
                // height, and any other count leaves it 0.
                switch (this.slotCount) {
                    case 2:
                        k = GameLevel.grillHeight;
                        break;
                    case 4:
                        k = GameLevel.buttonHeight;
                        break;
                    case 6:
                        k = GameLevel.cupHeight;
                        break;
                    default:
                        break;
                }
                // h is the top row of units: the base y plus k, raised by one trayOffset for each
                // extra row and by burgerHeight. With 4 units there are 2 rows, so h = y +
                // buttonHeight - trayOffset - burgerHeight.
                int h = GameLevel.slotPositions[this.position][1] + k - (((this.slotCount >> 1) - 1) * GameLevel.trayOffset +
                        GameLevel.burgerHeight);
                int w = x - GameLevel.cookerOffset;
                int user2 = 1;
                // user1 starts at the left unit of the top row, (slotCount - 2) / 2, and user2 is
                // the step to its partner. Each pass draws the pair (user1, user1 + user2), then
                // moves user1 down by one while the step grows by 2. So 4 units give the pairs (1,
                // 2) then (0, 3), and 6 units give (2, 3), (1, 4), (0, 5).
                int user1 = this.slotCount - 2 >> 1;
                // units are drawn in pairs, walking outwards from the middle
                for (int n = 0; n < this.slotCount; n += 2) {
                    // The left unit is right-anchored at x - cookerOffset with the left image set.
                    // Its partner is left-anchored at x + cookerOffset with the right set, so the
                    // two mirror each other.
                    gfx.drawImage(this.getSprite(this.unitTypes[user1], false), w, h + 10, Graphics.TOP |
                            Graphics.RIGHT);
                    int next = user1 + user2;
                    user2++;
                    int back = user2 * -1;
                    int wr = w + (GameLevel.cookerOffset << 1);
                    gfx.drawImage(this.getSprite(this.unitTypes[next], true), wr, h + 10, Graphics.TOP |
                            Graphics.LEFT);
                    user1 = next + back;
                    user2 = back * -1;
                    user2++;
                    h += GameLevel.trayOffset;
                    // Resetting w keeps every row on the same two columns; only h moves down, by
                    // one trayOffset per pair.
                    w = GameLevel.slotPositions[this.position][0] - GameLevel.cookerOffset;
                }
                // Recomputed with the starting formula of h, because the loop has moved h down.
                // drawTargets works from this top row.
                int h2 = GameLevel.slotPositions[this.position][1] + k - (((this.slotCount >> 1) - 1) *
                        GameLevel.trayOffset + GameLevel.burgerHeight);

                int w3 = GameLevel.slotPositions[this.position][0];
                // Targets are drawn before the cooker body, so the body image paints over them.
                if (this.occupant != null) {
                    this.drawTargets(GameLevel.slotPositions[this.position][0] -
                            (GameLevel.cookerOffset + GameLevel.burgerWidth), h2, gfx);
                }
                int h3 = GameLevel.slotPositions[this.position][1];
                // The body image is picked by row count: slotCount / 2 - 1 gives index 0, 1 or 2
                // for 2, 4 or 6 units.
                gfx.drawImage(GameLevel.getImage(GameLevel.cookerImageIds[this.slotCount / 2 - 1]), w3, h3 + 10,
                        Graphics.TOP | Graphics.HCENTER);
                // showKey gathers every reason to show the key badge. The badge is drawn once at
                // the end of this branch, so several reasons never draw it twice.
                boolean showKey = false;
                switch (this.state) {
                    case 0: {
                        // draw upgrade
                        int w4 = GameLevel.slotPositions[this.position][0] - GameLevel.cookerOffset;
                        int h5 = GameLevel.slotPositions[this.position][1] + k - (((this.slotCount >> 1) - 1) *
                                GameLevel.trayOffset + GameLevel.burgerHeight);
                        int user3 = 1;
                        int user4 = this.slotCount - 2 >> 1;
                        for (int k2 = 0; k2 < this.slotCount; k2 += 2) {
                            // This uses the same pair walk as the unit loop above. A bar appears
                            // only for levels above 1; release raises a unit's level each time its
                            // type repeats, up to 4.
                            if (this.unitLevels[user4] > 1) {
                                int frame = 0;
                                int width = GameLevel.getImage(123).getWidth();
                                // The unit type picks the frame of the filled bar. Types without a
                                // case keep frame 0, like type 0.
                                switch (this.unitTypes[user4]) {
                                    case 0:
                                        frame = 0;
                                        break;
                                    case 1:
                                        frame = 21;
                                        break;
                                    case 2:
                                        frame = 25;
                                        break;
                                    case 3:
                                        frame = 23;
                                        break;
                                    case 4:
                                        frame = 22;
                                        break;
                                    case 5:
                                        frame = 24;
                                        break;
                                    default:
                                        break;
                                }
                                gfx.drawImage(GameLevel.getImage(123), w4,
                                        h5, Graphics.TOP | Graphics.RIGHT);
                                // Clips to the filled part of the bar. Level 2 shows a third of
                                // the width, 3 shows two thirds and 4 the whole, since levels stop
                                // at 4 (see release). The left bar is right-anchored at w4, so
                                // the clip starts at w4 - width.
                                gfx.setClip(w4 - width, 0, width * (this.unitLevels[user4] - 1) / 3,
                                        GameView.displayHeight);
                                gfx.drawImage(GameLevel.getImageFrame(123, frame), w4,
                                        h5, Graphics.TOP | Graphics.RIGHT);
                                gfx.setClip(0, 0, GameView.width, GameView.displayHeight);
                            }
                            // The right unit of the pair uses image 124, left-anchored at x +
                            // cookerOffset. Its clip therefore starts at w5 and grows to the
                            // right.
                            int next = user4 + user3;
                            user3++;
                            int back = user3 * -1;
                            int w5 = w4 + (GameLevel.cookerOffset << 1);
                            if (this.unitLevels[next] > 1) {
                                int frame = 0;
                                int width = GameLevel.getImage(123).getWidth();
                                switch (this.unitTypes[next]) {
                                    case 0:
                                        frame = 0;
                                        break;
                                    case 1:
                                        frame = 21;
                                        break;
                                    case 2:
                                        frame = 25;
                                        break;
                                    case 3:
                                        frame = 23;
                                        break;
                                    case 4:
                                        frame = 22;
                                        break;
                                    case 5:
                                        frame = 24;
                                        break;
                                    default:
                                        break;
                                }
                                gfx.drawImage(GameLevel.getImage(124), w5, h5,
                                        Graphics.TOP | Graphics.LEFT);
                                gfx.setClip(w5, 0, width * (this.unitLevels[next] - 1) / 3, GameView.displayHeight);
                                gfx.drawImage(GameLevel.getImageFrame(124, frame), w5,
                                        h5, Graphics.TOP | Graphics.LEFT);
                                gfx.setClip(0, 0, GameView.width, GameView.displayHeight);
                            }
                            user4 = next + back;
                            user3 = back * -1;
                            user3++;
                            h5 += GameLevel.trayOffset;
                            w4 = GameLevel.slotPositions[this.position][0] - GameLevel.cookerOffset;
                        }
                        break;
                    }
                    case 2:
                        // show key
                        showKey = true;
                        break;
                    case 3:
                        // The key shows only when one of the two stations holds action 3 aimed at
                        // this cooker's position. tryAction makes the same test in state 3.
                        if (GameLevel.pendingAction[0] == 3 &&
                                GameLevel.pendingActionArg[0] == this.position)
                            showKey = true;
                        if (GameLevel.pendingAction[1] == 3 &&
                                GameLevel.pendingActionArg[1] == this.position)
                            showKey = true;
                        break;
                    case 4:
                        // draw timer
                        if (this.previousState == 5) {
                            int totalCookTime = GameLevel.getTimeFor(this.previousState, this.occupant.type);
                            for (int u2 = 0; u2 < this.slotCount; u2++) {
                                if (this.slotAssignments[u2] != -1) {
                                    // h6 places the timer on the unit's row. (|2u - (slotCount -
                                    // 1)| + 1) / 2 is 1 for the middle units and slotCount / 2 for
                                    // the outer ones; with 6 units, u = 0..5 gives rows 3, 2, 1,
                                    // 1, 2, 3. The result is then raised by trayOffset shifted
                                    // right by 4 - slotCount / 2, plus 1.
                                    int h6 = GameLevel.slotPositions[this.position][1] +
                                            (GameView.absoluteValue((u2 << 1) - (this.slotCount - 1)) + 1 >> 1) *
                                                    GameLevel.trayOffset -
                                            ((GameLevel.trayOffset >>
                                                    4 - (this.slotCount >> 1)) + 1);
                                    // Units in the first half sit in the left column and get a
                                    // left-anchored timer at x - grillWidth / 2. The rest get a
                                    // right-anchored one at x + grillWidth / 2.
                                    if (u2 < this.slotCount >> 1) {
                                        int w5 = GameLevel.slotPositions[this.position][0] + -1 *
                                                (GameLevel.grillWidth >> 1);
                                        // The frame is the third of the cook already elapsed. With
                                        // a total of 3000 and actionTimer at 1200, (3000 - 1200) /
                                        // 1000 gives frame 1.
                                        GameLevel.drawSprite(GameLevel.getImage(110), w5, h6,
                                                (totalCookTime - this.actionTimer) / (totalCookTime / 3), 3,
                                                Graphics.VCENTER | Graphics.LEFT,
                                                true, gfx);
                                    } else {
                                        int w6 = GameLevel.slotPositions[this.position][0] + (GameLevel.grillWidth >>
                                                1);
                                        GameLevel.drawSprite(GameLevel.getImage(110), w6, h6,
                                                (totalCookTime - this.actionTimer) / (totalCookTime / 3), 3,
                                                Graphics.VCENTER | Graphics.RIGHT,
                                                true, gfx);
                                    }
                                }
                            }
                        }
                        // Apart from the timer, an interrupted cooker offers the key only while a
                        // station holds action 2, which tryAction needs to resume it.
                        if (GameLevel.pendingAction[0] != 2 && GameLevel.pendingAction[1] != 2)
                            break;
                        showKey = true;
                        break;
                    case 5: {
                        // Same timer layout as the interrupted case, but the total is read for
                        // state 5 itself.
                        int totalTime = GameLevel.getTimeFor(this.state, this.occupant.type);
                        for (int u2 = 0; u2 < this.slotCount; u2++) {
                            if (this.slotAssignments[u2] != -1) {
                                int h6 = GameLevel.slotPositions[this.position][1] +
                                        (GameView.absoluteValue((u2 << 1) - (this.slotCount - 1)) + 1 >> 1) *
                                                GameLevel.trayOffset -
                                        ((GameLevel.trayOffset >> 4 - (this.slotCount >> 1)) + 1);
                                if (u2 < this.slotCount >> 1) {
                                    int w5 = GameLevel.slotPositions[this.position][0] + -1 *
                                            (GameLevel.grillWidth >> 1);
                                    GameLevel.drawSprite(GameLevel.getImage(110), w5, h6,
                                            (totalTime - this.actionTimer) / (totalTime / 3), 3,
                                            Graphics.VCENTER | Graphics.LEFT, true, gfx);
                                } else {
                                    int w6 = GameLevel.slotPositions[this.position][0] + (GameLevel.grillWidth >> 1);
                                    GameLevel.drawSprite(GameLevel.getImage(110), w6, h6,
                                            (totalTime - this.actionTimer) / (totalTime / 3), 3,
                                            Graphics.VCENTER | Graphics.RIGHT, true, gfx);
                                }
                            }
                        }
                        break;
                    }
                    case 6:
                        // State 6 draws the still image 111 on every assigned unit instead of a
                        // timer.
                        for (int u2 = 0; u2 < this.slotCount; u2++) {
                            if (this.slotAssignments[u2] != -1) {
                                int h6 = GameLevel.slotPositions[this.position][1] +
                                        (GameView.absoluteValue((u2 << 1) - (this.slotCount - 1)) + 1 >> 1) *
                                                GameLevel.trayOffset -
                                        ((GameLevel.trayOffset >> 4 - (this.slotCount >> 1)) + 1);
                                if (u2 < this.slotCount >> 1) {
                                    int w5 = GameLevel.slotPositions[this.position][0] + -1 *
                                            (GameLevel.grillWidth >> 1);
                                    gfx.drawImage(GameLevel.getImage(111), w5, h6, Graphics.VCENTER | Graphics.LEFT);
                                } else {
                                    int w6 = GameLevel.slotPositions[this.position][0] + (GameLevel.grillWidth >> 1);
                                    gfx.drawImage(GameLevel.getImage(111), w6, h6, Graphics.VCENTER | Graphics.RIGHT);
                                }
                            }
                        }
                        showKey = true;
                        break;
                    case 7:
                        // stepDone is set by the state 7 press in tryAction, and by die whenever
                        // the cooker was not in state 6. Until then, image 103 is drawn once per
                        // row and the key is offered, except in tutorial step 12.
                        if (!this.stepDone) {
                            int hy = GameLevel.slotPositions[this.position][1];
                            for (int k2 = 0; k2 < this.slotCount >> 1; k2++) {
                                gfx.drawImage(GameLevel.getImage(103), GameLevel.slotPositions[this.position][0], hy,
                                        Graphics.TOP | Graphics.HCENTER);
                                hy += GameLevel.trayOffset;
                            }
                            if (GameLevel.tutorialStep != 12)
                                showKey = true;
                        }
                        break;
                    default:
                        break;
                }
                // A pending action 5 offers the key on any cooker outside states 0 and 7.
                // tryAction spends it, through startSkill, on any occupied cooker whose state is
                // not 0.
                if (this.state != 0 && this.state != 7 && (GameLevel.pendingAction[0] == 5 ||
                        GameLevel.pendingAction[1] == 5))
                    showKey = true;
                if (this.occupant != null) {
                    int h7 = GameLevel.slotPositions[this.position][1] +
                            k - (((this.slotCount >> 1) - 1) *
                            GameLevel.trayOffset + GameLevel.burgerHeight +
                            3);
                    this.drawEffects(GameLevel.slotPositions[this.position][0] -
                            (GameLevel.cookerOffset + GameLevel.burgerWidth), h7, gfx);
                }
                if (this.occupant != null) {
                    // patience bar, shrinking with the occupant's patience
                    int k6 = this.occupant.patience * GameLevel.getImage(102).getWidth() / 10;
                    int ky = GameLevel.slotPositions[this.position][1] + (k - 4);
                    int kx = GameLevel.slotPositions[this.position][0] - (GameLevel.getImage(102).getWidth() >> 1);
                    gfx.setClip(kx + GameLevel.getImage(102).getWidth() - k6, 0, k6, GameView.displayHeight);
                    gfx.drawImage(GameLevel.getImage(102), kx, ky, Graphics.VCENTER | Graphics.LEFT);
                    gfx.setClip(0, 0, GameView.width, GameView.displayHeight);
                }
                // && binds tighter than ||, so the test passes for either of two cases: a selected
                // order whose length fits this empty cooker, as accept requires, or a set slotBusy
                // flag for this cooker's lane. Even then, the key is shown only in tutorial steps
                // 0 and 3, or in step 1 for the target lane.
                if (GameLevel.selectedSlot != -1 &&
                        this.occupant == null &&
                        ((Ticket) GameLevel.orderQueue.get(GameLevel.selectedSlot)).length <=
                        this.slotCount ||
                        GameLevel.slotBusy[8 + GameLevel.findLaneIndex(this.position)]) {
                    if (GameLevel.tutorialStep == 1 &&
                            GameLevel.targetLane == GameLevel.findLaneIndex(this.position)) {
                        showKey = true;
                    } else if (GameLevel.tutorialStep == 0 ||
                            GameLevel.tutorialStep == 3) {
                        showKey = true;
                    }
                }
                if (showKey)
                    this.drawKeyBadge(gfx);
                break;
            }
            case 1:
                // Mode 1 is the charge station: image 33 is always drawn, and image 34 shows
                // charge and cooldown progress over it.
                gfx.drawImage(GameLevel.getImage(33),
                        GameLevel.slotPositions[this.position][0],
                        GameLevel.slotPositions[this.position][1] + 10,
                        Graphics.VCENTER | Graphics.HCENTER);
                // While charging, a band fryHeight tall is cut out of image 34. Its top sits at y
                // + 14 + chargeTimer * fryHeight / chargeTime - fryHeight / 2. As chargeTimer
                // falls from the full charge time to 0, the band slides up by one fryHeight across
                // the image centre at y + 14.
                if (GameLevel.blocked && PlayerSlot.chargeTimer > 0) {
                    gfx.setClip(0, GameLevel.slotPositions[this.position][1] + 14 +
                            PlayerSlot.chargeTimer * GameLevel.fryHeight /
                            GameTables.settingTriples[GameLevel.hasFries * 3 + 1] -
                            (GameLevel.fryHeight >> 1), GameView.width,
                            GameLevel.fryHeight);
                    gfx.drawImage(GameLevel.getImage(34),
                            GameLevel.slotPositions[this.position][0],
                            GameLevel.slotPositions[this.position][1] + 14,
                            Graphics.VCENTER | Graphics.HCENTER);
                    gfx.setClip(0, 0, GameView.width, GameView.displayHeight);
                }
                // Image 34 is drawn in full while cooldownTimer is still within 500 of the
                // cooldown value that update sets when a charge ends.
                if (PlayerSlot.cooldownTimer >
                        GameTables.settingTriples[GameLevel.hasFries * 3] - 500)
                    gfx.drawImage(GameLevel.getImage(34),
                            GameLevel.slotPositions[this.position][0],
                            GameLevel.slotPositions[this.position][1] + 14,
                            Graphics.VCENTER | Graphics.HCENTER);
                // The key is offered only when a press can start a charge: not blocked and with no
                // cooldown left.
                if (!GameLevel.blocked && PlayerSlot.cooldownTimer == 0)
                    this.drawKeyBadge(gfx);
                break;
            case 2:
                gfx.drawImage(GameLevel.getImage(GameLevel.slotImageId),
                        GameLevel.slotPositions[this.position][0], 35,
                        Graphics.BOTTOM | Graphics.HCENTER);
                // GameLevel.interruptedCookers counts cookers in state 4: update raises it on
                // entry, and update and tryAction lower it on exit. The button shows while more cookers wait than there
                // are pending actions 2 already aimed at them.
                if (GameLevel.interruptedCookers > 0) {
                    int busy = 0;
                    if (GameLevel.pendingAction[0] == 2)
                        busy++;
                    if (GameLevel.pendingAction[1] == 2)
                        busy++;
                    if (GameLevel.interruptedCookers - busy > 0) {
                        gfx.drawImage(GameLevel.getImage(GameLevel.slotBackImageId),
                                GameLevel.slotPositions[this.position][0], 35,
                                Graphics.BOTTOM | Graphics.HCENTER);
                        this.drawKeyBadgeAt(gfx, 0, 0);
                    }
                }
                break;
            case 3: {
                // The ticket sprite uses frameToggle while flashTimer runs and frame 0 otherwise.
                // A set slotBusy[7] adds image 27 and the key.
                byte frame = GameLevel.flashTimer > 0 ? GameLevel.frameToggle : (byte) 0;
                int ry = 56 - GameLevel.getImage(26).getHeight() / 6;
                GameLevel.drawSprite(GameLevel.getImage(26), GameLevel.ticketX, ry, frame, 3,
                        Graphics.VCENTER | Graphics.HCENTER, true, gfx);
                if (GameLevel.slotBusy[7]) {
                    gfx.drawImage(GameLevel.getImage(27), GameLevel.ticketX, ry,
                            Graphics.VCENTER | Graphics.HCENTER);
                    this.drawKeyBadge(gfx);
                }
                break;
            }
            case 4: {
                int ty = 35;
                gfx.drawImage(GameLevel.getImage(GameLevel.ingredientImageId), GameLevel.trayX, ty,
                        Graphics.BOTTOM | Graphics.HCENTER);
                // The tray's top image and its key appear only once the shared reloadTimer has
                // reached 0, which is also when tryAction accepts a press here.
                if (PlayerSlot.reloadTimer == 0) {
                    gfx.drawImage(GameLevel.getImage(GameLevel.ingredientImageId2), GameLevel.trayX,
                            ty - (GameLevel.getImage(GameLevel.ingredientImageId).getHeight() >> 1) - 1,
                            Graphics.VCENTER | Graphics.HCENTER);
                    this.drawKeyBadge(gfx);
                }
                break;
            }
            case 5:
                // Only a queue station holding a reserved lane is drawn. The white box shows that
                // lane's key number, taken from laneTypeMap.
                if (this.reservedSlot != -1) {
                    gfx.drawImage(GameLevel.getImage(GameLevel.overlayImageId),
                            GameLevel.slotPositions[this.position][0], 35,
                            Graphics.BOTTOM | Graphics.HCENTER);
                    gfx.setColor(0xffffff);
                    gfx.fillRect(GameLevel.slotPositions[this.position][0] - 4, 10, 8, 10);
                    gfx.setColor(0);
                    gfx.drawRect(GameLevel.slotPositions[this.position][0] - 4, 10, 8, 10);
                    GameLevel.drawNumber(Integer.toString(GameView.mapKeyCode(GameLevel.laneTypeMap[this.reservedSlot])),
                            GameLevel.slotPositions[this.position][0] - 1, 12, gfx);
                    // update starts queueTimer at 400, so (400 - queueTimer) / 133 steps through
                    // frames 0, 1 and 2 as it runs down: 400 gives 0, 200 gives 1 and 10 gives 2.
                    if (this.queueTimer > 0)
                        GameLevel.drawSprite(GameLevel.getImage(45),
                                GameLevel.slotPositions[this.position][0], 35,
                                (400 - this.queueTimer) / 133, 3,
                                Graphics.BOTTOM | Graphics.HCENTER,
                                true, gfx);
                    // The key needs a free station, meaning pendingAction 0 at either index, which
                    // tryAction also requires in this mode.
                    if (GameLevel.pendingAction[0] != 0 &&
                            GameLevel.pendingAction[1] != 0)
                        break;
                    this.drawKeyBadge(gfx);
                }
                break;
            case 6: {
                // While pulseTimer runs, the frame advances every 166 ms within each 500 ms span.
                int frame = GameLevel.pulseTimer > 0 ? GameLevel.pulseTimer % 500 / 166 : 0;
                int h = 35 - GameLevel.getImage(6).getHeight() / 6 - 1;
                GameLevel.drawSprite(GameLevel.getImage(6),
                        GameLevel.slotPositions[this.position][0], h, frame, 3,
                        Graphics.VCENTER | Graphics.HCENTER, true, gfx);
                if (GameLevel.slotBusy[0]) {
                    gfx.drawImage(GameLevel.getImage(7),
                            GameLevel.slotPositions[this.position][0], h,
                            Graphics.VCENTER | Graphics.HCENTER);
                    this.drawKeyBadge(gfx);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Draws one target image per assigned unit, using the column and row formulas of drawEffects.
     * y is raised by 3 first and each image is dropped by 3 again.
     */
    public void drawTargets(int x, int y, Graphics gfx) {
        int paletteFrame;

        y -= 3;
        for (int i = 0; i < this.slotCount; ++i) {
            // i / (slotCount / 2) is 0 for the left column and 1 for the right column. The right
            // column sits 2 * burgerWidth + 2 * cookerOffset further right.
            int slotX = x + i / (this.slotCount >> 1) * ((GameLevel.burgerWidth << 1) + (GameLevel.cookerOffset << 1));
            int slotY = y + (GameView.absoluteValue((i << 1) - (this.slotCount - 1)) + 1 >> 1) * GameLevel.trayOffset;
            if (this.slotAssignments[i] != -1) {
                if (this.slotAssignments[i] != 0 && this.slotAssignments[i] != 1)
                    paletteFrame = this.occupant.imageIndices[this.slotAssignments[i]];
                else
                    paletteFrame = 0;
                // the target bubbles always use the first frame
                paletteFrame = 0;

                // Left targets use image 137, left-anchored; right ones use image 138,
                // right-anchored. Both therefore extend inward toward the cooker centre.
                if (i < this.slotCount >> 1) {
                    gfx.drawImage(GameLevel.getImageFrame(137, paletteFrame),
                            slotX, slotY + 3, Graphics.TOP | Graphics.LEFT);
                } else {
                    gfx.drawImage(GameLevel.getImageFrame(138, paletteFrame),
                            slotX, slotY + 3, Graphics.TOP | Graphics.RIGHT);
                }
            }
        }
    }

    /**
     * Paints the ticket on each assigned unit: a 6-frame unit sprite and a 9-frame base sprite
     * chosen by state, an optional side image, and an optional effect sprite. draw calls it only
     * when an occupant is present, and the occupant reads here rely on that.
     */
    public void drawEffects(int x, int y, Graphics gfx) {
        gfx.setColor(255, 255, 255);
        for (int i = 0; i < 6; ++i) {
            barWidths[i] = 0;
        }

        int pw = (GameLevel.burgerWidth << 1) + (GameLevel.cookerOffset << 1);
        int py = GameLevel.trayOffset;
        byte i = (byte) (this.slotCount - 1 >> 1);
        int gfrmB = 0;
        int gfrmA = 0;

        // gfrmA is the frame of the unit sprite and gfrmB the frame of the base sprite, picked per
        // state. State 7 shows frames 5 and 8 while patience lasts, and 1 and 1 once it is gone.
        switch (this.state) {
            case 0:
                gfrmA = 0;
                gfrmB = 0;
                break;
            case 1:
                gfrmA = 0;
                gfrmB = 4;
                break;
            case 2:
            case 6:
                gfrmA = 5;
                gfrmB = 7;
                break;
            case 3:
                gfrmA = 0;
                gfrmB = 2;
                break;
            case 4:
                gfrmA = 5;
                gfrmB = 7;
                break;
            case 5: {
                // alternate between two frames every 500 ms
                int blink = this.actionTimer % 1000 / 500 % 2;
                gfrmA = 3 + blink;
                gfrmB = 5 + blink;
                break;
            }
            case 7:
                if (this.occupant.patience > 0) {
                    gfrmA = 5;
                    gfrmB = 8;
                    break;
                }
                gfrmA = 1;
                gfrmB = 1;
                break;
            default:
                break;
        }

        int effectImageId = -1;
        int effectFrame = 0;
        int effectFrameCount = 1;
        // A running effect overrides the state frames by kind. Kind 3 keeps the moving frames of
        // states 1 and 5 and uses frames 1 and 1 elsewhere.
        if (this.effectTimer != 0) {
            switch (this.effectKind) {
                case 1:
                    gfrmA = 0;
                    gfrmB = 4;
                    break;
                case 2:
                    gfrmA = 5;
                    gfrmB = 8;
                    break;
                case 3:
                    if (this.state != 1 && this.state != 5) {
                        gfrmA = 1;
                        gfrmB = 1;
                    }
                    break;
                default:
                    break;
            }

            // effectVariant picks the overlay sprite drawn above the unit; other variants draw
            // none.
            switch (this.effectVariant) {
                case 1:
                    effectImageId = 112;
                    effectFrameCount = 2;
                    effectFrame = (500 - this.effectTimer) / (500 / effectFrameCount);
                    // A negative timer such as -1 gives (500 + 1) / 250 = 2, one past the last
                    // frame, so the frame is pulled back to 1.
                    if (effectFrame == effectFrameCount)
                        --effectFrame;
                    break;
                case 2:
                    effectImageId = 114;
                    effectFrameCount = 2;
                    // a timer of -1 means the effect loops on the clock
                    if (this.effectTimer == -1) {
                        effectFrame = (int) (System.currentTimeMillis() % 500L) / (500 / effectFrameCount);
                        break;
                    }
                    effectFrame = (500 - this.effectTimer) / (500 / effectFrameCount);
                    break;
                default:
                    break;
            }
        }

        // iterate on each slot
        for (int j = 0; j < this.slotCount; ++j) {
            // j only counts passes. i walks the slots from (slotCount - 1) / 2 down to 0, then
            // from slotCount / 2 upward, so 4 slots go 1, 0, 2, 3 and 6 slots go 2, 1, 0, 3, 4, 5.
            // Since row numbers grow away from the middle, each column is painted from its top row
            // down.
            byte slot = this.slotAssignments[i];
            if (slot != -1) {
                int slotX = x + i / (this.slotCount >> 1) * pw;
                // The middle-out row number gets one extra py added. With 4 slots, the middle
                // units land at y + 2 * py and the outer ones at y + 3 * py.
                int slotY = y +
                        (GameView.absoluteValue((i << 1) - (this.slotCount - 1)) + 1 >> 1) *
                                py + py;
                // Ticket items 0 and 1 use palette frame 0. Higher items take their frame from
                // imageIndices at the item's own index.
                int paletteFrame;
                if (slot != 0 && slot != 1)
                    paletteFrame = this.occupant.imageIndices[slot];
                else
                    paletteFrame = 0;

                // slotX equals x only in the left column. The left side uses image indices 0 and
                // 8; the right uses 1 and 9 with mirrored anchors.
                if (slotX == x) {
                    Image imgUnit = GameLevel.getImageFrame(this.occupant.imageIndices[0], paletteFrame);
                    int bfrmId = this.occupant.imageIndices[8];
                    // effectKind 1, set by startSkill, draws image 105 beside the unit and takes
                    // precedence over the state 1 and state 2 side images.
                    if (this.effectKind == 1) {
                        gfx.drawImage(GameLevel.getImage(105),
                                slotX + GameLevel.burgerWidth, slotY - 10,
                                Graphics.BOTTOM | Graphics.LEFT);
                    } else if (this.state == 1) {
                        gfx.drawImage(GameLevel.getImage(107),
                                slotX + GameLevel.burgerWidth - 1, slotY - 5,
                                Graphics.BOTTOM | Graphics.LEFT);
                    } else if (this.state == 2) {
                        gfx.drawImage(GameLevel.getImage(109),
                                slotX + GameLevel.burgerWidth, slotY - 5,
                                Graphics.BOTTOM | Graphics.LEFT);
                    }
                    // The unit sprite sits 14 pixels above the base sprite, and the effect sprite
                    // sits 25 pixels above the slot's y.
                    GameLevel.drawSprite(imgUnit, slotX, slotY - 14, gfrmA, 6,
                            Graphics.BOTTOM | Graphics.LEFT, true, gfx);
                    GameLevel.drawSprite(GameLevel.getImageFrame(bfrmId, 0), slotX, slotY, gfrmB, 9,
                            Graphics.BOTTOM | Graphics.LEFT, true, gfx);
                    if (effectImageId != -1)
                        GameLevel.drawSprite(GameLevel.getImage(effectImageId), slotX, slotY - 25, effectFrame,
                                effectFrameCount, Graphics.BOTTOM | Graphics.LEFT, true, gfx);
                } else {
                    Image imgUnit = GameLevel.getImageFrame(this.occupant.imageIndices[1], paletteFrame);
                    int bfrmId = this.occupant.imageIndices[9];
                    if (this.effectKind == 1) {
                        gfx.drawImage(GameLevel.getImage(104),
                                slotX - GameLevel.burgerWidth, slotY - 10,
                                Graphics.BOTTOM | Graphics.RIGHT);
                    } else if (this.state == 1) {
                        // - -1 moves the image one pixel right, mirroring the -1 on the left side.
                        gfx.drawImage(GameLevel.getImage(106),
                                slotX - GameLevel.burgerWidth - -1, slotY - 5,
                                Graphics.BOTTOM | Graphics.RIGHT);
                    } else if (this.state == 2) {
                        gfx.drawImage(GameLevel.getImage(108),
                                slotX - GameLevel.burgerWidth, slotY - 5,
                                Graphics.BOTTOM | Graphics.RIGHT);
                    }
                    GameLevel.drawSprite(imgUnit, slotX, slotY - 14, gfrmA, 6,
                            Graphics.BOTTOM | Graphics.RIGHT, true, gfx);
                    GameLevel.drawSprite(GameLevel.getImageFrame(bfrmId, 0), slotX, slotY, gfrmB, 9,
                            Graphics.BOTTOM | Graphics.RIGHT, true, gfx);
                    if (effectImageId != -1)
                        GameLevel.drawSprite(GameLevel.getImage(effectImageId), slotX, slotY - 25, effectFrame,
                                effectFrameCount, Graphics.BOTTOM | Graphics.RIGHT, true, gfx);
                }
            }
            // Steps to the next slot of the walk: after 0 it jumps to slotCount / 2, at or below
            // the middle it counts down, and above it counts up.
            if (i == 0) {
                i = (byte) (this.slotCount >> 1);
            } else if (i <= this.slotCount - 1 >> 1) {
                --i;
            } else {
                ++i;
            }
        }

        // An interrupted cooker shows image 113 with the slotImageId picture above it, the same
        // picture a mode 2 station draws.
        if (this.state == 4) {
            GameLevel.drawSprite(GameLevel.getImage(113),
                    GameLevel.slotPositions[this.position][0], GameLevel.slotPositions[this.position][1] - 10, 0, 2,
                    Graphics.VCENTER | Graphics.HCENTER, true, gfx);
            gfx.drawImage(GameLevel.getImage(GameLevel.slotImageId), GameLevel.slotPositions[this.position][0],
                    GameLevel.slotPositions[this.position][1] - 10,
                    Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    /**
     * Advances the slot by deltaTime milliseconds. The effect timer runs first, then either the
     * cooker state machine in mode 0 or the station timers in other modes.
     */
    public void update(int deltaTime) {
        if (this.effectTimer > 0) {
            // When the effect runs out, an occupant with one patience point left restarts effect
            // variant 2 for another 500 ms instead of clearing it. A negative effectTimer is never
            // counted down here.
            if (deltaTime >= this.effectTimer) {
                if (this.occupant != null && this.occupant.patience == 1) {
                    this.setEffect((byte) 0, (byte) 2, 500);
                } else {
                    this.effectTimer = 0;
                    this.effectKind = 0;
                    this.effectVariant = 0;
                }
            } else {
                this.effectTimer -= deltaTime;
            }
        }

        // Also starts that effect when nothing is running, but only for occupants with a tutorial flag.
        if (this.occupant != null && this.occupant.patience == 1 && this.effectTimer == 0 && this.occupant.tutorialFlag != 0) {
            this.setEffect((byte) 0, (byte) 2, 500);
        }

        if (this.mode == 0) {
            // mildShrinkPercents is a percentage: deltaTime 40 at rate 50 gives 20. A result of 0 becomes
            // 1, so decay never stalls.
            int actualTime = deltaTime * GameTables.mildShrinkPercents[GameLevel.pickupCount] / 100;
            if (actualTime == 0)
                actualTime = 1;
            // Cooker flow: release starts state 1, which times out to 2; tryAction moves 2 to 3
            // and 3 to 5; state 5 times out to 6; tryAction on 6, or die, enters 7; state 7
            // returns to 0 once stepDone is set. States 1 and 5 may detour through 4 and come back
            // to previousState. Ticket timers use the scaled actualTime, while actionTimer,
            // countdown and idleTimer use raw deltaTime.
            switch (this.state) {
                case 0:
                    if (this.occupant != null && this.occupant.patience > 1) {
                        // Idle cookers decay only occupants with more than one patience point.
                        this.occupant.stepTimer -= actualTime;
                        // Each time stepTimer runs out, one patience point is taken unless
                        // timersFrozen is set, and stepTimer reloads from column 8. Frozen timers
                        // still cycle but cost nothing.
                        if (this.occupant.stepTimer <= 0) {
                            if (!GameLevel.timersFrozen && this.occupant.losePatience(1))
                                this.setEffect((byte) 3, (byte) 2, 500);
                            this.occupant.stepTimer = GameLevel.itemTable[this.occupant.type][8];
                        }
                    }
                    break;
                case 1:
                    this.actionTimer -= deltaTime;
                    if (this.actionTimer <= 0) {
                        // changeState loads the state 2 timers before the tutorial message is
                        // raised.
                        this.changeState((byte) 2);
                        if (this.occupant.tutorialFlag != 0)
                            GameLevel.showMessage((byte) 4, this.position,
                                    this.occupant.tutorialFlag);
                        break;
                    }
                    // Runs once per cook, at the halfway mark, and rolls hasCoffee percent for an
                    // interruption. State 4 is set directly rather than through changeState, so
                    // actionTimer is kept and cooking resumes where it stopped. release
                    // presets alerted when hasCoffee is 0, so no roll happens then.
                    if (!this.alerted &&
                            this.actionTimer < GameLevel.getTimeFor((byte) 1, this.occupant.type) >> 1) {
                        this.alerted = true;
                        if (GameView.randomInt(100) < GameLevel.hasCoffee) {
                            GameLevel.interruptedCookers++;
                            this.previousState = 1;
                            this.countdown = GameLevel.itemTable[this.occupant.type][16];
                            this.state = 4;
                        }
                    }
                    break;
                // States 2, 3 and 6 decay patience the same way, each reloading stepTimer from its
                // own column: 10, 12 and 14. Running out of patience calls die, which moves the
                // cooker to state 7.
                case 2:
                    if (this.occupant.quickServiceTime > 0)
                        this.occupant.quickServiceTime -= actualTime;
                    this.occupant.stepTimer -= actualTime;
                    if (this.occupant.stepTimer <= 0) {
                        if (!GameLevel.timersFrozen && this.occupant.losePatience(1))
                            this.setEffect((byte) 3, (byte) 2, 500);
                        this.occupant.stepTimer = GameLevel.itemTable[this.occupant.type][10];
                    }
                    if (this.occupant.patience <= 0)
                        this.die();
                    break;
                case 3:
                    if (this.occupant.quickServiceTime > 0)
                        this.occupant.quickServiceTime -= actualTime;
                    this.occupant.stepTimer -= actualTime;
                    if (this.occupant.stepTimer <= 0) {
                        if (!GameLevel.timersFrozen && this.occupant.losePatience(1))
                            this.setEffect((byte) 3, (byte) 2, 500);
                        this.occupant.stepTimer = GameLevel.itemTable[this.occupant.type][12];
                    }
                    if (this.occupant.patience <= 0)
                        this.die();
                    break;
                case 4:
                    // countdown was loaded from column 16 when the interruption began. If no
                    // action 2 arrives first, the cooker resumes previousState by itself, takes
                    // one patience step using column 10, and may die.
                    this.countdown -= deltaTime;
                    if (this.countdown <= 0) {
                        // interruptedCookers must drop whenever state 4 is left, here or in
                        // tryAction, because the mode 2 station's button reads it.
                        this.state = this.previousState;
                        --GameLevel.interruptedCookers;
                        if (this.occupant.quickServiceTime > 0)
                            this.occupant.quickServiceTime -= actualTime;
                        this.occupant.stepTimer -= actualTime;
                        if (this.occupant.stepTimer <= 0) {
                            if (!GameLevel.timersFrozen && this.occupant.losePatience(1))
                                this.setEffect((byte) 3, (byte) 2, 500);
                            this.occupant.stepTimer = GameLevel.itemTable[this.occupant.type][10];
                        }
                        if (this.occupant.patience <= 0)
                            this.die();
                    }
                    break;
                case 5:
                    this.actionTimer -= deltaTime;
                    if (this.actionTimer <= 0) {
                        this.changeState((byte) 6);
                        if (this.occupant.tutorialFlag != 0)
                            GameLevel.showMessage((byte) 9, this.position,
                                    this.occupant.tutorialFlag);
                        break;
                    }
                    // The same single halfway roll as in state 1, guarded by its own flag
                    // alarmShown.
                    if (!this.alarmShown &&
                            this.actionTimer < GameLevel.getTimeFor((byte) 5, this.occupant.type) >> 1) {
                        this.alarmShown = true;
                        if (GameView.randomInt(100) < GameLevel.hasCoffee) {
                            GameLevel.interruptedCookers++;
                            this.previousState = 5;
                            this.countdown = GameLevel.itemTable[this.occupant.type][16];
                            this.state = 4;
                        }
                    }
                    break;
                case 6:
                    if (this.occupant.quickServiceTime > 0)
                        this.occupant.quickServiceTime -= actualTime;
                    this.occupant.stepTimer -= actualTime;
                    if (this.occupant.stepTimer <= 0) {
                        if (!GameLevel.timersFrozen && this.occupant.losePatience(1))
                            this.setEffect((byte) 3, (byte) 2, 500);
                        this.occupant.stepTimer = GameLevel.itemTable[this.occupant.type][14];
                    }
                    if (this.occupant.patience <= 0)
                        this.die();
                    break;
                case 7:
                    // idleTimer holds the 2000 ms set by die or by the state 6 serve. When it
                    // ends, a ticket with patience left scores, and in every case the occupant is
                    // removed.
                    if (this.idleTimer != 0) {
                        if (this.idleTimer <= deltaTime) {
                            this.idleTimer = 0;
                            if (this.occupant.patience > 0) {
                                // Score is column 3 plus patience times column 4, e.g. 50 + 3 * 10 =
                                // 80 for patience 3.
                                int sval = GameLevel.itemTable[this.occupant.type][3] +
                                        this.occupant.patience * GameLevel.itemTable[this.occupant.type][4];
                                GameLevel.addScore(sval);
                                String out = Integer.toString(sval);
                                GameLevel.showFloatingText(this.position, out, "", (byte) 0);
                                // Ticket types 0 and 10 also add a life when served.
                                if (this.occupant.type == 0 || this.occupant.type == 10)
                                    GameLevel.increaseLives();
                            }
                            this.occupant = null;
                            break;
                        }
                        this.idleTimer -= deltaTime;
                        break;
                    }
                    // changeState is called here after the occupant was cleared, so it leaves
                    // actionTimer at 0.
                    if (this.stepDone) {
                        this.changeState((byte) 0);
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (this.mode) {
                case 5:
                    // An unreserved queue station takes the first lane from readyLaneNodes, which
                    // holds lane positions as Integer, and starts the 400 ms queue animation.
                    if (this.reservedSlot == -1) {
                        if (GameLevel.readyLaneNodes.size > 0) {
                            this.reservedSlot = ((Integer) GameLevel.readyLaneNodes.remove(0)).byteValue();
                            this.queueTimer = 400;
                            if (GameLevel.lanes[GameLevel.findLaneIndex(this.reservedSlot)].occupant.tutorialFlag != 0)
                                GameLevel.showMessage((byte) 6, this.position,
                                        GameLevel.lanes[GameLevel
                                                .findLaneIndex(this.reservedSlot)].occupant.tutorialFlag);
                        }
                    } else if (this.queueTimer > 0) {
                        // queueTimer is clamped at 0 rather than going negative, since draw turns
                        // it into a frame index.
                        if (this.queueTimer < deltaTime) {
                            this.queueTimer = 0;
                        } else {
                            this.queueTimer -= deltaTime;
                        }
                    }
                    break;
                case 4:
                    // reloadTimer is static, so it is shared by all slots and counted down in
                    // every mode-4 slot's update.
                    if (PlayerSlot.reloadTimer > 0) {
                        if (PlayerSlot.reloadTimer <= deltaTime) {
                            PlayerSlot.reloadTimer = 0;
                        } else {
                            PlayerSlot.reloadTimer -= deltaTime;
                        }
                    }
                    break;
                case 1:
                    // Charge runs only while blocked and not cooling down. When it ends, the
                    // cooldown starts and the level timers advance by column 2 of the settingTriples
                    // row.
                    if (GameLevel.blocked && PlayerSlot.cooldownTimer == 0) {
                        PlayerSlot.chargeTimer -= deltaTime;
                        if (PlayerSlot.chargeTimer <= 0) {
                            PlayerSlot.chargeTimer = 0;
                            // settingTriples holds three values per hasFries level: cooldown, charge
                            // time, and the amount passed to tickTimers.
                            PlayerSlot.cooldownTimer = GameTables.settingTriples[GameLevel.hasFries * 3];
                            GameLevel.tickTimers(GameTables.settingTriples[GameLevel.hasFries * 3 + 2]);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Applies any quick service roll (column 6 chance) and the item timers before switching state.
     * With no occupant, actionTimer stays 0.
     */
    public void changeState(byte newState) {
        // actionTimer is cleared before anything else, so the ticket-less path never carries an
        // old timer into the new state.
        this.actionTimer = 0;
        if (this.occupant != null) {
            if (this.occupant.quickServiceTime > 0 &&
                    this.occupant.rollChance(GameLevel.itemTable[this.occupant.type][6]))
                this.setEffect((byte) 2, (byte) 1, 500);
            // The ticket's timers for newState are set through setItemTimers first. actionTimer is
            // then loaded from getTimeFor for the same state and ticket type, and state changes
            // last.
            GameLevel.setItemTimers(this.occupant, newState);
            this.actionTimer = GameLevel.getTimeFor(newState, this.occupant.type);
        }
        this.state = newState;
    }

    /**
     * Places a ticket on an idle cooker whose unit count can hold all its items, spreading the
     * items over slotAssignments. Returns false and changes nothing when the cooker is busy, the
     * ticket is null or the ticket is too long.
     */
    public boolean accept(Ticket t) {
        if (this.state != 0 || t == null || t.length > this.slotCount)
            return false;

        this.occupant = t;
        byte frame = GameLevel.getFirstColumn(this.slotCount, this.occupant.length);
        for (int i = 0; i < this.slotAssignments.length; ++i) {
            // Unit i takes ticket item (slotCount - frame + i) % slotCount, or -1 if that index is
            // past the ticket's length. With 4 units, a 2-item ticket and frame 1, units 0..3 take
            // -1, item 0, item 1, -1.
            int slot = (this.slotCount - frame + i) % this.slotCount;
            if (slot < this.occupant.length) {
                this.slotAssignments[i] = this.occupant.items[slot];
            } else {
                this.slotAssignments[i] = -1;
            }
        }
        return true;
    }

    /**
     * Ends a ticket that ran out of patience. It takes a penalty (column 5, or a level-band
     * penalty when that column is -1), may take a life, enters state 7 with a 2000 ms idle timer,
     * and undoes whatever this cooker had claimed.
     */
    public void die() {
        int sval;
        // A -1 in column 5 takes the penalty from categoryPenalties by level band: levels 1-10 use
        // index 0, 11-20 index 1.
        if (GameLevel.itemTable[this.occupant.type][5] == -1)
            sval = -GameLevel.categoryPenalties[(GameView.boardIndex - 1) / 10];
        else
            sval = -GameLevel.itemTable[this.occupant.type][5];

        GameLevel.addScore(sval);
        String out = Integer.toString(sval);
        GameLevel.showFloatingText(this.position, out, "", (byte) 1);
        // A life is lost in timed levels, and for ticket type 0 in any level.
        if (GameLevel.isTimed || this.occupant.type == 0)
            GameLevel.decreaseLives();
        // stepDone must be computed before changeState overwrites state. A ticket lost in state 6
        // leaves stepDone false, so state 7 still draws image 103 and accepts its press; a ticket
        // lost in any other state skips that step.
        this.stepDone = this.state != 6;
        this.changeState((byte) 7);
        this.idleTimer = 2000;
        // Claims are undone in this order: a station holding an action for this cooker is
        // released; otherwise, with the lane timer at 0, a queue station's reservation or the
        // queued readyLaneNodes entry is dropped; otherwise the lane timer is reset.
        if (GameLevel.pendingActionArg[0] == this.position) {
            GameLevel.releaseStation(0);
        } else if (GameLevel.pendingActionArg[1] == this.position) {
            GameLevel.releaseStation(1);
        } else if (GameLevel.laneTimers[GameLevel.findLaneIndex(this.position)] == 0) {
            boolean foundit = false;
            for (int i = 0; i < GameLevel.stations.length; ++i) {
                if (GameLevel.stations[i].reservedSlot == this.position) {
                    GameLevel.stations[i].reservedSlot = -1;
                    foundit = true;
                    break;
                }
            }
            if (!foundit) {
                for (int i = 0; i < GameLevel.readyLaneNodes.size; ++i) {
                    if (((Integer) GameLevel.readyLaneNodes.get(i)).byteValue() ==
                            this.position) {
                        GameLevel.readyLaneNodes.remove(i);
                        break;
                    }
                }
            }
        } else {
            GameLevel.laneTimers[GameLevel.findLaneIndex(this.position)] = 0;
        }
        // The lane's busy flag, which draw reads for the key badge, is cleared in every case.
        GameLevel.slotBusy[8 + GameLevel.findLaneIndex(this.position)] =
                false;
        System.gc();
    }

    /**
     * Starts an effect. lifespan, in milliseconds, is counted down by update, and a lifespan of -1
     * makes variant 2 loop on the clock in drawEffects.
     */
    public void setEffect(byte effectKind, byte effectVariant, int lifespan) {
        this.effectKind = effectKind;
        this.effectVariant = effectVariant;
        this.effectTimer = lifespan;
    }

    /**
     * Handles a press on this slot and returns true when it did something. Cookers move forward by
     * state, falling back on spending a pending skill; other modes claim or hand in entries of the
     * two shared stations.
     */
    public boolean tryAction() {
        if (this.mode == 0) {
            switch (this.state) {
                case 2: {
                    // Needs a free station, meaning action 0 at either index. claimStation then
                    // records action 1 with this cooker's position, which the mode 6 station later
                    // hands in.
                    if (GameLevel.pendingAction[0] != 0 && GameLevel.pendingAction[1] != 0)
                        break;
                    GameLevel.claimStation((byte) 1, this.position);
                    GameLevel.onServe((byte) 0);
                    this.changeState((byte) 3);
                    if (this.occupant.tutorialFlag != 0)
                        GameLevel.showMessage((byte) 3, GameLevel.toolButtons[0].position,
                                this.occupant.tutorialFlag);
                    return true;
                }
                case 3:
                    // Hands in action 3 from whichever station holds it for this cooker, checking
                    // index 0 first, and starts state 5.
                    if (GameLevel.pendingAction[0] == 3 && GameLevel.pendingActionArg[0] == this.position) {
                        GameLevel.releaseStation(0);
                        GameLevel.onServe((byte) 3);
                        this.changeState((byte) 5);
                        if (this.occupant.tutorialFlag != 0)
                            GameLevel.showMessage((byte) 8, (byte) -1, this.occupant.tutorialFlag);
                        return true;
                    }
                    if (GameLevel.pendingAction[1] == 3 && GameLevel.pendingActionArg[1] == this.position) {
                        GameLevel.releaseStation(1);
                        GameLevel.onServe((byte) 3);
                        this.changeState((byte) 5);
                        if (this.occupant.tutorialFlag != 0)
                            GameLevel.showMessage((byte) 8, (byte) -1, this.occupant.tutorialFlag);
                        return true;
                    }
                    break;
                case 4:
                    // Action 2 carries no target here: any interrupted cooker that is pressed
                    // takes the first station holding action 2.
                    if (GameLevel.pendingAction[0] == 2) {
                        GameLevel.releaseStation(0);
                        this.state = this.previousState;
                        GameLevel.interruptedCookers--;
                        // A quick resume, within column 15 ms of the interruption, earns an
                        // effect. With column 16 at 3000 and column 15 at 1000, countdown must
                        // still be at least 2000. The variant is 1 when rollChance(3) succeeds and
                        // 0 otherwise.
                        if (this.countdown >= GameLevel.itemTable[this.occupant.type][16] -
                                GameLevel.itemTable[this.occupant.type][15]) {
                            if (this.occupant.rollChance(3)) {
                                this.setEffect((byte) 2, (byte) 1, 800);
                            } else {
                                this.setEffect((byte) 2, (byte) 0, 800);
                            }
                        }
                        GameLevel.onServe((byte) 5);
                        return true;
                    }
                    if (GameLevel.pendingAction[1] == 2) {
                        GameLevel.releaseStation(1);
                        this.state = this.previousState;
                        GameLevel.interruptedCookers--;
                        if (this.countdown >= GameLevel.itemTable[this.occupant.type][16] -
                                GameLevel.itemTable[this.occupant.type][15]) {
                            if (this.occupant.rollChance(3)) {
                                this.setEffect((byte) 2, (byte) 1, 800);
                            } else {
                                this.setEffect((byte) 2, (byte) 0, 800);
                            }
                        }
                        GameLevel.onServe((byte) 5);
                        return true;
                    }
                    break;
                case 6:
                    // claimStation reports whether a station was free. Only then does the ticket
                    // leave through state 7, with stepDone false and a 2000 ms idle timer.
                    if (GameLevel.claimStation((byte) 0, (byte) -1)) {
                        GameLevel.onServe((byte) 4);
                        this.changeState((byte) 7);
                        this.idleTimer = 2000;
                        this.stepDone = false;
                        if (this.occupant.tutorialFlag != 0)
                            GameLevel.showMessage((byte) 10, this.position,
                                    this.occupant.tutorialFlag);
                        return true;
                    }
                    return false;
                case 7:
                    // Claiming action 4 needs a free station. Setting stepDone then lets update
                    // return the cooker to state 0.
                    if (!this.stepDone && (GameLevel.pendingAction[0] == 0 || GameLevel.pendingAction[1] == 0)) {
                        GameLevel.claimStation((byte) 4, (byte) -1);
                        GameLevel.onServe((byte) 2);
                        this.stepDone = true;
                        if (GameLevel.eventTimer != 0)
                            GameLevel.showMessage((byte) 11,
                                    GameLevel.toolButtons[3].position, (byte) 1);
                        return true;
                    }
                    break;
                default:
                    break;
            }

            // Reached when the state-specific press did nothing. A pending action 5 from the mode
            // 4 station is spent on this cooker through startSkill, with station 0 checked first.
            if (GameLevel.pendingAction[0] == 5) {
                if (this.occupant != null && this.state != 0) {
                    this.startSkill();
                    GameLevel.releaseStation(0);
                    return true;
                }
            } else if (GameLevel.pendingAction[1] == 5 && this.occupant != null && this.state != 0) {
                this.startSkill();
                GameLevel.releaseStation(1);
                return true;
            }
            return false;
        } else {
            switch (this.mode) {
                case 1:
                    // blocked is set on every press, but a charge starts only when no cooldown is
                    // left; update then counts the charge down from column 1 of the settingTriples
                    // row.
                    GameLevel.blocked = true;
                    if (PlayerSlot.cooldownTimer == 0)
                        PlayerSlot.chargeTimer =
                                GameTables.settingTriples[GameLevel.hasFries * 3 + 1];
                    return true;
                case 2:
                    // claimStation records action 2, which an interrupted cooker later spends in
                    // tryAction.
                    return GameLevel.claimStation((byte) 2, (byte) -1);
                case 3:
                    // Only with hasBurger 0. It hands in each pending action other than 0 and 1,
                    // starting the kitchen timer of an action 3's table, and uses one charge of tool
                    // button 3's item, clamped at 0.
                    if (GameLevel.hasBurger == 0) {
                        boolean handedIn = false;
                        for (int i = 0; i < 2; i++) {
                            if (GameLevel.pendingAction[i] != 1 &&
                                    GameLevel.pendingAction[i] != 0) {
                                if (GameLevel.pendingAction[i] == 3) {
                                    GameLevel.startCooking(GameLevel.pendingActionArg[i]);
                                }
                                GameLevel.releaseStation(i);
                                handedIn = true;
                                if (GameLevel.eventTimer != 0)
                                    GameLevel.showMessage((byte) 12, (byte) 0, (byte) 1);
                            }
                        }
                        if (handedIn)
                            GameLevel.toggleFrame();
                        // A charge is spent on every press while hasBurger is 0, even if no action
                        // was handed in.
                        GameLevel.itemCharges[GameLevel.toolButtons[3].position]--;
                        if (GameLevel.itemCharges[GameLevel.toolButtons[3].position] <= 0) {
                            GameLevel.itemCharges[GameLevel.toolButtons[3].position] = 0;
                            GameLevel.itemFlash[GameLevel.toolButtons[3].position] = 0;
                        }
                    }
                    return true;
                case 4:
                    // Needs the reload finished, no action 5 already pending, and a free station.
                    // The reload then restarts from column 0 of the thresholdPairs row.
                    if (PlayerSlot.reloadTimer == 0 && GameLevel.pendingAction[0] != 5 &&
                            GameLevel.pendingAction[1] != 5 && GameLevel.claimStation((byte) 5, (byte) -1)) {
                        GameLevel.onServe((byte) 1);
                        PlayerSlot.reloadTimer = GameTables.thresholdPairs[GameLevel.hasBurger * 2];
                        return true;
                    }
                    return false;
                case 5:
                    // When a station is free, the reserved lane is sent through action 3, its
                    // stationAssigned flag is cleared and this queue station is freed.
                    if (this.reservedSlot != -1 && (GameLevel.pendingAction[0] == 0 || GameLevel.pendingAction[1] == 0)) {
                        GameLevel.claimStation((byte) 3, this.reservedSlot);
                        GameLevel.stationAssigned[GameLevel.findLaneIndex(this.reservedSlot)] = false;
                        if (GameLevel.lanes[GameLevel.findLaneIndex(this.reservedSlot)].occupant.tutorialFlag != 0)
                            GameLevel.showMessage((byte) 7, this.reservedSlot,
                                    GameLevel.lanes[GameLevel.findLaneIndex(this.reservedSlot)].occupant.tutorialFlag);
                        this.reservedSlot = -1;
                        return true;
                    }
                    // With no free station, the busy flags of the lanes reserved by any station
                    // are cleared.
                    if (this.reservedSlot != -1) {
                        for (int i = 0; i < GameLevel.stations.length; i++) {
                            if (GameLevel.stations[i].reservedSlot != -1)
                                GameLevel.slotBusy[8 + GameLevel.findLaneIndex(GameLevel.stations[i].reservedSlot)] = false;
                        }
                    }
                    return false;
                case 6: {
                    boolean released = false;
                    // Hands in every pending action 1, starting its table's kitchen timer, and
                    // starts the 1000 ms pulse drawn in draw.
                    for (int i = 0; i < 2; i++) {
                        if (GameLevel.pendingAction[i] == 1) {
                            GameLevel.startCooking(GameLevel.pendingActionArg[i]);
                            GameLevel.releaseStation(i);
                            released = true;
                            GameLevel.pulseTimer = 1000;
                        }
                    }
                    return released;
                }
                default:
                    return false;
            }
        }
    }

    /**
     * Starts cooking the accepted ticket. Each assigned unit either repeats its type and keeps its
     * level, adding column 7 to the effect chance, or takes the new type at level 0. Each unit
     * scores 100 per level it had, then gains a level up to 4. Example: two repeating units at
     * levels 2 and 3 score 500, show 500 and x5, and move to levels 3 and 4.
     */
    public void release() {
        int actChance = 0;
        int score = 0;
        int mul = 0;
        for (int i = 0; i < this.slotCount; ++i) {
            if (this.slotAssignments[i] == -1 || this.unitTypes[i] == 6)
                continue;

            // Ticket types 0 and 10 never count as repeats, so they always reset the unit's level.
            if (this.unitTypes[i] == this.slotAssignments[i] && this.occupant.type != 0 &&
                    this.occupant.type != 10) {
                actChance += GameLevel.itemTable[this.occupant.type][7];
            } else {
                this.unitTypes[i] = this.slotAssignments[i];
                this.unitLevels[i] = 0;
            }
            score += 100 * this.unitLevels[i];
            mul += this.unitLevels[i];
            if (this.unitLevels[i] < 4)
                this.unitLevels[i]++;
        }
        if (mul > 0) {
            String scoreA = Integer.toString(100 * mul);
            String scoreB = LanguageLoader.getString(8) + "x" + Integer.toString(mul);
            GameLevel.showFloatingText(this.position, scoreA, scoreB,
                    (byte) 1); // mul/score
        }
        if (this.occupant.rollChance(actChance))
            this.setEffect((byte) 2, (byte) 1, 500);
        GameLevel.addScore(score);
        this.changeState((byte) 1);
        if (this.occupant.tutorialFlag != 0)
            GameLevel.showMessage((byte) 2, (byte) -1,
                    this.occupant.tutorialFlag);
        // Whenever hasCoffee is nonzero both flags are cleared for the new cook, so states 1 and 5
        // each get one halfway roll.
        this.alerted = GameLevel.hasCoffee == 0;
        this.alarmShown = GameLevel.hasCoffee == 0;
    }

    /**
     * Shifts slotAssignments one place toward higher indices, wrapping the last entry to index 0:
     * [a, b, c, d] becomes [d, a, b, c].
     */
    public void rotateSlots() {
        byte save = this.slotAssignments[this.slotAssignments.length - 1];
        for (int i = this.slotAssignments.length - 1; i > 0; --i) {
            this.slotAssignments[i] =
                    this.slotAssignments[i - 1];
        }
        this.slotAssignments[0] = save;
    }

    /**
     * thresholdPairs holds two values per hasBurger level: reload time, then the chance for variant 1.
     */
    public void startSkill() {
        // Both outcomes run for 800 ms with effectKind 1, which drawEffects shows with image 104
        // or 105; only the variant differs.
        if (this.occupant.rollChance(
                GameTables.thresholdPairs[GameLevel.hasBurger * 2 + 1])) {
            this.setEffect((byte) 1, (byte) 1, 800);
        } else {
            this.setEffect((byte) 1, (byte) 0, 800);
        }
    }

    /**
     * Builds a cooker with one unit per entry of types. Both arrays are kept as passed, not
     * copied, and lvls must be at least as long as types. It also resets the shared reloadTimer to
     * 0.
     */
    public PlayerSlot(byte position, byte[] types, byte[] lvls) {
        this.slotCount = (byte) types.length;
        this.unitTypes = types;
        this.unitLevels = lvls;
        this.flagged = false;
        this.position = position;
        this.mode = 0;
        this.actionTimer = 0;
        this.countdown = 0;
        this.idleTimer = 0;
        PlayerSlot.reloadTimer = 0;
        this.slotAssignments = new byte[this.slotCount];
        this.effectTimer = 0;
        this.reservedSlot = -1;
    }

    /**
     * Builds a tool station; slotCount and the unit arrays stay at their defaults. It sets the
     * shared reloadTimer to the reload time, so whichever constructor runs last decides that
     * timer's start value.
     */
    public PlayerSlot(byte position, byte mode) {
        this.position = position;
        this.mode = mode;
        PlayerSlot.reloadTimer = GameTables.thresholdPairs[GameLevel.hasBurger * 2];
        this.queueTimer = 0;
        this.reservedSlot = -1;
    }

    /**
     * Draws the key badge with no offset.
     */
    public final void drawKeyBadge(Graphics gfx) {
        drawKeyBadgeAt(gfx, 0, 0);
    }

    /**
     * Draws the key badge: the lane type mapped through mapKeyCode; cookers offset it by (dx, dy).
     */
    public void drawKeyBadgeAt(Graphics gfx, int dx, int dy) {
        int badgeX = GameLevel.slotPositions[this.position][0] + dx;
        byte laneType;
        // A queue station reads its lane through stations[position - 1], so it must be that entry
        // and hold a reservation. draw calls the badge in mode 5 only when reservedSlot is not -1.
        if (this.mode == 5) {
            laneType = GameLevel.laneTypeMap[GameLevel.stations[this.position - 1].reservedSlot];
        } else {
            laneType = GameLevel.laneTypeMap[this.position];
        }
        int keyNumber = GameView.mapKeyCode(laneType);
        // Cookers place the badge below the anchor, at stackOffset plus half a stackOffset per
        // row. With stackOffset 10 and 4 units, that is y + 10 + 2 * 5 = y + 20.
        int badgeY = GameLevel.slotPositions[this.position][1] +
                (GameLevel.stackOffset + (this.slotCount >> 1) * (GameLevel.stackOffset >> 1)) + dy;

        // Stations ignore the stack offset: positions up to 7 draw 6 pixels above the anchor, and
        // higher positions draw on it.
        if (this.mode != 0) {
            if (this.position <= 7)
                badgeY = GameLevel.slotPositions[this.position][1] - 6;
            else
                badgeY = GameLevel.slotPositions[this.position][1];
        }
        // The ticket and tray stations use their own x instead of the slot anchor.
        if (this.mode == 3) {
            badgeX = GameLevel.ticketX;
        } else if (this.mode == 4) {
            badgeX = GameLevel.trayX;
        }

        gfx.drawImage(GameLevel.getImage(148), badgeX, badgeY, Graphics.VCENTER | Graphics.HCENTER);
        String out = Integer.toString(keyNumber);
        // The number is drawn in the small system font, and the shared text font is put back
        // afterwards.
        gfx.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        GameView.drawTextColor(out, badgeX + 1, badgeY + 2, GameView.width,
                3, gfx, false, 0);
        gfx.setFont(GameView.textFont);
    }

    /**
     * Number of units in a cooker. draw handles 2, 4 or 6; tool stations leave it 0.
     */
    public byte slotCount;
    /**
     * Type of each unit. release overwrites it with the ticket's item when the two differ; type 6
     * is skipped there and drawn as type 0.
     */
    public byte[] unitTypes;
    /**
     * Level of each unit, from 0 to 4, counted by release.
     */
    public byte[] unitLevels;
    /**
     * Ticket being cooked. It is null on an idle cooker and is cleared when the state 7 timer
     * ends.
     */
    public Ticket occupant;
    /**
     * Ticket item held by each unit, or -1 for an empty unit; filled by accept and rotated by
     * rotateSlots.
     */
    public byte[] slotAssignments;
    public boolean flagged;
    /**
     * State 1 or 5, returned to when state 4 ends.
     */
    public byte previousState;
    /**
     * Cooker state from 0 to 7, following the flow described in update.
     */
    public byte state;
    /**
     * Index into slotPositions and laneTypeMap. For cookers it is also the value passed to
     * findLaneIndex and stored in pendingActionArg.
     */
    public byte position;
    /**
     * 0 for a cooker; 1 to 6 select a tool station's behaviour in draw, update and tryAction.
     */
    public byte mode;
    /**
     * Milliseconds left in the timed states 1 and 5, loaded by changeState.
     */
    public int actionTimer;
    /**
     * Milliseconds left in state 4, loaded from column 16.
     */
    public int countdown;
    /**
     * Milliseconds left in state 7 before the ticket is scored and removed.
     */
    public int idleTimer;
    /**
     * Shared tray reload time; 0 means a press is accepted.
     */
    public static int reloadTimer;
    /**
     * Shared charge time, counted down only while blocked and with no cooldown.
     */
    public static int chargeTimer;
    /**
     * Shared cooldown, set when a charge ends; a charge only runs while it is 0.
     */
    public static int cooldownTimer;
    /**
     * Lane position held by a queue station, or -1 when it holds none.
     */
    public byte reservedSlot;
    /**
     * Milliseconds left of the 400 ms queue animation.
     */
    public int queueTimer;
    /**
     * Milliseconds left of the current effect; 0 means no effect and -1 loops.
     */
    public int effectTimer;
    public byte effectKind;
    public byte effectVariant;

    /**
     * Set once the state 1 halfway interruption roll has happened.
     */
    public boolean alerted;
    /**
     * Set once the state 5 halfway interruption roll has happened.
     */
    public boolean alarmShown;
    /**
     * Whether the state 7 step is finished, which lets update return the cooker to state 0.
     */
    public boolean stepDone;

    public static int[] barWidths = new int[6];
}
