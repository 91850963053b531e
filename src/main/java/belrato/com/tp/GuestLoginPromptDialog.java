/*
 * A frameless dialog whose two buttons only forward to the hosting PlatformActivity: back calls
 * guestLoginBackClick and proceed calls guestLoginProceedClick. Each click casts getActivity to
 * PlatformActivity.
 */
package belrato.com.tp;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Tells a would-be guest what a guest misses, then goes back or on to the guest login.
 */
public class GuestLoginPromptDialog extends DialogFragment {

    public static GuestLoginPromptDialog newInstance() {
        return new GuestLoginPromptDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the dialog frame, so only the inflated layout shows.
        setStyle(STYLE_NO_FRAME, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment adds the returned view itself.
        View view = inflater.inflate(R.layout.dialog_guest_login_prompt, container, false);
        view.findViewById(R.id.btn_guest_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PlatformActivity) getActivity()).guestLoginBackClick();
            }
        });
        view.findViewById(R.id.btn_guest_proceed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PlatformActivity) getActivity()).guestLoginProceedClick();
            }
        });
        return view;
    }
}
