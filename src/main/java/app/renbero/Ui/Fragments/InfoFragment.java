/*
 * Shows one text page taken from the cached install settings: privacy policy, terms of use or
 * about. The page is chosen by comparing the "actionIntent" argument with the matching localized
 * string resource. If no settings are cached, no arguments are given or the argument matches none
 * of the three, the title stays on the privacy label and the body is left as laid out. Only the
 * about page reveals the contact row, whose icons open WhatsApp, an email chooser, Instagram or
 * Twitter using the same settings. Pulling to refresh rereads the settings after two seconds.
 */
package app.renbero.Ui.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.renbero.Hellper.InstallPreference;
import app.renbero.Manager.RootManager;
import app.renbero.Models.Install.InstallClass;
import app.renbero.Models.Install.Settings;
import app.renbero.R;
import app.renbero.Ui.Activities.UserActionActivity;

import com.dinuscxj.refresh.RecyclerRefreshLayout;

public class InfoFragment extends Fragment implements  View.OnClickListener,
        RecyclerRefreshLayout.OnRefreshListener {
    private TextView text_body, text_name_fragment;
    private RecyclerRefreshLayout swipeRefreshLayout;

    private LinearLayout layout_contact;
    private ImageView img_phone, img_email, img_instagram, img_fb;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_info, container, false);
        initSetUp(rootView);
        return rootView;
    }

    private void initSetUp(View rootView) {
        text_name_fragment = rootView.findViewById(R.id.text_name_fragment);

        // The refresh layout belongs to the host activity, so this fragment's onRefresh is
        // installed on a view the fragment does not own.
        swipeRefreshLayout = getActivity().findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);

        layout_contact = rootView.findViewById(R.id.layout_contact);
        // Hidden by default; only the about branch below makes it visible.
        layout_contact.setVisibility(View.GONE);
        img_phone = rootView.findViewById(R.id.img_phone);
        img_email = rootView.findViewById(R.id.img_email);
        img_instagram = rootView.findViewById(R.id.img_instagram);
        img_fb = rootView.findViewById(R.id.img_fb);
        img_phone.setOnClickListener(this::onClick);
        img_email.setOnClickListener(this::onClick);
        img_instagram.setOnClickListener(this::onClick);
        img_fb.setOnClickListener(this::onClick);

        text_name_fragment.setText(getResources().getString(R.string.PrivacyPolicy) + "");

        ((UserActionActivity) getActivity()).SetStyleWhite(false);

        text_body = rootView.findViewById(R.id.text_body);

        InstallClass installClass = InstallPreference.GetInstall(getActivity());
        // actionIntent is compared with localized string resources, so the caller must pass the
        // same resource text, in the same locale, for a page to be chosen.
        if (installClass != null && getArguments() != null) {
            String actionIntent = getArguments().getString("actionIntent");
            if (TextUtils.equals(actionIntent, getResources().getString(R.string.PrivacyPolicy))) {
                text_name_fragment.setText(getResources().getString(R.string.PrivacyPolicy) + "");

                String privacy = installClass.getSettings().getPrivacy();
                // Set as plain text here, so any markup appears literally; the refresh path parses
                // the same text as HTML.
                text_body.setText(privacy + "");

                Log.e("PrivacyPolicy", "" + privacy);
            } else if (TextUtils.equals(actionIntent, getResources().getString(R.string.Termsofuse))) {
                text_name_fragment.setText(getResources().getString(R.string.Termsofuse) + "");

                String terms = installClass.getSettings().getTerms();
                text_body.setText(terms + "");
                Log.e("PrivacyPolicy", "getTerms" + terms);
            } else if (TextUtils.equals(actionIntent, getResources().getString(R.string.AboutApp))) {
                text_name_fragment.setText(getResources().getString(R.string.AboutApp) + "");

                String about = installClass.getSettings().getAbout();
                text_body.setText(about + "");

                layout_contact.setVisibility(View.VISIBLE);

                Log.e("PrivacyPolicy", "AboutApp" + about);
            }
        }

    }

    /**
     * After two seconds, stops the spinner and reapplies the privacy or terms page, this time
     * rendered through Html.fromHtml. The about page is not redrawn, so its plain text and contact
     * row stay as they were.
     */
    @Override
    public void onRefresh() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The spinner is stopped before the isAdded check, so it stops even when the
                // fragment has been detached.
                swipeRefreshLayout.setRefreshing(false);
                // The user may have left the screen during the delay.
                if (!isAdded()) return;

                InstallClass installClass = InstallPreference.GetInstall(getActivity());
                if (installClass != null && getArguments() != null) {
                    String actionIntent = getArguments().getString("actionIntent");
                    if (TextUtils.equals(actionIntent, getResources().getString(R.string.PrivacyPolicy))) {
                        text_name_fragment.setText(getResources().getString(R.string.PrivacyPolicy) + "");

                        String privacy = installClass.getSettings().getPrivacy();
                        text_body.setText(Html.fromHtml(privacy + ""));
                    } else if (TextUtils.equals(actionIntent, getResources().getString(R.string.Termsofuse))) {
                        text_name_fragment.setText(getResources().getString(R.string.Termsofuse) + "");

                        String terms = installClass.getSettings().getTerms();
                        text_body.setText(Html.fromHtml(terms + ""));
                    }
                }
            }
        }, 2000);
    }

    @Override
    public void onClick(View v) {
        // Contact types: 1 phone (WhatsApp), 2 email, 3 Instagram, 4 Twitter
        switch (v.getId()) {
            case R.id.img_phone:
                ContactUs(1);
                break;
            case R.id.img_email:
                ContactUs(2);
                break;
            case R.id.img_instagram:
                ContactUs(3);
                break;
            case R.id.img_fb:
                ContactUs(4);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the cached settings again on every tap and does nothing when they are absent or when
     * the value for the chosen type is null.
     */
    private void ContactUs(int ContactUsType) {
        InstallClass installClass = InstallPreference.GetInstall(getActivity());
        if (installClass != null && installClass.getSettings() != null) {
            Settings settings = installClass.getSettings();

            if (ContactUsType == 1) {
                if (settings.getMobile() != null) {
                    String whatsappApi = "https://api.whatsapp.com/send?phone=" + settings.getMobile();

                    // The MAIN action given to the constructor is replaced by ACTION_VIEW on the
                    // next line, so the WhatsApp API link opens in whichever app handles it, with
                    // the stored mobile as the phone parameter.
                    Intent whatsappIntent = new Intent("android.intent.action.MAIN");
                    whatsappIntent.setAction(Intent.ACTION_VIEW);
                    whatsappIntent.setData(Uri.parse(whatsappApi));
                    startActivity(whatsappIntent);
                }
            } else if (ContactUsType == 2) {
                if (settings.getEmail() != null) {
                    // ACTION_SENDTO with a mailto Uri limits the chooser to email apps; the
                    // subject joins the app name and the help label.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", settings.getEmail(), null));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name)
                            + " :  " + getResources().getString(R.string.NeedHellp));
                    startActivity(Intent.createChooser(emailIntent, "Send email..."));
                }
            } else if (ContactUsType == 3) {
                if (settings.getInstagram() != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The stored Instagram value and the domain go to
                    // RootManager.ConncationSocial, and its result is parsed as the link to open;
                    // the Twitter branch below does the same with its own value.
                    intent.setData(Uri.parse("" + RootManager.ConncationSocial(settings.getInstagram(), "instagram.com/")));
                    startActivity(intent);
                }
            } else if (ContactUsType == 4) {
                if (settings.getTwitter() != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("" + RootManager.ConncationSocial(settings.getTwitter(), "twitter.com/")));
                    startActivity(intent);
                }
            }

        }
    }
}
