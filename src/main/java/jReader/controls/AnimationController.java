/*
 * Names the four directions a flip gesture and its finishing animation can take.
 */
package jReader.controls;

/**
 * Directions of a flip gesture and of the animation that finishes it.
 */
public class AnimationController {

	public enum animateAction {
		HORISONTAL_LEFT, HORISONTAL_RIGHT, VERTICAL_TOP, VERTICAL_BOTTOM
	}
}
