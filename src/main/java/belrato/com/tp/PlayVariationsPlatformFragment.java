/*
 * Lists each variation room from ZoneListing as a button, skipping the one whose name matches the
 * variation of the day, and launches BelratoGame in the chosen room's zone. The first tap on a
 * room records it as seen in shared preferences and shows a full-screen help dialog whose Play
 * button launches the game. Later taps launch directly. loadVariationTable builds the same login
 * extras as the home-screen variation button.
 */
package belrato.com.tp;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import belrato.com.tp.game.BelratoGame;
import belrato.com.tp.objects.HelpObject;
import belrato.com.tp.objects.UserDetailObject;
import belrato.com.tp.utils.AnalyticHelper;
import belrato.com.tp.utils.ParseUtils;
import belrato.com.tp.utils.Utils;

public class PlayVariationsPlatformFragment extends Fragment {

    /**
     * Prefix for the per-variation seen flags; a room named Joker is stored under variation_Joker.
     */
    private final String SP_VARIATION = "variation_";

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Utils.setLanguage(getActivity());

        // Reuses the VIP buttons layout; its scroll_view_container receives one button per room.
        View view = inflater.inflate(R.layout.fragment_play_vip_buttons, container, false);

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.scroll_view_container);

        List<ZoneListing.Room> variationsRoomList = ZoneListing.getInstance(getActivity()).getVariationRooms();
        for (final ZoneListing.Room r : variationsRoomList) {
            // Read again for each room. If it is missing or lacks a name, no room is skipped.
            JSONObject variationOfTheDayObj = Utils.getVariationOfDay(getActivity());
            if (variationOfTheDayObj != null) {
                try {
                    String variationOfTheDayName = variationOfTheDayObj.getString("name");
                    // Case-insensitive match on displayName, so the variation already shown on the
                    // home-screen button is not repeated here.
                    if (r.displayName.equalsIgnoreCase(variationOfTheDayName)) {
                        continue;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Button clubBtn = (Button) getLayoutInflater(null).inflate(R.layout.layout_club_button, null);
            clubBtn.setText(r.displayName.toUpperCase());
            clubBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // setVariationSeen runs before the dialog opens. Closing the dialog without
                    // playing therefore still counts as seen, and the next tap launches directly.
                    if (getVariationSeen(r.displayName)) {
                        loadVariationTable(r);
                    } else {
                        setVariationSeen(r.displayName);
                        getHelpDialog(r).show();
                    }

                }
            });

            // Each button is 144 dp wide with a 20 dp margin on every side.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Utils.dpToPx(getActivity(), 144), ViewGroup.LayoutParams.WRAP_CONTENT);
            int margin = Utils.dpToPx(getActivity(), 20);
            lp.setMargins(margin, margin, margin, margin);
            layout.addView(clubBtn, lp);
        }

        AnalyticHelper.getInstance().trackScreen(getActivity(), "VARIATIONS");
        return view;
    }

    /**
     * Builds a titleless, full-screen dialog with a transparent window background. It shows the
     * room's help title and text from HelpObject, looked up by displayName.
     */
    private Dialog getHelpDialog(final ZoneListing.Room r) {

        // set some transparent background color
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.dialog_help_variation);

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ((TextView) dialog.findViewById(R.id.txt_variation_name)).setText(HelpObject.getInstance(getActivity()).getHelp(r.displayName).title);
        ((TextView) dialog.findViewById(R.id.txt_variation_details)).setText(HelpObject.getInstance(getActivity()).getHelp(r.displayName).text);

        dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btn_play_variation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before launching so the dialog does not stay open over the activity
                // behind the game.
                dialog.dismiss();
                loadVariationTable(r);
            }
        });

        return dialog;
    }

    /**
     * Launches the room's zone with the plain password (no auto# prefix), help and an upper-cased
     * table title. It then subscribes to the variations-player channel and logs the play event.
     */
    void loadVariationTable(ZoneListing.Room r) {
        UserDetailObject userObj = UserDetailObject.getInstance(getActivity());
        String userId = userObj.getUserId();
        String name = userObj.getUserName().replace("#", "").replace(":", "").replace("@", "");
        String accessToken = userObj.getAccessToken(getActivity());

        String password = accessToken + ":" + Utils.getMD5(accessToken + "YOUR_MD5_SALT") + ":" + name + ":"
                + Utils.getMD5(userId + "YOUR_MD5_SALT") + "@" + Utils.getPlayerSrc(getActivity());
        Intent intent = new Intent(getActivity(), BelratoGame.class);
        intent.putExtra("SFS_USER_ID", userId);
        intent.putExtra("SFS_PASSWORD", password);
        intent.putExtra("SFS_ZONE_NAME", r.zoneName);
        intent.putExtra("SFS_QUICK_PLAY", true);
        intent.putExtra("GAME_HELP", r.displayName);
        intent.putExtra("TABLE_NAME", r.displayName.toUpperCase());
        startActivity(intent);

        ParseUtils.subscribeForChannel(getActivity(), ParseUtils.Channel.VARIATIONS_PLAYER);

        AnalyticHelper.getInstance().trackEvent(getActivity(), AnalyticHelper.Tracking.PLAY_VARIATION_GAME);
    }

    public void setVariationSeen(String variationName) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor prefsEditor = sp.edit();

        // commit writes synchronously, so the flag is stored before the help dialog is shown.
        prefsEditor.putBoolean(SP_VARIATION + variationName, true);
        prefsEditor.commit();
    }

    public boolean getVariationSeen(String variationName) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Defaults to false, so a variation never stored counts as unseen.
        return sp.getBoolean(SP_VARIATION + variationName, false);
    }

}
