/*
 * Plans and plays an opponent's scripted battle turn in batches, through one shared instance that
 * is created on demand. start takes the opponent's ActorTable from BattleScreen and enters phase
 * 0, where runPhase scans script entries from lastStep and closes the batch window
 * firstStep..lastStep at the first entry whose actor is already acting or targeted in the batch,
 * or whose target is an earlier actor. Phase 1 copies that window into queue. In phase 1, each
 * update call removes finished queue entries from the tail, and every sixth call dispatches the
 * entry at cursor by setting its unit's action, flags, destination, sprite and the message text.
 * When a batch is fully removed, the planner either scans the next batch or enters phase 2, which
 * checks whether either formation is down and hands control back to BattleScreen.
 */
package unnamed;

import java.util.Vector;

public final class ActionPlanner {
    private static ActionPlanner instance;
    /**
     * Current step of the turn: 0 scans for the next batch, 1 plays the queued batch, and 2 checks
     * the outcome. setPhase runs the matching runPhase branch at once.
     */
    private byte phase;
    /**
     * Set to 0 when phase 1 fills the queue, and set to 1 by update on its first call while in
     * phase 0.
     */
    private byte busy;
    /**
     * Actors accepted into the batch being scanned, compared by slot. The list is emptied when the
     * scan ends.
     */
    private Vector selected = new Vector();
    /**
     * Targets gathered by addCandidate for the batch being scanned, also compared by slot and
     * emptied when the scan ends.
     */
    private Vector pending = new Vector();
    /**
     * Index into queue of the next entry update will dispatch. It is reset to 0 whenever phase 1
     * refills the queue.
     */
    private byte cursor;
    /**
     * ActorDef entries of the current batch, copied from script.entries in phase 1 and removed by
     * update once they are finished.
     */
    private Vector queue = new Vector();
    /**
     * firstStep and lastStep bound the half-open window of script entries that forms the current
     * batch. The next scan resumes at lastStep.
     */
    private byte firstStep;
    private byte lastStep;
    /**
     * Opponent action table taken from BattleScreen by start. Its entryKeys, entryTypes and
     * entries arrays are indexed in parallel by entry number.
     */
    private ActorTable script;
    /**
     * Text for the action being dispatched, set by update. start resets it to empty.
     */
    String message = "";
    /**
     * Update counter: in phase 1 an entry is dispatched when the counter reaches 6, and it then
     * restarts at 0.
     */
    private byte tick = 0;
    /**
     * Holds script.entries.length, as set by start.
     */
    private byte stepCount;

    /**
     * Gets the singleton instance of {@code ActionPlanner}.
     */
    public static ActionPlanner getInstance() {
        // The instance is built on first use. After resetInstance the next call builds a fresh
        // planner with empty lists and phase 0.
        if (instance == null) {
            instance = new ActionPlanner();
        }
        return instance;
    }

    /**
     * Resets the singleton instance of {@code ActionPlanner}.
     */
    public static void resetInstance() {
        instance = null;
    }

    /**
     * Runs the entry work of the phase just set by setPhase. Phase 0 chains into phase 1 through
     * setPhase, so one call can perform several phases before it returns.
     */
    private void runPhase() {
        boolean stop;
        int startIdx;
        int foundIdx;
        int listSize;
        int j;

        switch (phase) {
            case 0:
                BattleScreen.getInstance().resetUnitHighlights();
                stop = false;

                // The new batch starts where the previous one stopped. On the first scan after
                // start both bounds are 0.
                this.firstStep = this.lastStep;
                if (this.script.entryCount != 0) {
                    // Entries whose type is 0 are passed over: they neither join the batch nor end
                    // it.
                    for (startIdx = this.lastStep; startIdx < this.script.entryCount; startIdx++) {
                        BattleUnit unit = BattleScreen.getInstance().findUnit(this.script.entryKeys[startIdx]);

                        if (this.script.entryTypes[startIdx] != 0) {
                            boolean canAdd = true;
                            // The overlap test only runs once the batch has an actor, so the first
                            // accepted entry of a batch is never refused here.
                            if (this.selected.size() != 0) {
                                // foundIdx serves as a flag here: 1 when the actor's slot is
                                // already present, -1 otherwise.
                                foundIdx = -1;
                                int size = this.selected.size();
                                j = 0;
                                while (true) {
                                    if (j < size) {
                                        BattleUnit existing = (BattleUnit) this.selected.elementAt(j);

                                        if (existing.slot == unit.slot) {
                                            foundIdx = 1;

                                            break;
                                        }

                                    } else {
                                        break;
                                    }

                                    j++;
                                }

                                // Targets gathered for this batch are checked as well, so a unit
                                // that is already targeted cannot act in the same batch.
                                if (foundIdx == -1) {
                                    listSize = this.pending.size();
                                    for (int k = 0; k < listSize; k++) {
                                        BattleUnit p = (BattleUnit) this.pending.elementAt(k);

                                        if (p.slot == unit.slot) {
                                            foundIdx = 1;
                                            break;
                                        }
                                    }
                                }

                                if (foundIdx != -1) {
                                    canAdd = false;
                                }
                            }

                            // A conflicting actor ends the batch before this entry. Because
                            // lastStep is set to this index, the entry opens the next batch.
                            if (!canAdd) {
                                stop = true;
                                this.lastStep = (byte) startIdx;
                                break;
                            }
                            // The actor is recorded before its targets are checked. If a target is
                            // refused, the batch is still cut at this entry and the list is
                            // cleared afterwards, so this addition does not carry over.
                            this.selected.addElement(unit);

                            // Types 1 and 2 carry a target list in groupIds. Each target goes
                            // through addCandidate, and a refused target ends the batch at this
                            // entry, which is left for the next scan.
                            if (this.script.entryTypes[startIdx] == 1) {
                                ActorDef def = this.script.entries[startIdx];
                                foundIdx = 0;
                                while (foundIdx < def.groupCount) {
                                    if (!this.addCandidate(BattleScreen.getInstance().findUnit(def.groupIds[foundIdx]))) {
                                        stop = true;
                                        break;
                                    }
                                    foundIdx++;
                                }

                                if (stop) {
                                    this.lastStep = (byte) startIdx;
                                    break;
                                }

                            } else if (this.script.entryTypes[startIdx] == 2) {
                                ActorDef res = this.script.entries[startIdx];
                                foundIdx = 0;
                                while (foundIdx < res.groupCount) {
                                    if (!this.addCandidate(BattleScreen.getInstance().findUnit(res.groupIds[foundIdx]))) {
                                        stop = true;
                                        break;
                                    }
                                    foundIdx++;
                                }

                                if (stop) {
                                    this.lastStep = (byte) startIdx;
                                    break;
                                }

                            } else {
                                // Any other nonzero type assigns the entry directly to the unit as
                                // its action, without gathering targets.
                                byte entryType = this.script.entryTypes[startIdx];

                                ActorDef defaultAction = this.script.entries[startIdx];
                                unit.action = defaultAction;
                                stop = true;
                            }

                        }
                    }
                    // Running off the end without a cut puts all remaining entries into this
                    // batch. Example: entryCount 5 and a scan from 2 with no conflict give the
                    // window 2..5. When lastStep already equals entryCount, the loop does not run
                    // and the window is empty.
                    if (startIdx == this.script.entryCount) {
                        this.firstStep = this.lastStep;
                        this.lastStep = this.script.entryCount;
                        stop = true;
                    }
                } else {
                    // An empty script still passes through phase 1, so that update can move on to
                    // phase 2.
                    stop = true;
                }

                // Every path above leaves stop true, so the scan lists are always cleared and
                // phase 1 starts before this call returns.
                if (stop) {
                    this.selected.removeAllElements();
                    this.pending.removeAllElements();
                    this.setPhase((byte) 1);
                }

                // This runs after the nested phase 1 call, which has already zeroed tick.
                this.tick = 0;
                break;

            case 1:
                this.busy = 0;
                this.queue.removeAllElements();

                // Copies the half-open window. An empty window leaves the queue empty, which
                // update treats as a finished batch.
                j = this.firstStep;
                while (j < this.lastStep) {
                    this.queue.addElement(this.script.entries[j]);
                    j++;
                }

                this.tick = 0;
                this.cursor = 0;
                break;

            case 2:
                // allZero stays true only if no front unit is standing. A unit counts as standing
                // when its hp is above 0 or its flags equal exactly 64 or 128. An empty frontSlots
                // array leaves allZero true.
                boolean allZero = true;
                listSize = 0;
                while (true) {
                    if (listSize >= BattleScreen.getInstance().frontSlots.length) {
                        break;
                    }
                    BattleUnit front = BattleScreen.getInstance().units[BattleScreen.getInstance().frontSlots[listSize]];

                    if (!(front.hp > 0 || front.flags == 64 || front.flags == 128)) {
                        listSize++;
                        continue;
                    }

                    allZero = false;
                    break;
                }

                // Result: 4133 is queued when every front slot unit is down, or when every back
                // slot unit is down and there is at least one back slot: one side has lost. Otherwise
                // the next round is requested. Both paths switch the screen to mode 2.
                if (!allZero) {
                    listSize = 0;
                    while (listSize < BattleScreen.getInstance().backSlots.length) {
                        BattleUnit back = BattleScreen.getInstance().units[BattleScreen.getInstance().backSlots[listSize]];

                        if (!(back.hp <= 0 && back.flags != 64 && back.flags != 128)) {
                            allZero = false;
                            break;
                        }

                        // allZero is set back to true for each fallen back unit, so an empty
                        // backSlots array leaves it false.
                        allZero = true;
                        listSize++;
                    }
                }

                if (allZero) {
                    BattleScreen.getInstance().pendingAction = 4133;
                    BattleScreen.getInstance().setMode((byte) 2);
                } else {
                    BattleScreen bs = BattleScreen.getInstance();
                    bs.requestRoundData();
                    BattleScreen.getInstance().setMode((byte) 2);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Changes phase and runs its entry work immediately. A call made inside runPhase therefore
     * recurses into the next phase before the caller's remaining lines run.
     */
    private void setPhase(byte newPhase) {
        this.phase = newPhase;
        runPhase();
    }

    /**
     * Starts the action planner for a new turn.
     */
    public final void start() {
        // Must run before update. It binds script, rewinds the window to 0..0 and clears all
        // lists. Phase 0 then computes the first batch, and phase 1 fills the queue before start
        // returns.
        this.script = BattleScreen.getInstance().opponent;
        this.stepCount = (byte) this.script.entries.length;
        this.firstStep = 0;
        this.lastStep = 0;
        this.cursor = 0;
        this.busy = 0;
        this.tick = 0;
        this.selected.removeAllElements();
        this.pending.removeAllElements();
        this.message = "";
        setPhase((byte) 0);
    }

    /**
     * Accepts a target unless its slot matches an actor accepted earlier in the batch. The last
     * element of selected is the current entry's own actor, and the test i < size2 - 1 skips it,
     * so a unit may target itself. Targets already in pending are not checked and may be added
     * again. Example: selected holds slots 3 and 7, where 7 is the current actor. A target in slot
     * 3 returns false; slot 7 or 9 is added.
     */
    private boolean addCandidate(BattleUnit unit) {
        int i;
        boolean allowed;

        // While pending is empty, a target is accepted without the check, even if it matches an
        // earlier actor.
        if (this.pending.size() == 0) {
            this.pending.addElement(unit);
            return true;
        }
        // The flag ends true when a conflict is found, and that makes the method refuse the
        // target.
        allowed = false;

        int size2 = this.selected.size();
        i = 0;
        BattleUnit existing;
        while (i < size2) {
            existing = (BattleUnit) this.selected.elementAt(i);

            if (existing.slot == unit.slot && i < size2 - 1) {
                allowed = true;
                break;
            }
            i++;
        }

        if (allowed) {
            return false;
        }

        this.pending.addElement(unit);
        return true;
    }

    /**
     * Updates the action planner logic for the current turn phase.
     */
    public final void update() {
        switch (this.phase) {
            case 0: {
                ActionPlanner ap = this;
                // In phase 0 the counter reaches 1 on the first call and is reset at once, which
                // sets busy.
                this.tick++;
                if (ap.tick == 1) {
                    ap.tick = 0;
                    ap.busy = 1;
                }
                break;
            }

            case 1: {
                // The batch counts as done unless a queued entry with an index other than 1 is met
                // while scanning from the tail.
                boolean done = true;
                ActionPlanner ap = this;
                // Walking backward lets removeElementAt(i) drop entries without shifting indices
                // that are still to be visited. The walk stops at the first unfinished entry, so
                // finished entries in front of it stay queued. Null elements are passed over and
                // never removed.
                for (int i = ap.queue.size() - 1; i >= 0; i--) {
                    ActorDef action;
                    BattleUnit unit;
                    if ((action = (ActorDef) this.queue.elementAt(i)) != null) {
                        // An index of 1 marks a finished entry. This method sets index to 0 on
                        // dispatch and only dispatches entries whose index is -1.
                        if (action.index != 1) {
                            done = false;
                            break;
                        }
                        // Clearing target and action releases the unit from the finished entry
                        // before the entry is dropped.
                        if ((unit = BattleScreen.getInstance().findUnit(action.type)) != null) {
                            unit.target = -1;
                            action = null;
                            unit.action = action;
                        }
                        ap.queue.removeElementAt(i);
                    }
                }
                // A finished batch leads to phase 2 when the script is empty, or when the batch
                // started at the last entry index or later. Otherwise phase 0 scans the next batch
                // from lastStep. Example: with 6 entries, a batch starting at 5 ends the turn,
                // while one starting at 2 leads to another scan.
                if (done) {
                    if (ap.script.entryCount == 0) {
                        // With an empty script, any null elements left in the queue keep the
                        // planner in phase 1.
                        if (ap.queue.size() != 0) break;
                        ap.setPhase((byte) 2);
                        break;
                    }
                    if (ap.firstStep >= ap.script.entries.length - 1) {
                        ap.setPhase((byte) 2);
                        break;
                    }
                    ap.queue.removeAllElements();
                    ap.setPhase((byte) 0);
                    break;
                }

                // tick counts from 1 to 6 between dispatches, so entries go out on the 6th, 12th
                // and later updates. The early break leaves tick as it is, and only a dispatch
                // attempt resets it.
                ap.tick++;
                if (ap.queue.size() <= 0 || ap.tick != 6 || ap.cursor >= ap.queue.size())
                    break;
                BattleUnit unit;
                ActorDef action = (ActorDef) ap.queue.elementAt(ap.cursor);
                // Before the next actor is highlighted, the unit of the previous queue entry loses
                // its selected mark.
                if (ap.cursor > 0) {
                    ActorDef prev = (ActorDef) ap.queue.elementAt(ap.cursor - 1);
                    unit = BattleScreen.getInstance().findUnit(prev.type);
                    unit.selected = false;
                }
                // Only entries whose index is still -1 are dispatched. Otherwise tick is reset and
                // cursor stays on this entry for another six updates.
                if (action.index == -1) {
                    unit = BattleScreen.getInstance().findUnit(action.type);
                    unit.selected = true;
                    unit.target = -1;
                    // subType picks the kind of action, as the messages below show: 1 is an attack
                    // or skill, 2 uses an item, 3 flees, and any other value defends.
                    byte mode = action.subType;
                    if (mode == 1) {
                        unit.action = action;
                        // Flags are rebuilt from scratch: 16, plus the movement bits chosen by
                        // effectType below.
                        unit.flags = 0;
                        unit.flags |= 16;
                        short skillId = action.flags;
                        unit.itemId = skillId;
                        byte damageMode = 0;
                        byte effectType = 0;
                        byte movePattern = 0;
                        byte targetMode = 0;
                        boolean spriteBuilt = false;
                        // Ids above 999 and exactly 998 are looked up in SkillTable. Other ids
                        // take the normal-attack branch, which leaves damageMode, effectType,
                        // movePattern and targetMode at 0, so they follow effectType case 0.
                        if (skillId > 999 || skillId == 998) {
                            int idx = SkillTable.getInstance().indexOf(skillId);
                            damageMode = SkillTable.getInstance().costs[idx];
                            effectType = SkillTable.getInstance().levels[idx];
                            movePattern = SkillTable.getInstance().maxLevels[idx];
                            targetMode = SkillTable.getInstance().flags[idx];
                            ap.message = SkillTable.getInstance().names[idx];
                            ActorTable table = ap.script;
                            short key = skillId;
                            // Linear search of script.ids for the skill id. sIdx stays -1 when the
                            // id is absent, and then a sprite is built only for id 998.
                            ActorTable refTable = table;
                            int i = 0;
                            int sIdx = -1;
                            while (i < refTable.count) {
                                if (refTable.ids[i] == key) {
                                    sIdx = i;
                                    break;
                                }
                                i++;
                            }
                            if (sIdx >= 0 || skillId == 998) {
                                // Id 998 builds its sprite from fixed resources named 5004 with
                                // the first image suffix, loading both parts before wrapping them.
                                // Other ids use the script's name and pair at sIdx.
                                if (skillId == 998) {
                                    SpriteHolder holder = new SpriteHolder(true, (byte) 6, "5004");
                                    Effect2 image = new Effect2(true, (byte) 7,
                                            new StringBuffer().append("5004").append(LabelTable.IMAGE_SUFFIXES[0]).toString());
                                    holder.load(false);
                                    image.requestLoad(false);
                                    unit.sprite = new SlotSprite(holder, image);
                                } else {
                                    unit.sprite = new SlotSprite(ap.script.names[sIdx], ap.script.pairs[sIdx]);
                                }
                                unit.sprite.setPeriod(ItemDataTable.getInstance().getType(skillId));
                                unit.sprite.setSlots(ItemDataTable.getInstance().getSlots(skillId));
                                // The state comes from a free slot of the sprite, and units with
                                // slot 49 or below add the period to it. Example: period 4 and
                                // slot value 2 give state 2 for slot 60 and state 6 for slot 10.
                                int si = unit.sprite.findFreeSlot();
                                if (unit.slot > 49) {
                                    unit.sprite.setState(unit.sprite.getSlot(si));
                                } else {
                                    unit.sprite.setState((byte) (unit.sprite.getPeriod() + unit.sprite.getSlot(si)));
                                }
                                unit.sprite.setPhase((byte) 2);
                                spriteBuilt = true;
                            }
                        } else {
                            ap.message = "Tấn công bình thường";
                        }
                        // effectType decides the movement. Moving cases set bit 1 with a
                        // destination and animType 8 or 5; cases 4 and 6 set bit 4 and keep the
                        // unit at home.
                        switch (effectType) {

                            case 0:
                                unit.flags |= 1;
                                unit.flags |= 2;
                                // Case 0 moves next to the first target. A slot above 49 stops 30
                                // px past the target's centre; other slots stop 35 px before its
                                // homeX. Example: homeX 100 and width 40 give 150 or 65.
                                BattleUnit spriteHolder = BattleScreen.getInstance().findUnit(action.groupIds[0]);
                                boolean gap = false;
                                if (unit.slot > 49) {
                                    gap = false;
                                } else {
                                    gap = true;
                                }

                                if (!gap) {
                                    unit.targetX = (short) (spriteHolder.homeX + (spriteHolder.width >> 1) + 30);
                                } else {
                                    unit.targetX = (short) (spriteHolder.homeX - 35);
                                }
                                unit.targetY = spriteHolder.homeY;
                                unit.animType = 8;
                                break;
                            case 4:
                                unit.flags |= 4;
                                unit.targetX = unit.homeX;
                                unit.targetY = unit.homeY;
                                break;
                            case 6:
                                if (unit.kind == 0) {
                                    unit.flags |= 256;
                                }
                                unit.flags |= 4;
                                unit.targetX = unit.homeX;
                                unit.targetY = unit.homeY;
                                break;
                            case 1:
                                // Case 1 stays home unless damageMode is not 4 and movePattern is
                                // 2. That combination sends the unit to the fixed point (117, 205)
                                // for slots above 49, or (265, 205) otherwise.
                                if (damageMode == 4) {
                                    unit.flags |= 4;
                                    unit.targetX = unit.homeX;
                                    unit.targetY = unit.homeY;
                                } else if (movePattern == 2) {
                                    unit.flags |= 1;
                                    unit.flags |= 4;
                                    unit.targetX = (short) (unit.slot > 49 ? 117 : 265);
                                    unit.targetY = 205;
                                    unit.animType = 8;
                                } else {
                                    unit.flags |= 4;
                                    unit.targetX = unit.homeX;
                                    unit.targetY = unit.homeY;
                                }
                                break;
                            case 2:
                                unit.flags |= 1;
                                unit.flags |= 8;
                                // Case 2 heads for x 265 for slots above 49, or 117 otherwise.
                                // With targetMode 0, offsetX is the distance from that x to the
                                // target's homeX and originX is that homeX; otherwise the span
                                // reaches the screen edge. Example: slot 60 and target homeX 180
                                // give offsetX 85 and originX 180.
                                boolean highId = unit.slot > 49;
                                unit.offsetX = 0;
                                BattleUnit drawX = BattleScreen.getInstance().findUnit(action.groupIds[0]);
                                unit.offsetY = 0;
                                unit.originX = 0;
                                if (highId) {
                                    unit.targetX = 265;
                                    if (targetMode == 0) {
                                        unit.offsetX = (short) (265 - drawX.homeX);
                                        unit.originX = drawX.homeX;
                                    } else {
                                        unit.offsetX = 265;
                                        unit.originX = 0;
                                    }
                                } else {
                                    unit.targetX = 117;
                                    if (targetMode == 0) {
                                        unit.offsetX = (short) (drawX.homeX - 117);
                                        unit.originX = drawX.homeX;
                                    } else {
                                        unit.offsetX = (short) (GameConfig.screenWidth - 117);
                                        unit.originX = GameConfig.screenWidth;
                                    }
                                }
                                // The y destination is the fixed 205 for damageMode 2, and
                                // otherwise the target's homeY.
                                if (damageMode == 2) {
                                    unit.targetY = 205;
                                } else {
                                    unit.targetY = BattleScreen.getInstance().findUnit(action.groupIds[0]).homeY;
                                }
                                unit.animType = 5;
                                break;
                            // Case 5 adds flag 256 for kind 0 and then falls through into case 3.
                            case 5:
                                if (unit.kind == 0) {
                                    unit.flags |= 256;
                                }
                            case 3:
                                // Case 3 mirrors case 2, but uses offsetA and keeps screen-edge
                                // values 20 px inside the edge. Example: a slot above 49 with
                                // targetMode other than 0 gets offsetA 245 and originX 20.
                                unit.flags |= 1;
                                unit.flags |= 4;
                                highId = unit.slot > 49;
                                unit.offsetA = 0;
                                unit.originX = 0;
                                drawX = BattleScreen.getInstance().findUnit(action.groupIds[0]);
                                unit.offsetB = 0;
                                if (highId) {
                                    unit.targetX = 265;
                                    if (targetMode == 0) {
                                        unit.offsetA = 265 - drawX.homeX;
                                        unit.originX = drawX.homeX;
                                    } else {
                                        unit.offsetA = 265 - 20;
                                        unit.originX = 20;
                                    }
                                } else {
                                    unit.targetX = 117;
                                    if (targetMode == 0) {
                                        unit.offsetA = drawX.homeX - 117;
                                        unit.originX = drawX.homeX;
                                    } else {
                                        unit.offsetA = GameConfig.screenWidth - 20 - 117;
                                        unit.originX = (short) (GameConfig.screenWidth - 20);
                                    }
                                }
                                if (damageMode == 2) {
                                    unit.targetY = 205;
                                } else {
                                    unit.targetY = BattleScreen.getInstance().findUnit(action.groupIds[0]).homeY;
                                }
                                unit.animType = 5;
                                break;
                            default:
                                break;
                        }
                        // A draw position is set only when a skill sprite was built. It is derived
                        // from the destination just chosen and from the target found through
                        // groupIds[0].
                        if ((skillId > 999 || skillId == 998) && spriteBuilt) {
                            BattleUnit spriteHolder = BattleScreen.getInstance().findUnit(action.groupIds[0]);
                            switch (effectType) {
                                case 0: {
                                    unit.sprite.setAnimMode((byte) 0);
                                    int posX = unit.targetX;
                                    int posY = unit.targetY;
                                    // For kind 0 the offset depends on equipment.member.gender:
                                    // gender 0 lifts 18 and shifts 27, others lift 16 and shift
                                    // 12. Shifts go left for slots above 49 and right otherwise.
                                    // Example: kind 0, gender 0, slot 60 and destination (150,
                                    // 120) give (123, 102).
                                    if (unit.kind == 0) {
                                        byte equipKind = unit.equipment.member.gender;
                                        if (equipKind == 0) {
                                            posY -= 18;
                                        } else {
                                            posY -= 16;
                                        }
                                        if (unit.slot > 49) {
                                            if (equipKind == 0) {
                                                posX -= 27;
                                            } else {
                                                posX -= 12;
                                            }
                                        } else if (equipKind == 0) {
                                            posX += 27;
                                        } else {
                                            posX += 12;
                                        }
                                    } else {
                                        // Other kinds are lifted by a third of the unit's height
                                        // and shifted by half its width.
                                        posY -= unit.height / 3;
                                        int width = unit.width;
                                        if (unit.slot > 49) {
                                            posX -= width / 2;
                                        } else {
                                            posX += width / 2;
                                        }
                                    }
                                    unit.drawX = posX;
                                    unit.drawY = posY;
                                    break;
                                }
                                case 2:
                                    if (unit.slot < 50) {
                                    }
                                    break;
                                case 1: {
                                    unit.sprite.setAnimMode((byte) 0);
                                    short posX;
                                    int posY;
                                    // Case 1 anchors at the unit's own destination for damageMode
                                    // 2, and at the target's anchorX and anchorY otherwise. Only
                                    // kind 0 is lifted.
                                    if (damageMode == 2) {
                                        posX = unit.targetX;
                                        posY = unit.targetY;
                                        if (unit.kind == 0) {
                                            byte equipKind = unit.equipment.member.gender;
                                            if (equipKind == 0) {
                                                posY -= 18;
                                            } else {
                                                posY -= 16;
                                            }
                                        }
                                    } else {
                                        posX = spriteHolder.anchorX;
                                        posY = spriteHolder.anchorY;
                                        if (unit.kind == 0) {
                                            byte equipKind = unit.equipment.member.gender;
                                            if (equipKind == 0) {
                                                posY -= 18;
                                            } else {
                                                posY -= 16;
                                            }
                                        }
                                    }
                                    unit.drawX = posX;
                                    unit.drawY = posY;
                                    break;
                                }
                                case 3:
                                case 5: {
                                    // Cases 3 and 5 start from the destination raised by a third
                                    // of the target's height. Kind 0 then gets smaller offsets: a
                                    // lift of 13 or 11 and a shift of 13 or 6.
                                    int posX = unit.targetX;
                                    int posY = unit.targetY - spriteHolder.height / 3;

                                    if (unit.kind == 0) {
                                        byte equipKind = unit.equipment.member.gender;
                                        if (equipKind == 0) {
                                            posY -= 13;
                                        } else {
                                            posY -= 11;
                                        }
                                        if (unit.slot > 49) {
                                            if (equipKind == 0) {
                                                posX -= 13;
                                            } else {
                                                posX -= 6;
                                            }
                                        } else if (equipKind == 0) {
                                            posX += 13;
                                        } else {
                                            posX += 6;
                                        }
                                    } else if (unit.kind == 3 && unit.mercenary.getState() == 5) {
                                        posY = unit.targetY - unit.height / 2 - 5;
                                        posX = unit.slot > 49 ? unit.targetX - (unit.width >> 1) : unit.targetX + (unit.width >> 1);
                                    } else {
                                        // Other kinds are raised again, by a third of their own
                                        // height.
                                        posY -= unit.height / 3;
                                        int width = unit.width;
                                        if (unit.slot > 49) {
                                            posX -= width / 2;
                                        } else {
                                            posX += width / 2;
                                        }
                                    }
                                    unit.drawX = posX;
                                    unit.drawY = posY;
                                    break;
                                }
                                case 4:
                                case 6:
                                    // Cases 4 and 6 use the fixed point for damageMode 2, with x
                                    // 117 for slots above 49 and 265 otherwise. Other damage modes
                                    // use the target's home position, lifted as in case 0.
                                    if (damageMode == 2) {
                                        if (unit.slot > 49) {
                                            unit.drawX = 117;
                                        } else {
                                            unit.drawX = 265;
                                        }
                                        unit.drawY = 205;
                                    } else {
                                        short posX = spriteHolder.homeX;
                                        int posY = spriteHolder.homeY;
                                        if (unit.kind == 0) {
                                            byte equipKind = unit.equipment.member.gender;
                                            if (equipKind == 0) {
                                                posY -= 18;
                                            } else {
                                                posY -= 16;
                                            }
                                        } else {
                                            posY -= unit.height / 3;
                                        }
                                        unit.drawX = posX;
                                        unit.drawY = posY;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else if (mode == 2) {
                        // Item use keeps the unit at home with all flags cleared, and sets the
                        // item-use message.
                        unit.action = action;
                        unit.flags = 0;
                        unit.targetX = unit.homeX;
                        unit.targetY = unit.homeY;
                        ap.message = "Sử dụng vật phẩm";
                    } else if (mode == 3) {
                        // Fleeing zeroes extra. action.group 1 selects the fled message, and any
                        // other value selects the failed-escape message.
                        unit.action = action;
                        unit.flags = 0;
                        unit.extra = 0;
                        ap.message = action.group == 1 ? "chạy trốn" : "Thoát không thành công";
                    } else {
                        // Any other subType is handled as defending, with flags cleared.
                        unit.action = action;
                        unit.flags = 0;
                        ap.message = "phòng thủ";
                    }
                    // Setting index to 0 marks the entry as dispatched so it is not dispatched
                    // again. The tail scan above removes it only once its index becomes 1.
                    action.index = 0;
                    ap.cursor++;
                }
                // Reached only after a dispatch attempt, and it restarts the six-update wait.
                ap.tick = 0;
                break;
            }
            default:
                break;
        }

    }
}
