/*
 * Runs battle-scene commands against the shared GameState held in battle. Most public methods read
 * parameter fields set on this object beforehand (amount, positive, toAll, actorId, enemyIndex,
 * statType and others), then change party or enemy stats, skills, items or music, or play a
 * blocking animation. Party members are usually matched by stats id and enemies by array index.
 * The animations loop on the calling thread: they redraw through refreshScreen, flush the canvas
 * and sleep between frames until a frame count or battle condition ends them.
 */
package unnamed;

import current.RPGMIDlet;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameScreen {
	
	/**
	 * Characters per message page used by showMessage, shared by all instances because it is
	 * static.
	 */
	public static int LINE_LEN = 8;
	public int slot;
	public String mapName;
	public String musicName;
	public boolean stopOnly;
	public boolean fadeOut;
	public boolean fadeIn;
	public int transformId;
	public String skillName;
	public String text;//for showMessage
	public int actorId;
	public int newStatsId;
	public int enemyIndex;
	/**
	 * amount is an unsigned size; positive chooses whether it is added or subtracted, so amount 30
	 * with positive false becomes a change of -30.
	 */
	public int amount = 0;
	public boolean toAll = true;
	public boolean positive = true;
	public boolean allowNegative = false;
	public int flashColor;
	/**
	 * Selects which stat changeHeroStat and changeEnemyStat alter; values outside the switch cases
	 * leave every stat unchanged.
	 */
	public byte statType = 0;
	public String effectName;
	public int[] frameSequence;
	public int frameCount;
	public int frameWidth;
	public int frameHeight;
	/**
	 * Milliseconds slept after each effect frame in playEffect.
	 */
	public long effectDrawTime = 33L;//for playEffect
	/**
	 * Read from Dice.fieldX and Dice.fieldY when the object is built, so later changes to those
	 * values do not move effects on an existing instance.
	 */
	public int effectX = Dice.fieldX;
	public int effectY = Dice.fieldY;
	public boolean clearAfter = false;
	public boolean ready = true;
	public GameState battle;
	public int itemIndex;
	public int removeCount;
	/**
	 * Horizontal step in pixels, pause in milliseconds and number of moves used by shakeField.
	 */
	public int shakeOffset = 5;
	public long shakeDelay = 33L;
	public int shakeCount = 5;
	/**
	 * 0 makes forceAction pick a party member by actorId, 1 picks an enemy by enemyIndex; any
	 * other value changes no one.
	 */
	public int targetSide;
	public int actorIndex;
	public int targetIndex;
	public int skillId;
	public boolean actNow;
	public byte newState;
	
	/**
	 * Sets the flag on the current GameState.instance, not on battle, so it reaches whatever state
	 * is current at call time.
	 */
	public static void requestRedraw(){
		GameState.instance.needsRedraw = true;
	}
	/**
	 * Ids at or past enemyCount are ignored, so slots beyond the live enemies are never touched.
	 */
	public static void hideEnemy(int id){
		if (id < GameState.instance.enemyCount) {
			GameState.instance.enemies[id].view.setVisible(false);
		}
	}
	public static void flagEnemy(int id){
		if (id < GameState.instance.enemyCount) {
			GameState.instance.enemies[id].flagged = true;
		}
	}
	/**
	 * This method applied to player actors
	 */
	public final void changePartyHp() {
		// positive picks the sign of amount. toAll applies it to the whole party; otherwise
		// only party members whose stats id equals actorId are changed.
		int change = (this.positive ? this.amount : -1	* this.amount);
		Actor[] targetPool = battle.party;
		if (this.toAll){
			for (int i = 0; i < targetPool.length; i++) {
				changeHp(targetPool[i], change);
				targetPool[i].refresh();
			}
		}else{
			for (int i = 0; i < targetPool.length; i++) {
				if (targetPool[i].stats.id != actorId)
					continue;
				changeHp(targetPool[i], change);
				targetPool[i].refresh();
			}
		}
		battle.dirty = true;
		battle.renderHud();
		battle.canvas.flushGraphics();
	}

	/**
	 * A target already at 0 hp is left alone, so this never revives anyone. Otherwise a result of
	 * 0 or below becomes 1 unless allowNegative is set: hp 30 with change -50 gives newHp -20,
	 * stored as 1, or as -20 with allowNegative.
	 */
	private void changeHp(Actor actor, int change){
		final int newHp = actor.stats.hp + change;
		if (actor.stats.hp == 0)
			return;
		actor.stats.hp = newHp > 0 ? newHp : allowNegative? newHp:1;
		actor.refresh();
	}

	/**
	 * This method applied for monsters.
	 */
	public final void changeEnemyHp() {
		// toAll targets every enemy; otherwise only the one at enemyIndex.
		final int change = this.positive ? this.amount : -1* this.amount;
		final Actor[] targetPool = battle.enemies;
		if (this.toAll) {
			for (int i = 0; i < targetPool.length; ++i) {
				changeHp(targetPool[i], change);
			}
			return;
		}
		for (int i = 0; i < targetPool.length; ++i) {
			if (i != this.enemyIndex) {
				continue;
			}
			changeHp(targetPool[i], change);
		}
	}

	/**
	 * This method applied for player actors
	 */
	public final void changePartyMp() {
		final int change = this.positive ? this.amount : -1 * this.amount;
		final Actor[] targetPool = battle.party;
		
		if (this.toAll) {
			for (int i = 0; i < targetPool.length; ++i) {
				changeMp(targetPool[i], change);
			}
		}else for (int i = 0; i < targetPool.length; ++i) {
			if (targetPool[i].stats.id != actorId) {
				continue;
			}
			changeMp(targetPool[i], change);
		}
		battle.dirty = true;
		battle.renderHud();
		battle.canvas.flushGraphics();
	}

	/**
	 * Adds value to mp as is and redraws the actor; no bound is applied and, unlike changeHp,
	 * actors with 0 hp are included.
	 */
	private static void changeMp(Actor actor, int value){
		actor.stats.mp += value;
		actor.redraw();
	}

	/**
	 * This method applied for monsters
	 */
	public final void changeEnemyMp() {
		final int change = this.positive ? this.amount : -1 * this.amount;
		final Actor[] targetPool = battle.enemies;
		if (this.toAll) {
			for (int i = 0; i < targetPool.length; ++i) {
				changeMp(targetPool[i], change);
			}
			return;
		}
		for (int i = 0; i < targetPool.length; ++i) {
			if (i != this.enemyIndex) {
				continue;
			}
			changeMp(targetPool[i], change);
		}
	}

	/**
	 * This method applied for player actors
	 */
	public final void flashParty() {
		final Actor[] targetPool = battle.party;
		if (this.toAll) {
			for (int i = 0; i < targetPool.length; ++i) {
				// positive decides which of the two color slots gets flashColor; the other slot
				// is passed as null.
				Buff.applyFlash(targetPool[i], !this.positive ? new int[] { this.flashColor } : null, new byte[] { 100 },
						this.positive ? new int[]{this.flashColor}:null, new byte[] { 100 });
			}
			return;
		}
		for (int i = 0; i < targetPool.length; ++i) {
			if(targetPool[i].stats.id != actorId ){
				continue;
			}
			Buff.applyFlash(targetPool[i], !this.positive ? new int[] { this.flashColor } : null, new byte[] { 100 },
					this.positive ? new int[]{this.flashColor}:null, new byte[] { 100 });
		}
	}

	/**
	 * This method applied for monsters.
	 */
	public final void flashEnemies() {
		final Actor[] targetPool = battle.enemies;
		if (this.toAll) 
			for (int i = 0; i < targetPool.length; ++i) {
			Buff.applyFlash(targetPool[i], !this.positive ? new int[] { this.flashColor } : null, new byte[] { 100 },
					this.positive ? new int[]{this.flashColor}:null, new byte[] { 100 });
			}
		else for (int i = 0; i < targetPool.length; ++i) {
			if (i != this.enemyIndex) {
				continue;
			}
			Buff.applyFlash(targetPool[i], !this.positive ? new int[] { this.flashColor } : null, new byte[] { 100 },
					this.positive ? new int[]{this.flashColor}:null, new byte[] { 100 });
		}
	}

	/**
	 * This method applied for player actors
	 */
	public final void recoverParty() {
		// Clears every effect and restores hp and mp to the actor's computed maxima; the non-toAll
		// branch changes each member whose stats id equals actorId.
		Actor[] targetPool = battle.party;
		if(toAll){
			for (int i = 0; i < targetPool.length; ++i) {
				targetPool[i].effects.removeAllElements();
				targetPool[i].stats.hp = targetPool[i].maxHp();
				targetPool[i].stats.mp =  targetPool[i].maxMp();
				targetPool[i].refresh();
			}
			return;
		}
		for (int i = 0; i < targetPool.length; ++i) {
			if(targetPool[i].stats.id != actorId){
				continue;
			}
			targetPool[i].effects.removeAllElements();
			targetPool[i].stats.hp = targetPool[i].maxHp();
			targetPool[i].stats.mp = targetPool[i].maxMp();
			targetPool[i].refresh();
		}
		
	}

	/**
	 * This method applied for monsters
	 * 
	 */
	public final void recoverEnemies() {
		final Actor[] targetPool = battle.enemies;
		if (this.toAll) {
			for (int i = 0; i < targetPool.length; ++i) {
				targetPool[i].effects.removeAllElements();
				targetPool[i].stats.hp = targetPool[i].maxHp();
				targetPool[i].stats.mp = targetPool[i].maxMp();
				// Besides restoring stats, the enemy is made visible again and its cached snapshot
				// is dropped, so a faded capture left from an earlier animation is not drawn
				// again.
				targetPool[i].view.setVisible(true);
				targetPool[i].refresh();
				battle.snapshots[i] = null;
			}
			return;
		}
		for (int i = 0; i < targetPool.length; ++i) {
			if(i != enemyIndex){
				continue;
			}
			targetPool[i].effects.removeAllElements();
			targetPool[i].stats.hp = targetPool[i].maxHp();
			targetPool[i].stats.mp = targetPool[i].maxMp();
			targetPool[i].view.setVisible(true);
			targetPool[i].refresh();
			battle.snapshots[i] =  null;
		}
		
	}

	/**
	 * This method applied for player actors
	 */
	public final void changeSkill() {
		Stats s;
		// Works on the database stats for actorId, not on a battle actor; an unknown id does
		// nothing.
		if ((s = RPGMIDlet.instance.database.findStats(actorId)) == null)
			return;
		Vector skills = s.skills();
		// With positive the name is added only if absent, so it never appears twice. Without it,
		// only the first matching entry is removed.
		if (this.positive) {
			final int i = skills.size();
			for (int j = 0; j < i; ++j) {
				if (((String) skills.elementAt(j)).equals(this.skillName)) {
					return;
				}
			}
			s.skills().addElement(this.skillName);
			return;
		}
		final int i2 = skills.size();
		for (int k = 0; k < i2; ++k) {
			if (((String) skills.elementAt(k)).equals(this.skillName)) {
				skills.removeElementAt(k);
				return;
			}
		}
	}

	/**
	 * Fades an enemy out and replaces it with another monster
	 */
	public final void transformEnemy() {
		
		// The enemy is captured into a pixel snapshot and its sprite is hidden, so the fade below
		// animates the snapshot instead of the live sprite.
		battle.snapshots[enemyIndex] = battle.captureSprite(battle.enemies[enemyIndex], battle.enemies[enemyIndex].stats.spriteY,0);
		battle.enemies[enemyIndex].view.setVisible(false);
		
		int i = 0;
		int frame = 0;
		int w = battle.enemies[enemyIndex].view.getWidth();
		int h = battle.enemies[enemyIndex].view.getHeight();
		int x = battle.enemies[enemyIndex].view.getX();
		int y = battle.enemies[enemyIndex].view.getY();
		// Each pass redraws the scene, draws the snapshot with alpha, then fades the snapshot by
		// calling GameState.fadeSnapshot with 25; after 10 passes, 100 ms apart, the monster is
		// swapped.
		while(i == 0){
			refreshScreen();
			battle.graphics.drawRGB(battle.snapshots[enemyIndex], 0, w, x, y, w, h, true);
			battle.canvas.flushGraphics();
			frame++;
			battle.snapshots[enemyIndex] = GameState.fadeSnapshot(battle.snapshots[enemyIndex], 25);
			if(frame == 10){
				// New stats come from GameState.makeStats for transformId, and view is cleared so
				// refresh builds the sprite again; the code reads view right after refresh, so
				// refresh must leave a non-null view there.
				battle.enemies[enemyIndex].stats = GameState.makeStats(transformId,battle.enemies[enemyIndex]);
				// dy is the old sprite's bottom edge, posY plus the old height.
				int dy = battle.enemies[enemyIndex].posY+ battle.enemies[enemyIndex].view.getHeight();
				battle.enemies[enemyIndex].view = null;
				battle.enemies[enemyIndex].refresh();
				// Every snapshot is dropped, not only this enemy's, so the next capture comes from
				// the current sprites.
				for(int k = 0; k < battle.snapshots.length; k++){
					battle.snapshots[k] = null;
				}
				// keep the new sprite standing on the same baseline
				battle.enemies[enemyIndex].posY = dy - battle.enemies[enemyIndex].view.getHeight()	;
				battle.enemies[enemyIndex].view.setPosition(battle.enemies[enemyIndex].posX, battle.enemies[enemyIndex].posY);
				battle.enemies[enemyIndex].view.paint(battle.graphics);
				battle.canvas.flushGraphics();
				// Bounds are shifted by the same field offset that effects use as their origin.
				battle.enemies[enemyIndex].bounds[0] +=Dice.fieldX;
				battle.enemies[enemyIndex].bounds[1] +=Dice.fieldY;
				battle.enemies[enemyIndex].bounds[2] +=Dice.fieldX;
				battle.enemies[enemyIndex].bounds[3] +=Dice.fieldY;
				i = 1;
			}
			try{
				Thread.sleep(100);
			}
			catch(InterruptedException e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * This method applied for monsters
	 */
	public final void reviveEnemy() {
		final Graphics g = battle.graphics;
		// Runs only for a valid index whose sprite is hidden, which is how the other methods mark
		// an enemy as gone; hp is set back to stats.maxHp.
		if (enemyIndex < battle.enemyCount && !battle.enemies[enemyIndex].view.isVisible()) {
			battle.enemies[enemyIndex].stats.hp =  battle.enemies[enemyIndex].stats.maxHp;
			battle.enemies[enemyIndex].refresh();
			battle.enemies[enemyIndex].view.setVisible(true);
			int w = battle.enemies[enemyIndex].view.getWidth();
			int h = battle.enemies[enemyIndex].view.getHeight();
			int x = battle.enemies[enemyIndex].view.getX();
			int y = battle.enemies[enemyIndex].view.getY();
			int boundY = h / 2;
			battle.canvas.flushGraphics();
			// The sprite is revealed top-down by flushing a band that grows two rows per frame.
			// Example: height 60 gives boundY 30 frames with bands of 0, 2, up to 58 rows.
			for (int i = 0; i < boundY; ++i) {
				final long start = System.currentTimeMillis();
				battle.enemies[enemyIndex].view.paint(g);
				battle.canvas.flushGraphics(x, y, w, i * 2);
				final long end = System.currentTimeMillis();
				try {
					// The pause is the larger of 33 ms and the time the frame took, so a slow
					// frame also gets a longer pause.
					Thread.sleep(end - start > 33L ? end - start : 33L);
				} catch (InterruptedException e) {
					System.err.println("anime sperit err!!");
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * This method for refresh status
	 */
	public final void refreshStatus() {
		// Sets refreshPending before refreshAll so the battle state redraws every status.
		battle.refreshPending = true;
		battle.refreshAll();
	}

	/**
	 * This method for bgm playing
	 */
	public final void playMusic() {
		// With audio disabled nothing happens, not even stopping the current track.
		if(!AudioHelper.enabled){
			return;
		}
		// The configured volume is read first, as it is both the fade-out start and the fade-in
		// target.
		int origin = AudioHelper.volume();
		VolumeControl control = null;
		
		// Only a playing track is faded and closed.
		if (battle.player.getState() == Player.STARTED) {
			if (this.fadeOut) {
				control = (VolumeControl) battle.player.getControl("VolumeControl");
				int volume = AudioHelper.volume();
				int step = 10;
				int i = 0;
				
				// Lowers the level by 10 every 300 ms for at most 10 steps, reading back the level
				// the control actually applied. Example: volume 70 reaches 0 after seven steps,
				// about 2.1 seconds.
				while (i < 10 && volume > 0) {
					volume -= step;
					control.setLevel(volume);
					volume = control.getLevel();
					try {
						Thread.sleep(300L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					++i;
				}
			}
			try {
				battle.player.stop();
				battle.player.close();
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
		// create player
		if (this.stopOnly) {
			return;
		}
		try {
			// Loads the named resource under /sound/ as MIDI and loops it without end (loop count
			// -1). It starts at level 0 so that nothing plays at full volume before the level is
			// set.
			InputStream ins = this.getClass().getResourceAsStream("/sound/" + this.musicName);
			battle.player = Manager.createPlayer(ins,  "audio/midi");
			battle.player.prefetch();
			battle.player.setLoopCount(-1);
			control = (VolumeControl) battle.player.getControl("VolumeControl");
			control.setLevel(0);
			battle.player.start();
		} catch (Exception e) {
			System.err.println("load music No."+ musicName+"fail");
			e.printStackTrace();
			return;
		}
		if (this.fadeIn) {
			int v = 0;
			int step = 10;
			int i = 0;
			// Raises the level by 10 every 300 ms until it reaches origin or 10 steps pass.
			// Example: origin 55 steps through 10, 20 and so on to 60, since the check happens
			// before each step.
			while (i < 10) {
				if (v < origin) {
					v += step;
					control.setLevel(v);
					v = control.getLevel();
					try {
						Thread.sleep(300L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					++i;
					continue;
				}
				return;
			}
			return;
		}
		// Without fade-in, the level jumps straight to the configured volume.
		control.setLevel(origin);
	}

	/**
	 * This method for loading particular layer to battle MAP
	 */
	public final void changeBackdrop() {
		// The old layer's position is kept so the new backdrop replaces it in the same place.
		final int x = battle.battleLayer.getX();
		final int y = battle.battleLayer.getY();
		battle.battleLayer = null;
		battle.battleLayer = GameState.loadSprite(battle.battleLayer, "battle/", this.mapName, 0, 0);
		battle.battleLayer.setPosition(x, y);
		refreshScreen();
		battle.canvas.flushGraphics();
	}
	
	/**
	 * Changes a stat (HP, EXP, ATK etc.) of the database stats with the given ID
	 */
	public final void changeHeroStat() {
		final Vector heroes = RPGMIDlet.instance.database.statsList;
		Stats hero = null;
		// Searches the database list directly; the first stats with a matching id is changed, and
		// a missing id does nothing.
		for(int i = 0; i < heroes.size(); i++){
			if(((Stats) heroes.elementAt(i)).id == this.actorId){
				hero = (Stats) heroes.elementAt(i);
				break;
			}
		}
		if (hero == null)
			return;
		
		int change = (this.positive ? this.amount : -1 * this.amount);
		// Each stat is clamped after the change: maxHp and exp to 1 through 9999, the others to 1
		// through 255. Example: attack 250 plus 10 stores 255, and 5 minus 20 stores 1.
		switch (statType) {
		case 0:	hero.maxHp = Math.min(Math.max((change + hero.maxHp),1), 9999);
			break;
		case 1:
			change += hero.exp;
			hero.exp = Math.min(Math.max(change, 1), 9999);
			break;
		case 2:
			change += hero.attack;
			hero.attack = Math.min(Math.max(change, 1), 255);
			break;
		case 3:
			change += hero.defense;
			hero.defense = Math.min(Math.max(change, 1), 255);
			break;
		case 4:
			change += hero.agility;
			hero.agility = Math.min(Math.max(change, 1), 255);
			break;
		case 5:
			change += hero.level;
			hero.level = Math.min(Math.max(change, 1), 255);
			break;
		case 6:
			hero.luck = Math.min(Math.max((change + hero.luck),1), 255);
			break;
		case 7:
			hero.speed = Math.min(Math.max((change + hero.speed),1), 255);
			break;
		}
	}
	
	/**
	 * Remove item of the given player (by given Player ID and item index)
	 */
	public final void removeItem() {
		final Actor[] party = this.battle.party;
		Stats stats = null;
		// With no break, the last party member whose stats id matches actorId is used.
		for(int i = 0; i < party.length; i++){
			if(party[i].stats.id == this.actorId){
				stats = party[i].stats;
			}
		}
		if (stats == null) {
			return;
		}
		// A nonzero item id in the slot returns one unit to the battle inventory before
		// removeCount items are taken from the actor's slot.
		if (stats.itemIds[itemIndex] != 0) {
			this.battle.inventory.addItem(stats.itemIds[itemIndex], 1);
		}
		stats.removeItem(itemIndex, removeCount);
	}
	
	/**
	 * This method splits long text into small text (auto paged)
	 */
	public final void showMessage() {
		// Rounds the page count up. Example: 20 characters with LINE_LEN 8 give 2 + 1 = 3 pages,
		// covering 0 to 8, 8 to 16 and 16 to 20.
		final int pageCount = (this.text.length() / LINE_LEN) + ( this.text.length() % LINE_LEN == 0 ? 0: 1);
		Vector pages = new Vector();
		for(int i = 0; i < pageCount; i++){
			if(i== pageCount -1){
				// The last page takes whatever remains, so only that page may be shorter than
				// LINE_LEN.
				pages.addElement(this.text.substring(i * LINE_LEN, this.text.length()));
			}else {
				pages.addElement(this.text.substring(i * LINE_LEN, i*LINE_LEN + LINE_LEN));
			}
		}
		showMessagePages(pages);
	}

	/**
	 * Blocks until the player has advanced past the last page, redrawing every 250 ms. Text and
	 * wait-icon positions come from Dice.margins entries 4 to 7.
	 */
	void showMessagePages(final Vector pages){
		boolean isMsgOver = false;
		int page=0;
		int textX = Dice.margins[4];
		int textY = Dice.margins[5];
		int iconX = Dice.margins[6];
		int iconY = Dice.margins[7];
		int waitFrame = 0;
		Image icon = null;
		try{
			icon = Image.createImage("/images/current/speakwait.png");
		}catch(Exception e){
			System.err.println("err!!");
			e.printStackTrace();
		}
		long lastAdvance = System.currentTimeMillis();
		while(!isMsgOver){
			battle.clearScreen();
			battle.graphics.setColor(0xffffff);
			// Only one page is on screen at a time; page indexes the page shown.
			battle.graphics.drawString((String)pages.elementAt(page), textX, textY, Graphics.TOP | Graphics.LEFT);
			// The icon moves 2 pixels up on every other frame, because waitFrame toggles after
			// each draw, which makes it bob.
			battle.graphics.drawImage(icon, iconX, waitFrame != 0? iconY:iconY-2, Graphics.TOP | Graphics.HCENTER);
			battle.canvas.flushGraphics();
			// Fire, alone or with other keys, or the key state -6 advances the page; the state is
			// read once, as each read clears it. At least 500 ms must pass between advances, so a
			// held key does not skip pages.
			int keys = battle.canvas.getKeyStates();
			if((keys & GameCanvas.FIRE_PRESSED) != 0 || keys == -6){
				long currentTime = System.currentTimeMillis();
				if(currentTime - lastAdvance > 500){
					page++;
					if(page == pages.size()){
						isMsgOver = true;
					}
					lastAdvance = currentTime; 
				}
			}
			waitFrame = waitFrame==0 ? 1 : 0;
			try{
				Thread.sleep(250);
			}catch(InterruptedException e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * battle is bound to GameState.instance at construction, so an instance built earlier keeps
	 * the state that was current then.
	 */
	public GameScreen(int slot) {
		this.slot = slot;
		battle = GameState.instance;
	}
	
	/**
	 * Plays a battle effect animation
	 */
	public final void playEffect() {
		
		// The effect strip is loaded from battle/effect/ with the given frame size; a non-null
		// frameSequence replaces the sprite's default frame order.
		Sprite effect = GameState.loadSprite(null, "battle/effect/", effectName, frameWidth, frameHeight);
		if(frameSequence != null){
			effect.setFrameSequence(frameSequence);
		}
		effect.setPosition(effectX, effectY);
		boolean done = false;
		int frame = 0;
		// With clearAfter, one extra frame is counted, and the screen is redrawn over the effect on that
		// last frame so the effect does not linger.
		if(clearAfter){
			
			// The increment is stored in the field itself, so calling again on the same object
			// counts one more frame each time.
			frameCount++;
			
		}
		refreshScreen();
		// Each frame redraws the scene, paints the effect, then steps the sprite; the loop ends
		// when the painted-frame counter equals frameCount.
		while(!done){
			refreshScreen();
			effect.paint(battle.graphics);
			frame++;
			effect.nextFrame();
			if(frame == frameCount){
				if(clearAfter){
					refreshScreen();
				}
				done = true;
			}
			battle.canvas.flushGraphics();
			try {
				Thread.sleep(effectDrawTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * This method play animations that shaking layer.
	 */
	public final void shakeField() {
		// The layer's starting bounds are saved so the black fill can clear the area it uncovers
		// and the layer can be put back at the end.
		boolean done = false;
		int step = 0;
		int x = battle.battleLayer.getX();
		int y = battle.battleLayer.getY();
		int w = battle.battleLayer.getWidth();
		int h = battle.battleLayer.getHeight();
		
		while (!done) {
			battle.graphics.setColor(0);
			battle.graphics.fillRect(x,y,w,h);
			shakeStep(step);
			step++;
			// Example: shakeCount 5 moves the layer +5, -5, +5, -5, +5, and the final setPosition
			// undoes the leftover offset.
			if (step == shakeCount) {
				battle.battleLayer.setPosition(x,y);
				done = true;
			}
			refreshScreen();
			// drawOverlay runs after the scene so its output sits on top of the shifted field.
			battle.drawOverlay();
			battle.canvas.flushGraphics();
			try {
				Thread.sleep(shakeDelay);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		}
	}
	/**
	 * Even steps move right and odd steps move left by shakeOffset, so each pair of steps brings
	 * the layer back.
	 */
	private void shakeStep(int step){
		if(step % 2 == 0){
			battle.battleLayer.move( shakeOffset,0);
		}else {
			battle.battleLayer.move(-shakeOffset,0);
		}
	}

	/**
	 * This method applied to replace particularly player
	 */
	public final void replaceHero() {
		int pos = 0;
		boolean found = false;
		for(int i = 0;i < battle.party.length; i++){
			if(battle.party[i].stats.id == actorId){
				pos = i;
				found = true;
				break;
			}
		}
		if(!found){return;}
		// The first member with actorId gets the database stats for newStatsId; view is cleared so
		// refresh builds a new one, and state is set to 5.
		battle.party[pos].stats = null;
		battle.party[pos].view = null;
		battle.party[pos].stats =  RPGMIDlet.instance.database.findStats(newStatsId);
		battle.party[pos].state = 5;
		battle.party[pos].refresh();
	}
	
	/**
	 * Change particular actor's action state and target
	 */
	public final void forceAction() {
		Actor localActor = null;
		
		if(this.targetSide == 0){
			// No member with actorId leaves the index past the party, so no one is changed.
			actorIndex = battle.partyCount;
			// No break here, so with duplicate ids the last matching member is chosen.
			for(int j = 0; j < battle.partyCount; j++){
				if(battle.party[j].stats.id == this.actorId){
					actorIndex = j;
				}
			}
			if(actorIndex < battle.partyCount){
				localActor = battle.party[actorIndex];
			}
		}else if(this.targetSide == 1){
			actorIndex = this.enemyIndex;
			if(actorIndex < battle.enemyCount){
				localActor = battle.enemies[actorIndex];
			}
		}
		if(localActor == null){
			return;
		}
		// The actor's state, action and target are saved so a run with actNow can restore them;
		// without actNow, or when no order entry is found, the forced values stay.
		byte savedState = localActor.state;
		int savedActionId = localActor.actionId;
		int savedTarget = localActor.target;
		localActor.state = this.newState;
		
		int[] entry;
		switch(this.newState){
			case 0: 
				localActor.actionId = localActor.stats.basicAction;
				if(targetSide == 0){
					if(targetIndex == -1){
						// (nextInt() >>> 16) is a value from 0 to 65535, and the remainder picks a
						// slot. Example: 4660 with 3 enemies gives target 1. A party actor gets a
						// random enemy and an enemy a random party member.
						localActor.target = (Dice.random.nextInt()>>>16)%battle.enemyCount;
					}else{
						localActor.target = targetIndex;
					}
				}
				else if(targetSide == 1){
					if(targetIndex == -1){
						localActor.target = (Dice.random.nextInt()>>>16)%battle.partyCount;
					}else{
						localActor.target = targetIndex;
					}
				}
				break;
			case 1: localActor.actionId = this.skillId;
				Skill skill;
					// Skill target types 1 and 3 draw a random party index, 5 a random enemy
					// index; any other type takes targetIndex as given, including -1.
					if((skill = new Skill(skillId)).targetType == 1 || skill.targetType == 3){
						if(targetIndex == -1){
							localActor.target = (Dice.random.nextInt()>>>16)%battle.partyCount;
						}else{
							localActor.target = targetIndex;
						}
					}
					else if(skill.targetType == 5){
						if(targetIndex == -1){
							localActor.target = (Dice.random.nextInt()>>>16)%battle.enemyCount;
						}
						else {
							localActor.target = targetIndex;
						}
					}else
						localActor.target = targetIndex;
				break;
		}
		if(actNow){
			int order[][] = GameState.instance.order;
			int index = GameState.instance.orderIndex;
			int i = 0,entryIndex = 0;
			boolean found = false;
			// The actor's order entry is swapped into orderIndex so it acts next. The same swap is
			// undone after the loop.
			for(i = 0; i <order.length; i++){
				// Order entries hold side in slot 0 and actor index in slot 1.
				if(order[i][0]==localActor.side && order[i][1]==actorIndex){
					entryIndex=i;
					entry = order[i];
					order[i] = order[index];
					order[index] = entry;
					found = true;
					break;
				}
			}
			if(found){
				battle.actionStep = 0;
				boolean done = false;
				
				// Battle frames run every 33 ms until actionStep reaches 3 or phase becomes 3 or 4.
				while(!done){
					battle.advanceAction();
					battle.renderHud();
					battle.canvas.flushGraphics();
					// actionStep is set to 4 both here and after the loop so the battle does not
					// run this actor's finished action again.
					if(battle.actionStep == 3){
						battle.actionStep = 4;
						done = true;
					}if(battle.phase == 3 || battle.phase == 4){
						done = true;
					}
					try{
						Thread.sleep(33);
					}catch(InterruptedException e){
						System.err.println("direct run err!");
						e.printStackTrace();
					}
				}
				battle.actionStep = 4;
				entry = order[index];
				order[index] = order[entryIndex];
				order[entryIndex] = entry;
				localActor.state = savedState;
				localActor.actionId = savedActionId;
				localActor.target = savedTarget;
			}
		}
	}

	
	/**
	 * This method apply enemy status change to battle MAP including ATK/DEF
	 * AGILITY/SPEED etc.
	 */
	public final void changeEnemyStat() {
		Stats status;
		// enemyIndex is not checked against enemyCount here; the method only returns early when
		// that slot's stats are null.
		if ((status = battle.enemies[enemyIndex].stats) == null) {
			return;
		}
		int change = (this.positive ? this.amount
				: -1 * (this.amount));
		switch (this.statType) {
		// Clamps as changeHeroStat does, except maxHp allows up to 99999, and gold and steps, kept
		// to 1 through 9999, exist only for enemies.
		case 0:	
			status.maxHp = Math.min(Math.max((status.maxHp + change),1), 99999);
			break;
		case 1:
			change += status.exp;
			status.exp = Math.min(Math.max(change, 1), 9999);
			break;
		case 2:
			change += status.attack;
			status.attack = Math.min(Math.max(change, 1), 255);
			break;
		case 3:
			change += status.defense;
			status.defense = Math.min(Math.max(change, 1), 255);
			break;
		case 4:
			change += status.agility;
			status.agility = Math.min(Math.max(change, 1), 255);
			break;
		case 5:
			change += status.level;
			status.level = Math.min(Math.max(change, 1), 255);
			break;
		case 6:
			status.luck = Math.min(Math.max((status.luck + change),1), 255);
			break;
		case 7:
			status.speed = Math.min(Math.max((status.speed + change),1), 255);
			break;
		case 8:
			status.gold = Math.min(Math.max((status.gold + change),1), 9999);
			break;
		case 9:
			status.steps = Math.min(Math.max((status.steps + change),1), 9999);
			break;
		}
	}

	/**
	 * Draw order matters: party and enemies are drawn after the background so they appear on top
	 * of it.
	 */
	private void refreshScreen(){
		battle.drawBackground();
		battle.drawParty();
		battle.drawEnemies();
	}

	/**
	 * These only set battle.inputEnabled; acting on the flag is up to the battle state.
	 */
	public final void enableInput() {
		
		battle.inputEnabled = true;
	}

	public final void disableInput() {
		
		battle.inputEnabled = false;
	}

}
