/*
 * Shows a dialog with a prompt text and Facebook and WeChat login buttons, and passes each button
 * click to the hosting activity through the nested interface. The title travels in the arguments
 * bundle and is read in onCreate. The WeChat-disabled flag is a static field that newInstance
 * writes and onCreateView reads, so it is shared by every instance.
 */
package belrato.com.tp;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import belrato.com.tp.utils.Utils;

public class LoginPromptFBWeChatDialog extends DialogFragment
{
	/**
	 * Static and not kept in the arguments, so it holds whatever the most recent newInstance call
	 * set, for every instance.
	 */
	static boolean	isWeChatDisable	= false;

	/**
	 * Leaves the WeChat button and its "or" text visible.
	 */
	public static LoginPromptFBWeChatDialog newInstance(String title)
	{
		return newInstance(title, false);
	}

	public static LoginPromptFBWeChatDialog newInstance(String title, boolean isDisable)
	{
		isWeChatDisable = isDisable;
		LoginPromptFBWeChatDialog f = new LoginPromptFBWeChatDialog();
		Bundle args = new Bundle();
		args.putString("title", title);
		f.setArguments(args);
		return f;
	}

	/**
	 * Read from the arguments newInstance sets, so a dialog the system recreates keeps it.
	 */
	private String	mTitle	= null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// getArguments() is only filled when the dialog is built through newInstance.
		mTitle = getArguments().getString("title");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// A transparent window background lets only the inflated layout show.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Utils.setLanguage(getActivity());
		final View v = inflater.inflate(R.layout.dialog_fb_wechat_login_prompt, container, false);

		((TextView)v.findViewById(R.id.txt_prompt)).setText(mTitle);

		v.findViewById(R.id.btn_facebook_login).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((LoginFBWeChatDialogInterface)getActivity()).guestFBLogin();
			}
		});

		v.findViewById(R.id.btn_wechat_login).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((LoginFBWeChatDialogInterface)getActivity()).guestWeChatLogin();
			}
		});

		// Both branches set visibility explicitly, so a rebuilt view always matches the current
		// flag.
		if (isWeChatDisable)
		{
			v.findViewById(R.id.btn_wechat_login).setVisibility(View.GONE);
			v.findViewById(R.id.txtOr).setVisibility(View.GONE);
		}
		else
		{
			v.findViewById(R.id.btn_wechat_login).setVisibility(View.VISIBLE);
			v.findViewById(R.id.txtOr).setVisibility(View.VISIBLE);
		}

		return v;
	}

	public interface LoginFBWeChatDialogInterface
	{
		public void guestFBLogin();

		public void guestWeChatLogin();
	}
}
