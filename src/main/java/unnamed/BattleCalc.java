/*
 * Resolves one battle action between two actors in two phases. resolveAttack rolls a hit, then a
 * critical, then damage, and stores them in the hit, critical and damage fields; calcDamage also
 * changes the defender's HP. applyAction then strips the defender's buffs by chance and applies
 * the effect lists of the weapon, skill or item. The attacker's state byte picks the action kind,
 * and the current skill and item come from GameState.instance. Every roll keeps the top 16 bits of
 * Dice.random.nextInt(), so the value is non-negative before the modulo. Static helpers turn
 * experience into level-ups and roll a flee chance from average agility.
 */
package unnamed;

import current.RPGMIDlet;

import java.util.Vector;

public final class BattleCalc
{
    /**
     * Set by the last resolveAttack. It stays 0 on a miss, or when the damage calculation throws
     * before returning.
     */
    public int damage;
    public boolean critical = false;
    public boolean hit = false;
    /**
     * Shared by every instance. applyAction sets it to false at its start.
     */
    public static boolean inAction = false;

    // Rolls hit and critical for one action and stores the damage dealt.
    public final void resolveAttack(Actor attacker, Actor defender) {
        System.out.println(new StringBuffer().append(attacker.stats.name).append("\u653b\u64ca ").append(defender.stats.name).toString());
        // All three results are reset first, so a miss never keeps a critical or damage value from
        // an earlier call.
        hit = false;
        critical = false;
        damage = 0;

        // The modifier arrays are read below at indices 2, 3 and 6 to 12, each multiplied and then
        // divided by 100.
        int[] attackerMods = Buff.collectMods(attacker.buffs);
        int[] defenderMods = Buff.collectMods(defender.buffs);

        hit = rollHit(attacker.stats, defender, attackerMods, defenderMods, attacker.state);
        // Critical must be rolled before calcDamage because calcDamage reads the critical field to
        // double attack damage.
        try {
            if (hit) {
                critical = rollCritical(attacker.stats, attackerMods, attacker.state);
                damage = calcDamage(attacker.stats, defender.stats, attackerMods, defenderMods,
                        attacker.state, attacker.actionId);
            }
        } catch (Exception e) {
            System.err.println("second hit check err!!");
            e.printStackTrace();
        }
    }

    // === Removes buffs from the defender, then applies the action's effects ===
    public final void applyAction(Actor attacker, Actor defender) {
        inAction = false;
        // Item actions (state 2) never remove buffs here.
        switch (attacker.state) {
            case 0:
                removeRandomBuffs(defender);
                break;
            case 1: {
                // Only skills with positive power strip buffs; skills with zero or negative power
                // leave them.
                if (GameState.instance.skill.power > 0) {
                    removeRandomBuffs(defender);
                }
                break;
            }
        }
        // Apply the action's buffs to the defender
        switch (attacker.state) {
            case 0: {
                // Attack: use the effects of slot 0, fallback to skill
                Equipment weapon = attacker.stats.equipmentAt(0);
                if (weapon != null) {
                    Buff.applyEffects(defender, weapon.amounts, weapon.kinds, weapon.turns, weapon.removeChances);
                } else {
                    Skill curSkill = GameState.instance.skill;
                    Buff.applyEffects(defender, curSkill.amounts, curSkill.kinds, curSkill.turns, curSkill.removeChances);
                }
                break;
            }
            case 1:
                Skill activeSkill = GameState.instance.skill;
                Buff.applyEffects(defender, activeSkill.amounts, activeSkill.kinds, activeSkill.turns, activeSkill.removeChances);
                break;
            case 2:
                Equipment equip = GameState.instance.equipment;
                Buff.applyEffects(defender, equip.amounts, equip.kinds, equip.turns, equip.removeChances);
                break;
            // Any other state applies no effects.
            default:
                return;
        }
    }

    // === Critical roll (1-100): rand <= criticalRate*mod/100 → critical; skill/item never ===
    private static boolean rollCritical(Stats attacker, int[] attackerMods, byte actionType) {
        // A non-negative value below 65536 taken modulo 100 plus 1 gives a roll in 1..100.
        int roll = (Dice.random.nextInt() >>> 16) % 100 + 1;
        int threshold;

        switch (actionType) {
            case 0:
                // attackerMods[10] is a percentage modifier, so 100 leaves the rate unchanged; for
                // example, rate 20 with mod 150 gives threshold 30.
                threshold = attacker.criticalRate() * attackerMods[10] / 100;
                break;
            case 1:
                threshold = 0;
                break;
            case 2:
                threshold = 0;
                break;
            default:
                threshold = 0;
                break;
        }
        // A threshold of 0 or less can never succeed because the roll is at least 1; a threshold
        // of 100 or more always succeeds.
        return roll <= threshold;
    }

    // === Hit roll (1-100): rand <= accuracy - evasion → hit ===
    private static boolean rollHit(Stats attacker, Actor defender, int[] attackerMods, int[] defenderMods, byte actionType) {
        int roll = (Dice.random.nextInt() >>> 16) % 100 + 1;
        int threshold = 0;
        System.out.println(new StringBuffer().append(">\u547d\u4e2d\u843d\u9ede\uff1a").append(roll).toString());
        // a defender with this buff is always hit by attacks
        boolean hasShield = Buff.hasShield(defender.buffs);

        switch (actionType) {
            case 0: // attack
                if (hasShield) return true;
                // Accuracy and evasion are each scaled by their percentage mods before the
                // subtraction. For example, accuracy 90 at mod 100 against evasion 20 at mod 150
                // gives 90 - 30 = 60, so rolls 1..60 hit.
                threshold = attacker.accuracy() * attackerMods[8] / 100
                        - defender.stats.evasion() * defenderMods[9] / 100;
                System.out.println(new StringBuffer().append(">>\u547d\u4e2d\u6a5f\u7387\uff1a").append(threshold).toString());
                break;
            case 1: { // skill
                if (GameState.instance.skill.power >= 0 && hasShield) return true;
                return true; // magic auto-hits
            }
            case 2: { // item: check item type
                Equipment equip = GameState.instance.equipment;
                if (equip.kind == 3 || equip.kind == 4) {
                    if (defender.stats.hp != 0) return false; // revive needs 0 HP
                } else if (equip.kind == 1 || equip.kind == 2) {
                    if (defender.stats.hp == 0) return false; // heal needs > 0 HP
                }
                // Item kinds other than 1 to 4 always succeed, whatever the defender's HP.
                return true;
            }
            default:
                break;
        }
        // Only the attack case reaches this comparison. An unknown action type keeps threshold 0,
        // so it always misses.
        return roll <= threshold;
    }

    // === Damage calc ===
    private int calcDamage(Stats attacker, Stats defender, int[] attackerMods, int[] defenderMods,
            byte actionType, int actionId) {
        int baseDamage = 0, variancePercent = 0;
        int result = 0;
        int magicRes = 0;

        switch (actionType) {
            case 0: { // normal attack
                // The attack total adds the attacker's attack power (mod 6) to its defense power
                // (mod 2). The defense total adds the defender's guard (mod 7) to its speed (mod
                // 3).
                int attack = attacker.attackPower() * attackerMods[6] / 100
                        + attacker.defensePower() * attackerMods[2] / 100;
                int defense = defender.guard() * defenderMods[7] / 100
                        + defender.speed * defenderMods[3] / 100;
                // Half the defense is subtracted, and BP is half of that difference. For example,
                // attack 100 and defense 60 give diff 70, BP 35 and guardFloor 480/2/7 = 34.
                int diff = attack - defense / 2;
                int bp = diff / 2;
                int guardFloor = defense * 8 / 2 / 7;

                // weak attacks only scratch; otherwise damage varies around BP
                if (diff >= 0) {
                    // Below guardFloor, the modulus is attack/16-1 with a minimum of 1, so the
                    // result is 0..attack/16-2. For example, attack 64 gives 0, 1 or 2, and any
                    // attack under 48 gives 0.
                    if (attack < guardFloor) {
                        result = (Dice.random.nextInt() >>> 16)
                                % ((attack / 16 - 1) > 0 ? (attack / 16 - 1) : 1);
                    } else {
                        // var is a random spread below BP/16, or 0 when BP is 16 or less. It is
                        // multiplied by -1, 0 or 1, and a further -1..1 is added. For example, BP
                        // 35 gives var 0 or 1 and a result in 33..37.
                        int var = (Dice.random.nextInt() >>> 16)
                                % (bp > 16 ? bp / 16 : 1);
                        result = bp + var * ((Dice.random.nextInt() >>> 16) % 3 - 1)
                                + (Dice.random.nextInt() >>> 16) % 3 - 1;
                    }
                } else if (diff < 0) {
                    // A negative diff always deals exactly 1 before critical doubling.
                    result = 1;
                }

                if (critical) {
                    result *= 2;
                }
                // The negative random spread can push the result below zero, and this clamp stops
                // that from becoming negative damage.
                result = result >= 0 ? result : 0;
                // calcHp receives the negated damage, and its return value becomes the defender's
                // new HP.
                defender.hp = defender.calcHp(-result);
                System.out.println(new StringBuffer().append("\u653b\u64ca\u7e3d\u503c=").append(attack).append(" \u9632\u79a6\u7e3d\u503c=").append(defense).append(" BP=").append(bp).append(" \u50b7\u5bb3\u503c=").append(result).toString());
                break;
            }
            case 1: { // spell
                // The spell is built from actionId, not read from GameState.
                Skill spell = new Skill(actionId);
                if (spell.power > 0) {
                    // Skill power is scaled by (100+magicBonus)% and by attackerMods[11]%; for example,
                    // power 50, bonus 20 and mod 100 give 50*120*100/10000 = 60.
                    baseDamage = spell.power * (100 + attacker.magicBonus()) * attackerMods[11] / 10000;
                    magicRes = defender.magicResist() * defenderMods[12] / 100;
                } else if (spell.power < 0) {
                    // Negative power is used as it is, with no magic bonus and no resistance; zero
                    // power leaves baseDamage and the result at 0.
                    baseDamage = spell.power;
                    magicRes = 0;
                }

                // The variance percent is uniform in -variance..+variance. For example, variance
                // 10 picks one of 21 values, and baseDamage 60 with -10 gives total 60 - 6 = 54.
                variancePercent = spell.variance == 0 ? 0
                        : (Dice.random.nextInt() >>> 16) % (spell.variance * 2 + 1)
                        - spell.variance;
                int total = baseDamage + baseDamage * variancePercent / 100;
                // Resistance then removes magicRes percent; for example, 54 with resistance 25
                // gives 54*75/100 = 40.
                result = total * (100 - magicRes) / 100;

                // HP changes only for target types 3 and 4, or when the defender's HP is not zero.
                if (spell.targetType == 3 || spell.targetType == 4 || defender.hp != 0) {
                    defender.hp = defender.calcHp(-result);
                }
                break;
            }
            case 2: { // item
                // The item is loaded from the database by actionId, while rollHit checked
                // GameState.instance.equipment.
                Equipment eq = RPGMIDlet.instance.database.getEquipment(actionId);

                // Positive item power becomes negative damage. Negative power becomes positive
                // damage reduced by guard*divisor/20; for example, power -50, guard 40 and divisor
                // 5 give 50 - 10 = 40.
                if (eq.power > 0) {
                    baseDamage = -1 * eq.power;
                } else if (eq.power < 0) {
                    baseDamage = -1 * eq.power - defender.guard() * eq.divisor / 20;
                }

                // The value doubles on a critical and is halved when baseDamage is positive, so 40
                // gives 20, or 40 on a critical.
                int var = baseDamage * 20 / 20 * (critical ? 2 : 1)
                        / (baseDamage > 0 ? 2 : 1);
                result = var + var * ((Dice.random.nextInt() >>> 16) % 1 - 0) / 100;
                defender.hp = defender.calcHp(-result);
                if (eq.mpDelta != 0) {
                    defender.mp += eq.mpDelta;
                }
                // For zero-power items the returned value is the negated MP change; for example,
                // mpDelta 30 reports -30.
                if (eq.power == 0) {
                    result = -1 * eq.mpDelta;
                }
                break;
            }
        }
        // Only the attack case clamps at zero, so spells and items can return negative values.
        return result;
    }

    // === Each buff is removed with its own removeChance ===
    private static void removeRandomBuffs(Actor actor) {
        Vector b = actor.buffs;
        int n = b.size();
        if (b == null || n <= 0) return;
        Buff buff = null;
        for (int i = 0; i < b.size(); i++) {
            buff = (Buff) b.elementAt(i);
            if (buff != null) {
                // Each buff gets its own roll in 1..100; removeChance 30 removes it on rolls
                // 1..30.
                int roll = (Dice.random.nextInt() >>> 16) % 100 + 1;
                if (roll <= buff.removeChance) {
                    b.removeElementAt(i);
                    // Stepping i back makes the next pass read the index that now holds the
                    // following buff, so no buff is skipped.
                    i--;
                }
            }
        }
    }

    // === Level-up check ===
    public static void advanceLevels(Stats s, Vector messages) {
        boolean announced = false;
        if (s.level >= s.maxLevel) return;
        // Labels 0 to 8 prefix the nine stat-change messages below.
        String[] names = TextTable.statLabels();
        try {
            boolean leveledUp;
            // The loop repeats so that a large amount of experience can grant several levels in
            // one call; it stops at maxLevel, when the table has no entry for this level or the
            // next, or when experience falls short.
            do {
                leveledUp = false;
                // Entry layout as used here: [0] is the experience needed at this level, and [1]
                // to [9] are absolute values for maxHp, attack, defense, speed, magic, luck,
                // evade, resist and hpRegen.
                int[] entry = LevelDb.get().find(s.id, s.level);
                if (entry == null || LevelDb.get().find(s.id, s.level + 1) == null) break;
                // Experience is consumed, not compared against a running total. For example, a
                // cost of 100 and exp 250 level up once, leave 150, and the next pass checks the
                // next level's cost.
                if (s.exp >= entry[0]) {
                    s.exp -= entry[0];
                    s.level++;
                    // Only one level-up headline is added per call, even when several levels are
                    // gained; the stat-change lines are added for each level.
                    if (!announced) {
                        // The index of the first level-up message is recorded only while it is
                        // still -1, so an earlier value is never overwritten.
                        if (GameState.instance.firstLevelIndex == -1) {
                            GameState.instance.firstLevelIndex = messages.size();
                        }
                        messages.addElement(new StringBuffer().append(s.name).append(TextTable.levelUpText()).toString());
                        announced = true;
                    }

                    // The entry for the new level gives the next threshold and the absolute stat
                    // values.
                    int[] newEntry = LevelDb.get().find(s.id, s.level);
                    s.expNeeded = newEntry[0];
                    int oldMaxHp = s.maxHp;
                    s.maxHp = newEntry[1];
                    // HP is refreshed with a zero change only after maxHp has been replaced, so
                    // this call sees the new maximum.
                    s.hp = s.calcHp(0);
                    int delta = s.maxHp - oldMaxHp;
                    if (delta != 0) {
                        // Each message is the label followed by the signed difference; for
                        // example, maxHp going from 120 to 135 appends the label plus 15.
                        // Unchanged stats add nothing.
                        messages.addElement(new StringBuffer().append(names[0]).append(delta).toString());
                    }
                    int oldAtk = s.attack;
                    s.attack = newEntry[2];
                    s.mp = s.calcMp();
                    delta = s.attack - oldAtk;
                    if (delta != 0) {
                        messages.addElement(new StringBuffer().append(names[1]).append(delta).toString());
                    }
                    int oldDef = s.defense;
                    s.defense = newEntry[3];
                    delta = s.defense - oldDef;
                    if (delta != 0) {
                        messages.addElement(new StringBuffer().append(names[2]).append(delta).toString());
                    }
                    int oldSpeed = s.speed;
                    s.speed = newEntry[4];
                    delta = s.speed - oldSpeed;
                    if (delta != 0) {
                        messages.addElement(new StringBuffer().append(names[3]).append(delta).toString());
                    }
                    int oldMagic = s.magic;
                    s.magic = newEntry[5];
                    delta = s.magic - oldMagic;
                    if (delta != 0) {
                        messages.addElement(new StringBuffer().append(names[4]).append(delta).toString());
                    }
                    int oldLuck = s.luck;
                    s.luck = newEntry[6];
                    delta = s.luck - oldLuck;
                    if (delta != 0) {
                        messages.addElement(new StringBuffer().append(names[5]).append(delta).toString());
                    }
                    int oldEvade = s.evade;
                    s.evade = newEntry[7];
                    delta = s.evade - oldEvade;
                    if (delta != 0) {
                        messages.addElement(new StringBuffer().append(names[6]).append(delta).toString());
                    }
                    int oldResist = s.resist;
                    s.resist = newEntry[8];
                    delta = s.resist - oldResist;
                    if (delta != 0) {
                        messages.addElement(new StringBuffer().append(names[7]).append(delta).toString());
                    }
                    int oldHpRegen = s.hpRegen;
                    s.hpRegen = newEntry[9];
                    delta = s.hpRegen - oldHpRegen;
                    if (delta != 0) {
                        messages.addElement(new StringBuffer().append(names[8]).append(delta).toString());
                    }

                    // Each row is [level, skill to learn, skill to forget or 0]. Every row whose
                    // level matches the new level is applied, not just the first.
                    int[][] learned = s.learnedSkills;
                    if (learned != null) {
                        for (int j = 0; j < learned.length; j++) {
                            if (learned[j][0] == s.level) {
                                if (learned[j][2] != 0) {
                                    s.forgetSkill(String.valueOf(new Skill(learned[j][2]).name));
                                }
                                Skill newSkill = new Skill(learned[j][1]);
                                s.learnSkill(String.valueOf(newSkill.name));
                                messages.addElement(new StringBuffer().append(TextTable.learnText()).append(newSkill.message).toString());
                            }
                        }
                    }
                    leveledUp = true;
                }
            } while (leveledUp && s.level < s.maxLevel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // === Escape chance from the average agility of both sides ===
    public static boolean rollEscape(Actor[] attackers, Actor[] defenders) {
        int attackerAgilitySum = 0;
        int defenderAgilitySum = 0;
        for (int i = 0; i < attackers.length; i++) {
            attackerAgilitySum += attackers[i].stats.agility();
        }
        for (int i = 0; i < defenders.length; i++) {
            defenderAgilitySum += defenders[i].stats.agility();
        }
        // Both arrays must be non-empty, since an empty one makes these divisions divide by zero.
        int attackerAgility = attackerAgilitySum / attackers.length;
        int defenderAgility = defenderAgilitySum / defenders.length;
        int roll = (Dice.random.nextInt() >>> 16) % 100 + 1;
        int threshold = 0;
        if (attackerAgility != 0 && defenderAgility != 0) {
            // Equal averages give 50; for example, 60 against 40 gives 75, and an attacker at
            // twice the defender's agility or more always escapes.
            threshold = 50 * attackerAgility / defenderAgility;
        } else {
            // When either average is 0, the chance is a flat 50.
            threshold = 50;
        }
        return roll <= threshold;
    }
}
