package unnamed;

/**
 * Runs one deferred job on a MessagePopup after sleeping for delay milliseconds. Mode 1 lowers the
 * scroll offset by 1 every 80 ms and invalidates each time, for as long as auto-scroll stays on.
 * Mode 2 advances the selection once if scrolling is active, then resets offsets and anchor and
 * unlocks the selection. Any other mode only waits.
 */
class DelayedAction implements Runnable {
	private final MessagePopup target;
	private int mode;
	private int delay;
	
	/**
	 * Pause executing, wait a specified time.
	 * 
	 * @param time Time in milli seconds for the thread to wait. 
	 */
	private void pause(long time){
		try {
			Thread.sleep(time);
		}catch(InterruptedException ie){}

	}
	
	public DelayedAction(MessagePopup target, int mode, int delay) {
		this.target = target;
		this.mode = mode;
		this.delay = delay;
	}
	
	
	public synchronized void run() {
		pause(delay);
		
		try {
			switch( this.mode ) {
				case 1:
					while( MessagePopup.isAutoScroll(this.target) ) {
						pause(80);
						
						MessagePopup.decreaseScrollOffset(this.target,1);
						this.target.invalidate();
					}
				break;
				case 2:
					if(MessagePopup.isScrollActive(this.target)) {
						MessagePopup.advanceSelection(this.target);
						MessagePopup.updateSelection(this.target,true, MessagePopup.getSelectedIndex(this.target));
						MessagePopup.setContentOffset(this.target,0);
						MessagePopup.setScrollOffset(this.target,0);
						MessagePopup.setAnchorY(this.target,-1);
						MessagePopup.setSelectionLocked(this.target,false);
					}
			}
		} catch(OutOfMemoryError oome) {
			AppController.onOutOfMemory();
		}
	}
}
