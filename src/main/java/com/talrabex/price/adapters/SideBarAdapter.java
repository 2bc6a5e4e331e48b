package com.talrabex.price.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrabex.price.R;
import com.talrabex.price.activity.AportMainActivity;
import com.talrabex.price.sidebar.SideBarItem;
import com.talrabex.price.view.FontTextView;

import java.util.List;

/**
 * Adapter for Side Bar menu
 */
public class SideBarAdapter extends BaseAdapter{
    /**An array of items placed in the side panel of the application*/
    private final List<SideBarItem> itemsSideBar;

    /**The context of the activity in which will be placed control*/
    private final Context context;

    /**Variable that stores information about the selected element*/
    private int selectedItem = -1;

    /**
     Adapter for display of items in the side of the application.
     @param context The context of the activity in which will be placed
     @param itemsSideBar The items shown in the side bar
     */
    public SideBarAdapter(Context context, List<SideBarItem> itemsSideBar) {
        // The list is kept as passed, not copied, so changes the caller makes to it appear after
        // the next notifyDataSetChanged.
        this.itemsSideBar = itemsSideBar;
        this.context = context;
    }

    /**
     * Sets the item that is clicked by the user
     * @param selectedItem item that is clicked by the user
     */
    public void setSelectedItem(int selectedItem) {
        // The initial -1 matches no position, so no row is highlighted until this is called. The
        // redraw moves the highlight from the old row to the new one.
        this.selectedItem = selectedItem;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemsSideBar.size();
    }

    @Override
    public Object getItem(int position) {
        return itemsSideBar.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**Returns all main menu on the left*/
    public List<SideBarItem> getItemsSideBar() {
        return itemsSideBar;
    }

    /**
     * Getting an item in a list view. It determines what kind of item in the list
     * and set it to the inflater, which specifies what a list item to show in this position
     * @param position Position in the list view
     * @param convertView layout element
     * @param parent parent view group
     * @return View item from a specific position in the list
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        View listViewItem = convertView;

        SideBarItem item = (SideBarItem) getItem(position);
        SideBarItem.SideBarType typeItem = item.getTypeItems();

        switch (typeItem) {

            case NONE_ITEMS:
                // The context must be an AportMainActivity, or this cast throws
                // ClassCastException. A fresh row is inflated on every call, so no row keeps the
                // highlight of an earlier position, and selection only ever needs setting, never
                // clearing.
                listViewItem = ((AportMainActivity)context).getLayoutInflater().inflate(R.layout.side_bar_nether_place, null);
                break;

            case TITLE_ITEMS:
                listViewItem = ((AportMainActivity)context).getLayoutInflater().inflate(R.layout.side_bar_image_text_item, null);
                RelativeLayout itemLayout = (RelativeLayout) listViewItem.findViewById(R.id.itemLayout);
                FontTextView text = (FontTextView) listViewItem.findViewById(R.id.text_items_side_bar);
                ImageView icon = (ImageView) listViewItem.findViewById(R.id.image_icon_menu_item);
                ImageView divider = (ImageView)listViewItem.findViewById(R.id.side_bar_divider_footer);

                text.setText(item.getResourceTextID());
                icon.setImageResource(item.getResourceImageID());
                listViewItem.setBackgroundResource(R.drawable.side_bar_title_items_selector);

                // The selected row also gets the select background on its inner layout, on top of
                // the selector set on the whole row above.
                if (position == selectedItem) {
                    itemLayout.setSelected(true);
                    itemLayout.setBackgroundResource(R.drawable.select);
                }
                break;
        }
        return listViewItem;
    }
}
