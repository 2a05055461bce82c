package app.renbero.Hellper;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Files for uploads: a picked bitmap saved as a JPEG file, a file as a multipart part, and the
 * path of a file Uri.
 */
public class FilePath {

    /**
     * Saves the bitmap as "<name>.jpg" in the cache directory. Null when it cannot be written.
     */
    public static File converBitmaptoFile(Bitmap bitmap, String name, Context context) {
        File file = new File(context.getCacheDir(), name + ".jpg");
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    /**
     * The image file as the form field partName, named after the file.
     */
    public static MultipartBody.Part GetFilePartFromFile(File file, String partName) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        return MultipartBody.Part.createFormData(partName, file.getName(), requestBody);
    }

    /**
     * The file system path of a file Uri, or of a content Uri whose provider gives its data
     * column. Null otherwise.
     */
    public static String getPathFile(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (columnIndex != -1 && cursor.moveToFirst()) {
                    path = cursor.getString(columnIndex);
                }
                cursor.close();
            }
        }
        return path;
    }
}
