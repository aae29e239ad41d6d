/*
 * Animates the progress view off the UI thread: each pass, 50 ms apart, moves currentPercent and
 * pointerAngle toward their targets by a growing step and sends message 0 to the view's handler.
 */
package com.ixvono.free.views;

class ProgressAnimThread extends Thread {

	final ProgressView view;

	private float step = 4.0f;

	ProgressAnimThread(ProgressView motionView) {
		super();
		view = motionView;
	}

	@Override
	public void run() {
		step = 1.0f;
		// Stops once both values reach their targets or animationThread is cleared; the step
		// passed to moveTowards goes 1.5, 2.0, 2.5 and so on.
		while (view.animationThread != null) {
			step += 0.5f;
			view.currentPercent = view.moveTowards(view.currentPercent,
					view.targetPercent, step);
			view.pointerAngle = view.moveTowards(view.pointerAngle,
					view.secondTargetPercent, step);
			view.handler.sendEmptyMessage(0);
			if (view.currentPercent == view.targetPercent
					&& view.pointerAngle == view.secondTargetPercent) {
				view.animationThread = null;
				break;
			}

			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {

			}
		}
	}
}
