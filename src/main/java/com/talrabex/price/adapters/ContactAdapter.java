/*
 * Lists Contact rows, each with a binding checkbox, name, birthday and photo, reusing row views
 * through a ViewHolder stored in the view tag. The checkbox mirrors each contact's binding flag,
 * which setBindng and setEventBindingContact change before refreshing the list.
 * setEventBindingContact marks every listed contact whose birthday, email, gender, name and source
 * equal those of a contact already tied to an event, and it reports each match through the
 * ForceUpdateEventBindContact callback. Photos with "content:" URIs are read from the address book
 * at once. All other URLs load through ImageLoader with the application's display options while a
 * spinner runs.
 */
package com.talrabex.price.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.talrabex.price.AportApplication;
import com.talrabex.price.R;
import com.talrabex.price.dao.Contact;
import com.talrabex.price.util.AdressBookUtil;
import com.talrabex.price.view.CircleImageView;
import com.talrabex.price.view.FontTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContactAdapter extends BaseAdapter {

    private final Animation animationProgressNewData;
    private List<Contact> items;
    private final LayoutInflater inflater;
    /**
     * Static and shared by every instance; it prints the day and month as two digits each and the
     * year as four digits.
     */
    public final static @SuppressLint("SimpleDateFormat")
    SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");

    /**
     * Receives the list position and the new binding state of each contact matched in
     * setEventBindingContact.
     */
    public interface ForceUpdateEventBindContact {
	public void updateEventBindContact(int position, boolean binding);
    }

    /**
     * Must be set before setEventBindingContact finds a match, because it is called there without
     * a null check.
     */
    private ForceUpdateEventBindContact forceUpdateEventBindContact;

    private final Context ctx;

    public ContactAdapter(Context context) {
	inflater = LayoutInflater.from(context);
	animationProgressNewData = AnimationUtils.loadAnimation(context,
		R.anim.repeat_rotate);
	// Starts empty, so getCount returns 0 until setItems is called.
	this.items = new ArrayList<Contact>();

	ctx = context;
    }

    public int getCount() {
	return items.size();
    }

    public Object getItem(int position) {
	return items.get(position);
    }

    public long getItemId(int position) {
	return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
	View view = convertView;
	ViewHolder holder;
	// A new row is inflated and its child views looked up once; recycled rows take the holder from
	// their tag and skip the lookups.
	if (view == null) {
	    view = inflater.inflate(R.layout.contact_book_list_item, null);

	    holder = new ViewHolder();

	    holder.name = (FontTextView) view.findViewById(R.id.contact_book_name);
	    holder.date = (FontTextView) view
		    .findViewById(R.id.contact_book_event_date);
	    holder.photo = (CircleImageView) view
		    .findViewById(R.id.contact_book_photo);
	    // The progress spinner is the view with id dlg_contact_footer_divider in this layout.
	    holder.pictureLoadProgress = (ImageView) view
		    .findViewById(R.id.dlg_contact_footer_divider);
	    holder.bindingBox = (CheckBox) view
		    .findViewById(R.id.contact_book_checked);
	    view.setTag(holder);
	} else {
	    holder = (ViewHolder) view.getTag();
	}

	Contact contact = (Contact) getItem(position);

	// Set on every bind, because a recycled row still shows the previous contact's checkbox state.
	holder.bindingBox.setChecked(contact.isBinding());

	if (contact.getName() != null) {
	    holder.name.setText(contact.getName());
	} else {
	    // A null name clears the text, so a recycled row shows no old name.
	    holder.name.setText("");
	}

	String startDateDisplay = "";
	// A birthday of 0 means none is known and leaves the date text empty.
	if (contact.getBirthdayDate() != 0) {
	    startDateDisplay = format.format(new Date(
		    contact.getBirthdayDate()));
	}
	holder.date.setVisibility(View.VISIBLE);
	holder.date.setText(startDateDisplay);

	String mainUrl = contact.getProfileImageUrl();

	// Only non-empty "content:" URIs take the address-book path; every other value, including null
	// or empty, is passed to ImageLoader.
	if (!TextUtils.isEmpty(mainUrl) && mainUrl.startsWith("content:")) {
	    final Bitmap b = AdressBookUtil.getContactPhoto(ctx,
		    Uri.parse(mainUrl));
	    if (b != null) {
		holder.photo.setImageBitmap(b);
	    } else {
		holder.photo.setImageResource(R.drawable.ic_action_person_grey);
	    }
	} else {
	    // A final copy of the holder, for use inside the listener.
	    final ViewHolder innerHolder = holder;
	    ImageLoader.getInstance().displayImage(
		    contact.getProfileImageUrl(),
		    holder.photo,
		    AportApplication.getInstance().DISPLAY_IMAGE_OPTIONS(
			    AportApplication.IMAGE_LOADER_DISPLAY_OPTIONS_1),
		    new ImageLoadingListener() {
			@Override
			public void onLoadingCancelled(String imageUri,
				View view) {
			    innerHolder.pictureLoadProgress
				    .setVisibility(View.INVISIBLE);
			    innerHolder.pictureLoadProgress.clearAnimation();
			}

			@Override
			public void onLoadingComplete(String imageUri,
				View view, Bitmap loadedImage) {
			    innerHolder.pictureLoadProgress
				    .setVisibility(View.INVISIBLE);
			    innerHolder.pictureLoadProgress.clearAnimation();
			}

			@Override
			public void onLoadingFailed(String imageUri,
				View view, FailReason failReason) {
			    innerHolder.pictureLoadProgress
				    .setVisibility(View.INVISIBLE);
			    innerHolder.pictureLoadProgress.clearAnimation();
			}

			@Override
			public void onLoadingStarted(String imageUri,
				View view) {
			    innerHolder.pictureLoadProgress
				    .setVisibility(View.VISIBLE);
			    innerHolder.pictureLoadProgress
				    .startAnimation(animationProgressNewData);
			}
		    });
	}

	return view;
    }

    public class ViewHolder {
	public FontTextView name;
	public FontTextView date;
	public CircleImageView photo;
	public ImageView pictureLoadProgress;
	public CheckBox bindingBox;
    }

    /**
     * Flips one contact's flag and redraws; an index outside the list throws.
     */
    public void setBindng(int which, boolean binding) {
	items.get(which).setBinding(binding);
	notifyDataSetChanged();
    }

    /**
     * Stores the given list itself rather than a copy, then redraws.
     */
    public void setItems(List<Contact> items) {
	this.items = items;
	notifyDataSetChanged();
    }

    public void setEventBindingContact(List<Contact> eventContacts) {

	// A null or empty list leaves every flag unchanged and skips the redraw.
	if (eventContacts != null && !eventContacts.isEmpty()) {
	    for (Contact contactEvent : eventContacts) {
		for (int i = 0; i < items.size(); i++) {
		    // The birthdays are compared first as longs, then the four text fields; for example,
		    // two contacts with the same birthday and name but different emails do not match. A
		    // listed contact matched by several event contacts is reported once for each match.
		    if (items.get(i).getBirthdayDate() == contactEvent
			    .getBirthdayDate()) {
			if (equalsFieldsContact(items.get(i).getEmail(),
				contactEvent.getEmail())
				&& equalsFieldsContact(items.get(i).getGender(),
					contactEvent.getGender())
				&& equalsFieldsContact(items.get(i).getName(),
					contactEvent.getName())
				&& equalsFieldsContact(items.get(i).getSource(),
					contactEvent.getSource())) {

			    items.get(i).setBinding(true);
			    forceUpdateEventBindContact.updateEventBindContact(
				    i, true);
			}
		    }
		}
	    }
	    // One redraw after all matches, rather than one for each match.
	    notifyDataSetChanged();
	}

    }

    public ForceUpdateEventBindContact getForceUpdateEventBindContact() {
	return forceUpdateEventBindContact;
    }

    public void setForceUpdateEventBindContact(
	    ForceUpdateEventBindContact updateEventbindContact) {
	this.forceUpdateEventBindContact = updateEventbindContact;
    }

    /**
     * Null-aware equality: two nulls are equal, one null against a value is not, and two values
     * use equals.
     */
    private boolean equalsFieldsContact(String v1, String v2) {
	return v1 == null && v2 == null || v1 != null && v2 != null
		&& v1.equals(v2);
    }

}
