/*
 * Copies resource id constants from the R class of cmsp.obmevo.ii into five nested holders grouped
 * by kind: layouts, views, strings, drawables and styleables. Each field keeps the name of the
 * field it copies, so code in cmsp.sdk reaches these values through ResourceIds. The nested
 * classes hold only static final fields and have no methods.
 */
package cmsp.sdk;

import cmsp.obmevo.ii.R;

/**
 * The resource ids that the cmsp.sdk classes read, the same values as the app's R.
 */
public final class ResourceIds {

	/**
	 * Each field copies the R.layout field of the same name. If one of those fields is renamed or
	 * removed, this class no longer compiles until the matching line is changed too.
	 */
	public static final class LayoutIds {
		public static final int contact_us_fragment = R.layout.contact_us_fragment;
		public static final int label_editor_horizontal = R.layout.label_editor_horizontal;
		public static final int label_editor_vertical = R.layout.label_editor_vertical;
		public static final int video_viewer_activity = R.layout.video_viewer_activity;
		public static final int web_viewer_activity = R.layout.web_viewer_activity;
	}

	/**
	 * The names are grouped by prefix: contact_us_fragment_, label_editor_ and web_viewer_.
	 * layout_ads_banner and video_viewer stand alone.
	 */
	public static final class ViewIds {
		public static final int contact_us_fragment_content = R.id.contact_us_fragment_content;
		public static final int contact_us_fragment_mail = R.id.contact_us_fragment_mail;
		public static final int contact_us_fragment_name = R.id.contact_us_fragment_name;
		public static final int contact_us_fragment_ok = R.id.contact_us_fragment_ok;
		public static final int label_editor_editor = R.id.label_editor_editor;
		public static final int label_editor_label = R.id.label_editor_label;
		public static final int label_editor_root = R.id.label_editor_root;
		public static final int layout_ads_banner = R.id.layout_ads_banner;
		public static final int video_viewer = R.id.video_viewer;
		public static final int web_viewer = R.id.web_viewer;
		public static final int web_viewer_btn_back = R.id.web_viewer_btn_back;
		public static final int web_viewer_btn_next = R.id.web_viewer_btn_next;
		public static final int web_viewer_btn_previous = R.id.web_viewer_btn_previous;
		public static final int web_viewer_btn_refresh = R.id.web_viewer_btn_refresh;
		public static final int web_viewer_title = R.id.web_viewer_title;
	}

	/**
	 * The names must match the R.string fields exactly. That is why Progress_Prepared keeps its
	 * capital letters while the others are lower case.
	 */
	public static final class StringIds {
		public static final int Progress_Prepared = R.string.Progress_Prepared;
		public static final int app_server = R.string.app_server;
		public static final int button_open_3g = R.string.button_open_3g;
		public static final int button_open_wifi = R.string.button_open_wifi;
		public static final int confirm_network_disconnected = R.string.confirm_network_disconnected;
		public static final int copy_to_clipboard = R.string.copy_to_clipboard;
		public static final int google_play = R.string.google_play;
		public static final int have_new_version = R.string.have_new_version;
		public static final int message_unknown_exception = R.string.message_unknown_exception;
		public static final int mode_rotation = R.string.mode_rotation;
		public static final int process_completed = R.string.process_completed;
		public static final int processing_waiting = R.string.processing_waiting;
		public static final int samsung_store = R.string.samsung_store;
		public static final int web_page_loading = R.string.web_page_loading;
	}

	/**
	 * The only drawable here shares its name stem with the FrameFlatButton group in StyleableIds.
	 */
	public static final class DrawableIds {
		public static final int frame_flat_button = R.drawable.frame_flat_button;
	}

	/**
	 * Holds two int[] fields, FrameFlatButton and LabelEditor. Each is followed by int fields
	 * named with that array's name plus an underscore. The three LabelEditor_android_ entries keep
	 * that prefix as it appears in R.
	 */
	public static final class StyleableIds {
		/**
		 * Java assigns the array reference, not a copy, so this field and
		 * R.styleable.FrameFlatButton are the same array object. Writing into its elements would
		 * change both.
		 */
		public static final int[] FrameFlatButton = R.styleable.FrameFlatButton;
		public static final int FrameFlatButton_FrameBackground = R.styleable.FrameFlatButton_FrameBackground;
		public static final int FrameFlatButton_FrameLineColor = R.styleable.FrameFlatButton_FrameLineColor;
		public static final int FrameFlatButton_FrameLineWidth = R.styleable.FrameFlatButton_FrameLineWidth;
		/**
		 * LabelEditor is also a shared reference, and the thirteen LabelEditor_ int fields below
		 * it copy their values the same way.
		 */
		public static final int[] LabelEditor = R.styleable.LabelEditor;
		public static final int LabelEditor_EditBoxWeight = R.styleable.LabelEditor_EditBoxWeight;
		public static final int LabelEditor_EditForeColor = R.styleable.LabelEditor_EditForeColor;
		public static final int LabelEditor_FocusCursor = R.styleable.LabelEditor_FocusCursor;
		public static final int LabelEditor_LabelForeColor = R.styleable.LabelEditor_LabelForeColor;
		public static final int LabelEditor_LabelText = R.styleable.LabelEditor_LabelText;
		public static final int LabelEditor_LabelWeight = R.styleable.LabelEditor_LabelWeight;
		public static final int LabelEditor_LayoutMode = R.styleable.LabelEditor_LayoutMode;
		public static final int LabelEditor_MaxLength = R.styleable.LabelEditor_MaxLength;
		public static final int LabelEditor_PanelBackground = R.styleable.LabelEditor_PanelBackground;
		public static final int LabelEditor_android_hint = R.styleable.LabelEditor_android_hint;
		public static final int LabelEditor_android_imeOptions = R.styleable.LabelEditor_android_imeOptions;
		public static final int LabelEditor_android_inputType = R.styleable.LabelEditor_android_inputType;
	}
}
