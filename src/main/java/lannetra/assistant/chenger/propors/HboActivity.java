/*
 * Shows the image files of one asset folder as pages of a parallax view pager and lets the user
 * save the page on screen as a JPEG on external storage. onCreate builds the progress dialog,
 * lists the folder's images as BannerImage items and gives them to BannerPagerAdapter. The save
 * menu action calls saveCurrentImage, which first asks for write-storage permission and is called
 * again from onRequestPermissionsResult once it is granted. The save runs in an AsyncTask that
 * opens the asset, decodes it and writes it through saveBitmap, then posts each outcome to the UI
 * thread to show a toast and hide the dialog.
 */
package lannetra.assistant.chenger.propors;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.ybq.parallaxviewpager.ParallaxViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import lannetra.assistant.chenger.BannerPagerAdapter;
import lannetra.assistant.chenger.R;
import lannetra.assistant.chenger.a.BannerImage;

public class HboActivity extends AppCompatActivity {

    /**
     * HboActivity_ViewBinding assigns this when onCreate calls ButterKnife.bind, so it is null
     * before that call.
     */
    @BindView(R.id.viewpager)
    ParallaxViewPager viewpager;
    private BannerPagerAdapter adapter;
    /**
     * Asset folder to list; listAssetImages sets it to the folder_name string resource when it is
     * null or empty.
     */
    private String folderPath;
    private ProgressDialog progressDialog;
    private boolean adsEnabled = false;

    /**
     * Without the permission this only sends the request with code 991 and returns;
     * onRequestPermissionsResult calls the method again if the user grants it.
     */
    private void saveCurrentImage() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 991);
            return;
        }
        progressDialog.show();
        // The position and strings are read on the UI thread and kept as finals, so the background
        // task saves the page that was showing when save was chosen.
        final int position = viewpager.getCurrentItem();
        final String folderName = getString(R.string.folder_name);
        final String fileName = getString(R.string.file_name);

        new AsyncTask<Void, Integer, Void>() {

            protected Void saveImage(Void... params) {
                Bitmap bitmap;
                try {
                    Log.i("DEV", adapter.getItem(position).getCount());
                    // getLinkUrl holds the asset-relative path set in listAssetImages. For
                    // example, folder "x" and file "a.jpg" give "x/a.jpg", which is the form
                    // AssetManager.open takes.
                    InputStream is = getAssets().open(adapter.getItem(position).getLinkUrl());
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                } catch (IOException e) {
                    // Toasts and the dialog must be touched on the UI thread, so outcomes from the
                    // worker thread are posted through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(HboActivity.this, "Ошибка сохранения!", Toast.LENGTH_SHORT).show();
                            progressDialog.hide();
                        }
                    });
                    return null;
                }
                File destination = new File(Environment.getExternalStorageDirectory() +
                        File.separator + folderName);
                // An existing folder is reused; mkdirs also creates any missing parent folders.
                if (destination.exists() || destination.mkdirs()) {
                    // The page index is added to the file_name resource, so page 3 is written as
                    // file_name + "3.jpg", and saving the same page again overwrites that file.
                    // 100 is the highest JPEG quality.
                    if (!saveBitmap(destination, fileName + position + ".jpg", bitmap, Bitmap.CompressFormat.JPEG, 100)) {
                        // saveBitmap has already shown the error and hidden the dialog, so this
                        // branch only stops.
                        return null;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(HboActivity.this, R.string.success_msg, Toast.LENGTH_SHORT).show();
                            progressDialog.hide();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(HboActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                            Log.e("DEV", "Couldn't create target directory.");
                            progressDialog.hide();
                        }
                    });
                }

                return null;
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // doInBackground only passes its work to saveImage, which runs on the task's
                // worker thread.
                return saveImage(voids);
            }
        }.execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked, because the request with code 991 asks for a
        // single permission.
        if (requestCode == 991 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveCurrentImage();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Makes one BannerImage for each file name ending in .jpg, .jpeg or .png and skips every other
     * file. If listing the folder throws, the method shows a toast and returns the list it has
     * built so far.
     */
    private ArrayList<BannerImage> listAssetImages() {
        ArrayList<BannerImage> result = new ArrayList<>();
        if (folderPath == null || folderPath.length() < 1) {
            folderPath = getString(R.string.folder_name);
        }
        try {
            String[] listOfFiles = getAssets().list(folderPath);
            if (listOfFiles.length > 0) {
                for (String file : listOfFiles) {
                    if (file.toLowerCase().endsWith(".jpg") ||
                            file.endsWith(".jpeg") || file.endsWith(".png")) {
                        BannerImage bannerImage = new BannerImage();
                        bannerImage.setImageUrl("file:///android_asset/" + folderPath + "/" + file);
                        bannerImage.setLinkUrl(folderPath + "/" + file);
                        Log.d("DEV", file);
                        result.add(bannerImage);
                    }
                }
            }
        } catch (IOException e) {
            Toast.makeText(HboActivity.this, "Ошибка чтения файлов!", Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        ButterKnife.bind(this);

        // The dialog must exist before any save, because saveCurrentImage shows it as soon as
        // permission is held.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.progress_message));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        // The asset listing runs on the UI thread here, before the pager receives its adapter.
        adapter = new BannerPagerAdapter(listAssetImages());
        viewpager.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
            case R.id.action_save:
                saveCurrentImage();
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", folderPath);
        outState.putBoolean("ads", adsEnabled);
    }

    /**
     * Writes the bitmap to parent/name in the given format and quality and returns true on
     * success. It runs on the save task's worker thread, so on IOException it posts an error toast
     * and hides the dialog through runOnUiThread, then returns false. Callers therefore only need
     * to stop on false.
     */
    boolean saveBitmap(File parent, String name, Bitmap bitmap,
                       Bitmap.CompressFormat format, int quality) {
        File file = new File(parent, name);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(format, quality, out);
            out.close();
            return true;
        } catch (final IOException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(HboActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                    Log.e("DEV", e.getMessage());
                    progressDialog.hide();
                }
            });
            // out stays null when the FileOutputStream constructor itself threw, so close is
            // called again only on a stream that was opened.
            if(out != null) {
                try {
                    out.close();
                } catch (final IOException closeError) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(HboActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                            Log.e("DEV", closeError.getMessage());
                            progressDialog.hide();
                        }
                    });
                }
            }
            return false;
        }
    }
}
