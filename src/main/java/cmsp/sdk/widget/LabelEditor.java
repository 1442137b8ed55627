/*
 * A LinearLayout that inflates a label and an EditText into itself, using a vertical or horizontal
 * layout chosen by layoutMode. Styled attributes then set colours, text, length limit, weights,
 * cursor mode, hint, IME options and input type. A focus listener places the cursor according to
 * focusCursorMode, and an editor-action listener runs the action handler. That handler is kept
 * twice: savedActionHandler survives detaching, while actionHandler is cleared on detach and
 * restored on attach.
 */
package cmsp.sdk.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import cmsp.sdk.ResourceIds.LayoutIds;
import cmsp.sdk.ResourceIds.StyleableIds;
import cmsp.sdk.ResourceIds.ViewIds;
import cmsp.sdk.util.Action;

public class LabelEditor extends LinearLayout
{
   private TextView titleLabel;
   private EditText editor;
   private Action  actionHandler = null;  // IME operation handler
   /**
    * Holds the handler while detached so onAttachedToWindow can put it back into actionHandler.
    */
   private Action  savedActionHandler = null;  // restored on attach

   /**
    * A LayoutMode attribute, when present, overrides both this default and the constructor
    * argument.
    */
   private int layoutMode = ONE_FIX_TWO_EXPAND;
   private int focusCursorMode = CURSOR_IN_TAIL;

   /**
    * Only mode 1 selects the vertical layout, and any other value inflates the horizontal one. The
    * weight setters act only in mode 0.
    */
   private static final int TWO_FIX_ONE_EXPAND = 0;
   private static final int ONE_FIX_TWO_EXPAND = 1;

   /**
    * FocusCursor values; anything other than 0, 1 or 2 puts the cursor at the head.
    */
   private static final int CURSOR_IN_HEAD = 0;
   private static final int CURSOR_IN_TAIL = 1;
   private static final int ALL_SELECTED   = 2;
   public LabelEditor(Context context)
   {
      super(context);
      layoutMode = ONE_FIX_TWO_EXPAND;
      initFromAttributes(context, null);
   }

   /**
    * The given mode is used unless the theme supplies a LayoutMode value.
    */
   public LabelEditor(Context context, int layoutMode)
   {
      super(context);
      this.layoutMode = layoutMode;
      initFromAttributes(context, null);
   }

   public LabelEditor(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      layoutMode = ONE_FIX_TWO_EXPAND;
      initFromAttributes(context, attrs);
   }

   /**
    *  Set the handler invoked on editor actions
    * @param action
    */
   public void setActionHandler(Action action)
   {
      // Storing both fields keeps the handler across a detach and reattach.
      actionHandler = action;
      savedActionHandler = action;
   }

   /* String resource type */
   public void setLabelText(int resId)
   {
      titleLabel.setText(resId);
   }

   public void setLabelText(String str)
   {
      titleLabel.setText(str);
   }

   /* Label editor also support weight */
   public void setLabelWeight(int weight)
   {
      // Setting width to 0 lets the weight share out the row width. Weights from attributes apply
      // only in horizontal mode.
      if(layoutMode == TWO_FIX_ONE_EXPAND)
      {
         LinearLayout.LayoutParams param = (LayoutParams) titleLabel.getLayoutParams();
         param.weight = weight;
         param.width = 0;
         titleLabel.setLayoutParams(param);
      }
   }

   /* Retrive the editor text */
   public String getEditText()
   {
      // The text is trimmed, so "  abc " returns "abc", while setEditText stores text exactly as
      // given.
      return  editor.getText().toString().trim();
   }

   public void setEditText(String text)
   {
      editor.setText(text);
   }

   /* We can setup the hinted text*/
   public void setWatermark(int resId)
   {
      editor.setHint(resId);
   }

   /* Layout setup for content */
   public void setEditContentGravity(int gravity)
   {
      editor.setGravity(gravity);
   }

   public void setMaxLength(int maxLength)
   {
      // Replaces every existing filter with a single length limit; with 5, a sixth character is
      // rejected.
      editor.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(maxLength)});
   }

   public void setEditBoxWeight(int weight)
   {
      if (layoutMode == TWO_FIX_ONE_EXPAND)
      {
         LinearLayout.LayoutParams params = (LayoutParams) editor.getLayoutParams();
         params.weight = weight;
         params.width = 0;
         editor.setLayoutParams(params);
      }
   }

   public void setImeOptions(int options)
   {
      editor.setImeOptions(options);
   }

   public void setInputType(int type)
   {
      editor.setInputType(type);
   }

   public void setFocusCursor(int mode)
   {
      // Only stored here; the mode takes effect the next time the editor gains focus.
      focusCursorMode = mode;
   }

   private void initFromAttributes(Context context, AttributeSet attrs)
   {
      Resources.Theme theme = context.getTheme();
      // With null attrs, only theme values can fill the array.
      TypedArray array = theme.obtainStyledAttributes(attrs, StyleableIds.LabelEditor, 0, 0);

      if(array.hasValue(StyleableIds.LabelEditor_LayoutMode))
         layoutMode = array.getInt(StyleableIds.LabelEditor_LayoutMode, layoutMode);
      int resId = layoutMode == ONE_FIX_TWO_EXPAND ? LayoutIds.label_editor_vertical : LayoutIds.label_editor_horizontal;
      LayoutInflater inflater = LayoutInflater.from(context);
      // Inflating with this as the root attaches the layout and returns this view, so the cast
      // holds and the lookup below searches the new children.
      LinearLayout parent = (LinearLayout)inflater.inflate(resId, this);
      LinearLayout layout = (LinearLayout)parent.findViewById(ViewIds.label_editor_root);
      // Retrieve the references
      titleLabel = (TextView)layout.findViewById(ViewIds.label_editor_label);
      editor = (EditText)layout.findViewById(ViewIds.label_editor_editor);
      // Setup color for label text
      if(array.hasValue(StyleableIds.LabelEditor_LabelForeColor))
      {
         // The RED default is never used, because hasValue is checked first.
         int color = array.getColor(StyleableIds.LabelEditor_LabelForeColor, Color.RED);
         titleLabel.setTextColor(color);
      }
      // Setup color for editor text
      if(array.hasValue(StyleableIds.LabelEditor_EditForeColor))
      {
         int color = array.getColor(StyleableIds.LabelEditor_EditForeColor, Color.RED);
         editor.setTextColor(color);
      }
      // Setup back ground color for the panel
      if(array.hasValue(StyleableIds.LabelEditor_PanelBackground))
         layout.setBackgroundColor(array.getColor(StyleableIds.LabelEditor_PanelBackground, Color.RED));
      // Setup the label text for label
      if(array.hasValue(StyleableIds.LabelEditor_LabelText))
      {
         String label = array.getString(StyleableIds.LabelEditor_LabelText);
         titleLabel.setText(label);
      }
      // Setup the max length for the editor
      if(array.hasValue(StyleableIds.LabelEditor_MaxLength))
      {
         int maxLength = array.getInt(StyleableIds.LabelEditor_MaxLength, 10);
         editor.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(maxLength)});
      }
      // Setup the layout weight
      if(array.hasValue(StyleableIds.LabelEditor_LabelWeight))
         setLabelWeight(array.getInt(StyleableIds.LabelEditor_LabelWeight, 0));
      // The weight setters run after inflation, so the label and editor already have layout params
      // to change.
      if(array.hasValue(StyleableIds.LabelEditor_EditBoxWeight))
         setEditBoxWeight(array.getInt(StyleableIds.LabelEditor_EditBoxWeight, 0));
      if (array.hasValue(StyleableIds.LabelEditor_FocusCursor))
         setFocusCursor(array.getInt(StyleableIds.LabelEditor_FocusCursor, CURSOR_IN_TAIL));

      // Setup the hint for the editor
      if(array.hasValue(StyleableIds.LabelEditor_android_hint))
      {
         String hintText = array.getString(StyleableIds.LabelEditor_android_hint);
         editor.setHint(hintText);
      }
      /* Properties for the IME life cycle */
      if(array.hasValue(StyleableIds.LabelEditor_android_imeOptions))
         setImeOptions(array.getInt(StyleableIds.LabelEditor_android_imeOptions, 0));
      // Falls back to plain text only if the value cannot be read.
      if(array.hasValue(StyleableIds.LabelEditor_android_inputType))
         setInputType(array.getInt(StyleableIds.LabelEditor_android_inputType, InputType.TYPE_CLASS_TEXT));

      // Dispose the helper resource
      array.recycle();

      // Add focus change handler
      editor.setOnFocusChangeListener(new OnFocusChangeListener() {

         @Override
         public void onFocusChange(View view, boolean focus)
         {
            // Place the cursor according to the focus cursor mode
            if(focus)
            {
               // For text "hello", tail mode puts the cursor at 5, and ALL_SELECTED selects
               // characters 0 to 5.
               switch(focusCursorMode)
               {
               case CURSOR_IN_HEAD:
                  editor.setSelection(0);
                  break;
               case CURSOR_IN_TAIL:
                  editor.setSelection(editor.getText().toString().length());
                  break;
               case ALL_SELECTED:
                  editor.setSelection(0, editor.getText().toString().length());
                  break;
               default:
                  editor.setSelection(0);
               }
            }
         }
      });

      // Add the listener for the IME actions
      editor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
         @Override
         public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
         {
            // Consuming the action only when a handler exists leaves the default IME behaviour in
            // place otherwise, and also while detached.
            boolean handled = false;
            if(actionHandler != null)
            {
               actionHandler.run();
               handled = true;
            }
            return handled;
         }
      });
   }

   @Override
   protected void onAttachedToWindow()
   {
      super.onAttachedToWindow();
      // Restores the handler cleared by onDetachedFromWindow.
      actionHandler = savedActionHandler;
   }

   @Override
   protected void onDetachedFromWindow()
   {
      // Only the action handler is dropped, and onAttachedToWindow sets it again; the text,
      // listeners and cursor mode are kept for a later attach.
      actionHandler = null;
      super.onDetachedFromWindow();
   }
}
