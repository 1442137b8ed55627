/*
 * Lets the user set two slider timings in seconds, a delay and a transition time, with seek bars
 * that start from the values in AppSettings and save back to them. show must build the view first,
 * because buildView assigns the seek-bar fields that the OK handler and both label helpers read.
 * OK saves both values and then runs the optional onConfirm action. Cancel saves nothing and runs
 * onCancel if it is set.
 */
package cmsp.obmevo.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.AppSettings;
import cmsp.sdk.util.Action;
import cmsp.sdk.util.AndroidUtils;

public class SliderSettingsDialog {
  //Builder
  private AlertDialog.Builder builder;
  private SeekBar delaySeekBar;
  private SeekBar transitionsSeekBar;


  //Content
  private AlertDialog dialog = null;
  /**
   * Optional. It runs after both settings are written, so it can read the new values from
   * AppSettings.
   */
  private Action onConfirm = null;
  private Action onCancel = null;

  private SliderSettingsDialog(Context context) {
    builder = new AlertDialog.Builder(context);
  }

  public SliderSettingsDialog setOnConfirm(Action onConfirm) {
    this.onConfirm = onConfirm;
    return this;
  }

  public static SliderSettingsDialog create(Context context) {
    return new SliderSettingsDialog(context);
  }

  public void show() {
    View v = buildView();
    builder.setView(v);
    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // The saved values are the bars' current progress, read at the moment OK is pressed.
        int delay = delaySeekBar.getProgress();
        int transitions = transitionsSeekBar.getProgress();

        AppSettings.getInstance().setSliderDelaySecond(delay);
        AppSettings.getInstance().setSliderTransitionsSecond(transitions);
        if (onConfirm != null) {
          onConfirm.run();
        }
        dialog.dismiss();
      }
    });

    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (onCancel != null) {
          onCancel.run();
        }
      }
    });

    dialog = builder.create();
    dialog.show();
  }

  private View buildView() {
    View result = null;
    try {
      LayoutInflater inflater = LayoutInflater.from(builder.getContext());
      result = inflater.inflate(R.layout.setup_slider_dialog, null, false);
      result.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

      final TextView delayLabel = (TextView) result.findViewById(R.id.delay_second_textview);
      final TextView transitionsLabel = (TextView) result.findViewById(R.id.transitions_second_textview);

      delaySeekBar = (SeekBar) result.findViewById(R.id.delay_second_seekbar);
      transitionsSeekBar = (SeekBar) result.findViewById(R.id.transitions_second_seekbar);

      // The bars are seeded before their listeners are attached, so seeding fires no listener; the
      // labels are filled explicitly just below instead.
      int delay = AppSettings.getInstance().getSliderDelaySecond();
      delaySeekBar.setProgress(delay);
      int transitions = AppSettings.getInstance().getSliderTransitionsSecond();
      transitionsSeekBar.setProgress(transitions);

      // Each label is the resource text followed by the progress in parentheses; for example, a
      // delay progress of 5 gives the delay text followed by "(5)".
      delayLabel.setText(delayLabel());
      transitionsLabel.setText(transitionsLabel());

      delaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
          // A move to 0 is pushed back to 1, so 1 is the smallest value a user can leave. The
          // setProgress call fires this listener again with 1, which updates the label, and the
          // outer call then sets the same label text.
          if (progress == 0) {
            seekBar.setProgress(1);
          }
          delayLabel.setText(delayLabel());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
      });

      transitionsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
          // The same snap from 0 to 1 as for the delay bar, applied to the transition time.
          if (progress == 0) {
            seekBar.setProgress(1);
          }
          transitionsLabel.setText(transitionsLabel());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
      });

    } catch (Exception e) {
      ErrorReporter.getInstance().report(e);
    }

    return result;
  }

  /**
   * Reads delaySeekBar, so it works only after buildView has assigned it; the same holds for
   * transitionsLabel and its bar.
   */
  private String delayLabel() {
    return AndroidUtils.getString(R.string.slider_delay_second) + "(" + delaySeekBar.getProgress() + ")";
  }

  private String transitionsLabel() {
    return AndroidUtils.getString(R.string.slider_transitions_second) + "(" + transitionsSeekBar.getProgress() + ")";
  }
}
