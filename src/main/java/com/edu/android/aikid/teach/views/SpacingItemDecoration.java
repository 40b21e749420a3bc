/*
 * Adds horizontal gaps around RecyclerView items. The first item gets its own left offset, every
 * other item another, and only the last item gets a right offset. With three items and arguments
 * (10, 4, 16) the offsets are: 10 left; 4 left; and 4 left plus 16 right. A single item gets both
 * the first-item left and the last-item right.
 */
package com.edu.android.aikid.teach.views;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
  private int firstItemLeft;
  private int lastItemRight;
  private int otherItemLeft;

  public SpacingItemDecoration(int firstItemLeft, int otherItemLeft, int lastItemRight) {
    this.firstItemLeft = firstItemLeft;
    this.otherItemLeft = otherItemLeft;
    this.lastItemRight = lastItemRight;
  }


  @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
    RecyclerView.State state) {
    int pos = parent.getChildAdapterPosition(view);

    if (pos == 0) {
      outRect.left = firstItemLeft;
    } else {
      outRect.left = otherItemLeft;
    }

    if (pos == state.getItemCount() - 1) {
      outRect.right = lastItemRight;
    }
  }
}
