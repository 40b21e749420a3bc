/*
 * Shows one image full screen. startPreview puts the path in the "pic" extra, and interceptCreate
 * reads it back and points the drawee view at a Fresco request built from that path.
 */
package com.edu.android.aikid.feedback.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.edu.android.aikid.feedback.R;
import com.edu.android.common.activity.BaseActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * 图片预览页
 */

public class SingleImagePreviewActivity extends BaseActivity {

    private SimpleDraweeView imageView;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_single_image_preview);
        imageView = findViewById(R.id.image);
    }

    /**
     * Relies on imageView having been assigned by initViews. An empty or missing "pic" extra
     * leaves the view without an image.
     */
    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            String path = intent.getStringExtra("pic");
            // Decoding is capped at 1080 by 1920 pixels through ResizeOptions, so a large photo is
            // not decoded at full size.
            if(!TextUtils.isEmpty(path)){
                //限制显示大小
                final ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(path))
                        .setResizeOptions(new ResizeOptions(1080, 1920))
                        .build();
                // Passing the current controller as the old one lets Fresco reuse it, and animated
                // images start playing on their own.
                PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest)
                        .setOldController(imageView.getController())
                        .setAutoPlayAnimations(true)
                        .build();
                // setImageURI(path) after this would build another controller without the resize
                imageView.setController(controller);
            }
        }
        return false;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }

    public static void startPreview(Context context, String path){
        Intent intent = new Intent(context, SingleImagePreviewActivity.class);
        intent.putExtra("pic", path);
        context.startActivity(intent);
    }
}
