/*
 * Adds one button per VIP room that ZoneListing currently holds, labelled with the room's display
 * name in upper case; a tap opens a VIP quick-play table in that room's zone. launchVipTable is
 * static, so other screens can use it. It packs the user id, a composite password and the zone
 * into the BelratoGame intent.
 */
package belrato.com.tp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import belrato.com.tp.game.BelratoGame;
import belrato.com.tp.objects.UserDetailObject;
import belrato.com.tp.utils.AnalyticHelper;
import belrato.com.tp.utils.Utils;

/**
 * Lists the VIP rooms, one button each; a button opens a VIP table in that room's zone.
 */
public class PlayVipPlatformFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utils.setLanguage(getActivity());
        View view = inflater.inflate(R.layout.fragment_play_vip_buttons, container, false);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.scroll_view_container);
        // ZoneListing returns an empty list until its first load succeeds, so an early visit can
        // show no buttons.
        for (final ZoneListing.Room r : ZoneListing.getInstance(getActivity()).getVipRooms()) {
            Button clubBtn = (Button) inflater.inflate(R.layout.layout_club_button, layout, false);
            clubBtn.setText(r.displayName.toUpperCase());
            clubBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchVipTable(getActivity(), r.zoneName);
                }
            });
            // Each button is 144 dp wide with a 20 dp margin on every side, converted to pixels
            // for the screen's density.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Utils.dpToPx(getActivity(), 144), ViewGroup.LayoutParams.WRAP_CONTENT);
            int margin = Utils.dpToPx(getActivity(), 20);
            lp.setMargins(margin, margin, margin, margin);
            layout.addView(clubBtn, lp);
        }
        AnalyticHelper.getInstance().trackScreen(getActivity(), "VIP");
        return view;
    }

    /** Opens a VIP table in the zone, with the same credentials as any other table. */
    public static void launchVipTable(Activity activity, String zone) {
        UserDetailObject userObj = UserDetailObject.getInstance(activity);
        String userId = userObj.getUserId();
        // Stripping '#', ':' and '@' keeps the name from adding separators to the password built
        // below.
        String name = userObj.getUserName().replace("#", "").replace(":", "").replace("@", "");
        String accessToken = userObj.getAccessToken(activity);
        // The password has the form token:MD5(token plus fixed suffix):name:MD5(userId plus fixed
        // suffix)@playerSrc; for example, token "t", name "Ann" and source "s" give
        // "t:<hash>:Ann:<hash>@s".
        String password = accessToken + ":" + Utils.getMD5(accessToken + "YOUR_MD5_SALT") + ":" + name + ":"
                + Utils.getMD5(userId + "YOUR_MD5_SALT") + "@" + Utils.getPlayerSrc(activity);
        Intent intent = new Intent(activity, BelratoGame.class);
        intent.putExtra(BelratoGame.SFS_USER_ID, userId);
        intent.putExtra(BelratoGame.SFS_PASSWORD, password);
        intent.putExtra(BelratoGame.SFS_ZONE_NAME, zone);
        intent.putExtra(BelratoGame.IS_QUICK_PLAY, true);
        intent.putExtra(BelratoGame.IS_VIP, true);
        activity.startActivity(intent);
    }
}
