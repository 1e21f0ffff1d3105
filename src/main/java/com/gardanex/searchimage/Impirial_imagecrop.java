/*
 * An Android activity that loads an image from a file path given in the launching intent, scales
 * it so neither side exceeds 4096 pixels, and shows it in a crop view under a banner ad. The left
 * and right buttons rotate the view by 90 degrees. The crop button writes the selected region as a
 * JPEG to the output path and finishes with RESULT_OK, or with RESULT_CANCELED if compression
 * reports failure. Both bitmaps are recycled before the activity finishes, whether by cropping or
 * by back. The crop aspect ratio comes from intent extras, defaults to 10:10, and is saved with
 * the instance state.
 */
package com.gardanex.searchimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edmodo.cropper.CropImageView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class Impirial_imagecrop extends Activity {
    TextView textView1, textView2, textView3;
    private Boolean pendingFlag = false;
    private String inputPath;
    private String outputPath;
    private Bitmap sourceBitmap;
    private Bitmap scaledBitmap;
    Bitmap croppedBitmap;
    /**
     * Default square ratio, replaced only when the intent carries both aspect extras; handed to
     * the crop view at the end of onCreate.
     */
    private int aspectX = 10;
    private int aspectY = 10;
    private AdView bannerAd;
    @Override
    public void onBackPressed() {
        // The null checks cover the case where decoding failed or no input path was given, so
        // neither bitmap was ever assigned.
        if(sourceBitmap!=null){
            sourceBitmap.recycle();
        }
        if(scaledBitmap!=null){
            scaledBitmap.recycle();
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_crop_new);

        textView1 = (TextView) findViewById(R.id.tv1);
        textView2 = (TextView) findViewById(R.id.tv2);
        textView3 = (TextView) findViewById(R.id.tv3);
        int shadow_color = getResources().getColor(R.color.shadow);
        textView1.setShadowLayer(1, 1, 5, shadow_color);
        textView2.setShadowLayer(1, 1, 5, shadow_color);
        textView3.setShadowLayer(1, 1, 5, shadow_color);
        LinearLayout adContainerTop =(LinearLayout)findViewById(R.id.banner_crop);
        bannerAd=new AdView(Impirial_imagecrop.this,getString(R.string.fb_banner), AdSize.BANNER_320_50);
        adContainerTop.addView(bannerAd);
        bannerAd.loadAd();
        Bundle bundle = getIntent().getExtras();

        // The bundle is used without a null check, so the launching intent must carry extras with
        // both image paths.
        inputPath = bundle.getString("image-path-input");
        outputPath = bundle.getString("image-path-output");
        // Both keys must be present; with only one, the 10:10 default stays.
        if (getIntent().hasExtra("aspectX") && getIntent().hasExtra("aspectY")) {

            aspectX = bundle.getInt("aspectX", 10);
            aspectY = bundle.getInt("aspectY", 10);
        }

        final CropImageView cropImageView = (CropImageView) findViewById(R.id.iv_crop);
        System.out.println("INPUT PATH " + inputPath);
        System.out.println("OUTPUT PATH " + outputPath);
        if (inputPath != null) {


            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDither=false;
                options.inPurgeable=true;
                options.inInputShareable=true;
                options.inTempStorage=new byte[32 * 1024];
                FileInputStream fs=null;
                try {
                    // If the file is missing, fs stays null, so fs.getFD() below throws and the
                    // outer catch swallows it, leaving the crop view empty.
                    fs = new FileInputStream(new File(inputPath));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                sourceBitmap = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, options);
                fs.close();
                double height = sourceBitmap.getHeight();
                double width = sourceBitmap.getWidth();
                System.out.println(height+":"+width);
                // Scale down so that neither side exceeds 4096 pixels
                if(height>4096){
                    // Example: an 8192-high, 3000-wide image gives a factor of 2.0, so the result
                    // is 4096 by 1500. This branch truncates to whole pixels right away.
                    double correctionPercentage =height/4096d;
                    height=(int)(height/correctionPercentage);
                    width=(int)(width/correctionPercentage);
                }if(width>4096){
                    // Example: 2000 high and 10000 wide gives a factor of about 2.4414, so height
                    // becomes about 819.2 and width 4096. Here fractions are kept until the int
                    // casts below.
                    double correctionPercentage =width/4096d;
                    height=height/correctionPercentage;
                    width=width/correctionPercentage;
                }
                int scaledHeight=(int)(height);
                int scaledWidth=(int)(width);
                System.out.println(height+":"+width);
                System.out.println(scaledHeight+":"+scaledWidth);
                // Filtering is off, so scaling picks the nearest pixel. The crop view shows this
                // copy, so the cropped output can never be larger than 4096 pixels on a side.
                scaledBitmap =Bitmap.createScaledBitmap(sourceBitmap,scaledWidth,scaledHeight,false);
                if (sourceBitmap != null) {
                    cropImageView.setImageBitmap(scaledBitmap);

                }

            } catch (Exception e) {
            }

        }
        ImageView rotate_left = (ImageView) findViewById(R.id.btn_rotate_left);
        Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        rotate_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (cropImageView != null) {
                    // A negative angle turns the image counterclockwise; the button on the right
                    // turns it clockwise by 90.
                    cropImageView.rotateImage(-90);
                }
            }
        });
        ImageView rotate_right = (ImageView) findViewById(R.id.btn_rotate_right);
        rotate_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (cropImageView != null) {
                    cropImageView.rotateImage(90);
                }
            }
        });
        ImageView done = (ImageView) findViewById(R.id.btn_crop);
        done.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // The interstitial is a static field held by the splash activity; it is shown
                    // only if it has finished loading, and the crop then continues.
                    if(Impirial_splashactivity.interstitialAd!=null&&Impirial_splashactivity.interstitialAd.isAdLoaded()){
                        Impirial_splashactivity.interstitialAd.show();
                    }
                    croppedBitmap= cropImageView.getCroppedImage();
                    FileOutputStream out = new FileOutputStream(new File(outputPath));
                    // JPEG quality is 90. The result code depends only on what compress returns,
                    // and the stream is closed in both branches.
                    if (croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                        out.close();
                        final Intent e = new Intent();
                        setResult(RESULT_OK, e);
                        e.putExtra("image-path-output", outputPath);
                        if(sourceBitmap!=null){
                            sourceBitmap.recycle();
                        }
                        if(scaledBitmap!=null){
                            scaledBitmap.recycle();
                        }
                        Impirial_imagecrop.this.finish();
                    } else {
                        out.close();
                        Intent e = new Intent();
                        setResult(RESULT_CANCELED, e);
                        e.putExtra("image-path-output", outputPath);
                        if(sourceBitmap!=null){
                            sourceBitmap.recycle();
                        }
                        if(scaledBitmap!=null){
                            scaledBitmap.recycle();
                        }
                        Impirial_imagecrop.this.finish();
                    }
                } catch (FileNotFoundException e) {

                    e.printStackTrace();
                } catch (Exception e) {
                    System.out.println(e.toString());
                }

            }
        });

        // onRestoreInstanceState runs after onCreate, so the ratio given here comes from the
        // intent or the defaults; values restored later update only the fields.
        cropImageView.setAspectRatio(aspectX, aspectY);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt returns 0 for a missing key, but onSaveInstanceState always writes both keys.
        aspectX = savedInstanceState.getInt("aspectX");
        aspectY = savedInstanceState.getInt("aspectY");
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("aspectX", aspectX);
        outState.putInt("aspectY", aspectY);
    }
}
