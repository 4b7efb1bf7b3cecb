/*
 * Plays frame-by-frame battle animations by reading a small opcode script per frame and moving,
 * showing and painting MIDP sprites for actors. load reads a script resource and its mode, or
 * selects a fixed built-in sequence. drawFrame then handles modes 0 to 7 and drawEffect handles
 * modes 16 to 23, and each passes the row for the requested frame to one run routine, which walks
 * it as opcode words followed by operand words. The static script, mode, cursor curX/curY and the
 * per-actor positions actorX/actorY carry over between calls. So load must come first, and a
 * position set by an align, arc or set-xy step in one frame is still read by later draw and place
 * opcodes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class AnimationPlayer
{
	/**
	 * Opcode values in script rows. The set-visible, set-frame, draw, show and show-frame opcodes
	 * take one operand word; the move, shift and A_SET_XY opcodes take two; A_PAINT, A_PLACE,
	 * A_ALIGN and the copy opcodes take none. Values 11 and 14 match no case, and any unmatched
	 * word is stepped over as a lone opcode.
	 */
	private static final int	A_DRAW_AT				= 5;
	private static final int	A_DRAW_AT_ACTORS		= 6;
	private static final int	A_SET_VISIBLE		= 2;
	private static final int	A_SET_FRAME			= 3;
	private static final int	A_PAINT				= 4;
	private static final int	A_MOVE_BY_DRAW			= 7;
	private static final int	A_MOVE_BY			= 8;
	private static final int	A_MOVE_ACTORS_BY_DRAW		= 9;
	private static final int	A_MOVE_ACTORS_BY			= 10;
	private static final int	A_SET_XY			= 12;
	private static final int	A_PLACE				= 13;
	private static final int	A_ALIGN				= 1;
	private static final int	A_SHIFT				= 15;
	private static final int	A_SHIFT_DRAW		= 16;
	private static final int	A_SHOW				= 17;
	private static final int	A_SHOW_ACTORS		= 18;
	private static final int	A_COPY_POS			= 19;
	private static final int	A_COPY_POS_ACTORS	= 20;
	private static final int	A_SHOW_FRAME		= 21;
	private static final int	A_SHOW_ACTOR_FRAMES	= 22;
	/**
	 * Mode values from the script header: 0 to 7 are handled by drawFrame and 16 to 23 by
	 * drawEffect, so a mode in one range makes the other entry point draw nothing.
	 */
	private static final int	M_TRANSITION		= 0;
	private static final int	M_FOES		= 1;
	private static final int	M_ALLY			= 2;
	private static final int	M_ALLIES			= 3;
	private static final int	M_PLACED_FOE		= 4;
	private static final int	M_PLACED_FOES		= 5;
	private static final int	M_SELF		= 6;
	private static final int	M_SELF_ALT		= 7;
	private static final int	M_MOVES				= 16;
	private static final int	M_MOVES_GROUP		= 17;
	private static final int	M_SHIFT_PAIR		= 18;
	private static final int	M_SHIFT_GROUP		= 19;
	private static final int	M_SHOW_PAIR			= 20;
	private static final int	M_SHOW_GROUP		= 21;
	private static final int	M_SHORT				= 22;
	private static final int	M_SHORT_ALT			= 23;
	/**
	 * Rows indexed by frame number, each a flat opcode stream; load never fills row 0, and blocks
	 * with a length of zero or less leave their row null. Because it is static, every instance
	 * sees the script that was loaded last.
	 */
	public static int[][]			script			= null;
	/**
	 * Picks the run routine; it keeps its previous value when load finds no resource.
	 */
	private static int				mode;
	/**
	 * Set by load; when true, drawFrame in mode M_TRANSITION plays drawBuiltIn instead of a
	 * script.
	 */
	private boolean				alternate;
	public static AnimationPlayer	instance		= null;
	/**
	 * Shared cursor written by alignToActor, computeArc and A_SET_XY and read by A_DRAW_AT and
	 * A_PLACE. It is not reset between frames or loads, so a draw opcode uses whatever position
	 * was set most recently.
	 */
	private static int				curX;
	private static int				curY;

	/**
	 * Per-slot positions written by alignToActors and read by drawActorFrames; with six slots, an
	 * actor array aligned in a group mode must hold at most six entries.
	 */
	private static int[]			actorX			= new int[6];
	private static int[]			actorY			= new int[6];


	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards.
	 */
	public static AnimationPlayer getInstance()
	{
		if (instance == null)
		{
			instance = new AnimationPlayer();
		}
		return instance;
	}


	/**
	 * Reads resource /text/<id> as big-endian signed shorts: a count n, the mode, then n blocks
	 * that are each a length followed by that many words. Blocks fill rows from n down to 1, so
	 * with n = 2 the first block in the file becomes script[2] and the second becomes script[1].
	 */
	public final void load(int id, boolean builtIn)
	{
		alternate = builtIn;
		// Cleared before either return, so the built-in path and a missing resource both leave
		// script null.
		script = null;

		// The alternate path uses the fixed drawBuiltIn sequence, so no script is read and mode
		// is forced to M_TRANSITION.
		if (builtIn)
		{
			mode = M_TRANSITION;
			return;
		}

		InputStream is;
		// Missing resource: script stays null and mode keeps the value from the previous load.
		if ((is = getClass().getResourceAsStream("/text/" + id)) == null)
		{
			return;
		}

		DataInputStream dis = new DataInputStream(is);
		try
		{
			int i, j, len;
			// The array is assigned before any row is read, so an IOException part-way leaves
			// script with only some rows filled and the rest null.
			script = new int[(i = dis.readShort()) + 1][];
			mode = dis.readShort();
			while (i > 0)
			{
				// Rows whose length is zero or negative stay null, and drawFrame skips such a
				// frame when frame > 0.
				if ((len = dis.readShort()) > 0)
				{
					script[i] = new int[len];
					for (j = 0; j < len; j++)
					{
						script[i][j] = dis.readShort();
					}
				}
				i--;
			}
			dis.close();
			return;
		}
		catch (IOException e)
		{
			// The failure is only logged; the caller gets no signal.
			System.err.println("err no = " + id);
			e.printStackTrace();
		}
	}


	/**
	 * Draws one frame for players[i]; oppIdx indexes opponents in the foe modes and players in
	 * M_ALLY. Outside the alternate path, frame must be a valid row index of script.
	 */
	public final void drawFrame(Graphics g, int frame, int i, int oppIdx, Actor[] players, Actor[] opponents, Sprite effect, Sprite marker, int[][] rgb, boolean[] moving)
	{
		// validate script index
		if (!alternate && script[frame] == null && frame > 0)
		{
			// A null row for a positive frame means no commands for that frame; frame 0 and the
			// alternate path go on to the mode switch.
			return;
		}

		// dispatch to appropriate rendering routine
		switch (mode)
		{
			// The only mode that checks alternate; the same arguments go either to drawBuiltIn or
			// to runFoeScript.
			case M_TRANSITION:
				if (alternate)
				{
					// The built-in sequence needs opponents[oppIdx], rgb[oppIdx] and moving[0]; only
					// moving[0] is used as the movement flag.
					drawBuiltIn(g, frame, players[i].view, effect, players[i], opponents[oppIdx].view, opponents[oppIdx], marker, rgb[oppIdx], moving[0]);
				}
				else
				{
					runFoeScript(g, frame, players[i].view, effect, players[i], opponents[oppIdx].view, opponents[oppIdx], marker, rgb[oppIdx], moving[0]);
				}
				return;

			case M_FOES:
				// Group foe modes take the whole opponents, rgb and moving arrays, which are
				// indexed in step per opponent.
				runFoesScript(g, frame, players[i].view, effect, players[i], opponents, marker, rgb, moving);
				return;

			case M_ALLY:
				// Here the target is taken from players, so oppIdx must be a valid index into
				// players.
				runAllyScript(g, frame, players[i].view, effect, players[i], players[oppIdx], marker);
				return;

			case M_ALLIES:
				runAlliesScript(g, frame, players[i].view, effect, players[i], players, marker);
				return;

			case M_PLACED_FOE:
				// Placed modes pass no actors, so A_ALIGN there only moves the effect sprite onto
				// the player's sprite.
				runPlacedFoeScript(g, frame, players[i].view, effect, opponents[oppIdx].view, marker, rgb[oppIdx], moving[0]);
				return;

			case M_PLACED_FOES:
				runPlacedFoesScript(g, frame, players[i].view, effect, opponents, marker, rgb, moving);
				return;

			case M_SELF:
				// Self modes use only the player's view, the effect sprite and the marker.
				runSelfScript(g, frame, players[i].view, effect, marker);
				return;

			case M_SELF_ALT:
				runSelfScriptAlt(g, frame, players[i].view, effect, marker);
		}
	}


	/**
	 * Runs one row against a single ally: A_ALIGN sets the cursor from the ally's anchor and puts
	 * sprB on sprA, and A_DRAW_AT and A_PLACE use the marker sprC at the cursor. Each case moves j
	 * past its operands and the j++ at the bottom steps to the next opcode, so every opcode must
	 * carry all its operands within the row.
	 */
	private void runAllyScript(Graphics g, int frame, Sprite sprA, Sprite sprB, Actor actor, Actor targetActor, Sprite sprC)
	{
		int j = 0;
		while (j < script[frame].length && script != null)
		{
			switch (script[frame][j])
			{
				case A_ALIGN:
					alignToActor(actor, targetActor);
					if (sprB != null)
					{
						sprB.setPosition(sprA.getX(), sprA.getY());
					}
				break;
				case A_SET_VISIBLE:
					// Paint follows setVisible, so an operand of 0 hides sprA and Sprite.paint
					// then draws nothing.
					sprA.setVisible(script[frame][j + 1] != 0);
					j += 1;
					sprA.paint(g);
				break;
				case A_SET_FRAME:
					sprB.setFrame(script[frame][j + 1]);
					j += 1;
				break;
				case A_PAINT:
					sprB.paint(g);
				break;
				case A_DRAW_AT:
					// Uses the cursor left by the last A_ALIGN or by an earlier frame; nothing
					// resets it here.
					drawFrameAt(g, sprC, script[frame][j + 1], curX, curY);
					j += 1;
				break;
				case A_PLACE:
					sprC.setPosition(curX, curY);
				break;
			}
			j++;
		}
	}


	/**
	 * Like runAllyScript, but A_ALIGN aligns against every actor and stores one position per slot,
	 * and A_DRAW_AT_ACTORS stamps the marker at each of them. A_DRAW_AT still reads curX/curY,
	 * which alignToActors does not write.
	 */
	private void runAlliesScript(Graphics g, int frame, Sprite sprA, Sprite sprB, Actor actor, Actor[] actors, Sprite sprC)
	{
		for (int i = 0; i < script[frame].length; i++)
		{
			switch (script[frame][i])
			{
				case A_ALIGN:
					alignToActors(actor, actors);
					if (sprB != null)
					{
						sprB.setPosition(sprA.getX(), sprA.getY());
					}
				break;
				case A_SET_VISIBLE:
					sprA.setVisible(script[frame][i + 1] != 0);
					i += 1;
					sprA.paint(g);
				break;
				case A_SET_FRAME:
					sprB.setFrame(script[frame][i + 1]);
					i += 1;
				break;
				case A_PAINT:
					sprB.paint(g);
				break;
				case A_DRAW_AT:
					drawFrameAt(g, sprC, script[frame][i + 1], curX, curY);
					i += 1;
				break;
				case A_DRAW_AT_ACTORS:
					// Needs an earlier A_ALIGN, in this frame or a previous one, because
					// drawActorFrames reads actorX/actorY.
					drawActorFrames(g, actors, sprC, script[frame][i + 1]);
					i += 1;
				break;
				case A_PLACE:
					sprC.setPosition(curX, curY);
				break;
			}
		}
	}


	/**
	 * sprC is the target foe's view, which the move opcodes shift, and sprD is the marker used by
	 * A_DRAW_AT and A_PLACE. A_MOVE_BY_DRAW also draws the foe's pixel data at the new position,
	 * A_MOVE_BY only moves, and both do nothing when flag is false.
	 */
	private void runFoeScript(Graphics g, int frame, Sprite sprA, Sprite sprB, Actor actor, Sprite sprC, Actor targetActor, Sprite sprD, int[] rgb, boolean flag)
	{
		for (int i = 0; i < script[frame].length; i++)
		{
			switch (script[frame][i])
			{
				case A_ALIGN:
					alignToActor(actor, targetActor);
					if (sprB != null)
					{
						sprB.setPosition(sprA.getX(), sprA.getY());
					}
				break;
				case A_SET_VISIBLE:
					sprA.setVisible(script[frame][i + 1] != 0);
					i += 1;
					sprA.paint(g);
				break;
				case A_SET_FRAME:
					sprB.setFrame(script[frame][i + 1]);
					i += 1;
				break;
				case A_PAINT:
					sprB.paint(g);
				break;
				case A_DRAW_AT:
					drawFrameAt(g, sprD, script[frame][i + 1], curX, curY);
					i += 1;
				break;
				case A_PLACE:
					sprD.setPosition(curX, curY);
				break;
				case A_MOVE_BY_DRAW:
					// Operands are dx then dy: a row of 7, 3, -1 moves the foe's view 3 right and
					// 1 up, and i then skips both operands.
					moveAndDraw(g, flag, rgb, sprC, script[frame][i + 1], script[frame][i + 2]);
					i += 2;
				break;
				case A_MOVE_BY:
					moveAndDraw(g, flag, null, sprC, script[frame][i + 1], script[frame][i + 2]);
					i += 2;
				break;
			}
		}
	}


	/**
	 * Group form of runFoeScript: A_ALIGN fills actorX/actorY for each foe, A_DRAW_AT_ACTORS
	 * stamps the marker on each, and the move opcodes shift every visible foe by the same offset
	 * using that foe's own flag and rgb entry. A_PLACE reads curX/curY, which this routine does
	 * not set.
	 */
	private void runFoesScript(Graphics g, int frame, Sprite sprA, Sprite sprB, Actor actor, Actor[] actors, Sprite sprC, int[][] rgb, boolean[] flags)
	{
		for (int i = 0; i < script[frame].length; i++)
		{
			switch (script[frame][i])
			{
				case A_ALIGN:
					alignToActors(actor, actors);
					if (sprB != null)
					{
						sprB.setPosition(sprA.getX(), sprA.getY());
					}
				break;
				case A_SET_VISIBLE:
					sprA.setVisible(script[frame][i + 1] != 0);
					i += 1;
					sprA.paint(g);
				break;
				case A_SET_FRAME:
					sprB.setFrame(script[frame][i + 1]);
					i += 1;
				break;
				case A_PAINT:
					sprB.paint(g);
				break;
				case A_DRAW_AT_ACTORS:
					drawActorFrames(g, actors, sprC, script[frame][i + 1]);
					i += 1;
				break;
				case A_MOVE_ACTORS_BY_DRAW:
					moveActors(g, actors, flags, rgb, script[frame][i + 1], script[frame][i + 2]);
					i += 2;
				break;
				case A_MOVE_ACTORS_BY:
					moveActors(g, actors, flags, null, script[frame][i + 1], script[frame][i + 2]);
					i += 2;
				break;
				case A_PLACE:
					sprC.setPosition(curX, curY);
				break;
			}
		}
	}


	/**
	 * Positions come from A_SET_XY rather than from actor anchors, and A_ALIGN here only puts sprB
	 * on sprA.
	 */
	private void runPlacedFoesScript(Graphics g, int frame, Sprite sprA, Sprite sprB, Actor[] actors, Sprite sprC, int[][] rgb, boolean[] flags)
	{
		for (int i = 0; i < script[frame].length && script != null; i++)
		{
			switch (script[frame][i])
			{
				case A_ALIGN:
					if (sprB != null)
					{
						sprB.setPosition(sprA.getX(), sprA.getY());
					}
				break;
				case A_SET_VISIBLE:
					sprA.setVisible(script[frame][i + 1] != 0);
					i += 1;
					sprA.paint(g);
				break;
				case A_SET_FRAME:
					sprB.setFrame(script[frame][i + 1]);
					i += 1;
				break;
				case A_PAINT:
					sprB.paint(g);
				break;
				case A_DRAW_AT:
					drawFrameAt(g, sprC, script[frame][i + 1], curX, curY);
					i += 1;
				break;
				case A_PLACE:
					sprC.setPosition(curX, curY);
				break;
				case A_SET_XY:
					// The operands are offsets from Dice.offsetX/offsetY: with offsets 10 and 20
					// and operands 5, -3, the cursor becomes (15, 17).
					curX = script[frame][i + 1] + Dice.offsetX;
					curY = script[frame][i + 2] + Dice.offsetY;
					i += 2;
				break;
				case A_MOVE_ACTORS_BY_DRAW:
					moveActors(g, actors, flags, rgb, script[frame][i + 1], script[frame][i + 2]);
					i += 2;
				break;
				case A_MOVE_ACTORS_BY:
					moveActors(g, actors, flags, null, script[frame][i + 1], script[frame][i + 2]);
					i += 2;
				break;
			}
		}
	}


	/**
	 * Uses only the player's own sprites: A_ALIGN puts sprB on sprA, A_SET_XY sets the cursor, and
	 * A_DRAW_AT and A_PLACE use the marker sprC at that cursor.
	 */
	private void runSelfScript(Graphics g, int frame, Sprite sprA, Sprite sprB, Sprite sprC)
	{
		int idx = 0;
		while (idx < script[frame].length && script != null)
		{
			switch (script[frame][idx])
			{
				case A_ALIGN:
					if (sprB != null)
					{
						sprB.setPosition(sprA.getX(), sprA.getY());
					}
				break;
				case A_SET_VISIBLE:
					sprA.setVisible(script[frame][idx + 1] != 0);
					idx += 1;
					sprA.paint(g);
				break;
				case A_SET_FRAME:
					sprB.setFrame(script[frame][idx + 1]);
					idx += 1;
				break;
				case A_PAINT:
					sprB.paint(g);
				break;
				case A_DRAW_AT:
					drawFrameAt(g, sprC, script[frame][idx + 1], curX, curY);
					idx += 1;
				break;
				case A_PLACE:
					sprC.setPosition(curX, curY);
				break;
				case A_SET_XY:
					curX = script[frame][idx + 1] + Dice.offsetX;
					curY = script[frame][idx + 2] + Dice.offsetY;
					idx += 2;
				break;
			}
			idx++;
		}
	}


	/**
	 * Handles the same opcodes with the same effects as runSelfScript; drawFrame reaches it
	 * through M_SELF_ALT.
	 */
	private void runSelfScriptAlt(Graphics g, int frame, Sprite sprA, Sprite sprB, Sprite sprC)
	{
		int idx = 0;
		while (idx < script[frame].length && script != null)
		{
			switch (script[frame][idx])
			{
				case A_ALIGN:
					if (sprB != null)
					{
						sprB.setPosition(sprA.getX(), sprA.getY());
					}
				break;
				case A_SET_VISIBLE:
					sprA.setVisible(script[frame][idx + 1] != 0);
					idx += 1;
					sprA.paint(g);
				break;
				case A_SET_FRAME:
					sprB.setFrame(script[frame][idx + 1]);
					idx += 1;
				break;
				case A_PAINT:
					sprB.paint(g);
				break;
				case A_DRAW_AT:
					drawFrameAt(g, sprC, script[frame][idx + 1], curX, curY);
					idx += 1;
				break;
				case A_PLACE:
					sprC.setPosition(curX, curY);
				break;
				case A_SET_XY:
					curX = script[frame][idx + 1] + Dice.offsetX;
					curY = script[frame][idx + 2] + Dice.offsetY;
					idx += 2;
				break;
			}
			idx++;
		}
	}


	/**
	 * Single-target placed mode: it pairs the cursor opcodes of runSelfScript with the foe move
	 * opcodes of runFoeScript, where sprC is the foe's view and sprD is the marker.
	 */
	private void runPlacedFoeScript(Graphics g, int frame, Sprite sprA, Sprite sprB, Sprite sprC, Sprite sprD, int[] rgb, boolean flag)
	{
		int j = 0;
		while (j < script[frame].length && script != null)
		{
			switch (script[frame][j])
			{
				case A_ALIGN:
					if (sprB != null)
					{
						sprB.setPosition(sprA.getX(), sprA.getY());
					}
				break;
				case A_SET_VISIBLE:
					sprA.setVisible(script[frame][j + 1] != 0);
					j += 1;
					sprA.paint(g);
				break;
				case A_SET_FRAME:
					sprB.setFrame(script[frame][j + 1]);
					j += 1;
				break;
				case A_PAINT:
					sprB.paint(g);
				break;
				case A_DRAW_AT:
					drawFrameAt(g, sprD, script[frame][j + 1], curX, curY);
					j += 1;
				break;
				case A_PLACE:
					sprD.setPosition(curX, curY);
				break;
				case A_MOVE_BY_DRAW:
					moveAndDraw(g, flag, rgb, sprC, script[frame][j + 1], script[frame][j + 2]);
					j += 2;
				break;
				case A_MOVE_BY:
					moveAndDraw(g, flag, null, sprC, script[frame][j + 1], script[frame][j + 2]);
					j += 2;
				break;
				case A_SET_XY:
					curX = script[frame][j + 1] + Dice.offsetX;
					curY = script[frame][j + 2] + Dice.offsetY;
					j += 2;
				break;
			}
			j++;
		}
	}


	// Quadratic curve point between two sprites; the result is stored in curX/curY.
	private static void computeArc(double t, Sprite from, Sprite to, int divisor)
	{
		// The start point sits two thirds of the way across from, with its y set so that to's
		// height fits above from's bottom edge.
		int startX = from.getX() + from.getWidth() * 2 / 3;
		int startY = from.getY() + from.getHeight() - to.getHeight();
		int ctrlX = startX + to.getX();
		int ctrlY = (from.getY() + to.getY()) / 10;
		// At t = 1 the point is to's position, and at t = 0 it is the start point. Example: from
		// at (40, 50) sized 30x40 and to at (100, 20) with height 10 give start (60, 80), ctrlX
		// 160 and ctrlY 7; at t = 0.5, curX = 15 + 25 + 40 = 80 and curY = 20 + 5 - 1.75 / 3,
		// truncated to 24.
		curX = (int) ((1.0 - t) * (1.0 - t) * startX + t * t * to.getX() + t * (1.0 - t) * ctrlX);
		// With divisor 1 the subtracted bulge is three times what it is with divisor 3, so
		// drawBuiltIn's frames 15 to 24 bend further in y than frames 2 to 6.
		curY = (int) ((1.0 - t) * (1.0 - t) * startY + t * t * to.getY() - t * (1.0 - t) * ctrlY / divisor);
	}


	/**
	 * Puts actor's pivot on the target's anchor chosen by actor.anchorIndex, read as an x/y pair
	 * at indices 2k and 2k+1. Example: target posX 100, anchor x 20 and pivot x 8 give curX 112.
	 */
	private static void alignToActor(Actor actor, Actor target)
	{
		curX = target.posX + target.getAnchor(actor.anchorIndex * 2) - actor.getPivot(0);
		curY = target.posY + target.getAnchor(actor.anchorIndex * 2 + 1) - actor.getPivot(1);
	}


	// Stores the aligned position for each actor in actorX/actorY.
	private static void alignToActors(Actor actor, Actor[] actors)
	{
		for (int i = 0; i < actors.length; i++)
		{
			actorX[i] = actors[i].posX + actors[i].getAnchor(actor.anchorIndex * 2) - actor.getPivot(0);
			actorY[i] = actors[i].posY + actors[i].getAnchor(actor.anchorIndex * 2 + 1) - actor.getPivot(1);
		}
	}


	/**
	 * Does nothing unless flag is true. The move comes first, so the pixel block is drawn at the
	 * sprite's new bounds, and rgb must hold at least width times height ints because drawRGB
	 * reads rows of width ints with alpha.
	 */
	private static void moveAndDraw(Graphics g, boolean flag, int[] rgb, Sprite spr, int dx, int dy)
	{
		if (flag)
		{
			spr.move(dx, dy);
			if (rgb != null)
			{
				g.drawRGB(rgb, 0, spr.getWidth(), spr.getX(), spr.getY(), spr.getWidth(), spr.getHeight(), true);
			}
		}
	}


	/**
	 * Only visible actors move; flags and rgb are indexed by actor slot, so both must be at least
	 * as long as actors.
	 */
	private void moveActors(Graphics g, Actor[] actors, boolean[] flags, int[][] rgb, int dx, int dy)
	{
		// With a null rgb, moveAndDraw moves each visible actor but draws no pixel data for it.
		if (rgb == null)
		{
			for (int j = 0; j < actors.length; j++)
			{
				if (actors[j].view.isVisible())
				{
					moveAndDraw(g, flags[j], null, actors[j].view, dx, dy);
				}
			}
			return;
		}
		for (int j = 0; j < actors.length; j++)
		{
			if (actors[j].view.isVisible())
			{
				moveAndDraw(g, flags[j], rgb[j], actors[j].view, dx, dy);
			}
		}
	}


	/**
	 * Leaves spr on the new frame and at the new position after painting.
	 */
	private static void drawFrameAt(Graphics g, Sprite spr, int frame, int x, int y)
	{
		spr.setFrame(frame);
		spr.setPosition(x, y);
		spr.paint(g);
	}


	/**
	 * Draws the same marker frame at each slot's aligned position; actors with side 0 are drawn
	 * even when their view is hidden, and the others only when visible. Because one sprite is
	 * repositioned for each actor, it ends at the last slot drawn.
	 */
	private void drawActorFrames(Graphics g, Actor[] actors, Sprite spr, int frame)
	{
		for (int j = 0; j < actors.length; j++)
		{
			if (actors[j].side == 0 || actors[j].view.isVisible())
			{
				drawFrameAt(g, spr, frame, actorX[j], actorY[j]);
			}
		}
	}


	/**
	 * Fixed sequence for frames 1 to 25, used after load with builtIn; any other frame draws
	 * nothing. The effect sprite sprB follows computeArc between the foe's view sprC and the
	 * player's view sprA, with t falling from 0.9 to 0.1 over frames 2 to 6 and rising from 0.0 to
	 * 0.9 over frames 15 to 24.
	 */
	private void drawBuiltIn(Graphics g, int frame, Sprite sprA, Sprite sprB, Actor actor, Sprite sprC, Actor targetActor, Sprite sprD, int[] rgb, boolean flag)
	{
		switch (frame)
		{
			case 1:
				sprA.setVisible(true);
			break;
			case 2:
				if (flag)
				{
					// With flag set, frames 2 to 7 each move the foe 1 pixel right and frames 8
					// and 10 move it 4 and 2 left, so the whole sequence nets 6 - 4 - 2 = 0.
					sprC.move(1, 0);
				}
				computeArc(0.9, sprC, sprA, 3);
				sprB.setPosition(curX, curY);
				sprB.paint(g);
				return;
			case 3:
				if (flag)
				{
					sprC.move(1, 0);
				}
				computeArc(0.7, sprC, sprA, 3);
				sprB.setPosition(curX, curY);
				sprB.paint(g);
				return;
			case 4:
				if (flag)
				{
					sprC.move(1, 0);
				}
				computeArc(0.5, sprC, sprA, 3);
				sprB.setPosition(curX, curY);
				sprB.paint(g);
				return;
			case 5:
				if (flag)
				{
					sprC.move(1, 0);
				}
				computeArc(0.3, sprC, sprA, 3);
				sprB.setPosition(curX, curY);
				sprB.paint(g);
				return;
			case 6:
				if (flag)
				{
					sprC.move(1, 0);
				}
				computeArc(0.1, sprC, sprA, 3);
				sprB.setPosition(curX, curY);
				sprB.paint(g);
				return;
			case 7:
				if (flag)
				{
					sprC.move(1, 0);
				}
				sprB.paint(g);
				return;
			case 8:
				if (flag)
				{
					if (rgb != null)
					{
						// The pixel block is drawn at the foe's bounds before it moves.
						g.drawRGB(rgb, 0, sprC.getWidth(), sprC.getX(), sprC.getY(), sprC.getWidth(), sprC.getHeight(), true);
					}
					sprC.move(-4, 0);
				}
				// Frames 8 to 14 each advance sprD once, seven steps in all, and frames 8, 10, 12
				// and 14 also advance sprB, four steps; frame 25 gives sprD a seven-entry sequence
				// and sprB a five-entry sequence.
				sprB.nextFrame();
				sprD.paint(g);
				sprD.nextFrame();
				sprB.paint(g);
				return;
			case 9:
				sprD.paint(g);
				sprD.nextFrame();
				sprB.paint(g);
				return;
			case 10:
				if (flag)
				{
					if (rgb != null)
					{
						g.drawRGB(rgb, 0, sprC.getWidth(), sprC.getX(), sprC.getY(), sprC.getWidth(), sprC.getHeight(), true);
					}
					sprC.move(-2, 0);
				}
				sprB.nextFrame();
				sprD.paint(g);
				sprD.nextFrame();
				sprB.paint(g);
				return;
			case 11:
				sprD.paint(g);
				sprD.nextFrame();
				sprB.paint(g);
				return;
			case 12:
				if (flag && rgb != null)
				{
					g.drawRGB(rgb, 0, sprC.getWidth(), sprC.getX(), sprC.getY(), sprC.getWidth(), sprC.getHeight(), true);
				}
				sprB.nextFrame();
				sprD.paint(g);
				sprD.nextFrame();
				sprB.paint(g);
				return;
			case 13:
				if (flag && rgb != null)
				{
					g.drawRGB(rgb, 0, sprC.getWidth(), sprC.getX(), sprC.getY(), sprC.getWidth(), sprC.getHeight(), true);
				}
				sprD.paint(g);
				sprD.nextFrame();
				sprB.paint(g);
				return;
			case 14:
				sprB.nextFrame();
				sprD.paint(g);
				sprD.nextFrame();
				sprB.paint(g);
				return;
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
				// (frame - 15) / 10.0 maps frame 15 to t = 0.0 and frame 24 to t = 0.9.
				computeArc((frame - 15) / 10.0, sprC, sprA, 1);
				sprB.setPosition(curX, curY);
				sprB.paint(g);
				return;
			case 25:
				// Hides sprA, installs fixed frame sequences, puts the marker sprD on the target's
				// anchor through alignToActor, and puts sprB back on sprA.
				sprA.setVisible(false);
				sprD.setFrameSequence(new int[] { 0, 0, 0, 1, 1, 2, 3 });
				alignToActor(actor, targetActor);
				sprD.setPosition(curX, curY);
				sprB.setFrameSequence(new int[] { 0, 1, 2, 3, 4 });
				sprB.setPosition(sprA.getX(), sprA.getY());
				return;
		}
	}


	/**
	 * Effect counterpart of drawFrame for modes 16 to 23; it draws nothing when no script is
	 * loaded or when the row for a positive frame is null. Pair and group target modes take their
	 * targets from targets, while the shift modes take partners from actors.
	 */
	public final void drawEffect(Graphics g, int frame, int i, int targetIdx, Actor[] targets, Actor[] actors, Sprite[] markers, Sprite marker, int[][] rgb, boolean[] flags)
	{
		if (script != null && (script[frame] != null || frame <= 0))
		{
			switch (mode)
			{
				// The effect modes read rgb[i] as the pixel data for the acting sprite and pass
				// flags[0] for the single-target cases.
				case M_MOVES:
					runScriptMoves(g, frame, actors[i].view, actors[i], targets[targetIdx].view, targets[targetIdx], markers[0], marker, flags[0], rgb[i]);
					return;

				case M_MOVES_GROUP:
					runScriptMovesGroup(g, frame, actors[i].view, actors[i], targets, markers, marker, flags, rgb[i]);
					return;

				case M_SHIFT_PAIR:
					// Shift modes align against actors[targetIdx], or against all of actors, not
					// against targets.
					runScriptShiftPair(g, frame, actors[i].view, actors[i], actors[targetIdx], marker, rgb[i]);
					return;

				case M_SHIFT_GROUP:
					runScriptShiftGroup(g, frame, actors[i].view, actors[i], actors, marker, rgb[i]);
					return;

				case M_SHOW_PAIR:
					runScriptShowPair(g, frame, actors[i].view, targets[targetIdx].view, markers[0], marker, flags[0], rgb[i]);
					return;

				case M_SHOW_GROUP:
					runScriptShowGroup(g, frame, actors[i].view, targets, markers, marker, flags, rgb[i]);
					return;

				case M_SHORT:
					runScriptShort(g, frame, actors[i].view, marker, rgb[i]);
					return;

				case M_SHORT_ALT:
					runScriptShortAlt(g, frame, actors[i].view, marker, rgb[i]);
			}
		}
	}


	/**
	 * sprA, the acting view, moves with A_SHIFT (no draw) or A_SHIFT_DRAW (always drawn,
	 * regardless of flag); A_SHOW toggles the target view sprB. sprC is markers[0], which
	 * A_COPY_POS puts on the target and A_SHOW_FRAME paints at a chosen frame, and sprD is the
	 * marker for A_DRAW_AT and A_PLACE; A_SHOW and A_SHOW_FRAME act only when flag is true.
	 */
	private void runScriptMoves(Graphics g, int frame, Sprite sprA, Actor actor, Sprite sprB, Actor targetActor, Sprite sprC, Sprite sprD, boolean flag, int[] rgb)
	{
		for (int i = 0; i < script[frame].length && script != null; i++)
		{
			switch (script[frame][i])
			{
				case A_ALIGN:
					alignToActor(actor, targetActor);
				break;
				case A_DRAW_AT:
					drawFrameAt(g, sprD, script[frame][i + 1], curX, curY);
					i += 1;
				break;
				case A_SET_XY:
					curX = script[frame][i + 1] + Dice.offsetX;
					curY = script[frame][i + 2] + Dice.offsetY;
					i += 2;
				break;
				case A_PLACE:
					sprD.setPosition(curX, curY);
				break;
				case A_SHIFT:
					sprA.move(script[frame][i + 1], script[frame][i + 2]);
					i += 2;
				break;
				case A_SHIFT_DRAW:
					moveAndDraw(g, true, rgb, sprA, script[frame][i + 1], script[frame][i + 2]);
					i += 2;
				break;
				case A_SHOW:
					showSprite(g, sprB, flag, script[frame][i + 1] != 0);
					i += 1;
				break;
				case A_COPY_POS:
					sprC.setPosition(sprB.getX(), sprB.getY());
				break;
				case A_SHOW_FRAME:
					showFrame(g, sprC, flag, script[frame][i + 1]);
					i += 1;
				break;
			}
		}
	}


	/**
	 * Group form: A_SHOW_ACTORS, A_COPY_POS_ACTORS and A_SHOW_ACTOR_FRAMES work per slot, pairing
	 * target actors[j] with markers sprites[j] and flags[j], so sprites must be at least as long
	 * as actors. A_DRAW_AT_ACTORS needs an earlier A_ALIGN to fill actorX/actorY.
	 */
	private void runScriptMovesGroup(Graphics g, int frame, Sprite sprA, Actor actor, Actor[] actors, Sprite[] sprites, Sprite sprB, boolean[] flags, int[] rgb)
	{
		for (int i = 0; i < script[frame].length && script != null; i++)
		{
			switch (script[frame][i])
			{
				case A_ALIGN:
					alignToActors(actor, actors);
				break;
				case A_DRAW_AT_ACTORS:
					drawActorFrames(g, actors, sprB, script[frame][i + 1]);
					i += 1;
				break;
				case A_SET_XY:
					curX = script[frame][i + 1] + Dice.offsetX;
					curY = script[frame][i + 2] + Dice.offsetY;
					i += 2;
				break;
				case A_PLACE:
					sprB.setPosition(curX, curY);
				break;
				case A_SHIFT:
					sprA.move(script[frame][i + 1], script[frame][i + 2]);
					i += 2;
				break;
				case A_SHIFT_DRAW:
					moveAndDraw(g, true, rgb, sprA, script[frame][i + 1], script[frame][i + 2]);
					i += 2;
				break;
				case A_SHOW_ACTORS:
					showActors(g, actors, flags, script[frame][i + 1] != 0);
					i += 1;
				break;
				case A_COPY_POS_ACTORS:
					for (int j = 0; j < actors.length; j++)
					{
						// Copies the position for every slot, including actors in state 2, which
						// showActors and showActorFrames leave out.
						sprites[j].setPosition(actors[j].view.getX(), actors[j].view.getY());
					}
				break;
				case A_SHOW_ACTOR_FRAMES:
					showActorFrames(g, actors, sprites, flags, script[frame][i + 1]);
					i += 1;
				break;
			}
		}
	}


	/**
	 * Moves the acting sprite and places the marker sprB either at the partner's aligned anchor
	 * (A_ALIGN) or at a fixed point (A_SET_XY).
	 */
	private void runScriptShiftPair(Graphics g, int frame, Sprite sprA, Actor actor, Actor targetActor, Sprite sprB, int[] rgb)
	{
		for (int i = 0; i < script[frame].length && script != null; i++)
		{
			switch (script[frame][i])
			{
				case A_ALIGN:
					alignToActor(actor, targetActor);
				break;
				case A_DRAW_AT:
					drawFrameAt(g, sprB, script[frame][i + 1], curX, curY);
					i += 1;
				break;
				case A_SET_XY:
					curX = script[frame][i + 1] + Dice.offsetX;
					curY = script[frame][i + 2] + Dice.offsetY;
					i += 2;
				break;
				case A_PLACE:
					sprB.setPosition(curX, curY);
				break;
				case A_SHIFT:
					sprA.move(script[frame][i + 1], script[frame][i + 2]);
					i += 2;
				break;
				case A_SHIFT_DRAW:
					moveAndDraw(g, true, rgb, sprA, script[frame][i + 1], script[frame][i + 2]);
					i += 2;
				break;
			}
		}
	}


	/**
	 * Group form of runScriptShiftPair: A_ALIGN fills actorX/actorY for every partner and
	 * A_DRAW_AT_ACTORS stamps sprB at each one, while A_PLACE reads curX/curY, which only A_SET_XY
	 * sets here.
	 */
	private void runScriptShiftGroup(Graphics g, int frame, Sprite sprA, Actor actor, Actor[] actors, Sprite sprB, int[] rgb)
	{
		for (int i = 0; i < script[frame].length && script != null; i++)
		{
			switch (script[frame][i])
			{
				case A_ALIGN:
					alignToActors(actor, actors);
				break;
				case A_DRAW_AT_ACTORS:
					drawActorFrames(g, actors, sprB, script[frame][i + 1]);
					i += 1;
				break;
				case A_SET_XY:
					curX = script[frame][i + 1] + Dice.offsetX;
					curY = script[frame][i + 2] + Dice.offsetY;
					i += 2;
				break;
				case A_PLACE:
					sprB.setPosition(curX, curY);
				break;
				case A_SHIFT:
					sprA.move(script[frame][i + 1], script[frame][i + 2]);
					i += 2;
				break;
				case A_SHIFT_DRAW:
					moveAndDraw(g, true, rgb, sprA, script[frame][i + 1], script[frame][i + 2]);
					i += 2;
				break;
			}
		}
	}


	/**
	 * Same as runScriptMoves without A_ALIGN, so the cursor comes only from A_SET_XY or from an
	 * earlier value.
	 */
	private void runScriptShowPair(Graphics g, int frame, Sprite sprA, Sprite sprB, Sprite sprC, Sprite sprD, boolean flag, int[] rgb)
	{
		for (int i = 0; i < script[frame].length && script != null; i++)
		{
			switch (script[frame][i])
			{
				case A_DRAW_AT:
					drawFrameAt(g, sprD, script[frame][i + 1], curX, curY);
					i += 1;
				break;
				case A_SET_XY:
					curX = script[frame][i + 1] + Dice.offsetX;
					curY = script[frame][i + 2] + Dice.offsetY;
					i += 2;
				break;
				case A_PLACE:
					sprD.setPosition(curX, curY);
				break;
				case A_SHIFT:
					sprA.move(script[frame][i + 1], script[frame][i + 2]);
					i += 2;
				break;
				case A_SHIFT_DRAW:
					moveAndDraw(g, true, rgb, sprA, script[frame][i + 1], script[frame][i + 2]);
					i += 2;
				break;
				case A_SHOW:
					showSprite(g, sprB, flag, script[frame][i + 1] != 0);
					i += 1;
				break;
				case A_COPY_POS:
					sprC.setPosition(sprB.getX(), sprB.getY());
				break;
				case A_SHOW_FRAME:
					showFrame(g, sprC, flag, script[frame][i + 1]);
					i += 1;
				break;
			}
		}
	}


	/**
	 * Same as runScriptMovesGroup without alignment; A_DRAW_AT takes the place of
	 * A_DRAW_AT_ACTORS, so the marker goes to the shared cursor instead of to each target.
	 */
	private void runScriptShowGroup(Graphics g, int frame, Sprite sprA, Actor[] actors, Sprite[] sprites, Sprite sprB, boolean[] flags, int[] rgb)
	{
		for (int i = 0; i < script[frame].length && script != null; i++)
		{
			switch (script[frame][i])
			{
				case A_DRAW_AT:
					drawFrameAt(g, sprB, script[frame][i + 1], curX, curY);
					i += 1;
				break;
				case A_SET_XY:
					curX = script[frame][i + 1] + Dice.offsetX;
					curY = script[frame][i + 2] + Dice.offsetY;
					i += 2;
				break;
				case A_PLACE:
					sprB.setPosition(curX, curY);
				break;
				case A_SHIFT:
					sprA.move(script[frame][i + 1], script[frame][i + 2]);
					i += 2;
				break;
				case A_SHIFT_DRAW:
					moveAndDraw(g, true, rgb, sprA, script[frame][i + 1], script[frame][i + 2]);
					i += 2;
				break;
				case A_SHOW_ACTORS:
					showActors(g, actors, flags, script[frame][i + 1] != 0);
					i += 1;
				break;
				case A_COPY_POS_ACTORS:
					for (int j = 0; j < actors.length; j++)
					{
						sprites[j].setPosition(actors[j].view.getX(), actors[j].view.getY());
					}
				break;
				case A_SHOW_ACTOR_FRAMES:
					showActorFrames(g, actors, sprites, flags, script[frame][i + 1]);
					i += 1;
				break;
			}
		}
	}


	/**
	 * Smallest opcode set: setting the cursor, drawing or placing the marker, and moving the
	 * acting sprite.
	 */
	private void runScriptShort(Graphics g, int frame, Sprite sprA, Sprite sprB, int[] rgb)
	{
		for (int i = 0; i < script[frame].length && script != null; i++)
		{
			switch (script[frame][i])
			{
				case A_DRAW_AT:
					drawFrameAt(g, sprB, script[frame][i + 1], curX, curY);
					i += 1;
				break;
				case A_SET_XY:
					curX = script[frame][i + 1] + Dice.offsetX;
					curY = script[frame][i + 2] + Dice.offsetY;
					i += 2;
				break;
				case A_PLACE:
					sprB.setPosition(curX, curY);
				break;
				case A_SHIFT:
					sprA.move(script[frame][i + 1], script[frame][i + 2]);
					i += 2;
				break;
				case A_SHIFT_DRAW:
					moveAndDraw(g, true, rgb, sprA, script[frame][i + 1], script[frame][i + 2]);
					i += 2;
				break;
			}
		}
	}


	/**
	 * Same opcodes and effects as runScriptShort; reached through M_SHORT_ALT.
	 */
	private void runScriptShortAlt(Graphics g, int frame, Sprite sprA, Sprite sprB, int[] rgb)
	{
		for (int i = 0; i < script[frame].length && script != null; i++)
		{
			switch (script[frame][i])
			{
				case A_DRAW_AT:
					drawFrameAt(g, sprB, script[frame][i + 1], curX, curY);
					i += 1;
				break;
				case A_SET_XY:
					curX = script[frame][i + 1] + Dice.offsetX;
					curY = script[frame][i + 2] + Dice.offsetY;
					i += 2;
				break;
				case A_PLACE:
					sprB.setPosition(curX, curY);
				break;
				case A_SHIFT:
					sprA.move(script[frame][i + 1], script[frame][i + 2]);
					i += 2;
				break;
				case A_SHIFT_DRAW:
					moveAndDraw(g, true, rgb, sprA, script[frame][i + 1], script[frame][i + 2]);
					i += 2;
				break;
			}
		}
	}


	/**
	 * When flag is false the sprite keeps its visibility; otherwise visibility is set, and the
	 * sprite is painted only when made visible.
	 */
	private static void showSprite(Graphics g, Sprite spr, boolean flag, boolean visible)
	{
		if (flag)
		{
			spr.setVisible(visible);
			if (visible)
			{
				spr.paint(g);
			}
		}
	}


	private void showActors(Graphics g, Actor[] actors, boolean[] flags, boolean visible)
	{
		for (int i = 0; i < actors.length; i++)
		{
			// Actors in state 2 are left untouched; every other actor uses its own flag slot.
			if (actors[i].state != 2)
			{
				showSprite(g, actors[i].view, flags[i], visible);
			}
		}
	}


	/**
	 * Changes the frame and paints only when flag is true; the position is left as it is.
	 */
	private static void showFrame(Graphics g, Sprite spr, boolean flag, int frame)
	{
		if (flag)
		{
			spr.setFrame(frame);
			spr.paint(g);
		}
	}


	/**
	 * Gives the sprite of every slot not in state 2 the same frame and paints it where an earlier
	 * A_COPY_POS_ACTORS, or any earlier placement, left it.
	 */
	private void showActorFrames(Graphics g, Actor[] actors, Sprite[] sprites, boolean[] flags, int frame)
	{
		for (int i = 0; i < actors.length; i++)
		{
			if (actors[i].state != 2)
			{
				showFrame(g, sprites[i], flags[i], frame);
			}
		}
	}
}
