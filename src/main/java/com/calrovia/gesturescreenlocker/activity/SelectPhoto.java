/*
 * Lets the user pick up to nine background pictures, one per image slot, and shows each as a
 * 150-pixel circle. A tap on a slot opens an image picker with a request code from 100 to 900.
 * onActivityResult may first show an interstitial ad; then handlePickedImage copies the image into
 * a folder on external storage, saves its path in Prefs under the slot's key and redraws the slot.
 * onCreate reads the same keys back to restore the slots, so request codes, keys and file names
 * must stay matched. Back and the toolbar arrow may also show an ad before leaving.
 */
package com.calrovia.gesturescreenlocker.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.calrovia.gesturescreenlocker.R;
import com.calrovia.gesturescreenlocker.util.Prefs;

import java.io.File;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

public class SelectPhoto extends AppCompatActivity implements View.OnClickListener {
    /**
     * Each of the nine ImageView fields is one slot: onClick ties it to a request code,
     * handlePickedImage to a file name and Prefs key, and onCreate restores it from that key.
     */
    ImageView eighthImage;
    /**
     * Loaded once in onCreate and shared by onActivityResult, onBackPressed and the toolbar arrow.
     * When it is not ready, back skips the ad, while the other two paths request a fresh one.
     */
    private InterstitialAd interstitialAd;
    ImageView fifthImage;
    ImageView firstImage;
    ImageView fourthImage;
    ImageView ninthImage;
    ImageView seventhImage;
    ImageView sixthImage;
    ImageView thirdImage;
    ImageView secondImage;
    /**
     * Set in onCreate to a folder under external storage named after the app, with a subfolder
     * whose name starts with a dot; every picked image is copied here as the slot's key word plus
     * .jpg.
     */
    String photoDirectory;
    int requestIndex = 1;

    private final static int PERMISSION_REQUEST_CODE = 43;

    private String[] requiredPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Decodes the whole file at full size with default options; BitmapFactory returns null when
     * the file cannot be decoded.
     */
    private Bitmap loadBitmap(File f) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        return BitmapFactory.decodeFile(f.getPath(), o);
    }

    /**
     * Only a RESULT_OK result is copied. The picked content is read through the content resolver
     * and written over the slot's file. Its path is then saved in Prefs and the slot redrawn as a
     * circle. Any exception ends in one log line and a toast; examples are a missing uri, an
     * unreadable stream, or a null bitmap reaching toCircle. By then the file and path may already
     * be saved.
     */
    private  void handlePickedImage(int requestCode, int resultCode, Intent data){
        if (resultCode == Activity.RESULT_OK) {
            try {
                Uri photoUri = data.getData();
                InputStream in = getContentResolver().openInputStream(photoUri);
                // Request codes match those in onClick: 100 is the first slot, and so on up to 900
                // for the ninth.
                switch (requestCode) {
                    case 100:
                        // The Prefs key and the file name are the same word, so picking again for
                        // a slot overwrites its old file; onCreate reads the path back under this
                        // key.
                        File f = new File(photoDirectory, "first" + ".jpg");
                        FileUtils.copyInputStreamToFile(in, f);
                        // Only this slot checks that the copied file exists before saving the path
                        // and redrawing; if it does not, nothing is stored and the slot is
                        // unchanged.
                        if (f.exists()) {
                            Prefs.putString(this, "first", f.getPath());
                            Bitmap b = loadBitmap(f);
                            firstImage.setImageBitmap(toCircle(b));
                            break;
                        }
                        break;
                    case 200:
                        File f2 = new File(photoDirectory, "second" + ".jpg");
                        FileUtils.copyInputStreamToFile(in, f2);
                        Prefs.putString(this, "second", f2.getPath());
                        Bitmap b2 = loadBitmap(f2);
                        secondImage.setImageBitmap(toCircle(b2));
                        break;
                    case 300:
                        File f3 = new File(photoDirectory, "third" + ".jpg");
                        FileUtils.copyInputStreamToFile(in, f3);
                        Prefs.putString(this, "third", f3.getPath());
                        Bitmap b3 = loadBitmap(f3);
                        thirdImage.setImageBitmap(toCircle(b3));
                        break;
                    case 400:
                        // From this slot on, the key and file name use the words four to nine
                        // rather than ordinals; onCreate uses the same words.
                        File f4 = new File(photoDirectory, "four" + ".jpg");
                        FileUtils.copyInputStreamToFile(in, f4);
                        Prefs.putString(this, "four", f4.getPath());
                        Bitmap b4 = loadBitmap(f4);
                        fourthImage.setImageBitmap(toCircle(b4));
                        break;
                    case 500:
                        File f5 = new File(photoDirectory, "five" + ".jpg");
                        FileUtils.copyInputStreamToFile(in, f5);
                        Prefs.putString(this, "five", f5.getPath());
                        Bitmap b5 = loadBitmap(f5);
                        fifthImage.setImageBitmap(toCircle(b5));
                        break;
                    case 600:
                        File f6 = new File(photoDirectory, "six" + ".jpg");
                        FileUtils.copyInputStreamToFile(in, f6);
                        Prefs.putString(this, "six", f6.getPath());
                        Bitmap b6 = loadBitmap(f6);
                        sixthImage.setImageBitmap(toCircle(b6));
                        break;
                    case 700:
                        File f7 = new File(photoDirectory, "seven" + ".jpg");
                        FileUtils.copyInputStreamToFile(in, f7);
                        Prefs.putString(this, "seven", f7.getPath());
                        Bitmap b7 = loadBitmap(f7);
                        seventhImage.setImageBitmap(toCircle(b7));
                        break;
                    case 800:
                        File f8 = new File(photoDirectory, "eight" + ".jpg");
                        FileUtils.copyInputStreamToFile(in, f8);
                        Prefs.putString(this, "eight", f8.getPath());
                        Bitmap b8 = loadBitmap(f8);
                        eighthImage.setImageBitmap(toCircle(b8));
                        break;
                    case 900:
                        File f9 = new File(photoDirectory, "nine" + ".jpg");
                        FileUtils.copyInputStreamToFile(in, f9);
                        Prefs.putString(this, "nine", f9.getPath());
                        Bitmap b9 = loadBitmap(f9);
                        ninthImage.setImageBitmap(toCircle(b9));
                        break;
                }
            }catch (Exception e) {
                Log.e("EXCEPPP", e.getMessage());
                e.printStackTrace();
                Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
            }
        } else {
            // A cancelled picker, or any result other than RESULT_OK, only shows this toast and
            // writes nothing.
            Toast.makeText(SelectPhoto.this, "You haven't picked Image", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Counts picker results toward the next ad; onCreate sets it to 1 and onActivityResult raises
     * it until it reaches 3.
     */
    int adCounter;
    /**
     * Draws the source into a new 150 by 150 ARGB bitmap clipped to a circle of radius 75 centred
     * at 74.5, 74.5; pixels outside the circle stay transparent. The whole source is scaled into
     * the square without keeping its aspect ratio. For example, a 600 by 400 photo is shrunk 4
     * times across and about 2.67 times down. The source must not be null, since its size is read.
     */
    public Bitmap toCircle(Bitmap source) {
        int width = 150;
        int height = 150;
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        Path path = new Path();
        path.addCircle((width - 1) / 2.0f, (height - 1) / 2.0f, Math.min(width, height) / 2.0f, Path.Direction.CCW);
        canvas.clipPath(path);

        Rect src = new Rect(0, 0, source.getWidth(), source.getHeight());
        Rect dst = new Rect(0, 0, width, height);
        canvas.drawBitmap(source, src, dst, null);

        return output;
    }

    /**
     * Same decoding as loadBitmap, but from a stored path string; onCreate checks its result for
     * null before drawing.
     */
    public Bitmap loadBitmapFromPath(String path){
        File f = new File(path);
        BitmapFactory.Options o = new BitmapFactory.Options();
        return BitmapFactory.decodeFile(f.getPath(), o);
    }

    /**
     * Traced from onCreate: the first result raises the counter from 1 to 2 and the second from 2
     * to 3. The third resets it to 1 and takes the ad branch, so the fourth and fifth results go
     * straight through again.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every third result shows an interstitial before the picked image is handled
        if (adCounter == 3) {
            adCounter = 1;
            // With the ad ready, handling waits in the listener until the ad closes or reports a
            // failure, so the slot updates only after the ad is dismissed.
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        handlePickedImage(requestCode,resultCode,data);
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        handlePickedImage(requestCode,resultCode,data);
                    }
                });
            } else {
                // With no ad ready, a new one is requested and shown whenever it loads. The result
                // is still handled at once below instead of waiting for it, and a failed load is
                // ignored.
                final InterstitialAd ad = new InterstitialAd(this);
                ad.setAdUnitId(getString(R.string.Admob_Intrestial));
                ad.loadAd(new AdRequest.Builder().build());
                ad.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                    }

                    @Override
                    public void onAdLoaded() {
                        if (ad.isLoaded()) {
                            ad.show();
                        }
                    }
                });
                handlePickedImage(requestCode, resultCode, data);
            }
        }
        else {
            adCounter++;
            handlePickedImage(requestCode, resultCode, data);
        }
    }

    /**
     * Back always starts MoreActivity with CLEAR_TOP, so any activities stacked above an existing
     * copy of it are cleared, and then finishes this one. When the interstitial is ready, both
     * steps wait for it to close or fail; otherwise no new ad is requested.
     */
    @Override
    public void onBackPressed() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    startActivity(new Intent(SelectPhoto.this, MoreActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    startActivity(new Intent(SelectPhoto.this, MoreActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                }
            });
        } else {
            startActivity(new Intent(SelectPhoto.this, MoreActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        }
    }

    /**
     * One picker intent serves every slot, and the tapped view picks the request code. Each slot
     * is a different view, so exactly one branch fires for a slot tap.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (view.equals(firstImage)){
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 100);
        }
        if (view.equals(secondImage)){
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 200);
        }
        if (view.equals(thirdImage)){
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 300);
        }
        if (view.equals(fourthImage)){
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 400);
        }
        if (view.equals(fifthImage)){
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 500);
        }
        if (view.equals(sixthImage)){
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 600);
        }
        if (view.equals(seventhImage)){
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 700);
        }
        if (view.equals(eighthImage)){
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 800);
        }
        if (view.equals(ninthImage)){
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 900);
        }
    }

    /**
     * Sets up ads, the toolbar and the nine slots, then restores each slot whose Prefs key holds a
     * path. The slot keys here must match those written in handlePickedImage.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photo);
        // Built from the external storage root, the app name and a dot-prefixed folder; here it is
        // only used to build file paths, and the folder is not created.
        photoDirectory = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/.Bgs";
        // Starts the ad cycle at 1, so the third picker result is the first to show an
        // interstitial.
        adCounter = 1;
        AdView bg_adView = (AdView) findViewById(R.id.adView);
        bg_adView.loadAd(new AdRequest.Builder().build());
        // Requested ahead of time so it can be shown at once when back, the toolbar arrow or the
        // third picker result comes.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.Admob_Intrestial));
        AdRequest adRequestInterstitial = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequestInterstitial);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbar);
        TextView titleTV = (TextView) toolbar.findViewById(R.id.toolbar_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        titleTV.setText("Select Backgrounds");
        // Unlike back, the toolbar arrow only finishes this activity and does not start
        // MoreActivity. With the ad ready, finishing waits for it to close or fail. Otherwise a
        // fresh ad is requested and the activity finishes at once without waiting for it to load.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            finish();
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            finish();
                        }
                    });
                } else {
                    final InterstitialAd ad = new InterstitialAd(SelectPhoto.this);
                    ad.setAdUnitId(getString(R.string.Admob_Intrestial));
                    ad.loadAd(new AdRequest.Builder().build());
                    ad.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int i) {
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

        firstImage = (ImageView) findViewById(R.id.boss_b1);
        secondImage = (ImageView) findViewById(R.id.boss_b2);
        thirdImage = (ImageView) findViewById(R.id.boss_b3);
        fourthImage = (ImageView) findViewById(R.id.boss_b4);
        fifthImage = (ImageView) findViewById(R.id.boss_b5);
        sixthImage = (ImageView) findViewById(R.id.boss_b6);
        seventhImage = (ImageView) findViewById(R.id.boss_b7);
        eighthImage = (ImageView) findViewById(R.id.boss_b8);
        ninthImage = (ImageView) findViewById(R.id.boss_b9);

        firstImage.setOnClickListener(this);
        secondImage.setOnClickListener(this);
        thirdImage.setOnClickListener(this);
        fourthImage.setOnClickListener(this);
        fifthImage.setOnClickListener(this);
        sixthImage.setOnClickListener(this);
        seventhImage.setOnClickListener(this);
        eighthImage.setOnClickListener(this);
        ninthImage.setOnClickListener(this);

        // An empty default means the slot was never set; such slots keep the layout's own image.
        String one = Prefs.getString(this, "first", "");
        String two = Prefs.getString(this, "second", "");
        String three = Prefs.getString(this, "third", "");
        String four = Prefs.getString(this, "four", "");
        String five = Prefs.getString(this, "five", "");
        String six = Prefs.getString(this, "six", "");
        String seven = Prefs.getString(this, "seven", "");
        String eight = Prefs.getString(this, "eight", "");
        String nine = Prefs.getString(this, "nine", "");
        // A saved file that is gone or cannot be decoded leaves the layout's own image.

        if (!one.equals("")){
            Bitmap bitmap = loadBitmapFromPath(one);
            if (bitmap != null)
                firstImage.setImageBitmap(toCircle(bitmap));
        }

        if (!two.equals("")){
            Bitmap bitmap = loadBitmapFromPath(two);
            if (bitmap != null)
                secondImage.setImageBitmap(toCircle(bitmap));
        }

        if (!three.equals("")){
            Bitmap bitmap = loadBitmapFromPath(three);
            if (bitmap != null)
                thirdImage.setImageBitmap(toCircle(bitmap));
        }

        if (!four.equals("")){
            Bitmap bitmap = loadBitmapFromPath(four);
            if (bitmap != null)
                fourthImage.setImageBitmap(toCircle(bitmap));
        }

        if (!five.equals("")){
            Bitmap bitmap = loadBitmapFromPath(five);
            if (bitmap != null)
                fifthImage.setImageBitmap(toCircle(bitmap));
        }

        if (!six.equals("")){
            Bitmap bitmap = loadBitmapFromPath(six);
            if (bitmap != null)
                sixthImage.setImageBitmap(toCircle(bitmap));
        }

        if (!seven.equals("")){
            Bitmap bitmap = loadBitmapFromPath(seven);
            if (bitmap != null)
                seventhImage.setImageBitmap(toCircle(bitmap));
        }

        if (!eight.equals("")){
            Bitmap bitmap = loadBitmapFromPath(eight);
            if (bitmap != null)
                eighthImage.setImageBitmap(toCircle(bitmap));
        }

        if (!nine.equals("")){
            Bitmap bitmap = loadBitmapFromPath(nine);
            if (bitmap != null)
                ninthImage.setImageBitmap(toCircle(bitmap));
        }
    }
}
