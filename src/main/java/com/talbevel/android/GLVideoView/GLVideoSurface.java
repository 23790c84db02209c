package com.talbevel.android.GLVideoView;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * 显示 I420 视频帧的 GL 视图，有新帧时才重画
 */
public class GLVideoSurface extends GLSurfaceView {
    private final GLVideoRenderer renderer;
    private float aspectRatio;

    public GLVideoSurface(Context context) {
        this(context, null);
    }

    public GLVideoSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        renderer = new GLVideoRenderer(this);
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public GLVideoRenderer getRenderer() {
        return renderer;
    }

    /**
     * 宽高比（宽/高），按它调整自身高度
     */
    public void setAspectRatio(float ratio) {
        if (ratio > 0 && ratio != aspectRatio) {
            aspectRatio = ratio;
            requestLayout();
        }
    }

    /**
     * 断开后清掉画面并恢复缩放、旋转
     */
    public void resetView() {
        renderer.clear();
        setScaleX(1f);
        setScaleY(1f);
        setRotation(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, (int) (width / aspectRatio));
        }
    }
}
