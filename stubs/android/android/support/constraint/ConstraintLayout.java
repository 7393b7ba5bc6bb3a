/*
 * Stand-in for android.support.constraint.ConstraintLayout (the constraint-layout library, which no
 * registry here serves). Not the real library: it lays out its children as a FrameLayout does and
 * reads no constraint attributes. Only what the SDK needs: a ViewGroup that layouts can inflate.
 */
package android.support.constraint;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ConstraintLayout extends FrameLayout {

    public ConstraintLayout(Context context) {
        super(context);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
