/*
 * Draws a full-screen overlay on the activity's decor view, clears a circle or rounded rectangle
 * over a target view, and places an optional guide view below and to the left of that hole. A
 * GuideView is made only through Builder, whose setters write straight into the one instance that
 * build returns. show needs setTargetView first: it waits for the target's first layout if needed,
 * measures the hole, and adds the guide view and the overlay once each. hide detaches the overlay,
 * and a tap on the overlay either calls the callback or hides it.
 */
package com.talbevel.android.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * 新手引导：整屏蒙层，目标控件处挖空，旁边显示说明
 */
public class GuideView extends RelativeLayout {
    public enum Direction {LEFT_BOTTOM}

    public enum MyShape {CIRCULAR, RECTANGULAR}

    public interface OnClickCallback {
        void onClickedGuideView();
    }

    private View targetView;
    private View customGuideView;
    private MyShape shape = MyShape.CIRCULAR;
    private int bgColor;
    private int radius;
    private OnClickCallback callback;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF hole = new RectF();

    private GuideView(Context context) {
        super(context);
        // A ViewGroup skips onDraw unless this flag is cleared, so without it neither the dim
        // layer nor the hole would be drawn.
        setWillNotDraw(false);
        // The CLEAR paint wipes pixels of this view's own layer; with a software layer the hole
        // reveals what lies beneath instead of clearing straight through to the window buffer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Taps anywhere on the overlay, inside the hole too, come here; with no callback set, the
        // overlay just removes itself.
        setOnClickListener(v -> {
            if (callback != null) {
                callback.onClickedGuideView();
            } else {
                hide();
            }
        });
    }

    public void show() {
        if (!targetView.isLaidOut()) {
            // 目标还没布局时位置和大小都是 0：等它布局完成后再显示
            targetView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                    // The listener removes itself so it fires once, and show is posted rather than
                    // called so it runs after this layout pass has finished.
                    v.removeOnLayoutChangeListener(this);
                    v.post(GuideView.this::show);
                }
            });
            return;
        }
        ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        int[] location = new int[2];
        // The overlay fills the decor view, so window coordinates taken here match the overlay's
        // own coordinates.
        targetView.getLocationInWindow(location);
        hole.set(location[0], location[1], location[0] + targetView.getWidth(), location[1] + targetView.getHeight());
        // The guide view is positioned only when it is first added; a later show while it is still
        // attached keeps the margins it already has.
        if (customGuideView != null && customGuideView.getParent() == null) {
            customGuideView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Puts the guide's right edge at the hole's left edge, clamped at 0: hole.left 300
            // with a 200px-wide guide gives 100, and a 400px guide gives 0.
            params.leftMargin = Math.max(0, (int) hole.left - customGuideView.getMeasuredWidth());
            params.topMargin = (int) hole.bottom;
            addView(customGuideView, params);
        }
        // Repeated show calls never add the overlay twice.
        if (getParent() == null) {
            decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void hide() {
        // Calling hide when the overlay is not shown does nothing.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without setBgColor, bgColor is 0, a fully transparent colour, so only the cleared hole
        // has any effect.
        canvas.drawColor(bgColor);
        if (shape == MyShape.CIRCULAR) {
            // The diameter is the target's larger side: a 100x60 target gets radius 50, which
            // covers its full width and reaches 20px past its top and bottom.
            canvas.drawCircle(hole.centerX(), hole.centerY(), Math.max(hole.width(), hole.height()) / 2, clearPaint);
        } else {
            // radius defaults to 0, which gives square corners.
            canvas.drawRoundRect(hole, radius, radius, clearPaint);
        }
    }

    /**
     * Each Builder owns one GuideView from the moment it is built, and build returns that same
     * instance, so setter calls made after build still change it.
     */
    public static class Builder {
        private final GuideView guideView;

        private Builder(Context context) {
            guideView = new GuideView(context);
        }

        public static Builder newInstance(Context context) {
            return new Builder(context);
        }

        public Builder setTargetView(View target) {
            guideView.targetView = target;
            return this;
        }

        public Builder setCustomGuideView(View view) {
            guideView.customGuideView = view;
            return this;
        }

        public Builder setDirction(Direction direction) {
            return this;
        }

        public Builder setShape(MyShape shape) {
            guideView.shape = shape;
            return this;
        }

        public Builder setBgColor(int color) {
            guideView.bgColor = color;
            return this;
        }

        public Builder setRadius(int radius) {
            guideView.radius = radius;
            return this;
        }

        public Builder setOnclickListener(OnClickCallback callback) {
            guideView.callback = callback;
            return this;
        }

        public GuideView build() {
            return guideView;
        }
    }
}
