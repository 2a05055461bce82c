package app.renbero.Hellper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picking a chat attachment: an image, a pdf or a doc from the device, or a photo from the camera.
 * The camera writes its photo to "tempImage" in the external cache directory.
 */
public class ImagePicker {
    private static final String TEMP_IMAGE_NAME = "tempImage";

    /**
     * A chooser of the documents picker (images, pdf, doc) and the camera. The camera gets a file
     * Uri, so the caller relaxes StrictMode's VM policy before starting it.
     */
    public static Intent getPickImageIntentMalti(Context context) {
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
        pickIntent.setType("*/*");
        pickIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "application/pdf", "application/msword"});

        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile(context)));

        Intent chooserIntent = Intent.createChooser(pickIntent, null);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePhotoIntent});
        return chooserIntent;
    }

    /**
     * The picked image, or the camera's photo when the result carries no Uri. Null when the pick
     * was cancelled or the image cannot be read.
     */
    public static Bitmap getImageFromResult(Context context, int resultCode, Intent imageReturnedIntent) {
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        boolean isCamera = imageReturnedIntent == null || imageReturnedIntent.getData() == null;
        Uri selectedImage = isCamera ? Uri.fromFile(getTempFile(context)) : imageReturnedIntent.getData();
        try (InputStream inputStream = context.getContentResolver().openInputStream(selectedImage)) {
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static File getTempFile(Context context) {
        return new File(context.getExternalCacheDir(), TEMP_IMAGE_NAME);
    }
}
