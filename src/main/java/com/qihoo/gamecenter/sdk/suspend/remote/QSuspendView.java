/*
 * Draws a drawable named by iconName into a window-manager view and lets the user drag it; a quick
 * tap with little movement opens a web page. Touch coordinates live in static fields, so every
 * instance shares the last drag and release positions. updatePosition moves the window by setting
 * the layout x and y to the raw touch point minus the press offset inside the view.
 */
package com.qihoo.gamecenter.sdk.suspend.remote;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.util.Logger;

import java.io.InputStream;
import java.util.Date;

public class QSuspendView extends View {
    /**
     * Static and shared by all instances. lastX and lastY are public and hold the on-screen
     * position after the last release, where 0 means not yet set.
     */
    private static int rawX = 0;
    private static int rawY = 0;
    private static int downX = 0;
    private static int downY = 0;
    public static int lastX = 0;
    public static int lastY = 0;
    private Context context = null;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private int width = 0;
    private int height = 0;
    private String iconName = "";
    private long downTime = 0;
    private long upTime = 0;

    public QSuspendView(Context context, WindowManager windowManager, WindowManager.LayoutParams lp, String iconName) {
        super(context);
        this.context = context;
        this.windowManager = windowManager;
        this.layoutParams = lp;
        this.width = lp.width;
        this.height = lp.height;
        this.iconName = iconName;
    }

    /**
     * Keeps the pressed point under the finger: with a press at (12, 8) inside the view and the
     * pointer at raw (300, 500), the window moves to (288, 492).
     */
    private void updatePosition(View updateView) {
        this.layoutParams.x = rawX - downX;
        this.layoutParams.y = rawY - downY;
        this.windowManager.updateViewLayout(updateView, this.layoutParams);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
            InputStream is = null;
            try {
                if (!TextUtils.isEmpty(this.iconName)) {
                    is = getResources().openRawResource(getResources().getIdentifier(this.iconName, "drawable", this.context.getPackageName()));
                }
                Bitmap src = BitmapFactory.decodeStream(is);
                // The decoded bitmap is scaled to the layout size, shifted down 3 pixels and drawn
                // at alpha 192 of 255.
                int lastWidth = this.width;
                int lastHeight = this.height;
                Rect lastRect = new Rect();
                Rect destRect = new Rect();
                destRect.left = 0;
                destRect.top = 3;
                destRect.right = destRect.left + lastWidth;
                destRect.bottom = destRect.top + lastHeight;
                Paint lastPaint = new Paint();
                lastPaint.setAlpha(192);
                canvas.drawBitmap(src, (Rect) null, destRect, lastPaint);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Logger.debug("QSuspendView", "ex: " + ex.toString());
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("QSuspendView", e);
        } catch (Error error) {
            Logger.error("QSuspendView", error);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        rawX = (int) event.getRawX();
        // Raw y is shifted up 40 pixels before updatePosition uses it.
        rawY = ((int) event.getRawY()) - 40;
        switch (event.getAction()) {
            // MotionEvent action codes: 0 (down) records the offset inside the view and the time,
            // 1 (up) ends the drag, and 2 (move) follows the finger.
            case 0:
                downX = (int) event.getX();
                downY = (int) event.getY();
                downTime = new Date().getTime();
                break;
            case 1:
                updatePosition(this);
                int[] location = new int[2];
                getLocationOnScreen(location);
                // On the first release lastX and lastY are 0, so they take the current location
                // and the movement check sees zero distance.
                if (lastX == 0) {
                    lastX = location[0];
                }
                if (lastY == 0) {
                    lastY = location[1];
                }
                this.upTime = new Date().getTime();
                Logger.debug("QSuspendView", "diffTime: " + (this.upTime - this.downTime));
                Logger.debug("QSuspendView", "abs(x): " + Math.abs(location[0] - lastX));
                Logger.debug("QSuspendView", "abs(y): " + Math.abs(location[1] - lastY));
                // A short tap without noticeable movement opens the browser
                if (this.upTime - this.downTime < 800 && Math.abs(location[0] - lastX) < 10 && Math.abs(location[1] - lastY) < 40) {
                    // Both times are zeroed after a tap; the next press sets downTime again.
                    this.upTime = 0;
                    this.downTime = 0;
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.search.example"));
                    intent.addFlags(268435456);
                    this.context.startActivity(intent);
                }
                // Stored so the next release measures movement from this position.
                lastX = location[0];
                lastY = location[1];
                break;
            case 2:
                updatePosition(this);
                break;
        }
        return super.onTouchEvent(event);
    }
}
