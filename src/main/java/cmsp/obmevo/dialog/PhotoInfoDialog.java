/*
 * Shows a read-only dialog describing a project's JPEG file: its name, folder, size, modification
 * time, the number of photo ids in the project metadata and the stored dimensions. Two buttons
 * copy the folder or the full path to the clipboard. create only sets up the builder and stores
 * the folder. The file and its metadata are read in buildView, which runs on every call to show.
 */
package cmsp.obmevo.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.ProjectFolder;
import cmsp.obmevo.project.ProjectMeta;
import cmsp.sdk.util.AndroidUtils;
import cmsp.sdk.util2.DateUtils;
import cmsp.sdk.util2.FormatUtils;

import java.io.File;
import java.util.Locale;

public class PhotoInfoDialog {
   //Builder
   private AlertDialog.Builder builder;

   //Content
   private ProjectFolder photo;
   /**
    * Holds the dialog from the latest show call; it is replaced each time show runs.
    */
   private AlertDialog dialog = null;

   private PhotoInfoDialog(Context context, ProjectFolder photo) {
      builder = new AlertDialog.Builder(context);
      this.photo = photo;
   }

   public static PhotoInfoDialog create(Context context, ProjectFolder photo) {
      return new PhotoInfoDialog(context, photo);
   }

   public void show() {
      View v = buildView();
      builder.setView(v);

      builder.setPositiveButton(android.R.string.ok, null);
      dialog = builder.create();
      dialog.show();
   }

   private View buildView() {
      // Stays null if inflation fails, and a later failure leaves a partly filled view. In either
      // case the error is reported and show still creates and shows the dialog.
      View result = null;
      try {
         LayoutInflater inflater = LayoutInflater.from(builder.getContext());
         result = inflater.inflate(R.layout.edit_photo_info_dialog, null, false);
         result.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

         // Declared final so the two copy-button listeners below can capture it.
         final File file = new File(photo.getJpgPath());
         ProjectMeta info = photo.readMetadata();

         ((TextView) result.findViewById(R.id.edit_photo_filename)).setText(file.getName());
         ((TextView) result.findViewById(R.id.edit_photo_path)).setText(file.getParent());

         String fileSize;
         // Sizes under 1024 show as whole bytes. Sizes under 1048576 are divided by 1024, and
         // larger ones by 1048576, each to two decimals. For example, 1536 bytes gives 1.5 with
         // "Kb" and 3145728 gives 3.0 with "Mb". A missing file has length 0, so it shows in the
         // bytes branch.
         if (file.length() < 1024) {
            fileSize = FormatUtils.formatNumber(file.length(), 0, false) + "byte";
         } else if (file.length() < 1048576) {
            fileSize = FormatUtils.formatNumber(file.length() / 1024d, 2, false) + "Kb";
         } else {
            fileSize = FormatUtils.formatNumber(file.length() / 1048576d, 2, false) + "Mb";
         }
         ((TextView) result.findViewById(R.id.edit_photo_size)).setText(fileSize);
         ((TextView) result.findViewById(R.id.edit_photo_time)).setText(DateUtils.formatMillis(file.lastModified(), "yyyy-MM-dd HH:mm"));
         ((TextView) result.findViewById(R.id.edit_photo_filter)).setText(String.format(Locale.US, "%d", info.getPhotoIds().size()));
         ((TextView) result.findViewById(R.id.edit_photo_resolution)).setText(info.getDimensions().width + "x" + info.getDimensions().height);

         result.findViewById(R.id.edit_photo_copy_path).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The app's name serves as the clipboard entry's label; the copied text is the
               // folder here and the full path in the next listener.
               String appName = AndroidUtils.getString(R.string.app_name);
               AndroidUtils.copyToClipboard(appName, file.getParent());
            }
         });

         result.findViewById(R.id.edit_photo_copy_fullname).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               String appName = AndroidUtils.getString(R.string.app_name);
               AndroidUtils.copyToClipboard(appName, file.getPath());
            }
         });
      } catch (Exception e) {
         ErrorReporter.getInstance().report(e);
      }

      return result;
   }
}
