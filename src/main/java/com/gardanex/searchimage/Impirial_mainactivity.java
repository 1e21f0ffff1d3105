package com.gardanex.searchimage;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.AdsConfig;
import unnamed.AdsInitializer;
import unnamed.PermissionListener;
import unnamed.PermissionManager;
import unnamed.PermissionRequest;

public class Impirial_mainactivity extends Activity{  
	/**
	 * Tag for the ad listener's log lines, set in the constructor.
	 */
	private final String logTag;
	/**
	 * Built in the constructor; grants and denials reach it only through
	 * onRequestPermissionsResult forwarding them.
	 */
	private final PermissionManager permissionManager;
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult.
	 */
	private final int cameraRequestCode = 3, cropRequestCode = 1;
	private final int galleryRequestCode = 2;
	/**
	 * Holds storageSaveRequest (10), captureStorageRequest (11) or galleryStorageRequest (12); the
	 * initial 0 matches none, so a grant arriving then triggers nothing.
	 */
	int pendingPermissionAction = 0;
	public static String prefFirstTimeKey = "shared_pref_first_time";
	/**
	 * Milliseconds from SystemClock.elapsedRealtime, used by both click listeners to drop taps
	 * closer than 1000 ms apart.
	 */
	private long lastClickTime = 0;
	/**
	 * Static, so the path lives past this activity instance while the process lives; camera and
	 * gallery results rely on it still holding the file made before launch.
	 */
	static String lastImagePath = "";
	TextView textView1,textView2,textView3,galleryLabel,cameraLabel;
	public Boolean isBusy = false;
    public ImageView placeholderView;
    LinearLayout nativeAdView;
    private NativeAd nativeAd;
    private NativeAdLayout nativeAdLayout;
	/**
	 * columnIndex and cursor are filled by loadLatestThumbnail.
	 */
	public int columnIndex;
	public Cursor cursor;
	/**
	 * Action codes stored in pendingPermissionAction; they are never passed to the permission
	 * request itself, whose request codes are 0 and 1.
	 */
	private static int storageSaveRequest = 10;
	private static int galleryStorageRequest  = 12;
	private static int captureStorageRequest = 11;

	/**
	 * Reads the EXIF orientation of imageLocation and, when rotation is needed, writes a rotated
	 * JPEG to outputFile; the file Uri of outputFile is returned in every case. Tag 6 gives 90°, 3
	 * gives 180°, 8 gives 270°, and any other value gives 0 with nothing written. If the EXIF
	 * reader or the decode fails, it returns right away without touching the file.
	 */
	public static Uri correctImageOrientation(String imageLocation, String outputFile)
	{
		Bitmap bitmap = null;
	    BitmapFactory.Options bmpFctOpts = new BitmapFactory.Options();
	    // This pass only fills outWidth and outHeight without allocating pixels; those dimensions
	    // become the source size passed to createBitmap below.
	    bmpFctOpts.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(imageLocation, bmpFctOpts);

	    bitmap = BitmapFactory.decodeFile(imageLocation, new BitmapFactory.Options()); //second call

	    ExifInterface ei = null;
	    try {
	      ei = new ExifInterface(imageLocation);
	    } catch (IOException e) {
	      e.printStackTrace();
	    }
	    if (ei == null || bitmap == null)
	      return Uri.fromFile(new File(outputFile));

	    String orientation = ei.getAttribute(ExifInterface.TAG_ORIENTATION);
	    // A missing orientation tag is treated as 1, which maps to angle 0.
	    int exifOrientation = 1;
	    if (orientation != null)
	      exifOrientation = Integer.parseInt(orientation);

	    int angle = 0;
	    if (exifOrientation == 6)
	      angle = 90;
	    if (exifOrientation == 3)
	      angle = 180;
	    if (exifOrientation == 8)
	      angle = 270;

	    Matrix rotate = new Matrix();
	    // Rotates about the bitmap centre; createBitmap with filter true then builds a new bitmap
	    // with rotated bounds.
	    rotate.setRotate(angle, bitmap.getWidth() / 2F, bitmap.getHeight() / 2F);
	    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpFctOpts.outWidth,
	        bmpFctOpts.outHeight, rotate, true);

	    File f = new File(outputFile);
	    Uri outUri = Uri.fromFile(f);
	    // Writes only on rotation, so when input and output are the same path, as in
	    // onActivityResult, an upright photo stays byte-for-byte unchanged.
	    if (angle != 0)
	      try {
	        FileOutputStream out = new FileOutputStream(f);
	        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
	        out.flush();
	        out.close();
	      } catch (IOException e) {
	    	    e.printStackTrace();
	      }

	    return outUri;
	}
	
    /**
     * Gives the file name for a Uri. For a content Uri it takes the last segment of the DATA
     * column, so a row whose DATA is /storage/emulated/0/DCIM/a.jpg gives "a.jpg"; an empty query
     * result gives "unknown". A file Uri gives its last segment, and any other scheme gives
     * "unknown_" plus it, e.g. "unknown_x.png".
     */
    public static String getDisplayName(Context context, Uri uri) {   
        String path = "";
        if ( uri.getScheme().compareTo("content")==0) {     
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA); 
                path = Uri.parse(cursor.getString(column_index)).getLastPathSegment().toString();
                cursor.close();
                return path;
            }
            cursor.close();
            path = "unknown";
        } else if (uri.getScheme().compareTo("file")==0) {
            path = uri.getLastPathSegment().toString();
        } else {
            path = "unknown_" + uri.getLastPathSegment();
        }
        return path;
    }	
	/**
	 * Compresses the bitmap to input.jpg in the app-private "imageDir" directory, replacing
	 * whatever an earlier call wrote there, and returns the directory path; callers append
	 * "/input.jpg" themselves.
	 */
	private String saveBitmapToCache(Bitmap bmp)
	{
	   ContextWrapper cw = new ContextWrapper(getApplicationContext());
	   File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
	   // Create media file
	   FileOutputStream fos = null;
	   try {
	       fos = new FileOutputStream(new File(directory, "input.jpg"));

	       // Use the compress method on the BitMap object to write image to the OutputStream
	       try {
	    	   bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	       } catch (Exception e) {
           	e.printStackTrace();
           } finally {
	            try {
	                fos.close();
	            } catch (Exception ex) {}
	       
	        }
	   } catch (Exception e) {
	       e.printStackTrace();
	       try {
			     fos.close();
		       } catch (IOException ex) {
	 				ex.printStackTrace();
		       }
        }
	   finally {
			// Runs whether or not the write succeeded, so the bitmap passed in is recycled by the
			// time this method returns.
			bmp.recycle();
	   	}
	   
	   return directory.getAbsolutePath();
	}
	/**
	 * Called from onAdLoaded. It unregisters earlier views, inflates the ad layout into the
	 * fbnativeboxcat container, puts a fresh AdOptionsView at index 0 of the cleared choices
	 * container, binds the ad texts, and registers only the title and call-to-action button as
	 * clickable.
	 */
	private void populateNativeAd(NativeAd nativeAd) {
		nativeAd.unregisterView();

		// Add the Ad view into the ad container.
		nativeAdLayout = findViewById(R.id.fbnativeboxcat);
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflate the Ad view.
		nativeAdView = (LinearLayout) inflater.inflate(R.layout.it_native_ad_layout, nativeAdLayout, false);
		nativeAdLayout.addView(nativeAdView);

		// Add the AdOptionsView
		NativeAdLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
		AdOptionsView adOptionsView = new AdOptionsView(this, nativeAd, nativeAdLayout);
		adChoicesContainer.removeAllViews();
		adChoicesContainer.addView(adOptionsView, 0);

		// Create native UI using the ad metadata.
		AdIconView nativeAdIcon = nativeAdView.findViewById(R.id.native_ad_icon);
		TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
		MediaView nativeAdMedia = nativeAdView.findViewById(R.id.native_ad_media);
		TextView nativeAdSocialContext = nativeAdView.findViewById(R.id.native_ad_social_context);
		TextView nativeAdBody = nativeAdView.findViewById(R.id.native_ad_body);
		TextView sponsoredLabel = nativeAdView.findViewById(R.id.native_ad_sponsored_label);
		Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);

		// Set the Text.
		nativeAdTitle.setText(nativeAd.getAdvertiserName());
		nativeAdBody.setText(nativeAd.getAdBodyText());
		nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
		// INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
		// call to action.
		nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
		nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
		sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

		// Create a list of clickable views
		List<View> clickableViews = new ArrayList<>();
		clickableViews.add(nativeAdTitle);
		clickableViews.add(nativeAdCallToAction);

		// Register the Title and CTA button to listen for clicks.
		nativeAd.registerViewForInteraction(
				nativeAdView,
				nativeAdMedia,
				nativeAdIcon,
				clickableViews);
	}
	/**
	 * Creates the native ad with the placement id from R.string.fb_native and requests it; the
	 * listener only logs, except that onAdLoaded fills the layout.
	 */
	private void loadNativeAd(){
		nativeAd = new NativeAd(this.getApplicationContext(), getString(R.string.fb_native));
		nativeAd.setAdListener(new NativeAdListener() {
			@Override
			public void onMediaDownloaded(Ad ad) {
				// Native ad finished downloading all assets
				Log.e(logTag, "Native ad finished downloading all assets.");
			}

			@Override
			public void onError(Ad ad, AdError adError) {
				// Native ad failed to load
				Log.e(logTag, "Native ad failed to load: " + adError.getErrorMessage());
			}

			@Override
			public void onAdLoaded(Ad ad) {
				// Native ad is loaded and ready to be displayed
				Log.d(logTag, "Native ad is loaded and ready to be displayed!");
				// Only show the ad this activity requested
				if (nativeAd == null || nativeAd != ad) {
					return;
				}
				// Inflate Native Ad into Container
				populateNativeAd(nativeAd);
			}

			@Override
			public void onAdClicked(Ad ad) {
				// Native ad clicked
				Log.d(logTag, "Native ad clicked!");
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				// Native ad impression
				Log.d(logTag, "Native ad impression logged!");
			}
		});

		// Request an ad
		nativeAd.loadAd();
	}
	/**
	 * Creates an empty file named like JPEG_<timestamp>_<random>.jpg in the app-specific external
	 * files directory; createTempFile adds the random part so names never clash. Setting
	 * lastImagePath is the side effect the camera and gallery flows rely on.
	 */
	private File createImageFile() throws IOException {
	    // Create an image file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    String imageFileName = "JPEG_" + timeStamp + "_";
	    File albumF = getExternalFilesDir(null);
	    File imageF = File.createTempFile(imageFileName, ".jpg", albumF);
	    lastImagePath = imageF.getPath();
	    return imageF;
	}
    /**
     * The file is created first only so that lastImagePath names a fresh output file for the crop
     * step after the pick; if creation throws, the picker is not opened at all.
     */
    private void openGallery(){
        File f = null;
	    try {
	        f = createImageFile();
	     } catch (IOException e) {
	           System.out.println("=======> " + e.toString());
	           f = null;
	        }

	        if (f != null)
	        {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, galleryRequestCode);
	        }

    }
	/**
	 * Two-stage flow. If write storage is not granted, it asks for storage with
	 * storageSaveRequest, and StoragePermissionListener.onGranted then calls this method again.
	 * Once storage is held, it asks for the camera, whose listener starts the capture. Below
	 * KitKat it goes straight to the capture intent.
	 */
	private void requestCapturePermissions(){
		boolean permissionsGranted=true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
			permissionsGranted = false;
			pendingPermissionAction = storageSaveRequest;
			permissionManager.request(Manifest.permission.READ_EXTERNAL_STORAGE,  Manifest.permission.WRITE_EXTERNAL_STORAGE)
					.setRequestCode(1)
					.setListener(new StoragePermissionListener()).ask();
		}
		if (!permissionsGranted)
			return;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			pendingPermissionAction = captureStorageRequest;
			permissionManager.request(Manifest.permission.CAMERA)
					.setRequestCode(0)
					.setListener(new CameraPermissionListener())
					.ask();
		}
		else{
			dispatchCameraIntent();
		}
	}
	/**
	 * Does nothing if no app handles ACTION_IMAGE_CAPTURE. Otherwise it creates the target file,
	 * which sets lastImagePath, and wraps it in a FileProvider Uri with authority
	 * "<package>.share". That Uri is passed as EXTRA_OUTPUT so the camera writes the full image
	 * there, and onActivityResult later reads it back through lastImagePath.
	 */
	private void dispatchCameraIntent() {
	    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

	    // Ensure that there's a camera activity to handle the intent
	    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
	        // Create the File where the photo should go
	        File photoFile = null;
	        try {
	            photoFile = createImageFile();
	        } catch (IOException ex) {
	            // Error occurred while creating the File
	            System.out.println("=======> " + ex.toString());
	        }
	        // Continue only if the File was successfully created
	        if (photoFile != null) {
	        	Uri photoUri = FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".share", photoFile);
	            // On versions below KitKat, each app that can handle the capture intent is given
	            // read and write access to the Uri one by one.
	            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
	             List<ResolveInfo> resInfoList = this.getApplicationContext().getPackageManager()
	                    .queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
	            for (ResolveInfo resolveInfo : resInfoList) {
	                String packageName = resolveInfo.activityInfo.packageName;
	                this.getApplicationContext().grantUriPermission(packageName, photoUri,
	                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
	            }
	            }
	            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
	            startActivityForResult(takePictureIntent, cameraRequestCode);
	        }
	    }
	}
    
	/**
	 * A file Uri yields its path directly; any other Uri is queried through the content resolver,
	 * and the "_data" column of the first row is read.
	 */
	public String getPathFromUri(Uri uri)
	{
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		Cursor cursor = getContentResolver()
				.query(uri, null, null, null, null);
		cursor.moveToFirst();
		String filename=cursor.getString(cursor.getColumnIndex("_data"));
		cursor.close();
		return filename;
	}
    /**
     * Queries image thumbnails newest first (ordered by _ID descending) and keeps the cursor and
     * DATA column index in fields. It also hides the placeholder, which onCreate shows while
     * storage permission is missing.
     */
    void loadLatestThumbnail() {
        // Set up the projection (we only need the file path)
        String[] projection = { MediaStore.Images.Thumbnails.DATA };

        // Get the Cursor
        cursor = this.getContentResolver().query(
        		MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Images.Thumbnails._ID+" DESC");

        // Get the column index of the thumbnail file path
        columnIndex = cursor.getColumnIndexOrThrow(
        		MediaStore.Images.Thumbnails.DATA);

        placeholderView.setVisibility(View.GONE);
    }
    /**
     * multi is true for ACTION_SEND, where the image comes in EXTRA_STREAM, and false for
     * ACTION_VIEW, where it is the intent data.
     */
    void handleIncomingImage(Intent intent, Boolean multi)
    {
        String path=null;
 
        if(multi)
        {
            Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
             path = getPathFromUri(imageUri);
        }
        else
        {
            Uri imageUri = intent.getData();
            path = getPathFromUri(imageUri);
            getDisplayName(this, imageUri);
        }
        if (path != null) {
            Intent in = new Intent(getApplicationContext(),Impirial_imagecrop.class);
            in.putExtra("image-path-input", path);
            Environment.getExternalStorageState();
            String imageFilePath = "";
            // When the source file exists, it is decoded and copied into private input.jpg, and
            // that copy becomes the crop output path; otherwise the output path stays an empty
            // string.
            if (new File(path).exists())
            {
                Bitmap image = BitmapFactory.decodeFile(path);
                String storedLocation = saveBitmapToCache(image);
                image.recycle();
                imageFilePath = storedLocation+"/input.jpg";
                System.out.println("WRITTEN FILE TO INTERNAL "+imageFilePath);
            }
            in.putExtra("image-path-output",imageFilePath);
            in.putExtra("scale", true);
            // cropRequestCode sends the crop result to onActivityResult, which opens the result
            // activity with it.
            startActivityForResult(in, cropRequestCode);    
        }
    }
	  /**
	   * Results other than RESULT_OK are ignored. A crop result opens the result activity with the
	   * cropped path. A camera result crops lastImagePath in place. A gallery result crops the
	   * picked file into the lastImagePath file made by openGallery.
	   */
	  @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	        if (resultCode == Activity.RESULT_OK) {
	            if (requestCode == cropRequestCode && resultCode == Activity.RESULT_OK) {
	                String path = intent.getStringExtra("image-path-output");
	                intent = new Intent( getApplicationContext(), Impirial_resultactivity.class);
	                intent.putExtra(Impirial_resultactivity.extraImageSearch,path);
	                startActivity(intent);	                
	            }
	            if(requestCode == cameraRequestCode){
	            	   Intent in = new Intent(getApplicationContext(), Impirial_imagecrop.class);
	                   in.putExtra("image-path-input", lastImagePath);
	                   in.putExtra("image-path-output",lastImagePath);
	                   in.putExtra("scale", true);
					// Runs before the crop activity starts, so the crop screen reads the already
					// rotated file at the same path.
					correctImageOrientation(lastImagePath, lastImagePath);

	                   startActivityForResult(in, cropRequestCode);
	            }
	            else
	            if (requestCode == galleryRequestCode) {
	                // intent.getData() is the content Uri of the picked image; getPathFromUri
	                // turns it into a file path for the crop input.
	                String pathImg = getPathFromUri(intent.getData());
	                Intent in = new Intent(getApplicationContext(), Impirial_imagecrop.class);
	                in.putExtra("image-path-input",pathImg);
	                in.putExtra("image-path-output",lastImagePath);
	                in.putExtra("scale", true);
	                startActivityForResult(in, cropRequestCode);
	            }
	        }
	    }  
	/**
	 * Shows the splash screen's interstitial only when launched with the "isaddshow" extra and the
	 * ad has loaded. Incoming shared or viewed images are handled before the buttons are wired,
	 * and the native ad request starts.
	 */
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_f);
		textView1=(TextView)findViewById(R.id.tv1);
		textView2=(TextView)findViewById(R.id.tv2);
		textView3=(TextView)findViewById(R.id.tv3);
		galleryLabel=(TextView)findViewById(R.id.gallery);
		cameraLabel=(TextView)findViewById(R.id.camera);
        textView1.setShadowLayer(1, 1, 5, getResources().getColor(R.color.shadow));
        textView2.setShadowLayer(1, 1, 5, getResources().getColor(R.color.shadow));
        textView3.setShadowLayer(1, 1, 5, getResources().getColor(R.color.shadow));
        if(getIntent().hasExtra("isaddshow")){
            if(Impirial_splashactivity.interstitialAd!=null && Impirial_splashactivity.interstitialAd.isAdLoaded()){
                Impirial_splashactivity.interstitialAd.show() ;
            }
        }
        AdsConfig adsConfig = new AdsConfig();
        AdsInitializer.init(this, adsConfig);
		Intent intent = getIntent();
	    String action = intent.getAction();
	    String type = intent.getType();


		if (Intent.ACTION_SEND.equals(action) && type != null) {
	        if (type.startsWith("image/")) {
	            handleIncomingImage(intent,true);
	        }
		}
	    if (Intent.ACTION_VIEW.equals(action) && type != null) {
	        if (type.startsWith("image/")) {
		        handleIncomingImage(intent,false);
	        }
	    }

	    nativeAdLayout = findViewById(R.id.fbnativeboxcat);

        loadNativeAd();

	    placeholderView = (ImageView) findViewById(R.id.img_placeholder);
	    LinearLayout openGalery=(LinearLayout)findViewById(R.id.btn_Gallery);
	    openGalery.setOnClickListener(new GalleryClickListener());
	    LinearLayout openCamera=(LinearLayout)findViewById(R.id.btn_Camera);
	    openCamera.setOnClickListener(new CameraClickListener());

		// Asks for storage at startup with captureStorageRequest, so a grant loads the thumbnails;
		// below KitKat they load at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			pendingPermissionAction = captureStorageRequest;
			permissionManager.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					.setRequestCode(1)
					.setListener(new StoragePermissionListener()).ask();
		}
		else{
			loadLatestThumbnail();
		}
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
	    	return;
	    }
		// Placeholder visibility follows the write-storage grant at creation time;
		// loadLatestThumbnail hides it again after a later grant.
		if (ContextCompat.checkSelfPermission(this,
	            Manifest.permission.WRITE_EXTERNAL_STORAGE)
	              != PackageManager.PERMISSION_GRANTED) {
            placeholderView.setVisibility(View.VISIBLE);
            placeholderView.bringToFront();
	    } else {
            placeholderView.setVisibility(View.GONE);
	    }			
	}    
	/**
	 * The permission manager needs the activity instance, so it is built here to fill the final
	 * field.
	 */
	public Impirial_mainactivity() {
		super();
		permissionManager = PermissionManager.with(this);
		logTag = Impirial_mainactivity.class.getSimpleName();
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the request code and grant results are passed on; the manager matches them to the
		// request that used that code.
		permissionManager.handleResult(requestCode, grantResults);
	}
	/**
	 * On Android M and up, the gallery opens only through the storage grant callback; below M it
	 * opens directly.
	 */
	class GalleryClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // pendingPermissionAction is shared by all storage requests; the rationale toast and
            // onGranted branch follow whichever value was set last.
            // Two taps within 1000 ms are ignored; lastClickTime is shared with the camera button,
            // so the guard covers both.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                return;
            lastClickTime = SystemClock.elapsedRealtime();
            pendingPermissionAction = storageSaveRequest;
            // galleryStorageRequest is the value StoragePermissionListener reads, so a grant opens
            // the gallery and a rationale shows the gallery message.
            pendingPermissionAction = galleryStorageRequest;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permissionManager.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .setRequestCode(1)
                        .setListener(new StoragePermissionListener()).ask();
            }
            else{
                openGallery();
            }
        }
    }
    /**
     * Shares lastClickTime with the gallery button, so a camera tap within 1000 ms of either
     * button is dropped.
     */
    class CameraClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                return;
            lastClickTime = SystemClock.elapsedRealtime();
            requestCapturePermissions();
        }
    }
    /**
     * Shared by every storage request; onShowRationale and onGranted choose their branch from
     * pendingPermissionAction at the time the callback fires.
     */
    class StoragePermissionListener implements PermissionListener {

        @Override
        public void onDenied() {
            Toast.makeText(getApplicationContext(), "Accessing Images Denied",Toast.LENGTH_LONG).show();

        }

        @Override
        public void onShowRationale(final PermissionRequest request) {

            final View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    request.proceed();

                }
            };

            // Each action code gets its own rationale toast; a value outside the three codes shows
            // nothing.
            if(pendingPermissionAction==galleryStorageRequest){
                Toast.makeText(getApplicationContext(), "Image Hunter requires permission to your storage to retrieve your images from the gallery",Toast.LENGTH_LONG).show();
            }else if(pendingPermissionAction==captureStorageRequest){
                Toast.makeText(getApplicationContext(), "Image Hunter requires permission to your storage to retrieve your images",Toast.LENGTH_LONG).show();
            }
            else if(pendingPermissionAction==storageSaveRequest){
                Toast.makeText(getApplicationContext(), "Image Hunter requires permission to your storage to save captured images",Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onGranted() {
            // Gallery opens the picker, captureStorageRequest loads thumbnails, and
            // storageSaveRequest re-enters requestCapturePermissions, which now finds storage
            // granted and asks for the camera.
            if(pendingPermissionAction==galleryStorageRequest){
                openGallery();
            }
            else if(pendingPermissionAction == captureStorageRequest){
                loadLatestThumbnail();
            }
            else if(pendingPermissionAction == storageSaveRequest){
                requestCapturePermissions();
            }

        }
    }
	/**
	 * Used only for the CAMERA request made in requestCapturePermissions.
	 */
	class CameraPermissionListener implements PermissionListener {

		@Override
		public void onDenied() {
			Toast.makeText(getApplicationContext(), "Camera Access Denied",Toast.LENGTH_LONG).show();

		}

		@Override
		public void onShowRationale(final PermissionRequest request) {

			final View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					request.proceed();

				}
			};
			// The rationale is shown only as a toast.
			Toast.makeText(getApplicationContext(), "Your Camera is required to capture a photo. Please change your permissions.",Toast.LENGTH_LONG).show();
		}

		@Override
		public void onGranted() {

			// Reached only after storage was already granted in requestCapturePermissions, so the
			// capture target can be created.
			dispatchCameraIntent();
		}
	}
}
