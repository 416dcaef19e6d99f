/*
 * A GridView that, when expanded, measures itself at the full height of all its rows rather than a
 * scrolling window, so it can sit inside another scrolling container. setExpanded only stores the
 * flag, so it takes effect at the next measure pass.
 */
package com.tornelin.shamimsabz.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView
{

  boolean expanded = false;

  public ExpandableHeightGridView(Context context)
  {
    super(context);
  }

  public ExpandableHeightGridView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  public boolean isExpanded()
  {
    return expanded;
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {

    if (isExpanded())
    {
      // Calculate entire height by providing a very large height hint.
      // View.MEASURED_SIZE_MASK represents the largest height possible.
      int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
      super.onMeasure(widthMeasureSpec, expandSpec);

      ViewGroup.LayoutParams params = getLayoutParams();
      // Writing the measured height into the layout params keeps later layout passes at full
      // height; the view must already have layout params, or this line fails.
      params.height = getMeasuredHeight();
    }
    else
    {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  public void setExpanded(boolean expanded)
  {
    this.expanded = expanded;
  }

}
