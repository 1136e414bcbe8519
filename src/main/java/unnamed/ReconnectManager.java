/*
 * Shows one shared full-screen status canvas while connection, login, language-list and download
 * steps run: a title with an animated throbber, wrapped body text and two soft-key labels.
 * getInstance reuses a single instance and binds it to the given controller. setMode then picks
 * the texts for a numbered mode and usually arms a one-shot timer whose length depends on that
 * mode. Results come back through the listener callbacks (setItems, setData, setState,
 * setProgress), and soft keys come through keyPressed; both stop the animation, cancel the timer
 * and steer the controller to the next page, screen or request. Callers are expected to call
 * getInstance, then setMode, and only then show the canvas.
 */
package unnamed;

import com.quabedor.Quabedor;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ReconnectManager extends GameCanvas implements ValueListener, ResultListener2 {
    /**
     * Static, so the splash is loaded once and kept across getInstance calls until clearSplash
     * drops it.
     */
    private static Image splashImage =  null;
    /**
     * Static and shared with the timeout task; a cancelled Timer cannot be scheduled again, so
     * startTimeout always builds a new one.
     */
    private static Timer timer= null;
	private static ReconnectManager instance;
	/**
	 * Static task that setTitle and setState may also run directly on the caller's thread, not
	 * only from the timer.
	 */
	private static TimerTask timeoutTask= null;
    /**
     * Base timeout in milliseconds; startTimeout multiplies it per mode, and scaleTimeout may
     * double the result.
     */
    private static final long timeoutPeriod = 60000;
    /**
     * Static screen state set by initScreen; only state 2 loads images, paints anything or reacts
     * to keys.
     */
    private static short screenState ;
    private Image[] throbberFrames;
    private int throbberIndex;
    /**
     * Thread started lazily by paint and stopped by setAnimating(false); a null value means paint
     * will start a new one.
     */
    private RefreshThread animator;
    private boolean animating;
    /**
     * Number of fallback downloads setData has started; once it passes 3, setData shows a dialog
     * instead of retrying.
     */
    public static short retryCount= 0;
    private String[] bodyLineList;
    private Font font;
    private String titleText;
    private String bodyText;
    private String leftButtonText;
    private String rightButtonText;
    private int bodyFontIndex;
    /**
     * Footer strip height, at least the font height plus 2 and grown to fit the footer background
     * image plus 4.
     */
    private int footerHeight;
    /**
     * Baseline offset inside the footer at which both soft-key labels are drawn.
     */
    private int footerBottomY;
    private int throbberHeight;
    private int throbberY;
    private int titleTextY;
    /**
     * Current mode chosen by setMode; it selects the texts, the timer length and what each soft
     * key does.
     */
    private int mode;

    public void stopAnimation() {
        setAnimating(false);
    }

    @Override
    public void setIcon(Image image) {
    }

    @Override
    public void onSizeChanged(int index) {
    }

    public void onPositionChanged(int index) {
    }

    public void onFocusChanged(int value) {
        // Only mode 15 reacts: a value of 3 shows screen 3, a value of 40 shows screen 5, and
        // everything else is ignored.
        switch (this.mode) {
            case 15:
                switch (value) {
                    case 3:
                        ReconnectManager.getController(this).showScreen(3);
                        return;
                    case 40:
                        ReconnectManager.getController(this).showScreen(5);
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    // Accessors used by the timeout task and the refresh thread.
    static int setThrobberIndexOf(ReconnectManager reconnectManager, int throbberIndex) {
        reconnectManager.throbberIndex= throbberIndex;
        return throbberIndex;
    }

    static int getThrobberIndexOf(ReconnectManager reconnectManager) {
        return reconnectManager.throbberIndex;
    }

    public int getMode() {
        return this.mode;
    }

    static AppController getController(ReconnectManager reconnectManager) {
        return reconnectManager.controller;
    }

    public void clearSplash() {
        splashImage= null;
    }

    public void cancelTimeout() {
        // Cancelling drops any task still scheduled on the timer; the field keeps the cancelled
        // timer, and startTimeout replaces it.
        if (timer != null) {
            timer.cancel();
        }
    }

    public void setAnimating(boolean animating) {
        // Stopping also clears the animator, so if animating is later set back to true, the next
        // paint starts a fresh RefreshThread.
        this.animating= animating;
        if (!animating && this.animator != null) {
            this.animator.halt();
            this.animator= null;
        }
    }

    // Doubles the timeout while the active connection is in state 2.
    public static long scaleTimeout(long timeout) {
        // Example: 120000 stays 120000 unless an active controller exists with connection state 2,
        // in which case it becomes 240000.
        return (AppController.getActive()== null || AppController.getActive().getConnectionType() != 2) ? timeout : timeout * 2;
    }

    public static ReconnectManager getInstance(AppController cont, short screen) {
        // The constructor already runs initScreen for a new instance, and the call below runs it
        // again on every request, so fonts and layout follow the current font index.
        if (instance == null) {
            instance= new ReconnectManager(cont, screen);
        }
        instance.controller= cont;
        instance.initScreen(screen);
        // The body text is cleared on every fetch, so a caller must call setMode afterwards to
        // fill it again.
        instance.bodyText= null;
        return instance;
    }

    /** The status canvas as it is (null before the first getInstance), to hand it an answer. */
    public static ReconnectManager getCurrent() {
        return instance;
    }

    private ReconnectManager(AppController cont, short screen) {
        super(cont);
        this.bodyLineList= null;
        this.leftButtonText= null;
        this.rightButtonText= null;
        this.font= null;
        this.bodyFontIndex= 0;
        this.footerHeight= 0;
        this.footerBottomY= 0;
        // Six throbber frames, filled by initScreen for screen state 2; paint cycles through them
        // using throbberIndex.
        this.throbberFrames= new Image[6];
        this.throbberIndex= 0;
        this.throbberHeight= 0;
        this.animating= true;
        this.throbberY= 0;
        this.titleTextY= 0;
        this.mode= 0;
        initScreen(screen);
    }

    private void loadBodyLines() {
        if (this.bodyText != null) {
            // Example: with a screen width of 240 the label width is 234, and text wraps at 228
            // pixels after the further 6-pixel margin.
            int labelWidth = (getScreenWidth() - 5) - 1;
            this.bodyFontIndex= Emoticons.getListFontSize();
            this.font= Emoticons.fontForSize(this.bodyFontIndex);
            this.bodyLineList= Component.wrapText(this.bodyText, this.font, labelWidth - 6, labelWidth - 6, true);
        }
    }

    public void setTitle(String text) {
        // Fires the pending timeout work at once: the timer is cancelled first, so the task cannot
        // also run from the timer thread, and then it runs on the caller's thread.
        if (this.timeoutTask != null) {
            cancelTimeout();
            this.timeoutTask.run();
        }
    }

    @Override
    public void setState(int evt) {
        switch (evt) {
            // Event 3 ends the wait and sends request 40 with string 125, with this canvas as the
            // result listener.
            case 3:
                setAnimating(false);
				
				cancelTimeout();
				
                this.controller.showDialog(40, null, AppController.getString((short) 125), this);
                return;
            default:
				// For any other event the timeout work runs immediately if a task exists;
				// otherwise nothing happens.
				System.out.println("default");
                if (this.timeoutTask != null) {
                    cancelTimeout();
                    this.timeoutTask.run();
                    return;
                }
                return;
        }
    }

    @Override
    public void setProgress(int message) {
        switch (message) {
            // Message 5 ends the wait and sends request 3 with string 123, again with this canvas
            // listening for the result.
            case 5:
                setAnimating(false);
				cancelTimeout();
				this.controller.showDialog(3, null, AppController.getString((short) 123), this);
                return;
            default:
                return;
        }
    }

    @Override
    public void setItems(Vector languages) {
        setAnimating(false);
		cancelTimeout();
        // A null vector leaves the earlier language list in place; either way the page opened
        // is 2 when connected and 1 otherwise.
        if (languages != null) {
            Emoticons.languages= languages;
        }
        if (AppController.isConnected()) {
            this.controller.openLanguageList(2);
        } else {
            this.controller.openLanguageList(1);
        }
    }

    public void setData(byte[] packetBytes) {
        // offline is true when there is no connection; it decides both where the page comes from
        // and which success path runs.
        boolean offline = AppController.isConnected() ? false : true;
		Page page= null;
		AppController.storeLanguagePack(packetBytes);
		Emoticons.applyCurrent();
		// The current page is captured before readLanguagePack runs and only when connected, because
		// only the connected success path uses it.
		if (!offline) {
			page= AppController.getCurrentPage();
		}
		AppController.readLanguagePack(packetBytes);
		// On valid data, a connected session resets the login state, retitles the captured page
		// and goes home, while an unconnected one shows the login screen.
		if (AppController.hasLanguagePack()) {
			setAnimating(false);
			cancelTimeout();
			if (!offline) {
				AppController.resetLogin();
				AppController.clearLoginState();
				page.title= AppController.getString((short) 328);
				this.controller.showHome();
				this.controller.setShown(true);
				return;
			}
			this.controller.showLoginScreen();
			return;
        }
		// With retryCount starting at 0, downloads start at counts 0 through 3; the fifth failure,
		// seen at count 4, shows dialog 14 instead.
		if (retryCount > 3) {
			this.controller.showScreen(14, false, (short) 2);
			return;
		}
		Component.startDownload(Emoticons.getFallbackUrl(), this);
		retryCount= (short) (retryCount + 1);
		// Each retry re-arms the mode's timer, so a download that never answers still ends through
		// the timeout task.
		startTimeout();
    }

    public void startTimeout() {
        // Example: mode 5 gives 300000 ms, or 600000 ms when scaleTimeout doubles it; modes 1, 3,
        // 4 and 13 give 120000 ms.
        long timeout = 0;
        cancelTimeout();
        // The old timer is cancelled and dropped first, so only one timeout is ever pending from
        // here.
        timer= null;
        switch (this.mode) {
            case 1:
            case 3:
            case 4:
            case 13:
                timeout= scaleTimeout(timeoutPeriod*2);
                break;
            case 2:
                timeout= scaleTimeout(timeoutPeriod);
                break;
            case 5:
                timeout= scaleTimeout(timeoutPeriod*5);
                break;
            case 6:
                timeout= scaleTimeout(timeoutPeriod);
                break;
            case 7:
                timeout= scaleTimeout(timeoutPeriod);
                break;
            case 8:
            case 9:
            case 10:
            case 9999:
                timeout= -1;
                break;
            case 11:
                timeout= scaleTimeout(timeoutPeriod);
                break;
            case 15:
                timeout= scaleTimeout(timeoutPeriod);
                break;
            default:
                break;
        }
        // Modes 8, 9, 10 and 9999 set -1, and unlisted modes such as 12, 14, 16 and 17 keep 0, so
        // neither kind arms a timer.
        if (timeout > 0) {
            timer= new Timer();
            // The new task replaces the shared static field, so setTitle and setState will run
            // this task.
            this.timeoutTask= new StateTask(this, null);
            timer.schedule(this.timeoutTask, timeout);
        }
    }

    private void initScreen(short screenToLoad) {
        screenState= screenToLoad;
        // The font is prepared for the current index before it is fetched, so getFont returns a
        // font ready for measuring.
        this.font= Emoticons.fontForSize(Emoticons.getListFontSize());
        this.bodyFontIndex= Emoticons.getListFontSize();
        this.font= Emoticons.fontForSize(this.bodyFontIndex);
        this.footerHeight= this.font.getHeight() + 2;
        Image buttonBg = Emoticons.loadIcon("notificationmessage");
        int bgHeight = 0;
		if (buttonBg != null) {
			bgHeight= buttonBg.getHeight();
			// Example: a font height of 12 gives a footer of 14; a background image 16 high raises
			// it to 20.
			if (bgHeight + 4 > this.footerHeight) {
				this.footerHeight= bgHeight + 4;
			}
        }
        this.footerBottomY= Emoticons.baselineOf(this.font);
        // Continuing the example, when the footer was sized by the image the baseline moves down
        // by (20 - 12) / 2 = 4 to centre the text.
        if (bgHeight > 0 && this.footerHeight == bgHeight + 4) {
            this.footerBottomY+= (this.footerHeight - this.font.getHeight()) / 2;
        } 
		switch (screenState) {
            case 2:
                try {
                    if (this.throbberFrames != null) {
                        this.throbberFrames[0]= Emoticons.loadIcon("throbber-1");
                        this.throbberFrames[1]= Emoticons.loadIcon("throbber-2");
                        this.throbberFrames[2]= Emoticons.loadIcon("throbber-3");
                        this.throbberFrames[3]= Emoticons.loadIcon("throbber-4");
                        this.throbberFrames[4]= Emoticons.loadIcon("throbber-5");
                        this.throbberFrames[5]= Emoticons.loadIcon("throbber-6");
                    }
                    // The title and throbber are centred vertically against each other: with a
                    // font height of 14 and a throbber 10 high, the throbber moves down to y 4 and
                    // the title stays at y 2.
                    if (this.throbberFrames != null && this.throbberFrames[0] != null) {
                        this.throbberHeight= this.throbberFrames[0].getHeight();
                        this.titleTextY= 2;
                        this.throbberY= 2;
                        if (this.font.getHeight() > this.throbberHeight) {
                            this.throbberY= this.titleTextY + ((this.font.getHeight() - this.throbberHeight) / 2);
                        } else {
                            this.titleTextY= this.throbberY + ((this.throbberHeight - this.font.getHeight()) / 2);
                        }
                    }
                } catch (Exception e) {
                }
                
                try {
                    // Loaded only when absent, so the splash is read once however often initScreen
                    // runs.
                    if (splashImage ==  null) {
                        splashImage= Emoticons.loadIcon("splash");
                    }
                } catch (Exception e2) {
                }
                return;
            default:
                return;
        }
    }

    @Override // javax.microedition.lcdui.Canvas
    public void paint(Graphics g) {
        // Only screen state 2 draws; other states leave the canvas untouched.
        switch (screenState) {
            case 2:
                this.bodyFontIndex= Emoticons.getListFontSize();
                this.font= Emoticons.fontForSize(this.bodyFontIndex);
                if (GameCanvas.needsRedraw && isShown()) {
                    GameCanvas.needsRedraw = false;
                }
                // The animator is created lazily here, so its thread starts with the first paint
                // while animating is true.
                if (this.animating && this.animator == null) {
                    this.animator= new RefreshThread(this);
                    this.animator.start();
                }
                g.setColor(16737792);
                g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
                if (splashImage != null) {
                    // The splash is centred on the display.
                    g.drawImage(splashImage, this.controller.getScreenWidth() / 2, this.controller.getScreenHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                }
				if (this.titleText != null) {
					// Without a drawn throbber, the title is cut to the display width and centred.
					String truncated= Component.truncate(this.font, this.controller.getScreenWidth(), this.titleText);
					int x= this.font.stringWidth(truncated);
					if (this.throbberFrames[this.throbberIndex] != null && this.animating) {
						// With a throbber, the title is cut to leave room for the frame width plus
						// 6; the centring uses iconSlotWidth as the icon slot, and the text starts
						// iconSlotWidth + 1 pixels after the icon.
						truncated= Component.truncate(this.font, (this.controller.getScreenWidth() - this.throbberFrames[this.throbberIndex].getWidth()) - 6, this.titleText);
						x= (this.controller.getScreenWidth() - (Emoticons.iconSlotWidth + (this.font.stringWidth(truncated) + 1))) / 2;
						g.drawImage(this.throbberFrames[this.throbberIndex], x, this.throbberY, Graphics.TOP | Graphics.LEFT);
						x+= Emoticons.iconSlotWidth + 1;
					} else {
						x= (this.controller.getScreenWidth() - x) / 2;
					}
					g.setColor(16777215);
					g.setFont(this.font);
					g.drawString(truncated, x, this.titleTextY, Graphics.TOP | Graphics.LEFT);
				}
                if (this.bodyText != null && this.bodyLineList != null) {
					int startIndex= 0;
					// The lines are wrapped again on every paint with the current font, so a
					// change of font index takes effect on the next repaint.
					loadBodyLines();
					int availableHeight= this.controller.getScreenHeight() - this.footerHeight;
					int centerX= this.controller.getScreenWidth() / 2;
					int lineHeight= this.font.getHeight();
					// Example: display height 320, footer 20, line height 15 gives a start y of
					// 197 and a limit of 300; lines go at 197 through 272, and the line at 272 is
					// the last one, ending in an ellipsis if more lines follow.
					int textY= ((this.controller.getScreenHeight() / 3) * 2) - lineHeight;
					while (startIndex < this.bodyLineList.length) {
						String lineText= this.bodyLineList[startIndex];
						// Last line that fits above the footer: end with an ellipsis and stop.
						if (textY + (lineHeight * 2) >= availableHeight) {
							if (startIndex < this.bodyLineList.length - 1) {
								lineText= Component.truncate(this.font, this.controller.getScreenWidth() - 4, this.bodyLineList[startIndex] + "...");
							}
							// Jumping the index to the end makes this the last line drawn.
							startIndex= this.bodyLineList.length;
						}
						g.drawString(lineText, centerX, textY, Graphics.TOP | Graphics.HCENTER);
						textY+= lineHeight;
						startIndex++;
					}
				}
                if (this.leftButtonText != null) {
                    g.setColor(16777215);
                    // The left-key label is drawn against the right edge, inside the footer strip.
                    g.drawString(this.leftButtonText, this.controller.getScreenWidth() - 3, (this.controller.getScreenHeight() - this.footerHeight) + this.footerBottomY + 1, Graphics.BASELINE | Graphics.RIGHT);
                }
                if (this.rightButtonText != null) {
                    g.setColor(16777215);
                    // The right-key label is drawn against the left edge.
                    g.drawString(this.rightButtonText, 3, (this.controller.getScreenHeight() - this.footerHeight) + this.footerBottomY + 1, Graphics.BASELINE | Graphics.LEFT);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override // javax.microedition.lcdui.Canvas
    public void keyPressed(int keyCode) {
        int evt;
        try {
            // getGameAction throws IllegalArgumentException for a key code that is not valid,
            // which is mapped to 0 here.
            evt= getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            evt= 0;
        }
        short state= screenState;
        // A key counts as the left soft key when it is the configured left key, or when it is not
        // bound in the controller and BaseScreen classifies it as a left soft key.
        if (keyCode == BaseScreen.leftKey || (!this.controller.isKeyBound(keyCode) && BaseScreen.isSoftKey(keyCode, evt, true))) {
            switch (screenState) {
                case 2:
                    switch (this.mode) {
                        case 12:
                            this.controller.showScreen(11, true, (short) 2);
                            return;
                        case 9999:
                            // The thread is stopped, and animating is then set back to true with
                            // frame 0, so the next paint starts a fresh throbber.
                            setAnimating(false);
                            this.animating= true;
                            this.throbberIndex= 0;
                            this.controller.showScreen(2, true, (short) 2);
                            this.controller.refreshDisplay();
                            return;
                        default:
                            return;
                    }
                default:
                    return;
            }
        } else if (keyCode == BaseScreen.rightKey || (!this.controller.isKeyBound(keyCode) && BaseScreen.isSoftKey(keyCode, evt, false))) {
            switch (screenState) {
                case 2:
                    switch (this.mode) {
                        case 1:
                        case 3:
                        case 4:
                        case 5:
                            setAnimating(false);
							cancelTimeout();
							AppController.resetSession();
							this.controller.showScreen(3);
                            return;
                        case 2:
                        case 9999:
                            // Modes 2 and 9999 only leave the active room and exit; the animation and the
                            // timer keep running.
                            Quabedor.leaveRoomAndExit();
                            return;
                        case 6:
                            setAnimating(false);
							cancelTimeout();
							Component.resetState();
							Component.setResultListener(null);
							this.controller.showScreen(3);
                            return;
                        case 8:
                        case 9:
                            setAnimating(false);
							cancelTimeout();
							this.animating= true;
							this.throbberIndex= 0;
							this.controller.showScreen(3);
                            return;
                        case 10:
                            setAnimating(false);
							cancelTimeout();
							this.animating= true;
							this.throbberIndex= 0;
							this.controller.showScreen(2);
                            return;
                        case 11:
                        case 12:
                            setAnimating(false);
							cancelTimeout();
							Component.resetState();
							Component.setResultListener(null);
							// Cancelling in modes 11 and 12 resumes the handlers when offline, and
							// opens screen 27 when connected.
							if (!AppController.isConnected()) {
								Quabedor.leaveRoomAndExit();
								return;
							} else {
								this.controller.openScreen(27);
								return;
							}
                        case 13:
                        case 14:
                            setAnimating(false);
							cancelTimeout();
							Component.resetState();
							Component.setResultListener(null);
							if (AppController.isConnected()) {
								this.controller.openLanguageList(2);
								return;
							} else {
								this.controller.openLanguageList(1);
								return;
							}
                        case 15:
                        case 16:
                            setAnimating(false);
							cancelTimeout();
							Component.resetState();
							Component.setResultListener(null);
							this.controller.showScreen(3);
                            return;
                        default:
                            return;
                    }
                default:
                    return;
            }
        }
    }

    public void setMode(int mode) {
        // Each mode sets its own texts; modes 3, 4 and 5 keep the earlier body text when there is
        // no record, and modes 9, 10 and 16 leave the timer as it is.
        this.mode= mode;
        switch (mode) {
            case 1:
                this.titleText= AppController.getString((short) 763);
                this.bodyText= null;
				Vector records= AppController.getRecords();
                // The body text shows the label of the first record, if any.
                if (records != null && records.size() > 0) {
                    this.bodyText= ((Record) records.firstElement()).label;
                }
                this.rightButtonText= null;
                this.leftButtonText= AppController.getString((short) 14);
                startTimeout();
                break;
            case 2:
                this.titleText= AppController.getString((short) 403);
                this.bodyText= null;
                Vector records2= AppController.getRecords();
                if (records2 != null && records2.size() > 0) {
                    this.bodyText= ((Record) records2.firstElement()).label;
                }
                this.rightButtonText= null;
                this.leftButtonText= AppController.getString((short) 14);
                startTimeout();
                break;
            case 3:
                this.titleText= AppController.getString((short) 770);
                Vector records4= AppController.getRecords();
                if (records4 != null && records4.size() > 0) {
                    this.bodyText= ((Record) records4.firstElement()).label;
                }
                this.rightButtonText= null;
                this.leftButtonText= AppController.getString((short) 14);
                startTimeout();
                break;
            case 4:
                this.titleText= AppController.getString((short) 775);
                Vector records5= AppController.getRecords();
                if (records5 != null && records5.size() > 0) {
                    this.bodyText= ((Record) records5.firstElement()).label;
                }
                this.rightButtonText= null;
                this.leftButtonText= AppController.getString((short) 14);
                startTimeout();
                break;
            case 5:
                this.titleText= AppController.getString((short) 762);
                Vector records6= AppController.getRecords();
                if (records6 != null && records6.size() > 0) {
                    this.bodyText= ((Record) records6.firstElement()).label;
                }
                this.rightButtonText= null;
                this.leftButtonText= AppController.getString((short) 14);
                startTimeout();
                break;
			case 6:
                this.titleText= AppController.getString((short) 372);
                this.rightButtonText= null;
                this.leftButtonText= AppController.getString((short) 14);
                startTimeout();
                break;
            case 7:
                this.titleText= AppController.getString((short) 416);
                this.rightButtonText= null;
                this.leftButtonText= null;
                startTimeout();
                break;
			case 8:
                this.titleText= AppController.getString((short) 135);
                this.bodyText= AppController.getString((short) 126);
                // Mode 8 freezes the throbber and cancels any timer, because it waits only for the
                // user.
                setAnimating(false);
                this.leftButtonText= AppController.getString((short) 6);
				cancelTimeout();
            	break;
			case 9:
			case 10:
                this.titleText= AppController.getString((short) 135);
				this.bodyText= AppController.getString((short) 409);
				this.leftButtonText= AppController.getString((short) 6);
                break;
			case 11:
				// Attaches this canvas to Component before the texts are chosen; the offline texts
				// are literals, not strings looked up through AppController.
				Component.fetchLanguages(this);
				if (AppController.isConnected()) {
					this.leftButtonText= AppController.getString((short) 14);
					this.titleText= AppController.getString((short) 395);
					Vector records3= AppController.getRecords();
					if (records3 != null && records3.size() > 0) {
						this.bodyText= ((Record) records3.firstElement()).label;
					}
				} else {
					this.leftButtonText= "Cancel";
					this.titleText= "Retrieving available languages...";
				}
				this.rightButtonText= null;
                startTimeout();
				break;
			case 12:
				if (!AppController.isConnected()) {
					this.titleText= "Connection failed!";
					this.bodyText =  "Connection attempt to the Quabedor server timed out. Please try again.";
					this.rightButtonText= "Retry";
					this.leftButtonText= "Exit";
				}
				else{
					this.titleText= AppController.getString((short) 135);
					this.bodyText= AppController.getString((short) 409);
					this.rightButtonText= AppController.getString((short) 69);
					this.leftButtonText= AppController.getString((short) 6);
				}
                break;
			case 13:
				// The language download starts before the texts are set, with this canvas as its
				// listener.
				Component.startDownload(Emoticons.getLanguageUrl(), this);
				if (AppController.isConnected()) {
					this.titleText= AppController.getString((short) 865);
					this.leftButtonText= AppController.getString((short) 14);
				} else {
					this.titleText= "Downloading Language...";
					this.leftButtonText= "Cancel";
				}
				this.rightButtonText= null;
                startTimeout();
				break;
			case 14:
				if (AppController.isConnected()) {
					this.titleText= AppController.getString((short) 135);
					this.bodyText= AppController.getString((short) 409);
					this.leftButtonText= AppController.getString((short) 6);
				} else {
					this.titleText= "Connection failed!";
					this.bodyText =  "Connection attempt to the Quabedor server timed out. Please try again.";
					this.leftButtonText= "Back";
				}
				this.rightButtonText= null;
                break;
            case 15:
                this.titleText= AppController.getString((short) 763);
                this.bodyText= AppController.getString((short) 254);
                this.rightButtonText= null;
                this.leftButtonText= AppController.getString((short) 14);
                startTimeout();
                break;
            case 16:
                this.titleText= AppController.getString((short) 135);
                this.bodyText= AppController.getString((short) 409);
                this.leftButtonText= AppController.getString((short) 6);
                break;
			case 17:
				this.rightButtonText= null;
				this.leftButtonText= null;
				break;
            case 9999:
                this.titleText= AppController.getString((short) 135);
                this.bodyText= AppController.getString((short) 136);
                setAnimating(false);
                this.rightButtonText= AppController.getString((short) 69);
                this.leftButtonText= AppController.getString((short) 38);
                cancelTimeout();
                break;
            default:
                break;
        }
        // The new body text is wrapped once here; paint wraps it again on every frame.
        loadBodyLines();
    }
    /** Draws the next throbber frame; the refresh thread calls it. */
    public void refreshAnimation() {
        repaint();
    }
}
