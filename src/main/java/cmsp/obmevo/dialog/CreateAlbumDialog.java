/*
 * Asks the user for an album title and an optional caption, then passes them to a caller-supplied
 * callback as an AlbumInfo. Callers build it with newInstance to prefill the title, attach the
 * callback with setCallback, and add it through the activity's support fragment manager with show.
 * onCreateDialog builds the form. onResume then replaces the OK button's click handling, so an
 * empty title shows an error and keeps the dialog open instead of closing it.
 */
package cmsp.obmevo.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import obmevo.app.appMain;
import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.ii.R;
import cmsp.sdk.util.Callback;
import cmsp.sdk.util2.DeviceInfo;
import cmsp.sdk.widget.LabelEditor;

public class CreateAlbumDialog extends DialogFragment {

   private LabelEditor titleEditor;
   private LabelEditor captionEditor;
   private TextView messageView;
   /**
    * Looked up again on each onResume, because the AlertDialog's button can only be reached once
    * the dialog has been created.
    */
   Button okButton;

   private String initialName;
   /**
    * If still null when the user confirms a non-empty title, the onResult call throws inside the
    * click handler, and the catch there reports it.
    */
   private Callback<AlbumInfo> callback = null;

   public CreateAlbumDialog() {
   }

   public CreateAlbumDialog setCallback(Callback<AlbumInfo> callback) {
      this.callback = callback;
      return this;
   }

   public static CreateAlbumDialog newInstance(String initialName) {
      CreateAlbumDialog d = new CreateAlbumDialog();
      d.initialName = initialName;
      return d;
   }

   /**
    * Only commits a transaction that adds this fragment under the fixed tag "dialog_fragment"; the
    * dialog itself is created later through onCreateDialog.
    */
   public void show(FragmentActivity fm) {
      FragmentTransaction ft = fm.getSupportFragmentManager().beginTransaction();
      String tag = "dialog_fragment";

      // Add the dialog and commit the transaction.
      ft.add(this, tag);
      ft.commit();
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setView(createContentView());

      // The null listener only makes a positive button appear. The handler set in onResume
      // replaces AlertDialog's own click handling, which would otherwise dismiss the dialog before
      // validation could keep it open.
      builder.setPositiveButton(android.R.string.ok, null);
      AlertDialog result = builder.create();
      return result;
   }

   @Override
   public void onResume() {
      super.onResume();

      AlertDialog dialog = (AlertDialog) this.getDialog();
      okButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
      okButton.setOnClickListener(okClickListener);
   }

   private View.OnClickListener okClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View button) {
         try {
            // The keyboard is hidden first, on both the error path and the success path.
            DeviceInfo.hideKeyboard(titleEditor);
            String title = titleEditor.getEditText().trim();
            String caption = captionEditor.getEditText().trim();

            // Both values are trimmed first, so a title of only spaces counts as empty; the
            // caption may be empty and is still passed on.
            if (TextUtils.isEmpty(title)) {
               messageView.setVisibility(View.VISIBLE);
               messageView.setTextColor(getResources().getColor(R.color.error_text_color));
               messageView.setText(R.string.message_album_name_is_empty);
            } else {
               // dismiss runs only after onResult returns; if the callback throws, the dialog
               // stays open and the exception is reported.
               callback.onResult(new AlbumInfo(title, caption));
               dismiss();
            }
         } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
         }
      }
   };

   /**
    * A non-static inner class, so each instance keeps a reference to the dialog that created it;
    * it holds the trimmed title and caption exactly as they were at confirmation.
    */
   public class AlbumInfo {
      private String title;
      private String caption;

      public String getTitle() {
         return title;
      }

      public String getCaption() {
         return caption;
      }

      public AlbumInfo(String title, String caption) {
         this.title = title;
         this.caption = caption;
      }
   }

   private View createContentView() {
      LayoutInflater layoutInflater = getActivity().getLayoutInflater();
      View result = layoutInflater.inflate(R.layout.create_album_dialog, null, false);

      // MATCH_PARENT makes the inflated form fill the dialog's content area.
      result.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

      titleEditor = (LabelEditor) result.findViewById(R.id.create_album_title);
      captionEditor = (LabelEditor) result.findViewById(R.id.create_album_caption);
      messageView = (TextView) result.findViewById(R.id.text_message);

      // initialName is copied into the title field each time the content view is built.
      titleEditor.setEditText(initialName);
      // The message line stays hidden until a confirm with an empty title makes it visible.
      messageView.setVisibility(View.GONE);

      return result;
   }

   @Override
   public void onDestroy() {
      super.onDestroy();

      // Once the fragment is destroyed, it is handed to the watcher returned by
      // appMain.getRefWatcher.
      appMain.getRefWatcher().watch(this);
   }
}
