/*
 * Shows a popup that describes one gift. The window title comes from the gift's title. The content
 * view built in createContentView fills a message, an amount followed by a unit string, and a
 * button label, all from the same gift object. Pressing the button only dismisses the popup. The
 * gift must be non-null, because the constructor reads its title first.
 */
package com.edu.android.aikid.teach.views.seekbar;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.edu.android.aikid.teach.R;
import com.edu.android.aikid.teach.entity.GiftData;
import com.edu.android.common.widget.CommonPopupWindow;

public class GiftPurchaseDialog extends CommonPopupWindow {

    private GiftData gift;

    private TextView messageView;

    private TextView numberView;

    private TextView buttonView;

    private Context context;


    public GiftPurchaseDialog(Context context, GiftData gift) {
        super(context, gift.getTitle());
        this.gift = gift;
        this.context = context;
    }

    @Override
    protected View createContentView() {
        View root = LayoutInflater.from(context).inflate(R.layout.teach_present_purchase_dialog, null);
        messageView = root.findViewById(R.id.pop_text);
        numberView = root.findViewById(R.id.pop_number);
        buttonView = root.findViewById(R.id.pop_button);
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        messageView.setText(gift.getText());
        // The number line is the amount with the unit string appended after it. The span below
        // colours only index 0 to 1, which is the first character of that text.
        SpannableStringBuilder builder = new SpannableStringBuilder(
                gift.getAmount() + context.getResources().getString(R.string.teach_present_unit));
        builder.setSpan(new ForegroundColorSpan(
                        context.getResources().getColor(R.color.teach_pop_text_price)),
                0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        numberView.setText(builder);
        buttonView.setText(gift.getButton());

        return root;
    }

}
