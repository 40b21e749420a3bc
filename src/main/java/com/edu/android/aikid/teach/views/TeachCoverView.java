/*
 * Cover header with two modes. In one, three scenery layers move at different speeds as a
 * RecyclerView scrolls; in the other, for a valid unit number, the layers are hidden and a
 * per-unit cover image is shown. The caller attaches getScrollListener() to its RecyclerView, and
 * showUnitCover switches between the modes; the listener does nothing while the unit cover is
 * visible. onMeasure picks the cover's scale type by comparing the view's shape with 16:9.
 */
package com.edu.android.aikid.teach.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.edu.android.aikid.teach.R;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class TeachCoverView extends RelativeLayout {
    /**
     * Index unit - 1 picks the cover, so units 1 to 6 are valid.
     */
    private static final int[] coverResIds = {
            R.drawable.teach_cover_unit1,
            R.drawable.teach_cover_unit2,
            R.drawable.teach_cover_unit3,
            R.drawable.teach_cover_unit4,
            R.drawable.teach_cover_unit5,
            R.drawable.teach_cover_unit6
    };

    private View buildingView, cloudView, grassView;
    private ImageView unitCoverView;
    private RecyclerView.OnScrollListener scrollListener;

    public TeachCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.teach_view_cover, this);

        buildingView = findViewById(R.id.teach_animation_building);
        cloudView = findViewById(R.id.teach_animation_cloud);
        grassView = findViewById(R.id.teach_animation_grass);
        unitCoverView = findViewById(R.id.teach_cover_unit);

        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (unitCoverView.getVisibility() == VISIBLE) {
                    return;
                }
                // Each layer shifts against the scroll by its own factor, which gives a parallax
                // effect: for dx = 100 the building moves 7 px, the cloud 11 px and the grass 17
                // px to the left. Offsets build on getX, so the layers keep drifting with the
                // total scroll.
                buildingView.setX(buildingView.getX() - 0.07f * dx);
                cloudView.setX(cloudView.getX() - 0.11f * dx);
                grassView.setX(grassView.getX() - 0.17f * dx);
            }
        };
    }

    public boolean showUnitCover(int unit) {
        // Returns false for 0, for negatives and for units past the array, and in that case
        // restores the scenery layers.
        boolean res = unit > 0 && unit <= coverResIds.length;
        if (res) {
            buildingView.setVisibility(GONE);
            cloudView.setVisibility(GONE);
            grassView.setVisibility(GONE);
            unitCoverView.setVisibility(VISIBLE);

            // The drawable is decoded on the io scheduler and set on the main thread, so the cover
            // view is already visible but may show its previous image until onSuccess arrives.
            // Load errors are ignored.
            Single.create(new SingleOnSubscribe<Drawable>() {
                @Override
                public void subscribe(SingleEmitter<Drawable> emitter) {
                    emitter.onSuccess(getResources().getDrawable(coverResIds[unit - 1]));
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Drawable>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(Drawable drawable) {
                            unitCoverView.setImageDrawable(drawable);
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    });
        } else {
            buildingView.setVisibility(VISIBLE);
            cloudView.setVisibility(VISIBLE);
            grassView.setVisibility(VISIBLE);
            unitCoverView.setVisibility(GONE);
        }
        return res;
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Compares the width a 16:9 frame would need at this height with the actual width. Height
        // 900 needs 1600, so a width of 1440 crops the image around its center, while a width of
        // 1920 stretches it with FIT_XY.
        if ((int) (16.0f * heightSize / 9.0f) > widthSize) {
            unitCoverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            unitCoverView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }
}
