/*
 * A two-state switch drawn on a canvas with no animation: each tap flips switchState, repaints at
 * once and tells the OnToggleListener the new state. Its size comes from onMeasure and its whole
 * look from onDraw, which reads only switchState and the view's size.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关控件: a tap toggles it; on shows a green track with the knob right, off a grey track with the knob left.
 */
public class IOSSwitchView extends View {

    private static final int COLOR_ON = 0xFF4CD964;
    private static final int COLOR_OFF = 0xFFD5D5D5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean switchState = true;
    private OnToggleListener onToggleListener;

    public IOSSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this, the view's touch handling would not turn a tap into performClick.
        setClickable(true);
    }

    public void setOnToggleListener(OnToggleListener listener) {
        onToggleListener = listener;
    }

    public boolean getSwitchState() {
        return switchState;
    }

    @Override
    public boolean performClick() {
        // The state flips before super.performClick, so an OnClickListener run from there already
        // sees the new value.
        switchState = !switchState;
        invalidate();
        if (onToggleListener != null) {
            onToggleListener.onToggle(switchState);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // 51 × 31 dp by default: at density 2 that asks for 102 × 62 px, which resolveSize keeps
        // unless the parent's spec is exact or smaller.
        setMeasuredDimension(resolveSize((int) (51 * density), widthMeasureSpec),
                resolveSize((int) (31 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float radius = h / 2;
        paint.setColor(switchState ? COLOR_ON : COLOR_OFF);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The knob radius is the half-height less 8% of the height: at h = 62 that is 31 − 4.96 ≈
        // 26 px, leaving a track margin all round.
        float inset = h * 0.08f;
        canvas.drawCircle(switchState ? w - radius : radius, radius, radius - inset, paint);
    }

    public interface OnToggleListener {

        void onToggle(boolean switchState);
    }
}
