/*
 * A full-screen dialog that shows the remaining lesson count, with buttons for the trade records
 * and for recharging. The static show method builds the dialog, attaches the listener and displays
 * it; onCreate inflates the layout and wires the buttons. Every button cancels the dialog first,
 * and the two action buttons then call the listener if one is set.
 */
package com.edu.android.aikid.mine.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.edu.android.aikid.mine.R;

/**
 *  @Description： 课程余额弹框
 */
public class CourseBalanceDialog extends Dialog {

    private CourseBalanceListener listener;

    private long classCount;

    public interface CourseBalanceListener {
        void onDealRecordClick();

        void onRechargeClick();

    }

    public CourseBalanceDialog(Context context , long classCount) {
        super(context, R.style.Mine_Dialog_Fullscreen);
        // The cast requires an Activity; any other Context makes the constructor throw
        // ClassCastException.
        setOwnerActivity((Activity) context);
        this.classCount = classCount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow();
        setContentView(R.layout.mine_pay_balance_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(true);


        TextView lastClassCount = findViewById(R.id.last_class_count);
        // The count is wrapped in a coloured font tag followed by the unit text. For example, 12
        // renders "12" in colour, then "课时".
        lastClassCount.setText(Html.fromHtml("<font color='#FF5D4E'>" + classCount + "</font>课时"));
        // 交易记录
        findViewById(R.id.deal_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                if (listener != null) {
                    listener.onDealRecordClick();
                }
            }
        });

        // 充值
        findViewById(R.id.recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                if (listener != null) {
                    listener.onRechargeClick();
                }
            }
        });


        findViewById(R.id.mine_pay_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });

    }


    public static void show(Activity activity, long classCount, CourseBalanceListener listener) {
        CourseBalanceDialog dialog = new CourseBalanceDialog(activity, classCount);
        // The listener is read only when a button is clicked, so setting it before show() is
        // enough. With a null listener, the buttons just close the dialog.
        dialog.listener = listener;
        dialog.show();
    }
}
