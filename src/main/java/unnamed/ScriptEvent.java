/*
 * Holds one scripted movement event read from a stream and plays its action list on a map actor.
 * runEvents chooses the hero when eventId is -1; otherwise it takes the first trigger with a
 * matching eventId, but only if that trigger's target has a script. runActions then steps through
 * the list. Each move calls a tryMove method with the block flag and, on success, repeats the
 * matching move method while its repeat flag stays set, refreshing the engine after each step. The
 * actor's map cell is set to 0 before the actions, the engine and renderer are refreshed after
 * every action, and place is called at the end.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class ScriptEvent extends Event
{
    /**
     * The value -1 selects the hero instead of a trigger target.
     */
    public int eventId;
    /**
     * Passed to every tryMove call made by this event.
     */
    public boolean block;
    public Vector actions;

    public ScriptEvent(Vector actions, DataInputStream is) {
        // Marks the event with type 9 in the Event base.
        super.type = 9;
        this.actions = actions;
        try {
            // Field order in the stream is eventId, one unused boolean, then block; the
            // skipped read keeps the stream aligned. On an IOException the fields keep their
            // defaults.
            eventId = is.readInt();
            is.readBoolean();
            block = is.readBoolean();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // === find target by eventId, run actions ===
    public final void runEvents() {
        // eventId -1 targets the hero.
        if (eventId == -1) {
            runActions(Engine.instance.hero, actions);
            return;
        }
        // The search stops at the first trigger with a matching eventId. If that trigger's target
        // has no script, nothing runs, and later triggers with the same id are never tried.
        for (int i = 0; i < Engine.instance.scene.triggers.size(); i++) {
            Trigger t = (Trigger) Engine.instance.scene.triggers.elementAt(i);
            if (t.eventId == eventId) {
                if (t.target.script != null) {
                    runActions(t.target, actions);
                    return;
                }
                break;
            }
        }
    }

    // === Action dispatch ===
    private void runActions(Actor2 actor, Vector acts) {
        // The grid is indexed row first: posY, then posX.
        actor.map.cells[actor.posY][actor.posX] = 0;

        for (int i = 0; i < acts.size(); i++) {
            Action a = (Action) acts.elementAt(i);
            switch (a.kind) {
                case 0: // move up
                    if (actor.tryMoveUp(block)) {
                        repeatMoveUp(actor);
                    }
                    break;

                case 1:
                    if (actor.tryMoveDown(block)) {
                        repeatMoveDown(actor);
                    }
                    break;

                case 2:
                    if (actor.tryMoveLeft(block)) {
                        repeatMoveLeft(actor);
                    }
                    break;

                case 3:
                    if (actor.tryMoveRight(block)) {
                        repeatMoveRight(actor);
                    }
                    break;

                case 4: // random move
                    // Java's % keeps the sign, so this yields -9..9. Only 0, 3, 6 and 9 make
                    // runStepAction move; any other value produces no step.
                    runStepAction(actor, Actor2.random.nextInt() % 10);
                    break;

                case 5: // step toward hero
                    // Only Actor2Chara actors respond. The vertical gap is checked first, so one
                    // action moves along one axis only, and the horizontal move happens only once
                    // the rows match.
                    if (actor instanceof Actor2Chara) {
                        if (Engine.instance.hero.posY < actor.posY) {
                            if (actor.tryMoveUp(block)) {
                                repeatMoveUp(actor);
                            }
                        } else if (Engine.instance.hero.posY > actor.posY) {
                            if (actor.tryMoveDown(block)) {
                                repeatMoveDown(actor);
                            }
                        } else if (Engine.instance.hero.posX < actor.posX) {
                            if (actor.tryMoveLeft(block)) {
                                repeatMoveLeft(actor);
                            }
                        } else if (Engine.instance.hero.posX > actor.posX) {
                            if (actor.tryMoveRight(block)) {
                                repeatMoveRight(actor);
                            }
                        }
                    }
                    break;

                case 6: // step away from hero
                    if (actor instanceof Actor2Chara) {
                        // The comparisons are the reverse of case 5, so each step widens the gap,
                        // with the vertical axis again taking priority.
                        if (Engine.instance.hero.posY > actor.posY) {
                            if (actor.tryMoveUp(block)) {
                                repeatMoveUp(actor);
                            }
                        } else if (Engine.instance.hero.posY < actor.posY) {
                            if (actor.tryMoveDown(block)) {
                                repeatMoveDown(actor);
                            }
                        } else if (Engine.instance.hero.posX > actor.posX) {
                            if (actor.tryMoveLeft(block)) {
                                repeatMoveLeft(actor);
                            }
                        } else if (Engine.instance.hero.posX < actor.posX) {
                            if (actor.tryMoveRight(block)) {
                                repeatMoveRight(actor);
                            }
                        }
                    }
                    break;

                case 7: // step in the stored direction
                    runStepAction(actor, actor.facing);
                    break;

                case 8: // step opposite to the stored direction
                    runStepActionReverse(actor, actor.facing);
                    break;

                case 9: // MOVE_TO
                    // The third argument is true only when the event drives the hero.
                    if (eventId == -1) {
                        actor.moveTo(a.arg1, a.arg2, true);
                    } else {
                        actor.moveTo(a.arg1, a.arg2, false);
                    }
                    break;

                case 10: // WAIT
                    try {
                        // The calling thread blocks for arg1 milliseconds, and any interruption is
                        // ignored.
                        Thread.sleep(a.arg1);
                    } catch (Exception ex) {
                    }
                    break;

                case 11: // FACE_UP
                    actor.turnUp();
                    break;

                case 12: // FACE_DOWN
                    actor.turnDown();
                    break;

                case 13: // FACE_LEFT
                    actor.turnLeft();
                    break;

                case 14: // FACE_RIGHT
                    actor.turnRight();
                    break;

                case 15: // SPEED
                    actor.speed = a.arg1;
                    break;

                case 16: // FRAME
                    actor.frame = a.arg1;
                    break;
            }
            // redraw after each action
            Engine.instance.refresh();
            Renderer.refresh(actor.drawIndex);
        }
        // place the actor at its final cell
        actor.place(actor.posX, actor.posY);
    }

    // === keep moving while the move is still in progress ===
    static void repeatMoveUp(Actor2 a) {
        // The loop exits only once moveUpRepeat is false; each pass advances the move and redraws.
        while (a.moveUpRepeat) {
            a.moveUp();
            Engine.instance.refresh();
        }
    }

    /**
     * Same loop as repeatMoveUp, driven by moveDownRepeat; the left and right versions follow the
     * same pattern.
     */
    static void repeatMoveDown(Actor2 a) {
        while (a.moveDownRepeat) {
            a.moveDown();
            Engine.instance.refresh();
        }
    }

    static void repeatMoveLeft(Actor2 a) {
        while (a.moveLeftRepeat) {
            a.moveLeft();
            Engine.instance.refresh();
        }
    }

    static void repeatMoveRight(Actor2 a) {
        while (a.moveRightRepeat) {
            a.moveRight();
            Engine.instance.refresh();
        }
    }

    // === runStepAction: move in a direction (0 down, 3 up, 6 left, 9 right) ===
    private void runStepAction(Actor2 actor, int direction) {
        // The scripted flag stays true for the whole move, including the repeat loop, and is
        // cleared afterwards.
        actor.scripted = true;
        // Direction values other than 0, 3, 6 and 9 make no move but still set and clear the
        // scripted flag.
        switch (direction) {
            case 3:
                if (actor.tryMoveUp(block)) repeatMoveUp(actor);
                break;
            case 6:
                if (actor.tryMoveLeft(block)) repeatMoveLeft(actor);
                break;
            case 9:
                if (actor.tryMoveRight(block)) repeatMoveRight(actor);
                break;
            case 0:
                if (actor.tryMoveDown(block)) repeatMoveDown(actor);
                break;
        }
        actor.scripted = false;
    }

    // === runStepActionReverse: opposite direction ===
    private void runStepActionReverse(Actor2 actor, int direction) {
        actor.scripted = true;
        // Each code maps to the opposite move: 3 goes down, 6 goes right, 9 goes left and 0 goes
        // up.
        switch (direction) {
            case 3:
                if (actor.tryMoveDown(block)) repeatMoveDown(actor);
                break;
            case 6:
                if (actor.tryMoveRight(block)) repeatMoveRight(actor);
                break;
            case 9:
                if (actor.tryMoveLeft(block)) repeatMoveLeft(actor);
                break;
            case 0:
                if (actor.tryMoveUp(block)) repeatMoveUp(actor);
                break;
        }
        actor.scripted = false;
    }
}
