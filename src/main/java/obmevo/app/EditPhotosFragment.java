/*
 * Shows locally edited photo projects in a grid built on PhotoGridFragment, with a toolbar plus
 * button that opens a single-image picker. Items come from a FolderPager into the photos list,
 * which getItems exposes to the grid and getItemView draws with date, size, thumbnail and a
 * selection frame. A picked image (request code 200) becomes a project folder through
 * ProjectStore.getOrCreate and opens in PhotoEditorActivity, and tapping a grid item opens its
 * existing folder the same way. Storage permission is requested with code 100, and pickPhoto runs
 * again once it is granted.
 */
package obmevo.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cmsp.obmevo.controller.Analytics;
import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.controller.pager.FolderPager;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.ProjectItem;
import cmsp.obmevo.project.ProjectFolder;
import cmsp.obmevo.project.ProjectMeta;
import cmsp.obmevo.project.ProjectStore;
import cmsp.sdk.util2.DateUtils;
import cmsp.sdk.util2.DeviceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EditPhotosFragment extends PhotoGridFragment {

    protected static String getFragmentName() {
        return "EditPhotosFragment";
    }

    //region Variables
    private FolderPager photoModel = new FolderPager();
    /**
     * Recreated empty in each onCreateView; getItemView and the click listener index it by grid
     * position, so it must follow the grid's order.
     */
    private List<ProjectItem> photos;
    //endregion

    //region Create
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        photos = new ArrayList<>();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    //endregion

    //region Properties & Settings

    @Override
    public String getLabel() {
        return "EDIT_Photos";
    }

    @Override
    protected void updateTitle() {
        // Toolbar Title
        int count = photoModel.getCount();
        String text = getString(R.string.main_menu_edit_photo);
        // E.g. a count of 7 gives the edit-photo menu string followed by "(7)".
        String title = text + "(" + count + ")";
        activity.getToolbar().setTitle(title);
    }

    @Override
    protected void initLayout() {
        // Plus button
        ImageView separator = super.createSeparator(R.drawable.plus_light);
        // The toolbar's custom area is cleared first, so this plus button is the only view it
        // holds.
        activity.getToolbarCustomer().removeAllViews();
        activity.getToolbarCustomer().addView(separator);

        // Pick Photo
        separator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    pickPhoto();
                }
                catch(Exception ex) {
                    ErrorReporter.getInstance().report(ex);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Only getData() is read, which matches the picker being launched with multi-select
            // turned off; a result without a data Uri does nothing.
            if(requestCode == 200 && resultCode == Activity.RESULT_OK) {
                Uri selectedImageUri = data.getData();
                if(selectedImageUri != null) {
                    // The picked image becomes a project folder, and the editor is started with
                    // that folder's path.
                    ProjectFolder folder = ProjectStore.getOrCreate(selectedImageUri);
                    PhotoEditorActivity.start(getActivity(), folder.getFolderPath());
                    Analytics.logEvent("Edit_Local_Photo");
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
        catch(Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if(requestCode == 100) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickPhoto();
                }
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        catch(Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    private void pickPhoto() {
        if(!DeviceInfo.hasStoragePermission()) {
            DeviceInfo.requestStoragePermission(this, 100);
        }
        else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

            // Single image only (Kitkat and up)
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Multi-select is set to false explicitly, so the result handler only has to read
                // getData().
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            }
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            startActivityForResult(Intent.createChooser(intent, null), 200);
        }
    }

    @Override
    protected AdapterView.OnItemClickListener createItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    // position indexes photos directly, so it relies on the list order built by
                    // loadItems.
                    ProjectItem item = photos.get(position);
                    PhotoEditorActivity.start(getActivity(), item.getSource().getFolderPath());
                    Analytics.logEvent("Edit_Photo", "Edit_Photo");
                } catch (Exception ex) {
                    ErrorReporter.getInstance().report(ex);
                }
            }
        };
    }
    @Override
    protected List<?> getItems() {
        return photos;
    }

    //endregion

    //region Methods

    @Override
    protected View getItemView(int position, View v, ViewGroup parent) {
        ProjectItem item = photos.get(position);
        ViewHolder holder;
        // A new row is inflated with a ViewHolder in its tag, full width and itemWidth high; a
        // recycled row reuses its holder.
        if (v == null) {
            v = View.inflate(parent.getContext(), R.layout.pattern_edit, null);

            // View Holder
            holder = new ViewHolder();
            holder.updatedTimeView = (TextView)v.findViewById(R.id.view_updated_time);
            holder.sizeView = (TextView)v.findViewById(R.id.view_size);
            holder.thumbnail = (ImageView)v.findViewById(R.id.view_photo);
            v.setTag(holder);
            v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemWidth));
        }
        else {
            holder = (ViewHolder)v.getTag();
        }

        // Date
        String date = item.getTimestamp() != Long.MIN_VALUE ? DateUtils.formatSeconds(item.getTimestamp(), "yyyy-MM-dd HH:mm") : "";
        holder.updatedTimeView.setText(date);
        // Compound drawables are cleared on every bind, so a recycled row shows none.
        holder.updatedTimeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // Size
        ProjectMeta metadata = item.getSource().readMetadata();
        // Locale.US keeps ASCII digits in the size text, e.g. "1920x1080", whatever the device
        // locale. Unreadable metadata shows no size.
        holder.sizeView.setText(metadata == null ? "" : String.format(Locale.US, "%dx%d", metadata.getDimensions().width, metadata.getDimensions().height));

        // Load Thumbnail
        File thumbnail = new File(item.getSource().getJpgPath());
        // The jpg's last-modified time is passed as the third argument, so the value changes when
        // the file is rewritten.
        ErrorReporter.getInstance().loadThumbnail(thumbnail, holder.thumbnail, "" + thumbnail.lastModified());

        // Selected
        String name = item.getName();
        // A row gets the selected frame when its name equals the current item's last selected id;
        // an item with no name always gets the normal frame.
        if(name != null && name.equals(photoModel.currentItem().getLastSelectedId())) {
            v.setBackgroundResource(R.drawable.frame_selected);
        }
        else {
            v.setBackgroundResource(R.drawable.frame_normal);
        }
        return v;
    }

    @Override
    protected void applyColumns(int c) {
        // Rebuilds from index 0 with a limit of the larger of 25 and the saved position, plus the
        // column count. E.g. position 40 with 3 columns loads 43 items, and position -1 with 3
        // columns loads 28.
        photos.clear();

        int position = photoModel.getPosition();
        loadItems(0, Math.max(25, position) + c);

        // -1 means no saved position, so the grid's scroll is left as it is.
        if(position != -1) {
            gridView.setSelection(position);
        }
    }

    @Override
    protected boolean loadItems(int start, int limit) {
        List<ProjectItem> newItems = photoModel.loadItems(start, limit);
        photos.addAll(newItems);
        // Reports whether the pager returned any items; an empty page adds nothing and returns
        // false.
        return newItems.size() != 0;
    }
    //endregion

    //region View Holder
    private static class ViewHolder {
        private TextView updatedTimeView;
        private TextView sizeView;
        private ImageView thumbnail;
    }
    //endregion
}
