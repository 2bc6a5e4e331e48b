/*
 * Bottom-anchored dialog that lists installed apps able to receive plain-text ACTION_SEND and
 * shares the product with the one the user taps. Product title, price, picture URL and page URL
 * come from the fragment arguments. The adapter queries the package manager once, when the view is
 * created. A tap builds an explicit intent for the chosen activity, starts it, and briefly
 * highlights the tapped row. Arguments are read in onActivityCreated, which runs after
 * onCreateView, so the product fields are null during view creation but set before any tap can
 * happen.
 */
package com.talrabex.price.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrabex.price.R;
import com.talrabex.price.util.InflaterHelper;
import com.talrabex.price.util.InfoUtil;
import com.talrabex.price.view.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class ShareDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {
    
    public static final String EXTRA_PRODUCT_TITLE = "extraProductTitle";
    public static final String EXTRA_PRODUCT_PRICE_FROM = "extraProductPriceFrom";
    public static final String EXTRA_PRODUCT_PICTURE_URL = "extraProductPictureUrl";
    public static final String EXTRA_PRODUCT_URL = "extraProductUrl";

    private ShareItemsAdapter adapter;
    private HorizontalListView activitiesList;

    private String productTitle;
    private String productPriceFrom;
    private String productPictureUrl;
    private String productUrl;

    /**
     * Holds the share targets resolved once in the constructor, so the list does not change while
     * the dialog is open.
     */
    private class ShareItemsAdapter extends BaseAdapter{
        private final List<ResolveInfo> resolveInfoList=new ArrayList<ResolveInfo>();
        private final PackageManager pm;
        private final InflaterHelper inflaterHelper;

        public ShareItemsAdapter(PackageManager pm){
            this.pm=pm;
            inflaterHelper=new InflaterHelper(getActivity());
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
            View view=inflaterHelper.getInitialView(convertView, R.layout.share_item, R.id.title);
            ResolveInfo info=(ResolveInfo)getItem(position);
            ((TextView)view.findViewById(R.id.title)).setText(info.loadLabel(pm));
            ((ImageView)view.findViewById(R.id.image)).setImageDrawable(info.loadIcon(pm));
            // Each bind resets the selected state, so the delayed refresh after a tap clears the
            // highlight set in onItemClick.
            view.setSelected(false);
            return view;
        }
        
        private void queryIntentActivities(){
            Intent intent=new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // Flags 0 applies no extra match filtering; the result can be empty, which leaves the
            // dialog with no targets.
            List<ResolveInfo> infoList=pm.queryIntentActivities(intent, 0);
            for(ResolveInfo info:infoList){
                if(!TextUtils.equals(info.activityInfo.packageName, "com.facebook.katana"))// exclude the Facebook app
                    resolveInfoList.add(info);
            }            
        }       
        
    }

    public ShareDialogFragment(){
        // The style is set in the constructor so that it is in place before DialogFragment creates
        // its dialog.
        setStyle(STYLE_NO_FRAME, R.style.Bottom_Dialog);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(getArguments()!=null){
            productTitle=getArguments().getString(EXTRA_PRODUCT_TITLE);
            productUrl=getArguments().getString(EXTRA_PRODUCT_URL);
            productPriceFrom=getArguments().getString(EXTRA_PRODUCT_PRICE_FROM);
            productPictureUrl=getArguments().getString(EXTRA_PRODUCT_PICTURE_URL);
        }
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_share, container, false);
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Window features must be requested before the dialog content is set, and onCreateView
        // runs before the dialog receives this view.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        adapter=new ShareItemsAdapter(getActivity().getPackageManager());
        activitiesList=(HorizontalListView)v.findViewById(R.id.activity_list);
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

    /**
     * Builds the share body by folding each field into the text in order: title, starting price,
     * picture URL, product URL.
     */
    private String getPublishText(){
        String text=productTitle;
        text= InfoUtil.addTextInfo(text, productPriceFrom);
        text=InfoUtil.addTextInfo(text, productPictureUrl);
        return InfoUtil.addTextInfo(text, productUrl);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        view.setSelected(true);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        ResolveInfo info = (ResolveInfo)adapter.getItem(position);
        // The intent names both the package and the exact activity of the tapped entry, so it goes
        // straight to that app without a chooser.
        intent.setPackage(info.resolvePackageName);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // The subject is the app name, a space, then the product title.
        intent.putExtra(Intent.EXTRA_SUBJECT, getActivity().getString(R.string.app_name)+" "+productTitle);
        intent.putExtra(Intent.EXTRA_TEXT, getPublishText());        
        // The raw product fields are also sent under this fragment's own extra keys, besides the
        // composed EXTRA_TEXT.
        intent.putExtra(EXTRA_PRODUCT_TITLE, productTitle);
        intent.putExtra(EXTRA_PRODUCT_PRICE_FROM, productPriceFrom);
        intent.putExtra(EXTRA_PRODUCT_PICTURE_URL, productPictureUrl);
        intent.putExtra(EXTRA_PRODUCT_URL, productUrl);
        getActivity().startActivity(intent);

        // About 100 ms after launch the adapter is refreshed, rebinding the rows so the tapped row
        // returns to unselected.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                adapter.notifyDataSetChanged();
            }
        };
        handler.sendEmptyMessageDelayed(0, 100);
    }

    public static interface ShareSocialComplated {
        public void complated();
    }
}
