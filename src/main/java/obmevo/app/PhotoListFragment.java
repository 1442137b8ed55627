/*
 * Base grid screen for a paged photo list, with a viewing mode and a selection mode used for
 * downloading. Subclasses supply the DatabasePager. The photos list holds the rows loaded so far,
 * and it is both what getItems gives the grid and where selection flags live. Rows are reloaded
 * after a sort change, a column change or a successful PHOTOS task result, and a row is dropped
 * when its refresh task fails. The download button leads to a folder picker, then
 * onActivityResult, then PhotoDownloadManager. TaskManager listeners are attached in onStart and
 * removed in onStop.
 */
package obmevo.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cmsp.obmevo.controller.Analytics;
import cmsp.obmevo.controller.PhotoDownloadManager;
import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.controller.SortHelper;
import cmsp.obmevo.controller.TaskManager;
import cmsp.obmevo.controller.pager.DatabasePager;
import cmsp.obmevo.project.AppSettings;
import cmsp.obmevo.project.ConfigManager;
import cmsp.obmevo.project.ProjectSummary;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.dao.Photo;
import cmsp.obmevo.task.FetchSinglePhotoTask;
import cmsp.obmevo.task.LikeCommentLimitTask;
import cmsp.obmevo.task.SingleAlbumRequest;
import cmsp.obmevo.task.TaskResult;
import cmsp.sdk.util.AndroidUtils;
import cmsp.sdk.util.BiCallback;
import cmsp.sdk.exception.DatabaseException;
import cmsp.sdk.exception.DbDataException;
import cmsp.sdk.exception.TaskException;
import cmsp.sdk.exception.UnknownException;
import cmsp.sdk.download.BaseTask;
import cmsp.sdk.util2.DateUtils;
import cmsp.sdk.util2.DeviceInfo;

import com.nononsenseapps.filepicker.FilePickerActivity;
import com.nononsenseapps.filepicker.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class PhotoListFragment extends PhotoGridFragment {
	/**
	 * In ViewPhoto a tap opens the photo; in SelectPhoto a tap toggles the photo's flag for
	 * download.
	 */
	private enum SelectionMode {ViewPhoto, SelectPhoto};
	/**
	 * Rows loaded so far, in grid order, rebuilt empty in onCreateView. Selection is kept as each
	 * row's flag, not in a separate set.
	 */
	private List<ProjectSummary> photos;
	/**
	 * Request code of the folder picker started by the download button; the storage permission
	 * request also passes 100 but returns through a different callback.
	 */
	private int downloadRequestCode = 100;
	private ImageButton selectButton;
	private ImageButton selectAllButton;
	private ImageButton backButton;
	private ImageButton downloadButton;
	private SelectionMode mode = SelectionMode.ViewPhoto;
	
	/**
	 * Called at the end of initLayout, after the toolbar buttons have been found and wired.
	 */
	protected abstract void onViewInitialized();
	protected abstract void openPhotoViewer();
	/**
	 * The returned path becomes the folder picker's starting folder.
	 */
	protected abstract String getUserId() throws UnknownException;
	protected abstract DatabasePager getDataSource();
	
	@Override
	protected List<?> getItems() {
		return photos;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new list for each view, so rows from an earlier view are not shown again.
		photos = new ArrayList<ProjectSummary>();
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.sort_menu, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The sort order is saved as a menu item id, so the matching item is found directly; a
		// null result leaves nothing checked.
		MenuItem item = menu.findItem(this.getDataSource().currentItem().getSortOrder());
		if (item != null) item.setChecked(true);
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			int id = item.getItemId();
			// The selected item id is both logged as a sort column and stored as the pager's sort
			// order.
			Analytics.logEvent("Select_Sort_Photos", SortHelper.getSortColumn(id));
			AppSettings.getInstance().incrementAdsClickSortCount();
			activity.checkInterstitial();
			this.getDataSource().currentItem().setSortOrder(id);
			// Clearing and reloading the first 25 rows happens under the same lock that
			// dataListener takes when it swaps the list.
			synchronized (lock) {
				photos.clear();
				loadItems(0, 25);
			}
			adapter.notifyDataSetChanged();
			// Scroll back to the top, because the old position belonged to the previous order.
			gridView.setSelection(0);
		}
		catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onStart() {
		try {
			// Registered here and removed in onStop, so task results only reach a started
			// fragment.
			TaskManager.getInstance().addSuccessListener(dataListener);
			TaskManager.getInstance().addErrorListener(errorListener);
		}
		catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
		super.onStart();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Only an accepted folder-picker result is handled; any other result goes straight to
			// super.
			if (requestCode == downloadRequestCode && resultCode == Activity.RESULT_OK) {
				List<Uri> files = Utils.getSelectedFilesFromResult(data);
				Analytics.logEvent("Download_Photos", this.getLabel());
				// The picker was opened for a single item, so the first URI is the target folder.
				File outputDir = Utils.getFileForUri(files.get(0));
				String dirPath = outputDir.getPath();
				List<ProjectSummary> chosen = getSelectedPhotos();
				// When every loaded photo is selected, download all photos of the data source
				if (chosen.size() == photos.size()) {
					// Example: 25 rows are loaded and all are flagged while the pager holds 80
					// rows; all 80 are queued, not just the 25.
					chosen = this.getDataSource().loadItems(0, Integer.MAX_VALUE);
				}
				List<String> urls = new ArrayList<String>();
				// Each chosen item adds its own id, then the id of every Photo the table
				// returns for that id.
				for (ProjectSummary s : chosen) {
					urls.add(s.getId());
					String id = s.getId();
					List<Photo> otherPhotos = ErrorReporter.getInstance().getDatabase().photoDao().getAlbumPhotos(id, null, 0, Integer.MAX_VALUE, 1);
					for (Photo p : otherPhotos) {
						urls.add(p.getId());
					}
				}
				PhotoDownloadManager.getInstance().download(urls, dirPath);
				// Leaving selection mode clears every flag before the transfer list opens.
				setMode(SelectionMode.ViewPhoto);
				activity.openTransferTasks();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		try {
			// 100 is the code the select button passes to requestStoragePermission; a grant enters
			// selection mode, and a denial leaves viewing mode.
			if (requestCode == 100) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setMode(SelectionMode.SelectPhoto);
				}
			}
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}
	
	@Override
	public void onStop() {
		try {
			TaskManager.getInstance().removeSuccessListener(dataListener);
			TaskManager.getInstance().removeErrorListener(errorListener);
		}
		catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
		super.onStop();
	}
	
	@Override
	public void onDestroyView() {
		try {
			// The buttons sit in the activity's toolbar, not in this fragment's view, so their
			// listeners, which hold this fragment, are detached here.
			selectButton.setOnClickListener(null);
			selectAllButton.setOnClickListener(null);
			backButton.setOnClickListener(null);
			downloadButton.setOnClickListener(null);
		}
		catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
		super.onDestroyView();
	}
	
	@Override
	protected void applyColumns(int columnCount) throws DatabaseException {
		photos.clear();
		DatabasePager dataSource = this.getDataSource();
		int current = dataSource.getPosition();
		// Example: at position 40 with 3 columns, max(25, 40) + 3 = 43 rows load and row 40 is
		// selected; at position -1, 25 + 3 = 28 rows load and the selection is left alone.
		int moreCount = Math.max(25, current);
		this.loadItems(0, moreCount + columnCount);
		if (current != -1) gridView.setSelection(current);
	}
	
	@Override
	protected boolean loadItems(int dbOffset, int dbCount) throws DatabaseException {
		DatabasePager dataSource = this.getDataSource();
		// Rows are appended, not replaced; the result is false when this page came back empty.
		List<ProjectSummary> pts = dataSource.loadItems(dbOffset, dbCount);
		photos.addAll(pts);
		return pts.size() != 0;
	}

	@Override
	protected void initLayout() {
		LayoutInflater inflater = activity.getLayoutInflater();
		// The toolbar's custom area is emptied first, so only this title view and its buttons
		// remain in it.
		View titleView = inflater.inflate(R.layout.photo_title_view, null, false);
		titleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		activity.getToolbarCustomer().removeAllViews();
		activity.getToolbarCustomer().addView(titleView);
		selectButton = (ImageButton)titleView.findViewById(R.id.photo_title_button_select_photo);
		selectAllButton = (ImageButton)titleView.findViewById(R.id.photo_title_button_select_all_photo);
		backButton = (ImageButton)titleView.findViewById(R.id.photo_title_button_select_back);
		downloadButton = (ImageButton)titleView.findViewById(R.id.photo_title_button_start_download);
		selectButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Selection mode needs storage permission; without it, the answer arrives in
				// onRequestPermissionsResult with code 100.
				if (!DeviceInfo.hasStoragePermission()) {
					DeviceInfo.requestStoragePermission(PhotoListFragment.this, 100);
				}
				else {
					setMode(SelectionMode.SelectPhoto);
				}
			}
		});
		selectAllButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Clear all selections if any photo is selected, otherwise select all
					boolean selected = false;
					for (ProjectSummary p : photos) {
						if (p.isFlagged()) {
							selected = true;
							break;
						}
					}
					for (ProjectSummary p : photos) {
						p.setFlagged(!selected);
					}
					adapter.notifyDataSetChanged();
				}
				catch (Exception e) {
					ErrorReporter.getInstance().report(e);
				}
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setMode(SelectionMode.ViewPhoto);
			}
		});
		downloadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// With nothing flagged, the tap does nothing.
					List<ProjectSummary> chosen = getSelectedPhotos();
					if (chosen.size() != 0) {
						Intent intent = new Intent(PhotoListFragment.this.getActivity(), FilePickerActivity.class);
			            // The picker is set to a single item with folder creation allowed, and its
			            // result returns to onActivityResult under downloadRequestCode.
			            intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
			            intent.putExtra("nononsense.intent.ALLOW_CREATE_DIR", true);
			            intent.putExtra("nononsense.intent.MODE", 1);
			            intent.putExtra("nononsense.intent.START_PATH", getUserId());
			            startActivityForResult(intent, downloadRequestCode);
					}
				}
				catch (Exception e) {
					ErrorReporter.getInstance().report(e);
				}
			}
		});
		onViewInitialized();
		// Must run after the findViewById calls, since it sets the visibility of every button
		// field.
		updateButtonVisibility();
	}
	
	/**
	 * Returns the flagged rows in grid order, or an empty list; rows not yet loaded never appear.
	 */
	private List<ProjectSummary> getSelectedPhotos() {
		List<ProjectSummary> chosen = new ArrayList<ProjectSummary>();
		for (ProjectSummary p : photos) {
			if (p.isFlagged()) chosen.add(p);
		}
		return chosen;
	}
	
	@Override
	protected AdapterView.OnItemClickListener createItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			// In viewing mode a tap makes the photo current, opens it, then queues a refresh of its
			// details, album or photo by its type. In selection mode the check mark is toggled
			// on the tapped view only, without a full refresh.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					ProjectSummary p = photos.get(position);
					if (mode == SelectionMode.ViewPhoto) {
						// Stored before opening, so getItemView gives this row the selected frame
						// on the next bind.
						getDataSource().currentItem().setLastSelectedId(p.getId());
						if (p.getDetails().isAlbum()) {
							activity.openAlbumPhotos(p.getId());
						}
						else {
							openPhotoViewer();
						}
						if (p.getDetails() != null) {
							LikeCommentLimitTask t = (p.getDetails().isAlbum() ? new AlbumRefreshTask(p) : new PhotoRefreshTask(p));
							TaskManager.getInstance().addTask(t, 2).start();
						}
					}
					else {
						boolean selected = !p.isFlagged();
						p.setFlagged(selected);
						// The holder was set by getItemView, so only this cell's check mark
						// changes, without rebinding the grid.
						ViewHolder holder = (ViewHolder)view.getTag();
						if (selected) {
							holder.checkView.setVisibility(View.VISIBLE);
						}
						else {
							holder.checkView.setVisibility(View.GONE);
						}
					}
				}
				catch (Exception e) {
					ErrorReporter.getInstance().report(e);
				}
			}
		};
	}
	
	/**
	 * Flags are cleared on every mode change, so a selection starts empty and leaving selection
	 * mode drops it.
	 */
	private void setMode(SelectionMode mode) {
		this.mode = mode;
		updateButtonVisibility();
		for (ProjectSummary p : photos) {
			p.setFlagged(false);
		}
		adapter.notifyDataSetChanged();
	}
	
	private void updateButtonVisibility() {
		if (mode == SelectionMode.ViewPhoto) {
			selectButton.setVisibility(View.VISIBLE);
			selectAllButton.setVisibility(View.GONE);
			backButton.setVisibility(View.GONE);
			downloadButton.setVisibility(View.GONE);
			// AlbumPhotosFragment's upload button is shown only in viewing mode, the opposite of
			// the selection buttons.
			if (this instanceof AlbumPhotosFragment) {
				ImageButton button = ((AlbumPhotosFragment)this).getUploadButton();
				button.setVisibility(View.VISIBLE);
			}
		}
		else {
			selectButton.setVisibility(View.GONE);
			selectAllButton.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.VISIBLE);
			downloadButton.setVisibility(View.VISIBLE);
			if (this instanceof AlbumPhotosFragment) {
				ImageButton button = ((AlbumPhotosFragment)this).getUploadButton();
				button.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Recycled cells need this reset: in viewing mode the mark is hidden even when the row is
	 * still flagged.
	 */
	private void updateCheckVisibility(SelectionMode mode, ViewHolder holder) {
		if (mode == SelectionMode.ViewPhoto) {
			holder.checkView.setVisibility(View.GONE);
		}
		else {
			ProjectSummary photo = holder.photo;
			if (photo.isFlagged()) {
				holder.checkView.setVisibility(View.VISIBLE);
			}
			else {
				holder.checkView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Cache of one cell's views, stored as the cell's tag; photo is rebound on each getItemView
	 * call.
	 */
	private static class ViewHolder {
		private ProjectSummary photo;
		private TextView timeView;
		private TextView likeCountView;
		private TextView commentCountView;
		private ImageView photoView;
		private ImageView checkView;
	}
	
	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		ProjectSummary photo = this.photos.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = ViewGroup.inflate(parent.getContext(), R.layout.pattern_photo, null);
			holder = new ViewHolder();
			holder.timeView = (TextView)convertView.findViewById(R.id.view_updated_time);
			holder.likeCountView = (TextView)convertView.findViewById(R.id.view_like_count);
			holder.commentCountView = (TextView)convertView.findViewById(R.id.view_comment_count);
			holder.photoView = (ImageView)convertView.findViewById(R.id.view_photo);
			holder.checkView = (ImageView)convertView.findViewById(R.id.view_selected);
			convertView.setTag(holder);
			// New cells get a height of itemWidth, which makes them as tall as a column is wide.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemWidth));
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		holder.photo = photo;
		// Long.MIN_VALUE means no time, which shows an empty label; any other value is formatted
		// in seconds with the given pattern.
		String timeText = (photo.getTimestamp() != Long.MIN_VALUE ? DateUtils.formatSeconds(photo.getTimestamp(), "yyyy-MM-dd HH:mm") : "");
		String likeText = Integer.toString(photo.getDetails().getLikeCount());
		String comment = Integer.toString(photo.getDetails().getCommentCount());
		holder.timeView.setText(timeText);
		holder.likeCountView.setText(likeText);
		holder.commentCountView.setText(comment);
		// Removes any drawable left on the time label of a recycled cell.
		holder.timeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		// Without a record, the cell shows the unknown placeholder and the gap is reported rather
		// than thrown.
		if (photo.getDetails().getRecord() != null) {
			if (this instanceof AlbumPhotosFragment) {
				// On album screens the timestamp text is passed to loadImage as a third argument.
				ErrorReporter.getInstance().loadImage(photo.getDetails().getImageUrl(), holder.photoView, "" + photo.getTimestamp());
			}
			else {
				ErrorReporter.getInstance().loadImage(photo.getDetails().getImageUrl(), holder.photoView);
			}
		}
		else {
			holder.photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			holder.photoView.setImageResource(R.drawable.unknown);
			ErrorReporter.getInstance().report(new DbDataException("photo is null"));
		}
		// The row last opened in viewing mode gets the selected frame, and every other row is
		// reset to normal, which recycled cells need.
		if (photo.getId().equals(getDataSource().currentItem().getLastSelectedId())) {
			convertView.setBackgroundResource(R.drawable.frame_selected);
		}
		else {
			convertView.setBackgroundResource(R.drawable.frame_normal);
		}
		updateCheckVisibility(mode, holder);
		return convertView;
	}
	
	private BiCallback<BaseTask, Object> dataListener = new BiCallback<BaseTask, Object>() {
		// The update is posted to the main thread because it changes the adapter; isHidden() returning
		// true skips it.
		public void onResult(final BaseTask task, final Object result) {
			AndroidUtils.runOnMainThread(new Runnable() {
				public void run() {
					try {
						if (isHidden()) return;
						TaskResult tr = (TaskResult)result;
						// Reload the loaded range after a database update and refresh only when it changed
						if (tr.getResultCode() == TaskResult.PHOTOS && tr.getDbResults().size() != 0) {
							// Example: with 10 rows loaded, 25 are requested; with 60 loaded, 60
							// are requested, so the request never covers fewer rows than are
							// shown.
							int newCount = Math.max(photos.size(), 25);
							List<ProjectSummary> reloaded = getDataSource().loadItems(0, newCount);
							// A size difference counts as a change; only lists of equal size are
							// compared row by row with equals.
							boolean modified = (reloaded.size() != photos.size());
							if (!modified) {
								for (int i = 0; i < photos.size(); i++) {
									if (!photos.get(i).equals(reloaded.get(i))) {
										modified = true;
										break;
									}
								}
							}
							if (modified) {
								synchronized (lock) {
									photos.clear();
									photos.addAll(reloaded);
								}
								adapter.notifyDataSetChanged();
								// The title shows the count, so it is refreshed together with the
								// list.
								updateTitle();
							}
						}
					}
					catch (Exception e) {
						ErrorReporter.getInstance().report(new TaskException(task, e));
					}
				}
			});
		}
	};
	
	private BiCallback<BaseTask, Exception> errorListener = new BiCallback<BaseTask, Exception>() {
		// A failed refresh task removes its photo from the grid, and other task errors are
		// ignored. This runs on the calling thread, not posted like dataListener.
		public void onResult(BaseTask task, Exception error) {
			try {
				if (isHidden()) return;
				ProjectSummary p = null;
				// Only the two refresh task types carry a photo; for any other task, p stays null.
				if (task instanceof PhotoRefreshTask) p = ((PhotoRefreshTask)task).getPhoto();
				if (task instanceof AlbumRefreshTask) p = ((AlbumRefreshTask)task).getPhoto();
				if (p != null) {
					if (photos.contains(p)) {
						photos.remove(p);
						adapter.notifyDataSetChanged();
					}
				}
			}
			catch (Exception e) {
				ErrorReporter.getInstance().report(e);
			}
		}
	};
	
	/**
	 * Refreshes one photo's details; keeps the photo so errorListener can find it.
	 */
	private class PhotoRefreshTask extends FetchSinglePhotoTask {
		private ProjectSummary photo;
		public ProjectSummary getPhoto() { return photo; }
		public PhotoRefreshTask(ProjectSummary photo) {
			// The like and comment limits are read when the task is built, and the queued task
			// keeps those values.
			super(photo.getId(), ConfigManager.getInstance2().getRequestLikeLimit(), ConfigManager.getInstance2().getRequestCommentLimit());
			this.photo = photo;
		}
	}
	
	/**
	 * Refreshes one album's details; keeps the photo so errorListener can find it.
	 */
	private class AlbumRefreshTask extends SingleAlbumRequest {
		private ProjectSummary photo;
		public ProjectSummary getPhoto() { return photo; }
		public AlbumRefreshTask(ProjectSummary photo) {
			super(photo.getId(), ConfigManager.getInstance2().getRequestLikeLimit(), ConfigManager.getInstance2().getRequestCommentLimit());
			this.photo = photo;
		}
	}
}
