/*
 * Builds an app bar in code: a back button on the left, a title to its right, and a right-hand
 * horizontal container whose first entry is rightText, all styled from XML attributes read before
 * any view is created. Clicks on the back button, the title (when title clicking is enabled) and
 * rightText go to this view's onClick, which routes them to a TitleBarListener by comparing the
 * clicked view. After construction, callers can replace the back and title click handlers, add
 * more text views to the right container, and change texts, drawables, enabled states and
 * visibility. A one-pixel bottom divider is added only below Lollipop, and only when enabled.
 */
package com.edu.android.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.common.utility.n;
import com.edu.android.aikid.R;
import com.edu.android.common.app.AppContext;
import com.edu.android.common.utils.ResourceUtils;
import com.edu.android.util.VersionUtils;

/*
 * Class of common app bar (or titlebar)
 */
public class CommonTitleBar extends RelativeLayout implements View.OnClickListener {

  @IdRes private static final int backId = R.id.back;
  @IdRes private static final int titleId = R.id.title;
  @IdRes private static final int rightTextId = R.id.right_text;

  @IdRes private static final int dividerId = R.id.titleDividerBottom;

  /**
   * These shared pixel sizes are computed once, when the class loads, from the application context
   * rather than from the context passed to each bar.
   */
  public static final int horizontalPadding;
  public static final int textPadding;
  public static final int rightTextMargin;

  private boolean showBottomDivider;
  private int bottomDividerColor;

  private boolean showBackButton;
  private int backDrawable;
  private boolean titleClickable;
  private int rightTextRes;
  private int rightTextDrawable;
  private int titleRes;
  private int backgroundColor;
  private int titleMaxLength;
  private int titleMaxWidth;
  private int backgroundElevation;
  private int rightTextFlip;

  private TextView titleView;
  private TextView backButton;
  private LinearLayout rightContainer;

  private TextView rightText;


  private Context context;

  private TitleBarListener listener;

  static {
    horizontalPadding = AppContext.getInstance().getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
    textPadding = (int) n.a(AppContext.getInstance(), 12.0F);
    // The margin plus rightText's own textPadding adds up to horizontalPadding. For example, a
    // horizontalPadding of 16px and a textPadding of 12px give a 4px margin. A horizontalPadding
    // smaller than textPadding is clamped to 0 rather than going negative.
    rightTextMargin = Math.max(horizontalPadding - textPadding, 0);
  }

  public CommonTitleBar(Context context) {
    this(context, null);
  }

  public CommonTitleBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CommonTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    // Attributes must be read first, because initViews and the add methods take every size,
    // resource id and flag from the fields that readAttributes fills.
    readAttributes(context, attrs);
    initViews();
  }

  /**
   * The title's layout rule refers to the back button's id, and the back button's visibility is
   * applied only after all views exist.
   */
  private void initViews() {
    setBackgroundResource(backgroundColor);
    addBackButton();
    addTitleView();
    addRightText();

    addBottomDivider();

    // show or hide the back button
    n.a(backButton, showBackButton ? View.VISIBLE : View.GONE);
  }

  private void addBottomDivider() {
    // The divider exists only when showBottomDivider is set and the device is below Lollipop.
    // Otherwise setBottomDividerColor and setDividerVisibility find no view with dividerId.
    if (showBottomDivider && !VersionUtils.isLollipopOrAbove()) {
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(n.a(context), 1);
      params.addRule(ALIGN_PARENT_BOTTOM, -1);
      View divider = new View(context);
      divider.setBackgroundColor(ContextCompat.getColor(context, bottomDividerColor));
      divider.setLayoutParams(params);
      divider.setId(dividerId);
      addView(divider);
    }
  }

  /**
   * Takes a color resource id, not a color value; it is resolved through ContextCompat against
   * this bar's context.
   */
  public void setBottomDividerColor(int colorRes) {
    View divider = findViewById(dividerId);
    if (divider == null) {
      return;
    }
    divider.setBackgroundColor(ContextCompat.getColor(context, colorRes));
  }

  public void setDividerVisibility(boolean isVisible) {
    View divider = findViewById(dividerId);
    n.a(divider, isVisible ? View.VISIBLE : View.GONE);
  }

  private void readAttributes(Context context, AttributeSet attrs) {
    // Resource-id attributes default to -1 when absent, and later code uses them only when greater
    // than 0, so -1 means not set. If the array is null, every field keeps its Java default, for
    // example showBackButton false and backgroundElevation 0.
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonTitleBr);
    if (typedArray != null) {
      showBackButton = typedArray.getBoolean(R.styleable.CommonTitleBr_ct_show_back, true);
      titleClickable = typedArray.getBoolean(R.styleable.CommonTitleBr_ct_title_clickable, false);
      backDrawable = typedArray.getResourceId(R.styleable.CommonTitleBr_ct_back_drawable, R.drawable.material_ic_arrow_back_white);
      titleRes = typedArray.getResourceId(R.styleable.CommonTitleBr_ct_title, -1);
      rightTextRes = typedArray.getResourceId(R.styleable.CommonTitleBr_ct_right_text, -1);
      rightTextDrawable = typedArray.getResourceId(R.styleable.CommonTitleBr_ct_right_text_drawable, -1);
      backgroundColor = typedArray.getResourceId(R.styleable.CommonTitleBr_ct_background_color, R.color.deepskyblue);
      // titleMaxLength is a character count read as an integer, while titleMaxWidth is a dimension
      // resource id that addTitleView resolves to pixels.
      titleMaxLength = typedArray.getInt(R.styleable.CommonTitleBr_ct_title_max_length, -1);
      titleMaxWidth = typedArray.getResourceId(R.styleable.CommonTitleBr_ct_title_max_width, -1);
      backgroundElevation = typedArray.getInt(R.styleable.CommonTitleBr_ct_background_elevation, 4);
      // A value of 0 leaves the right-side text views unflipped, 1 mirrors them horizontally and 2
      // mirrors them vertically, as applied in createTextView.
      rightTextFlip = typedArray.getInt(R.styleable.CommonTitleBr_ct_right_text_drawable_flip, 0);
      boolean defaultShowBottomDiv = !VersionUtils.isLollipopOrAbove();

      showBottomDivider = typedArray.getBoolean(R.styleable.CommonTitleBr_ct_show_bottom_divider, defaultShowBottomDiv); // 5.0及以上版本默认不显示，其他版本默认显示分隔线
      bottomDividerColor = typedArray.getResourceId(R.styleable.CommonTitleBr_ct_bottom_divider_color, R.color.material_title_bar_divider);

      typedArray.recycle();
    }

    ViewCompat.setElevation(this, n.a(this.context, (float) backgroundElevation));
  }

  private void addBackButton() {
    // Each add method returns early when its view already exists, so a second call leaves the
    // existing view in place.
    if (backButton != null) {
      return;
    }
    backButton = new TextView(context);
    backButton.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawable(context, backDrawable), null, null, null);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.MATCH_PARENT);
    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
    params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
    backButton.setLayoutParams(params);
    backButton.setPadding(horizontalPadding, 0, horizontalPadding, 0);
    backButton.setId(backId);
    backButton.setTextSize(15);
    backButton.setTextColor(Color.WHITE);
    // Back clicks go to onClick and on to the TitleBarListener, unless setBackClickListener
    // replaces this listener.
    backButton.setOnClickListener(this);
    backButton.setBackgroundResource(ResourceUtils.getBackgroundResId(context, R.style.ClickableBorderless));
    addView(backButton);
  }

  private void addTitleView() {
    if (titleView != null) {
      return;
    }
    titleView = new TextView(context);
    titleView.setVisibility(View.VISIBLE);

    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT);
    // The title is placed to the right of the view with backId rather than centred in the bar.
    params.addRule(RelativeLayout.RIGHT_OF, backId);
    params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
    titleView.setLayoutParams(params);
    titleView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
    titleView.setId(titleId);
    titleView.setTextSize(19);
    titleView.setTextColor(Color.WHITE);
    titleView.setSingleLine(true);
    titleView.setEllipsize(TextUtils.TruncateAt.END);
    titleView.setMaxLines(1);
    // Both the width and length limits apply only when positive, so the -1 default leaves the
    // title unbounded.
    if (titleMaxWidth > 0) {
      int titleMaxWidthPx = getResources().getDimensionPixelOffset(titleMaxWidth);
      titleView.setMaxWidth(titleMaxWidthPx);
    }
    if (titleRes > 0) {
      titleView.setText(titleRes);
    }
    if (titleClickable) {
      titleView.setOnClickListener(this);
    }

    // The length filter also trims text given later through setTitle. For example, with
    // titleMaxLength 10, setTitle("abcdefghijkl") shows "abcdefghij".
    if (titleMaxLength > 0) {
      InputFilter[] filterArray = new InputFilter[1];
      filterArray[0] = new InputFilter.LengthFilter(titleMaxLength);
      titleView.setFilters(filterArray);
    }

    addView(titleView);
  }

  private void addRightContainer() {
    if (rightContainer != null) {
      return;
    }

    rightContainer = new LinearLayout(context);
    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
    params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
    params.setMargins(0, 0, 0, 0);

    rightContainer.setLayoutParams(params);
    rightContainer.setPadding(0, 0, 0, 0);
    rightContainer.setOrientation(LinearLayout.HORIZONTAL);

    // rightContainer is aligned to the parent's right edge, so views inserted at index 0 appear
    // leftmost in the group, furthest from that edge.
    addView(rightContainer, params);
  }

  private void addRightText() {
    if (rightText != null) {
      return;
    }
    addRightContainer();

    // Passing this as the listener routes rightText clicks through onClick to onRightTextClick.
    // With no text or drawable configured, rightText is still created, just empty.
    rightText = addTextView(rightTextId, rightTextDrawable, rightTextRes > 0 ? getResources().getString(rightTextRes) : null, this);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    // These params replace the ones set in createTextView in order to add the right margin
    // computed in the static block.
    params.setMargins(0, 0, rightTextMargin, 0);
    rightText.setLayoutParams(params);
    rightText.setPadding(textPadding, 0, textPadding, 0);
  }

  /**
   * 向右侧区域添加一个textview
   *
   * @return the added text view
   */
  public TextView addTextView(@IdRes int id, @DrawableRes int drawableRes, CharSequence content, View.OnClickListener listener) {
    // An index of -1 inserts the new view at position 0, so each added view lands to the left of
    // the views already there, including rightText.
    return createTextView(id, drawableRes, content, listener, -1);
  }

  private TextView createTextView(@IdRes int id, @DrawableRes int drawableRes, CharSequence content, View.OnClickListener listener, int index) {
    TextView textView = new TextView(context);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    textView.setLayoutParams(params);
    textView.setTextSize(15);
    // ColorStateList uses the first spec that matches, so the disabled entry must come before the
    // empty spec, which matches every state; enabled views get plain white.
    int[][] states = new int[][]{
        new int[]{-android.R.attr.state_enabled}, // disabled
        new int[]{}
    };

    int[] colors = new int[]{
        n.a(Color.WHITE, 127),
        Color.WHITE
    };

    textView.setTextColor(new ColorStateList(states, colors));
    textView.setGravity(Gravity.CENTER_VERTICAL);
    textView.setPadding(textPadding, 0, textPadding, 0);

    if (drawableRes > 0) {
      Drawable drawable = ResourceUtils.getDrawable(context, drawableRes);
      textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }
    if (!TextUtils.isEmpty(content)) {
      textView.setText(content);
    }
    // An id of -1 means no id is assigned, and the view keeps its default id.
    if (id != -1) {
      textView.setId(id);
    }
    // Every view made here follows the bar's rightTextFlip setting, not only rightText.
    switch (rightTextFlip) {
      case 1:
        textView.setScaleX(-1);
        break;
      case 2:
        textView.setScaleY(-1);
        break;
    }
    textView.setOnClickListener(listener);
    textView.setBackgroundResource(ResourceUtils.getBackgroundResId(context, R.style.ClickableBorderless));
    // Positive indexes are clamped to the child count; for example, index 5 with 2 children
    // inserts at position 2. Zero and negative values insert at the front.
    if (index > 0) {
      rightContainer.addView(textView, Math.min(index, rightContainer.getChildCount()));
    } else {
      rightContainer.addView(textView, 0);
    }

    return textView;
  }

  public void setBackClickListener(View.OnClickListener listener) {
    // This is ignored when the back button was configured hidden. Otherwise the new listener
    // replaces this view, so onBackClick on the TitleBarListener no longer fires for back clicks.
    if (!showBackButton || backButton == null) {
      return;
    }
    backButton.setOnClickListener(listener);
  }

  public void setBackButtonVisibility(int visibility) {
    n.a(backButton, visibility);
  }

  public void setTitleClickListener(View.OnClickListener listener) {
    // This only works when ct_title_clickable was set, and, like setBackClickListener, it takes
    // over from the TitleBarListener route.
    if (!titleClickable || titleView == null) {
      return;
    }
    titleView.setOnClickListener(listener);
  }

  public void setTitle(CharSequence title) {
    if (titleView != null) {
      titleView.setText(title);
    }
  }

  public void setListener(TitleBarListener listener) {
    // A null listener is ignored, so once a listener is set it cannot be cleared through this
    // method.
    if (listener != null) {
      this.listener = listener;
    }
  }

  public int getRightTextVisibility() {
    if (rightText != null)
      return rightText.getVisibility();
    // Reports GONE when no rightText view exists.
    return View.GONE;
  }

  public void setRightTextVisibility(int visibility) {
    n.a(rightText, visibility);
  }

  public TextView getRightText() {
    return rightText;
  }

  public TextView getTitleText() {
    return titleView;
  }

  public void setRightTextDrawableRes(int resId) {
    if (rightText != null) {
      // The drawable goes on the left side and replaces any drawable set earlier on rightText.
      Drawable drawable = ResourceUtils.getDrawable(context, resId);
      rightText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }
  }

  public void setBackViewEnable(boolean isEnable) {
    if (!showBackButton || backButton == null) {
      return;
    }
    backButton.setEnabled(isEnable);
  }

  public void setRightViewEnable(boolean isEnable) {
    if (rightText != null) {
      rightText.setEnabled(isEnable);
    }
  }

  @Override
  public void onClick(View v) {
    if (listener == null) {
      return;
    }
    // Dispatch compares the clicked view by identity. Views added through addTextView with their
    // own listener never reach here, and while no listener is set every click is dropped.
    if (v == backButton) {
      listener.onBackClick();
    } else if (v == titleView) {
      listener.onTitleClick();
    } else if (v == rightText) {
      listener.onRightTextClick();
    }
  }
}
