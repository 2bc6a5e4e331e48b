/*
 * Loads the image file named in the fragment arguments, shows it in a CropImageView, lets the user
 * rotate it and place a crop box, then writes the cropped result back over the same file.
 * onViewCreated reads the arguments, decodes a small RGB_565 bitmap, wires four buttons and calls
 * startFaceDetection. runFaceDetection then adds crop boxes to the view: one per detected face, or
 * one centered default box. The scan button calls savingImage, which builds the cropped bitmap and
 * hands saveOutput to a background job that writes JPEG data to saveUri and reports through the
 * callback.
 */
package com.talrabex.price.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.view.View;
import android.widget.Toast;

import com.talrabex.price.R;
import com.talrabex.price.activity.AportMainActivity;
import com.talrabex.price.cropeimage.BitmapManager;
import com.talrabex.price.cropeimage.HighlightView;
import com.talrabex.price.cropeimage.ImageEditorCallback;
import com.talrabex.price.cropeimage.RotateBitmap;
import com.talrabex.price.fragments.listener.onFragmentBackSpaceListener;
import com.talrabex.price.util.BitmapUtil;
import com.talrabex.price.util.GalleryUtil;
import com.talrabex.price.util.ui.CropImageUtil;
import com.talrabex.price.view.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

public class ImageEditorFragment extends MonitoredFragment implements onFragmentBackSpaceListener {

    private CropImageView cropImageView;
    public static final String ASPECT_X = "aspectX";
    public static final String ASPECT_Y = "aspectY";
    public static final String ORIENTATION_IN_DEGREES = "orientation_in_degrees";
    public static final String IMAGE_PATH = "image-path";
    public static final String OUTPUT_X = "outputX";
    public static final String OUTPUT_Y = "outputY";
    public static final String RETURN_DATA_AS_BITMAP = "data";
    public static final String SCALE = "scale";
    /**
     * When true (the default), a set output size is reached by scaling the crop; when false, the
     * crop is center-cut or padded into the output size with no scaling.
     */
    private boolean scale;
    public static final String SCALE_UP_IF_NEEDED = "scaleUpIfNeeded";
    public static final String CIRCLE_CROP = "circleCrop";
    public static final String RETURN_DATA = "return-data";
    public static final String ACTION_INLINE_DATA = "inline-data";
    private final Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.JPEG;
    /**
     * A nonzero aspectX and aspectY pair makes each HighlightView keep that ratio; both are
     * required arguments.
     */
    private int aspectX;
    private int aspectY;
    private String imagePath;
    /**
     * A file URI of imagePath, so saveOutput overwrites the source image.
     */
    private Uri saveUri = null;
    private final boolean doFaceDetection = true;
    /**
     * Set to true only when the last detection found more than one face.
     */
    private boolean waitingToPick;
    private ContentResolver contentResolver;
    /**
     * Guards savingImage against a second save; nothing in this class resets it except setSaving.
     */
    private boolean saving;
    /**
     * The working image; each rotate replaces it, and onDestroy recycles it.
     */
    private Bitmap bitmap;
    /**
     * Created with the fragment; background runnables post their view changes through it.
     */
    private final Handler handler = new Handler();
    private boolean scaleUp = true;
    /**
     * The box savingImage crops with; it is set only when exactly one box exists, so with several
     * faces a save does nothing.
     */
    public HighlightView cropHighlightView;
    private boolean circleCrop;
    private ImageEditorCallback callback;

    /**
     * outputX and outputY default to 0 from getInt, which leaves the crop at its own size.
     */
    private int outputX;
    private int outputY;


    public static final int NO_STORAGE_ERROR = -1;
    public static final int CANNOT_STAT_ERROR = -2;
    /**
     * Used by showStorageToast as the toast duration.
     */
    private static final int TIME_TOAST_NON_STORAGE = Toast.LENGTH_LONG;

    /**
     * Uses external storage when it is mounted, else the app files directory, and returns free
     * bytes divided by 400000, truncated; 2,000,000 free bytes gives 5. Any exception yields
     * CANNOT_STAT_ERROR.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static int calculatePicturesRemaining(Activity context) {

        try {
            String storageDirectory;
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                storageDirectory = Environment.getExternalStorageDirectory().toString();
            } else {
                storageDirectory = context.getFilesDir().toString();
            }
            StatFs stat = new StatFs(storageDirectory);
            float remaining;
            // Older APIs only have the int getters; casting each to float before multiplying keeps
            // a large disk from overflowing int.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
                remaining = ((float) stat.getAvailableBlocks()
                        * (float) stat.getBlockSize() / 400000.0F);
            else
                remaining = ((float) stat.getAvailableBlocksLong()
                        * (float) stat.getBlockSizeLong() / 400000.0F);
            return (int) remaining;
        } catch (Exception ex) {
        }
        return CANNOT_STAT_ERROR;
    }

    public static void showStorageToast(Activity context) {
        showStorageToast(context, calculatePicturesRemaining(context));
    }

    /**
     * No toast unless remaining is NO_STORAGE_ERROR or below 1; CANNOT_STAT_ERROR (-2) is below 1,
     * so it shows not_enough_space.
     */
    public static void showStorageToast(Activity context, int remaining) {
        String noStorageText = null;

        if (remaining == NO_STORAGE_ERROR) {
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_CHECKING)) {
                noStorageText = context.getString(R.string.preparing_card);
            } else {
                noStorageText = context.getString(R.string.no_storage_card);
            }
        } else if (remaining < 1) {
            noStorageText = context.getString(R.string.not_enough_space);
        }

        if (noStorageText != null) {
            Toast.makeText(context, noStorageText, TIME_TOAST_NON_STORAGE).show();
        }
    }

    /**
     * Decodes in two passes: a bounds-only pass, then a sampled decode whose sample size comes
     * from those bounds and a 256x256 target. The stream is opened again because the first pass
     * consumes it. Returns null when the file cannot be opened or read.
     */
    private Bitmap getBitmap(String path) {
        Uri uri = getImageUri(path);
        InputStream in = null;
        try {
            in = contentResolver.openInputStream(uri);
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;


            BitmapFactory.decodeStream(in, null, o);
            in.close();


            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = BitmapUtil.calculateInSampleSize(o, 256, 256);
            o2.inJustDecodeBounds = false;
            // RGB_565 uses two bytes per pixel and has no alpha.
            o2.inPreferredConfig = Bitmap.Config.RGB_565;
            o2.inDither = true;

            in = contentResolver.openInputStream(uri);
            Bitmap b = BitmapFactory.decodeStream(in, null, o2);
            in.close();
            return b;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        return null;
    }

    private Uri getImageUri(String path) {
        return Uri.fromFile(new File(path));
    }


    public boolean isSaving() {
        return saving;
    }

    public boolean isWaitingToPick() {
        return waitingToPick;
    }

    @Override
    public void onBackPressed() {
        // Leaving the editor shows a fresh ScannerFragment in its place.
        ScannerFragment scannerFragment = new ScannerFragment();
        getAportActivity().replaceFragment(scannerFragment, false);
    }


    /**
     * Cancelled as a set in onPause through BitmapManager.
     */
    private final BitmapManager.ThreadSet decodingThreads = new BitmapManager.ThreadSet();


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BitmapManager.instance().cancelThreadDecoding(decodingThreads);
    }

    @Override
    public void onResume() {
        super.onResume();
        getAportActivity().setTypeToogleMenuItem(AportMainActivity.TypeToogleMenuItem.GALLERY_EDITOR);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // The view gets a back reference to this fragment.
        cropImageView = (CropImageView) rootView.findViewById(R.id.fr_image_editor_crope);
        cropImageView.imageEditorFragment = this;
        contentResolver = getAportActivity().getContentResolver();
        showStorageToast(getAportActivity());
        Bundle extras = getArguments();
        if (extras != null) {
            // Any non-null string under this key turns on circle crop with a 1:1 ratio; that ratio
            // is then overwritten, because ASPECT_X and ASPECT_Y are required below.
            String circleCrop = extras.getString("circleCrop");
            if (circleCrop != null) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                    cropImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                this.circleCrop = true;
                aspectX = 1;
                aspectY = 1;
            }
            imagePath = extras.getString(IMAGE_PATH);
            // A null IMAGE_PATH makes new File throw NullPointerException here.
            saveUri = getImageUri(imagePath);
            bitmap = getBitmap(imagePath);
            // A missing or non-Integer aspect throws IllegalArgumentException, so callers must use
            // putInt.
            if (extras.containsKey(ASPECT_X)) {
                Object oAspectX = extras.get(ASPECT_X);
                if (oAspectX instanceof Integer) {
                    aspectX = (Integer) oAspectX;
                } else {
                    throw new IllegalArgumentException("aspect_x must be integer");
                }
            } else {
                throw new IllegalArgumentException("aspect_x must be integer");
            }
            if (extras.containsKey(ASPECT_Y)) {
                Object oAspectY = extras.get(ASPECT_Y);
                if (oAspectY instanceof Integer) {
                    aspectY = (Integer) oAspectY;
                } else {
                    throw new IllegalArgumentException("aspect_y must be integer");
                }
            } else {
                throw new IllegalArgumentException("aspect_y must be integer");
            }
            outputX = extras.getInt(OUTPUT_X);
            outputY = extras.getInt(OUTPUT_Y);
            scale = extras.getBoolean(SCALE, true);
            scaleUp = extras.getBoolean(SCALE_UP_IF_NEEDED, true);
        }
        // Also reached when there are no arguments. callback must already be set through
        // setCallback, or this throws NullPointerException.
        if (bitmap == null) {
            callback.onCancelEditor();

        } else {
            rootView.findViewById(R.id.fr_image_editor_button_discard).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GalleryUtil.open(ImageEditorFragment.this.getAportActivity(), AportMainActivity.REQUEST_CODE_GALLERY);
                }
            });
            // Any exception while cropping ends the editor through onCancelEditor.
            rootView.findViewById(R.id.fr_image_editor_button_scan).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        savingImage();
                    } catch (Exception ex) {
                        callback.onCancelEditor();
                    }
                }
            });
            rootView.findViewById(R.id.fr_image_editor_button_rotate_left).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rotates the working bitmap, resets the view to it and runs detection again
                    // on the click thread, which rebuilds the crop boxes for the new orientation.
                    bitmap = CropImageUtil.rotateImage(bitmap, -90f);
                    RotateBitmap rotateBitmap = new RotateBitmap(bitmap);
                    cropImageView.setImageRotateBitmapResetBase(rotateBitmap, true);
                    runFaceDetection.run();
                }
            });
            rootView.findViewById(R.id.fr_image_editor_button_rotate_right).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bitmap = CropImageUtil.rotateImage(bitmap, 90f);
                    RotateBitmap rotateBitmap = new RotateBitmap(bitmap);
                    cropImageView.setImageRotateBitmapResetBase(rotateBitmap, true);
                    runFaceDetection.run();
                }
            });
            // Only started once an image is present; the drawer toggle is turned off while
            // editing.
            startFaceDetection();
            getAportActivity().setDrawerToogleIndicatorEnabled(false);
        }
    }

    /**
     * Compresses to saveUri at quality 90. On IOException it cancels and returns early. If no
     * stream opens, nothing is written but it still completes with the path. With a null saveUri
     * it completes with a null path and orientation 0.
     */
    private void saveOutput(Bitmap croppedImage) {
        String path = null;
        int orientationInDegress = 0;
        if (saveUri != null) {
            OutputStream outputStream = null;
            try {
                outputStream = contentResolver.openOutputStream(saveUri);
                if (outputStream != null) {
                    croppedImage.compress(outputFormat, 90, outputStream);
                }
            } catch (IOException ex) {
                callback.onCancelEditor();
                return;
            } finally {
                CropImageUtil.closeSilently(outputStream);
            }
            path = imagePath;
            orientationInDegress = CropImageUtil.getOrientationInDegree(getAportActivity());
        }
        // Recycled before the completion callback, so the callback cannot use this bitmap.
        croppedImage.recycle();
        callback.onComplateEditor(path, orientationInDegress);
    }

    /**
     * Does nothing while a save is running or when no single crop box is selected. The crop rect
     * is used as a source rect in bitmap coordinates and is copied at its own size before any
     * output sizing.
     */
    private void savingImage() throws Exception {
        if (saving) return;
        if (cropHighlightView == null) {
            return;
        }
        saving = true;
        Rect r = cropHighlightView.getCropRect();
        int width = r.width();
        int height = r.height();
        Bitmap croppedImage = null;
        try {
            // ARGB_8888 is used for circle crops because only it can hold the transparent corners.
            croppedImage = Bitmap.createBitmap(width, height,
                    circleCrop ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        } catch (Exception ex) {
            throw ex;
        }
        if (croppedImage == null) {
            return;
        }

        {
            Canvas canvas = new Canvas(croppedImage);
            Rect dstRect = new Rect(0, 0, width, height);
            canvas.drawBitmap(bitmap, r, dstRect, null);
        }

        // Clears every pixel outside a circle centered in the crop with radius width/2; a 200x200
        // crop keeps the disc at (100,100) with radius 100.
        if (circleCrop) {
            final Canvas c = new Canvas(croppedImage);
            final Path p = new Path();
            p.addCircle(width / 2F, height / 2F, width / 2F,
                    Path.Direction.CW);
            c.clipPath(p, Region.Op.DIFFERENCE);
            c.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        }

        if (outputX != 0 && outputY != 0) {
            if (scale) {
                Bitmap old = croppedImage;
                // transform can return its input, so the old bitmap is recycled only when a new
                // one came back.
                croppedImage = CropImageUtil.transform(new Matrix(),
                        croppedImage, outputX, outputY, scaleUp);
                if (old != croppedImage) {
                    old.recycle();
                }
            } else {
                // Center cut without scaling. A 300x200 crop into 100x100 gives dx=100 and dy=50,
                // which trims the source to its middle 100x100. A 50-wide crop into 100 gives
                // dx=-25, which insets the destination 25 px per side and leaves a border.
                Bitmap b = Bitmap.createBitmap(outputX, outputY,
                        Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(b);

                Rect srcRect = cropHighlightView.getCropRect();
                Rect dstRect = new Rect(0, 0, outputX, outputY);

                int dx = (srcRect.width() - dstRect.width()) / 2;
                int dy = (srcRect.height() - dstRect.height()) / 2;
                srcRect.inset(Math.max(0, dx), Math.max(0, dy));
                dstRect.inset(Math.max(0, -dx), Math.max(0, -dy));

                canvas.drawBitmap(bitmap, srcRect, dstRect, null);
                croppedImage.recycle();
                croppedImage = b;
            }
        }
        // A final copy is needed because the anonymous Runnable captures it.
        final Bitmap b = croppedImage;
        Runnable runnable = new Runnable() {
            public void run() {
                saveOutput(b);
            }
        };
        CropImageUtil.startBackgroundJob(this, null, getString(R.string.text_croping_image),
                runnable, handler);
    }

    /**
     * Must be called before onViewCreated, which may cancel at once.
     */
    public void setCallback(ImageEditorCallback callback) {
        this.callback = callback;
    }

    public void setSaving(boolean saving) {
        this.saving = saving;
    }

    public void setWaitingToPick(boolean waitingToPick) {
        this.waitingToPick = waitingToPick;
    }

    /**
     * Skipped while the activity is finishing. The job snapshots bitmap, posts the view update to
     * handler and blocks on the latch until it has run. It then runs detection, so the image
     * matrix is read only after the view is set.
     */
    private void startFaceDetection() {
        if (getAportActivity().isFinishing()) {
            return;
        }
        cropImageView.setImageBitmapResetBase(bitmap, true);

        CropImageUtil.startBackgroundJob(this, null, "Please wait…",
                new Runnable() {
                    public void run() {
                        final CountDownLatch latch = new CountDownLatch(1);
                        final Bitmap b = bitmap;
                        handler.post(new Runnable() {
                            public void run() {
                                // The view and field are swapped only when the snapshot differs
                                // from the current field; the old field bitmap is then recycled.
                                if (b != ImageEditorFragment.this.bitmap && b != null) {
                                    cropImageView.setImageBitmapResetBase(b, true);
                                    ImageEditorFragment.this.bitmap.recycle();
                                    ImageEditorFragment.this.bitmap = b;
                                }
                                // A scale of 1 means the view has not been zoomed, so the image is
                                // centered.
                                if (cropImageView.getScale() == 1F) {
                                    cropImageView.center(true, true);
                                }
                                latch.countDown();
                            }
                        });
                        try {
                            latch.await();
                        } catch (InterruptedException e) {
                            // An interrupt while waiting aborts the job as an unchecked exception.
                            throw new RuntimeException(e);
                        }
                        runFaceDetection.run();
                    }
                }, handler);
    }

    /**
     * Keeps scale, imageMatrix, faces and numFaces between runs. Each run shrinks the image,
     * detects faces, then posts box creation to handler.
     */
    private final Runnable runFaceDetection = new Runnable() {
        // After prepareBitmap it holds the downscale factor; run inverts it so face coordinates
        // map back to full-size pixels.
        float scale = 1F;
        Matrix imageMatrix;
        // The length 3 caps how many faces the detector reports.
        FaceDetector.Face faces[] = new FaceDetector.Face[3];
        // Only updated when detection runs; a null bitmap leaves the previous count.
        int numFaces;

        // For each face, we create a HighlightView for it.
        private void handleFace(FaceDetector.Face f) {
            PointF midPoint = new PointF();

            // r is twice the scaled eye distance, and the box is a 2r square around the face
            // midpoint. With scale 4 and eyesDistance 20, r = 160 and the box is 320x320.
            int r = ((int) (f.eyesDistance() * scale)) * 2;
            f.getMidPoint(midPoint);
            midPoint.x *= scale;
            midPoint.y *= scale;

            int midX = (int) midPoint.x;
            int midY = (int) midPoint.y;

            HighlightView hv = new HighlightView(cropImageView);

            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();

            Rect imageRect = new Rect(0, 0, width, height);

            RectF faceRect = new RectF(midX, midY, midX, midY);
            faceRect.inset(-r, -r);
            // Each edge check shrinks the box evenly on all sides, so it stays square and centered
            // while fitting in the image; left = -10 insets it 10 on each side.
            if (faceRect.left < 0) {
                faceRect.inset(-faceRect.left, -faceRect.left);
            }

            if (faceRect.top < 0) {
                faceRect.inset(-faceRect.top, -faceRect.top);
            }

            if (faceRect.right > imageRect.right) {
                faceRect.inset(faceRect.right - imageRect.right, faceRect.right
                        - imageRect.right);
            }

            if (faceRect.bottom > imageRect.bottom) {
                faceRect.inset(faceRect.bottom - imageRect.bottom, faceRect.bottom
                        - imageRect.bottom);
            }

            hv.setup(imageMatrix, imageRect, faceRect, circleCrop,
                    aspectX != 0 && aspectY != 0);

            cropImageView.add(hv);
        }

        // Create a default HightlightView if we found no face in the picture.
        private void makeDefault() {
            HighlightView hv = new HighlightView(cropImageView);

            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();

            Rect imageRect = new Rect(0, 0, width, height);

            // make the default size about 4/5 of the width or height
            int cropWidth = Math.min(width, height) * 4 / 5;
            @SuppressWarnings("SuspiciousNameCombination")
            int cropHeight = cropWidth;

            if (aspectX != 0 && aspectY != 0) {
                if (aspectX > aspectY) {
                    cropHeight = cropWidth * aspectY / aspectX;
                } else {
                    cropWidth = cropHeight * aspectX / aspectY;
                }
            }

            int x = (width - cropWidth) / 2;
            int y = (height - cropHeight) / 2;

            RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
            hv.setup(imageMatrix, imageRect, cropRect, circleCrop,
                    aspectX != 0 && aspectY != 0);
            cropImageView.highlightViews.clear();
            cropImageView.add(hv);
        }

        // Scale the image down for faster face detection.
        private Bitmap prepareBitmap() {
            if (bitmap == null) {
                return null;
            }

            // 256 pixels wide is enough. A narrower bitmap keeps its size, whatever an earlier run
            // left in scale.
            scale = 1F;
            // A 1024-wide bitmap gives a scale of 0.25, so detection sees a 256-wide image.
            if (bitmap.getWidth() > 256) {
                scale = 256.0F / bitmap.getWidth();
            }
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            // createBitmap can return the source itself when no change is needed, hence the
            // identity check before recycling.
            return Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        public void run() {
            imageMatrix = cropImageView.getImageMatrix();
            Bitmap faceBitmap = prepareBitmap();
            // 0.25 becomes 4, the factor handleFace applies to face positions.
            scale = 1.0F / scale;

            if (faceBitmap != null && doFaceDetection) {
                FaceDetector detector = new FaceDetector(faceBitmap.getWidth(),
                        faceBitmap.getHeight(), faces.length);
                numFaces = detector.findFaces(faceBitmap, faces);
            }

            if (faceBitmap != null && faceBitmap != bitmap) {
                faceBitmap.recycle();
            }

            // Box creation and view changes are posted to handler.
            handler.post(new Runnable() {
                public void run() {
                    ImageEditorFragment.this.waitingToPick = numFaces > 1;
                    if (numFaces > 0) {
                        for (int i = 0; i < numFaces; i++) {
                            FaceDetector.Face face = faces[i];
                            handleFace(face);
                        }
                    } else {
                        makeDefault();
                    }
                    cropImageView.invalidate();

                    // Auto-selects only when exactly one box exists; otherwise cropHighlightView
                    // keeps its previous value.
                    if (cropImageView.highlightViews.size() == 1) {
                        cropHighlightView = cropImageView.highlightViews.get(0);
                        cropHighlightView.setFocus(true);
                    }
                    cropImageView.correctCenter();
                }
            });
        }
    };
}
