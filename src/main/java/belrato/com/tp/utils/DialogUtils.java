/*
 * Static factories for the app's dialogs, built on a frameless Dialog with a transparent window
 * and a given layout. The message dialogs share one layout whose title, message and buttons are
 * filled in per call. A null button label hides that button; a visible button runs its listener,
 * then dismisses. Listeners call into Utils, FacebookUtils, the WeChat SDK, ParseUtils,
 * AnalyticHelper and UserDetailObject for bonuses, sharing, push channels and logout.
 */
package belrato.com.tp.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

import java.util.HashMap;

import belrato.com.tp.R;
import belrato.com.tp.objects.HelpObject;
import belrato.com.tp.objects.UserDetailObject;

/**
 * The app's dialogs. Each "get" builds a dialog for the caller to show, except where it says that
 * it shows the dialog itself.
 */
public class DialogUtils {

    /**
     * Called by the settings dialog after a new language has been saved and applied, with "hi" or
     * "en".
     */
    public interface LanguageChangeListener {
        void languageChanged(String lang);
    }

    private static Dialog baseDialog(Context context, int layout) {
        Dialog dialog = new Dialog(context);
        // The no-title feature must be requested before setContentView, or Dialog throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(layout);
        return dialog;
    }

    /** A message dialog; each button runs its listener when it has one, and closes it. */
    private static Dialog messageDialog(Context context, String title, CharSequence msg, String positiveText,
                                        View.OnClickListener positive, String negativeText, View.OnClickListener negative) {
        final Dialog dialog = baseDialog(context, R.layout.dialog_message);
        TextView titleView = (TextView) dialog.findViewById(R.id.txt_dialog_title);
        // With a null title, the title view keeps the visibility the layout gives it; only a
        // non-null title forces it visible.
        if (title != null) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        ((TextView) dialog.findViewById(R.id.txt_dialog_message)).setText(msg);
        bindButton(dialog, R.id.btn_dialog_positive, positiveText, positive);
        bindButton(dialog, R.id.btn_dialog_negative, negativeText, negative);
        return dialog;
    }

    private static void bindButton(final Dialog dialog, int id, String text, final View.OnClickListener listener) {
        Button button = (Button) dialog.findViewById(id);
        // The one-button getDialog passes null for the negative label, so only its positive button
        // shows.
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs first, while the button is still attached: what it posts to
                // the button's queue then runs after the dialog is gone.
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
    }

    /** A message with one button; the caller shows it. */
    public static Dialog getDialog(Context context, String msg, String okText, View.OnClickListener listener) {
        Dialog dialog = messageDialog(context, null, msg, okText, listener, null, null);
        // Not cancellable: back and outside taps do nothing, so the button is the only way out.
        dialog.setCancelable(false);
        return dialog;
    }

    /** A message with two buttons (the positive one says OK when positiveText is null); shown here. */
    public static Dialog getDialog(Context context, String msg, String positiveText, String negativeText,
                                   View.OnClickListener positive, View.OnClickListener negative) {
        Dialog dialog = messageDialog(context, null, msg,
                positiveText != null ? positiveText : context.getString(R.string.ok), positive, negativeText, negative);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * The leave-the-table question, shown here. While the server offers a rate-us credit that the
     * user has not had, a third button offers it; it is offered once.
     */
    public static Dialog getTableQuitDialog(final Context context, String msg, String yes, String no,
                                            View.OnClickListener yesListener, View.OnClickListener noListener,
                                            final View.OnClickListener rateUsListener) {
        final Dialog dialog = messageDialog(context, null, msg, yes, yesListener, no, noListener);
        String rateUs = Utils.getRateUsCreditDisplay(context);
        if (rateUsListener != null && !TextUtils.isEmpty(rateUs) && !Utils.hasRatedUs(context)) {
            Button extra = (Button) dialog.findViewById(R.id.btn_dialog_extra);
            extra.setVisibility(View.VISIBLE);
            extra.setText(rateUs);
            extra.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recording the rating before the listener runs makes hasRatedUs true, so
                    // later quit dialogs leave the button hidden.
                    Utils.saveRateUs(context);
                    rateUsListener.onClick(v);
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
        return dialog;
    }

    /** A daily or other bonus; shown here. */
    public static Dialog getBonusDialog(Context context, String amount, String title, View.OnClickListener onOk) {
        // For amount "500" the body reads "+ 500 TP-Cash"; a null title leaves the layout's title
        // view alone.
        Dialog dialog = messageDialog(context, title, "+ " + amount + " TP-Cash", context.getString(R.string.ok), onOk, null, null);
        dialog.show();
        return dialog;
    }

    /** A mini-game win with the server's messages; shown here. */
    public static Dialog getMiniGameWinDialog(Activity activity, String amount, String[] msgs, View.OnClickListener listener) {
        StringBuilder text = new StringBuilder();
        if (msgs != null) {
            for (String m : msgs) {
                if (!TextUtils.isEmpty(m)) {
                    // Null and empty messages are skipped and the rest joined by newlines; {"A",
                    // "", "B"} gives "A\nB".
                    text.append(text.length() > 0 ? "\n" : "").append(m);
                }
            }
        }
        // With no usable message, the body falls back to the amount, e.g. "+ 200".
        if (text.length() == 0) {
            text.append("+ ").append(amount);
        }
        Dialog dialog = messageDialog(activity, activity.getString(R.string.you_won), text.toString(),
                activity.getString(R.string.ok), listener, null, null);
        // On a finishing activity, the dialog is built but not shown, and it is still returned.
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /** Offers the newer version; a forced update has no way around it. Shown here. */
    public static Dialog showAppUpdateDialog(final Context context, int versionCode, String versionName, String whatsNew,
                                             final boolean isForced) {
        View.OnClickListener update = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(in);
                // A forced update also finishes the calling activity when the context is one.
                if (isForced && context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        };
        Dialog dialog = messageDialog(context, context.getString(R.string.update_title, versionName), whatsNew,
                context.getString(R.string.update_now), update, isForced ? null : context.getString(R.string.later), null);
        dialog.setCancelable(!isForced);
        dialog.show();
        return dialog;
    }

    /** The help for a game or table; with pages, each page's title and text follow the help's own. */
    public static Dialog getHelpPagerDialog(Context context, HashMap<String, HelpObject.HelpSingleObject> pages,
                                            HelpObject.HelpSingleObject help) {
        final Dialog dialog = baseDialog(context, R.layout.dialog_help);
        // Sized after baseDialog, so the help fills the screen instead of wrapping its content.
        dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        StringBuilder text = new StringBuilder();
        String title = context.getString(R.string.help);
        // Without a help object, the title is the generic help string and the text starts empty.
        if (help != null) {
            title = help.title;
            text.append(help.text);
        }
        // Pages are appended in HashMap iteration order, each as a bold title over its text, and
        // the whole string is read as HTML.
        for (HelpObject.HelpSingleObject page : pages.values()) {
            text.append("<br><br><b>").append(page.title).append("</b><br>").append(page.text);
        }
        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        ((TextView) dialog.findViewById(R.id.txt_help)).setText(Html.fromHtml(text.toString()));
        ((ImageButton) dialog.findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Invite friends: Facebook app requests for a Facebook user, a WeChat share for a WeChat user,
     * and a WhatsApp message with the referral code for both. Each invite that goes out is credited
     * through Utils.getInviteBonus.
     */
    public static Dialog getInviteDialog(final Context context, UserDetailObject.LoginType loginType) {
        final Dialog dialog = baseDialog(context, R.layout.dialog_invite);
        final UserDetailObject user = UserDetailObject.getInstance(context);
        // A null referral code picks the message without one; otherwise the code is formatted in.
        // Either way, the user's name goes in front.
        final String referralCode = Utils.getReferralCode(context);
        final String message = user.getUserName() + " " + (referralCode == null
                ? context.getString(R.string.whats_app_share_msg_no_referral)
                : context.getString(R.string.whats_app_share_msg, referralCode));
        // Used after a Facebook invite succeeds: it toasts the credited amount, cast to int, or a
        // retry message on failure.
        final Utils.InviteBonusListener credited = new Utils.InviteBonusListener() {
            @Override
            public void onSuccess(long winAmount, int friendsInvited) {
                Toast.makeText(context, context.getString(R.string.invite_bonus_success, (int) winAmount), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure() {
                Toast.makeText(context, context.getString(R.string.general_error_retry_msg), Toast.LENGTH_SHORT).show();
            }
        };

        View facebook = dialog.findViewById(R.id.btn_invite_facebook);
        View wechat = dialog.findViewById(R.id.btn_invite_wechat);
        // Only the button for the current login type shows, so a guest or null type is left with
        // WhatsApp.
        facebook.setVisibility(loginType == UserDetailObject.LoginType.FACEBOOK ? View.VISIBLE : View.GONE);
        wechat.setVisibility(loginType == UserDetailObject.LoginType.WECHAT ? View.VISIBLE : View.GONE);

        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each share button closes this dialog first, so the share screen opens over the
                // screen below.
                dialog.dismiss();
                FacebookUtils.inviteFacebookFriends(context, false, new FacebookUtils.FacebookInviteResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        // The invite response goes to getInviteBonus for crediting; a cancelled
                        // invite does nothing.
                        Utils.getInviteBonus(context, response, credited);
                    }

                    @Override
                    public void onFailure() {
                        Toast.makeText(context, context.getString(R.string.general_error_retry_msg), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
        wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String appId = context.getString(R.string.wechat_app_id);
                // The app is registered with its id before sendReq, as the WeChat SDK expects.
                IWXAPI api = WXAPIFactory.createWXAPI(context, appId, false);
                api.registerApp(appId);
                WXMediaMessage msg = new WXMediaMessage(new WXTextObject(message));
                msg.description = message;
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time gives each request its own transaction id.
                req.transaction = "invite" + System.currentTimeMillis();
                req.message = msg;
                // WXSceneSession sends the text to a chat.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);
            }
        });
        dialog.findViewById(R.id.btn_invite_whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                // With the package set, only WhatsApp can take the send; if no activity matches,
                // startActivity throws ActivityNotFoundException.
                send.setPackage("com.whatsapp");
                send.putExtra(Intent.EXTRA_TEXT, message);
                send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(send);
            }
        });
        dialog.findViewById(R.id.btn_invite_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /** Language and log out. A language change is saved and reported; log out ends every session. */
    public static Dialog getSettingsDialog(final Context context, final LanguageChangeListener listener) {
        final Dialog dialog = baseDialog(context, R.layout.dialog_settings);
        final String current = Utils.getCurrentLanguage(context);
        RadioGroup group = (RadioGroup) dialog.findViewById(R.id.group_language);
        // Any saved language other than "hi" shows English as checked.
        group.check(current.equals("hi") ? R.id.radio_hindi : R.id.radio_english);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String lang = checkedId == R.id.radio_hindi ? "hi" : "en";
                // Picking the language already in use returns and leaves the dialog open.
                if (lang.equals(current)) {
                    return;
                }
                // Order: save, apply, reload the help, move the push subscription from the old
                // language channel to the new one, track, dismiss, and only then tell the
                // listener.
                Utils.saveLanguage(context, lang);
                Utils.setLanguage(context);
                HelpObject.getInstance(context).restore();
                ParseUtils.unsubscribeForChannel(context, lang.equals("hi") ? ParseUtils.Channel.ENGLISH_USER : ParseUtils.Channel.HINDI_USER);
                ParseUtils.subscribeForChannel(context, lang.equals("hi") ? ParseUtils.Channel.HINDI_USER : ParseUtils.Channel.ENGLISH_USER);
                AnalyticHelper.getInstance().trackEvent(context,
                        lang.equals("hi") ? AnalyticHelper.Tracking.LANG_HI : AnalyticHelper.Tracking.LANG_EN);
                dialog.dismiss();
                listener.languageChanged(lang);
            }
        });
        dialog.findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout clears the user and drops every push channel; the dialog closes without
                // telling the caller.
                UserDetailObject.getInstance(context).logout(context);
                ParseUtils.unsubscribeForAllChannels(context);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_settings_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
