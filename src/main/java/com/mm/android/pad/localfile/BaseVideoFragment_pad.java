/*
 * Shows locally saved recordings as a tablet grid of thumbnails and lets the user select, share,
 * delete or export them to MP4, while subclasses supply the bottom menu and react to selection
 * changes. On create and on resume, loadVideoList scans three snapshot video folders for .jpg
 * stills, and each still stands for a recording beside it with the same base name and a .dav or
 * .mp4 extension. allPaths holds the stills in descending name order, percentByName holds a
 * progress value for each name that VideoGridAdapter renders, and selectedPaths is shared by the
 * adapter, the menu actions and the export thread. startExport runs run() on a worker thread,
 * which hands .dav files to Mp4Converter and copies .mp4 files itself; both report through
 * ConvertCallback, whose totals updateExportProgress and showConvertResult post to the main
 * thread.
 */
package com.mm.android.pad.localfile;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.base.devicemain.DeviceMainNavigator;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.mobilecommon.widget.CornerRectImageView;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.ThumbnailLoader;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.mm.android.playmodule.playback.PlaybackListeners;
import com.mm.buss.commonmodule.convert.ConvertListener;
import com.mm.buss.commonmodule.convert.Mp4Converter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public abstract class BaseVideoFragment_pad extends BaseFragment implements CCTVMainActivity.KeyDownListener,
		PlaybackListeners.OnDataListener, Runnable {
	/**
	 * Built by setupMenuPopup from the subclass's createMenuView, shown while in select mode, and
	 * dropped in onDestroyView and onDestroy.
	 */
	protected PopupWindow menuPopup;

	/**
	 * Full paths of the listed .jpg stills, re-sorted by PathNameComparator after each scan;
	 * adapter positions index straight into this list.
	 */
	private ArrayList<String> allPaths = new ArrayList<String>();
	/**
	 * Created once in the first onCreateView, so setupMenuPopup and the adapter cannot run before
	 * that; the export thread also iterates it while running.
	 */
	private ArrayList<String> selectedPaths;
	private boolean selectMode = false;
	private ProgressDialog waitDialog = null;

	private VideoGridAdapter gridAdapter;

	private View rootView;
	private GridView videoGrid;
	private ImageView emptyBackground;
	private Bitmap thumbnailBitmap;
	private BitmapFactory.Options decodeOptions;

	private Activity activity;

	/**
	 * Listings match this suffix case-insensitively, and run() swaps it for .dav to find the
	 * recording.
	 */
	private final String POSTFIX = (".jpg");
	private final String STORAGE_ROOT = Environment
			.getExternalStorageDirectory().getPath();

	/**
	 * onCreate rebuilds this with the subclass's getSnapshotSubDir, so the initial value holds
	 * only before onCreate.
	 */
	private String SAVE_DIR = STORAGE_ROOT + "/snapshot/mp4/";
	private int thumbHeight;
	private int thumbWidth;
	private boolean isPortrait;

	private Dialog exportDialog;

	private ProgressBar exportProgressBar;
	private TextView progressText;
	private Button cancelButton;
	private TextView savePathText;
	/**
	 * Keyed by base file name, with no folder and no extension; -10 means no progress has been
	 * reported and hides the percent label, and 100 hides it too.
	 */
	private HashMap<String, Integer> percentByName = new HashMap<String, Integer>();

	private Handler handler = new Handler();
	/**
	 * Sum of the byte sizes of all selected recordings, the denominator of the export percentage.
	 */
	private long totalSize = 0;

	private long fileSize = 0;

	/**
	 * Bytes counted as done across all files, rebuilt from progressMap on every progress report.
	 */
	private double copyTotalSize = 0;

	/**
	 * Byte size of each selected recording, indexed like selectedPaths; ConvertCallback uses it to
	 * turn a file's percent into bytes.
	 */
	private ArrayList<Long> fileSizeArray = new ArrayList<Long>();

	private Thread exportThread;

	/**
	 * Volatile because the cancel button and onDestroyView clear it on the main thread while the
	 * export thread polls it between files and inside the copy loop.
	 */
	private volatile boolean isExporting = false;

	/**
	 * Set as soon as the result is scheduled; queued progress updates check it and stop touching
	 * the dialog.
	 */
	private boolean isFinished = false;

	/**
	 * Set by converter status 2, and adds an error line to the result toast.
	 */
	private boolean isConvertErr = false;

	private View cloudDiskLayout;

	private Mp4Converter mp4Converter = new Mp4Converter();

	private ConvertCallback convertCallback = new ConvertCallback();

	/**
	 * Maps an export index to the bytes done for that file; run() puts each index before starting
	 * it, so the keys run from 0 without gaps, which the summing loop in onProgress relies on.
	 */
	private HashMap<Integer, Long> progressMap;

	/**
	 * Counts statuses 5 and 6 received during an export; the result toast shows the selected count
	 * minus this.
	 */
	private int result = 0;
	/**
	 * Index of the file the export loop has reached, advanced after each file is handed off;
	 * onStatus compares it with the last index to tell whether the export is over.
	 */
	private int i = 0;

	/**
	 * Parses content with the given pattern and rebuilds it in a fixed "yyyy-MM-dd HH:mm:ss"
	 * layout, so with pattern yyyyMMddHHmmss a 14-digit name gets dashes, a space and colons
	 * inserted. It returns null when parsing fails, and getView then shows the raw name.
	 */
	private String formatTimeString(String content, String format) {
		String result = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
			Date date = null;
			try {
				date = sdf.parse(content);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (date == null) return null;
			Calendar cal = Calendar.getInstance();

			if (date != null)
				cal.setTime(date);

			int year = cal.get(Calendar.YEAR);
			// Calendar months are zero-based, hence the +1.
			int month = cal.get(Calendar.MONTH) + 1;
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);
			int sencond = cal.get(Calendar.SECOND);

			result = String
					.format(Locale.US, "%4d-%02d-%02d %02d:%02d:%02d", year,
							month, day, hour, minute, sencond);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Rotation changes which display side is wider, so thumbnail sizes are recomputed and the
	 * cells redrawn.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		computeGridSizes();
		applyGridColumns();
		gridAdapter.notifyDataSetChanged();
	}

	/**
	 * Removes three 16-pixel gaps from the display width and splits the rest into 2 parts in
	 * portrait or 3 in landscape; the height is that width minus 20. On 1280x800: 1232 / 3 = 410
	 * wide and 390 high; on 800x1280: 752 / 2 = 376 wide and 356 high. These sizes only shape the
	 * thumbnails made in getView, not the grid's column count.
	 */
	private void computeGridSizes() {
		Display display = activity.getWindowManager().getDefaultDisplay();

		int width = display.getWidth();
		// A square display counts as portrait.
		isPortrait = width > display.getHeight() ? false : true;
		width = (width - 3 * 16);

		thumbWidth = width / (isPortrait ? 2 : 3);
		thumbHeight = thumbWidth - 20;
	}

	/**
	 * The column count stays at four in either orientation.
	 */
	private void applyGridColumns() {
		videoGrid.setNumColumns(4);
	}

	/**
	 * Builds a new popup as wide as the display minus the left menu and as high as the local-file
	 * menu, and pins the cloud-disk strip to the bottom at the same height. It runs on every
	 * onCreateView, so selectedPaths must already exist.
	 */
	private void setupMenuPopup() {
		int width;
		int height;
		height = activity.getResources().getDimensionPixelOffset(
				R.dimen.local_file_menu_height);
		width = activity.getWindowManager().getDefaultDisplay().getWidth()
				- activity.getResources().getDimensionPixelSize(
						R.dimen.left_menu_width);

		menuPopup = new PopupWindow(createMenuView(), width, height);
		menuPopup.setOutsideTouchable(false);
		menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		cloudDiskLayout.setLayoutParams(params);

		// Lets the subclass set up its menu for whatever is already selected.
		onHasSelectionChanged(!selectedPaths.isEmpty());
	}

	abstract protected View createMenuView();

	protected abstract void onSelectModeChanged(boolean selectMode);

	/**
	 * Callers pass true while not every path is selected.
	 */
	protected abstract void onAllSelectedChanged(boolean isAllSelect);

	protected abstract void onHasSelectionChanged(boolean hasSelection);

	/**
	 * When every path is already selected, the selection is cleared; otherwise each missing path
	 * is added, so no duplicates arise. With an empty list both sizes are 0, so the clear branch
	 * runs.
	 */
	protected void toggleSelectAll() {

		if (selectedPaths.size() == allPaths.size()) {
			selectedPaths.clear();
		} else {
			for (String obj : allPaths) {
				if (!selectedPaths.contains(obj)) {
					selectedPaths.add(obj);
				}
			}
		}

		onAllSelectedChanged(selectedPaths.size() != allPaths.size());
		onHasSelectionChanged(!selectedPaths.isEmpty());
		gridAdapter.notifyDataSetChanged();
	}

	protected void toggleSelectMode() {
		if (!selectMode) {
			setSelectMode(true);
		} else {
			setSelectMode(false);
		}
	}

	/**
	 * Each selected still is mapped to its recording, .dav first and .mp4 as a fallback. If any
	 * file has neither, a toast appears and nothing is shared. One file goes out with ACTION_SEND;
	 * several, or an empty selection, use ACTION_SEND_MULTIPLE.
	 */
	protected void shareSelected() {

		ArrayList<Uri> files = new ArrayList<Uri>();
		Uri u = null;
			for (int i = 0; i < selectedPaths.size(); i++) {
				String path = selectedPaths.get(i);
				// Cuts at the last dot, so "clip.jpg" becomes "clip.dav".
				String davPath = path
						.substring(0, path.lastIndexOf("."))
						+ ".dav";
				File file=new File(davPath);
				if (!file.exists()) {
					davPath = davPath.replace(".dav", ".mp4");
					file = new File(davPath);
					if (!file.exists()) {
						showToastMessage("File not exist", 0);
						return;
					}
				}
				// On Android 7.0+ relax the VM policy so file:// URIs can be shared
				if (Build.VERSION.SDK_INT >= 24) {
					StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
					StrictMode.setVmPolicy(builder.build());
				}
				u=Uri.parse("file://" + davPath);
				
				files.add(u);
			}
		
		if (files.size() == 1) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("*/*");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent.putExtra(Intent.EXTRA_STREAM, files.get(0));
			startActivity(Intent.createChooser(intent, "Share"));
		} else {
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.setType("*/*");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
			startActivity(Intent.createChooser(intent, "Share"));
		}
	}

	/**
	 * Sets isFinished at once, then after delay milliseconds closes the dialog, shows the totals,
	 * clears the selection and stops the converter. It is called with 0 from the final status and
	 * with 2000 when the bar reaches 100%.
	 */
	private void showConvertResult(int delay) {
		isFinished = true;

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					exportDialog.dismiss();
					String tpl = getString(R.string.mp4_convert_result);
					// $1$ gets the number selected and $2$ that number minus result; for example,
					// 5 selected with result 2 gives 5 and 3.
					StringBuffer msg = new StringBuffer(tpl.replace("$1$", ""
							+ selectedPaths.size()).replace("$2$",
							"" + (selectedPaths.size() - result)));

					if (isConvertErr) {
						msg.append("\r\n").append(getString(R.string.mp4_msg_error));
						isConvertErr = false;
					}
					
					Toast.makeText(activity, msg.toString(),
							Toast.LENGTH_LONG).show();

					selectedPaths.clear();
					result = 0;
					onHasSelectionChanged(!selectedPaths.isEmpty());
					gridAdapter.notifyDataSetChanged();

					// Clearing the flag lets startExport begin a new export.
					isExporting = false;
					mp4Converter.cancel();
				} catch (Exception e) {
				}
			}
		}, delay);
	}

	/**
	 * Registers as the playback data listener so onData receives progress, and links to the
	 * hosting activity for back-key handling. The scan, sort and size calculation run before any
	 * view exists; computeGridSizes needs activity to be set first.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		PlaybackListeners.setDataListener(this);
		if (activity instanceof CCTVMainActivity) {
			((CCTVMainActivity) activity).setCurrentFragment(this);
		} else if (activity instanceof DoorActivity) {
			((DoorActivity) activity).setKeyDownListener(this);
		}

		// The subclass value goes before "mp4/" with no separator added, so it needs its own
		// trailing slash unless it is empty.
		SAVE_DIR = STORAGE_ROOT + "/snapshot/" + getSnapshotSubDir() + "mp4/";

		loadVideoList(STORAGE_ROOT + "/snapshot/video/",
				STORAGE_ROOT + "/snapshot/door/video/",
				STORAGE_ROOT + "/snapshot/alarmbox/video/");
		Collections.sort(allPaths, new PathNameComparator());
		computeGridSizes();
	}

	protected abstract String getSnapshotSubDir();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built only once and reused when the view is recreated, so the selection,
		// decode options, adapter and listeners last as long as the fragment.
		if (rootView == null) {
			selectedPaths = new ArrayList<String>();
			decodeOptions = new BitmapFactory.Options();
			// Starting sample size; getView overwrites it per image once the bounds are known.
			decodeOptions.inSampleSize = 2;
			rootView = inflater.inflate(R.layout.localfile_video_grid_pad,
					container, false);
			videoGrid = (GridView) rootView.findViewById(R.id.video_grid);
			emptyBackground = (ImageView) rootView
					.findViewById(R.id.video_grid_background);
			if (allPaths.isEmpty()) {
				emptyBackground.setVisibility(View.VISIBLE);
				videoGrid.setVisibility(View.GONE);
			} else {
				emptyBackground.setVisibility(View.GONE);
				videoGrid.setVisibility(View.VISIBLE);
			}

			gridAdapter = new VideoGridAdapter(activity);
			videoGrid.setAdapter(gridAdapter);
			videoGrid.setOnItemClickListener(gridAdapter);
			videoGrid.setOnItemLongClickListener(gridAdapter);
			cloudDiskLayout = rootView.findViewById(R.id.login_cloud_disk_ll);

			cloudDiskLayout.setVisibility(View.GONE);
			((TextView) rootView.findViewById(R.id.login_cloud_disk))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
			applyGridColumns();
		}

		// A cached root may still be attached to its old container, and a view can have only one
		// parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// Rebuilt each time because onDestroyView drops the popup.
		setupMenuPopup();

		return rootView;
	}

	/**
	 * Releases the lists, adapter, cached bitmap and popup; getCount returns 0 once allPaths is
	 * null.
	 */
	@Override
	public void onDestroy() {
		if (activity instanceof CCTVMainActivity) {
			((CCTVMainActivity) activity).setCurrentFragment(null);
		}

		if (allPaths != null) {
			allPaths.clear();
			allPaths = null;
		}

		if (selectedPaths != null) {
			selectedPaths.clear();
			selectedPaths = null;
		}

		if (gridAdapter != null) {
			gridAdapter = null;
		}

		// Holds only the most recent thumbnail decode from getView.
		if (thumbnailBitmap != null) {
			thumbnailBitmap.recycle();
			thumbnailBitmap = null;
		}

		if (menuPopup != null) {
			menuPopup.dismiss();
			menuPopup = null;
		}

		dismissWaitDialog();

		super.onDestroy();
	}

	/**
	 * After confirmation, deletes on a background thread behind a non-cancelable wait dialog, then
	 * updates the lists and views on the UI thread.
	 */
	protected void deleteSelected() {
		new CommonAlertDialog.Builder(activity)
				.setMessage(R.string.common_msg_del_confirm)
				.setPositiveButton(R.string.common_confirm, new CommonAlertDialog.DialogClickListener() {
					@Override
					public void onClick(CommonAlertDialog dialog, int which) {
						waitDialog = ProgressDialog.show(
								activity,
								activity.getString(R.string.common_msg_wait),
								activity.getString(R.string.common_msg_wait));
						waitDialog.setCancelable(false);

						new Thread() {
							@Override
							public void run() {
								// Collects the paths to drop; allPaths itself is changed only
								// later on the UI thread, where the adapter reads it.
								final ArrayList<String> removed = new ArrayList<String>();
								for (int i = 0; i < selectedPaths.size(); ++i) {
									File file = new File(selectedPaths.get(i));
									if (file.exists()) {
										Iterator iter = allPaths.iterator();
										while (iter.hasNext()) {
											if (iter.next().equals(
													selectedPaths.get(i))) {
												removed.add(selectedPaths.get(i));
												break;
											}
										}

										// The companion recording is deleted first: the .dav if
										// present, otherwise the .mp4.
										String videoName = file.getAbsolutePath();
										String dav = videoName.substring(0,
												videoName.lastIndexOf("."))
												+ ".dav";
										File deleteDav = new File(dav);
										if (deleteDav.exists()) {
											if (!deleteDav.delete()) {
											}
										} else {
											String mp4 = videoName.substring(0,
													videoName.lastIndexOf("."))
													+ ".mp4";
											File deleteMp4 = new File(mp4);
											if (deleteMp4.exists()) {
												if (!deleteMp4.delete()) {
												}
											}
										}
										// A still that cannot be deleted stays in the grid, even
										// if its recording is already gone.
										if (!file.delete()) {
											removed.remove(selectedPaths.get(i));
										}

									}
								}
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Removal is by value, so indices shifting as entries go
										// does not matter.
										for (String p : removed) { allPaths.remove(p); }
										selectedPaths.clear();
										onHasSelectionChanged(!selectedPaths
												.isEmpty());
										gridAdapter.notifyDataSetChanged();

										videoGrid.invalidate();
										videoGrid.postInvalidate();

										if (allPaths.isEmpty()) {
											emptyBackground
													.setVisibility(View.VISIBLE);
											videoGrid
													.setVisibility(View.GONE);
										} else {
											emptyBackground
													.setVisibility(View.GONE);
											videoGrid
													.setVisibility(View.VISIBLE);
										}
									}
								});
								dismissWaitDialog();
							}
						}.start();

						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.common_cancel, new CommonAlertDialog.DialogClickListener() {

					@Override
					public void onClick(CommonAlertDialog dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Detaches the playback listeners. If an export is running, it clears the flag and cancels the
	 * converter so the worker returns at its next check, then blocks on join until run() ends
	 * before closing the dialog.
	 */
	@Override
	public void onDestroyView() {
		PlaybackListeners.clearListeners();
		if (isExporting) {
			try {
				isExporting = false;
				isConvertErr = false;
				mp4Converter.cancel();
				if (exportThread != null) {
					exportThread.join();
				}

				if (exportDialog != null && exportDialog.isShowing()) {
					exportDialog.dismiss();
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (menuPopup != null) {
			menuPopup.dismiss();
			menuPopup = null;
		}

		dismissWaitDialog();
		super.onDestroyView();
	}

	private void dismissWaitDialog() {
		if ((waitDialog != null) && waitDialog.isShowing()) {
			waitDialog.dismiss();
			waitDialog = null;
		}
	}

	/**
	 * Entering select mode shows the popup at the bottom left, offset by the left menu width, and
	 * raises the grid's bottom margin to the menu height so the popup does not cover the last row.
	 * Leaving hides the popup, clears the selection and resets the margin; in both cases the
	 * subclass hooks get the new state.
	 */
	private void setSelectMode(boolean m) {
		if (m) {
			selectMode = true;
			if (menuPopup != null && !menuPopup.isShowing()) {
				int x = getResources().getDimensionPixelSize(
						R.dimen.left_menu_width);
				menuPopup.showAtLocation(videoGrid, Gravity.BOTTOM
						| Gravity.LEFT, x, 0);
			}

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoGrid
					.getLayoutParams();
			layoutParams.bottomMargin = activity
					.getResources()
					.getDimensionPixelOffset(R.dimen.local_file_menu_height);
			videoGrid.setLayoutParams(layoutParams);

		} else {
			selectMode = false;
			if (menuPopup != null && menuPopup.isShowing()) {
				menuPopup.dismiss();
			}
			selectedPaths.clear();
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoGrid
					.getLayoutParams();
			layoutParams.bottomMargin = 0;
			videoGrid.setLayoutParams(layoutParams);
		}

		gridAdapter.notifyDataSetChanged();

		onSelectModeChanged(m);
		onHasSelectionChanged(!selectedPaths.isEmpty());
		onAllSelectedChanged(selectedPaths.size() != allPaths.size());
	}

	/**
	 * A listing clears the old lists at its start and again when it finds its first plain file. A
	 * rescan in onResume therefore replaces the entries instead of doubling them, and a scan that
	 * finds nothing empties the list.
	 */
	private void loadVideoList(String... dirPaths) {
		if (dirPaths != null) {
			allPaths.clear();
			percentByName.clear();
			boolean firstImg = true;
			for (String dirPath : dirPaths) {
				// The filter admits only names ending in .jpg, so a subfolder is searched only
				// when its own name also ends in .jpg.
				File[] dir = new File(dirPath).listFiles(new FileFilter() {
					@Override
					public boolean accept(File file) {
						return file.getName().toLowerCase(Locale.US)
								.endsWith(POSTFIX);
					}
				});

				// listFiles returns null for a missing or unreadable folder, so such folders are
				// skipped.
				if (dir != null) {
					for (File file : dir) {
						if (file.isDirectory()) {
							collectJpgFiles(file.getPath());
						} else {
							if (firstImg) {
								allPaths.clear();
								percentByName.clear();
								firstImg = false;
							}
							allPaths.add(file.getPath());
							// Keyed by base name, so ".../video/abc.jpg" stores -10 under "abc".
							percentByName.put(
									file.getPath().substring(
											file.getPath().lastIndexOf("/") + 1,
											file.getPath().lastIndexOf(".")),
									-10);
						}
					}
				}
			}
		}
	}

	/**
	 * Recursive helper for subfolders; it appends without the clearing step, adding to what the
	 * current listing has gathered.
	 */
	private void collectJpgFiles(String folderPath) {
		if (folderPath != null) {
			File[] dir = new File(folderPath).listFiles(new FileFilter() {

				@Override
				public boolean accept(File file) {
					return file.getName().toLowerCase(Locale.US)
							.endsWith(POSTFIX);
				}
			});

			if (dir != null) {
				for (File file : dir) {
					if (file.isDirectory()) {
						collectJpgFiles(file.getPath());
					} else {
						allPaths.add(file.getPath());
						percentByName.put(file.getPath().substring(file.getPath().lastIndexOf("/") + 1,
								file.getPath().lastIndexOf(".")), -10);
					}
				}
			}
		}
	}

	/**
	 * Rescans every time the screen returns, so files added or removed elsewhere show up; it
	 * touches views and the adapter, so onCreateView must already have run.
	 */
	@Override
	public void onResume() {

		loadVideoList(STORAGE_ROOT + "/snapshot/video/",
				STORAGE_ROOT + "/snapshot/door/video/",
				STORAGE_ROOT + "/snapshot/alarmbox/video/");

		Collections.sort(allPaths, new PathNameComparator());
		if (allPaths.isEmpty()) {
			emptyBackground.setVisibility(View.VISIBLE);
			videoGrid.setVisibility(View.GONE);
		} else {
			emptyBackground.setVisibility(View.GONE);
			videoGrid.setVisibility(View.VISIBLE);
		}
		gridAdapter.notifyDataSetChanged();
		super.onResume();
	}

	/**
	 * Serves as both data source and click handler; positions index allPaths directly, and getItem
	 * returns the position, not the path.
	 */
	private class VideoGridAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

		class ViewHolder {
			CornerRectImageView thumbnail;
			ImageView checkedIcon;
			TextView percentText;
			TextView titleText;
		}

		private LayoutInflater inflater;
		private DisplayImageOptions mo;

		public VideoGridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			// Shows the default recording image while loading and on failure, and caches decoded
			// thumbnails in memory as RGB_565.
			mo = new DisplayImageOptions.Builder()
					.showImageOnFail(R.drawable.localfile_body_davbg_n)
					.showStubImage(R.drawable.localfile_body_davbg_n)
					.cacheInMemory().bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}

		@Override
		public int getCount() {
			return (allPaths != null) ? allPaths.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Binds one cell: selection state, progress label, title, then thumbnail. The thumbnail
		 * path mirrors the still's file name under a .thumb folder of its source tree. If that
		 * file is missing it is made from the still and saved first, and ThumbnailLoader then
		 * displays it.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.video_item_pad, null);

				holder = new ViewHolder();
				holder.thumbnail = (CornerRectImageView) convertView
						.findViewById(R.id.video_image);
				holder.checkedIcon = (ImageView) convertView
						.findViewById(R.id.video_checked);
				holder.percentText = (TextView) convertView
						.findViewById(R.id.video_percent);
				holder.titleText = (TextView) convertView
						.findViewById(R.id.video_text);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (selectMode && selectedPaths != null) {
				holder.checkedIcon.setVisibility(View.VISIBLE);
				if (selectedPaths.contains(allPaths.get(position))) {
					holder.checkedIcon.setSelected(true);
					holder.titleText
							.setBackgroundResource(R.drawable.localfile_datetime_bg_8_corner_h);
				} else {
					holder.checkedIcon.setSelected(false);
					holder.titleText
							.setBackgroundResource(R.drawable.localfile_datetime_bg_8_corner);
				}
			} else {
				holder.checkedIcon.setVisibility(View.GONE);
				holder.titleText
						.setBackgroundResource(R.drawable.localfile_datetime_bg_8_corner);
			}

			String path = allPaths.get(position);
			String name = path.substring(path.lastIndexOf("/") + 1,
					path.lastIndexOf("."));

			// loadVideoList gives every scanned path an entry, so the lookup finds one for scanned
			// files.
			int pos = percentByName.get(name);

			if (pos != -10) {

				if (pos == 100) {
					holder.percentText.setVisibility(View.GONE);
				} else {
					holder.percentText.setVisibility(View.VISIBLE);
					holder.percentText.setText(pos + "%");
				}
			} else {
				holder.percentText.setVisibility(View.GONE);
			}

			// Names that parse as yyyyMMddHHmmss are shown formatted; any other name is shown as
			// it is.
			String timeStr = formatTimeString(name, "yyyyMMddHHmmss");
			if (null != timeStr)
				holder.titleText.setText(timeStr);
			else
				holder.titleText.setText(name);

			int last = allPaths.get(position).lastIndexOf("/");
			String thumbName = STORAGE_ROOT
					+ "/snapshot/.thumb/"
					+ allPaths.get(position).substring(last + 1,
							allPaths.get(position).length());

			// Paths containing "door" or "alarmbox" use that tree's thumb folder; all others use
			// snapshot/.thumb.
			if (allPaths.get(position).contains("door")) {
				last = allPaths.get(position).lastIndexOf("/");
				thumbName = STORAGE_ROOT
						+ "/snapshot/door/.thumb/"
						+ allPaths.get(position).substring(last + 1,
								allPaths.get(position).length());
			} else if (allPaths.get(position).contains("alarmbox")) {
				last = allPaths.get(position).lastIndexOf("/");
				thumbName = STORAGE_ROOT
						+ "/snapshot/alarmbox/.thumb/"
						+ allPaths.get(position).substring(last + 1,
								allPaths.get(position).length());
			}

			File thumbFile = new File(thumbName);
			if (!thumbFile.exists()) {
				try {
					// The first pass reads only the dimensions, so a sample size can be chosen
					// before pixels are decoded. A 1280-wide still with thumbWidth 410 gets
					// inSampleSize 1280 / 410 = 3.
					decodeOptions.inJustDecodeBounds = true;
					thumbnailBitmap = BitmapFactory.decodeFile(
							allPaths.get(position), decodeOptions);
					// For a still no wider than the thumbnail, the sample size left from the
					// previous image stays in effect.
					if (decodeOptions.outWidth > thumbWidth) {
						decodeOptions.inSampleSize = decodeOptions.outWidth
								/ thumbWidth;
					}
					decodeOptions.inJustDecodeBounds = false;
					thumbnailBitmap = BitmapFactory.decodeFile(
							allPaths.get(position), decodeOptions);
					if (thumbnailBitmap != null) {
						thumbnailBitmap = Bitmap.createScaledBitmap(
								thumbnailBitmap, thumbWidth, thumbHeight, false);
						CommonUtility.saveBitmap(thumbnailBitmap, thumbName);
					}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					// After running out of memory, decoding is retried at a coarser sample; this
					// branch also sets the image directly.
					decodeOptions.inSampleSize = 6;
					thumbnailBitmap = BitmapFactory.decodeFile(
							allPaths.get(position), decodeOptions);
					if (thumbnailBitmap != null) {
						thumbnailBitmap = Bitmap.createScaledBitmap(
								thumbnailBitmap, thumbWidth, thumbHeight, false);
						holder.thumbnail.setImageBitmap(thumbnailBitmap);
						CommonUtility.saveBitmap(thumbnailBitmap, thumbName);
					}

				}
			}

			try {
				Object tag = holder.thumbnail.getTag();
				// The tag records the thumb path last requested for this recycled view, so the
				// loader is called again only when the cell now shows a different file.
				if ((tag == null) || !tag.toString().equals(thumbName)) {
					holder.thumbnail.setTag(thumbName);
					ThumbnailLoader.displayImage(holder.thumbnail, thumbName, mo);
				}
			} catch (OutOfMemoryError e) {
				LogHelper.e("localfile", "OutOfMemoryError", null);
			}

			return convertView;
		}

		/**
		 * In select mode, toggles the tapped path and updates that cell's icon and title directly,
		 * without redrawing the grid. Otherwise it checks storage and opens the recording, the
		 * .dav if present or else the .mp4, through the navigator.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (selectMode) {
				ImageView checkedIcon = (ImageView) view.findViewById(R.id.video_checked);
				TextView titleText = (TextView) view.findViewById(R.id.video_text);
				if (!selectedPaths.contains(allPaths.get(position))) {
					selectedPaths.add(allPaths.get(position));
					checkedIcon.setSelected(true);
					titleText.setBackgroundResource(R.drawable.localfile_datetime_bg_8_corner_h);
				} else {
					selectedPaths.remove(allPaths.get(position));
					checkedIcon.setSelected(false);
					titleText.setBackgroundResource(R.drawable.localfile_datetime_bg_8_corner);
				}
				onAllSelectedChanged(selectedPaths.size() != allPaths.size());
				onHasSelectionChanged(!selectedPaths.isEmpty());
			} else {
				// Playback does not start while storage is reported full.
				if (!CommonUtility.hasEnoughStorage()) {
					showToast(R.string.common_msg_sdcard_full, Toast.LENGTH_SHORT);
					return;
				}

				Intent intent = new Intent();
				String filepath = allPaths.get(position);
				intent.putExtra("name",
						filepath.substring(filepath.lastIndexOf("/") + 1,
								filepath.lastIndexOf(".")));

				String dav = filepath.substring(0, filepath.lastIndexOf("."))
						+ ".dav";
				File dfile = new File(dav);
				if (dfile.exists()) {
					filepath = dav;
				} else {
					filepath = filepath.substring(0,
							filepath.lastIndexOf("."))
							+ ".mp4";
				}

				Bundle bundle = new Bundle();
				bundle.putString("string_param", filepath);
				DeviceMainNavigator.navigate(DeviceMainNavigator.DeviceAction.file_play, bundle);
			}
		}

		/**
		 * Outside select mode, a long press selects the item, enters select mode and returns true,
		 * which consumes the event so no item click follows. In select mode it returns false and
		 * the normal click handling applies.
		 */
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (selectMode) {
				return false;
			} else {
				if (!selectedPaths.contains(allPaths.get(position))) {
					selectedPaths.add(allPaths.get(position));
				}
				setSelectMode(true);

				onAllSelectedChanged(selectedPaths.size() != allPaths.size());
				onHasSelectionChanged(!selectedPaths.isEmpty());
				return true;
			}
		}
	}

	/**
	 * In select mode, back leaves select mode and returns false; otherwise it returns true and
	 * changes nothing.
	 */
	@Override
	public boolean onBackKey(int keyCode, KeyEvent event) {
		if (selectMode) {
			setSelectMode(false);
		} else {

			return true;
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 replaces the list with the "paths" extra, re-sorted.
		if (resultCode == 1) {
			allPaths = data.getStringArrayListExtra("paths");
			Collections.sort(allPaths, new PathNameComparator());
			gridAdapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Does nothing while an export is running. Otherwise it resets the counters, shows a
	 * non-cancelable progress dialog and starts a worker running this object's run(). Cancel
	 * clears the flag, closes the dialog and cancels the converter, and the worker stops at its
	 * next check.
	 */
	protected void startExport() {

		if (isExporting) {
			return;
		}

		isExporting = true;
		isConvertErr = false;
		isFinished = false;
		copyTotalSize = 0;
		totalSize = 0;
		fileSize = 0;
		result = 0;
		fileSizeArray.clear();

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.localfile_export_mp4_progress,
				null);
		exportProgressBar = (ProgressBar) view
				.findViewById(R.id.progress_bar);
		progressText = (TextView) view
				.findViewById(R.id.progress);
		cancelButton = (Button) view
				.findViewById(R.id.cancel);
		savePathText = (TextView) view
				.findViewById(R.id.mp4_savepath);
		savePathText
				.setText(getString(R.string.mp4_save_path) + SAVE_DIR);
		exportDialog = new Dialog(getActivity(),
 R.style.Theme_dialog);
		exportDialog.setCancelable(false);
		exportDialog.setCanceledOnTouchOutside(false);
		exportDialog.show();
		exportDialog.setContentView(view);

		exportThread = new Thread(this);
		exportThread.start();
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isExporting = false;
				isConvertErr = false;
				exportDialog.dismiss();
				mp4Converter.cancel();
				result = 0;
			}
		});
	}

	/**
	 * Makes two passes over selectedPaths. The first records each recording's size (.dav if it
	 * exists, else .mp4) in fileSizeArray and totalSize. The second sends each .dav to the
	 * converter or copies the .mp4 into SAVE_DIR under the same base name. The sizes must be known
	 * first, because progress callbacks read fileSizeArray and progressMap.
	 */
	@Override
	public void run() {

		File file = new File(SAVE_DIR);
		if (!file.exists()) {
			if (!file.mkdirs()) {

			}
	 	}

		for (String path : selectedPaths) {
			String filePath = path.replace(POSTFIX, ".dav");
			File tempFile = new File(filePath);
			if (!tempFile.exists()) {
				filePath = filePath.replace(".dav", ".mp4");
				// File.length gives 0 for a missing file, so a missing .mp4 adds nothing to the
				// total.
				long length = new File(filePath).length();
				fileSizeArray.add(length);
				totalSize += length;
			} else {
				long length = tempFile.length();
				fileSizeArray.add(length);
				totalSize += length;
			}
		}

		i = 0;

		progressMap = new HashMap<Integer, Long>();
		mp4Converter.start();
		for (int index = 0; index < selectedPaths.size(); index++) {
			// The map entry is added before the cancel check, so the keys stay contiguous even
			// when the loop stops between files.
			progressMap.put(index, 0L);
			if (!isExporting) {
				return;
			}

			String filePath = selectedPaths.get(index).replace(POSTFIX, ".dav");
			String fileName = filePath.substring(
					filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
			File f = new File(filePath);
			if (!f.exists()) {
				copyFileWithProgress(filePath.replace(".dav", ".mp4"),SAVE_DIR + fileName + ".mp4", index);

			} else {
				mp4Converter.convert(convertCallback, filePath,
						SAVE_DIR + fileName + ".mp4", index);
				
			}
			// Advanced after each hand-off; onStatus reads it to detect the last file.
			i++;
		}
		mp4Converter.finish();
	}

	/**
	 * Receives progress from the playback module for a file named by its base name, then stores it
	 * and redraws on the UI thread, skipping this once the adapter or activity is gone.
	 */
	@Override
	public void onData(final int percent, final String file) {

		System.out.println("BaseVideoFragment" + percent);
		LogHelper.i("localvideo", "download:" + percent, null);

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ((null != gridAdapter) && (null != activity)) {
					percentByName.put(file, percent);
					gridAdapter.notifyDataSetChanged();

				}
			}
		});

	}

	@Override
	public void onMessage(Message message) {
	}

	/**
	 * Copies in 1 KB chunks on the export thread and reports the percent after each chunk to
	 * convertCallback, under the same index a conversion would use; a 4096-byte file reports 25,
	 * 50, 75 and 100. A missing or empty source is skipped without any status.
	 */
	public void copyFileWithProgress(String sourceFilePath,
			String destinationPath, int idx) {
		InputStream in = null;
		OutputStream out = null;
		File file = new File(sourceFilePath);
		if (file.exists() && file.length() > 0) {
			try {
				in = new FileInputStream(sourceFilePath);
				out = new FileOutputStream(destinationPath);

				byte[] buffer = new byte[1024];
				float temp = 0;
				int len = 0;
				// The read happens before the flag check, so on cancel one chunk is read but not
				// written.
				while ((len = in.read(buffer)) != -1 && isExporting) {
					temp += len;
					out.write(buffer, 0, len);
					float totala = file.length();
					float percenta = 0;
					if (totala == 0) {
						percenta = 100;
					} else {
						percenta = (temp / totala) * 100;
					}
					int p = (int) percenta;
					if (p > 100) {
						p = 100;
					}
					convertCallback.onProgress(p, idx);
				}
				// len is -1 only when the loop reached end of file; otherwise the loop ended
				// because isExporting went false.
				if (len != -1) {
					// Cancelled part-way: no partial copy is left, as the converter leaves none.
					new File(destinationPath).delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A copy failure reports status 6, which counts toward result just as a finished
				// file does.
				convertCallback.onStatus(6, idx);
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	class ConvertCallback extends ConvertListener {

		/**
		 * Turns a file's percent into bytes, sums all files and posts the overall percent. With
		 * sizes 1000 and 3000, the first at 100 and the second at 50, the total is 1000 + 1500 =
		 * 2500 of 4000, shown as 62%.
		 */
		@Override
		public void onProgress(int p, int key) {
			// At 100% the converter job for that index is stopped if it is still running.
			if(p >= 100 && mp4Converter.isRunning(key)) {
				mp4Converter.stop(key);
			}
			
			progressMap.put(key, fileSizeArray.get(key) * p / 100);

			double tmp = 0;
			for (int i = 0; i < progressMap.size(); i++) {
				tmp += progressMap.get(i);
			}
			copyTotalSize = tmp;
			updateExportProgress();

		}

		@Override
		public void onStatus(int s, int key) {
			switch (s) {
			case 2:
				isConvertErr = true;
				break;
			case 5:
			case 6:
				result++;
				// Ends the export when a status arrives once the loop has reached the last index;
				// with three files that needs i >= 2.
				if (i >= selectedPaths.size() - 1) {
					showConvertResult(0);
				} 
				break;
			case 7:
				// not enough storage space
				if (null != exportDialog && exportDialog.isShowing()) {
					exportDialog.dismiss();
				}
				isExporting = false;
				isConvertErr = false;

				// The toast is posted through the main-thread handler.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						showToast(R.string.mp4_convert_erroe_sdcard_full, Toast.LENGTH_SHORT);
					}
				});
				
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Posts to the main-thread handler because copy progress arrives from the export thread.
	 */
	private void updateExportProgress() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				try {

					if (!isFinished) {

						// With totalSize 0 the double division gives NaN or infinity, so the value
						// is replaced by 100.
						int percentage = (int) (100 * (1.0 * copyTotalSize / totalSize));
						if (totalSize == 0) {
							percentage = 100;
						}
						exportProgressBar.setProgress(percentage);
						progressText
								.setText(getString(R.string.mp4_converting)
										+ percentage + "%");

						// Reaching 100 schedules the result after two seconds; isFinished then
						// stops later updates.
						if (percentage >= 100) {
							showConvertResult(2000);
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Compares base names, with no folder or extension, in reverse order, so "b" comes before "a"
	 * whatever folder each is in; names in yyyyMMddHHmmss form come out latest first.
	 */
	private class PathNameComparator implements Comparator<String> {

		@Override
		public int compare(String first, String second) {
			String temp0 = first.substring(first.lastIndexOf("/") + 1,
					first.lastIndexOf("."));
			String temp1 = second.substring(second.lastIndexOf("/") + 1,
					second.lastIndexOf("."));
			return temp1.compareTo(temp0);
		}

	}

}
