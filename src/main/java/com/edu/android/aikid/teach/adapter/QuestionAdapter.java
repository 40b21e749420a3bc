/*
 * Subclasses build each page from the shared questions list in instantiateItem. This class counts,
 * removes and matches pages, and turns ViewPager's repeated setPrimaryItem calls into one report
 * per page change.
 */
package com.edu.android.aikid.teach.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.edu.android.aikid.teach.entity.PrepareListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the practice's questions, one a page. When a page becomes the current one the listener
 * hears of it (onSelect) and is asked to load the next question ahead (onPrefetch).
 */
public abstract class QuestionAdapter extends PagerAdapter {

    public interface QuestionListener {
        void onPrefetch(int index);

        void onSelect(int index);
    }

    protected final List<PrepareListResponse.Question> questions = new ArrayList<>();
    private QuestionListener listener;
    /**
     * -1 means no page has been reported yet.
     */
    private int primary = -1;

    public void setListener(QuestionListener listener) {
        this.listener = listener;
    }

    public void setQuestions(List<PrepareListResponse.Question> list) {
        questions.clear();
        if (list != null) {
            questions.addAll(list);
        }
        // Reset so the first page of a new list is reported even at the index already current.
        primary = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page is its own key, so instantiateItem must return the view it added.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Without a listener the index is not recorded, so once a listener is set the current page
        // is reported at the next call. On the last page onPrefetch receives getCount(), one past
        // the list.
        if (position != primary && listener != null) {
            primary = position;
            listener.onSelect(position);
            listener.onPrefetch(position + 1);
        }
    }
}
