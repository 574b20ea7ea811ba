/*
 * Keeps up to six cooldown slots of skill definitions for one character and decides each turn
 * which slot to use and how to reach the target. assignItems or addItem fill the slots, and update
 * ticks each Countdown. arrangeSlots reads those counters, where a value of zero marks a ready
 * slot, and picks an action in a fixed order: summon, heal, buff, then attack skill, else normal
 * attack. It then stores the choice in activeIndex and calls the owner's mover. Mount owners also
 * get a reserve bank and a single overflow slot, and ready entries from these are swapped into the
 * main bank before each decision.
 */
package unnamed;

public final class SkillController {
    
    /**
     * Character whose skills these are; its runtime type picks the Mount reserve bank, the
     * PlayerCharacter2 fill path and the phase rules.
     */
    private Character owner;
    /**
     * Slot chosen by the last arrangeSlots call that reached the mover; 0 is the normal attack.
     * getActiveSlot, isReady and inRange read it.
     */
    public byte activeIndex;
    
    // Slots:
    // 0 = normal attack
    // 1, 2 = attack skills
    // 3 = summon
    // 4 = heal, used below 3/4 of the maximum HP
    // 5 = buff
    
    private byte actionType;
    /**
     * Phase of the pending action: 0 starts it at once, 1 checks line of sight through canTarget
     * first, 2 checks area overlap through inRange first; the mover receives phase minus one as
     * its mode.
     */
    private byte actionPhase;
    /**
     * Main bank indexed by slot number; arrangeSlots only ever acts on entries here, so the
     * reserve bank and overflow slot must be swapped in to be used.
     */
    private Countdown[] slots = new Countdown[6];
    /**
     * Exists only for Mount owners and is null otherwise, so every use is guarded by a null check;
     * it holds a second candidate for each slot index.
     */
    private Countdown[] reserveSlots;
    /**
     * Holds a third candidate when both main and reserve entries of its kind are taken; there is
     * one such slot for all indices.
     */
    private Countdown overflowSlot;
    
    
    /**
     * Only Mount owners get a reserve bank; all other owners keep reserveSlots null for their
     * whole life.
     */
    public SkillController(Character obj) {
        this.owner = obj;
        if (obj instanceof Mount) {
            this.reserveSlots = new Countdown[6];
        }
        
    }
    
    
    /**
     * Ticks each non-null Countdown in the main bank, in the reserve bank when present, and in the
     * overflow slot, so reserve and overflow cooldowns also run while those entries are out of
     * use.
     */
    public final void update() {
        int length = this.slots.length;
        for (int i = 0; i < length; i++) {
            if (this.slots[i] != null) {
                this.slots[i].tick();
            }
        }
        if (this.reserveSlots != null) {
            int length1 = this.reserveSlots.length;
            for (int i = 0; i < length1; i++) {
                if (this.reserveSlots[i] != null) {
                    this.reserveSlots[i].tick();
                }
            }
        }
        if (this.overflowSlot != null) {
            this.overflowSlot.tick();
        }
    }
    
    /**
     * Clears all three stores first, so every earlier Countdown and its timer is dropped even when
     * items is null. New entries start with maxValue 0.
     */
    public final void assignItems(NpcDef[] items) {
        for (int i = 0; i < this.slots.length; i++) {
            this.slots[i] = null;
        }
        if (this.reserveSlots != null) {
            for (int i = 0; i < this.reserveSlots.length; i++) {
                reserveSlots[i] = null;
            }
        }
        if (this.overflowSlot != null) {
            this.overflowSlot = null;
        }
        if (items != null) {
            if (owner instanceof PlayerCharacter2) {
                // For PlayerCharacter2 owners the array position is the slot index, and a null
                // entry leaves that slot empty.
                for (byte idx = 0; idx < items.length; idx++) {
                    NpcDef item;
                    if ((item = items[idx]) != null) {
                        this.slots[idx] = new Countdown(items[idx]);
                        this.slots[idx].kind = idx;
                        this.slots[idx].maxValue = 0;
                    }
                }
                // Returning here keeps player lists out of the type-based routing below.
                return;
            }
            // Other owners skip entries of type 0, and each remaining entry is routed by type; an
            // entry that matches no case stays at slot 0, the normal attack.
            for (int i = 0; i < items.length; i++) {
                NpcDef item;
                if ((item = items[i]).type != 0) {
                    int slotIndex = 0;
                    // Types 1, 2 and 6 route by extraByte: 0 or 4 go to slot 1, except id 4010
                    // goes to slot 5. Value 2 goes to slot 2, and value 3 is decided by an
                    // attribute. Any other extraByte value leaves slot 0.
                    if (item.type == 1 || item.type == 2 || item.type == 6) {
                        switch (item.extraByte) {
                            case 0:
                            case 4: {
                                slotIndex = 1;
                                if (item.id == 4010) {
                                    slotIndex = 5;
                                }
                                break;
                            }
                            case 2: {
                                slotIndex = 2;
                                break;
                            }
                            case 3: {
                                byte flag;
                                // Example: getAttr(2314) giving 1 puts the item in slot 1 and any
                                // other value in slot 2, but id 1004 ends in slot 1 either way.
                                if ((flag = (byte)item.getAttr(2314)) == 1) {
                                    slotIndex = 1;
                                }
                                else {
                                    slotIndex = 2;
                                }
                                if (item.id == 1004) {
                                    slotIndex = 1;
                                    break;
                                }
                                break;
                            }
                        }
                    }
                    else if (item.type == 3) {
                        byte race;
                        switch (race = item.race) {
                            case 2: {
                                slotIndex = 5;
                                break;
                            }
                            case 3:
                            case 4: {
                                slotIndex = 3;
                                break;
                            }
                        }
                    }
                    else if (item.type == 5) {
                        switch (item.race) {
                            case 1:
                            case 2: {
                                slotIndex = 5;
                                break;
                            }
                            case 4: {
                                slotIndex = 4;
                                break;
                            }
                        }
                    }
                    // For Mounts a second item for an occupied main slot goes to the reserve bank
                    // and a third to the overflow slot. Example: four items all mapped to slot 1
                    // give main, reserve[1], overflow, and then the fourth replaces the third in
                    // overflow. Non-Mount owners simply overwrite the main slot, so the last item
                    // for a slot wins.
                    if (this.reserveSlots != null && this.slots[slotIndex] != null && slotIndex < this.reserveSlots.length) {
                        if (this.reserveSlots[slotIndex] != null) {
                            this.overflowSlot = new Countdown(items[i]);
                            this.overflowSlot.kind = (byte)slotIndex;
                            this.overflowSlot.maxValue = 0;
                        }
                        else {
                            this.reserveSlots[slotIndex] = new Countdown(items[i]);
                            this.reserveSlots[slotIndex].kind = (byte)slotIndex;
                            this.reserveSlots[slotIndex].maxValue = 0;
                        }
                    }
                    else {
                        this.slots[slotIndex] = new Countdown(items[i]);
                        this.slots[slotIndex].kind = (byte)slotIndex;
                        this.slots[slotIndex].maxValue = 0;
                    }
                }
            }
            return;
        }
    }
    
    /**
     * May return null when the chosen slot was never filled.
     */
    public final Countdown getActiveSlot() {
        return this.slots[this.activeIndex];
    }
    
    
    /**
     * Restricts only Mount owners; for any other owner the result is true. Checks run in order:
     * the equipment needed for shape 1, then durability, then the slot 3 item for kind 1, then a
     * required slot type taken from radius.
     */
    private boolean isUsable(Countdown slot) {
        boolean usable = true;
        if (this.owner instanceof Mount) {
            Mount mount = (Mount)this.owner;
            EquipSlots equip = mount.getProfile().getBag();
            ItemView weaponView = null;
            // Because of short-circuiting, the bag is searched (slot 2, then 3, then 1) only when
            // shape is 1, so for other shapes weaponView stays null and the durability check below
            // is skipped.
            if (slot.owner.shape == 1 && (weaponView = equip.getSlot((byte)2)) == null && (weaponView = equip.getSlot((byte)3)) == null && (weaponView = equip.getSlot((byte)1)) == null) {
                usable = false;
            }
            if (weaponView != null) {
                ItemView weaponCopy = weaponView;
                if (weaponView.item.getDurabilityMax() == 0) {
                    usable = false;
                }
            }
            // Kind 1 skills need an item in bag slot 3 whose category is 200.
            if (usable && slot.owner.kind == 1) {
                ItemView ammoView;
                if ((ammoView = equip.getSlot((byte)3)) == null) {
                    usable = false;
                }
                if (ammoView != null) {
                    ItemView ammoCopy = ammoView;
                    if (ammoView.item.getCategory() != 200) {
                        usable = false;
                    }
                }
            }
            int requiredType;
            // A positive radius on the definition is used as the slot type the bag must contain.
            if (usable && (requiredType = slot.owner.radius) > 0) {
                usable = equip.hasSlotOfType(requiredType);
            }
        }
        return usable;
    }
    
    public final void arrangeSlots() {
        if (this.reserveSlots != null) {
            // Stays 1 unless the overflow slot is promoted, so each call makes either the one
            // overflow swap or the pass over the reserve bank, never both.
            int i = 1;
            if (this.overflowSlot != null) {
                byte kind = this.overflowSlot.kind;
                // The overflow entry is promoted when it is ready and usable and any one of these
                // holds: a roll of Fonts.random(100) below 33, both main and reserve of its kind
                // still cooling, or neither of them usable. The displaced main entry moves into
                // overflow.
                if (this.overflowSlot.value == 0 && this.isUsable(this.overflowSlot) && (Fonts.random(100) < 33 || (this.slots[kind].value > 0 && this.reserveSlots[kind].value > 0) || (!this.isUsable(this.slots[kind]) && !this.isUsable(this.reserveSlots[kind])))) {
                    Countdown tmp = this.slots[kind];
                    this.slots[kind] = this.overflowSlot;
                    this.overflowSlot = tmp;
                    i = 0;
                }
            }
            if (i != 0) {
                int length = this.reserveSlots.length;
                for (int j = 0; j < length; j++) {
                    // A ready, usable reserve entry replaces its main entry on a Fonts.random(100)
                    // roll below 50, or when the main entry is cooling or unusable; the two
                    // entries swap places.
                    if (this.reserveSlots[j] != null && this.reserveSlots[j].value == 0 && this.isUsable(this.reserveSlots[j]) && (Fonts.random(100) < 50 || this.slots[j].value > 0 || !this.isUsable(this.slots[j]))) {
                        Countdown tmp = this.slots[j];
                        this.slots[j] = this.reserveSlots[j];
                        this.reserveSlots[j] = tmp;
                    }
                }
            }
        }
        Countdown[] slotList = this.slots;
        // Default choice is the normal attack with phase 1.
        this.actionType = 0;
        this.actionPhase = 1;
        PlayerCharacter2 player;
        // Three owner conditions raise the default phase to 2: PlayerCharacter2 data category 5,
        // Mount data job 5, and an Actor template with attack type 1.
        if (this.owner instanceof PlayerCharacter2 && (player = (PlayerCharacter2)this.owner).getData().category == 5) {
            this.actionPhase = 2;
        }
        Mount mount;
        PlayerCharacter charData;
        if (this.owner instanceof Mount && (charData = (PlayerCharacter)(mount = (Mount)this.owner).getData()).job == 5) {
            this.actionPhase = 2;
        }
        Actor actor;
        if (this.owner instanceof Actor && (actor = (Actor)this.owner).getTemplate().getAttackType() == 1) {
            this.actionPhase = 2;
        }
        // Summoning comes first: it is chosen only when slot 3 is filled and the owner has no
        // summon for the definition's camp value, and it uses phase 0.
        if (slotList[3] != null) {
            NpcDef def = slotList[3].owner;
            byte typeId = def.camp;
            ActorSprite sprite;
            if ((sprite = this.owner.getSummons().findSummon(typeId)) == null) {
                this.actionType = 3;
                this.actionPhase = 0;
            }
        }
        // Healing comes second. Example: with max HP 200 the limit is 200 * 3 / 4 = 150, so HP 149
        // triggers it and 150 does not.
        if (this.actionType == 0 && slotList[4] != null && this.owner.getHp() < this.owner.getStats().getMaxHp() * 3 / 4) {
            this.actionType = 4;
            this.actionPhase = 0;
        }
        // Buff and attack choices need a live, targetable target; without one the method returns
        // before the mover is touched, and activeIndex keeps its old value.
        if (this.actionType == 0) {
            short targetId;
            if ((targetId = this.owner.getTargetId()) == -1) {
                return;
            }
            Character target = GameContext.getInstance().findActor(targetId);
            if (target.isDead() || !target.isTargetable()) {
                return;
            }
            int roll;
            // A roll of Fonts.random(10) below 4 tries the buff slot. It is taken for id 4010, for
            // a type 3 definition whose summon is missing, or for ids 2110 and 4110 when the owner
            // lacks state 8 or 16.
            if ((roll = Fonts.random(10)) < 4 && slotList[5] != null) {
                SkillController self = this;
                int i = 0;
                NpcDef def = self.slots[5].owner;
                if (def.id == 4010) {
                    i = 1;
                }
                if (def.type == 3) {
                    byte typeId = def.camp;
                    ActorSprite sprite;
                    if ((sprite = self.owner.getSummons().findSummon(typeId)) == null) {
                        i = 1;
                    }
                }
                else if (def.type == 5) {
                    if (def.id == 2110) {
                        if (!self.owner.hasState((short)8)) {
                            i = 1;
                        }
                    }
                    else if (def.id == 4110 && !self.owner.hasState((short)16)) {
                        i = 1;
                    }
                }
                if (i != 0 && self.slots[5] != null) {
                    self.actionType = 5;
                    self.actionPhase = 2;
                }
            }
            // Attack skills come last, and slot 2 is tried before slot 1, each only when ready.
            // Phase 1 is used when both valueM and valueL are zero, else phase 2.
            if (this.actionType == 0) {
                SkillController self = this;
                Countdown[] slotsNow;
                if ((slotsNow = this.slots)[2] != null && slotsNow[2].value == 0) {
                    self.actionType = 2;
                    NpcDef def = slotsNow[2].owner;
                    if (def.valueM == 0 && def.valueL == 0) {
                        self.actionPhase = 1;
                    }
                    else {
                        self.actionPhase = 2;
                    }
                }
                else if (slotsNow[1] != null && slotsNow[1].value == 0) {
                    self.actionType = 1;
                    NpcDef def = slotsNow[1].owner;
                    if (def.valueM == 0 && def.valueL == 0) {
                        self.actionPhase = 1;
                    }
                    else {
                        self.actionPhase = 2;
                    }
                }
            }
        }
        SkillController self = this;
        int i;
        // Summon and heal were picked without checking their cooldown, so every chosen slot is
        // checked here for readiness. Actor types 0 and 3 also need MP of at least the cost.
        if (this.actionType > 0) {
            if (self.slots[self.actionType].value == 0) {
                NpcDef def = self.slots[self.actionType].owner;
                boolean ok = true;
                int extra = def.cost;
                if ((self.owner.getActorType() == 0 || self.owner.getActorType() == 3) && extra > self.owner.getMp()) {
                    ok = false;
                }
                if (ok) {
                    // Actor type 0 checks PlayerCharacter2 requirements in this order: weapon for
                    // the shape, level, then item. The first failure appends the skill name and a
                    // fixed message to the log.
                    if (self.owner.getActorType() == 0) {
                        boolean hasWeapon;
                        if (hasWeapon = PlayerCharacter2.hasWeapon(def.shape)) {
                            boolean meets;
                            if (meets = PlayerCharacter2.meetsLevelRequirement(def)) {
                                if (!(ok = PlayerCharacter2.meetsItemRequirement(def))) {
                                    MessageLog.getInstance().append(new StringBuffer(String.valueOf(def.name)).append("Y\u00eau c\u1ea7u thi\u1ebft b\u1ecb ph\u00f9 h\u1ee3p").toString());
                                    ok = false;
                                }
                            }
                            else {
                                MessageLog.getInstance().append(new StringBuffer(String.valueOf(def.name)).append("C\u1ea7n trang b\u1ecb khi\u00ean").toString());
                                ok = false;
                            }
                        }
                        else {
                            MessageLog.getInstance().append(new StringBuffer(String.valueOf(def.name)).append("C\u1ea7n trang b\u1ecb v\u0169 kh\u00ed").toString());
                            ok = false;
                        }
                    }
                    else if (self.owner.getActorType() == 3) {
                        // Actor type 3 relies on the Mount equipment rules of isUsable.
                        ok = self.isUsable(self.slots[self.actionType]);
                    }
                }
                // A failed check falls back to the normal attack with the same phase rules. Actor
                // type 0 without a weapon for shape 1 then does nothing (i = 0).
                if (!ok) {
                    self.actionType = 0;
                    self.actionPhase = 1;
                    PlayerCharacter2 player2;
                    if (self.owner instanceof PlayerCharacter2 && (player2 = (PlayerCharacter2)self.owner).getData().category == 5) {
                        self.actionPhase = 2;
                    }
                    Mount mount2;
                    PlayerCharacter charData2;
                    if (self.owner instanceof Mount && (charData2 = (PlayerCharacter)(mount2 = (Mount)self.owner).getData()).job == 5) {
                        self.actionPhase = 2;
                    }
                    Actor actor2;
                    if (self.owner instanceof Actor && (actor2 = (Actor)self.owner).getTemplate().getAttackType() == 1) {
                        self.actionPhase = 2;
                    }
                    boolean hasWeapon2;
                    if (self.owner.getActorType() == 0 && !(hasWeapon2 = PlayerCharacter2.hasWeapon((byte)1))) {
                        i = 0;
                    }
                    else {
                        i = 1;
                    }
                }
                else {
                    i = 1;
                }
            }
            else {
                // A chosen slot that is still cooling falls back to the normal attack and always
                // goes on, without the weapon check.
                self.actionType = 0;
                self.actionPhase = 1;
                PlayerCharacter2 player2;
                if (self.owner instanceof PlayerCharacter2 && (player2 = (PlayerCharacter2)self.owner).getData().category == 5) {
                    self.actionPhase = 2;
                }
                Mount mount2;
                PlayerCharacter charData2;
                if (self.owner instanceof Mount && (charData2 = (PlayerCharacter)(mount2 = (Mount)self.owner).getData()).job == 5) {
                    self.actionPhase = 2;
                }
                Actor actor2;
                if (self.owner instanceof Actor && (actor2 = (Actor)self.owner).getTemplate().getAttackType() == 1) {
                    self.actionPhase = 2;
                }
                i = 1;
            }
        }
        else {
            boolean hasWeapon3;
            // With no action chosen, actor type 0 owners without a weapon for shape 1 stop here
            // and make no mover call.
            if (self.owner.getActorType() == 0 && !(hasWeapon3 = PlayerCharacter2.hasWeapon((byte)1))) {
                i = 0;
            }
            else {
                i = 1;
            }
        }
        if (i == 0) {
            return;
        }
        byte type = this.actionType;
        byte phase = this.actionPhase;
        byte copy = type;
        SkillController self2 = this;
        AutoPilot mover = this.owner.getMover();
        SkillController self3 = self2;
        // activeIndex is set before the mover runs, so that inRange and isReady see the new slot.
        self2.activeIndex = copy;
        // Phase 0 (summon, heal) starts the action without checking range or sight.
        if (phase == 0) {
            mover.startAction();
            return;
        }
        mover.setMode((byte)(phase - 1));
        // The target is looked up again by id; canTarget returns false for null, which leads to
        // moving instead of acting.
        Character nextTarget = GameContext.getInstance().findActor(self2.owner.getTargetId());

        // Phase 1 acts when line of sight holds and phase 2 acts when the skill area overlaps the
        // target; otherwise the mover approaches the target.
        if (phase == 1) {
            if (self2.canTarget(nextTarget)) {
                mover.startAction();
                return;
            }
            mover.moveToTarget();
            return;
        }
        else {
            if (self2.inRange(nextTarget)) {
                mover.startAction();
                return;
            }
            mover.moveToTarget();
        }
    }

    /**
     * Returns 0 for the normal attack or an empty slot. Otherwise it returns 1 unless
     * ItemDataTable reports level 3, 10 or 11 for the definition.
     */
    public final int isReady() {
        byte active = this.activeIndex;
        int i = 0;
        if (active == 0) {
            i = 0;
        } else {
            NpcDef def;
            if (getActiveSlot() != null && (def = getActiveSlot().owner) != null) {
                byte level;
                if ((level = ItemDataTable.getInstance().getLevel(def.id)) != 3 && level != 10 && level != 11) {
                    i = 1;
                } else {
                    i = 0;
                }
            }
        }
        return i;
    }


    // Checks whether the active skill's area overlaps the actor's body box.
    public final boolean inRange(Character actor) {
        // The body box is copied into a new array, so adding the target's x and y does not change
        // the animation's own data.
        short[] bounds = actor.getAnimation().getBodyBox(actor.getFrame());
        short[] adjusted = {bounds[0], bounds[1], bounds[2], bounds[3]};
        short[] adjusted2 = adjusted;
        adjusted[0] += actor.getX();
        adjusted2[1] += actor.getY();
        int[] rect = null;
        short ownerX = this.owner.getX();
        short ownerY = this.owner.getY();
        short actorX = actor.getX();
        if (this.activeIndex == 0) {
            // dir is 1 when the owner stands right of the target, and it selects the attack box
            // for that facing.
            int dir = ownerX > actorX ? 1 : 0;
            short[] base = this.owner.getAnimation().getAttackBox((byte)dir);
            rect = new int[]{base[0], base[1], base[2], base[3]};
            // With special equipment the box becomes a strip from the owner of width (size - 1) <<
            // 4, half the owner's height tall, shifted left by its width when dir is 1. Example:
            // size 4 gives width 48, so x is ownerX - 48.
            if (this.owner instanceof PlayerCharacter2 && EquipSlots.getInstance().hasSpecial()) {
                int size = SkillBar.getSecondaryTemplate().valueL;
                rect[0] = ownerX;
                rect[1] = ownerY - this.owner.getHeight() / 2;
                rect[3] = this.owner.getHeight() / 2;
                if (dir == 1) {
                    rect[0] -= size - 1 << 4;
                }
                rect[2] = size - 1 << 4;
            }
            Mount mount;
            PlayerCharacter charData;
            if (this.owner instanceof Mount && (charData = (PlayerCharacter)(mount = (Mount)this.owner).getData()).getBag().hasSpecial()) {
                int size = SkillBar.getPrimaryTemplate().valueL;
                rect[0] = ownerX;
                rect[1] = ownerY - this.owner.getHeight() / 2;
                rect[3] = this.owner.getHeight() / 2;
                if (dir == 1) {
                    rect[0] -= size - 1 << 4;
                }
                rect[2] = size - 1 << 4;
            }
            // For Actor owners the attack box is offset by the owner's position.
            if (this.owner instanceof Actor) {
                rect[0] += this.owner.getX();
                rect[1] += this.owner.getY();
            }
        } else {
            Countdown active;
            if ((active = this.getActiveSlot()) == null) {
                return false;
            }
            NpcDef def = active.owner;
            int valL = def.valueL;
            int valM = def.valueM;
            byte grade = def.grade;
            int dir = ownerX > actorX ? 1 : 0;
            // Grades 2, 3 and 5 use the same strip shape as above, with width (valL - 1) << 4.
            if (grade == 3 || grade == 2 || grade == 5) {
                rect = new int[4];
                rect[0] = ownerX;
                rect[1] = ownerY - this.owner.getHeight() / 2;
                rect[3] = this.owner.getHeight() / 2;
                if (dir == 1) {
                    rect[0] -= valL - 1 << 4;
                }
                rect[2] = valL - 1 << 4;
            } else if (grade == 4 || grade == 6) {
                int w = valM << 4;
                int h = valM << 4;
                rect = new int[4];
                rect[0] = ownerX;
                rect[1] = ownerY - h / 2;
                if (dir == 1) {
                    rect[0] -= (valL << 4) + w;
                } else {
                    rect[0] += valL << 4;
                }
                rect[2] = w;
                rect[3] = h;
            } else if (grade == 1) {
                int w = valM << 4;
                int h = valM << 4;
                rect = new int[4];
                rect[0] = ownerX - w / 2;
                rect[1] = ownerY - h / 2;
                rect[2] = w;
                rect[3] = h;
            } else if (grade == 0) {
                // Grade 0 uses the raw animation attack box without adding the owner's position.
                short[] base = this.owner.getAnimation().getAttackBox((byte)dir);
                rect = new int[]{base[0], base[1], base[2], base[3]};
            }
        }
        return Rect.intersects(rect[0], rect[1], rect[2], rect[3], adjusted2[0], adjusted2[1], adjusted2[2], adjusted2[3]);
    }



    /**
     * Returns false for null. The attack box faces right (0) when the target's tile column is
     * greater than the owner's, else left (1).
     */
    public final boolean canTarget(Character actor) {
        if (actor == null) {
            return false;
        }
        return this.isPathClear(this.owner.getAnimation().getAttackBox(actor.getTileX() > this.owner.getTileX() ? ((byte)0) : ((byte)1)), actor.getAnimation().getBodyBox(actor.getFrame()), actor);
    }


    /**
     * The target y is moved 5 up when the owner's tile row is greater and 5 down when it is
     * smaller. The start x is 9 left of the owner when the target's tile column is greater, else 9
     * right.
     */
    public final boolean isPathClear(short[] from, short[] to, Character actor) {
        int y = actor.getY();
        if (this.owner.getTileY() > actor.getTileY()) {
            y -= 5;
        }
        else if (this.owner.getTileY() < actor.getTileY()) {
            y += 5;
        }
        return GameContext.isInSight(from, to, actor.getTileX() > this.owner.getTileX() ? (this.owner.getX() - 9) : (this.owner.getX() + 9), this.owner.getY(), actor.getX(), y);
    }


    /**
     * Acts only for Mount owners. If any stored Countdown holds a definition with the same id,
     * only its definition is replaced and its timer is kept. Otherwise the full list is rebuilt
     * and routed again.
     */
    public final void addItem(NpcDef item) {
        if (this.owner instanceof Mount) {
            int count = 0;
            if (this.slots != null) {
                for (byte idx = 0; idx < this.slots.length; ++idx) {
                    if (this.slots[idx] != null) {
                        ++count;
                        if (this.slots[idx].owner.id == item.id) {
                            this.slots[idx].owner = item;
                            return;
                        }
                    }
                }
            }
            if (this.reserveSlots != null) {
                for (byte idx = 0; idx < this.reserveSlots.length; ++idx) {
                    if (this.reserveSlots[idx] != null) {
                        ++count;
                        if (this.reserveSlots[idx].owner.id == item.id) {
                            this.reserveSlots[idx].owner = item;
                            return;
                        }
                    }
                }
            }
            if (this.overflowSlot != null) {
                ++count;
                if (this.overflowSlot.owner.id == item.id) {
                    this.overflowSlot.owner = item;
                    return;
                }
            }
            if (item.type != 0) {
                // count covers every occupied entry, so one extra place is left for the new item.
                // Example: 3 occupied entries give an array of 4, with the new item at index 3.
                NpcDef[] items = new NpcDef[count + 1];
                int n = 0;
                if (this.slots != null) {
                    for (byte idx = 0; idx < this.slots.length; ++idx) {
                        if (this.slots[idx] != null) {
                            // The list is built in order main, reserve, overflow, so when
                            // assignItems routes it again, earlier main entries claim their main
                            // slots first; all cooldown timers restart.
                            items[n++] = this.slots[idx].owner;
                        }
                    }
                }
                if (this.reserveSlots != null) {
                    for (byte idx = 0; idx < this.reserveSlots.length; ++idx) {
                        if (this.reserveSlots[idx] != null) {
                            items[n++] = this.reserveSlots[idx].owner;
                        }
                    }
                }
                if (this.overflowSlot != null) {
                    items[n++] = this.overflowSlot.owner;
                }
                items[n] = item;
                this.assignItems(items);
            }
        }
    }
}
