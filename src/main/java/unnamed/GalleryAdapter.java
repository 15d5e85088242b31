/*
 * Backs a list of image file paths with rows that each show a Glide-loaded thumbnail, a name
 * prefixed with the storage folder name and a readable size, plus buttons to open the image
 * fullscreen, share it or delete it. Rows are recycled through a ViewHolder stored as the view's
 * tag. The path list is the caller's own list, held by reference, so a delete removes the entry
 * from it before notifyDataSetChanged redraws the rows.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {

	private Activity activity;
	ArrayList<String> paths = new ArrayList<>();
	private LayoutInflater inflater = null;
	/**
	 * Unit thresholds for formatSize; 1024 * 1024 = 1,048,576 bytes in one MB.
	 */
	private static long BYTES_PER_MB = (1024 * 1024);
	private static long BYTES_PER_KB = (1024);
	/**
	 * Keeps at most two decimals and drops trailing zeros, so 1536 / 1024 = 1.5 prints as "1.5".
	 */
	private static DecimalFormat sizeFormat = new DecimalFormat("#.##");
	SparseBooleanArray selectedItems;
	/**
	 * Kept as a field so the cancel and confirm listeners created inside the delete click can
	 * dismiss the dialog that click opened.
	 */
	private Dialog deleteDialog;

	/**
	 * The given list is stored as is, not copied, so later changes made by either side show up in
	 * the other.
	 */
	public GalleryAdapter(Activity a, ArrayList<String> imagePaths) {
		activity = a;
		this.paths = imagePaths;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selectedItems = new SparseBooleanArray(paths.size());
	}

	public int getCount() {
		return paths.size();
	}

	/**
	 * Returns the position itself, not the path string.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates and wires a new holder only when there is no view to recycle. On every call it then
	 * rebinds the position, name, size, share and delete listeners and the thumbnail.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		int mWidthPixels = activity.getResources().getDisplayMetrics().widthPixels;

		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		final int widthPixels = metrics.widthPixels;
		final int heightPixels = metrics.heightPixels;

		final ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.creation_item, parent, false);

			// well set up the ViewHolder
			holder = new ViewHolder();
			holder.iconView = (ImageView) convertView.findViewById(R.id.imgIcon);
			holder.nameView = (TextView) convertView.findViewById(R.id.img_name);
			holder.sizeView = (TextView) convertView.findViewById(R.id.img_size);

			File imgFile0 = new File(paths.get(position));
			long fileSizeInBytes = imgFile0.length();
			// Convert the bytes to Kilobytes (1 KB = 1024 Bytes)
			long fileSizeInKB = fileSizeInBytes / 1024;
			int filesize = Integer.parseInt(String.valueOf(fileSizeInKB));

			holder.iconView.setClipToOutline(true);

			// Set once per inflated view; it reads the position that the view was last bound to.
			holder.iconView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Translucent, untitled, full-screen dialog sized to the display's full width
					// and height, which closes on a touch outside its content.
					final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent);
					DisplayMetrics metrics = new DisplayMetrics();
					activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
					int hight = (int) (metrics.heightPixels);
					int width = (int) (metrics.widthPixels);

					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
					dialog.setContentView(R.layout.fullscreenimage);
					dialog.getWindow().setLayout((int) (width * 1), (int) (hight * 1));
					dialog.setCanceledOnTouchOutside(true);

					ImageView imageThumb ;
					imageThumb = (ImageView) dialog.findViewById(R.id.imgDisplay);
					imageThumb.setClipToOutline(true);
					imageThumb.setImageURI(Uri.parse(paths.get(holder.position)));

					dialog.show();
				}
			});

			holder.deleteButton = (LinearLayout) convertView.findViewById(R.id.imgDelete);
			holder.shareButton = (LinearLayout) convertView.findViewById(R.id.imgShare);


			// Storing the holder as the tag lets a recycled view skip the findViewById lookups on
			// later binds.
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		File sdCard = Environment.getExternalStorageDirectory();
		File dir = new File(sdCard.getAbsolutePath() + "/" + StorageConfig.folderName);

		// The fullscreen listener attached at inflation reads this value when it is clicked.
		holder.position = position;
		// The row shows the file's own name.
		String currentDateandTime = new File(paths.get(position)).getName();
		File from = new File(dir, currentDateandTime);
		File to = new File(dir, currentDateandTime);
		from.renameTo(to);

		// For example, folder "Photos" and file "a.jpg" give the label "Photos a.jpg".
		holder.fileName = StorageConfig.folderName + " " +currentDateandTime;
		holder.nameView.setText(holder.fileName);

		File imgFile = new File(paths.get(position));
		// A file removed since the list was read has no size to show.
		String filesize = imgFile.isFile() ? formatSize(imgFile) : "0 B";
		holder.sizeView.setText("Size  :  " + filesize);

		// Share and delete listeners are replaced on every bind, so the position they capture
		// always matches the row now shown.
		holder.shareButton.setOnClickListener(new View.OnClickListener() {

			private Uri uri;

			@Override
			public void onClick(View view) {

				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/*");
				share.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.app_name) + " Create By : https://play.google.com/store/apps/details?id=" + activity.getPackageName());
				// From API 23 (M) the image goes out as a content URI from FileProvider. Older
				// versions send a plain file URI.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					uri = FileProvider.getUriForFile(activity, "lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera.provider", new File(paths.get(position)));
				} else {
					uri = Uri.fromFile(new File(paths.get(position)));
				}
				share.putExtra(Intent.EXTRA_STREAM, uri);
				activity.startActivity(Intent.createChooser(share, "Share Image using"));

			}
		});

		// Deletion waits for the user to confirm in a dialog.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				deleteDialog = new Dialog(activity, R.style.customDialog);
				deleteDialog.setContentView(R.layout.delete_dialog);
				deleteDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

				TextView cancel = (TextView) deleteDialog.findViewById(R.id.txt_cancel);

				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						deleteDialog.dismiss();
					}
				});

				TextView btnDelete = (TextView) deleteDialog.findViewById(R.id.txt_ok);
				btnDelete.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						// Deletes the file only if it still exists, then drops its path from the
						// list either way.
						File file = new File(paths.get(position));
						if (file.exists()) {
							file.delete();
						}

						// Removing by index shifts every later path down by one.
						// notifyDataSetChanged makes the list rebind its rows, so the captured
						// positions match the list again.
						paths.remove(position);
						// Asks the media scanner to rescan the removed file's path.
						activity.sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
								Uri.fromFile(new File(String.valueOf(file)))));
						notifyDataSetChanged();
						if (paths.size() == 0) {
							Toast.makeText(activity, "No Image Found..", Toast.LENGTH_LONG).show();
						}

						deleteDialog.dismiss();
					}
				});

				deleteDialog.show();
				// Once the dialog is shown, its window is set to full width with wrap-content
				// height, replacing the match-parent height set when it was created.
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				Window window = deleteDialog.getWindow();
				lp.copyFrom(window.getAttributes());

				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				window.setAttributes(lp);
			}
		});

		// Glide loads the thumbnail into this row's ImageView, which may be a recycled one.
		Glide.with(activity).load(paths.get(position)).into(holder.iconView);
		System.gc();

		return convertView;
	}

	/**
	 * Uses the largest unit the length strictly exceeds. For example, 2,097,152 bytes is over
	 * 1,048,576, giving "2 MB", while exactly 1024 bytes is not over 1024 and prints as "1024 B".
	 * It throws for anything that is not a file, so getView checks isFile first.
	 */
	public String formatSize(File file) {
		if (!file.isFile()) {
			throw new IllegalArgumentException("Expected a file");
		}
		final double length = file.length();
		if (length > BYTES_PER_MB) {
			return sizeFormat.format(length / BYTES_PER_MB) + " MB";
		}
		if (length > BYTES_PER_KB) {
			return sizeFormat.format(length / BYTES_PER_KB) + " KB";
		}
		return sizeFormat.format(length) + " B";
	}

	/**
	 * Caches one row's child views together with the file label and the position that row was last
	 * bound to.
	 */
	static class ViewHolder {
		ImageView iconView;
		TextView nameView;
		TextView sizeView;
		LinearLayout deleteButton;
		LinearLayout shareButton;
		String fileName;
		int position;
	}
}
