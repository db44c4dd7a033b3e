/*
 * Runs the hero's scripted combo in battle as a per-frame state machine, using the current hero's
 * animKind as the state. Each frame, update reads the next action code from
 * BattleScreen.enteredKeys for hero index 0 and picks an attack animation. It then applies damage,
 * enemy flinches and screen shake on chosen frames, and calls advanceScript when a sequence ends
 * so the next queued action starts. render draws the thunder bolts and white flashes that belong
 * to the same states. All state is static and shared with BattleScreen: actionIndex, comboStep,
 * stepCounter, offsetX/offsetY and the hero and enemy arrays.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Every field and method is static, so all instances share one script state.
 */
public final class CutsceneDirector {

	/**
	 * Counts updates spent idle; advanceScript zeroes it when the idle phase begins, and update
	 * resets the sequence when it reaches 15.
	 */
	public static int waitFrames = 0;
	/**
	 * Thunder effect whose own animKind, 0 to 3, sub-steps hero state 9: 0 leads in with a small
	 * shake, 1 strikes the target, 3 strikes every living enemy and 2 settles. render draws it
	 * only while the hero is in state 9.
	 */
	public static Actor thunderAnim = new Actor("/animationFile/thunder", 0);
	/**
	 * Action code read from enteredKeys in state 4. Later states branch on it: 4 keeps the thunder
	 * on the target enemy, and 9 turns anims 8 and 7 into the teleport chain that ends at anim 20.
	 */
	public static int eventType = 0;
	/**
	 * When false, update returns at once and nothing advances.
	 */
	public static boolean running = true;
	/**
	 * Set between finishing the queue and the reset. While it is set, update skips the state
	 * machine, so a hero sitting in anim 0 does not restart the approach.
	 */
	public static boolean idle = false;
	/**
	 * The owner is ignored, since every field is static.
	 */
	public CutsceneDirector(BattleScreen owner) {
	}

	/**
	 * Advances the script by one frame. The idle branch polls advanceScript on every update, so
	 * keys entered meanwhile start a new action at once.
	 */
	public static void update() {
		if (!running) return;
		if (idle) {
			advanceScript();
			// Tutorial mode never counts, so the idle phase lasts until advanceScript finds new
			// keys. Otherwise waitFrames starts from 0 and the reset fires on the 15th idle
			// update.
			if (!BattleScreen.tutorialMode) {
				waitFrames++;
				if (waitFrames == 15) { idle = false; resetSequence(); }
			}
			return;
		}

		// Only hero index 0 has a script; for any other hero the state machine does nothing.
		switch (BattleScreen.heroes[BattleScreen.heroCursor].heroIndex) {
		case 0:
			// Most states update the hero, test its frame and move on when isAnimDone. So hits
			// land on whichever updates find the hero on the listed frames.
			switch (BattleScreen.heroes[BattleScreen.heroCursor].animKind) {
			// State 0 begins an action. The hero shows anim 4 for one update, and the effect
			// sprite is put 60 px above the hero.
			case 0: beginApproach(); return;
			case 4:
				// start the animation for the next scripted action
				BattleScreen.stepCounter = -1;
				// actionIndex is advanced only here, after the read. advanceScript therefore
				// checks the same slot that this line consumes.
				eventType = BattleScreen.enteredKeys[BattleScreen.actionIndex];
				// Codes map to anims as 1 to 6, 2 to 5, 3 to 7, 5 to 19, 6 to 10 and 7 to 13.
				// Codes 4, 8 and 9 share anim 8, which later splits on eventType.
				switch (eventType) {
				case 1: BattleScreen.heroes[BattleScreen.heroCursor].setAnim(6); break;
				case 2: BattleScreen.heroes[BattleScreen.heroCursor].setAnim(5); break;
				case 3: BattleScreen.heroes[BattleScreen.heroCursor].setAnim(7); break;
				case 4: BattleScreen.heroes[BattleScreen.heroCursor].setAnim(8); break;
				case 5: BattleScreen.heroes[BattleScreen.heroCursor].setAnim(19); break;
				case 6: BattleScreen.heroes[BattleScreen.heroCursor].setAnim(10); break;
				case 7: BattleScreen.heroes[BattleScreen.heroCursor].setAnim(13); BattleScreen.stepCounter = -1; break;
				case 8: BattleScreen.heroes[BattleScreen.heroCursor].setAnim(8); break;
				case 9: BattleScreen.heroes[BattleScreen.heroCursor].setAnim(8); break;
				default: break; }
				// An unknown code leaves anim 4 in place, so the next update reads the following
				// slot.
				BattleScreen.actionIndex++; break;
			// Anim 5 (action 2) hits once with a flinch at frame 3. It then hits on every update
			// while the frame is 4 to 8, all with computeDamage(8).
			case 5:
				BattleScreen.heroes[BattleScreen.heroCursor].update();
				if (BattleScreen.heroes[BattleScreen.heroCursor].frame == 3) {
					// Each hit calls showDamageNumber with the signed value and then lowers stats[0] by its
					// magnitude, so a result of -12 still removes 12. Every hit in this method
					// follows this pattern.
					BattleScreen.enemies[BattleScreen.enemyCursor].setAnim(2); int damage = BattleScreen.computeDamage(8, BattleScreen.enemyCursor); BattleScreen.enemies[BattleScreen.enemyCursor].showDamageNumber(damage); BattleScreen.enemies[BattleScreen.enemyCursor].stats[0] -= Math.abs(damage); }
				else if (BattleScreen.heroes[BattleScreen.heroCursor].frame >= 4 && BattleScreen.heroes[BattleScreen.heroCursor].frame <= 8) {
					// On frames 4 to 8 the enemy animation advances along with the hits, without a
					// new setAnim.
					BattleScreen.enemies[BattleScreen.enemyCursor].update(); int damage = BattleScreen.computeDamage(8, BattleScreen.enemyCursor); BattleScreen.enemies[BattleScreen.enemyCursor].showDamageNumber(damage); BattleScreen.enemies[BattleScreen.enemyCursor].stats[0] -= Math.abs(damage); }
				else if (BattleScreen.heroes[BattleScreen.heroCursor].frame == 9) BattleScreen.enemies[BattleScreen.enemyCursor].setAnim(0);
				// Finishing hands control to advanceScript, and stepCounter is cleared for
				// whichever state it starts.
				if (BattleScreen.heroes[BattleScreen.heroCursor].isAnimDone()) { advanceScript(); BattleScreen.stepCounter = -1; return; } break;
			// Anim 6 (action 1) makes three hits, at frames 1, 4 and 8, each with
			// computeDamage(3). Each hit is followed by an enemy update on the next frame and a
			// return to enemy anim 0 on the frame after.
			case 6:
				BattleScreen.heroes[BattleScreen.heroCursor].update();
				if (BattleScreen.heroes[BattleScreen.heroCursor].frame == 2 || BattleScreen.heroes[BattleScreen.heroCursor].frame == 5 || BattleScreen.heroes[BattleScreen.heroCursor].frame == 9) BattleScreen.enemies[BattleScreen.enemyCursor].update();
				if (BattleScreen.heroes[BattleScreen.heroCursor].frame == 3 || BattleScreen.heroes[BattleScreen.heroCursor].frame == 6 || BattleScreen.heroes[BattleScreen.heroCursor].frame == 10) BattleScreen.enemies[BattleScreen.enemyCursor].setAnim(0);
				if (BattleScreen.heroes[BattleScreen.heroCursor].frame == 1 || BattleScreen.heroes[BattleScreen.heroCursor].frame == 4 || BattleScreen.heroes[BattleScreen.heroCursor].frame == 8) {
					BattleScreen.enemies[BattleScreen.enemyCursor].setAnim(2); int damage = BattleScreen.computeDamage(3, BattleScreen.enemyCursor); BattleScreen.enemies[BattleScreen.enemyCursor].showDamageNumber(damage); BattleScreen.enemies[BattleScreen.enemyCursor].stats[0] -= Math.abs(damage); }
				if (BattleScreen.heroes[BattleScreen.heroCursor].isAnimDone()) { advanceScript(); BattleScreen.stepCounter = -1; return; } break;
			// Anim 7 (action 3, and the second part of action 9) makes six hits, every third frame
			// from 2 to 17. Each enemy is reset two frames after its hit.
			case 7:
				BattleScreen.heroes[BattleScreen.heroCursor].update();
				if (BattleScreen.heroes[BattleScreen.heroCursor].frame == 2 || BattleScreen.heroes[BattleScreen.heroCursor].frame == 5 || BattleScreen.heroes[BattleScreen.heroCursor].frame == 8 || BattleScreen.heroes[BattleScreen.heroCursor].frame == 11 || BattleScreen.heroes[BattleScreen.heroCursor].frame == 14 || BattleScreen.heroes[BattleScreen.heroCursor].frame == 17) {
					BattleScreen.enemies[BattleScreen.enemyCursor].setAnim(2); int damage = BattleScreen.computeDamage(6, BattleScreen.enemyCursor); BattleScreen.enemies[BattleScreen.enemyCursor].showDamageNumber(damage); BattleScreen.enemies[BattleScreen.enemyCursor].stats[0] -= Math.abs(damage); }
				if (BattleScreen.heroes[BattleScreen.heroCursor].frame == 4 || BattleScreen.heroes[BattleScreen.heroCursor].frame == 7 || BattleScreen.heroes[BattleScreen.heroCursor].frame == 10 || BattleScreen.heroes[BattleScreen.heroCursor].frame == 13 || BattleScreen.heroes[BattleScreen.heroCursor].frame == 16 || BattleScreen.heroes[BattleScreen.heroCursor].frame == 19) {
					BattleScreen.enemies[BattleScreen.enemyCursor].setAnim(0); }
				// Action 9 goes on to the teleport chain at anim 13 instead of ending. The
				// stepCounter reset is left to state 13.
				if (BattleScreen.heroes[BattleScreen.heroCursor].isAnimDone()) { if (eventType == 9) { BattleScreen.heroes[BattleScreen.heroCursor].setAnim(13); return; } advanceScript(); BattleScreen.stepCounter = -1; return; } break;
			// Anim 8 is shared by actions 4, 8 and 9.
			case 8:
				BattleScreen.heroes[BattleScreen.heroCursor].update();
				// For action 9 only frame 9 matters: it cuts straight to anim 7, so anim 8 does
				// not play to its end.
				if (eventType == 9) { if (BattleScreen.heroes[BattleScreen.heroCursor].frame == 9) { BattleScreen.heroes[BattleScreen.heroCursor].setAnim(7); return; } break; }
				// Actions 4 and 8 go on to thunder state 9, with thunderAnim restarted at its anim
				// 0.
				if (BattleScreen.heroes[BattleScreen.heroCursor].isAnimDone()) { BattleScreen.heroes[BattleScreen.heroCursor].setAnim(9); BattleScreen.stepCounter = -1; thunderAnim.setAnim(0); return; } break;
			// State 9 is driven by thunderAnim; the hero's animation is not updated while it runs.
			case 9:
				thunderAnim.update();
				// screen shake and damage while the thunder plays
				switch (thunderAnim.animKind) {
				case 0:
					switch (thunderAnim.frame) {
					// Anims 0 and 2 only shake the screen and deal no damage. Frames past those
					// listed keep the last offset that was set.
					case 0: BattleScreen.offsetX = 0; BattleScreen.offsetY = 2; break;
					case 1: BattleScreen.offsetX = 0; BattleScreen.offsetY = -1; break;
					default: break; } break;
				case 1: {
					// Anim 1 hits the target on every update and alternates the shake with the
					// parity of the thunder frame. For example, frame 2 gives offsets (-3, -10)
					// and frame 3 gives (3, 10).
					int damage = BattleScreen.computeDamage(6, BattleScreen.enemyCursor); BattleScreen.enemies[BattleScreen.enemyCursor].showDamageNumber(damage); BattleScreen.enemies[BattleScreen.enemyCursor].stats[0] -= Math.abs(damage);
					if (thunderAnim.frame % 2 == 0) { BattleScreen.offsetX = -3; BattleScreen.offsetY = -10; } else { BattleScreen.offsetX = 3; BattleScreen.offsetY = 10; } break; }
				case 2:
					switch (thunderAnim.frame) {
					case 0: BattleScreen.offsetX = 0; BattleScreen.offsetY = 0; break;
					case 1: BattleScreen.offsetX = -1; BattleScreen.offsetY = -5; break;
					case 2: BattleScreen.offsetX = 1; BattleScreen.offsetY = 3; break;
					case 3: BattleScreen.offsetX = 0; BattleScreen.offsetY = -1; break;
					default: break; } break;
				case 3:
					// Anim 3 applies the same hit and shake to every living enemy.
					for (int i = 0; i < BattleScreen.enemies.length; i++) { if (BattleScreen.enemies[i].alive) { int damage = BattleScreen.computeDamage(6, i); BattleScreen.enemies[i].showDamageNumber(damage); BattleScreen.enemies[i].stats[0] -= Math.abs(damage); } }
					if (thunderAnim.frame % 2 == 0) { BattleScreen.offsetX = -3; BattleScreen.offsetY = -10; } else { BattleScreen.offsetX = 3; BattleScreen.offsetY = 10; } break;
				default: break; }
				// When a thunder anim finishes, 0 goes to 1 for action 4 or to 3 otherwise, and
				// the struck enemies are set to anim 2. Anims 1 and 3 go to the settle anim 2 and
				// reset those enemies, and anim 2 ends the action.
				if (thunderAnim.isAnimDone()) {
					switch (thunderAnim.animKind) {
					case 0:
						if (eventType == 4) { thunderAnim.setAnim(1); BattleScreen.enemies[BattleScreen.enemyCursor].setAnim(2); break; }
						// Every enemy, dead or alive, flinches here, though anim 3 damages only
						// the living ones.
						thunderAnim.setAnim(3); for (int i = 0; i < BattleScreen.enemies.length; i++) BattleScreen.enemies[i].setAnim(2); break;
					case 1: case 3:
						thunderAnim.setAnim(2);
						if (eventType == 4) { BattleScreen.enemies[BattleScreen.enemyCursor].setAnim(0); break; }
						for (int i = 0; i < BattleScreen.enemies.length; i++) BattleScreen.enemies[i].setAnim(0); break;
					case 2: advanceScript(); break;
					default: break; }
					return;
				} break;
			case 10:
				// For action 6, anim 10 leads into anim 11, and stepCounter restarts at -1 so
				// anim 11 counts its steps from there.
				BattleScreen.heroes[BattleScreen.heroCursor].update();
				if (BattleScreen.heroes[BattleScreen.heroCursor].isAnimDone()) { BattleScreen.heroes[BattleScreen.heroCursor].setAnim(11); BattleScreen.stepCounter = -1; return; } break;
			case 11:
				BattleScreen.heroes[BattleScreen.heroCursor].update();
				// In this state stepCounter works as a step counter starting from -1. Below 5,
				// each enemy closes a fifth of its remaining distance to the hero, and integer
				// division stops the pull once it is under 5 px; for example x 100 toward 50 goes
				// 90, 82, 76. Step 5 snaps enemies onto the hero. Steps 6 to 14 jitter the living
				// ones around the hero and damage them each frame. Step 16 throws enemies up and
				// left, the first of three by 30 px and the last by 10. Step 17 parks them at y
				// -1000, and step 20 moves the hero to anim 12. Steps 15, 18 and 19 change
				// nothing.
				if (BattleScreen.stepCounter < 5) { for (int i = 0; i < BattleScreen.enemies.length; i++) { BattleScreen.enemies[i].x += (BattleScreen.heroes[BattleScreen.heroCursor].x - BattleScreen.enemies[i].x) / 5; BattleScreen.enemies[i].y += (BattleScreen.heroes[BattleScreen.heroCursor].y - BattleScreen.enemies[i].y) / 5; } }
				else if (BattleScreen.stepCounter == 5) { for (int i = 0; i < BattleScreen.enemies.length; i++) { BattleScreen.enemies[i].setAnim(2); BattleScreen.enemies[i].x = BattleScreen.heroes[BattleScreen.heroCursor].x; BattleScreen.enemies[i].y = BattleScreen.heroes[BattleScreen.heroCursor].y; } }
				else if (BattleScreen.stepCounter < 15) { for (int i = 0; i < BattleScreen.enemies.length; i++) { if (BattleScreen.enemies[i].alive) { BattleScreen.enemies[i].x = BattleScreen.heroes[BattleScreen.heroCursor].x + Dice.roll(15) - 7; BattleScreen.enemies[i].y = BattleScreen.heroes[BattleScreen.heroCursor].y + Dice.roll(11) - 5; int damage = BattleScreen.computeDamage(10, i); BattleScreen.enemies[i].showDamageNumber(damage); BattleScreen.enemies[i].stats[0] -= Math.abs(damage); } } }
				else if (BattleScreen.stepCounter == 16) { for (int i = 0; i < BattleScreen.enemies.length; i++) { BattleScreen.enemies[i].x -= (BattleScreen.enemies.length - i) * 10; BattleScreen.enemies[i].y = BattleScreen.enemies[i].homeY - 50 - i * 10; } }
				else if (BattleScreen.stepCounter == 17) { for (int i = 0; i < BattleScreen.enemies.length; i++) { BattleScreen.enemies[i].x = BattleScreen.enemies[i].homeX; BattleScreen.enemies[i].y = -1000; } }
				else if (BattleScreen.stepCounter == 20) { BattleScreen.heroes[BattleScreen.heroCursor].setAnim(12); return; } break;
			// Anim 12 ends action 6. At frame 4 each enemy returns to its home x, 40 px above
			// home. At frame 5 the living ones drop home and take computeDamage(1), and the screen
			// jolts -10, 8, -4 and 0 over frames 5 to 8.
			case 12:
				BattleScreen.heroes[BattleScreen.heroCursor].update();
				if (BattleScreen.heroes[BattleScreen.heroCursor].frame == 4) { for (int i = 0; i < BattleScreen.enemies.length; i++) { BattleScreen.enemies[i].x = BattleScreen.enemies[i].homeX; BattleScreen.enemies[i].y = BattleScreen.enemies[i].homeY - 40; } }
				else if (BattleScreen.heroes[BattleScreen.heroCursor].frame == 5) { for (int i = 0; i < BattleScreen.enemies.length; i++) { if (BattleScreen.enemies[i].alive) { BattleScreen.enemies[i].x = BattleScreen.enemies[i].homeX; BattleScreen.enemies[i].y = BattleScreen.enemies[i].homeY; int damage = BattleScreen.computeDamage(1, i); BattleScreen.enemies[i].showDamageNumber(damage); BattleScreen.enemies[i].stats[0] -= Math.abs(damage); } } BattleScreen.offsetY = -10; }
				else if (BattleScreen.heroes[BattleScreen.heroCursor].frame == 6) { BattleScreen.offsetY = 8; }
				else if (BattleScreen.heroes[BattleScreen.heroCursor].frame == 7) { BattleScreen.offsetY = -4; for (int i = 0; i < BattleScreen.enemies.length; i++) BattleScreen.enemies[i].setAnim(0); }
				else if (BattleScreen.heroes[BattleScreen.heroCursor].frame == 8) { BattleScreen.offsetY = 0; }
				if (BattleScreen.heroes[BattleScreen.heroCursor].isAnimDone()) { advanceScript(); return; } break;
			// This starts the chain for actions 7 and 9: 13, 14, 31, 15, then action 9 goes to 20
			// while action 7 continues through 16, 17, 18, 32, 33. In these states stepCounter is
			// only reset to -1 on entry, and each state waits for it to reach a given value (0, 1
			// or 2) before acting.
			case 13: BattleScreen.heroes[BattleScreen.heroCursor].setAnim(14); BattleScreen.stepCounter = -1; return;
			// Step 2 moves the hero to x 10000, past every listed screen width, hits every living
			// enemy with computeDamage(2) and moves to state 31. render flashes white on step 1,
			// one step before the hit.
			case 14:
				if (BattleScreen.stepCounter == 2) {
					BattleScreen.heroes[BattleScreen.heroCursor].x = 10000;
					for (int i = 0; i < BattleScreen.enemies.length; i++) {
						if (BattleScreen.enemies[i].alive) {
							BattleScreen.enemies[i].setAnim(2); int damage = BattleScreen.computeDamage(2, i);
							BattleScreen.enemies[i].showDamageNumber(damage); BattleScreen.enemies[i].stats[0] -= Math.abs(damage); } }
					BattleScreen.heroes[BattleScreen.heroCursor].setAnim(31);
					BattleScreen.stepCounter = -1;
					return;
				} break;
			// Step 2 places the hero by screen width. For action 9 the spot is 90, 180 at width
			// 240, 100, 130 at 320 and 90, 110 at 176 or 208; it then jumps to anim 20 with no hit
			// and no stepCounter reset, which anim 20 does not need.
			case 15:
				if (BattleScreen.stepCounter == 2) {
					if (eventType == 9) {
						if (GameState.screenWidth == 240) { BattleScreen.heroes[BattleScreen.heroCursor].x = 90; BattleScreen.heroes[BattleScreen.heroCursor].y = 180; }
						else if (GameState.screenWidth != 176 && GameState.screenWidth != 208) { if (GameState.screenWidth == 320) { BattleScreen.heroes[BattleScreen.heroCursor].x = 100; BattleScreen.heroes[BattleScreen.heroCursor].y = 130; } }
						else { BattleScreen.heroes[BattleScreen.heroCursor].x = 90; BattleScreen.heroes[BattleScreen.heroCursor].y = 110; }
						BattleScreen.heroes[BattleScreen.heroCursor].setAnim(20);
						return; }
					// For other actions the spot is, for example, 90, 130 at width 240. The hero
					// then hits every living enemy and goes to state 16. An unlisted width leaves
					// x and y as they were.
					if (GameState.screenWidth != 240) {
						if (GameState.screenWidth == 176 || GameState.screenWidth == 208) { BattleScreen.heroes[BattleScreen.heroCursor].x = 40; BattleScreen.heroes[BattleScreen.heroCursor].y = 100; }
						else if (GameState.screenWidth == 320) { BattleScreen.heroes[BattleScreen.heroCursor].x = 90; BattleScreen.heroes[BattleScreen.heroCursor].y = 130; } }
					else { BattleScreen.heroes[BattleScreen.heroCursor].x = 90; BattleScreen.heroes[BattleScreen.heroCursor].y = 130; }
					BattleScreen.heroes[BattleScreen.heroCursor].setAnim(16);
					for (int i = 0; i < BattleScreen.enemies.length; i++) {
						if (BattleScreen.enemies[i].alive) {
							BattleScreen.enemies[i].setAnim(2); int damage = BattleScreen.computeDamage(2, i);
							BattleScreen.enemies[i].showDamageNumber(damage); BattleScreen.enemies[i].stats[0] -= Math.abs(damage); } }
					BattleScreen.stepCounter = -1;
					return;
				} break;
			case 16:
				if (BattleScreen.stepCounter == 0) {
					// With stepCounter 0 the hero is placed and the frame ends. For an unlisted
					// width nothing moves.
					if (GameState.screenWidth == 240) { BattleScreen.heroes[BattleScreen.heroCursor].x = 30; BattleScreen.heroes[BattleScreen.heroCursor].y = 175; return; }
					if (GameState.screenWidth != 176 && GameState.screenWidth != 208) {
						if (GameState.screenWidth == 320) { BattleScreen.heroes[BattleScreen.heroCursor].x = 30; BattleScreen.heroes[BattleScreen.heroCursor].y = 175; return; }
						break; }
					BattleScreen.heroes[BattleScreen.heroCursor].x = 30; BattleScreen.heroes[BattleScreen.heroCursor].y = 100; return;
				}
				// Step 1 hides the hero. Step 2 places it low on the left, resets every enemy to
				// anim 0 and moves to state 17.
				if (BattleScreen.stepCounter == 1) { BattleScreen.heroes[BattleScreen.heroCursor].x = 10000; return; }
				if (BattleScreen.stepCounter == 2) {
					if (GameState.screenWidth == 240 || GameState.screenWidth == 320) { BattleScreen.heroes[BattleScreen.heroCursor].x = 20; BattleScreen.heroes[BattleScreen.heroCursor].y = 190; }
					else if (GameState.screenWidth == 176 || GameState.screenWidth == 208) { BattleScreen.heroes[BattleScreen.heroCursor].x = 20; BattleScreen.heroes[BattleScreen.heroCursor].y = 110; }
					BattleScreen.heroes[BattleScreen.heroCursor].setAnim(17);
					for (int i = 0; i < BattleScreen.enemies.length; i++) BattleScreen.enemies[i].setAnim(0);
					BattleScreen.stepCounter = -1;
					return;
				} break;
			// Step 2 moves the hero to the upper right, hits every living enemy and moves to state
			// 18. For example, at width 240 x is 240 - 60 = 180, the same as the fixed x at 320.
			case 17:
				if (BattleScreen.stepCounter == 2) {
					if (GameState.screenWidth == 240) { BattleScreen.heroes[BattleScreen.heroCursor].x = GameState.screenWidth - 60; BattleScreen.heroes[BattleScreen.heroCursor].y = 70; }
					else if (GameState.screenWidth != 176 && GameState.screenWidth != 208) { if (GameState.screenWidth == 320) { BattleScreen.heroes[BattleScreen.heroCursor].x = 180; BattleScreen.heroes[BattleScreen.heroCursor].y = 70; } }
					else { BattleScreen.heroes[BattleScreen.heroCursor].x = 110; BattleScreen.heroes[BattleScreen.heroCursor].y = 70; }
					BattleScreen.heroes[BattleScreen.heroCursor].setAnim(18);
					for (int i = 0; i < BattleScreen.enemies.length; i++) {
						if (BattleScreen.enemies[i].alive) {
							BattleScreen.enemies[i].setAnim(2); int damage = BattleScreen.computeDamage(2, i);
							BattleScreen.enemies[i].showDamageNumber(damage); BattleScreen.enemies[i].stats[0] -= Math.abs(damage); } }
					BattleScreen.stepCounter = -1;
					return;
				} break;
			// Follows the same three steps as state 16: place the hero at step 0 and hide it at
			// step 1. At step 2 it sets 20, 40 for every width and moves to state 32.
			case 18:
				if (BattleScreen.stepCounter == 0) {
					if (GameState.screenWidth == 240) { BattleScreen.heroes[BattleScreen.heroCursor].x = 80; BattleScreen.heroes[BattleScreen.heroCursor].y = 125; return; }
					if (GameState.screenWidth != 176 && GameState.screenWidth != 208) {
						if (GameState.screenWidth == 320) { BattleScreen.heroes[BattleScreen.heroCursor].x = 80; BattleScreen.heroes[BattleScreen.heroCursor].y = 125; return; }
						break; }
					BattleScreen.heroes[BattleScreen.heroCursor].x = 80; BattleScreen.heroes[BattleScreen.heroCursor].y = 80; return;
				}
				if (BattleScreen.stepCounter == 1) { BattleScreen.heroes[BattleScreen.heroCursor].x = 10000; return; }
				if (BattleScreen.stepCounter == 2) {
					BattleScreen.heroes[BattleScreen.heroCursor].x = 20; BattleScreen.heroes[BattleScreen.heroCursor].y = 40;
					BattleScreen.heroes[BattleScreen.heroCursor].setAnim(32);
					for (int i = 0; i < BattleScreen.enemies.length; i++) BattleScreen.enemies[i].setAnim(0);
					BattleScreen.stepCounter = -1;
					return;
				} break;
			// Anim 19 (action 5) ends with every enemy flinching, the screen dropped 10 px, anim
			// 20 started and thunderAnim reset to its anim 0.
			case 19:
				BattleScreen.heroes[BattleScreen.heroCursor].update();
				if (BattleScreen.heroes[BattleScreen.heroCursor].isAnimDone()) { for (int i = 0; i < BattleScreen.enemies.length; i++) BattleScreen.enemies[i].setAnim(2); BattleScreen.offsetY = 10; BattleScreen.heroes[BattleScreen.heroCursor].setAnim(20); BattleScreen.stepCounter = -1; thunderAnim.setAnim(0); return; } break;
			// Anim 20 ends actions 5 and 9. Frame 1 hits every living enemy with computeDamage(1),
			// and frames 0 to 4 run the vertical shake 0, -8, 6, -4, 2.
			case 20:
				BattleScreen.heroes[BattleScreen.heroCursor].update();
				switch (BattleScreen.heroes[BattleScreen.heroCursor].frame) {
				case 0: BattleScreen.offsetY = 0; break;
				case 1: BattleScreen.offsetY = -8; for (int i = 0; i < BattleScreen.enemies.length; i++) { if (BattleScreen.enemies[i].alive) { int damage = BattleScreen.computeDamage(1, i); BattleScreen.enemies[i].showDamageNumber(damage); BattleScreen.enemies[i].stats[0] -= Math.abs(damage); } } break;
				case 2: BattleScreen.offsetY = 6; for (int i = 0; i < BattleScreen.enemies.length; i++) BattleScreen.enemies[i].setAnim(0); break;
				case 3: BattleScreen.offsetY = -4; break;
				case 4: BattleScreen.offsetY = 2; break;
				default: break; }
				if (BattleScreen.heroes[BattleScreen.heroCursor].isAnimDone()) { advanceScript(); return; } break;
			// Anim 21 lasts one update for actions 6 and 8. It returns the hero to anim 0, so the
			// next update starts the approach from the centre spot that advanceScript chose.
			case 21: BattleScreen.heroes[BattleScreen.heroCursor].setAnim(0); return;
			// Anim 30 updates the effect sprite along with the hero. The target flinches at frame
			// 2, updates on frames 3 to 5 and from 7 on, takes computeDamage(2) at frames 3 and 5,
			// and resets at frame 6.
			case 30:
				BattleScreen.effectSprite.update(); BattleScreen.heroes[BattleScreen.heroCursor].update();
				if (BattleScreen.heroes[BattleScreen.heroCursor].frame == 2) BattleScreen.enemies[BattleScreen.enemyCursor].setAnim(2);
				else if (BattleScreen.heroes[BattleScreen.heroCursor].frame == 6) BattleScreen.enemies[BattleScreen.enemyCursor].setAnim(0);
				else if (BattleScreen.heroes[BattleScreen.heroCursor].frame > 2) {
					BattleScreen.enemies[BattleScreen.enemyCursor].update();
					if (BattleScreen.heroes[BattleScreen.heroCursor].frame == 3 || BattleScreen.heroes[BattleScreen.heroCursor].frame == 5) {
						int damage = BattleScreen.computeDamage(2, BattleScreen.enemyCursor);
						BattleScreen.enemies[BattleScreen.enemyCursor].showDamageNumber(damage);
						BattleScreen.enemies[BattleScreen.enemyCursor].stats[0] -= Math.abs(damage); } }
				if (BattleScreen.heroes[BattleScreen.heroCursor].isAnimDone()) { advanceScript(); BattleScreen.stepCounter = -1; return; } break;
			// Step 1 hides the hero. At step 2 it reappears on the right at y 120 for action 9 or
			// y 70 for action 7, x being 180 at width 240 or 320 and 120 at 176 or 208; state 15
			// follows.
			case 31:
				if (BattleScreen.stepCounter == 1) { BattleScreen.heroes[BattleScreen.heroCursor].x = 10000; return; }
				if (BattleScreen.stepCounter == 2) {
					if (eventType == 9) {
						if (GameState.screenWidth == 240) { BattleScreen.heroes[BattleScreen.heroCursor].x = GameState.screenWidth - 60; BattleScreen.heroes[BattleScreen.heroCursor].y = 120; }
						else if (GameState.screenWidth != 176 && GameState.screenWidth != 208) { if (GameState.screenWidth == 320) { BattleScreen.heroes[BattleScreen.heroCursor].x = 180; BattleScreen.heroes[BattleScreen.heroCursor].y = 120; } }
						else { BattleScreen.heroes[BattleScreen.heroCursor].x = 120; BattleScreen.heroes[BattleScreen.heroCursor].y = 120; }
					} else {
						if (GameState.screenWidth == 240) { BattleScreen.heroes[BattleScreen.heroCursor].x = GameState.screenWidth - 60; BattleScreen.heroes[BattleScreen.heroCursor].y = 70; }
						else if (GameState.screenWidth != 176 && GameState.screenWidth != 208) { if (GameState.screenWidth == 320) { BattleScreen.heroes[BattleScreen.heroCursor].x = 180; BattleScreen.heroes[BattleScreen.heroCursor].y = 70; } }
						else { BattleScreen.heroes[BattleScreen.heroCursor].x = 120; BattleScreen.heroes[BattleScreen.heroCursor].y = 70; }
					}
					BattleScreen.heroes[BattleScreen.heroCursor].setAnim(15);
					for (int i = 0; i < BattleScreen.enemies.length; i++) BattleScreen.enemies[i].setAnim(0);
					BattleScreen.stepCounter = -1;
					return;
				} break;
			// Step 2 puts the hero at 120, 150 for every width, hits every living enemy and moves
			// to the last state, 33.
			case 32:
				if (BattleScreen.stepCounter == 2) {
					BattleScreen.heroes[BattleScreen.heroCursor].x = 120; BattleScreen.heroes[BattleScreen.heroCursor].y = 150;
					BattleScreen.heroes[BattleScreen.heroCursor].setAnim(33);
					for (int i = 0; i < BattleScreen.enemies.length; i++) {
						if (BattleScreen.enemies[i].alive) {
							BattleScreen.enemies[i].setAnim(2); int damage = BattleScreen.computeDamage(2, i);
							BattleScreen.enemies[i].showDamageNumber(damage); BattleScreen.enemies[i].stats[0] -= Math.abs(damage); } }
					BattleScreen.stepCounter = -1;
					return;
				} break;
			// Step 0 places the hero at width - 60 for widths 176, 208 and 240, giving 116, 148
			// and 180, and at 180 for 320. Step 1 hides the hero, and step 2 resets the enemies
			// and ends action 7.
			case 33:
				if (BattleScreen.stepCounter == 0) {
					if (GameState.screenWidth == 240) { BattleScreen.heroes[BattleScreen.heroCursor].x = GameState.screenWidth - 60; BattleScreen.heroes[BattleScreen.heroCursor].y = 190; return; }
					if (GameState.screenWidth != 176 && GameState.screenWidth != 208) {
						if (GameState.screenWidth == 320) { BattleScreen.heroes[BattleScreen.heroCursor].x = 180; BattleScreen.heroes[BattleScreen.heroCursor].y = 190; return; }
						break; }
					BattleScreen.heroes[BattleScreen.heroCursor].x = GameState.screenWidth - 60; BattleScreen.heroes[BattleScreen.heroCursor].y = 190; return;
				}
				if (BattleScreen.stepCounter == 1) { BattleScreen.heroes[BattleScreen.heroCursor].x = 10000; return; }
				if (BattleScreen.stepCounter == 2) {
					for (int i = 0; i < BattleScreen.enemies.length; i++) BattleScreen.enemies[i].setAnim(0);
					advanceScript();
					return;
				} break;
			default: break; }
			break;
		default: break;
		}
	}

	/**
	 * Draws the overlays for the current hero state. The clip is first set to the whole screen so
	 * the flash and bolts cover it all.
	 */
	public static void render(Graphics graphics) {
		graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
		// Unlike update, this check ignores heroIndex and running.
		switch (BattleScreen.heroes[BattleScreen.heroCursor].animKind) {
		case 9:
			// Action 4 draws one bolt on the target. Action 8, the only other action that reaches
			// state 9, draws three bolts at fixed spots that step down and to the left.
			if (eventType == 4) { thunderAnim.draw(graphics, BattleScreen.enemies[BattleScreen.enemyCursor].x, BattleScreen.enemies[BattleScreen.enemyCursor].y); }
			else { if (GameState.screenWidth == 176 || GameState.screenWidth == 208) { thunderAnim.draw(graphics, 90, 70); thunderAnim.draw(graphics, 60, 85); thunderAnim.draw(graphics, 30, 110); }
				else if (GameState.screenWidth == 240) { thunderAnim.draw(graphics, 90, 130); thunderAnim.draw(graphics, 60, 150); thunderAnim.draw(graphics, 30, 180); }
				else if (GameState.screenWidth == 320) { /* nothing is drawn at this width */ } } break;
		// Only these four states flash, and only during stepCounter step 1.
		case 14: case 15: case 17: case 32:
			// white flash
			if (BattleScreen.stepCounter == 1) { graphics.setColor(0x00FFFFFF); graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight); } break;
		default: break; }
	}

	/**
	 * Clears every enemy's hitCount, then starts the next queued action. Once the queue is used up,
	 * it either resets the sequence after the battle ends or enters the idle phase.
	 */
	public static void advanceScript() {
		// hitCount is cleared on every call, including each idle update that polls this method.
		for (int i = 0; i < BattleScreen.enemies.length; i++) BattleScreen.enemies[i].hitCount = 0;
		// A pending action exists while actionIndex is below comboStep. This method only starts
		// it, and state 4 later reads the key and advances actionIndex.
		if (BattleScreen.actionIndex < BattleScreen.comboStep) {
			idle = false;
			switch (BattleScreen.enteredKeys[BattleScreen.actionIndex]) {
			// These codes all begin with the approach in anim 4, and they are told apart only when
			// state 4 reads the key.
			case 1: beginApproach(); break; case 2: beginApproach(); break; case 3: beginApproach(); break; case 4: beginApproach(); break; case 5: beginApproach(); break; case 7: beginApproach(); break; case 9: beginApproach(); break;
			// Actions 6 and 8 first move the hero to 30 px below the screen centre and pass through
			// anim 21.
			case 6: BattleScreen.heroes[BattleScreen.heroCursor].setAnim(21); BattleScreen.heroes[BattleScreen.heroCursor].x = GameState.centerX; BattleScreen.heroes[BattleScreen.heroCursor].y = GameState.centerY + 30; break;
			case 8: BattleScreen.heroes[BattleScreen.heroCursor].setAnim(21); BattleScreen.heroes[BattleScreen.heroCursor].x = GameState.centerX; BattleScreen.heroes[BattleScreen.heroCursor].y = GameState.centerY + 30; break;
			default: break; } }
		else if (!idle) {
			// Because idle guards this branch, it runs once per finished queue. With comboAdvanced
			// set the sequence resets at once. Otherwise the idle phase starts, and the hero is
			// set to anim 0 only if it is not already there.
			if (BattleScreen.comboAdvanced) { resetSequence(); }
			else { idle = true; waitFrames = 0; if (BattleScreen.heroes[BattleScreen.heroCursor].animKind != 0) BattleScreen.heroes[BattleScreen.heroCursor].setAnim(0); } }
	}

	/**
	 * Puts the hero in anim 4, which state 4 turns into the chosen attack on the next update, and
	 * places the effect sprite 60 px above the hero.
	 */
	private static void beginApproach() { BattleScreen.heroes[BattleScreen.heroCursor].setAnim(4); BattleScreen.effectSprite.x = BattleScreen.heroes[BattleScreen.heroCursor].x; BattleScreen.effectSprite.y = BattleScreen.heroes[BattleScreen.heroCursor].y - 60; }

	/**
	 * Clears the action script and status flags and returns the hero to anim 0, then pushes action
	 * 23 onto the action queue and processes it at once. The loop expects enteredKeys to have at least
	 * 6 slots.
	 */
	private static void resetSequence() {
		BattleScreen.actionIndex = 0; BattleScreen.comboStep = 0;
		for (int i = 0; i < 6; i++) BattleScreen.enteredKeys[i] = 0;
		// flags &= 0 clears every bit, the same as assigning 0.
		BattleScreen.flags &= 0; BattleScreen.heroes[BattleScreen.heroCursor].setAnim(0);
		// Action 23 is pushed and processed only after the script is empty and the hero is back at
		// anim 0.
		BattleScreen.pushAction(23, BattleScreen.actionQueue); BattleScreen.processActionQueue(); }
}
