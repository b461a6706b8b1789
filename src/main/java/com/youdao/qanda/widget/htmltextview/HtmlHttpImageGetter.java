package com.youdao.qanda.widget.htmltextview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads the images of an HtmlTextView over http in the background; each shows in its place once
 * loaded, as wide as the view when matchParentWidth is set. Relative sources are resolved against
 * the base url.
 */
public class HtmlHttpImageGetter implements Html.ImageGetter {
    private final TextView mContainer;
    private final String mBaseUrl;
    private final boolean mMatchParentWidth;

    public HtmlHttpImageGetter(TextView textView, String baseUrl, boolean matchParentWidth) {
        mContainer = textView;
        mBaseUrl = baseUrl;
        mMatchParentWidth = matchParentWidth;
    }

    @Override
    public Drawable getDrawable(String source) {
        UrlDrawable urlDrawable = new UrlDrawable();
        new ImageGetterAsyncTask(urlDrawable, this).execute(source);
        return urlDrawable;
    }

    private static class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
        private final WeakReference<UrlDrawable> mDrawableReference;
        private final WeakReference<HtmlHttpImageGetter> mGetterReference;

        ImageGetterAsyncTask(UrlDrawable drawable, HtmlHttpImageGetter getter) {
            mDrawableReference = new WeakReference<>(drawable);
            mGetterReference = new WeakReference<>(getter);
        }

        @Override
        protected Drawable doInBackground(String... params) {
            HtmlHttpImageGetter getter = mGetterReference.get();
            if (getter == null) {
                return null;
            }
            InputStream is = null;
            try {
                URL url = getter.mBaseUrl != null ? new URL(new URL(getter.mBaseUrl), params[0]) : new URL(params[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                is = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                if (bitmap == null) {
                    return null;
                }
                Drawable drawable = new BitmapDrawable(getter.mContainer.getResources(), bitmap);
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int containerWidth = getter.mContainer.getWidth() - getter.mContainer.getPaddingLeft()
                        - getter.mContainer.getPaddingRight();
                if (getter.mMatchParentWidth && containerWidth > 0) {
                    height = height * containerWidth / width;
                    width = containerWidth;
                }
                drawable.setBounds(0, 0, width, height);
                return drawable;
            } catch (IOException e) {
                return null;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Drawable result) {
            UrlDrawable urlDrawable = mDrawableReference.get();
            HtmlHttpImageGetter getter = mGetterReference.get();
            if (result == null || urlDrawable == null || getter == null) {
                return;
            }
            urlDrawable.setBounds(result.getBounds());
            urlDrawable.drawable = result;
            // Setting the same text again lays it out anew with the loaded image's size.
            getter.mContainer.setText(getter.mContainer.getText());
        }
    }

    /**
     * Stands in the text until its image is loaded.
     */
    private static class UrlDrawable extends BitmapDrawable {
        Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
