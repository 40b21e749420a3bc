package com.edu.android.aikid.teach.adapter;

import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The question pages as the practice shows them: the question's picture, filling the page.
 */
public class DefaultQuestionAdapter extends QuestionAdapter {

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SimpleDraweeView picture = new SimpleDraweeView(container.getContext());
        picture.setImageURI(questions.get(position).getImageUrl());
        // The view is both added and returned, so isViewFromObject matches it and destroyItem can
        // remove it.
        container.addView(picture, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return picture;
    }
}
