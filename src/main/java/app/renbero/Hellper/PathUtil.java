package app.renbero.Hellper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;

/**
 * The local path of a picked document (pdf, doc) for upload.
 */
public class PathUtil {

    /**
     * A file Uri gives its own path. A content Uri is copied into the cache directory under its
     * display name (or a made-up name with the extension of its type), and that copy's path is
     * returned. Any other Uri, or one that cannot be read, throws URISyntaxException.
     */
    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            throw new URISyntaxException(uri.toString(), "Unsupported scheme");
        }
        ContentResolver contentResolver = context.getContentResolver();
        String name = null;
        Cursor cursor = contentResolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        if (TextUtils.isEmpty(name)) {
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri));
            name = "file" + System.currentTimeMillis() + (extension != null ? "." + extension : "");
        }
        File file = new File(context.getCacheDir(), name);
        try (InputStream inputStream = contentResolver.openInputStream(uri);
             OutputStream outputStream = new FileOutputStream(file)) {
            if (inputStream == null) {
                throw new URISyntaxException(uri.toString(), "Cannot read");
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            throw new URISyntaxException(uri.toString(), "Cannot read");
        }
        return file.getAbsolutePath();
    }
}
