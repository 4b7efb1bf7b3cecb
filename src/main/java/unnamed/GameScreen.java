package unnamed;

import current.RPGMIDlet;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VolumeControl;

public final class GameScreen {
	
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
	public int amount = 0;
	public boolean toAll = true;
	public boolean positive = true;
	public boolean allowNegative = false;
	public int flashColor;
	public byte statType = 0;
	public String effectName;
	public int[] frameSequence;
	public int frameCount;
	public int frameWidth;
	public int frameHeight;
	public long effectDrawTime = 33L;//for playEffect
	public int effectX = Dice.GTileX;
	public int effectY = Dice.GTileY;
	public boolean clearAfter = false;
	public boolean ready = true;
	public GameState battle;
	public int itemIndex;
	public int removeCount;
	public int shakeOffset = 5;
	public long shakeDelay = 33L;
	public int shakeCount = 5;
	public int targetSide;
	public int actorIndex;
	public int targetIndex;
	public int skillId;
	public boolean actNow;
	public byte newState;
	
	public static void requestRedraw(){
		GameState.instance.needsRedraw = true;
	}
	public static void hideEnemy(int id){
		if (id < GameState.instance.enemyCount) {
			((Layer) GameState.instance.enemies[id].view).setVisible(false);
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
		// Party changes show in the HUD, so it is repainted and flushed here. The enemy variants
		// below skip this.
		battle.dirty = true;
		battle.renderHud();
		battle.canvas.flushGraphics();
	}

	/**
	 * HP that is exactly 0 is never changed here, so a defeated actor stays at 0 whatever the sign
	 * of change.
	 */
	private void changeHp(Actor v, int change){
		final int mhp = v.stats.hp + change;
		if (v.stats.hp == 0)
			return;
		// Results at or below 0 become 1 unless allowNegative is set. For example, hp 30 with
		// change -50 gives 1, or -20 with allowNegative.
		v.stats.hp = mhp > 0 ? mhp : allowNegative? mhp:1;
		v.refresh();
	}

	/**
	 * This method applied for monsters.
	 */
	public final void changeEnemyHp() {
		// toAll targets every enemy; otherwise only the one at enemyIndex.
		final int v = this.positive ? this.amount : -1* this.amount;
		final Actor[] targetPool = battle.enemies;
		if (this.toAll) {
			for (int i = 0; i < targetPool.length; ++i) {
				changeHp(targetPool[i], v);
			}
			return;
		}
		for (int i = 0; i < targetPool.length; ++i) {
			if (i != this.enemyIndex) {
				continue;
			}
			changeHp(targetPool[i], v);
		}
	}

	/**
	 * This method applied for player actors
	 */
	public final void changePartyMp() {
		final int v = this.positive ? this.amount : -1 * this.amount;
		final Actor[] targetPool = battle.party;
		
		if (this.toAll) {
			for (int i = 0; i < targetPool.length; ++i) {
				changeMp(targetPool[i], v);
			}
		}else for (int i = 0; i < targetPool.length; ++i) {
			if (targetPool[i].stats.id != actorId) {
				continue;
			}
			changeMp(targetPool[i], v);
		}
		battle.dirty = true;
		battle.renderHud();
		battle.canvas.flushGraphics();
	}

	private static void changeMp(Actor v, int value){
		// MP is not clamped, so the result may fall below 0 or exceed the maximum.
		final int mmp = v.stats.mp + value;
		v.stats.mp = mmp;
		v.redraw();
	}

	/**
	 * This method applied for monsters
	 */
	public final void changeEnemyMp() {
		final int v = this.positive ? this.amount : -1 * this.amount;
		final Actor[] targetPool = battle.enemies;
		if (this.toAll) {
			for (int i = 0; i < targetPool.length; ++i) {
				changeMp(targetPool[i], v);
			}
			return;
		}
		for (int i = 0; i < targetPool.length; ++i) {
			if (i != this.enemyIndex) {
				continue;
			}
			changeMp(targetPool[i], v);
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
				Buff.applyFlash(targetPool[i], !this.positive ? new int[] { this.flashColor } : null, new byte[] { (byte) 100 },
						this.positive ? new int[]{this.flashColor}:null, new byte[] { (byte) 100 });
			}
			return;
		}
		for (int i = 0; i < targetPool.length; ++i) {
			if(targetPool[i].stats.id != actorId ){
				continue;
			}
			Buff.applyFlash(targetPool[i], !this.positive ? new int[] { this.flashColor } : null, new byte[] { (byte) 100 },
					this.positive ? new int[]{this.flashColor}:null, new byte[] { (byte) 100 });
		}
	}

	/**
	 * This method applied for monsters.
	 */
	public final void flashEnemies() {
		final Actor[] targetPool = battle.enemies;
		if (this.toAll) 
			for (int i = 0; i < targetPool.length; ++i) {
			Buff.applyFlash(targetPool[i], !this.positive ? new int[] { this.flashColor } : null, new byte[] { (byte) 100 },
					this.positive ? new int[]{this.flashColor}:null, new byte[] { (byte) 100 });
			}
		else for (int i = 0; i < targetPool.length; ++i) {
			if (i != this.enemyIndex) {
				continue;
			}
			Buff.applyFlash(targetPool[i], !this.positive ? new int[] { this.flashColor } : null, new byte[] { (byte) 100 },
					this.positive ? new int[]{this.flashColor}:null, new byte[] { (byte) 100 });
		}
	}

	/**
	 * This method applied for player actors
	 */
	public final void recoverParty() {
		Actor[] targetPool = battle.party;
		if(toAll){
			for (int i = 0; i < targetPool.length; ++i) {
				// Clears every effect and restores HP and MP to their maximums.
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
				((Layer) targetPool[i].view).setVisible(true);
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
			((Layer) targetPool[i].view).setVisible(true);
			targetPool[i].refresh();
			battle.snapshots[i] =  null;
		}
		
	}

	/**
	 * This method applied for player actors
	 */
	public final void changeSkill() {
		Stats s;
		if ((s = RPGMIDlet.instance.database.findStats(actorId)) == null)
			return;
		Vector followers = s.items();
		// With positive the name is added only if absent, so it never appears twice. Without it,
		// only the first matching entry is removed.
		if (this.positive) {
			final int i = followers.size();
			for (int j = 0; j < i; ++j) {
				final String v;
				if ((v = (String) followers.elementAt(j)).equals(this.skillName)) {
					return;
				}
			}
			s.items().addElement(this.skillName);
			return;
		}
		final int i2 = followers.size();
		for (int k = 0; k < i2; ++k) {
			final String v2 = (String) followers.elementAt(k);
			if (v2.equals(this.skillName)) {
				followers.removeElementAt(k);
				return;
			}
		}
	}

	/**
	 * Fades an enemy out and replaces it with another monster
	 */
	public final void transformEnemy() {
		
		// The sprite is hidden and a pixel snapshot of it is drawn instead, so the fade can work
		// on raw RGB data.
		battle.snapshots[enemyIndex] = battle.captureSprite(battle.enemies[enemyIndex], battle.enemies[enemyIndex].stats.spriteY,0);
		((Layer) battle.enemies[enemyIndex].view).setVisible(false);
		
		int i = 0;
		int frame = 0;
		int w = battle.enemies[enemyIndex].view.getWidth();
		int h = battle.enemies[enemyIndex].view.getHeight();
		int x = battle.enemies[enemyIndex].view.getX();
		int y = battle.enemies[enemyIndex].view.getY();
		// Runs exactly 10 frames at 100 ms each, fading the snapshot by 25 per frame. The swap
		// happens on the tenth frame.
		while(i == 0){
			refreshScreen();
			battle.graphics.drawRGB(battle.snapshots[enemyIndex], 0, w, x, y, w, h, true);
			battle.canvas.flushGraphics();
			frame++;
			battle.snapshots[enemyIndex] = GameState.fadeSnapshot(battle.snapshots[enemyIndex], 25);
			if(frame == 10){
				battle.enemies[enemyIndex].stats = GameState.makeStats(transformId,battle.enemies[enemyIndex]);
				battle.enemies[enemyIndex].view.getWidth();
				// Bottom edge of the old sprite. With posY 40 and old height 60, dy is 100; a new
				// height of 80 then gives posY 20.
				int dy = battle.enemies[enemyIndex].posY+ battle.enemies[enemyIndex].view.getHeight();
				// The view is cleared before refresh, and the code after it reads the rebuilt
				// view's height.
				battle.enemies[enemyIndex].view = null;
				battle.enemies[enemyIndex].refresh();
				// All snapshots are dropped, not just this enemy's.
				for(int scf = 0; scf < battle.snapshots.length; scf++){
					battle.snapshots[scf] = null;
				}
				// keep the new sprite standing on the same baseline
				battle.enemies[enemyIndex].posY = dy - battle.enemies[enemyIndex].view.getHeight()	;
				battle.enemies[enemyIndex].view.setPosition(battle.enemies[enemyIndex].posX, battle.enemies[enemyIndex].posY);
				battle.enemies[enemyIndex].view.paint(battle.graphics);
				battle.canvas.flushGraphics();
				// Bounds are shifted by the same tile offset that effects use as their origin.
				battle.enemies[enemyIndex].bounds[0] +=Dice.GTileX;
				battle.enemies[enemyIndex].bounds[1] +=Dice.GTileY;
				battle.enemies[enemyIndex].bounds[2] +=Dice.GTileX;
				battle.enemies[enemyIndex].bounds[3] +=Dice.GTileY;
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
		// Acts only on a valid enemy that is currently hidden; a visible enemy is left untouched.
		if (enemyIndex < battle.enemyCount && !battle.enemies[enemyIndex].view.isVisible()) {
			battle.enemies[enemyIndex].stats.hp =  battle.enemies[enemyIndex].stats.maxHp;
			battle.enemies[enemyIndex].refresh();
			((Layer) battle.enemies[enemyIndex].view).setVisible(true);
			int w = battle.enemies[enemyIndex].view.getWidth();
			int h = battle.enemies[enemyIndex].view.getHeight();
			int x = battle.enemies[enemyIndex].view.getX();
			int y = battle.enemies[enemyIndex].view.getY();
			int boundY = h / 2;
			battle.canvas.flushGraphics();
			// Reveals the sprite top-down, 2 rows per step. For h = 60 that is 30 steps, the last
			// flushing 58 rows.
			for (int i = 0; i < boundY; ++i) {
				final long j = System.currentTimeMillis();
				battle.enemies[enemyIndex].view.paint(g);
				battle.canvas.flushGraphics(x, y, w, i * 2);
				final long sz = System.currentTimeMillis();
				try {
					// Each step sleeps for at least 33 ms, or for as long as the paint and flush
					// took if that was longer.
					final long sl = sz - j > 33L ? sz - j : 33L;
					Thread.sleep(sl);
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
		battle.refreshPending = true;
		battle.refreshAll();
	}

	/**
	 * This method for bgm playing
	 */
	public final void playMusic() {
		if(!AudioHelper.enabled){
			return;
		}
		int origin = AudioHelper.volume();
		VolumeControl control = null;
		
		// 400 is Player.STARTED, so only a playing track is faded and closed.
		if (battle.player.getState() == 400) {
			if (this.fadeOut) {
				control = (VolumeControl) ((Controllable) battle.player).getControl("VolumeControl");
				int volume = AudioHelper.volume();
				int step = 10;
				int i = 0;
				
				// Up to 10 steps of -10, each 300 ms apart. The level is read back after each step
				// because the control may clamp what was set.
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
			} catch (MediaException e4) {
				e4.printStackTrace();
			}
		}
		// create player
		if (this.stopOnly) {
			return;
		}
		try {
			InputStream ins = this.getClass().getResourceAsStream("/sound/" + this.musicName);
			battle.player = Manager.createPlayer(ins,  "audio/midi");
			battle.player.prefetch();
			// -1 loops the track forever.
			battle.player.setLoopCount(-1);
			control = (VolumeControl) ((Controllable) battle.player).getControl("VolumeControl");
			// The new track starts silent; its volume is then either faded in or set directly to
			// the saved level.
			control.setLevel(0);
			battle.player.start();
		} catch (Exception e2) {
			System.err.println("load music No."+ musicName+"fail");
			e2.printStackTrace();
			return;
		}
		if (this.fadeIn) {
			int v = 0;
			int step = 10;
			int i = 0;
			// Rises by 10 every 300 ms until the saved volume is reached, for at most 10 steps.
			while (i < 10) {
				if (v < origin) {
					v += step;
					control.setLevel(v);
					v = control.getLevel();
					try {
						Thread.sleep(300L);
					} catch (InterruptedException e3) {
						e3.printStackTrace();
					}
					++i;
					continue;
				}
				return;
			}
			return;
		}
		control.setLevel(origin);
	}

	/**
	 * This method for loading particular layer to battle MAP
	 */
	public final void changeBackdrop() {
		// The old layer's position is saved so the new map is placed at the same spot.
		final int ap_mi = ((Layer) battle.battleLayer).getX();
		final int ap_my = ((Layer) battle.battleLayer).getY();
		battle.battleLayer = null;
		battle.battleLayer = GameState.loadSprite(battle.battleLayer, "battle/", this.mapName, 0, 0);
		((Layer) battle.battleLayer).setPosition(ap_mi, ap_my);
		refreshScreen();
		battle.canvas.flushGraphics();
	}
	
	/**
	 * Changes a stat (HP, EXP, ATK etc.) of the database stats with the given ID
	 */
	public final void changeHeroStat() {
		final Vector gangs = RPGMIDlet.instance.database.statsList;
		Stats v = null;
		for(int i = 0; i < gangs.size(); i++){
			if(((Stats) gangs.elementAt(i)).id == this.actorId){
				v = (Stats) gangs.elementAt(i);
				break;
			}
		}
		if (v == null)
			return;
		
		// Each stat is kept at least 1. maxHp and exp cap at 9999, the other stats at 255.
		int change = (this.positive ? this.amount : -1 * this.amount);
		switch (statType) {
		case 0:	v.maxHp = Math.min(Math.max((change + v.maxHp),1), 9999);
			break;
		case 1:
			change += v.exp;
			v.exp = Math.min(Math.max(change, 1), 9999);
			break;
		case 2:
			change += v.attack;
			v.attack = Math.min(Math.max(change, 1), 255);
			break;
		case 3:
			change += v.defense;
			v.defense = Math.min(Math.max(change, 1), 255);
			break;
		case 4:
			change += v.agility;
			v.agility = Math.min(Math.max(change, 1), 255);
			break;
		case 5:
			change += v.level;
			v.level = Math.min(Math.max(change, 1), 255);
			break;
		case 6:
			v.luck = Math.min(Math.max((change + v.luck),1), 255);
			break;
		case 7:
			v.speed = Math.min(Math.max((change + v.speed),1), 255);
			break;
		}
	}
	
	/**
	 * Remove item of the given player (by given Player ID and item index)
	 */
	public final void removeItem() {
		final Actor[] gangs = this.battle.party;
		Stats v = null;
		// No break, so the last matching member wins.
		for(int i = 0; i < gangs.length; i++){
			if(gangs[i].stats.id == this.actorId){
				v = gangs[i].stats;
			}
		}
		if (v == null) {
			return;
		}
		int []ids;
		// A nonzero id in the slot is returned to the inventory as one unit before the slot is
		// reduced.
		if ((ids=v.itemIds)[itemIndex] != 0) {
			this.battle.inventory.addItem(ids[itemIndex], 1);
		}
		v.removeItem(itemIndex, removeCount);
	}
	
	/**
	 * This method splits long text into small text (auto paged)
	 */
	public final void showMessage() {
		// Ceiling division. For example, 20 characters with LINE_LEN 8 give 3 pages: 0-8, 8-16 and
		// 16-20.
		final int pageCount = (this.text.length() / LINE_LEN) + ( this.text.length() % LINE_LEN == 0 ? 0: 1);
		Vector v = new Vector();
		for(int i = 0; i < pageCount; i++){
			if(i== pageCount -1){
				v.addElement(this.text.substring(i * LINE_LEN, this.text.length()));
			}else {
				v.addElement(this.text.substring(i * LINE_LEN, i*LINE_LEN + LINE_LEN));
			}
		}
		showMessagePages(v);
	}

	void showMessagePages(final Vector v){
		boolean isMsgOver = false;
		int des=0;
		int fromX = Dice.margins[4];
		int fromY = Dice.margins[5];
		int sx = Dice.margins[6];
		int sy = Dice.margins[7];
		int waitFrame = 0;
		Image icon = null;
		try{
			icon = Image.createImage("/images/current/speakwait.png");
		}catch(Exception e){
			System.err.println("err!!");
			e.printStackTrace();
		}
		long pt = System.currentTimeMillis();
		while(!isMsgOver){
			battle.clearScreen();
			battle.graphics.setColor(0xffffff);
			// Only one page is on screen at a time; des indexes the page shown.
			battle.graphics.drawString((String)v.elementAt(des), fromX, fromY, 20);
			// The wait icon bobs by 2 pixels, toggled by waitFrame every 250 ms.
			battle.graphics.drawImage(icon, sx, waitFrame != 0? sy:sy-2, 17);
			battle.canvas.flushGraphics();
			// Fire, alone or with other keys, or the key state -6 advances the page; the state is
			// read once, as each read clears it. At least 500 ms must pass between advances, so a
			// held key does not skip pages.
			int keys = battle.canvas.getKeyStates();
			if((keys & 256) != 0 || keys == -6){
				long currentTime = System.currentTimeMillis();
				long delta = currentTime - pt; 
				if(delta > 500){
					des++;
					if(des == v.size()){
						isMsgOver = true;
					}
					pt = currentTime; 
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
	
	public GameScreen(int externId) {
		this.slot = externId;
		// Binds to the GameState instance that exists at construction time.
		battle = GameState.instance;
	}
	
	/**
	 * Plays a battle effect animation
	 */
	public final void playEffect() {
		
		Sprite effLyr = GameState.loadSprite(null, "battle/effect/", effectName, frameWidth, frameHeight);
		if(frameSequence != null){
			effLyr.setFrameSequence(frameSequence);
		}
		effLyr.setPosition(effectX, effectY);
		boolean c = false;
		Graphics g = battle.graphics;
		int frame = 0;
		// With clearAfter, one extra frame is counted, and the screen is redrawn over the effect on that
		// last frame so the effect does not linger.
		if(clearAfter){
			
			frameCount++;
			
		}
		refreshScreen();
		while(!c){
			refreshScreen();
			effLyr.paint(g);
			frame++;
			effLyr.nextFrame();
			// The loop ends only when frame equals frameCount.
			if(frame == frameCount){
				if(clearAfter){
					refreshScreen();
				}
				c = true;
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
		boolean oper1 = false;
		int oper2 = 0;
		int mi = ((Layer) battle.battleLayer).getX();
		int my = ((Layer) battle.battleLayer).getY();
		int dx = ((Layer) battle.battleLayer).getWidth();
		int dy = ((Layer) battle.battleLayer).getHeight();
		
		while (!oper1) {
			battle.graphics.setColor(0);
			// The area is cleared to black each step because the moved layer no longer covers its
			// old position.
			battle.graphics.fillRect(mi,my,dx,dy);
			shakeStep(oper2);
			oper2++;
			// After shakeCount steps the layer is put back at its saved position, whether the
			// count is odd or even.
			if (oper2 == shakeCount) {
				((Layer) battle.battleLayer).setPosition(mi,my);
				oper1 = true;
			}
			refreshScreen();
			battle.drawOverlay();
			battle.canvas.flushGraphics();
			try {
				Thread.sleep(shakeDelay);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		}
	}
	private void shakeStep(int p){
		// Even steps move right by shakeOffset and odd steps move left, so every pair of steps
		// returns the layer to its start.
		if(p % 2 == 0){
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
		boolean change = false;
		for(int i = 0;i < battle.party.length; i++){
			if(battle.party[i].stats.id == actorId){
				pos = i;
				change = true;
				break;
			}
		}
		if(!change){return;}
		battle.party[pos].stats = null;
		battle.party[pos].view = null;
		battle.party[pos].stats =  RPGMIDlet.instance.database.findStats(newStatsId);
		// The replacement gets a new stats record, state 5 and a view rebuilt by refresh.
		battle.party[pos].state = 5;
		battle.party[pos].refresh();
	}
	
	/**
	 * Change particular actor's action state and target
	 */
	public final void forceAction() {
		Actor[] actors = null;
		
		Actor localActor = null;
		
		if(this.targetSide == 0){
			// No member with actorId leaves the index past the party, so no one is changed.
			actorIndex = battle.partyCount;
			for(int j = 0; j < battle.partyCount; j++){
				if(battle.party[j].stats.id == this.actorId){
					actorIndex = j;
				}
			}
			if(actorIndex < battle.partyCount){
				actors = battle.party;
				localActor = actors[actorIndex];
			}
		}else if(this.targetSide == 1){
			actorIndex = this.enemyIndex;
			if(actorIndex < battle.enemyCount){
				actors = battle.enemies;
				localActor = actors[actorIndex];
			}
		}
		if(localActor == null){
			return;
		}
		// State, action and target are saved so they can be restored after an immediate turn.
		byte dom = localActor.state;
		int eventKeyTemp = localActor.actionId;
		int actorIdx = localActor.target;
		localActor.state = this.newState;
		
		int []slot;
		switch(this.newState){
			case 0: 
				localActor.actionId = localActor.stats.basicAction;
				if(targetSide == 0){
					if(targetIndex == -1){
						// nextInt()>>>16 is a non-negative 16-bit value, so the remainder is a
						// valid index when the count is positive.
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
				Skill sk;
					// Skill types 1 and 3 pick a random party target, and type 5 a random enemy
					// target; other types use targetIndex as given.
					if((sk = new Skill(skillId)).targetType == 1 || sk.targetType == 3){
						if(targetIndex == -1){
							localActor.target = (Dice.random.nextInt()>>>16)%battle.partyCount;
						}else{
							localActor.target = targetIndex;
						}
					}
					else if(sk.targetType == 5){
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
			int index = GameState.instance.swapIndex;
			int i = 0,j = 0;
			boolean run = false;
			// The actor's order entry is swapped into swapIndex so it acts next. The same swap is
			// undone after the loop.
			for(i = 0; i <order.length; i++){
				if(order[i][0]==localActor.side && order[i][1]==actorIndex){
					j=i;
					slot = order[i];
					order[i] = order[index];
					order[index] = slot;
					run = true;
					break;
				}
			}
			if(run){
				battle.menuState = 0;
				boolean f = false;
				
				// Battle frames run every 33 ms until menuState reaches 3 or phase becomes 3 or 4.
				while(!f){
					battle.redraw();
					battle.renderHud();
					battle.canvas.flushGraphics();
					if(battle.menuState == 3){
						battle.menuState = 4;
						f = true;
					}if(battle.phase == 3 || battle.phase == 4){
						f = true;
					}
					try{
						Thread.sleep(33);
					}catch(InterruptedException e){
						System.err.println("direct run err!");
						e.printStackTrace();
					}
				}
				battle.menuState = 4;
				slot = order[index];
				order[index] = order[j];
				order[j] = slot;
				localActor.state = dom;
				localActor.actionId = eventKeyTemp;
				localActor.target = actorIdx;
			}
		}
	}

	
	/**
	 * This method apply enemy status change to battle MAP including ATK/DEF
	 * AGILITY/SPEED etc.
	 */
	public final void changeEnemyStat() {
		Stats status;
		if ((status = battle.enemies[enemyIndex].stats) == null) {
			return;
		}
		int change = (this.positive ? this.amount
				: -1 * (this.amount));
		switch (this.statType) {
		case 0:	
			// Enemy maxHp may reach 99999, while database stats are capped at 9999.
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

	private void refreshScreen(){
		battle.drawBackground();
		battle.drawActors();
		battle.drawEnemies();
	}

	public final void enableInput() {
		
		battle.inputEnabled = true;
	}

	public final void disableInput() {
		
		battle.inputEnabled = false;
	}

}
