/*
 * Runs scripted GameScreen actions once a set of optional battle conditions holds. The constructor
 * switches on each condition whose argument is not -1 and marks the group active, and isSatisfied
 * then reads the shared GameState.instance turn number, enemies and party to test them.
 * updateActions fires every ready action through the GameScreen method picked by its slot code,
 * clears its ready flag, and turns the group inactive once no action is left ready. The static
 * helpers scan a Vector of groups.
 */
package unnamed;

import java.util.Vector;

/**
 * Queued GameScreen actions, guarded by up to three conditions: the turn number, a monster by id,
 * and a party slot at or below a hp percentage.
 */
public final class ActionGroup
{

    /**
     * Each uses flag records whether the matching constructor argument was given; a condition that
     * is off never blocks isSatisfied.
     */
    private boolean usesTurn = false;
    private boolean usesMonster = false;
    private boolean usesHero = false;
    private int turn;
    private int monsterId;
    private int heroSlot;
    private int monsterPercent;
    private int heroPercent;
    /**
     * Stays false when all three ids are -1, so such a group is never satisfied and anyActive
     * skips it; updateActions sets it back to false once its actions are spent.
     */
    public boolean active = false;
    public Vector actions;

    /**
     * A -1 in turn, monsterId or heroSlot turns that condition off, and its percentage is then
     * ignored. For example, ActionGroup(3, -1, 0, 1, 50) waits for turn 3 with party slot 1 at or
     * under half hp.
     */
    public ActionGroup(int turn, int monsterId, int monsterPercent, int heroSlot, int heroPercent)
    {
        if (turn != -1)
        {
            usesTurn = true;
            active = true;
            this.turn = turn;
        }
        if (monsterId != -1)
        {
            usesMonster = true;
            active = true;
            this.monsterId = monsterId;
            this.monsterPercent = monsterPercent;
        }
        if (heroSlot != -1)
        {
            usesHero = true;
            active = true;
            this.heroSlot = heroSlot;
            this.heroPercent = heroPercent;
        }
    }

    /**
     * Every enabled condition must hold at the moment of the call; nothing is remembered between
     * calls, so a condition that passed before can fail now.
     */
    public final boolean isSatisfied()
    {
        if (!active)
        {
            return false;
        }
        boolean turnOk = false;

        boolean monsterOk = false;
        boolean heroOk = false;

        if (usesTurn)
        {
            if (GameState.instance.turnNumber == turn)
            {
                turnOk = true;
            }
        }
        if (usesMonster)
        {
            Actor[] enemies = GameState.instance.enemies;
            // Every enemy whose id matches is checked, and one at or under the threshold is
            // enough; if no enemy has the id, the monster condition fails.
            for (int i = 0; i < enemies.length; i++)
            {
                if (enemies[i].stats.id == monsterId)
                {
                    // Integer math truncates: 30 hp of 120 gives 3000 / 120 = 25, which passes a
                    // monsterPercent of 25, and 31 hp also gives 25 because 3100 / 120 = 25.83 is
                    // cut down. A maxHp() of 0 throws ArithmeticException.
                    if ((enemies[i].stats.hp * 100) / enemies[i].maxHp() <= monsterPercent)
                    {
                        monsterOk = true;
                    }
                }
            }
        }
        if (usesHero)
        {
            Actor[] party = GameState.instance.party;
            // heroSlot indexes the party array directly, so an index outside it throws.
            if ((party[heroSlot].stats.hp * 100) / party[heroSlot].maxHp() <= heroPercent)
            {
                heroOk = true;
            }
        }

        // A switched-off condition counts as passed through (!usesX || xOk), so the result is the
        // AND of only the enabled checks; the non-short-circuit & changes nothing because all
        // three flags are already computed.
        return (!usesTurn || turnOk) & (!usesMonster || monsterOk) & (!usesHero || heroOk);
    }

    /**
     * The Vector is created on first use; updateActions reads actions without a null check, so at
     * least one addAction call must come before it.
     */
    public final void addAction(GameScreen action)
    {

        if (actions == null)
        {
            actions = new Vector();
        }
        actions.addElement(action);
    }

    public final void updateActions()
    {
        boolean anyReady = false;
        GameScreen action;
        for (int i = 0; i < actions.size(); i++)
        {
            action = (GameScreen) actions.elementAt(i);
            if (action.ready)
            {

                // Slot codes 0 to 24 map one to one onto GameScreen methods, with no case for 14.
                switch (action.slot)
                {
                    case 0:
                        action.refreshStatus();
                        action.ready = false;
                        break;

                    case 1:
                        action.showMessage();
                        action.ready = false;
                        break;

                    case 2:
                        action.playMusic();
                        action.ready = false;
                        break;

                    case 3:
                        action.changeBackdrop();
                        action.ready = false;
                        break;

                    case 4:
                        action.changeHeroStat();
                        action.ready = false;
                        break;

                    case 5:
                        action.flashParty();
                        action.ready = false;
                        break;

                    case 6:
                        action.changePartyHp();
                        action.ready = false;
                        break;

                    case 7:
                        action.changePartyMp();
                        action.ready = false;
                        break;

                    case 8:
                        action.transformEnemy();
                        action.ready = false;
                        break;

                    case 9:
                        action.removeItem();
                        action.ready = false;
                        break;

                    case 10:
                        action.changeEnemyHp();
                        action.ready = false;
                        break;

                    case 11:
                        action.changeEnemyMp();
                        action.ready = false;
                        break;

                    case 12:
                        action.changeSkill();
                        action.ready = false;
                        break;

                    case 13:
                        action.changeEnemyStat();
                        action.ready = false;
                        break;

                    case 15:
                        action.reviveEnemy();
                        action.ready = false;
                        break;

                    case 16:
                        action.flashEnemies();
                        action.ready = false;
                        break;

                    case 17:
                        action.recoverParty();
                        action.ready = false;
                        break;

                    case 18:
                        action.recoverEnemies();
                        action.ready = false;
                        break;

                    case 19:
                        action.replaceHero();
                        action.ready = false;
                        break;

                    case 20:
                        action.playEffect();
                        action.ready = false;
                        break;

                    case 21:
                        action.shakeField();
                        action.ready = false;
                        break;

                    case 22:
                        action.forceAction();
                        action.ready = false;
                        break;

                    case 23:
                        action.enableInput();
                        action.ready = false;
                        break;

                    case 24:
                        action.disableInput();
                        action.ready = false;
                        break;
                    // Slot 14 or any other unlisted code leaves ready true, which keeps anyReady
                    // true and the group active on every later call.
                    default:
                        break;
                }
            }
            // Read after the switch, so only actions still ready once dispatch is done count; when
            // every slot is known, one pass leaves anyReady false.
            anyReady |= action.ready;
        }
        if (!anyReady)
        {
            active = false;
        }
    }

    /**
     * A null Vector counts as no groups; the loop returns at the first active group, and every
     * element has to be an ActionGroup or the cast throws ClassCastException.
     */
    public static boolean anyActive(Vector groups)
    {
        if (groups == null)
        {
            return false;
        }
        ActionGroup group;
        for (int i = 0; i < groups.size(); i++)
        {
            group = (ActionGroup) groups.elementAt(i);
            if (group.active)
            {
                return true;
            }
        }
        return false;

    }

    /**
     * Unlike anyActive, a null Vector is not handled here and throws NullPointerException.
     */
    public static int sizeOf(Vector groups)
    {
        return groups.size();
    }
}
