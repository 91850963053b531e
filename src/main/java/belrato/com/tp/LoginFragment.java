/*
 * The login screen, with three buttons. The first two start a Facebook or WeChat login and record
 * an analytics event. The third asks the hosting PlatformActivity for the guest prompt. The screen
 * view is tracked each time the view is created.
 */
package belrato.com.tp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import belrato.com.tp.utils.AnalyticHelper;
import belrato.com.tp.utils.FacebookUtils;
import belrato.com.tp.utils.Utils;
import belrato.com.tp.utils.WxUtils;

/**
 * The login screen: Facebook, WeChat, or play as a guest.
 */
public class LoginFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before inflation, so whatever language it sets is in place when the layout's
        // strings are resolved.
        Utils.setLanguage(getActivity());
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        view.findViewById(R.id.btn_facebook_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FacebookUtils.callFacebookLogin(getActivity());
                AnalyticHelper.getInstance().trackEvent(getActivity(), AnalyticHelper.Tracking.FB_LOGIN);
            }
        });
        view.findViewById(R.id.btn_wechat_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WxUtils.callWechatLogin(getActivity());
                AnalyticHelper.getInstance().trackEvent(getActivity(), AnalyticHelper.Tracking.WECHAT_LOGIN);
            }
        });
        view.findViewById(R.id.btn_guest_login).setOnClickListener(new View.OnClickListener() {
            // The guest path goes to the prompt dialog first, not straight to the guest login
            // dialog.
            @Override
            public void onClick(View v) {
                ((PlatformActivity) getActivity()).showGuestLoginPromptFragment();
            }
        });
        AnalyticHelper.getInstance().trackScreen(getActivity(), "LOGIN");
        return view;
    }
}
