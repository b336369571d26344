/*
 * Collects photos from the camera or a gallery app and keeps their file paths as PhotoItem
 * entries. Camera shots and most gallery picks are rewritten as a rotated, screen-bounded image in
 * the image directory. A caller starts a pick with selectSource or handleSource, or through the
 * choice dialog, which launches an external activity from the Activity context. That Activity must
 * later pass the result to onActivityResult with the same request code. photoFile is state shared
 * between launchCamera and the camera branch of onActivityResult, and removePhotoFiles deletes the
 * files behind the collected entries.
 */
package com.evdavan.sdk.ui.theme;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.evdavan.pay.storage.DbPathProvider;
import com.evdavan.pay.storage.Logger2;
import com.evdavan.sdk.bean.PhotoItem;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.ui.view.SelectDialog;
import com.evdavan.sdk.util.ImageUtils;
import com.evdavan.sdk.util.StreamUtils;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

public final class PhotoPicker {
    private Context context;
    private ArrayList<PhotoItem> photos;
    private File photoFile;
    private SelectDialog dialog;
    private String[] options;

    public final ArrayList<PhotoItem> getPhotos() {
        return this.photos;
    }

    public final void selectSource(int resourceId) {
        // A new pick is refused, with the limit message, only when exactly 7 photos are held;
        // otherwise the source code is dispatched.
        if (this.photos.size() == 7) {
            ToastUtil.show(this.context, ResourceHelper.getString(this.context, "PhotoSelect_max_photo_limit"));
        } else {
            this.handleSource(resourceId);
        }
    }

    public PhotoPicker(Context context) {
        this.photos = new ArrayList<PhotoItem>();
        this.context = context;
        this.options = new String[]{ResourceHelper.getString(this.context, "PhotoSelect_1"), ResourceHelper.getString(this.context, "PhotoSelect_2"), ResourceHelper.getString(this.context, "PhotoSelect_3")};
        this.dialog = new SelectDialog(this.context, this.options);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setOnItemSelectedListener(new SelectDialog.LibOnItemSelectedListener() {
            @Override
            public final void onItemSelected(int index) {
                // Index 0 opens the camera and index 1 the album; any other index, such as the
                // third option, triggers no action here.
                switch(index) {
                    case 0:
                        PhotoPicker.this.launchCamera();
                        break;
                    case 1:
                        PhotoPicker.this.pickFromAlbum();
                    default:
                }

            }
        });
    }

    /**
     * Codes other than SourceCodes.CAMERA_SOURCE and SourceCodes.ALBUM_SOURCE are ignored without
     * any message.
     */
    public final void handleSource(int resourceId) {
        if (resourceId == SourceCodes.CAMERA_SOURCE) {
            this.launchCamera();
        } else if (resourceId == SourceCodes.ALBUM_SOURCE) {
            this.pickFromAlbum();
        }

    }

    public final void launchCamera() {
        try {
            // The target file is remembered in photoFile because the capture result carries no
            // path; onActivityResult reads it back under request code 8.
            this.photoFile = new File(this.newImagePath());
            // The context must be an Activity, since the launch below casts it, and request code 8
            // is what onActivityResult matches for this capture.
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // From API 24 a file: URI handed to another app is rejected, so a FileProvider content
            // URI is used instead; its authority, the package name plus ".fileprovider", must
            // match a provider declared for the app.
            if (Build.VERSION.SDK_INT < 24) {
                intent.putExtra("output", Uri.fromFile(this.photoFile));
            } else {
                intent.putExtra("output", FileProvider.getUriForFile(this.context, this.context.getPackageName() + ".fileprovider", this.photoFile));
            }

            ((Activity)this.context).startActivityForResult(intent, 8);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(this.context, ResourceHelper.getString(this.context, "PhotoSelect_no_camera"));
        }

    }

    public final void pickFromAlbum() {
        try {
            this.photoFile = new File(this.newImagePath());
            // Asks for any openable, device-local image; the chosen URI comes back in the result
            // Intent under request code 9.
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.addCategory("android.intent.category.OPENABLE");
            intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
            intent.setType("image/*");
            ((Activity)this.context).startActivityForResult(intent, 9);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(this.context, ResourceHelper.getString(this.context, "PhotoSelect_no_album"));
        }

    }

    private String newImagePath() {
        // The name is the current time in whole seconds plus ".jpg", so two calls within the same
        // second yield the same path; the directory string is joined with no separator, so it must
        // end with one.
        String fileName = System.currentTimeMillis() / 1000L + ".jpg";
        return DbPathProvider.getImageDir(this.context) + fileName;
    }

    /**
     * No result code is passed, so a cancelled capture still reaches case 8; the camera file is
     * then absent, processImage shows the missing-file message and returns null, and nothing is
     * added.
     */
    public final void onActivityResult(int requestCode, Intent data) {
        String picPath = null;
        String content;
        switch(requestCode) {
            case 8:
                if (this.photoFile != null) {
                    // Camera images are processed in place (no copy), overwriting the captured
                    // file. The path is added only when processImage returns one.
                    String camPath = this.processImage(this.photoFile.getAbsolutePath(), false);
                    if (!TextUtils.isEmpty(camPath)) {
                        PhotoItem ph = new PhotoItem();
                        ph.setPath(this.photoFile.getAbsolutePath());
                        this.photos.add(ph);
                    }
                }
                break;
            case 9:
                // If data or its URI is missing, the break inside is never reached and control
                // falls to the failure toast after this block.
                if (data != null) {
                    Uri originalUri = data.getData();
                    if (originalUri != null && !TextUtils.isEmpty(originalUri.getPath())) {
                        Logger2.info("PhotoSelect", "get image from album, path:" + originalUri.getPath());
                        // A file: URI ending in a listed image extension is read straight from its
                        // path, and processImage then writes a processed copy.
                        content = StringUtil.match("file:.*\\.(?:jpg|png|jpeg|gif)", originalUri.toString(), true);
                        boolean isFilePath = !TextUtils.isEmpty(content);
                        String imagePath;
                        if (isFilePath) {
                            imagePath = originalUri.getPath();
                            this.addPhotoPath(imagePath);
                        } else if (originalUri.getHost() != null && originalUri.getHost().endsWith(".documents") && originalUri.toString().startsWith("content:")) {
                            imagePath = this.copyUriToFile(originalUri);
                            if (imagePath == null) {
                                ToastUtil.show(this.context, ResourceHelper.getString(this.context, "PhotoSelect_5"));
                            } else {
                                PhotoItem p = new PhotoItem();
                                p.setPath(imagePath);
                                this.photos.add(p);
                            }
                        } else {
                            if (originalUri != null) {
                                // Any other URI is resolved through the _data column; if the
                                // column is absent or the cursor is empty, picPath stays null and
                                // addPhotoPath reports the failure.
                                String[] proj = new String[]{"_data"};
                                Cursor cursor = this.context.getContentResolver().query(originalUri, proj, (String)null, (String[])null, (String)null);
                                if (cursor != null) {
                                    int dataColumn = cursor.getColumnIndex("_data");
                                    if (dataColumn >= 0 && cursor.moveToFirst()) {
                                        picPath = cursor.getString(dataColumn);
                                    }

                                    cursor.close();
                                }
                            }

                            this.addPhotoPath(picPath);
                        }
                        break;
                    }
                }

                ToastUtil.show(this.context, ResourceHelper.getString(this.context, "PhotoSelect_5"));
        }

    }

    /**
     * Copies the URI's stream into a new image file. Returns null if the copy failed.
     */
    private String copyUriToFile(Uri uri) {
        // The output stream is closed before the input in finally, and an error while closing is
        // only logged, so the returned value still reflects whether the copy itself succeeded.
        String teamIconPath = this.newImagePath();
        File destFile = new File(teamIconPath);
        InputStream fipt = null;
        FileOutputStream fopt = null;

        try {
            fipt = this.context.getContentResolver().openInputStream(uri);
            fopt = new FileOutputStream(destFile);
            StreamUtils.copy(fipt, fopt);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            teamIconPath = null;
        } catch (IOException e) {
            e.printStackTrace();
            teamIconPath = null;
        } finally {
            try {
                if (fopt != null) {
                    fopt.close();
                }

                if (fipt != null) {
                    fipt.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return teamIconPath;
    }

    private void addPhotoPath(String picPath) {
        // processImage signals failure with null or an empty string, and both are skipped here, so
        // only saved images become entries.
        String path = this.processImage(picPath, true);
        if (!TextUtils.isEmpty(path)) {
            PhotoItem photo = new PhotoItem();
            photo.setPath(path);
            this.photos.add(photo);
        }

    }

    /**
     * Returns the saved path, an empty string when picPath is empty, or null when the file is
     * absent or cannot be decoded; each failure shows a toast. With needCopyFile the result goes
     * to a fresh path; otherwise picPath itself is overwritten.
     */
    private String processImage(String picPath, boolean needCopyFile) {
        String dstPath;
        if (TextUtils.isEmpty(picPath)) {
            dstPath = "";
            ToastUtil.show(this.context, ResourceHelper.getString(this.context, "PhotoSelect_5"));
        } else {
            File file = new File(picPath);
            if (file.exists()) {
                Logger2.debug("filePath:" + picPath);
                int degree = ImageUtils.readDegree(picPath);
                Logger2.debug("degree:" + degree);
                DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
                Bitmap bitmap = ImageUtils.decodeScaled(file, dm.widthPixels, dm.heightPixels);
                Logger2.debug("bitmap:" + bitmap);
                if (bitmap == null) {
                    ToastUtil.show(this.context, ResourceHelper.getString(this.context, "PhotoSelect_5"));
                    return null;
                }

                // Only a positive degree from readDegree causes a rotation; 0 keeps the decoded
                // bitmap unchanged.
                if (degree > 0) {
                    bitmap = ImageUtils.rotate(degree, bitmap);
                }

                Logger2.debug("bitmap:" + bitmap);
                dstPath = needCopyFile ? this.newImagePath() : picPath;
                ImageUtils.save(bitmap, dstPath);
                // The bitmap is recycled once saved because nothing keeps a reference to it, so it
                // must not be used past this point.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } else {
                ToastUtil.show(this.context, ResourceHelper.getString(this.context, "PhotoSelect_6"));
                dstPath = null;
            }
        }

        return dstPath;
    }

    /**
     * Every collected path was produced by newImagePath, so only files this picker wrote are
     * deleted; the list itself keeps its entries.
     */
    public final void removePhotoFiles() {
        if (this.photos != null && this.photos.size() > 0) {
            Iterator<PhotoItem> iterator = this.photos.iterator();

            while(iterator.hasNext()) {
                PhotoItem photo = iterator.next();
                File file = new File(photo.getPath());
                if (file.exists()) {
                    file.delete();
                }
            }
        }

    }

    /** Codes for the source a photo is taken from. */
    public static final class SourceCodes {
        /**
         * These are the two codes that handleSource acts on.
         */
        public static final int CAMERA_SOURCE = 1;
        public static final int ALBUM_SOURCE = 2;
        private static final int[] SOURCES;

        protected SourceCodes() {
        }

        static {
            SOURCES = new int[]{CAMERA_SOURCE, ALBUM_SOURCE};
        }
    }
}
