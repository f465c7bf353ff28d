/*
 * TextView subclass that adds nothing and has only the three-argument constructor.
 */
package dordevia.huidian.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AA extends TextView {
	public AA(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
