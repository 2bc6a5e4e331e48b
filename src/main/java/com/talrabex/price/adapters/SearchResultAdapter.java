/*
 * Backs a list of search result cards, binding each row's model name, producer name and image,
 * with a rotating spinner shown while the image loads. addData appends and setData replaces the
 * list by reference; neither calls notifyDataSetChanged, so the caller has to notify the list for
 * rows to refresh. Rows reuse their views through a ViewHolder stored in each view's tag.
 */
package com.talrabex.price.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrabex.price.R;
import com.talrabex.price.dao.SearchCommodityCard;
import com.talrabex.price.view.FontTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter {


    /**
     * Set during each getView call to the holder of the row being bound.
     */
    private ViewHolder holder;
    private List<SearchCommodityCard> data;
    private final LayoutInflater inflater;
    private final Animation animationProgressNewData;
    public SearchResultAdapter(Context context){
        this.inflater = LayoutInflater.from(context);
        this.animationProgressNewData = AnimationUtils.loadAnimation(context, R.anim.repeat_rotate);
        this.data = new ArrayList<SearchCommodityCard>();
    }

    /**
     * Null input changes nothing; the added cards follow the current ones.
     */
    public void addData(List<SearchCommodityCard> mData){
        if(mData != null) {
            this.data.addAll(mData);
        }
    }
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        holder = null;
        final ViewHolder innerHolder;
        // A new row is inflated and its views looked up once, then stored as the view's tag for
        // recycling.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.search_image_text_item, null);
            holder.nameTitle = (FontTextView)convertView.findViewById(R.id.text_name_product);
            holder.nameSubTitle = (FontTextView)convertView.findViewById(R.id.text_sub_name_product);
            holder.pictureLoadProgress = (ImageView)convertView.findViewById(R.id.search_image_loader_item);
            holder.pictureModel = (ImageView)convertView.findViewById(R.id.search_picture_product);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.nameTitle.setText(data.get(position).getModelName());
        holder.nameSubTitle.setText(data.get(position).getProducerName());
        // A final local copy is needed for the load listener, because the holder field changes
        // with the next bind.
        innerHolder = holder;
        // The listener shows the spinner while loading and hides it on failure, completion or
        // cancel.
        ImageLoader.getInstance().displayImage(data.get(position).getImageURL(), innerHolder.pictureModel, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                innerHolder.pictureLoadProgress.setVisibility(View.VISIBLE);
                innerHolder.pictureLoadProgress.startAnimation(animationProgressNewData);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                innerHolder.pictureLoadProgress.setVisibility(View.INVISIBLE);
                innerHolder.pictureLoadProgress.clearAnimation();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                innerHolder.pictureLoadProgress.setVisibility(View.INVISIBLE);
                innerHolder.pictureLoadProgress.clearAnimation();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                innerHolder.pictureLoadProgress.setVisibility(View.INVISIBLE);
                innerHolder.pictureLoadProgress.clearAnimation();
            }
        });
        return convertView;
    }

    /**
     * Views of one inflated row, found once and reused while the row is recycled.
     */
    private class ViewHolder {
        public ImageView pictureModel;
        public FontTextView nameTitle;
        public FontTextView nameSubTitle;
        public ImageView pictureLoadProgress;

    }

    /**
     * заменяет данные данными пришедшими
     */
    public void setData(List<SearchCommodityCard> tmpModelCards) {
        // The caller's list becomes the data itself, so later addData calls append to it; null
        // keeps the current list.
        if(tmpModelCards != null) {
            this.data = tmpModelCards;
        }
    }

}
