/*
 * Robolectric tests where each case builds Impirial_mainactivity with start and then answers
 * whatever the screen asks for. Permission dialogs are read from the activities started for a
 * result and answered through answerPermissions; a picture from any source must end in a crop
 * request found by nextCrop; cropAndSearch runs the real crop screen and hands its answer back so
 * assertSearched can check the search request and the JPEG written. setUp gives every case a
 * 200x100 photo and a provider under the "media" authority that returns it for every query.
 */
package com.gardanex.searchimage;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.facebook.ads.NativeAdLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * The start screen and the ways a picture reaches the crop and the result screen. The test plays
 * the device: permission answers, picker, camera and MediaStore rows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    /**
     * The row number is never looked up: MediaStoreRows answers every query alike.
     */
    private static final Uri PICKED = Uri.parse("content://media/external/images/media/7");
    /**
     * The pair the start screen asks for before reading pictures, in this order; the names
     * answerPermissions returns are compared to it.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Impirial_mainactivity main;
    private File photo;

    /** The device's MediaStore: every query answers one row whose "_data" is the photo. */
    public static class MediaStoreRows extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself from its class; setUp sets it to
         * the photo's path before registering the provider.
         */
        static String data;

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI, projection and selection, so both picked and shared content URIs
         * resolve to the photo file.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
            cursor.addRow(new Object[] {data});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws IOException {
        photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/a.jpg");
        photo.getParentFile().mkdirs();
        // 200x100, so a crop window of 80% per side gives 160x80, or 80x160 once turned.
        writeJpeg(photo, 200, 100);
        MediaStoreRows.data = photo.getPath();
        Robolectric.setupContentProvider(MediaStoreRows.class, "media");
    }

    @Test
    public void startScreenShowsTheNativeAdAndLoadsTheLatestThumbnailOnceStorageIsGranted() {
        start(new Intent());
        // The native ad layout holds one child right after start, before any permission is
        // answered.
        assertEquals(1, ((NativeAdLayout) main.findViewById(R.id.fbnativeboxcat)).getChildCount());
        assertEquals(View.VISIBLE, main.placeholderView.getVisibility());
        // The storage pair is asked for at start, and the placeholder stays until it is granted.
        assertArrayEquals(STORAGE, answerPermissions(true));

        // Granting makes the screen query the provider, so the first row of its cursor holds the
        // photo path.
        assertTrue(main.cursor.moveToFirst());
        assertEquals(photo.getPath(), main.cursor.getString(main.columnIndex));
        assertEquals(View.GONE, main.placeholderView.getVisibility());
    }

    @Test
    public void storageDeniedAtStartKeepsThePlaceholderAndSaysSo() {
        start(new Intent());
        answerPermissions(false);
        assertEquals("Accessing Images Denied", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.placeholderView.getVisibility());
    }

    @Test
    public void galleryPictureIsCroppedIntoTheReservedFileAndSearched() {
        start(new Intent());
        // The dialog from start is refused first, so the Gallery tap has to ask again.
        answerPermissions(false);
        tap(R.id.btn_Gallery);
        assertArrayEquals(STORAGE, answerPermissions(true));
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked URI is read through the provider's row, so the crop input is the photo path.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(PICKED));

        Intent crop = nextCrop();
        assertEquals(photo.getPath(), crop.getStringExtra("image-path-input"));
        // The start screen reserves an output file in its external files dir; the crop writes
        // there and the search then uses that file.
        String reserved = crop.getStringExtra("image-path-output");
        assertEquals(main.getExternalFilesDir(null), new File(reserved).getParentFile());
        assertSearched(cropAndSearch(crop), reserved, 160, 80);
    }

    @Test
    public void galleryTapWithStorageHeldPicksAtOnceAndAfterARefusalShowsTheRationale() {
        // With storage already held, the tap opens the picker without any permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        start(new Intent());
        tap(R.id.btn_Gallery);
        assertEquals(Intent.ACTION_PICK, shadowOf(main).getNextStartedActivityForResult().intent.getAction());

        // Revoking storage and marking the first permission for a rationale makes the next tap
        // show the rationale toast instead of a dialog or the picker.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        tap(R.id.btn_Gallery);
        assertEquals("Image Hunter requires permission to your storage to retrieve your images from the gallery",
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void cameraPhotoIsTurnedByItsExifOrientationCroppedAndSearched() throws IOException {
        start(new Intent());
        answerPermissions(false);
        installCamera();
        tap(R.id.btn_Camera);
        // Storage is asked first, and only after it is granted is the camera permission asked in a
        // second dialog.
        assertArrayEquals(STORAGE, answerPermissions(true));
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, answerPermissions(true));

        IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        // The capture intent carries an output URI under the app's "share" authority; the test
        // writes the photo through it the way a camera app would.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.gardanex.searchimage.share", output.getAuthority());
        File shot = new File(main.getCacheDir(), "shot.jpg");
        writeJpeg(shot, 200, 100);
        ExifInterface exif = new ExifInterface(shot.getPath());
        // Orientation 6 is the EXIF value for a quarter turn clockwise, so the 200x100 shot must
        // be written back as 100x200.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(shot.toPath()));
        }
        // A camera result carries no data intent; the screen has to read the file behind the
        // output URI.
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);

        Intent crop = nextCrop();
        String reserved = crop.getStringExtra("image-path-output");
        // For camera shots, input and output are the same reserved file: the turned photo is
        // written there before cropping.
        assertEquals(reserved, crop.getStringExtra("image-path-input"));
        BitmapFactory.Options turned = size(reserved);
        assertEquals(100, turned.outWidth);
        assertEquals(200, turned.outHeight);
        // 80% of 100x200 gives 80x160.
        assertSearched(cropAndSearch(crop), reserved, 80, 160);

        // A camera that answers OK without leaving the photo
        tap(R.id.btn_Camera);
        capture = shadowOf(main).getNextStartedActivityForResult();
        // Deleting the file the screen reserved acts as a camera that reports OK but writes
        // nothing; the crop is still requested with that path.
        new File(Impirial_mainactivity.lastImagePath).delete();
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(Impirial_mainactivity.lastImagePath, nextCrop().getStringExtra("image-path-input"));
    }

    @Test
    public void cameraDeniedSaysSoAndOpensNoCamera() {
        start(new Intent());
        answerPermissions(false);
        installCamera();
        tap(R.id.btn_Camera);
        answerPermissions(true);
        // The storage grant lets the camera dialog appear; refusing it shows the toast and never
        // launches the camera.
        answerPermissions(false);
        assertEquals("Camera Access Denied", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void sharedOrOpenedImageGoesStraightToTheCropAndTheSearch() {
        // A share carries the picture as EXTRA_STREAM content and an open as a file URI in the
        // data; both resolve to the photo.
        Intent shared = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, PICKED);
        Intent opened = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(photo), "image/jpeg");
        for (Intent incoming : new Intent[] {shared, opened}) {
            start(incoming);
            Intent crop = nextCrop();
            assertEquals(photo.getPath(), crop.getStringExtra("image-path-input"));
            String output = crop.getStringExtra("image-path-output");
            // Incoming pictures are cropped into input.jpg in the app's private imageDir, not into
            // an external reserved file.
            assertEquals(new File(main.getDir("imageDir", Context.MODE_PRIVATE), "input.jpg").getPath(), output);
            assertSearched(cropAndSearch(crop), output, 160, 80);
        }

        // A text share is ignored even with a stream attached.
        start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, PICKED));
        assertNull(nextCrop());
    }

    private void start(Intent intent) {
        // Clears activities queued by earlier starts in the same case, so nextCrop and
        // answerPermissions see only this screen's.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main = Robolectric.buildActivity(Impirial_mainactivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    /** A tap a second after the last one, past the double-tap guard. */
    private void tap(int button) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(button).performClick();
    }

    /** The user's answer to the permission dialog now showing; gives the permissions it asked. */
    private String[] answerPermissions(boolean granted) {
        Intent dialog = null;
        // Drains every intent started for a result and keeps the last, which is the dialog being
        // answered.
        for (IntentForResult next; (next = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            dialog = next.intent;
        }
        String[] asked = dialog.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[asked.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (granted) {
            // Granting in the application as well makes later permission checks see these
            // permissions as held.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        }
        // Returning the dialog intent's result with the standard name and result extras is how the
        // screen receives the answer.
        shadowOf(main).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        return asked;
    }

    private void installCamera() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Registers an activity for ACTION_IMAGE_CAPTURE so the capture intent resolves in the
        // test's package manager.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** The next screen opened for a result, past the permission dialogs. */
    private Intent nextCrop() {
        for (IntentForResult next; (next = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            // Skips permission dialogs; the first other screen must be the crop screen, or the
            // case fails here.
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
                assertEquals(Impirial_imagecrop.class.getName(), next.intent.getComponent().getClassName());
                return next.intent;
            }
        }
        // Null when only dialogs, or nothing at all, were started.
        return null;
    }

    /** Runs the crop screen, taps Done, hands its answer back; gives the screen started then. */
    private Intent cropAndSearch(Intent request) {
        Impirial_imagecrop crop = Robolectric.buildActivity(Impirial_imagecrop.class, request).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        crop.findViewById(R.id.btn_crop).performClick();
        assertTrue(crop.isFinishing());
        // Passes the crop's own result code and data back for the same request intent, as the
        // system would.
        shadowOf(main).receiveResult(request, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The result screen is not started for a result, so it is read as a plain started
        // activity.
        return shadowOf(main).getNextStartedActivity();
    }

    /** The result screen searches for the crop: a JPEG of the crop window, 80% of each side. */
    private static void assertSearched(Intent search, String cropped, int width, int height) {
        assertEquals(Impirial_resultactivity.class.getName(), search.getComponent().getClassName());
        assertEquals(cropped, search.getStringExtra(Impirial_resultactivity.extraImageSearch));
        BitmapFactory.Options crop = size(cropped);
        assertEquals("image/jpeg", crop.outMimeType);
        assertEquals(width, crop.outWidth);
        assertEquals(height, crop.outHeight);
    }

    private static BitmapFactory.Options size(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    static void writeJpeg(File file, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Fills with one colour; the cases only check the size and format of what is written.
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
