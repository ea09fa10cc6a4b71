/*
 * Lists the picture files kept in the app's dot-prefixed .Intruders folder on external storage as
 * a two-column grid, and lets the user open one, delete one, or delete them all. onCreate wires
 * the views and calls loadIntruders, which reads the folder into paths and hands that same array
 * to PicAdapter. Tapping a cell passes its adapter position back to showIntruderDialog, which
 * indexes paths. After any deletion the grid is rebuilt from disk: a single delete relaunches the
 * activity, and delete-all calls loadIntruders again. Interstitial ads are tried once on resume
 * and again when the user leaves by back or by the toolbar arrow.
 */
package com.calrovia.gesturescreenlocker.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.calrovia.gesturescreenlocker.R;

import java.io.File;

public class ShowIntruders extends AppCompatActivity {
    private RecyclerView recyclerView;
    private PicAdapter adapter;
    /**
     * Listing of the intruder folder from the latest loadIntruders call; paths is built from it.
     */
    private File[] files;
    private TextView emptyView;
    /**
     * Built in onCreate and shown by the delete-all confirmation just before deleteAllIntruders,
     * which dismisses it when it finishes.
     */
    ProgressDialog progressDialog;
    /**
     * Full paths of the listed files, shared by PicAdapter and showIntruderDialog so that one
     * adapter position indexes the same file in both.
     */
    private String[] paths;
    private InterstitialAd interstitialAd;
    /**
     * True until onResume has dealt with its one interstitial; cleared when that ad closes or
     * reports a failure, or as soon as a fresh ad is requested instead.
     */
    private boolean adPending = true;

    /**
     * Opens a borderless dialog for paths[position] showing the file name and the picture, with a
     * report icon that asks before deleting that file. position comes from the grid, so it must be
     * a valid index into paths.
     */
    private void showIntruderDialog(final int position) {
        final Dialog dialog = new Dialog(ShowIntruders.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.home_dialog);
        TextView txt_name = (TextView) dialog.findViewById(R.id.name);
        File file = new File(paths[position]);
        String name = file.getName();
        txt_name.setText(name);
        ImageView intruderImage = (ImageView) dialog.findViewById(R.id.imageView1);
        String path = paths[position];
        BitmapFactory.decodeFile(path);
        dialog.show();
        // Glide decodes the file at no more than 500 by 500 pixels and keeps it out of its memory
        // cache, so the full-size picture is not held in memory for this one-off preview.
        Glide.with(this).load(path).override(500, 500).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(intruderImage);

        ImageView report = (ImageView) dialog.findViewById(R.id.report);
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picture dialog is kept under another name because the OK callback's own
                // parameter, also called dialog, hides the outer variable.
                final Dialog preview = dialog;
                AlertDialog.Builder builder = new AlertDialog.Builder(ShowIntruders.this, R.style.Dialog_Theme);
                builder.setTitle("Delete");
                builder.setMessage(Html.fromHtml("<font color='#000000'>Would you like to delete?</font>")).setCancelable(false).setPositiveButton("OK", new
                                DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        File file = new File(paths[position]);
                                        // File.delete returns false on failure; that result is not
                                        // checked, so an undeletable file simply reappears after
                                        // the relaunch below.
                                        file.delete();
                                        recyclerView.getAdapter().notifyDataSetChanged();
                                        recyclerView.setAdapter(recyclerView.getAdapter());
                                        // The activity relaunches itself with its own intent, so
                                        // onCreate runs loadIntruders again and the grid is
                                        // rebuilt from the folder without the deleted file. The
                                        // intent is read before finish is called.
                                        Intent i = getIntent();
                                        preview.dismiss();
                                        finish();
                                        startActivity(i);

                                    }
                                })
                        .setNegativeButton("CANCEL", new DialogInterface
                                .OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                final AlertDialog alertDialog = builder.create();
                alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        // getButton only returns the buttons once the dialog's views exist, which
                        // is why their colour is set in the show listener rather than right after
                        // create.
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#000000"));
                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#000000"));
                    }
                });

                alertDialog.show();
            }
        });
    }

    /**
     * Deletes each direct entry of the intruder folder, then dismisses the progress dialog and
     * reloads; with nothing left, loadIntruders hides the grid and shows the empty view.
     * File.delete removes only empty directories, so a subfolder that still has files stays.
     */
    private void deleteAllIntruders() {
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/.Intruders");
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                new File(dir, children[i]).delete();
            }
        }
        progressDialog.dismiss();
        loadIntruders();
    }

    /**
     * Creates the intruder folder if it is missing, then either attaches a new PicAdapter over its
     * files or swaps the grid for the empty view. If the folder cannot be created, nothing on
     * screen changes.
     */
    private void loadIntruders() {
        //load saved data
        File folder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/.Intruders");
        boolean success = true;
        if (!folder.exists()) {
            success = folder.mkdir();
        }
        if (success) {
            files = folder.listFiles();
            try {
                // A null listing makes files.length throw; the exception is swallowed below and
                // paths keeps whatever value it had before.
                paths = new String[files.length];
                for (int i = 0; i < files.length; i++) {
                    paths[i] = files[i].getPath();
                }
            } catch (Exception ignored) {
            }
            try {
                // For example, three files give a three-item adapter laid out as two rows in the
                // two-column grid. Any exception here, such as paths still being null, falls back
                // to the empty view, the same as an empty folder.
                if (paths.length > 0) {
                    adapter = new PicAdapter(this, recyclerView, paths);
                    recyclerView.setAdapter(adapter);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * If the interstitial preloaded in onCreate is ready, it is shown and the activity finishes
     * once it closes. Otherwise a fresh ad is requested and the activity finishes at once; the
     * fresh ad's listener shows it whenever it loads.
     */
    @Override
    public void onBackPressed() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    finish();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    finish();
                }
            });
        } else {
            final InterstitialAd ad = new InterstitialAd(this);
            ad.setAdUnitId(getString(R.string.Admob_Intrestial));
            ad.loadAd(new AdRequest.Builder().build());
            ad.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdLoaded() {
                    if (ad.isLoaded()) {
                        ad.show();
                    }
                }
            });
            finish();
        }
    }

    /**
     * Loads the banner and preloads the interstitial, sets up the toolbar and the progress dialog,
     * then finds emptyView and recyclerView before loadIntruders runs, since it uses both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_intruders);
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.Admob_Intrestial));
        AdRequest adRequest1 = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest1);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbar);
        TextView toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar_title.setText("Itruders Pics");

        progressDialog = new ProgressDialog(this, R.style.MyTheme1);
        progressDialog.setMessage("Please Wait..");
        progressDialog.setCancelable(false);


        // The toolbar's up arrow repeats the back-button ad handling, so leaving either way
        // behaves the same.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            finish();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            finish();
                        }
                    });
                } else {
                    final InterstitialAd ad = new InterstitialAd(ShowIntruders.this);
                    ad.setAdUnitId(getString(R.string.Admob_Intrestial));
                    ad.loadAd(new AdRequest.Builder().build());
                    ad.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                        }

                        @Override
                        public void onAdLoaded() {
                            if (ad.isLoaded()) {
                                ad.show();
                            }
                        }
                    });
                    finish();
                }
            }
        });

        emptyView = (TextView) findViewById(R.id.nodtaa);
        //init
        recyclerView = (RecyclerView) findViewById(R.id.saved_ll);
        // The grid's own size does not change with its contents, which lets RecyclerView skip a
        // full relayout when items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        //load saved files
        loadIntruders();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.intruder, menu);
        return true;

    }

    /**
     * Only the delete item is handled: it asks for confirmation, then shows the progress dialog
     * and runs deleteAllIntruders, which dismisses it. Every item, handled or not, still goes on
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.delete) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.Dialog_Theme);
            final AlertDialog dialog = alertDialog
                    .setTitle(Html.fromHtml("<font color='#000000'>Delete " + "All" + "</font>"))
                    .setMessage("Are you sure want to delete all intruder's images???")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            progressDialog.show();
                            deleteAllIntruders();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).create();
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.show();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * While adPending is true, a ready interstitial is shown and the flag clears when it closes or
     * fails. If no ad is ready, a fresh one is requested and shown by its listener if it loads,
     * and the flag clears right away so later resumes skip this block.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (adPending) {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        adPending = false;
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        adPending = false;
                    }
                });
            } else {
                final InterstitialAd ad = new InterstitialAd(ShowIntruders.this);
                ad.setAdUnitId(getString(R.string.Admob_Intrestial));
                ad.loadAd(new AdRequest.Builder().build());
                ad.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }

                    @Override
                    public void onAdLoaded() {
                        if (ad.isLoaded()) {
                            ad.show();
                        }
                    }
                });
                adPending = false;
            }
        }
    }

    /**
     * Grid adapter over a fixed array of file paths; each cell shows one picture through Glide and
     * opens showIntruderDialog when tapped.
     */
    private class PicAdapter extends RecyclerView.Adapter {
        private Context context;
        /**
         * Kept so that a tapped cell view can be turned back into its adapter position.
         */
        private RecyclerView recyclerView;
        private String[] paths;

        public class PicViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;

            public PicViewHolder(View view) {
                super(view);
                imageView = (ImageView) view.findViewById(R.id.style);
            }
        }

        public PicAdapter(Context context, RecyclerView recyclerView, String[] paths) {
            this.context = context;
            this.recyclerView = recyclerView;
            this.paths = paths;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return paths.length;
        }

        /**
         * The click listener is attached once, when the cell is created, so a recycled holder
         * keeps a single listener. The position is looked up at click time, because the cell may
         * since have been bound to another item.
         */
        public PicViewHolder createHolder(ViewGroup parent, int viewType) {
            final View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_style, parent, false);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position indexes the activity's paths field, which is the same array
                    // this adapter was given.
                    showIntruderDialog(recyclerView.getChildAdapterPosition(itemView));
                }
            });
            return new PicViewHolder(itemView);
        }


        public void bindImage(final PicViewHolder viewHolder, int position) {
            // Glide's into replaces any earlier request on that image view, so a recycled cell
            // does not end up showing an older picture.
            Glide.with(context).load(paths[position]).diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.imageView);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * The cast holds because onCreateViewHolder only ever returns a PicViewHolder.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindImage((PicViewHolder) holder, position);
        }
    }

}
