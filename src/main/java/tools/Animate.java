package tools;

import android.view.View;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;

/**
 * Scales a view from (fromX, fromY) to (toX, toY) over duration ms;
 * with hideAfter the view is gone once the animation ends.
 */
public class Animate extends ScaleAnimation {

	private final View view;
	private final boolean hideAfter;

	public Animate(float fromX, float toX, float fromY, float toY, int duration, View view, boolean hideAfter) {
		super(fromX, toX, fromY, toY);
		setDuration(duration);
		this.view = view;
		this.hideAfter = hideAfter;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (hideAfter && interpolatedTime >= 1.0f) {
			view.setVisibility(View.GONE);
		}
	}
}
