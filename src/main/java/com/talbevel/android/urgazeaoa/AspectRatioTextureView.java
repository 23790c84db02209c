/*
 * TextureView that, once given a positive width-to-height ratio, replaces the size its parent
 * offers with exact dimensions of that ratio, and can mirror its content horizontally through
 * scaleX. Changing the ratio requests a new layout pass; until a positive ratio is set, measuring
 * is left to TextureView.
 */
package com.talbevel.android.urgazeaoa;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class AspectRatioTextureView extends TextureView{

    /**
     * Negative one means no ratio; onMeasure acts only on values above zero, so zero also leaves
     * sizing unchanged.
     */
    private double mRequestedAspect = -1.0;
    private boolean flipX = false;

    public AspectRatioTextureView(Context context) {
        super(context);
    }

    public AspectRatioTextureView(Context context, AttributeSet attrs) { super(context, attrs); }

    public AspectRatioTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAspectRatio(double aspectRatio){
        if(aspectRatio < 0){
            throw new IllegalArgumentException();
        }
        if(mRequestedAspect != aspectRatio){
            mRequestedAspect = aspectRatio;
            requestLayout();
        }
    }

    public void setFlipHorizontal(){
        flipX = !flipX;
        // Scale -1 on x mirrors the drawn content without changing its layout bounds.
        setScaleX(flipX ? -1.0f : 1.0f);
    }

    public boolean isFlipHorizontal(){
        return flipX;
    }

    public void resetFlip(){
        flipX = false;
        setScaleX(1.0f);
        setScaleY(1.0f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        if(mRequestedAspect > 0){
            int initialWidth = MeasureSpec.getSize(widthMeasureSpec);
            int initialHeight = MeasureSpec.getSize(heightMeasureSpec);

            final int horizPadding = getPaddingLeft() + getPaddingRight();
            final int vertPadding = getPaddingTop() + getPaddingBottom();
            initialWidth -= horizPadding;
            initialHeight -= vertPadding;

            final double viewAspectRatio = (double)initialWidth / initialHeight;
            final double aspectDifference = mRequestedAspect / viewAspectRatio - 1;

            // Ratios within 1% of the offered shape keep the parent's specs.
            if(Math.abs(aspectDifference) > 0.01){
                // scale the aspect-corrected size back by the ratio of the available content size
                if(aspectDifference > 0){
                    // Example, no padding: offered 1000x1000 with ratio 2.0, the difference is 1,
                    // newHeight is 500, ratio is 2, and the result is 2000x1000, so height matches
                    // the offer and width follows the ratio.
                    final int newHeight = (int)(initialWidth / mRequestedAspect) + vertPadding;
                    double ratio = 1.0f * initialHeight / newHeight;
                    initialWidth = (int)((initialWidth + horizPadding) * ratio);
                    initialHeight = (int)(newHeight * ratio);
                }else {
                    // Here the requested shape is narrower: with 1000x1000 and ratio 0.5, newWidth
                    // is 500 and the result is 1000x2000.
                    final int newWidth = (int)(initialHeight * mRequestedAspect) + horizPadding;
                    double ratio = 1.0f * initialWidth / newWidth;
                    initialWidth = (int)(newWidth * ratio);
                    initialHeight = (int)((initialHeight + vertPadding) * ratio);
                }
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(initialWidth, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(initialHeight, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
