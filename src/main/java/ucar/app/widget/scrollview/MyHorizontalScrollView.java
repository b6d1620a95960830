/*
 * A horizontal scroll view that is itself a click listener and hands each click it receives to the
 * single item listener registered on it, so child views can use this view as their shared click
 * handler.
 */
package ucar.app.widget.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView implements View.OnClickListener
{

    /********************* Listener**************************/
    private OnItemClickListener mOnClickListener;

    public interface OnItemClickListener {
        void onClick(View v);
    }

    /*********************** init*******************/

    public MyHorizontalScrollView(Context context,
                                  AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * reg Listener
     */
    public void setOnItemClickListener(OnItemClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

    @Override
    public void onClick(View v) {
        // setOnItemClickListener must have been called before any click arrives here; with no
        // listener set this call throws a NullPointerException.
        mOnClickListener.onClick(v);
    }

}
