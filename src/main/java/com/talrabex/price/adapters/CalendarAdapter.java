/*
 * Backs an expandable calendar list: groups are the headings in groupNames, and the children of
 * group g are the AportEvent entries in events.get(g). getChildView fills each event row with its
 * name, formatted date, main picture, up to three extra contact avatars with a "+N" counter, and a
 * lock marker for secret events. Every picture goes through resolveUrlAndLoad, which reads
 * "content:" URIs from the address book at once and hands other URLs to ImageLoader, whose
 * listener shows and spins a progress view until loading ends. The setters swap in new lists
 * without refreshing the list.
 */
package com.talrabex.price.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrabex.price.R;
import com.talrabex.price.dao.AportEvent;
import com.talrabex.price.dao.Contact;
import com.talrabex.price.dao.ContactList;
import com.talrabex.price.util.AdressBookUtil;
import com.talrabex.price.util.InflaterHelper;
import com.talrabex.price.view.CircleImageView;
import com.talrabex.price.view.FontTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalendarAdapter extends BaseExpandableListAdapter {

	/**
	 * Outer index is the group position: getGroupCount counts groupNames but getChildrenCount and
	 * getChild index into this list, so it needs an entry for every group name.
	 */
	private List<List<AportEvent>> events;
	/**
	 * This initial list is replaced by the constructor argument.
	 */
	private List<String> groupNames = new ArrayList<String>();
	private final InflaterHelper inflaterHelper;
	/**
	 * A single rotating animation, loaded once and started on every visible progress view.
	 */
	private final Animation animationProgressNewData;
	private final Context ctx;

	/**
	 * Static and shared by every instance; it prints the day and month as two digits each and the
	 * year as four digits.
	 */
	public final static SimpleDateFormat format = new SimpleDateFormat(
			"dd.MM.yyyy");

	public CalendarAdapter(Context ctx, List<List<AportEvent>> events,
			List<String> groupNames) {
		inflaterHelper = new InflaterHelper(ctx);
		this.events = events;
		this.ctx = ctx;
		this.groupNames = groupNames;
		animationProgressNewData = AnimationUtils.loadAnimation(ctx,
				R.anim.repeat_rotate);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Positions are used directly, so an out-of-range group or child throws
		// IndexOutOfBoundsException.
		return events.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is only the position inside its group, so children in different groups share ids;
		// hasStableIds reports false for this reason.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return events.get(groupPosition).size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		AportEvent event = (AportEvent) getChild(groupPosition, childPosition);

		// The row view comes from InflaterHelper, which is given the recycled view, the event row
		// layout and the name view id.
		View view = inflaterHelper.getInitialView(convertView,
				R.layout.calendar_image_item, R.id.event_name);

		FontTextView name = (FontTextView) view.findViewById(R.id.event_name);
		name.setText(event.getName());

		// A date of 0 means the event has no date, and the date text is set to empty so a recycled
		// row keeps no old value; any other value is taken as milliseconds and formatted.
		String startDateDisplay = "";
		if (event.getDate() != 0) {
			startDateDisplay = format.format(new Date(event.getDate()));
		}

		FontTextView date = (FontTextView) view
				.findViewById(R.id.contact_book_event_date);
		date.setText(startDateDisplay);

		CircleImageView iv = (CircleImageView) view
				.findViewById(R.id.event_picture);
		String mainUrl = event.getMainUrl();
		// With no main URL the grey person icon is set directly and no progress view is involved.
		if (!TextUtils.isEmpty(mainUrl)) {
			resolveUrlAndLoad(mainUrl, iv,
					(ImageView) view.findViewById(R.id.event_progress));
		} else {
			iv.setImageResource(R.drawable.ic_action_person_grey);
		}

		LinearLayout additionalContacts = (LinearLayout) view
				.findViewById(R.id.additional_contacts);

		ContactList contactList = event.getAdditionalContacts();
		// The avatar slots and the counter are driven by getCount, not by the size of the item
		// list.
		int count = contactList.getCount();

		if (count == 0) {
			additionalContacts.setVisibility(View.GONE);
		} else {
			additionalContacts.setVisibility(View.VISIBLE);

			CircleImageView iv1 = (CircleImageView) view
					.findViewById(R.id.contact1);
			CircleImageView iv2 = (CircleImageView) view
					.findViewById(R.id.contact2);
			CircleImageView iv3 = (CircleImageView) view
					.findViewById(R.id.contact3);

			FontTextView plus = (FontTextView) view
					.findViewById(R.id.plus_number);

			// Slot i is shown only when count is at least i + 1; with count 2, contact1 and
			// contact2 are filled and contact3 is hidden.
			setAdditionalImage(contactList, 0, iv1);
			setAdditionalImage(contactList, 1, iv2);
			setAdditionalImage(contactList, 2, iv3);

			// Worked example: count 5 fills all three slots and shows "+2"; count 3 fills the
			// slots and hides the counter.
			if (count <= 3) {
				plus.setVisibility(View.GONE);
			} else {
				int remain = count - 3;
				plus.setVisibility(View.VISIBLE);
				plus.setText("+" + remain);
			}
		}

		View lock = view.findViewById(R.id.event_type);
		// equals is called on the constant's name, so a null privacy value hides the lock instead
		// of throwing.
		if (AportEvent.Privacy.secret.getName().equals(event.getPrivacy())) {
			lock.setVisibility(View.VISIBLE);
		} else {
			lock.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Shows and loads avatar slot i when the list has an item at that index and hides the slot
	 * otherwise; small avatars pass no progress view.
	 */
	private void setAdditionalImage(ContactList contactList, int i,
			CircleImageView iv) {
		int count = contactList.getCount();
		List<Contact> items = contactList.getItems();

		if (count >= i + 1) {
			iv.setVisibility(View.VISIBLE);

			resolveUrlAndLoad(items.get(i).getProfileImageUrl(), iv, null);
		} else {
			iv.setVisibility(View.GONE);
		}

	}

	/**
	 * "content:" URIs are read at once from the address book, with the grey icon when no photo is
	 * returned. Other URLs load through ImageLoader. The progress view may be null, as for the
	 * small contact avatars. An empty URL shows the grey icon.
	 */
	private void resolveUrlAndLoad(String mainUrl, CircleImageView iv,
			final ImageView pictureLoadProgress) {
		if (!TextUtils.isEmpty(mainUrl)) {
			if (mainUrl.startsWith("content:")) {
				final Bitmap bmp = AdressBookUtil.getContactPhoto(ctx,
						Uri.parse(mainUrl));
				if (bmp != null) {
					iv.setImageBitmap(bmp);
				} else {
					iv.setImageResource(R.drawable.ic_action_person_grey);
				}
			} else {
				ImageLoader.getInstance().displayImage(mainUrl, iv,
						new ImageLoadingListener() {
							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								clearAnimation(pictureLoadProgress);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								clearAnimation(pictureLoadProgress);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								clearAnimation(pictureLoadProgress);
							}

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								// Only this callback starts the spinner, and it skips the work
								// when no progress view was passed, as for the avatars.
								if (pictureLoadProgress != null) {
									pictureLoadProgress
											.setVisibility(View.VISIBLE);
									pictureLoadProgress
											.startAnimation(animationProgressNewData);
								}
							}
						});
			}
		} else {
			iv.setImageResource(R.drawable.ic_action_person_grey);
		}
	}

	/**
	 * INVISIBLE keeps the progress view's space in the layout, so the row does not shift when
	 * loading ends; clearing the animation stops the rotation.
	 */
	private final void clearAnimation(ImageView pictureLoadProgress) {
		if (pictureLoadProgress != null) {
			pictureLoadProgress.setVisibility(View.INVISIBLE);
			pictureLoadProgress.clearAnimation();
		}
	}

	/**
	 * Returns the adapter's own list, the same reference that was passed in.
	 */
	public List<List<AportEvent>> getEvents() {
		return events;
	}

	public Object getGroup(int groupPosition) {
		return groupNames.get(groupPosition);
	}

	public int getGroupCount() {
		return groupNames.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public List<String> getGroupNames() {
		return groupNames;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		View view = inflaterHelper.getInitialView(convertView,
				R.layout.calendar_text_item, R.id.event_group_name);

		FontTextView name = (FontTextView) view
				.findViewById(R.id.event_group_name);
		name.setText(groupNames.get(groupPosition));
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Swaps the data reference only; visible rows change after notifyDataSetChanged is called.
	 */
	public void setEvents(List<List<AportEvent>> events) {
		this.events = events;
	}

	/**
	 * As with setEvents, no refresh is triggered here, and the group count follows this list from
	 * then on.
	 */
	public void setGroupNames(List<String> groupNames) {
		this.groupNames = groupNames;
	}

}
