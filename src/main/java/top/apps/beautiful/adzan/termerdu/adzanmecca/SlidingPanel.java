/*
 * A LinearLayout that reads a duration from its SlidingPanel styled attributes, falling back to
 * 300, and loads the fade animation once at construction. Its listener sets the panel GONE when an
 * animation it watches ends, and SavedState carries a visibility value through a Parcel.
 */
package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {


    private int duration = 300;
    private boolean hidden = false;
    private Animation fadeAnimation = null;


    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, AppStyles.Styleable.SlidingPanel, 0, 0);
        duration = a.getInt(0, 300);
        a.recycle();

        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
    }


    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) {
            setVisibility(View.GONE);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    };


    /**
     * The visibility int is written after the superclass state and read back in the same order;
     * changing one side without the other corrupts restored state.
     */
    static class SavedState extends BaseSavedState {
        int visibility;


        /**
         * The framework uses CREATOR to rebuild this state from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };


        private SavedState(Parcel in) {
            super(in);

            this.visibility = in.readInt();
        }


        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            out.writeInt(this.visibility);
        }
    }
}
