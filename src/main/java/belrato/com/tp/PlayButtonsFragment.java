/*
 * Builds the home-screen play buttons. Each button either starts BelratoGame with login extras,
 * opens a mini-game activity with the user's cash, or asks the RequestFragmentListener to swap in
 * a room-list fragment. onCreateView inflates the layout into the shared view field and binds the
 * fixed buttons. onResume then fills the two data-driven buttons, the special room and the
 * variation of the day, taking their JSON from the listener when it holds one and otherwise from
 * Utils. Both setup methods read view, so they can only run after onCreateView; the special-room
 * image is downloaded on a background thread and applied back on the UI thread.
 */
package belrato.com.tp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import belrato.com.tp.game.BelratoGame;
import belrato.com.tp.minigame.LuckyWheelActivity;
import belrato.com.tp.minigame.SlotActivity;
import belrato.com.tp.objects.UserDetailObject;
import belrato.com.tp.utils.AnalyticHelper;
import belrato.com.tp.utils.ParseUtils;
import belrato.com.tp.utils.Utils;

/**
 * Home-screen play buttons. Each one either starts BelratoGame directly or asks the listener to
 * swap in a room-list fragment.
 */
public class PlayButtonsFragment extends Fragment {

    /**
     * Receives fragment swap requests. When set it must be a PlatformFragment, because onResume
     * casts it to read mSpRoom and mVariationOfTheDay. It stays null with the no-argument
     * constructor, and then the VIP and variations buttons cannot open their list fragments.
     */
    RequestFragmentListener mListener;
    Button mPlayNowButton;
    Button mFlexiButton;
    Button mPlayLuckyWheel;
    Button mPlaySlot;
    Button mPlayVariationsButton;
    Button mPlayVIPButton;
    ImageButton mPlayLeelaButton;

    /**
     * Leaves mListener null, so onResume always falls back to the JSON stored through Utils.
     */
    public PlayButtonsFragment() {}

    public PlayButtonsFragment(RequestFragmentListener listener) {
        mListener = listener;
    }

    /**
     * Root of the inflated layout, assigned in onCreateView and read by both setup methods and the
     * click handlers to find child views; null until onCreateView has run.
     */
    View view = null;

    @Override
    public void onResume() {
        super.onResume();

        // A null mListener casts to null without error, and each branch below tests mListener
        // before touching listener, so its fields are only read when a listener exists.
        PlatformFragment listener = (PlatformFragment) mListener;
        if (mListener != null && listener.mSpRoom != null) {
            setUpSpecialRoom(listener.mSpRoom);
        } else {
            // Fallback when the listener holds no special room; a null result skips
            // setUpSpecialRoom, leaving the button as the layout defines it.
            JSONObject specialRoomObj = Utils.getSpecialRoom(getActivity());
            if (specialRoomObj != null) {
                setUpSpecialRoom(specialRoomObj);
            }
        }

        if (mListener != null && listener.mVariationOfTheDay != null) {
            setUpVariationOfTheDay(listener.mVariationOfTheDay);
        } else {
            // Same fallback for the variation of the day; a null result leaves the variation
            // button and loader untouched.
            JSONObject variationObj = Utils.getVariationOfDay(getActivity());
            if (variationObj != null) {
                setUpVariationOfTheDay(variationObj);
            }
        }
    }

    /**
     * Shows or hides the special-room image button and its label. With a room object it loads the
     * button artwork and sets a click handler that quick-plays with that room's table mats. It
     * expects the JSON to carry basepath, buttons.normal and a table array.
     */
    public void setUpSpecialRoom(final JSONObject specialRoomObj) {
        mPlayLeelaButton = (ImageButton) view.findViewById(R.id.play_leela);

        if (specialRoomObj == null) {
            mPlayLeelaButton.setVisibility(View.GONE);
            view.findViewById(R.id.txt_play_leela).setVisibility(View.GONE);
        } else {
            mPlayLeelaButton.getParent().requestLayout();
            mPlayLeelaButton.setVisibility(View.VISIBLE);
            view.findViewById(R.id.txt_play_leela).setVisibility(View.VISIBLE);

            // Maps screen density to the asset folder used in the URLs: 0.75 gives ldpi, 1.0 mdpi,
            // 1.5 hdpi, 2.0 xhdpi, 3.0 xxhdpi. Any other value, such as 2.625 or 4.0, keeps the
            // hdpi default.
            String densityStr = "hdpi";
            float density = getActivity().getResources().getDisplayMetrics().density;
            if (density == 0.75) {
                densityStr = "ldpi";
            } else if (density == 1.0) {
                densityStr = "mdpi";
            } else if (density == 1.5) {
                densityStr = "hdpi";
            } else if (density == 2.0) {
                densityStr = "xhdpi";
            } else if (density == 3.0) {
                densityStr = "xxhdpi";
            }
            // Copied into a final local so the anonymous Thread and click listener can capture it.
            final String densityString = densityStr;

            // Android forbids network I/O on the main thread, so the image is fetched here. The
            // decoded bitmap is posted back with runOnUiThread because views may only be changed
            // from the UI thread.
            new Thread() {
                public void run() {
                    try {
                        // Example: basepath B, density 2.0 and buttons.normal n.png give the URL
                        // B/xhdpi/n.png.
                        URL url = new URL(specialRoomObj.getString("basepath") + "/" + densityString + "/" + specialRoomObj.getJSONObject("buttons").getString("normal"));
                        InputStream in = url.openConnection().getInputStream();
                        final Bitmap bmp = BitmapFactory.decodeStream(in);
                        in.close();

                        // If the fragment was detached during the download, getActivity returns
                        // null and the image is dropped.
                        if(getActivity() != null)
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // setBackground exists only from API 16, Jelly Bean, so older
                                    // devices use setBackgroundDrawable instead.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                        mPlayLeelaButton.setBackgroundDrawable(new BitmapDrawable(bmp));
                                    } else {
                                        mPlayLeelaButton.setBackground(new BitmapDrawable(getActivity().getResources(), bmp));
                                    }
                                }
                            });
                    } catch (MalformedURLException e) {
                        // On any failure the stack trace is printed and the button keeps the
                        // background from its layout.
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }.start();

            mPlayLeelaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserDetailObject userObj = UserDetailObject.getInstance(getActivity());
                    String userId = userObj.getUserId();
                    // Removes #, : and @ from the name because these characters separate the
                    // fields of the password built next; for example a#b:c@d becomes abcd.
                    String name = userObj.getUserName().replace("#", "").replace(":", "").replace("@", "");
                    String accessToken = userObj.getAccessToken(getActivity());

                    // Packs the fields as
                    // auto#token:MD5(token+salt):name:MD5(userId+salt)@playerSrc. Here and in Play
                    // Now the auto# prefix is added; the variation and Flexi launches leave it
                    // off.
                    String password = "auto#" + accessToken + ":" + Utils.getMD5(accessToken + "YOUR_MD5_SALT") + ":" + name + ":"
                            + Utils.getMD5(userId + "YOUR_MD5_SALT") + "@" + Utils.getPlayerSrc(getActivity());
                    Intent intent = new Intent(getActivity(), BelratoGame.class);
                    intent.putExtra("SFS_USER_ID", userId);
                    intent.putExtra("SFS_PASSWORD", password);
                    // Uses the same fixed zone as Play Now; only the TABLE_MAT extra sets this
                    // launch apart.
                    intent.putExtra("SFS_ZONE_NAME", "BelraTo DummyClub-1");
                    intent.putExtra("SFS_QUICK_PLAY", true);

                    int[] tableImageIds = new int[3];
                    tableImageIds[0] = R.drawable.table;
                    tableImageIds[1] = R.drawable.table_vip;

                    try {
                        // Each mat file name becomes a full URL with the same basepath and density
                        // folder as the button image, so mat.png turns into B/xhdpi/mat.png. A
                        // missing table key throws before startActivity, so no game starts.
                        JSONArray tableMats = specialRoomObj.getJSONArray("table");
                        List<String> tableMatList = new ArrayList<String>();
                        for (int i = 0; i < tableMats.length(); i++) {
                            tableMatList.add(specialRoomObj.getString("basepath") + "/" + densityString + "/" + tableMats.getString(i));
                        }
                        String[] arr = new String[tableMatList.size()];
                        tableMatList.toArray(arr);
                        intent.putExtra("TABLE_MAT", arr);
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Fills and shows the variation-of-the-day button, or hides it. A layout without
     * variation_loading_btn always hides the button. A null object hides both the button and the
     * loader.
     */
    public void setUpVariationOfTheDay(final JSONObject variationObj) {

        if (view.findViewById(R.id.variation_loading_btn) == null) {
            view.findViewById(R.id.btn_variation_of_the_day).setVisibility(View.GONE);
        } else {
            if (variationObj == null) {
                view.findViewById(R.id.btn_variation_of_the_day).setVisibility(View.GONE);
                view.findViewById(R.id.variation_loading_btn).setVisibility(View.GONE);
            } else {
                try {
                    // name and bottomText fill the two labels. A missing key jumps to the catch,
                    // which hides the button and leaves the loader visible.
                    String variationName = variationObj.getString("name");
                    ((TextView) view.findViewById(R.id.txt_variation_of_the_day_name)).setText(variationName);
                    ((TextView) view.findViewById(R.id.txt_variation_of_the_day_desc)).setText(variationObj.getString("bottomText"));

                    view.findViewById(R.id.btn_variation_of_the_day).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UserDetailObject userObj = UserDetailObject.getInstance(getActivity());
                            String userId = userObj.getUserId();
                            String name = userObj.getUserName().replace("#", "").replace(":", "").replace("@", "");
                            String accessToken = userObj.getAccessToken(getActivity());
                            // Same field layout as the special-room password, but without the
                            // auto# prefix.
                            String password = accessToken + ":" + Utils.getMD5(accessToken + "YOUR_MD5_SALT") + ":" + name + ":"
                                    + Utils.getMD5(userId + "YOUR_MD5_SALT") + "@" + Utils.getPlayerSrc(getActivity());
                            Intent intent = new Intent(getActivity(), BelratoGame.class);
                            intent.putExtra("SFS_USER_ID", userId);
                            intent.putExtra("SFS_PASSWORD", password);
                            // The zone comes from the variation's own JSON. A missing zone or name
                            // key means no game starts, but the analytics event below is still
                            // sent.
                            try {
                                intent.putExtra("SFS_ZONE_NAME", variationObj.getString("zone"));
                                intent.putExtra("SFS_QUICK_PLAY", true);
                                intent.putExtra("GAME_HELP", variationObj.getString("name"));
                                intent.putExtra("TABLE_NAME", variationObj.getString("name").toUpperCase());
                                startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            AnalyticHelper.getInstance().trackEvent(getActivity(), AnalyticHelper.Tracking.PLAY_VARIATION_OF_DAY);
                        }
                    });
                    // Made visible only after the labels and click listener are set, and the
                    // loader is hidden at the same time.
                    view.findViewById(R.id.btn_variation_of_the_day).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.variation_loading_btn).setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    view.findViewById(R.id.btn_variation_of_the_day).setVisibility(View.GONE);
                    view.findViewById(R.id.variation_loading_btn).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Utils.setLanguage(getActivity());

        // Kept in the field so onResume's setup methods and the click handlers can reach child
        // views later.
        view = inflater.inflate(R.layout.fragment_play_buttons, container, false);

        mPlayNowButton = (Button) view.findViewById(R.id.play_normal);
        mFlexiButton = (Button) view.findViewById(R.id.btn_flexi);
        mPlayLuckyWheel = (Button) view.findViewById(R.id.btn_lucky_wheel);
        mPlaySlot = (Button) view.findViewById(R.id.btn_slot);
        mPlayVIPButton = (Button) view.findViewById(R.id.play_vip);
        mPlayVariationsButton = (Button) view.findViewById(R.id.play_variations);

        // Quick Play launches BelratoGame in the fixed zone with the auto# password and sets no
        // table name or help extras.
        mPlayNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Quick Play
                UserDetailObject userObj = UserDetailObject.getInstance(getActivity());
                String userId = userObj.getUserId();
                String name = userObj.getUserName().replace("#", "").replace(":", "").replace("@", "");
                String accessToken = userObj.getAccessToken(getActivity());

                String password = "auto#" + accessToken + ":" + Utils.getMD5(accessToken + "YOUR_MD5_SALT") + ":" + name + ":"
                        + Utils.getMD5(userId + "YOUR_MD5_SALT") + "@" + Utils.getPlayerSrc(getActivity());
                Intent intent = new Intent(getActivity(), BelratoGame.class);
                intent.putExtra("SFS_USER_ID", userId);
                intent.putExtra("SFS_PASSWORD", password);
                intent.putExtra("SFS_ZONE_NAME", "BelraTo DummyClub-1");
                intent.putExtra("SFS_QUICK_PLAY", true);
                startActivity(intent);

                // Runs after the launch: it tints the variation loader and logs the Play Now
                // event. Any exception here is only logged and does not undo the launch.
                try {
                    ProgressBar pBar = (ProgressBar) view.findViewById(R.id.variation_loader);

                    pBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.text_in_app_product), PorterDuff.Mode.SRC_IN);
                    pBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.text_in_app_product), PorterDuff.Mode.SRC_IN);

                    AnalyticHelper.getInstance().trackEvent(getActivity(), AnalyticHelper.Tracking.PLAY_NOW);
                } catch (Exception e) {
                    Log.e("Exception", e.getMessage());
                }

            }
        });

        // Launches the fixed Flexi zone with the plain password, Flexi help and FLEXI title. It
        // then subscribes the user to the variations-player channel, as loadVariationTable does
        // for listed variations.
        mFlexiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Quick Play
                UserDetailObject userObj = UserDetailObject.getInstance(getActivity());
                String userId = userObj.getUserId();
                String name = userObj.getUserName().replace("#", "").replace(":", "").replace("@", "");
                String accessToken = userObj.getAccessToken(getActivity());

                String password = accessToken + ":" + Utils.getMD5(accessToken + "YOUR_MD5_SALT") + ":" + name + ":"
                        + Utils.getMD5(userId + "YOUR_MD5_SALT") + "@" + Utils.getPlayerSrc(getActivity());
                Intent intent = new Intent(getActivity(), BelratoGame.class);
                intent.putExtra("SFS_USER_ID", userId);
                intent.putExtra("SFS_PASSWORD", password);
                intent.putExtra("SFS_ZONE_NAME", "BelraTo Club-76");
                intent.putExtra("SFS_QUICK_PLAY", true);
                intent.putExtra("GAME_HELP", "Flexi");
                intent.putExtra("TABLE_NAME", "FLEXI");
                startActivity(intent);

                try {
                    ProgressBar pBar = (ProgressBar) view.findViewById(R.id.variation_loader);

                    pBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.text_in_app_product), PorterDuff.Mode.SRC_IN);
                    pBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.text_in_app_product), PorterDuff.Mode.SRC_IN);

                    ParseUtils.subscribeForChannel(getActivity(), ParseUtils.Channel.VARIATIONS_PLAYER);
                    AnalyticHelper.getInstance().trackEvent(getActivity(), AnalyticHelper.Tracking.PLAY_VARIATION_GAME);
                } catch (Exception e) {
                    Log.e("Exception", e.getMessage());
                }

            }
        });

        // Both mini-games receive the user's current cash in the CASH extra.
        mPlayLuckyWheel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getActivity(), LuckyWheelActivity.class).putExtra("CASH", UserDetailObject.getInstance(getActivity()).getUserCash()));

            }
        });

        mPlaySlot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getActivity(), SlotActivity.class).putExtra("CASH", UserDetailObject.getInstance(getActivity()).getUserCash()));

            }
        });

        // With zero VIP rooms an error toast shows. Exactly one room opens that table directly
        // through launchVipTable. Two or more ask the listener to show the VIP list on the back
        // stack; without a listener that case does nothing.
        mPlayVIPButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<ZoneListing.Room> vipRoomList = ZoneListing.getInstance(getActivity()).getVipRooms();
                if (vipRoomList.size() == 0) {
                    Toast.makeText(getActivity(), getString(R.string.vip_rooms_fetch_error), Toast.LENGTH_SHORT).show();
                } else if (vipRoomList.size() == 1) {
                    PlayVipPlatformFragment.launchVipTable(getActivity(), vipRoomList.get(0).zoneName);
                } else {
                    if (mListener != null) {
                        Fragment fragment = new PlayVipPlatformFragment();
                        mListener.replaceFragment(fragment, "VIP", true);
                    }
                }

            }
        });

        // Opens the variation list whenever at least one variation room is loaded, even a single
        // one, unlike the VIP button.
        mPlayVariationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<ZoneListing.Room> variationsRoomList = ZoneListing.getInstance(getActivity()).getVariationRooms();
                if (variationsRoomList.size() == 0) {
                    Toast.makeText(getActivity(), getString(R.string.variation_rooms_fetch_error), Toast.LENGTH_SHORT).show();
                } else {
                    if (mListener != null) {
                        Fragment fragment = new PlayVariationsPlatformFragment();
                        mListener.replaceFragment(fragment, "VARIATIONS", true);
                    }
                }
                // Tracked on every tap, including when no rooms are loaded.
                AnalyticHelper.getInstance().trackEvent(getActivity(), AnalyticHelper.Tracking.PLAY_VARIATION);
            }
        });

        return view;
    }

    /**
     * Both callers here pass a title of VIP or VARIATIONS and true for addToBackStack.
     */
    public interface RequestFragmentListener {
        void replaceFragment(Fragment fragment, String title, boolean addToBackStack);
    }

}
