package com.edu.android.aikid.feedback;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The rows of the feedback list: when each was sent, what the user wrote, its picture (a tap hands
 * the picture's url to the FeedbackImageCallback) and the service's reply, or the list's extra
 * note while there is none. Pictures load only while the list is resumed: rows bound while paused
 * get theirs on resume().
 */
public class FeedbackAdapter extends BaseAdapter {
    private final Context context;
    private final FeedbackImageCallback callback;
    private final List<FeedbackItem> items = new ArrayList<>();
    /**
     * SimpleDateFormat is not thread-safe; this one is used only from getView.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    private String extra;
    private boolean paused;

    public FeedbackAdapter(Context context, FeedbackImageCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void setData(List<FeedbackItem> data, String extra) {
        items.clear();
        // Copied, so later changes to the caller's list do not show until the next setData.
        items.addAll(data);
        this.extra = extra;
        notifyDataSetChanged();
    }

    public void resume() {
        // Rebinds every row, so the pictures skipped while paused load now.
        paused = false;
        notifyDataSetChanged();
    }

    public void pause() {
        // No rebind: rows keep what they show, and only later binds skip the picture.
        paused = true;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FeedbackItem getItem(int position) {
        return items.get(position);
    }

    /** The position: the list scrolls to its end with the position after the last row. */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.feedback_item, parent, false);
        // Final for the click listener, which reads the url when the picture is tapped.
        final FeedbackItem item = getItem(position);
        ((TextView) view.findViewById(R.id.feedback_time)).setText(timeFormat.format(new Date(item.time * 1000)));
        ((TextView) view.findViewById(R.id.feedback_content)).setText(item.content);
        // A feedback with no reply shows the list's note. With neither, the reply line is hidden.
        String reply = TextUtils.isEmpty(item.reply) ? extra : item.reply;
        TextView replyView = view.findViewById(R.id.feedback_reply);
        replyView.setText(reply);
        replyView.setVisibility(TextUtils.isEmpty(reply) ? View.GONE : View.VISIBLE);
        SimpleDraweeView imageView = view.findViewById(R.id.feedback_image);
        if (TextUtils.isEmpty(item.imageUrl)) {
            imageView.setVisibility(View.GONE);
            // Cleared because a recycled view may carry an earlier row's listener.
            imageView.setOnClickListener(null);
        } else {
            imageView.setVisibility(View.VISIBLE);
            if (!paused) {
                imageView.setImageURI(item.imageUrl);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The screen's name comes from the context's class. No bitmap is passed, so
                    // the receiver works from the url.
                    callback.openImagePreview(item.imageUrl, context.getClass().getName(), null);
                }
            });
        }
        return view;
    }
}
