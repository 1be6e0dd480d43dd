package com.fenrivik.philippinesnews.Model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenrivik.philippinesnews.ArticleDetailActivity;
import com.fenrivik.philippinesnews.CustomTabHelper;
import com.fenrivik.philippinesnews.OpenGraphCallback;
import com.fenrivik.philippinesnews.OpenGraphParser;
import com.fenrivik.philippinesnews.OpenGraphResult;
import com.fenrivik.philippinesnews.R;
import com.fenrivik.philippinesnews.Settings;
import com.fenrivik.philippinesnews.database.DatabaseHelper;
import com.fenrivik.philippinesnews.network.NetworkUtils;
import com.fenrivik.philippinesnews.util.Utils;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;

/**
 * Adapter for a list that mixes feed rows and native ad rows. Each FeedData's view type chooses
 * the layout. Settings are read again on every bind, so a changed setting shows the next time a
 * row is bound.
 */
public class FeedAdapter extends ArrayAdapter<FeedData> {
    public ArrayList<FeedData> data;
    private Activity activity;
    private DatabaseHelper databaseHelper;
    private Settings settings;
    private LayoutInflater inflater = null;
    private int mImageThumbSize;
    private static final int VIEW_TYPE_FEED = 0;
    private static final int VIEW_TYPE_AD = 1;
    private boolean wifiConnected = false;
    private boolean isDrawerOpen = false;

    public FeedAdapter(Activity a, int textViewResourceId, ArrayList<FeedData> feedItems, DatabaseHelper dbHelper, int mImageThumbSize) {
        super(a, textViewResourceId, feedItems);
        this.activity = a;
        this.data = feedItems;
        this.databaseHelper = dbHelper;
        this.mImageThumbSize = mImageThumbSize;
        this.settings = new Settings(activity);
        // Wi-Fi state is read once, here. A later network change does not affect the Open Graph
        // lookups below until a new adapter is built.
        wifiConnected = NetworkUtils.isWifiConnected(activity);
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * ListView uses this value to pick a recycle pool, so it must stay in 0..getViewTypeCount()-1.
     * FeedData.TYPE_FEED and TYPE_AD carry the same 0 and 1 as VIEW_TYPE_FEED and VIEW_TYPE_AD.
     */
    public int getItemViewType(int position) {
        return data.get(position).getViewType();
    }

    /**
     * With one pool per type, a convertView passed to getFeedView is always a feed_list_rows view
     * and one passed to getAdView is always an ad_small_adview view.
     */
    public int getViewTypeCount() {
        return 2;
    }

    public int getCount() {
        return data.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_FEED) {
            return this.getFeedView(position, convertView, parent);
        } else if (viewType == VIEW_TYPE_AD) {
            return this.getAdView(position, convertView, parent);
        }
        return null;
    }

    /**
     * The view may be recycled from another row. Every visibility, typeface, icon and listener is
     * therefore set on every call, not only after inflating.
     */
    private View getFeedView(int position, View convertView, ViewGroup parent) {
        final FeedData feedData = data.get(position);
        final int textSize = settings.getTextSize();
        final int chooseImage = settings.getChooseImage();

        // At setting 1, every row is stored as expanded when bound. A row the user collapses
        // expands again on its next bind.
        int iCollapseExpand = settings.getCollapseExpand();
        if(iCollapseExpand == 1) feedData.setIsExpand(1);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.feed_list_rows, parent, false);
        final ImageView iv = convertView.findViewById(R.id.imgFeedImage);
        iv.setTag(feedData); // the row this (possibly recycled) view shows now
        // Hidden first so a recycled view does not keep the previous row's image.
        iv.setVisibility(View.GONE);
        if (chooseImage != 0){
            // An image link shorter than 10 characters counts as no image and goes to the Open
            // Graph lookup instead.
            if(!TextUtils.isEmpty(feedData.linkImage) && feedData.linkImage.length() >=10) {
                if(feedData.getLinkImage() != null) {
                    iv.setVisibility(View.VISIBLE);
                    if (activity != null && !activity.isDestroyed()) {
                        // override(int) sizes both width and height. When no thumb size was given,
                        // 200 px is used.
                        if (mImageThumbSize > 0)
                            Glide.with(activity.getApplicationContext()).load(feedData.getLinkImage()).override(mImageThumbSize).into(iv);
                        else
                            Glide.with(activity.getApplicationContext()).load(feedData.getLinkImage()).override(200).into(iv);
                    }
                }
            }else{
                // Runs only on Wi-Fi and never for news.google.com links. The result is written to
                // the database, so a row whose stored image link has 10 or more characters is not
                // looked up again. An empty result keeps the row eligible for another lookup.
                if(wifiConnected && !feedData.link.contains("news.google.com")) {
                    new OpenGraphParser(new OpenGraphCallback() {
                        @Override
                        public void onPostResponse(OpenGraphResult result) {
                            try
                            {
                                if(!result.isEmpty())
                                {
                                    String sImageLink = result.getImage();
                                    if (iv.getTag() == feedData) { // the view may show another row by now
                                        if (!TextUtils.isEmpty(sImageLink))
                                            iv.setVisibility(View.VISIBLE);

                                        Glide.with(activity.getApplicationContext()).load(sImageLink).override(200).into(iv);
                                    }
                                    // The data and database are updated even if the view has moved
                                    // to another row, so this row shows the image on its next
                                    // bind.
                                    String sDescription = result.getDescription();
                                    feedData.setLinkImage(sImageLink);
                                    feedData.setDescription(sDescription);
                                    databaseHelper.UpdateFeedData(feedData);
                                }
                            }
                            catch (Exception e)
                            {
                                Log.e("OpenGraph Error: ", e.getMessage());
                            }
                        }

                        @Override
                        public void onError(String error) {
                            Log.e("OpenGraph Error", error);
                        }
                    },true).parse(feedData.link);
                }
            }
        }else iv.setVisibility(View.GONE);

        TextView pubDate = convertView.findViewById(R.id.pubDate);
        final TextView tvTitle = convertView.findViewById(R.id.title);
        // The title, row and description click handlers repeat the same open logic. A change to
        // one should be made in all three.
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvTitle.setTypeface(null, Typeface.NORMAL);
                feedData.setIsRead(1);
                databaseHelper.UpdateFeedData(feedData);
                // news.google.com links always open in a custom tab, never in
                // ArticleDetailActivity.
                if(settings.getIsQuickRead() && !feedData.getLink().contains("news.google.com")){
                    Intent intent = new Intent(activity, ArticleDetailActivity.class);
                    intent.putExtra("SITE_ITEM_ID_KEY", feedData.getSiteItemID());
                    intent.putExtra("FEED_URL", feedData.getLink());
                    intent.putExtra("FEED_TITLE_KEY", feedData.getTitle());
                    Utils.CustomStartActivity(activity,intent);
                }else {
                    openCustomTabHelper(activity, feedData.getLink());
                }
            }
        });

        LinearLayout linearLayout = convertView.findViewById(R.id.layoutMainFeed);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvTitle.setTypeface(null, Typeface.NORMAL);
                feedData.setIsRead(1);
                databaseHelper.UpdateFeedData(feedData);
                if(settings.getIsQuickRead() && !feedData.getLink().contains("news.google.com")){
                    Intent intent = new Intent(activity, ArticleDetailActivity.class);
                    intent.putExtra("SITE_ITEM_ID_KEY", feedData.getSiteItemID());
                    intent.putExtra("FEED_URL", feedData.getLink());
                    intent.putExtra("FEED_TITLE_KEY", feedData.getTitle());
                    Utils.CustomStartActivity(activity,intent);
                }else {
                    openCustomTabHelper(activity,feedData.getLink());
                }
            }
        });
        // Bold marks an unread item. The flag is compared against 1, so only 1 counts as read.
        if (feedData.getIsRead() == 1)
            tvTitle.setTypeface(null, Typeface.NORMAL);
        else
            tvTitle.setTypeface(null, Typeface.BOLD);
        tvTitle.setText(feedData.getTitle());
        // Titles are drawn 2 sp larger than the description. For example, a setting of 14 gives a
        // 16 sp title and a 14 sp description.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize + 2);
        pubDate.setText(feedData.getPubDateString());

        final ImageView imgFavorite = convertView.findViewById(R.id.img_favorite);
        if(feedData.getIsFavorite() == 0)
            imgFavorite.setImageResource(R.drawable.ic_bookmark);
        else
            imgFavorite.setImageResource(R.drawable.ic_bookmark_fill);

        // The flag is read at click time, toggled between 0 and 1, then persisted. Any exception
        // is swallowed, so the icon may change without the database write.
        imgFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try
                {
                    if(feedData.getIsFavorite() == 0) {
                        feedData.setIsFavorite(1);
                        imgFavorite.setImageResource(R.drawable.ic_bookmark_fill);
                    }else {
                        feedData.setIsFavorite(0);
                        imgFavorite.setImageResource(R.drawable.ic_bookmark);
                    }
                    databaseHelper.UpdateFeedData(feedData);
                }
                catch (Exception e){}
            }
        });

        ImageView imgShare = convertView.findViewById(R.id.img_share);
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, feedData.getLink());
                Utils.CustomStartActivity(activity,Intent.createChooser(intent, "choose one"));
            }
        });

        ImageView imgExpand = convertView.findViewById(R.id.img_expand);
        TextView textViewDescription = convertView.findViewById(R.id.description);
        textViewDescription.setText(feedData.getDescription());
        textViewDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // Unlike the title and row handlers, this one does not reset the title typeface. The title
        // turns normal on the next bind, once isRead is 1.
        textViewDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedData.setIsRead(1);
                databaseHelper.UpdateFeedData(feedData);
                if(settings.getIsQuickRead() && !feedData.getLink().contains("news.google.com")){
                    Intent intent = new Intent(activity, ArticleDetailActivity.class);
                    intent.putExtra("SITE_ITEM_ID_KEY", feedData.getSiteItemID());
                    intent.putExtra("FEED_URL", feedData.getLink());
                    intent.putExtra("FEED_TITLE_KEY", feedData.getTitle());
                    Utils.CustomStartActivity(activity,intent);
                }else{
                    openCustomTabHelper(activity, feedData.getLink());
                }
            }
        });

        // Expanded state lives only on the FeedData. Nothing in this handler writes it to the
        // database.
        imgExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(feedData.getIsExpand() == 0){
                    feedData.setIsExpand(1);
                    textViewDescription.setVisibility(View.VISIBLE);
                    imgExpand.setImageResource(R.drawable.ic_collapse);
                }else {
                    feedData.setIsExpand(0);
                    textViewDescription.setVisibility(View.GONE);
                    imgExpand.setImageResource(R.drawable.ic_expland);
                }
            }
        });

        if(feedData.getIsExpand() == 1){
            textViewDescription.setVisibility(View.VISIBLE);
            imgExpand.setImageResource(R.drawable.ic_collapse);
        }else{
            textViewDescription.setVisibility(View.GONE);
            imgExpand.setImageResource(R.drawable.ic_expland);
        }
        return convertView;
    }

    /**
     * An ad row with no ad, or any ad row while the drawer is open, collapses to zero size.
     */
    private View getAdView(int position, View convertView, ViewGroup parent) {
        final FeedData feedData = data.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ad_small_adview, parent, false);
        }

        NativeAdView adView = convertView.findViewById(R.id.native_ad_view);
        NativeAd nativeAd = feedData.getNativeAd();

        // The visible branch sets WRAP_CONTENT again because a recycled ad view may still carry
        // the 0x0 params from the hidden branch.
        if( !isDrawerOpen && adView != null && nativeAd != null) {
            convertView.setVisibility(View.VISIBLE);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            convertView.setLayoutParams(layoutParams);
            populateSmallNativeAdView(nativeAd, adView);
        } else {
            convertView.setVisibility(View.GONE);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(0, 0);
            convertView.setLayoutParams(layoutParams);
        }

        return convertView;
    }

    /**
     * Rebinds every row so ad rows hide or show to match the drawer.
     */
    public void setDrawerOpen(boolean drawerOpen) {
        this.isDrawerOpen = drawerOpen;
        notifyDataSetChanged();
    }

    private void openCustomTabHelper(Activity activity, String link){
        CustomTabHelper customTabHelper = new CustomTabHelper();
        customTabHelper.openCustomTab(activity,link);
    }

    /**
     * Fills the small ad layout. Any missing view in the layout is skipped instead of failing.
     */
    private void populateSmallNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        if (nativeAd == null || adView == null) return;

        ImageView iconView = adView.findViewById(R.id.icon);
        TextView primaryView = adView.findViewById(R.id.primary);
        TextView secondaryView = adView.findViewById(R.id.secondary);
        Button ctaButton = adView.findViewById(R.id.cta);
        RatingBar ratingBar = adView.findViewById(R.id.rating_bar);

        // Asset views are registered before setNativeAd at the end, so the SDK can tie clicks and
        // impressions to them.
        adView.setHeadlineView(primaryView);
        adView.setBodyView(secondaryView);
        adView.setCallToActionView(ctaButton);
        adView.setIconView(iconView);
        adView.setStarRatingView(ratingBar);

        // Set and hide views first
        if (iconView != null) {
            iconView.setImageDrawable(null);
            iconView.setVisibility(View.GONE);
        }

        if (secondaryView != null) {
            secondaryView.setText(null);
            secondaryView.setVisibility(View.GONE);
        }

        if (ctaButton != null) {
            ctaButton.setText(null);
            ctaButton.setVisibility(View.GONE);
        }

        if (ratingBar != null) {
            ratingBar.setRating(0.0f);
            ratingBar.setVisibility(View.GONE);
        }

        // Set data and show views accordingly
        if (primaryView != null)
            primaryView.setText(nativeAd.getHeadline());

        if (iconView != null && nativeAd.getIcon() != null) {
            iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
            iconView.setVisibility(View.VISIBLE);
        }

        // The body is preferred. The advertiser name is shown only when there is no body, and the
        // view stays hidden when both are null.
        if (secondaryView != null) {
            if (nativeAd.getBody() != null) {
                secondaryView.setText(nativeAd.getBody());
                secondaryView.setVisibility(View.VISIBLE);
            } else if (nativeAd.getAdvertiser() != null) {
                secondaryView.setText(nativeAd.getAdvertiser());
                secondaryView.setVisibility(View.VISIBLE);
            }
        }

        if (ctaButton != null && nativeAd.getCallToAction() != null) {
            ctaButton.setText(nativeAd.getCallToAction());
            ctaButton.setVisibility(View.VISIBLE);
        }

        if (ratingBar != null && nativeAd.getStarRating() != null) {
            ratingBar.setRating(nativeAd.getStarRating().floatValue());
            ratingBar.setVisibility(View.VISIBLE);
        }

        // Called last, after every asset view is registered and filled.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Binds the larger ad layout with media, advertiser, price and store fields.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // Media content is populated in the media view once adView.setNativeAd() is called.
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        ((ImageView) adView.findViewById(R.id.ad_app_icon)).setImageDrawable(
                nativeAd.getIcon().getDrawable());
        ((TextView) adView.findViewById(R.id.ad_headline)).setText(nativeAd.getHeadline());
        ((TextView) adView.findViewById(R.id.ad_advertiser)).setText(nativeAd.getAdvertiser());

        // Stars aren't always returned
        RatingBar ratingBar = adView.findViewById(R.id.ad_stars);
        Double starRatingDouble = nativeAd.getStarRating();
        if (starRatingDouble != null) {
            ratingBar.setRating(starRatingDouble.floatValue());
            ratingBar.setVisibility(View.VISIBLE);
        } else {
            ratingBar.setVisibility(View.GONE);
        }

        ((TextView) adView.findViewById(R.id.ad_body)).setText(nativeAd.getBody());

        // Price and Store fields are sometimes empty.
        TextView priceView = adView.findViewById(R.id.ad_price);
        String priceString = nativeAd.getPrice();
        if (priceString != null) {
            priceView.setText(nativeAd.getPrice());
            priceView.setVisibility(View.VISIBLE);
        } else {
            priceView.setVisibility(View.GONE);
        }

        TextView storeView = adView.findViewById(R.id.ad_store);
        String storeString = nativeAd.getStore();
        if (storeString != null) {
            storeView.setText(nativeAd.getStore());
            storeView.setVisibility(View.VISIBLE);
        } else {
            storeView.setVisibility(View.GONE);
        }

        ((Button) adView.findViewById(R.id.ad_call_to_action)).setText(nativeAd.getCallToAction());

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }



}
