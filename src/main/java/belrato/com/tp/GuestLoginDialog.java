/*
 * Builds a frameless dialog that takes a trimmed guest name and an avatar number and passes both
 * to the active GuestSession. The play button stays disabled while the request runs. On success
 * the hosting PlatformActivity is told; on failure the button comes back, a toast shows and the
 * host gets the error number. Both callbacks cast the host to PlatformActivity.
 */
package belrato.com.tp;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import belrato.com.tp.utils.GuestSession;

/**
 * Signs up a guest with a name and one of the avatars; success and failure go to PlatformActivity.
 */
public class GuestLoginDialog extends DialogFragment {
    private static final int AVATARS = 6;

    public static GuestLoginDialog newInstance() {
        return new GuestLoginDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_guest_login, container, false);
        final RadioGroup avatars = (RadioGroup) view.findViewById(R.id.group_avatar);
        // Each radio button's view id is its avatar number, from 1 to AVATARS, so
        // getCheckedRadioButtonId yields the avatar directly: checking the third button sends 3.
        for (int i = 1; i <= AVATARS; i++) {
            RadioButton avatar = new RadioButton(getActivity());
            avatar.setId(i);
            avatar.setText(String.valueOf(i));
            avatar.setTextColor(Color.WHITE);
            avatars.addView(avatar);
        }
        // Checking avatar 1 up front means a guest who never touches the group sends 1 rather than
        // the group's -1 for nothing checked.
        avatars.check(1);
        view.findViewById(R.id.btn_guest_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View button) {
                String name = ((EditText) view.findViewById(R.id.edit_guest_name)).getText().toString().trim();
                // Disabling the button stops a second tap from starting another login while one is
                // pending; only onError turns it back on.
                button.setEnabled(false);
                GuestSession.getActiveSession(getActivity()).loginGuestUser(name, avatars.getCheckedRadioButtonId(),
                        new GuestSession.GuestLoginListener() {
                            @Override
                            public void onSuccess(String userId) {
                                // The reply can come after the dialog is detached, when
                                // getActivity returns null, so the host is reached only while
                                // attached.
                                if (getActivity() != null) {
                                    ((PlatformActivity) getActivity()).guestLoginSuccess();
                                }
                            }

                            @Override
                            public void onError(int errorNo) {
                                button.setEnabled(true);
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), getString(R.string.guest_login_error), Toast.LENGTH_LONG).show();
                                    ((PlatformActivity) getActivity()).guestLoginError(errorNo);
                                }
                            }
                        });
            }
        });
        return view;
    }
}
