/*
 * Stand-in for the PolygonImageView library (no registry serves it): shows its picture as a plain
 * ImageView, without the polygon clip.
 */
package net.grobas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PolygonImageView extends ImageView {

	public PolygonImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
