/*
 * A frameless dialog that shows a promotion's "title" and the image at its "link" URL, loaded
 * through the shared Volley image loader. setPromotionObj must be called before the view is
 * created; without it, the title and image stay as the layout has them. Close asks the hosting
 * PlatformActivity to dismiss the dialog.
 */
package belrato.com.tp;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONObject;

import belrato.com.tp.utils.RequestQueueProvider;

/**
 * Shows an image promotion from the marquee: its title and the picture at its link.
 */
public class PromotionDialog extends DialogFragment {
    /**
     * Held only in this field, not in the fragment's arguments, so a fragment that the system
     * recreates comes back with it null.
     */
    private JSONObject promotionObj;

    public static PromotionDialog newInstance() {
        return new PromotionDialog();
    }

    public void setPromotionObj(JSONObject promotionObj) {
        this.promotionObj = promotionObj;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_promotion, container, false);
        if (promotionObj != null) {
            ((TextView) view.findViewById(R.id.txt_promotion_title)).setText(promotionObj.optString("title"));
            ((NetworkImageView) view.findViewById(R.id.img_promotion)).setImageUrl(promotionObj.optString("link"),
                    RequestQueueProvider.getInstance(getActivity()).getImageLoader());
        }
        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PlatformActivity) getActivity()).dismissPromotionDialog();
            }
        });
        return view;
    }
}
