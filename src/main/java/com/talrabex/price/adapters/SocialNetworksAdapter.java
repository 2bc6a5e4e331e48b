package com.talrabex.price.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrabex.price.R;
import com.talrabex.price.dao.SocialNetworks;
import com.talrabex.price.view.FontTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the list of social networks
 */
public class SocialNetworksAdapter extends BaseAdapter {
    private final Context context;
    /**Inflater for the creation and display of the elements of the whole List*/
    private final LayoutInflater inflater;
    /**Items of the list*/
    private List<SocialNetworks> list;
    /**View-holder*/
    private ViewHolder holder;

    /** Constructor class
     *
     * @param context the context of the main window from which the call
     */
    public SocialNetworksAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        list = new ArrayList<SocialNetworks>();
        this.context = context;
    }

    /** Return the number of items of the list
     *
     * @return number of items of the list
     */
    @Override
    public int getCount() {
        return list.size();
    }

    /** Return the element at a specific position in the list
     *
     * @param position item
     * @return item of the list
     */
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /** Return the id of the specific element of the list
     *
     * @param position item
     * @return ID item of the list
     */
    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not follow an item when setData changes the order.
        return position;
    }

    /**
     * Getting an item in a list view. It determines what kind of item in the list
     * and set it to the inflater, which specifies what a list item to show in this position
     * @param position Position in the list view
     * @param convertView layout element
     * @param parent parent view group
     * @return View item from a specific position in the list
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        holder = null;

        // A row is inflated only when there is none to recycle. Its child views are looked up once
        // and kept in the tag, so reused rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.social_network_list_item, null);

            holder.nameSocialNetwork = (FontTextView)convertView.findViewById(R.id.social_network_item_name);
            holder.pictureSocialNetwork = (ImageView)convertView.findViewById(R.id.social_network_item_icon);
            holder.pictureDivider = (ImageView) convertView.findViewById(R.id.social_network_item_divider);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Text and icon are chosen by comparing the item's name with the SocialNetworks name
        // constants, so getName must not return null.
        if (list.get(position).getName().equals(SocialNetworks.FACEBOOK_SOCIAL_NETWORKS_NAME)) {
            holder.nameSocialNetwork.setText(R.string.text_authorization_facebook_title);
            holder.pictureSocialNetwork.setImageDrawable(context.getResources().getDrawable(R.drawable.facebook));
        } else if (list.get(position).getName().equals(SocialNetworks.GOOGLE_PLUS_SOCIAL_NETWORKS_NAME)) {
            holder.nameSocialNetwork.setText(R.string.text_authorization_google_title);
            holder.pictureSocialNetwork.setImageDrawable(context.getResources().getDrawable(R.drawable.google));
        } else if (list.get(position).getName().equals(SocialNetworks.VK_SOCIAL_NETWORKS_NAME)) {
            holder.nameSocialNetwork.setText(R.string.text_authorization_vk_title);
            holder.pictureSocialNetwork.setImageDrawable(context.getResources().getDrawable(R.drawable.vk));
        }

        // Every row but the last shows a divider. With 3 items, positions 0 and 1 show it and
        // position 2 hides it. Both branches must set it, because a recycled row keeps the
        // previous row's setting. INVISIBLE keeps the divider's space in the layout.
        if (position < list.size() - 1) {
            holder.pictureDivider.setVisibility(View.VISIBLE);
        } else {
            holder.pictureDivider.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Replaces the items of the list
     * @param data information for the list
     */
    public void setData(List<SocialNetworks> data) {
        // The list is replaced by reference and notifyDataSetChanged is not called here, so the
        // caller decides when the list redraws.
        list = data;
    }

    /**
     * Item of the list
     */
    private class ViewHolder {
        /**Name of the social network*/
        public FontTextView nameSocialNetwork;
        /**Icon of the social network*/
        public ImageView pictureSocialNetwork;
        /**Divider*/
        public ImageView pictureDivider;
    }
}
