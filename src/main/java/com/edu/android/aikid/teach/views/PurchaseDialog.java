/*
 * Pop-up that shows the user's balance and an item's price, with one button whose label and action
 * depend on whether the balance covers the price. The constructor stores price and balance,
 * createContentView inflates the layout and fills it from them, and the button reports through
 * PurchaseDialogListener before dismissing. setListener has to be called before the button is
 * tapped; with no listener a tap does nothing and the dialog stays open.
 */
package com.edu.android.aikid.teach.views;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.edu.android.aikid.teach.R;
import com.edu.android.common.widget.CommonPopupWindow;

public class PurchaseDialog extends CommonPopupWindow {
    private String title;
    private TextView balanceText;
    private TextView priceText;
    private TextView actionButton;
    private int price;
    private int balance;
    private PurchaseDialogListener listener;

    public PurchaseDialog(Context context, String title, int price, int balance) {
        super(context, title);
        // When context is null the fields keep their defaults: price and balance 0, title null.
        if (context == null) {
            return;
        }
        this.price = price;
        this.balance = balance;
        this.title = title;
    }

    public void setListener(PurchaseDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected View createContentView() {

        View thisView = LayoutInflater.from(context).inflate(R.layout.teach_present_purchase_dialog, null);
        this.balanceText = thisView.findViewById(R.id.pop_text);
        this.priceText = thisView.findViewById(R.id.pop_number);
        this.actionButton = thisView.findViewById(R.id.pop_button);
        balanceText.setText(String.format(context.getResources().getString(R.string.teach_balance_string), balance));

        String price1 = String.format(context.getResources().getString(R.string.teach_price_string), price);
        SpannableStringBuilder builder = new SpannableStringBuilder(price1);
        ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.teach_pop_text_price));
        // Colors only the single character at index 2 of the formatted price text (start 2
        // inclusive, end 3 exclusive), so the formatted string needs at least three characters or
        // setSpan throws.
        builder.setSpan(span, 2, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        priceText.setText(builder);

        // Equal amounts count as affordable: balance 10 and price 10 show the pay label.
        if (balance >= price) {
            actionButton.setText(context.getResources().getString(R.string.teach_pay));
        } else {
            actionButton.setText(context.getResources().getString(R.string.teach_recharge));
        }

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Repeats the same comparison as the label, so the callback matches the text
                    // the user saw.
                    if (balance >= price) {
                        listener.onPay();
                    } else {
                        listener.onRecharge();
                    }
                    // Dismissal happens only inside the listener check.
                    dismiss();
                }
            }
        });
        return thisView;
    }

    public interface PurchaseDialogListener {
        void onPay();
        void onRecharge();
    }
}
