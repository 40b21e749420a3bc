/*
 * Pages textbook covers in a ViewPager, four to a page. setTextbooks first refreshes the login
 * state from the stored session key. It then builds or reuses one horizontal LinearLayout per
 * page, filled with TextbookItemView cells, and asks the pager to refresh. instantiateItem hands
 * the pager these prebuilt pages instead of creating views, and destroyItem only detaches them, so
 * the same layouts serve every refresh. Each cell shows a cover and name, hides its sign-up tip
 * for course type 1 or when logged in, and reports taps to the click listener.
 */
package com.edu.android.aikid.teach.views;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.common.utility.DisplayUtils;
import com.edu.android.aikid.teach.R;
import com.edu.android.aikid.teach.entity.TextbookInfo;
import com.edu.android.common.prefs.PreferenceStore;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class TextbookPagerAdapter extends PagerAdapter {
    /**
     * Prebuilt page layouts indexed by page number; rebuildPages adds to it as needed, and
     * getCount decides how many are shown.
     */
    private List<LinearLayout> pages = new ArrayList<>();
    private List<TextbookInfo> textbooks;
    private boolean loggedIn;

    private Context context;

    /**
     * Left margin, 10dp in pixels, placed before every cell except the first on a page.
     */
    private final int spacing;

    private OnTextbookClickListener textbookClickListener;

    public TextbookPagerAdapter(Context context) {
        this.context = context;
        this.spacing = (int) DisplayUtils.dpToPx(context, 10);

    }

    @Override
    public int getCount() {
        // Rounds up, e.g. 10 textbooks give ceil(2.5) = 3 pages, the last one half filled; a null
        // list gives 0.
        return textbooks == null ? 0 : (int) Math.ceil(textbooks.size() / 4f);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup view, int position) {
        // Needs at least position + 1 prebuilt pages, which rebuildPages creates from the same
        // list that getCount counts.
        LinearLayout layout = pages.get(position);
        view.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View)object);
    }

    private void rebuildPages() {
        if (textbooks == null || textbooks.size() == 0) return;
        for (int i = 0; i < textbooks.size(); i++) {
            // For example, textbook 6 goes to page 1, slot 2.
            int pageIndex = i / 4, itemIndex = i % 4;
            LinearLayout layout;
            if (pageIndex >= pages.size()) {
                layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                pages.add(layout);
            } else {
                layout = pages.get(pageIndex);
            }

            // Reuses the cell already at this slot from an earlier build; pages only ever receive
            // TextbookItemView children.
            TextbookItemView itemView = (TextbookItemView) layout.getChildAt(itemIndex);
            if (itemView == null) {
                itemView = new TextbookItemView(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = itemIndex == 0 ? 0 : spacing;
                layout.addView(itemView, lp);

            } else {
                itemView.setVisibility(View.VISIBLE);
            }

            itemView.bind(textbooks.get(i));

            // Hides cells after the current slot, and later iterations show them again, so only
            // slots past the last textbook on the final page stay hidden. INVISIBLE still takes
            // layout space, so a partly filled page keeps its full row width.
            for (int j = itemIndex + 1; j < layout.getChildCount(); j++) {
                View v = layout.getChildAt(j);
                v.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setTextbooks(List<TextbookInfo> textbooks) {
        // Runs before the early return, so the login state is refreshed even when the list is null
        // or unchanged.
        refreshLoginState();
        // Compared by identity: passing the same list object again does nothing, even if its
        // contents changed.
        if (textbooks == null || textbooks == this.textbooks) return;
        this.textbooks = textbooks;
        rebuildPages();
        notifyDataSetChanged();
    }

    private void refreshLoginState() {
        String sessionKey = PreferenceStore.getUserPrefs(context).getString("session_key", "");
        // An empty or missing session key counts as logged out.
        boolean newLoginState = !TextUtils.isEmpty(sessionKey);
        if (newLoginState == loggedIn) return;
        loggedIn = newLoginState;
        // Existing cells are updated only when the state flips; cells bound later read the current
        // state in bind.
        for (int i = 0; i < pages.size(); i++) {
            LinearLayout layout = pages.get(i);
            for (int j = 0; j < layout.getChildCount(); j++) {
                View v = layout.getChildAt(j);
                if (v instanceof TextbookItemView) {
                    ((TextbookItemView)v).updateTipVisibility();
                }
            }
        }
    }

    public List<TextbookInfo> getTextbooks() {
        return textbooks;
    }

    public void setOnTextbookClickListener(OnTextbookClickListener textbookClickListener) {
        this.textbookClickListener = textbookClickListener;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // 当调用 notifyDataSetChanged 时不利用viewpager的缓存机制
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    private class TextbookItemView extends LinearLayout {
        private SimpleDraweeView coverView;

        private TextView nameView;

        private TextView tipView;

        private TextbookInfo textbook;

        private TextbookItemView(Context context) {
            super(context);
            // Inflates teach_textbook_item into this view and lays it out vertically.
            inflate(context, R.layout.teach_textbook_item, this);
            setOrientation(LinearLayout.VERTICAL);

            coverView = (SimpleDraweeView) findViewById(R.id.textbook_cover);
            nameView = (TextView) findViewById(R.id.textbook_name);
            tipView = (TextView) findViewById(R.id.register_tips_tv);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A cell that has not been bound, or was bound to null, ignores taps.
                    if (textbook == null) {
                        return;
                    }
                    textbookClickListener.onTextbookClick(textbook);
                }
            });
        }

        private void bind(TextbookInfo textbook) {
            this.textbook = textbook;
            if (textbook == null) {
                return;
            }
            updateTipVisibility();
            coverView.setImageURI(Uri.parse(textbook.getCoverUrl()));
            nameView.setText(textbook.getCoverName());
        }

        private void updateTipVisibility() {
            // Course type 1 never shows the tip; other types show it only while logged out.
            if (textbook.getCourseType() == 1 || loggedIn) {
                tipView.setVisibility(View.GONE);
            } else {
                tipView.setVisibility(View.VISIBLE);
            }
        }
    }

    public interface OnTextbookClickListener {
        void onTextbookClick(TextbookInfo textbookInfo);
    }
}
