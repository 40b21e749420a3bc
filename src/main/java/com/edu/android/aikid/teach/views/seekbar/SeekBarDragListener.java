/*
 * Callbacks for seek-bar progress while a drag moves and once when it ends.
 */
package com.edu.android.aikid.teach.views.seekbar;

public interface SeekBarDragListener {
    void onSeekBarDrag(float progress);
    void onSeekBarDragEnd(float progress);
}
