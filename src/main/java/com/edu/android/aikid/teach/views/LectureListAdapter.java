/*
 * Shows lecture cards in a RecyclerView, each with unit and title, lecture name, teacher avatar,
 * three progress marks (prepare, teach, practice) and one action button. The adapter keeps its own
 * copy of the LectureListInfo list; setLectures and clearLectures replace or empty it and refresh
 * the whole list. Each LectureViewHolder gets both listeners when it is created and keeps the item
 * and position from its last bind, which its click handlers read. A card tap reports that
 * position; a button tap reports the lecture's next status together with the item.
 */
package com.edu.android.aikid.teach.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.edu.android.aikid.teach.R;
import com.edu.android.aikid.teach.entity.LectureInfo;
import com.edu.android.aikid.teach.entity.LectureListInfo;
import com.edu.android.aikid.teach.entity.LectureStatus;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class LectureListAdapter extends RecyclerView.Adapter<LectureListAdapter.LectureViewHolder> {

    /**
     * Used to inflate each card's layout in onCreateViewHolder.
     */
    private Context context;

    /**
     * Receives action button taps; handed to each holder when it is created.
     */
    private OnLectureActionListener actionCallback;

    /**
     * Receives card taps. Each holder captures the value current at its creation, so holders made
     * before setOnItemClickListener keep the earlier value, which is null if none was set.
     */
    private OnItemClickListener actionListener;

    public interface OnLectureActionListener {
        void onLectureAction(@LectureStatus.Status int action, LectureListInfo info);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Adapter-owned copy of the items; starts empty, so getItemCount is 0 before any data arrives.
     */
    private List<LectureListInfo> lectures = new ArrayList<>();

    public LectureListAdapter(Context context, OnLectureActionListener actionCallback) {
        this.context = context;
        this.actionCallback = actionCallback;
    }

    /**
     * Does nothing when the list is already empty, so no refresh is sent for an unchanged list.
     */
    public void clearLectures() {
        if (lectures != null && lectures.size() > 0) {
            lectures.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * A null argument is ignored and the current items stay. Otherwise the items are copied into
     * the adapter's own list, so later changes to the caller's list do not show until setLectures
     * is called again.
     */
    public void setLectures(List<LectureListInfo> lectures) {
        if (lectures != null) {
            this.lectures.clear();
            this.lectures.addAll(lectures);
            notifyDataSetChanged();
        }
    }

    @Override
    public LectureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.teach_list_item, null);
        LectureViewHolder holder = new LectureViewHolder(view, actionCallback, actionListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(LectureViewHolder holder, int position) {
        // A null entry is skipped, so that holder is not rebound and keeps whatever it showed
        // before.
        LectureListInfo lectureListInfo = lectures.get(position);
        if (lectureListInfo == null) {
            return;
        }
        holder.bind(lectureListInfo, position);
    }

    @Override
    public int getItemCount() {
        return lectures.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.actionListener = listener;
    }


    /**
     * Caches the card's child views and remembers the item and position of its latest bind for the
     * two click handlers.
     */
    protected static class LectureViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatarView;

        TextView titleView;

        TextView lectureNameView;

        TextView prepareProgressView;

        TextView teachProgressView;

        TextView practiceProgressView;

        TextView actionButton;

        /**
         * Set by bind and read by the click handlers, so a tap always reports the item and
         * position of the latest bind.
         */
        private LectureListInfo lectureInfo;
        private int position;

        public LectureViewHolder(View view, final OnLectureActionListener actionCallback, final OnItemClickListener listener) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
            avatarView = (SimpleDraweeView) view.findViewById(R.id.avatar);
            titleView = (TextView) view.findViewById(R.id.title);
            lectureNameView = (TextView) view.findViewById(R.id.lecture_name);
            prepareProgressView = (TextView) view.findViewById(R.id.lesson_progress_point_prepare);
            teachProgressView = (TextView) view.findViewById(R.id.lesson_progress_point_teach);
            practiceProgressView = (TextView) view.findViewById(R.id.lesson_progress_point_practice);
            actionButton = (TextView) view.findViewById(R.id.lesson_button);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The status is read at tap time, not at bind time. Nothing is sent when the
                    // status or the callback is null.
                    LectureStatus lectureStatus = lectureInfo.getLectureInfo().getLectureStatus();
                    if (lectureStatus != null && actionCallback != null) {
                        // Sends getNextStatus, the same value bind uses to pick the button label,
                        // so the action sent matches what the button shows.
                        actionCallback.onLectureAction(lectureStatus.getNextStatus(), lectureInfo);
                    }
                }
            });
        }

        public void bind(LectureListInfo lectureInfo, int position) {
            this.lectureInfo = lectureInfo;
            this.position = position;
            LectureInfo info = lectureInfo.getLectureInfo();
            // Unit title and lecture title joined by one space.
            titleView.setText(String.format("%s %s", info.getUnitTitle(), info.getTitle()));
            lectureNameView.setText(info.getLectureName());
            avatarView.setImageURI(lectureInfo.getTeacherInfo().getAvatarUrl());
            LectureStatus lectureStatus = info.getLectureStatus();
            if (lectureStatus != null) {
                int enableColor = itemView.getResources().getColor(R.color.teach_progress_text_enable);
                int disableColor = itemView.getResources().getColor(R.color.teach_progress_text_unable);
                // Each mark takes its colour, and below its icon, from its own done flag, so e.g.
                // prepare done and teach not done gives an enabled prepare mark and a disabled
                // teach mark.
                prepareProgressView.setTextColor(lectureStatus.isPrepareDone() ? enableColor : disableColor);
                teachProgressView.setTextColor(lectureStatus.isTeachDone() ? enableColor : disableColor);
                practiceProgressView.setTextColor(lectureStatus.isPracticeDone() ? enableColor : disableColor);
                prepareProgressView.setCompoundDrawablesWithIntrinsicBounds(0, lectureStatus.isPrepareDone() ? R.drawable.teach_lesson_status_icon_finish : R.drawable.teach_lesson_status_icon_unfinished, 0, 0);
                teachProgressView.setCompoundDrawablesWithIntrinsicBounds(0, lectureStatus.isTeachDone() ? R.drawable.teach_lesson_status_icon_finish : R.drawable.teach_lesson_status_icon_unfinished, 0, 0);
                practiceProgressView.setCompoundDrawablesWithIntrinsicBounds(0, lectureStatus.isPracticeDone() ? R.drawable.teach_lesson_status_icon_finish : R.drawable.teach_lesson_status_icon_unfinished, 0, 0);
                // Teach, prepare and practice share the red background and differ only in label;
                // the report status gets the end label on a green background.
                switch (lectureStatus.getNextStatus()) {
                    case LectureStatus.STATUS_TEACH:
                        actionButton.setText(R.string.teach_status_teach);
                        actionButton.setBackgroundResource(R.drawable.teach_lesson_button_red_bg);
                        break;
                    case LectureStatus.STATUS_PREPARE:
                        actionButton.setText(R.string.teach_status_prepare);
                        actionButton.setBackgroundResource(R.drawable.teach_lesson_button_red_bg);
                        break;
                    case LectureStatus.STATUS_PRACTICE:
                        actionButton.setText(R.string.teach_status_practice);
                        actionButton.setBackgroundResource(R.drawable.teach_lesson_button_red_bg);
                        break;
                    case LectureStatus.STATUS_REPORT:
                        actionButton.setText(R.string.teach_status_end);
                        actionButton.setBackgroundResource(R.drawable.teach_lesson_button_green_bg);
                        break;
                }
            }

            // Content descriptions carry the adapter position, e.g. position 2 gives
            // teach_lecture_card_2 and teacher_avatar_2.
            itemView.setContentDescription("teach_lecture_card_" + position);
            avatarView.setContentDescription("teacher_avatar_" + position);
        }
    }
}
