/*
 * Shows one image over a translucent gray backdrop, with a spinner until the image is ready.
 * setImage decodes the file on a background thread. Back on the UI thread, it shows the bitmap
 * with a fade-in and removes the spinner.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.qihoo.gamecenter.sdk.support.loader.PicDownloader;

public class ViewAttachmentLayout extends FrameLayout {

    private ImageView imageView;
    private ProgressBar progressBar;
    private Activity activity;

    public ViewAttachmentLayout(final Context context) {
        super(context);
        // The context has to be an Activity; any other Context fails this cast.
        activity = (Activity) context;
        setBackgroundColor(Color.argb(125, 125, 125, 125));

        imageView = new ImageView(activity);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        imageParams.gravity = Gravity.CENTER;
        addView(imageView, imageParams);

        progressBar = new ProgressBar(activity);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.CENTER;
        addView(progressBar, flp);
    }

    public void setImage(final String path) {
        new AsyncTask() {
            @Override
            protected final Object doInBackground(final Object[] params) {
                // PicDownloader maps the path to a local file, which is then decoded; a missing or
                // unreadable file gives a null bitmap.
                return BitmapFactory.decodeFile(PicDownloader.toLocalFile(activity, (String) params[0]));
            }

            @Override
            protected final void onPostExecute(final Object result) {
                Bitmap bitmap = (Bitmap) result;
                imageView.setImageBitmap(bitmap);
                AlphaAnimation anim = new AlphaAnimation(0f, 1f);
                imageView.startAnimation(anim);
                // The spinner is removed even when the bitmap is null, leaving only the backdrop.
                removeView(progressBar);
            }
        }.execute(path);
    }
}
