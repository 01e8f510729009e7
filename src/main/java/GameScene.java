/*
 * Runs a boat-race game's whole screen flow as one state machine held in the byte field state:
 * menus, help text, a record table, stage selection, a loading animation, the race and the result
 * screen. setState is the single entry for a transition. It prepares data for the new state,
 * clears the per-state image cache and rebuilds touch regions. Each frame, update advances either
 * the loading animation or the race, and onPaint calls the draw method for the current state.
 * onKeyReleased and onKeyPressed send input to the matching handler. onHit and onMiss change
 * boats[0]'s speed, the score and the streak, which update and drawGame then use.
 */
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene extends PausableScreen {

   /**
    * Distance in boat offsetX units that the leading boat must reach to end the race, one entry
    * per stage. update indexes it by stage, so stage must stay within 0 to 2.
    */
   private static final int[] stageThresholds = {3000,4500,6000};
   /**
    * Maps a menu position to an action code. handleMenuKey switches on the code, and drawMenu uses
    * it as the row of title.png, which is cut into seven equal rows.
    */
   private static final int[] menuItems = {0,1,2,3,4,5,6};

   private ArrowTrack track;

   private BoatAnimation[] boats;

   /**
    * Per-state image cache passed to ImageCache.loadImage. setState clears it on every transition,
    * while images loaded into ButtonOverlay.cache stay across states.
    */
   private Hashtable loadedImages = new Hashtable(3);
   private byte state = 0;

   /**
    * Position in menuItems, wrapped at both ends by handleMenuKey.
    */
   private int menuIndex = 0;

   private TextPaginator dialog = null;

   /**
    * Rotates which boat is drawn in which row: drawGame draws boats[(laneOffset + i) % 3] in row
    * i, so boats[0] lands in a row picked at race start.
    */
   private int laneOffset = 0;

   /**
    * Selected stage index, 0 to 2. It picks the threshold, the background, the miss allowance and
    * the record row.
    */
   private int stage = 0;
   /**
    * Sub-step of the loading sequence in state 10, 0 to 3. phaseTick counts frames within the
    * current step and is reset to 0 at each step change.
    */
   private int loadPhase = 0;
   private int phaseTick = 0;
   /**
    * -1 while the race runs. A value from 0 to 4 selects a pause-menu row, and any value of 0 or
    * more stops update from advancing the race.
    */
   private int pauseIndex = 0;

   private boolean soundMenuOpen = false;
   private boolean dialogOpen = false;
   private int successCount = 0;
   private int missCount = 0;
   private int streak = 0;
   /**
    * Three x,y pairs, one per stage: entry i*2 is the x and entry i*2+1 the y of stage i's gate on
    * the selection screen. Both drawing and touch regions use them.
    */
   private final int[] stagePositions = {23,83,129,160,23,232};

   /**
    * Background pixels scrolled per frame while racing; scrollOffset wraps modulo screenWidth.
    */
   private int scrollSpeed = 5;
   private int recordStage = 0;

   /**
    * Index of the word image sliding across the race screen. wordX is how far it still has to
    * travel, and 0 means no word is shown.
    */
   private int wordId = -1;
   private int wordX = 0;
   /**
    * Frames raced; the result screen shows distance / 10.
    */
   private int distance = 0;
   private int score = 0;
   /**
    * Choice on the loss screen: 0 restarts the race, 1 returns to the menu.
    */
   private int choiceIndex = 0;
   /**
    * Background scroll position during the race. After the race ends it is reused as a frame
    * counter up to 50 before the result screen.
    */
   private int scrollOffset = 0;
   private int waterFrame = 0;

   public GameScene() {
      // Starts on the main menu.
      setState((byte)3);
      if(soundOn)PausableScreen.playSound("/sound/131.mid", -1);
   }

   /**
    * Every transition ends by clearing the per-state image cache, requesting GC and rebuilding
    * touch regions. The state is assigned before buildTouchRegions so the regions match the new
    * state.
    */
   private void setState(byte newState) {
      switch(newState) {
			case 4: {
            // The extra text fills the screen with a 20px side margin; an existing paginator is
            // reused.
            if(this.dialog == null)this.dialog = new TextPaginator();
            this.dialog.wrapText(Config.getInstance().getExtraText(),Fonts.font,20,25,this.screenWidth - 40,this.screenHeight - 60,0);
            this.dialog.textColor = 24953;
            break;
         }
			case 5: {
            if(this.dialog == null)this.dialog = new TextPaginator();
            this.dialog.wrapText(Config.getInstance().getInfoText(),Fonts.font,30,30,this.screenWidth - 60,this.screenHeight - 70,0);
            this.dialog.textColor = 24953;
            break;
         }
			case 10:
            // The loading animation starts at phase 1. update then moves through phases 2 and 3
            // before starting the race.
            this.loadPhase = 1;
            this.phaseTick = 0;
            break;
			case 14: {
            // Starting a race clears the pause and dialog flags, the counters and the score, and
            // queues word 0, which chains into word 1. It then resets the track and all three
            // boats. These objects are created only on the first race and reused afterwards.
            this.pauseIndex = -1;
            this.soundMenuOpen = false;
            this.dialogOpen = false;
            this.successCount = 0;
            this.missCount = 0;
            this.distance = 0;
            this.score = 0;
            this.streak = 0;
            this.showWord(0);
            if(this.track == null)this.track = new ArrowTrack(this,5);
            this.track.reset();
            this.laneOffset = RandomUtil.randomInRange(0,2);
            if(this.boats == null) {
               this.boats = new BoatAnimation[3];

               for(int i = 0; i < this.boats.length; ++i) {
                  this.boats[i] = new BoatAnimation(i);
               }
            }

            for(int i = 0; i < this.boats.length; ++i) {
               this.boats[i].reset();
            }
            break;
         }
			case 15: {
            recordStage = 0;
				break;
         }
			case 19:
            // Progress is saved only on a win: the next level is unlocked and the score recorded.
            if(this.boats[0].state == 1) {
               // For example, winning stage 0 sets level 2, which unlocks stage 1 on the selection
               // screen.
               SaveStore.getInstance().setLevel(this.stage + 2);
               SaveStore.getInstance().addScore(this.stage,this.distance / 10,this.score);
            }
				break;
			case 20: {
            if(this.dialog == null)this.dialog = new TextPaginator();
            // The prompt box starts a third of the way down and spans half the screen height,
            // inset 10px on each side.
            this.dialog.wrapText("您确定退出游戏吗？",Font.getDefaultFont(),10,this.screenHeight / 3,this.screenWidth - 20,this.screenHeight / 2,0);
            this.dialog.textColor = 16777215;
            this.dialog.align = 2;
            break;
         }
			case 22: {
            if(this.dialog == null)this.dialog = new TextPaginator();
            this.dialog.wrapText(" ",Font.getDefaultFont(),10,this.screenHeight / 3,this.screenWidth - 20,this.screenHeight / 2,0);
            this.dialog.textColor = 16777215;
            this.dialog.align = 2;
         }
		}

		this.state = newState;
		this.loadedImages.clear();
		System.gc();
		this.buildTouchRegions();
	}

	/**
	 * Draws value right-aligned, using number.png as ten equal-width glyphs where digit d sits at
	 * d times the glyph width. The lowest digit goes at posX and each further digit one glyph to
	 * the left. For 305 with 12px glyphs it draws 5 at posX, 0 at posX-12 and 3 at posX-24. Zero
	 * or a negative value draws the single glyph at offset 0.
	 */
	private static void drawNumber(Graphics graphics, int posX, int posY, int value) {
		Image numberImage = ImageCache.loadImage(ButtonOverlay.cache,"/number.png");
		if(value > 0) {
			while(value > 0) {
				int digitW = numberImage.getWidth() / 10;
				int digitX = value % 10 * digitW;
				ImageDraw.drawRegion(graphics,numberImage,digitX,0,numberImage.getWidth() / 10,numberImage.getHeight(),0,posX,posY,0);
				value /= 10;
				posX -= numberImage.getWidth() / 10;
			}
		} else {
			ImageDraw.drawRegion(graphics,numberImage,0,0,numberImage.getWidth() / 10,numberImage.getHeight(),0,posX,posY,0);
		}

	}

	/**
	 * Handles keys in state 14. While racing (pauseIndex -1), the key with flag 65536 opens the
	 * pause menu at row 0 and every other key goes to the track. While paused, an open sound menu
	 * or help dialog takes the key first. Otherwise a pending confirmation (subState 1 restart, 2
	 * return to menu) is answered, and the key then moves or activates the pause-menu row.
	 */
	private void handleGameKey(int keyCode) {
		if(this.pauseIndex != -1) {
			if(this.soundMenuOpen) {
				if(hasFlag(keyCode,49184)) {
					soundOn = true;
					SaveStore.getInstance().save();
					PausableScreen.playSound("/sound/131.mid", -1);

					this.soundMenuOpen = false;
				} else if(hasFlag(keyCode,65536)) {
					soundOn = false;
					SaveStore.getInstance().save();
					PausableScreen.audio.stop();
					this.soundMenuOpen = false;
				}
			} else if(this.dialogOpen) {
				if(hasFlag(keyCode,1028)) {
					this.dialog.scrollBack();
				} else if(hasFlag(keyCode,2304)) {
					this.dialog.scrollLine();
				} else if(hasFlag(keyCode,65536)) {
					// The dialog is dropped here; drawIntroText rebuilds it lazily if it is
					// shown again.
					this.dialogOpen = false;
					this.dialog.reset();
					this.dialog = null;
				}
			} else {
				if(this.subState == 1) {
					if(hasFlag(keyCode,32768)) {
						this.subState = 0;
						this.setState((byte)14);
					} else if(hasFlag(keyCode,65536)) {
						this.subState = 0;
					}
				} else if(this.subState == 2) {
					if(hasFlag(keyCode,32768)) {
						this.subState = 0;
						this.setState((byte)3);
					} else if(hasFlag(keyCode,65536)) {
						this.subState = 0;
					}
				}

				if(hasFlag(keyCode,2304)) {
					// Both directions wrap over the five rows; adding 4 modulo 5 steps back, so
					// row 0 goes to row 4.
					this.pauseIndex = (this.pauseIndex + 1) % 5;
				} else if(hasFlag(keyCode,1028)) {
					this.pauseIndex = (this.pauseIndex + 4) % 5;
				} else if(hasFlag(keyCode,49184)) {
					switch(this.pauseIndex) {
						case 0:
							// Resume: -1 lets update advance the race again.
							this.pauseIndex = -1;
							break;
						case 1:
							this.soundMenuOpen = true;
							break;
						case 2: {
									if(this.dialog == null)this.dialog = new TextPaginator();
									this.dialog.wrapText(Config.getInstance().getExtraText(),Fonts.font,20,25,this.screenWidth - 40,this.screenHeight - 60,0);
									this.dialog.textColor = 24953;
									this.dialogOpen = true;
								}
							break;
						case 3:
							// Only asks for confirmation here; drawGame shows the prompt and the
							// subState branches above act on the answer.
							this.subState = 1;
							break;
						case 4:
							this.subState = 2;
					}
				}
			}
		} else if(hasFlag(keyCode,65536)) {
			this.pauseIndex = 0;
			this.subState = 0;
		} else {
			this.track.handleKey(keyCode);
		}

	}

	/**
	 * Splash images shown in order by drawLoading. loadDurations and loadColors are indexed the
	 * same way, and each duration is compared against loadTicks * 100.
	 */
	private String[] loadImageNames = {"/tu1.png","/tu2.png"};
	private int[] loadDurations = {2000,2000,2000};
	private int[] loadColors = {16777215,0,16777215};
	private int loadIndex = 0;
	private int loadTicks = 0;
	private int subState = 0;

	/**
	 * Shows each splash image over its background colour until loadTicks * 100 exceeds its
	 * duration; with 2000 that happens on the 21st call. After the last image the index equals the
	 * array length and the screen switches to the menu.
	 */
	private void drawLoading(Graphics graphics) {
		if(this.loadIndex == this.loadImageNames.length) {
			this.loadedImages.clear();
			this.setState((byte)3);
		} else if(this.loadIndex < this.loadImageNames.length) {
			graphics.setColor(this.loadColors[this.loadIndex]);
			graphics.fillRect(0,0,this.screenWidth,this.screenHeight);
			Image img = ImageCache.loadImage(this.loadedImages,this.loadImageNames[this.loadIndex]);
			ImageDraw.drawImage(graphics,img,0,0,0);
		}

		++this.loadTicks;
		if(this.loadTicks * 100 > this.loadDurations[this.loadIndex]) {
			++this.loadIndex;
			this.loadTicks = 0;
		}

	}

	/**
	 * Moves through the seven menu entries with wrap-around at both ends. On confirm it maps the
	 * entry's action code to the next state; the default branch returns without a transition.
	 */
	private void handleMenuKey(int keyCode) {
		if(hasFlag(keyCode,5140)) {
			this.menuIndex = this.menuIndex == 0?menuItems.length - 1:this.menuIndex - 1;
		} else if(hasFlag(keyCode,10560)) {
			this.menuIndex = this.menuIndex == menuItems.length - 1?0:this.menuIndex + 1;
		} else if(hasFlag(keyCode,49184)) {
			int nextState;
			switch(menuItems[this.menuIndex]) {
				case 0:
					nextState = 16;
					break;
				case 1:
					Log.logInfo("更多游戏");
					nextState = 20;
					break;
				case 2:
					nextState = 0;
					break;
				case 3:
					nextState = 15;
					break;
				case 4:
					nextState = 4;
					break;
				case 5:
					nextState = 5;
					break;
				case 6:
					nextState = 18;
					break;
				default:
					return;
			}

			this.setState((byte)nextState);
		}

	}

	/**
	 * A loss (boats[0].state 2) shows over.png with a marker on row choiceIndex, 25px per row.
	 * Otherwise it shows result.png with four right-aligned numbers 31px apart: distance / 10,
	 * misses, score and the stage's first saved score entry.
	 */
	private void drawResult(Graphics graphics) {
		if(this.boats[0].state == 2) {
			ImageDraw.drawImage(graphics,ImageCache.loadImage(ButtonOverlay.cache,"/over.png"),0,0,0);
			ImageDraw.drawImage(graphics,ImageCache.loadImage(ButtonOverlay.cache,"/wn.png"),70,165 + this.choiceIndex * 25,0);
		} else {
			ImageDraw.drawImage(graphics,ImageCache.loadImage(ButtonOverlay.cache,"/result.png"),0,0,0);
			int[] values = {this.distance / 10,this.missCount,this.score,SaveStore.getInstance().scores[this.stage][0]};

			for(int i = 0; i < values.length; ++i) {
				drawNumber(graphics,160,113 + i * 31,values[i]);
			}
		}

		ButtonOverlay.drawButtons(graphics,ButtonOverlay.BUTTON_OK,ButtonOverlay.NO_BUTTON);
	}

	/**
	 * Starts word image i sliding in; drawGame counts wordX down from screenWidth.
	 */
	private void showWord(int i) {
		this.wordId = i;
		this.wordX = this.screenWidth;
	}

	/**
	 * Shows the saved results for recordStage in three columns 60px apart, starting at x 30: rank,
	 * then the even score entries with the unit image, then the odd entries.
	 */
	private void drawRecords(Graphics graphics) {
		ImageDraw.drawImage(graphics,ImageCache.loadImage(ButtonOverlay.cache,"/helpbg.png"),0,0,0);
		Image gateImg = ImageCache.loadImage(ButtonOverlay.cache,"/gate.png");
		ImageDraw.drawRegion(graphics,gateImg,gateImg.getWidth() / 3 * this.recordStage,0,gateImg.getWidth() / 3,gateImg.getHeight(),0,this.screenWidth >> 1,20,Graphics.TOP | Graphics.HCENTER);
		Image img = ImageCache.loadImage(ButtonOverlay.cache,"/dic.png");
		// the two halves sit 2px further apart on most frames, giving a jitter
		int from = 2;
		int to = 2;
		if(RandomUtil.randomInRange(0,5) == 0) {
			from = 0;
			to = 0;
		}

		ImageDraw.drawRegion(graphics,img,0,0,img.getWidth() >> 1,img.getHeight(),0,(this.screenWidth >> 1) - 30 - from,20,Graphics.TOP | Graphics.LEFT);
		ImageDraw.drawRegion(graphics,img,img.getWidth() >> 1,0,img.getWidth() >> 1,img.getHeight(),0,(this.screenWidth >> 1) + 30 + to,20,Graphics.TOP | Graphics.RIGHT);
		// scores rows are pairs: even entries are shown with the unit image, odd entries next
		// to them, and column 0 shows the rank j/2+1.
		int[] scores = SaveStore.getInstance().scores[this.recordStage];
		Image headerImg = ImageCache.loadImage(ButtonOverlay.cache,"/taitou.png");
		int columnX = 30;

		// taitou.png holds the three column headers side by side.
		for(int i = 0; i < 3; ++i) {
			ImageDraw.drawRegion(graphics,headerImg,headerImg.getWidth() / 3 * i,0,headerImg.getWidth() / 3,headerImg.getHeight(),0,columnX,50,0);
			int offsetY = 50 + 30;

			for(int j = 0; j < scores.length; j += 2) {
				if(i == 0) {
					drawNumber(graphics,columnX + 10,offsetY,j / 2 + 1);
				} else if(i == 1) {
					drawNumber(graphics,columnX + 10,offsetY,scores[j]);
					ImageDraw.drawImage(graphics,ImageCache.loadImage(ButtonOverlay.cache,"/miao.png"),columnX + 20,offsetY,0);
				} else {
					drawNumber(graphics,columnX + 20,offsetY,scores[j + 1]);
				}

				offsetY += 30;
			}

			columnX += 60;
		}

		ButtonOverlay.drawButtons(graphics,ButtonOverlay.NO_BUTTON,ButtonOverlay.BUTTON_BACK);
	}

	/**
	 * Draws one gate frame per unlocked stage at its stagePositions pair, then the highlight 4px
	 * up and to the left of the selected stage. stagePositions has three pairs, so the unlocked
	 * count from SaveStore must not exceed three.
	 */
	private void drawStageSelect(Graphics graphics) {
		ImageDraw.drawImage(graphics,ImageCache.loadImage(this.loadedImages,"/gate0.png"),0,0,0);
		Image gateImg = ImageCache.loadImage(this.loadedImages,"/gate1.png");

		for(int i = 0; i < SaveStore.getInstance().level; ++i) {
			ImageDraw.drawRegion(graphics,gateImg,gateImg.getWidth() / 3 * i,0,gateImg.getWidth() / 3,gateImg.getHeight(),0,this.stagePositions[i << 1],this.stagePositions[(i << 1) + 1],0);
		}

		ImageDraw.drawImage(graphics,ImageCache.loadImage(ButtonOverlay.cache,"/gate2.png"),this.stagePositions[this.stage << 1] - 4,this.stagePositions[(this.stage << 1) + 1] - 4,0);
		ButtonOverlay.drawButtons(graphics,ButtonOverlay.BUTTON_OK,ButtonOverlay.BUTTON_BACK);
	}

	/**
	 * Phase 1 slides alternating halves of load0.png from the right edge to the left in steps of
	 * (screenWidth + 2 * width) / 30. With screenWidth 240 and width 60 each step is 12px, so at
	 * tick 28 the left edge is at -96, fully off screen. Ticks 10 to 12 add load2.png frames 0 to
	 * 2. Phase 2 shows a stage-specific image, and phase 3 scrolls err3.png up through a clip
	 * window.
	 */
	private void drawLoadPhase(Graphics graphics) {
		switch(this.loadPhase) {
			case 1: {
					graphics.setColor(4375799);
					graphics.fillRect(0,0,this.screenWidth,this.screenHeight);
					Image img = ImageCache.loadImage(this.loadedImages,"/load0.png");
					int imgH = img.getHeight() / 2;
					ImageDraw.drawRegion(graphics,img,0,this.phaseTick % 2 * imgH,img.getWidth(),img.getHeight() >> 1,0,this.screenWidth - this.phaseTick * (this.screenWidth + img.getWidth() * 2) / 30,this.screenHeight >> 1,Graphics.BOTTOM | Graphics.LEFT);
					if(this.phaseTick >= 10 && this.phaseTick < 13) {
						Image smallImg = ImageCache.loadImage(this.loadedImages,"/load2.png");
						ImageDraw.drawRegion(graphics,smallImg,smallImg.getWidth() / 3 * (this.phaseTick - 10),0,smallImg.getWidth() / 3,smallImg.getHeight(),0,this.screenWidth - this.phaseTick * (this.screenWidth + ImageCache.loadImage(this.loadedImages,"/load0.png").getWidth() * 2) / 30 + 25,(this.screenHeight >> 1) - 40,Graphics.BOTTOM | Graphics.HCENTER);
					}
					break;
				}
			case 2:
				ImageDraw.drawImage(graphics,ImageCache.loadImage(this.loadedImages,"/err0.png"),0,0,0);
				ImageDraw.drawImage(graphics,ImageCache.loadImage(this.loadedImages,"/err1.png"),this.screenWidth >> 1,75,Graphics.BOTTOM | Graphics.HCENTER);
				ImageDraw.drawImage(graphics,ImageCache.loadImage(this.loadedImages,"/err" + (this.stage + 4) + ".png"),this.screenWidth >> 1,85,Graphics.TOP | Graphics.HCENTER);
				break;
			case 3: {
					ImageDraw.drawImage(graphics,ImageCache.loadImage(this.loadedImages,"/err0.png"),0,0,0);
					ImageDraw.drawImage(graphics,ImageCache.loadImage(this.loadedImages,"/err2.png"),this.screenWidth >> 1,this.screenHeight - 30,Graphics.BOTTOM | Graphics.HCENTER);
					Image errImg = ImageCache.loadImage(this.loadedImages,"/err3.png");
					// The window spans screenHeight-95 to screenHeight-30. The image top starts at
					// screenHeight-30 and rises 2px per tick. update ends the phase once phaseTick
					// reaches the image height plus 65, when the image's bottom reaches the window
					// top.
					graphics.setClip(65,this.screenHeight - 95,this.screenWidth,65);
					graphics.drawImage(errImg,65,this.screenHeight - (this.phaseTick + 30),0);
				}
		}

	}

	/**
	 * Shows the race view while pauseIndex is below 0. Otherwise it shows the sound menu, the help
	 * dialog, or the pause menu with any pending confirmation drawn over it.
	 */
	private void drawGame(Graphics graphics) {
		if(this.pauseIndex < 0) {
			Image bgImg = ImageCache.loadImage(ButtonOverlay.cache,"/bg" + this.stage + ".png");
			// The background wraps: the part from scrollOffset to the right edge is drawn at x 0,
			// and the first scrollOffset columns fill the rest at screenWidth - scrollOffset.
			ImageDraw.drawRegion(graphics,bgImg,this.scrollOffset,0,bgImg.getWidth() - this.scrollOffset,bgImg.getHeight(),0,0,0,0);
			if(this.scrollOffset != 0) {
				ImageDraw.drawRegion(graphics,bgImg,0,0,this.scrollOffset,bgImg.getHeight(),0,this.screenWidth - this.scrollOffset,0,0);
			}

			Image waterImg = ImageCache.loadImage(ButtonOverlay.cache,"/water.png");
			int waterW = waterImg.getWidth() >> 1;
			// water.png holds two frames side by side; waterFrame / 2 % 2 switches frames every
			// second call.
			ImageDraw.drawRegion(graphics,waterImg,this.waterFrame / 2 % 2 * waterW,0,waterImg.getWidth() >> 1,waterImg.getHeight(),0,0,this.screenHeight,Graphics.BOTTOM | Graphics.LEFT);
			++this.waterFrame;
			if(this.waterFrame > 100)this.waterFrame = 0;

			this.track.draw(graphics,0,20);

			for(int i = 0; i < this.boats.length; ++i) {
				// Row i, at y 230 + 30*i, shows boat (laneOffset + i) % 3. With laneOffset 2, the
				// rows show boats 2, 0 and 1.
				this.boats[(this.laneOffset + i) % 3].draw(graphics,230 + i * 30);
			}

			if(this.wordX > 0) {
				// The word is centered at screenWidth - wordX, so it enters at x 0 and moves 30px
				// right each frame; with screenWidth 240 it shows for 8 frames. When word 0
				// finishes, word 1 starts.
				ImageDraw.drawImage(graphics,ImageCache.loadImage(ButtonOverlay.cache,"/word" + this.wordId + ".png"),this.screenWidth - this.wordX,this.screenHeight >> 1,Graphics.HCENTER | Graphics.VCENTER);
				this.wordX -= 30;
				if(this.wordX <= 0) {
					this.wordX = 0;
					if(this.wordId == 0)this.showWord(1);
				}
			}

			ButtonOverlay.drawButtons(graphics,ButtonOverlay.NO_BUTTON,ButtonOverlay.BUTTON_PAUSE);
		} else if(this.soundMenuOpen) {
			drawSoundMenu(graphics);
		} else if(this.dialogOpen) {
			drawIntroText(graphics);
		} else {
			ImageDraw.drawImage(graphics,ImageCache.loadImage(ButtonOverlay.cache,"/helpbg.png"),0,0,0);
			Image pauseImg = ImageCache.loadImage(ButtonOverlay.cache,"/pause.png");
			ImageDraw.drawImage(graphics,pauseImg,this.screenWidth >> 1,50,Graphics.TOP | Graphics.HCENTER);
			// pause.png is five equal rows, and the marker sits beside row pauseIndex.
			ImageDraw.drawImage(graphics,ImageCache.loadImage(ButtonOverlay.cache,"/wn.png"),(this.screenWidth >> 1) - (pauseImg.getWidth() >> 1) - 5,52 + this.pauseIndex * (pauseImg.getHeight() / 5),Graphics.TOP | Graphics.RIGHT);
			ButtonOverlay.drawButtons(graphics,ButtonOverlay.BUTTON_OK,ButtonOverlay.NO_BUTTON);
			if(this.subState == 1) {
				drawRestartConfirm(graphics);
			} else if(this.subState == 2) {
				drawReturnConfirm(graphics);
			}
		}

	}

	/**
	 * Builds the info-text paginator only if none exists, then draws it. The two halves of
	 * jiant.png are the up and down arrows, each flickering between two frames picked at random.
	 * Each arrow shows only when the text can scroll that way.
	 */
	private void drawAboutText(Graphics graphics) {
		if(this.dialog == null) {
			this.dialog = new TextPaginator();
			this.dialog.wrapText(Config.getInstance().getInfoText(),Fonts.font,30,30,this.screenWidth - 60,this.screenHeight - 70,0);
			this.dialog.textColor = 24953;
		}

		ImageDraw.drawImage(graphics,ImageCache.loadImage(ButtonOverlay.cache,"/helpbg.png"),0,0,0);
		this.dialog.draw(graphics);
		ButtonOverlay.drawButtons(graphics,ButtonOverlay.NO_BUTTON,ButtonOverlay.BUTTON_BACK);
		Image arrowImg = ImageCache.loadImage(ButtonOverlay.cache,"/jiant.png");
		if(this.dialog.canScrollBack()) {
			ImageDraw.drawRegion(graphics,arrowImg,RandomUtil.randomInRange(0,1) == 1?arrowImg.getWidth() >> 1:0,0,arrowImg.getWidth() >> 1,arrowImg.getHeight() >> 1,0,this.screenWidth >> 1,this.screenHeight - 30 - 1,Graphics.BOTTOM | Graphics.HCENTER);
		}

		if(this.dialog.hasMore()) {
			ImageDraw.drawRegion(graphics,arrowImg,RandomUtil.randomInRange(0,1) == 1?arrowImg.getWidth() >> 1:0,arrowImg.getHeight() >> 1,arrowImg.getWidth() >> 1,arrowImg.getHeight() >> 1,0,this.screenWidth >> 1,this.screenHeight - 30 + 1,Graphics.TOP | Graphics.HCENTER);
		}

	}

	/**
	 * Draws the extra text, building a paginator with a 30px margin only if none exists; state 4
	 * and the pause menu build theirs first with a 20px margin. The arrows sit 7px lower than in
	 * drawAboutText.
	 */
	private void drawIntroText(Graphics graphics) {
		if(this.dialog == null) {
			this.dialog = new TextPaginator();
			this.dialog.wrapText(Config.getInstance().getExtraText(),Fonts.font,30,30,this.screenWidth - 60,this.screenHeight - 70,0);
			this.dialog.textColor = 24953;
		}

		ImageDraw.drawImage(graphics,ImageCache.loadImage(ButtonOverlay.cache,"/helpbg.png"),0,0,0);
		this.dialog.draw(graphics);
		ButtonOverlay.drawButtons(graphics,ButtonOverlay.NO_BUTTON,ButtonOverlay.BUTTON_BACK);
		Image arrowImg = ImageCache.loadImage(ButtonOverlay.cache,"/jiant.png");
		if(this.dialog.canScrollBack()) {
			ImageDraw.drawRegion(graphics,arrowImg,RandomUtil.randomInRange(0,1) == 1?arrowImg.getWidth() >> 1:0,0,arrowImg.getWidth() >> 1,arrowImg.getHeight() >> 1,0,this.screenWidth >> 1,this.screenHeight - 23 - 1,Graphics.BOTTOM | Graphics.HCENTER);
		}

		if(this.dialog.hasMore()) {
			ImageDraw.drawRegion(graphics,arrowImg,RandomUtil.randomInRange(0,1) == 1?arrowImg.getWidth() >> 1:0,arrowImg.getHeight() >> 1,arrowImg.getWidth() >> 1,arrowImg.getHeight() >> 1,0,this.screenWidth >> 1,this.screenHeight - 23 + 1,Graphics.TOP | Graphics.HCENTER);
		}

	}

	/**
	 * Issues the platform request, then asks the canvas and the midlet to quit whether or not the
	 * request throws ConnectionNotFoundException.
	 */
	private static void exitGame() {
		try {
			PHTMidlet.getInstance().platformRequest(" ");
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		} finally {
			MainCanvas.requestQuit();
			PHTMidlet.quit();
		}
	}

	private void drawExitConfirm(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0,0,this.screenWidth,this.screenHeight);
		graphics.setFont(Fonts.font);
		graphics.setColor(16777215);
		graphics.drawString("确认退出？",this.screenWidth >> 1,this.screenHeight >> 1,Graphics.TOP | Graphics.HCENTER);
		ButtonOverlay.drawButtons(graphics,ButtonOverlay.BUTTON_OK,ButtonOverlay.BUTTON_BACK);
	}

	private void drawMenu(Graphics graphics) {
		ImageDraw.drawImage(graphics,ImageCache.loadImage(ButtonOverlay.cache,"/menu0.png"),0,0,0);
		ImageDraw.drawImage(graphics,ImageCache.loadImage(ButtonOverlay.cache,"/titlebg.png"),this.screenWidth >> 1,this.screenHeight - 40,Graphics.HCENTER | Graphics.VCENTER);
		Image titleImg = ImageCache.loadImage(ButtonOverlay.cache,"/title.png");
		int titleImgH = titleImg.getHeight() / 7;
		ImageDraw.drawRegion(graphics,titleImg,0,menuItems[this.menuIndex] * titleImgH,titleImg.getWidth(),titleImg.getHeight() / 7,0,this.screenWidth >> 1,this.screenHeight - 40,Graphics.HCENTER | Graphics.VCENTER);
		ButtonOverlay.drawButtons(graphics,ButtonOverlay.BUTTON_OK,ButtonOverlay.NO_BUTTON);
	}

	/**
	 * Full-screen sound prompt, used both in state 0 and from the pause menu.
	 */
	private void drawSoundMenu(Graphics graphics) {
		graphics.setColor(7723263);
		graphics.fillRect(0,0,this.screenWidth,this.screenHeight);
		graphics.setFont(Fonts.font);
		graphics.setColor(16777215);
		ImageDraw.drawImage(graphics,ImageCache.loadImage(ButtonOverlay.cache,"/sound.png"),this.screenWidth >> 1,this.screenHeight >> 1,Graphics.TOP | Graphics.HCENTER);
		ButtonOverlay.drawButtons(graphics,ButtonOverlay.BUTTON_ON,ButtonOverlay.BUTTON_OFF);
	}

	/**
	 * Draws the paginator that setState prepared for state 20, so dialog must be non-null here.
	 */
	private void drawMoreGames(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0,0,this.screenWidth,this.screenHeight);
		graphics.setFont(Fonts.font);
		graphics.setColor(16777215);
		this.dialog.draw(graphics);
		ButtonOverlay.drawButtons(graphics,ButtonOverlay.BUTTON_OK,ButtonOverlay.BUTTON_BACK);
	}

	/**
	 * Draws the paginator that setState prepared for state 22 over last.png.
	 */
	private void drawLast(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0,0,this.screenWidth,this.screenHeight);
		ImageDraw.drawImage(graphics,ImageCache.getImage("/bbx/last.png"),this.screenWidth >> 1,this.screenHeight >> 1,Graphics.HCENTER | Graphics.VCENTER);
		graphics.setFont(Fonts.font);
		graphics.setColor(16777215);
		this.dialog.draw(graphics);
		ButtonOverlay.drawButtons(graphics,ButtonOverlay.BUTTON_OK,ButtonOverlay.BUTTON_EXIT);
	}

	/**
	 * Full-screen prompt drawn in place of the pause menu while subState is 2; drawRestartConfirm
	 * does the same for subState 1.
	 */
	private void drawReturnConfirm(Graphics graphics) {
		graphics.setColor(7723263);
		graphics.fillRect(0,0,this.screenWidth,this.screenHeight);
		graphics.setFont(Fonts.font);
		graphics.setColor(16776960);
		graphics.drawString("返回主菜单？",this.screenWidth >> 1,this.screenHeight >> 1,Graphics.BOTTOM | Graphics.HCENTER);
		ButtonOverlay.drawButtons(graphics,ButtonOverlay.BUTTON_OK,ButtonOverlay.BUTTON_BACK);
	}

	private void drawRestartConfirm(Graphics graphics) {
		graphics.setColor(7723263);
		graphics.fillRect(0,0,this.screenWidth,this.screenHeight);
		graphics.setFont(Fonts.font);
		graphics.setColor(16776960);
		graphics.drawString("重新开始？",this.screenWidth >> 1,this.screenHeight >> 1,Graphics.BOTTOM | Graphics.HCENTER);
		ButtonOverlay.drawButtons(graphics,ButtonOverlay.BUTTON_OK,ButtonOverlay.BUTTON_BACK);
	}

	/**
	 * Per-frame step. In state 10 it runs phase 1 for 29 ticks and phase 2 for 30, then phase 3
	 * until err3.png has scrolled out, and then starts the race. In state 14 it moves the race on
	 * unless the game is paused.
	 */
	@Override
	public final void update() {
		switch(this.state) {
			case 10:
				switch(this.loadPhase) {
				case 0:
						++this.phaseTick;
						if(this.phaseTick == 30) {
							++this.loadPhase;
							this.phaseTick = 0;
						}
						break;
					case 1:
						++this.phaseTick;
						if(this.phaseTick == 29) {
							++this.loadPhase;
							this.phaseTick = 0;
						}
						break;
					case 2:
						++this.phaseTick;
						if(this.phaseTick == 30) {
							++this.loadPhase;
							this.phaseTick = 0;
						}
						break;
					case 3:
						this.phaseTick += 2;
						if(this.phaseTick >= ImageCache.loadImage(this.loadedImages,"/err3.png").getHeight() + 65) {
							this.setState((byte)14);
						}
				}
				break;
			case 14:
				if(this.pauseIndex >= 0)return;

            // The track and all three boats advance by boats[0]'s speed each frame.
            this.track.advance(this.boats[0].speed);
            this.boats[0].move(this.boats[0].speed);
            this.boats[1].move(this.boats[0].speed);
            this.boats[2].move(this.boats[0].speed);
            // Once boats[0] has finished (state not 0), scrollOffset, which was reset to 0 when
            // the race ended, counts 50 frames before the result screen.
            if(this.boats[0].state != 0) {
               ++this.scrollOffset;
               if(this.scrollOffset == 50)this.setState((byte)19);
               break;
            }

            ++this.distance;
            // For example, with scrollSpeed 5 and screenWidth 240, an offset of 235 wraps to 0.
            this.scrollOffset = (this.scrollSpeed + this.scrollOffset) % this.screenWidth;
            int bestLane = 0;
            int bestPos = 0;

            // Finds the boat with the largest offsetX. Ties keep the lower index, and if no offset
            // is above 0, lane 0 is used.
            for(int i = 0; i < this.boats.length; ++i) {
               if(bestPos < this.boats[i].offsetX) {
                  bestPos = this.boats[i].offsetX;
                  bestLane = i;
               }
            }

            int wordIndex;
            // The race ends when the leader reaches the stage threshold: a win if the leader is
            // boats[0], otherwise a loss. Before that, a loss comes once misses reach 6 - 2*stage,
            // which is 6 on stage 0, 4 on stage 1 and 2 on stage 2.
            if(bestPos >= stageThresholds[this.stage]) {
               if(bestLane == 0) {
                  this.boats[0].setState(1);
                  wordIndex = 4;
               } else {
                  this.boats[0].setState(2);
                  wordIndex = 5;
               }

               this.showWord(wordIndex);
            } else {
               if(this.missCount < 6 - this.stage * 2)return;

               this.boats[0].setState(2);
               this.showWord(5);
            }

            // Resets the background offset so the post-race count above starts from 0.
            this.scrollOffset = 0;
		}
	}

	/**
	 * Sends a released key to the current state's handler. It then rebuilds touch regions, because
	 * handlers can change pauseIndex, subState or recordStage without calling setState.
	 */
	@Override
	public final void onKeyReleased(int keyCode) {
		// Any nonzero key clears the global paused flag; buildTouchRegions is not reached on this
		// path.
		if(PausableScreen.paused) {
			if(keyCode != 0) {
				PausableScreen.paused = false;
				this.setShown(true);
			}
		} else {
			switch(this.state) {
				case 0:
					// Sound prompt: one key turns music on, the other turns it off, and both lead
					// to the menu.
					if(hasFlag(keyCode,49184)) {
						soundOn = true;
						this.setState((byte)3);
						PausableScreen.playSound("/sound/131.mid", -1);
					} else if(hasFlag(keyCode,65536)) {
						soundOn = false;
						this.setState((byte)3);
						PausableScreen.audio.stop();
					}
					break;
				case 3:
					this.handleMenuKey(keyCode);
					break;
				case 4:
				case 5:
					// Up and down page the text. The 65536 key returns to the menu and drops the
					// paginator, so it is rebuilt next time.
					if(hasFlag(keyCode,1028)) {
						this.dialog.scrollBack();
					} else if(hasFlag(keyCode,2304)) {
						this.dialog.scrollLine();
					} else if(hasFlag(keyCode,65536)) {
						this.setState((byte)3);
						this.dialog.reset();
						this.dialog = null;
					}
					break;
				default:
					break;
				case 14:
					this.handleGameKey(keyCode);
					break;
				case 15:
					// Cycles recordStage over 0 to 2 with wrap-around.
					if(hasFlag(keyCode,4112)) {
						this.recordStage = this.recordStage == 0?2:this.recordStage - 1;
					} else if(hasFlag(keyCode,8256)) {
						this.recordStage = this.recordStage == 2?0:this.recordStage + 1;
					} else if(hasFlag(keyCode,65536)) {
						this.setState((byte)3);
					}
					break;
				case 16:
					if(hasFlag(keyCode,2304)) {
						// Stage choice wraps over the unlocked stages only; with level 2 it goes
						// 0, 1, 0. The backward step adds level first so the result stays
						// non-negative.
						this.stage = (this.stage + 1) % SaveStore.getInstance().level;
					} else if(hasFlag(keyCode,1028)) {
						this.stage = (this.stage - 1 + SaveStore.getInstance().level) % SaveStore.getInstance().level;
					} else if(hasFlag(keyCode,49184)) {
						// Confirm plays the loading animation, which then starts the race.
						this.setState((byte)10);
					} else if(hasFlag(keyCode,65536)) {
						this.setState((byte)3);
					}
					break;
				case 18:
					if(hasFlag(keyCode,65536)) {
						this.setState((byte)3);
					} else if(hasFlag(keyCode,49184)) {
						this.setState((byte)22);
					}
					break;
				case 19:
					// After a loss, one key toggles between the two choices: choice 0 restarts the
					// race, and the other returns to the menu. After a win, any key goes to stage
					// selection with the next stage chosen, but never past the last entry of
					// stageThresholds.
					if(this.boats[0].state == 2) {
						if(hasFlag(keyCode,3332)) {
							this.choiceIndex = (this.choiceIndex + 1) % 2;
						} else if(hasFlag(keyCode,49184)) {
							this.setState((byte)(this.choiceIndex == 0?14:3));
						} else if(hasFlag(keyCode,65536)) {
							this.setState((byte)3);
						}
					} else if(keyCode != 0) {
						if(this.stage < 2)++this.stage;
						this.setState((byte)16);
					}
					break;
				case 20:
					// States 20 and 22 both exit on the 32768 key.
					if(hasFlag(keyCode,32768)) {
						exitGame();
					} else if(hasFlag(keyCode,65536)) {
						this.setState((byte)3);
					}
					break;
				case 22:
					if(hasFlag(keyCode,32768)) {
						exitGame();
					} else if(hasFlag(keyCode,65536)) {
						MainCanvas.requestQuit();
					}
			}

			this.buildTouchRegions();
		}
	}

	/**
	 * Draws the pause overlay while the screen is globally paused, otherwise the view for the
	 * current state. States without a case draw nothing.
	 */
	@Override
	public final void onPaint(Graphics graphics) {
		if(PausableScreen.paused) {
			this.drawPauseOverlay(graphics);
		} else {
			switch(this.state) {
				case 0:
					this.drawSoundMenu(graphics);
					break;
				case 3:
					this.drawMenu(graphics);
					break;
				case 4:
					this.drawIntroText(graphics);
					break;
				case 5:
					this.drawAboutText(graphics);
					break;
				default:
					break;
				case 10:
					this.drawLoadPhase(graphics);
					break;
				case 14:
					this.drawGame(graphics);
					break;
				case 15:
					this.drawRecords(graphics);
					break;
				case 16:
					this.drawStageSelect(graphics);
					break;
				case 18:
					this.drawExitConfirm(graphics);
					break;
				case 19:
					this.drawResult(graphics);
					break;
				case 20:
					this.drawMoreGames(graphics);
					break;
				case 21:
					this.drawLoading(graphics);
					break;
				case 22:
					this.drawLast(graphics);
			}
		}

	}

	@Override
	public final boolean isModal() {
		return false;
	}

	/**
	 * Selects the touched item directly: the pause-menu row in state 14, an unlocked stage in
	 * state 16, or a loss-screen choice in state 19. Returns false when it moved the selection and
	 * true otherwise.
	 */
	@Override
	public final boolean onKeyPressed(int index) {
		switch(this.state) {
			case 14:
				if(this.pauseIndex >= 0 && index < 5 && !this.dialogOpen && this.subState == 0 && this.pauseIndex != index) {
					this.pauseIndex = index;
					return false;
				}
				break;
			case 16:
				if(index < SaveStore.getInstance().level && this.stage != index) {
					this.stage = index;
					return false;
				}
				break;
			case 19:
				if(this.boats[0].state != 1 && index < 2 && index != this.choiceIndex) {
					this.choiceIndex = index;
					return false;
				}
		}

		return true;
	}

	/**
	 * Rebuilds touch regions for the current state, but only on a canvas with pointer events.
	 * Every state gets the two soft-key regions at the end.
	 */
	@Override
	public final void buildTouchRegions() {
		if(PHTMidlet.getGameCanvas().hasPointerEvents()) {
			resetTouchKey();
			switch(this.state) {
				case 3:
					addTouchRegion(1028,36,270,30,25);
					addTouchRegion(2304,169,270,30,25);
					addTouchRegion(16384,83,270,76,25);
					break;
				case 4:
				case 5:
					// States 4 and 5 fall through to case 15, so their screens also get the 4096
					// and 8192 regions.
					addTouchRegion(1024,(this.screenWidth >> 1) - 5,this.screenHeight - 30 - 1 - 10,10,10);
					addTouchRegion(2048,(this.screenWidth >> 1) - 5,this.screenHeight - 30 + 1,10,10);
				case 15:
					addTouchRegion(4096,80,15,22,22);
					addTouchRegion(8192,137,15,22,22);
					break;
				case 14:
					if(this.pauseIndex >= 0) {
						if(this.subState == 0) {
							// Five rows stacked 19px apart from y 50, all sending 16384, and only
							// while no confirmation is showing.
							for(int i = 0; i < 5; ++i) {
								addTouchRegion(16384,(this.screenWidth >> 1) - 50,50 + i * 19,111,20);
							}
						}
					} else {
						addTouchRegion(4096,27,10,20,19);
						addTouchRegion(8192,47,10,20,19);
						addTouchRegion(2048,67,10,20,19);
						addTouchRegion(1024,87,10,20,19);
					}
					break;
				case 16:
					// One region per unlocked stage, placed at that stage's x,y pair in
					// stagePositions.
					for(int i = 0; i < SaveStore.getInstance().level; ++i) {
						addTouchRegion(16384,this.stagePositions[i << 1],this.stagePositions[(i << 1) + 1],90,55);
					}
					break;
				case 19:
					if(this.boats[0].state != 1) {
						addTouchRegion(16384,85,165,87,17);
						addTouchRegion(16384,85,190,87,17);
					}
			}

			addLeftKeyRegion();
			addRightKeyRegion();
			PausableScreen.bindTouchKey();
		}
	}

	/**
	 * Counts a hit. It raises boats[0]'s speed up to 9 and adds 50 plus 10 per streak step, capped
	 * at 4 steps: 50, 60, 70, 80, then 90 from the fifth hit in a row on. Word 2 shows on the
	 * third hit in a row and word 3 on the fourth.
	 */
	public final void onHit() {
      ++this.successCount;
      if(this.boats[0].speed < 9) {
         ++this.boats[0].speed;
      }

      this.score += ((this.streak > 4?4:this.streak) * 10 + 50);
      ++this.streak;
      if(this.streak == 3) {
         this.showWord(2);
      } else if(this.streak == 4) {
         this.showWord(3);
      }
	}

	/**
	 * Counts a miss. It lowers boats[0]'s speed but not below 5, takes 80 points when the streak
	 * is 0 and 40 otherwise, keeps the score at 0 or above and resets the streak.
	 */
	public final void onMiss() {
		++this.missCount;
		if(this.boats[0].speed > 5) {
			--this.boats[0].speed;
		}

		this.score -= (this.streak == 0?80:40);
		if(this.score < 0) {
			this.score = 0;
		}

		this.streak = 0;
	}
}
