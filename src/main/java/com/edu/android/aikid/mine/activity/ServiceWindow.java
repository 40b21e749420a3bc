/*
 * Customer service popup whose copy action puts a fixed text on the clipboard and confirms it.
 */
package com.edu.android.aikid.mine.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bytedance.common.utility.n;
import com.edu.android.aikid.mine.R;
import com.edu.android.common.widget.CommonPopupWindow;

/**
 * 客服窗口
 */
public class ServiceWindow extends CommonPopupWindow {

    public ServiceWindow(Context context, String title) {
        super(context, title);
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.mine_service_window, null);
        TextView copyTextView = (TextView) view.findViewById(R.id.service_copy_tv);
        copyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clipboard service is taken from the application context, while the
                // confirmation uses the clicked view's context.
                ClipboardManager clipboardManager = (ClipboardManager) view.getContext().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText("helpdesk01");
                n.a(view.getContext(), "复制成功");
            }
        });
        return view;
    }
}
