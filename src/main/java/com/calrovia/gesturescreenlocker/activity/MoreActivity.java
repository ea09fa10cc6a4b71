/*
 * Shows a scrolling list of promoted apps and opens each one's store page when tapped. onCreate
 * uses the list cached in AdsData if it has entries. Otherwise it fetches JSON from
 * AdsData.adsBaseUrl plus the adsdata string resource with Volley. parseAds turns the response
 * into Exit with Gson and drops the entry for this app's own package. It caches the result in
 * AdsData and installs the adapter. Leaving by back takes two presses within two seconds.
 */
package com.calrovia.gesturescreenlocker.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.calrovia.gesturescreenlocker.R;
import com.calrovia.gesturescreenlocker.util.AdsData;
import com.calrovia.gesturescreenlocker.components.Ads;
import com.calrovia.gesturescreenlocker.components.Exit;

import java.util.ArrayList;
import java.util.List;

public class MoreActivity extends AppCompatActivity {
    /**
     * Set by the first back press and cleared by a delayed runnable 2000 ms later; a back press
     * while it is still true leaves the screen.
     */
    private boolean exitPending = false;
    private RecyclerView recyclerView;

    @Override
    public void onBackPressed() {
        if(exitPending){
            super.onBackPressed();
            finish();
        }else {
            exitPending = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

            (new Handler()).postDelayed(new Runnable() {
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        getSupportActionBar().setTitle("More Apps(Ads)");
        recyclerView = (RecyclerView) findViewById(R.id.morelist);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        try{
            // AdsData is static, so a list parsed earlier in the same process is reused across
            // activity instances and the network is skipped.
            if (AdsData.getAds().size() > 0) {
                AdsAdapter adapter = new AdsAdapter(AdsData.getAds());
                recyclerView.setAdapter(adapter);
            } else {
                // Volley delivers the response on the main thread, which lets parseAds set the
                // adapter directly.
                RequestQueue rq = Volley.newRequestQueue(this);
                StringRequest str = new StringRequest(AdsData.adsBaseUrl
                        + getString(R.string.adsdata),
                        new com.android.volley.Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                parseAds(response);
                            }
                        }, new com.android.volley.Response.ErrorListener() {
                    // After a failed request nothing is cached, so the list stays empty and the
                    // next onCreate fetches again.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
                rq.add(str);
            }
        }catch (Exception e){
            // Any exception from the cache check falls back to the same fetch as an empty cache.
            RequestQueue rq = Volley.newRequestQueue(this);
            StringRequest str = new StringRequest(AdsData.adsBaseUrl
                    + getString(R.string.adsdata),
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            parseAds(response);
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            rq.add(str);
        }

    }
    /**
     * Any failure while parsing or filtering is swallowed, and the adapter and cache stay as they
     * were.
     */
    public void parseAds(String response) {
        try {
            Gson gson = new Gson();
            Exit data = gson.fromJson(response, Exit.class);
            List<Ads> filtered = new ArrayList<>();

            // Leave this app itself out of the list
            for (int i = 0; i< data.getAds().size(); i++){
                // Comparison ignores case; entries keep their feed order apart from the removed
                // one.
                if (!data.getAds().get(i).getLink().equalsIgnoreCase(getPackageName())){
                    filtered.add(data.getAds().get(i));
                }
            }

            // The filtered list is cached only after a full parse, so later visits reuse it
            // without a request.
            AdsData.setAds(filtered);
            AdsAdapter adapter = new AdsAdapter(filtered);
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {

        }
    }
    /**
     * Adapter for ad items
     */
    private class AdsAdapter extends RecyclerView.Adapter<AdsAdapter.AdViewHolder> {

        private List<Ads> ads;


        public AdsAdapter(List<Ads> ads) {
            this.ads = ads;

        }

        @Override
        public int getItemCount() {
            return ads.size();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates an ad item that opens its store page when clicked
         *
         * @param parent   Parent View.
         * @param viewType type of View.
         * @return holder object
         */
        @Override
        public AdViewHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
            // The listener is attached once per inflated view and reads the position when clicked,
            // so a recycled row opens the entry it currently shows.
            final View itemView = LayoutInflater.from(MoreActivity.this)
                    .inflate(R.layout.add_item, parent,
                            false);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The market: URI needs an installed store app; if none handles it,
                        // ActivityNotFoundException leads to the same id on the web store URL.
                        startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id="
                                        + ads.get(
                                        recyclerView.getChildAdapterPosition(itemView)).getLink())));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id="
                                        + ads.get(
                                        recyclerView.getChildAdapterPosition(itemView))
                                        .getLink())));
                    }
                }
            });

            return new AdViewHolder(itemView);
        }


        /**
         * Bind ViewHolder
         *
         * @param viewHolder AdViewHolder object.
         * @param position   Position.
         */
        @Override
        public void onBindViewHolder(AdViewHolder viewHolder,
                                     int position) {
            bindAd(viewHolder, position);
        }

        public void bindAd(final AdViewHolder holder,
                           final int position) {
            // Glide loads the entry's image into the row and caches both the source and the
            // resized image on disk.
            Glide.with(MoreActivity.this)
                    .load(ads.get(position).getImage()).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.image);
            // Shows a one-based rank, so position 0 reads "1".
            holder.numberText
                    .setText(String.valueOf(position + 1));
            holder.nameText
                    .setText(ads.get(position).getName());
            holder.descText
                    .setText(ads.get(position).getDesc());

        }

        /**
         * ViewHolder Class
         */
        public class AdViewHolder extends RecyclerView.ViewHolder {

            public ImageView image;
            public TextView numberText;
            public TextView nameText;
            public TextView descText;


            /**
             * Child views are looked up once here so binding does not repeat findViewById.
             */
            public AdViewHolder(View view) {
                super(view);
                image = (ImageView) view
                        .findViewById(R.id.add);
                numberText = (TextView) view
                        .findViewById(R.id.number);
                nameText = (TextView) view
                        .findViewById(R.id.name);
                descText = (TextView) view
                        .findViewById(R.id.desc);

            }
        }

    }
}
