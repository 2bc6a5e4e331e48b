package com.talrabex.price.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrabex.price.AportApplication;
import com.talrabex.price.R;
import com.talrabex.price.dao.Category;
import com.talrabex.price.view.FontTextView;

import java.util.List;

/**
 * Adapter for the top-level catalog categories
 */
public class CatalogAdapter extends BaseAdapter {

    /**The context of the activity in which will be placed control*/
    private final Context context;

    /**
     Adapter for display of the categories held in the application's shared data.
     @param context The context of the activity in which will be placed
     */
    public CatalogAdapter(Context context) {
        this.context = context;
    }

    /**The shared list is read on every call, so categories added to it appear after the next
     notifyDataSetChanged*/
    private List<Category> getCategories() {
        return AportApplication.getInstance().getData().categories;
    }

    @Override
    public int getCount() {
        return getCategories().size();
    }

    @Override
    public Object getItem(int position) {
        return getCategories().get(position);
    }

    @Override
    public long getItemId(int position) {
        return getCategories().get(position).getCategoryID();
    }

    /**
     * One row per category: its name, and an arrow unless the category is a leaf
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View listViewItem = convertView;
        if (listViewItem == null) {
            listViewItem = LayoutInflater.from(context).inflate(R.layout.category_sub_page_list_item, parent, false);
        }
        Category category = getCategories().get(position);

        FontTextView name = (FontTextView) listViewItem.findViewById(R.id.fr_sub_catalog_name);
        ImageView arrow = (ImageView) listViewItem.findViewById(R.id.fr_sub_catalog_open_categories);

        name.setText(category.getName());
        arrow.setVisibility(category.isLeaf() ? View.GONE : View.VISIBLE);
        return listViewItem;
    }
}
