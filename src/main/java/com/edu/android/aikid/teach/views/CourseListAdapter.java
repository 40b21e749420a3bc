/*
 * Shows a list of courses in a RecyclerView, one row per CourseInfo, labelled with its level's
 * group name. setCourses copies the given list into the adapter's own list and refreshes every
 * row. Each bound row stores its position as the view tag, and the one click handler shared by all
 * rows reads that tag back to report the tap to the registered OnItemClickListener. Selected
 * levels get white text and a visible arrow; the others get red text and a hidden arrow.
 */
package com.edu.android.aikid.teach.views;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.edu.android.aikid.teach.R;
import com.edu.android.aikid.teach.entity.CourseInfo;
import com.edu.android.aikid.teach.entity.LevelInfo;

import java.util.ArrayList;
import java.util.List;

public class CourseListAdapter extends RecyclerView.Adapter implements View.OnClickListener {

  /**
   * Owned by the adapter: setCourses replaces its contents rather than the reference, so the
   * caller's list itself is not kept.
   */
  private List<CourseInfo> courses;
  private OnItemClickListener listener;

  public CourseListAdapter() {
    courses = new ArrayList<>();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createItemViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindViewHolder((CourseViewHolder) holder, position);
  }

  public CourseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
    // Inflated with no parent, so the item layout's root layout params are not applied against the
    // RecyclerView; the adapter itself is the click listener for every row.
    View view = View.inflate(parent.getContext(), R.layout.teach_course_list_item, null);
    view.setOnClickListener(this);
    return new CourseViewHolder(view);
  }

  public void bindViewHolder(CourseViewHolder holder, int position) {
    // A null entry leaves the holder untouched, so it keeps whatever text and tag it was last
    // bound with.
    if (courses.get(position) == null) {
      return;
    }
    holder.bind(courses.get(position).getLevelInfo());
    // The tag is read back in onClick to find which row was tapped.
    holder.itemView.setTag(position);
  }

  public void setCourses(List<CourseInfo> courses) {
    // A null list is ignored and the current rows stay; an empty list clears them.
    if (courses != null) {
      this.courses.clear();
      this.courses.addAll(courses);
      notifyDataSetChanged();
    }
  }

  @Override
  public int getItemCount() {
    return courses.size();
  }

  @Override
  public void onClick(View v) {
    if (listener != null) {
      // The tag is the adapter position set in bindViewHolder, so tapping the third row reports 2.
      listener.onItemClick(v, (Integer) v.getTag());
    }
  }

  public void setOnItemClickListener(OnItemClickListener listener) {
    this.listener = listener;
  }

  public interface OnItemClickListener {
    void onItemClick(View view, int position);
  }

  class CourseViewHolder extends RecyclerView.ViewHolder {

    TextView levelText;
    View arrowView;

    private CourseViewHolder(View itemView) {
      super(itemView);
      levelText = itemView.findViewById(R.id.tv_level);
      arrowView = itemView.findViewById(R.id.teach_book_arrow);
    }

    public void bind(LevelInfo level) {
      levelText.setText(level.getGroupName());
      levelText.setSelected(level.isSelect());
      if (level.isSelect()) {
        levelText.setTextColor(Color.WHITE);
        arrowView.setVisibility(View.VISIBLE);
      } else {
        levelText.setTextColor(levelText.getResources().getColor(R.color.teach_red));
        // INVISIBLE rather than GONE keeps the arrow's space, so the row's layout does not shift
        // when the selection changes.
        arrowView.setVisibility(View.INVISIBLE);
      }

    }
  }
}
