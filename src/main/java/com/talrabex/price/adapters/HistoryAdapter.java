/*
 * Shows search history as a CursorTreeAdapter grouped by day: each group cursor row carries a
 * "date" value, and getChildrenCursor asks SearchDataBaseRecords for that day's records. Group
 * headers read as the "today" string or as an upper-cased day and month. Child rows show the
 * product name and picture, or the barcode with a not-found note when the record's picture URL is
 * the text "NULL". A tap opens CardProductFragment by barcode or model id. A long press reveals a
 * delete icon whose record id is kept in currentItemForDelete, so the icon survives rebinding;
 * tapping that icon deletes the record, reloads the cursor and switches to HistoryNoneFragment
 * once no groups remain.
 */
package com.talrabex.price.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CursorTreeAdapter;
import android.widget.ImageView;

import com.talrabex.price.AportApplication;
import com.talrabex.price.R;
import com.talrabex.price.activity.AportMainActivity;
import com.talrabex.price.dao.SearchDataBaseRecords;
import com.talrabex.price.data.models.SearchRecord;
import com.talrabex.price.fragments.CardProductFragment;
import com.talrabex.price.fragments.HistoryNoneFragment;
import com.talrabex.price.view.FontTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("DefaultLocale")
public class HistoryAdapter extends CursorTreeAdapter {

	private final Animation animationProgressNewData;
	private final SearchDataBaseRecords recordDataBase;
	private final LayoutInflater inflater;
	private final AportMainActivity context;
	/**
	 * Day without padding and the full month name, e.g. "5 March".
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("d MMMM");
	/**
	 * The record id whose delete icon is shown; -1 means no row shows it.
	 */
	private int currentItemForDelete = -1;

	/**
	 * Runs on every bind, so each listener set here replaces the one left by the record previously
	 * bound to this view.
	 */
	private void addClickEvents(final View view,
			final SearchRecord dataRecord) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap hides any delete icon on this row before opening the product card.
				ImageView iv = (ImageView) view
						.findViewById(R.id.search_history_delete_item);
				if (iv != null) {
					iv.setVisibility(View.GONE);
				}

				CardProductFragment fr = new CardProductFragment();
				String barcode = dataRecord.getRecordBarcode();
				Bundle args = new Bundle();
				// The barcode takes precedence; only when it is empty is the product looked up by
				// model id.
				if (!TextUtils.isEmpty(barcode)) {
					args.putString("method",
							CardProductFragment.Method.METHOD_BARCODE
									.toString());
					args.putString("barcode", barcode);
				} else {
					args.putString("method",
							CardProductFragment.Method.METHOD_MODEL_ID
									.toString());
					args.putInt("model_id", dataRecord.getRecordModelId());
				}
				fr.setArguments(args);
				context.replaceFragment(fr, true);
			}
		});
		ImageView iv = (ImageView) view
				.findViewById(R.id.search_history_delete_item);
		if (iv != null) {
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cleared first so the delete icon shows on no row after the list reloads.
					currentItemForDelete = -1;
					// The row is deleted through the application's data object, while the new
					// cursor comes from the recordDataBase passed to the constructor.
					AportApplication.getInstance().getData().recordDataBase
							.deleteWhere("_id",
									String.valueOf(dataRecord.getId()));
					// changeCursor swaps in the fresh group cursor and closes the old one.
					changeCursor(recordDataBase.getCursorForAdapter());
					// Once the last group is gone, the history screen is replaced by
					// HistoryNoneFragment.
					if (getGroupCount() == 0) {
						HistoryNoneFragment fr = new HistoryNoneFragment();
						context.replaceFragment(fr, false);
					}
				}
			});
		}

		View.OnLongClickListener itemOnLongClick = new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				ImageView iv = (ImageView) v
						.findViewById(R.id.search_history_delete_item);
				if (iv != null) {
					// Only the pressed record's id is kept; the redraw rebinds every row, which
					// hides the icon on any other row.
					currentItemForDelete = dataRecord.getId();
					iv.setVisibility(View.VISIBLE);
					notifyDataSetChanged();
				}
				// Returning true consumes the long press so it does not also count as a tap.
				return true;
			}
		};

		view.setOnLongClickListener(itemOnLongClick);
	}

	@Override
	protected void bindChildView(View view, Context context, Cursor cursor,
			boolean isLastChild) {
		setChildView(view, cursor);
	}

	@Override
	protected void bindGroupView(View view, Context context, Cursor cursor,
			boolean isExpanded) {
		setGroupView(view, cursor);
	}

	@SuppressLint("SimpleDateFormat")
	public HistoryAdapter(AportMainActivity context, Cursor cursor,
			SearchDataBaseRecords recordDataBase) {
		// Passing true turns on automatic requery when the data changes.
		super(cursor, context, true);
		this.recordDataBase = recordDataBase;
		this.context = context;
		inflater = LayoutInflater.from(context);
		animationProgressNewData = AnimationUtils.loadAnimation(context,
				R.anim.repeat_rotate);
	}

	@Override
	protected Cursor getChildrenCursor(Cursor groupCursor) {
		// The group cursor must have a "date" column, and its long value selects the child records
		// for that group.
		long date = groupCursor.getLong(groupCursor
				.getColumnIndex("date"));
		return recordDataBase.getChildrenCursor(date);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group ids are just positions.
		return groupPosition;
	}

	@Override
	protected View newChildView(Context context, Cursor cursor,
			boolean isLastChild, ViewGroup parent) {
		// New child views are bound at once, in the same way bindChildView rebinds recycled ones.
		View view = inflater
				.inflate(R.layout.search_history_image_text, null);
		setChildView(view, cursor);
		return view;
	}

	@Override
	protected View newGroupView(Context context, Cursor cursor,
			boolean isExpanded, ViewGroup parent) {
		View view = inflater.inflate(R.layout.search_history_text_item, null);
		setGroupView(view, cursor);
		return view;
	}

	public void setChildView(final View view, Cursor cursor) {

		FontTextView nameTitle = (FontTextView) view
				.findViewById(R.id.search_history_text_name_product);
		FontTextView nameSubTitle = (FontTextView) view
				.findViewById(R.id.search_history_text_sub_name_product);
		final ImageView pictureLoadProgress = (ImageView) view
				.findViewById(R.id.search_history_image_loader_item);
		ImageView pictureModel = (ImageView) view
				.findViewById(R.id.search_history_picture_product);

		view.setBackgroundResource(R.drawable.search_item_click);

		// Reads the record at the cursor's current position.
		final SearchRecord dataRecord = recordDataBase.read(cursor);

		// Rebinding uses currentItemForDelete so that only the long-pressed record shows its
		// delete icon.
		view.findViewById(R.id.search_history_delete_item).setVisibility(
				dataRecord.getId() != currentItemForDelete ? View.GONE
						: View.VISIBLE);

		addClickEvents(view, dataRecord);

		// The literal text "NULL" marks a search that found no product: the row shows the barcode,
		// a not-found note and a placeholder background instead of loading an image.
		if (dataRecord.getRecordPictureUrl().equals("NULL")) {
			pictureModel.setBackgroundResource(R.drawable.none_bar_code);
			nameTitle.setText(dataRecord.getRecordBarcode());
			nameSubTitle.setText(R.string.text_history_not_founded);
		} else {
			nameTitle.setText(dataRecord.getRecordName());
			nameSubTitle.setText("");

			ImageLoader
					.getInstance()
					.displayImage(dataRecord.getRecordPictureUrl(),
							pictureModel, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View loadedView) {
									pictureLoadProgress
											.setVisibility(View.VISIBLE);
									pictureLoadProgress
											.startAnimation(animationProgressNewData);
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View loadedView, FailReason failReason) {
									pictureLoadProgress
											.setVisibility(View.INVISIBLE);
									pictureLoadProgress.clearAnimation();
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View loadedView, Bitmap loadedImage) {
									pictureLoadProgress
											.setVisibility(View.INVISIBLE);
									pictureLoadProgress.clearAnimation();
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View loadedView) {
									pictureLoadProgress
											.setVisibility(View.INVISIBLE);
									pictureLoadProgress.clearAnimation();
								}
							});
		}
	}

	protected void setGroupView(View view, Cursor cursor) {
		FontTextView nameTitle = (FontTextView) view
				.findViewById(R.id.text_title_search_history);

		long date = cursor.getLong(cursor
				.getColumnIndex("date"));

		SearchRecord today = new SearchRecord();
		today.setRecordDateNow();
		// The "today" header is shown only when the group's date equals exactly the value
		// setRecordDateNow gives a new record.
		if (today.getRecordDate() == date) {
			nameTitle.setText(R.string.text_today);
		} else {
			// The month is upper-cased, e.g. "5 MARCH". Today's date reads as the "today" string
			// instead.
			nameTitle.setText(format.format(new Date(date)).toUpperCase());
		}
	}

}
