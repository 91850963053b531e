/*
 * Builds a square, centred image view that plays a GIF raw resource and appends it to a given
 * LinearLayout. The public entry picks one of two builders by the static type switch: with type 2
 * the GIFView builder runs, and with 1 a GifAnimationDrawable is shown in an ImageView. Both
 * builders add the view to the layout before sizing it, and set the tag and click listener only
 * when they are non-null. Both return null if any step throws.
 */
package belrato.com.tp.gif;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import belrato.com.tp.R;
import belrato.com.tp.utils.Utils;

public class GifUtil {
    /**
     * Selects the builder in getGifImageView; any value other than 1 or 2 makes it return null.
     */
    private static int type = 2;
    public static View getGifImageView(Context context,LinearLayout linearLayout,int resourceId,int pixcels,String tag, View.OnClickListener onClickListener){

        View imageView = null;
        switch (type){
            case 1 :
                imageView = getAnimationDrawableView(context, linearLayout, resourceId, pixcels,tag, onClickListener);
                break;
            case 2 :
                imageView = getGIFView(context, linearLayout, resourceId, pixcels,tag, onClickListener);
                break;
        }

        return imageView;
    }

    private static View getAnimationDrawableView(final Context context, LinearLayout linearLayout, int resourceId, int pixcels, String tag, View.OnClickListener onClickListener){


        ImageView mGifImageView = null;
        try {
            // Reads the raw resource as a stream; a bad id makes openRawResource throw, and the
            // catch turns that into a null result.
            GifAnimationDrawable resImage = new GifAnimationDrawable(context.getResources().openRawResource(resourceId));
            mGifImageView = new ImageView(context);
            if(tag != null) {
                mGifImageView.setTag(tag);
            }
            resImage.setOneShot(false);
            mGifImageView.setImageDrawable(resImage);
            resImage.setVisible(true, true);
            linearLayout.addView(mGifImageView);

            // The view must be added first: addView gives it LinearLayout.LayoutParams, so this
            // cast works and pixcels can set both sides.
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mGifImageView.getLayoutParams();
            param.height = pixcels;
            param.width = pixcels;
            param.gravity= Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            mGifImageView.setPadding(30,30,30,30);
            if(onClickListener!=null){
                mGifImageView.setOnClickListener(onClickListener);
            }
        }catch (Exception e){
            e.printStackTrace();
            mGifImageView = null;
        }
        return mGifImageView;
    }

    private static View getGIFView(final Context context, LinearLayout linearLayout, int resourceId, int pixcels, String tag, View.OnClickListener onClickListener){


        GIFView mGifImageView = null;
        try {
            int pixcel = Utils.dpToPx(context, 70);
            // The second argument is 70 dp in pixels divided by 100, so on a 2x density screen 140
            // px gives 1.4f.
            mGifImageView = new GIFView(context, pixcel * 1.0f / 100.f);
            if(tag != null) {
                mGifImageView.setTag(tag);
            }
            mGifImageView.setGIFResource(resourceId);
            linearLayout.addView(mGifImageView);

            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mGifImageView.getLayoutParams();
            param.height = pixcels;
            param.width = pixcels;
            param.gravity= Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            param.setMargins(0,0,0,0);
            mGifImageView.setBackgroundResource(R.drawable.selector_gif);
            // Padding is 30 dp on each side, converted to pixels, unlike the fixed 30 px in the
            // other builder.
            int padding = Utils.dpToPx(context, 30);
            mGifImageView.setPadding(padding,padding,padding,padding);
            if(onClickListener!=null){
                mGifImageView.setOnClickListener(onClickListener);
            }
        }catch (Exception e){
            e.printStackTrace();
            mGifImageView = null;
        }
        return mGifImageView;
    }
}
