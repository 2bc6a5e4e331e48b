/*
 * Shows a bottom-anchored dialog for an event. The dialog lists the apps that can message the
 * event's people by email, SMS or a social app, and starts the chosen one with a text naming the
 * event and its start date. The event arrives serialized in the arguments under EXTRA_EVENT, and
 * it must be read before the adapter is built, because the adapter's constructor collects
 * addresses from it. Each row's ResolveInfo is kept at the same index as an Intent in intentList,
 * and tapping a row completes that Intent and launches it. The edit and gift-ideas rows appear
 * only for the event's first creator.
 */
package com.talrabex.price.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrabex.price.R;
import com.talrabex.price.activity.AportMainActivity;
import com.talrabex.price.dao.AportEvent;
import com.talrabex.price.dao.AportUser;
import com.talrabex.price.dao.Contact;
import com.talrabex.price.dao.ContactList;
import com.talrabex.price.util.InflaterHelper;
import com.talrabex.price.view.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class CongratulateDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    public CongratulateDialogFragment() {
        // STYLE_NO_FRAME drops the default dialog frame, so the Bottom_Dialog theme and the window
        // settings in onCreateView decide the look.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Bottom_Dialog);
    }

    public static final String EXTRA_EVENT = "extraEvent";
    private AportEvent event;

    private String fbIdFromEvent() {
        String id = fbIdFromEvent(event.getMembers());
        // one user to message: a member's id, else a contact's
        if (TextUtils.isEmpty(id))
            id = fbIdFromEvent(event.getContacts());
        return id;
    }

    /**
     * Returns "" for a null or empty list. The loop visits every contact and overwrites id on each
     * match, so with several facebook contacts the last one's id wins.
     */
    private String fbIdFromEvent(ContactList list) {
        String id = "";
        if (list == null || list.getCount() <= 0)
            return id;
        for (Contact contact : list.getItems()) {
            if (Contact.Sources.facebook.name().equals(contact.getSource())) {
                id = contact.getSocialNetworkId();
            }
        }
        return id;
    }

    /**
     * Collects member emails first and then appends contact emails to that same string, giving one
     * comma-separated list.
     */
    private String emailsFromEvent() {
        String emails = emailsFromEvent("", event.getMembers());
        return emailsFromEvent(emails, event.getContacts());
    }

    /**
     * Appends to emails; a null or empty list returns it unchanged, and a contact without an email
     * adds nothing. Example: members [a@x], contacts [b@y] gives "a@x,b@y".
     */
    private String emailsFromEvent(String emails, ContactList list) {
        if (list == null || list.getCount() <= 0)
            return emails;
        for (Contact contact : list.getItems()) {
            if (!TextUtils.isEmpty(emails) && !TextUtils.isEmpty(contact.getEmail())) {
                emails += ",";
            }
            if (!TextUtils.isEmpty(contact.getEmail()))
                emails += contact.getEmail();
        }
        return emails;
    }

    private String phonesFromEvent() {
        String phones = phonesFromEvent("", event.getMembers());
        return phonesFromEvent(phones, event.getContacts());

    }

    /**
     * Works like the email variant. A comma is added only when the accumulated string and the
     * current phone are both non-empty, so blank phones never leave leading or doubled commas.
     * Example: phones "" with contacts [no phone, "555"] gives "555".
     */
    private String phonesFromEvent(String phones, ContactList list) {
        if (list == null || list.getCount() <= 0)
            return phones;
        for (Contact contact : list.getItems()) {
            if (!TextUtils.isEmpty(phones) && !TextUtils.isEmpty(contact.getPhone())) {
                phones += ",";
            }
            if (!TextUtils.isEmpty(contact.getPhone()))
                phones += contact.getPhone();
        }
        return phones;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads the event again, but onCreateView has already read it earlier in the fragment
        // lifecycle, and that read is the one the view setup uses.
        if (getArguments() != null) {
            event = (AportEvent) getArguments().getSerializable(EXTRA_EVENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The event has to be set here because onCreateView runs before onActivityCreated, and the
        // creator check and the adapter below both dereference it.
        if (getArguments() != null) {
            event = (AportEvent) getArguments().getSerializable(EXTRA_EVENT);
        }
        View v = inflater.inflate(R.layout.fragment_congratulate, container, false);
        // Requires an event with at least one creator. The edit and gift-ideas rows are hidden
        // unless the current user's aport id equals the first creator's.
        if (!AportUser.getCurrent(getActivity()).getAportId()
                .equals(event.getCreators().getItems().get(0).getAportId())) {
            v.findViewById(R.id.edit_ll).setVisibility(View.GONE);
            v.findViewById(R.id.gift_ideas_ll).setVisibility(View.GONE);
        } else {
                v.findViewById(R.id.edit_ll).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle args = new Bundle();
                        // EVENTS_BACKSTACK plus the event passed under EVENT hands the event to
                        // EventsFragment. The dialog is dismissed after the replace so it does not
                        // stay over the new screen.
                        args.putBoolean(EventsFragment.EVENTS_BACKSTACK, true);
                        args.putSerializable(EventsFragment.EVENT, event);
                        EventsFragment fr = new EventsFragment();
                        fr.setArguments(args);
                        ((AportMainActivity)getActivity()).replaceFragment(fr, true);
                        dismiss();
                    }
                });
            
            v.findViewById(R.id.gift_ideas_ll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    // Same back-stack flag as the edit row, but no event is passed to
                    // GiftIdeasFragment.
                    args.putBoolean(EventsFragment.EVENTS_BACKSTACK, true);
                    GiftIdeasFragment fr = new GiftIdeasFragment();
                    fr.setArguments(args);
                    ((AportMainActivity)getActivity()).replaceFragment(fr, true);
                    dismiss();
                }
            });
        }
        Window window = getDialog().getWindow();
        // Together with the full-width, wrap-content layout, this pins the dialog to the bottom
        // edge as a sheet.
        window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // requestFeature is only accepted before the dialog's content view is set, and
        // DialogFragment sets that after onCreateView returns.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        adapter = new ShareItemsAdapter(getActivity().getPackageManager());
        activitiesList = (HorizontalListView)v.findViewById(R.id.activity_list);
        activitiesList.setAdapter(adapter);
        
        v.findViewById(R.id.cancel_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        activitiesList.setOnItemClickListener(this);
        return v;
    }
    
    private HorizontalListView activitiesList;
    private ShareItemsAdapter adapter;

    /**
     * Its constructor runs every intent query at once, so the list of targets is fixed when the
     * view is created.
     */
    private class ShareItemsAdapter extends BaseAdapter {

        private final PackageManager pm;
        private final List<ResolveInfo> resolveInfoList = new ArrayList<ResolveInfo>();
        private final InflaterHelper inflaterHelper;
        
        public ShareItemsAdapter(PackageManager pm) {
            this.pm = pm;
            inflaterHelper = new InflaterHelper(getActivity());
            queryIntentActivities();
        }
        
        @Override
        public int getCount() {
            return resolveInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return resolveInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // setSelected(false) on the returned view clears the highlight that onItemClick sets,
            // once the delayed refresh redraws the rows.
            View curView = inflaterHelper.getInitialView(convertView, R.layout.share_item, R.id.title);
            ResolveInfo item = (ResolveInfo) getItem(position);
            TextView text = (TextView)curView.findViewById(R.id.title);
            text.setText(item.loadLabel(pm));
            ImageView image = (ImageView)curView.findViewById(R.id.image);
            image.setImageDrawable(item.loadIcon(pm));
            curView.setSelected(false);
            return curView;
        }
        
        /**
         * Targets are added in a fixed order: mail apps, then SMS apps, then the social app. The
         * mail and SMS queries run even when no address was found, while the social query runs
         * only when an id exists.
         */
        private void queryIntentActivities() {
            String emails = emailsFromEvent();
            queryIntentActivities("mailto:", Intent.EXTRA_EMAIL, emails);
            String phones = phonesFromEvent();
            queryIntentActivities("sms:", Intent.EXTRA_PHONE_NUMBER, phones);
            String fbId = fbIdFromEvent();
            if (!TextUtils.isEmpty(fbId))
                queryIntentFBActivity(fbId);
        }
        
        /**
         * Each matching activity adds its ResolveInfo and one shared Intent object to the parallel
         * lists. Several rows can therefore hold the same Intent, and onItemClick changes that
         * shared object. The address is URI-encoded for the data, so "a@x,b@y" becomes
         * "mailto:a%40x%2Cb%40y", while the raw string is put in the extras.
         */
        private void queryIntentActivities(String protocol, String paramName, String param) {
            Intent intent = new Intent();
            intent.setData(Uri.parse(protocol + Uri.encode(param)));
            intent.putExtra(paramName, param);
            intent.putExtra("address", param);
            intent.putExtra("sms_body", event.getName());
            List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
            for (ResolveInfo info : list) {
                resolveInfoList.add(info);
                intentList.add(intent);
            }
        }
        
        /**
         * Of all activities that resolve the messaging URI, only the one from the package named in
         * the check is kept.
         */
        private void queryIntentFBActivity(String fbId) {
            Intent intent = new Intent();
            intent.setData(Uri.parse("fb://messaging/" + fbId));
            List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
            for (ResolveInfo info : list) {
                if (TextUtils.equals(info.activityInfo.packageName, "com.facebook.katana")) {
                    resolveInfoList.add(info);
                    intentList.add(intent);
                }
            }
        }
        
    }

    /**
     * Parallel to the adapter's resolveInfoList: the Intent for a row is found at the row's
     * position.
     */
    private final List<Intent> intentList = new ArrayList<Intent>();
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        view.setSelected(true);
        Intent intent = intentList.get(position);
        ResolveInfo info = (ResolveInfo)adapter.getItem(position);
        // setClassName makes the intent explicit for the tapped activity, so it opens directly
        // instead of showing a chooser.
        intent.setPackage(info.resolvePackageName);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // The same event text is put in both subject and body, so mail apps fill both fields and
        // other apps can use either one.
        intent.putExtra(Intent.EXTRA_SUBJECT, getText());
        intent.putExtra(Intent.EXTRA_TEXT, getText());
        getActivity().startActivity(intent);
        // refresh shortly afterwards so the selection highlight is cleared
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                adapter.notifyDataSetChanged();
            }
        }.sendEmptyMessageDelayed(0, 100);
    }

    private String getText() {
        // Joins the event name, the event_date_text string and the start date with single spaces.
        return event.getName() + " " + getActivity().getString(R.string.event_date_text) + " " + event.getStartDate();
    }
    
    
}
