/*
 * Describes a parameterless sketch filter for the image format editor. SketchFormat gives the
 * editor its display name and adds no parameter controls, while the nested SketchFormatSpec
 * carries the state. That state builds a Glide sketch transformation for previews, and its key
 * doubles as the name used to recognise a spec string.
 */
package cmsp.obmevo.controller.filter;

import android.graphics.Bitmap;
import android.widget.LinearLayout;

import obmevo.app.FormatEditor;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.ProjectFolder;
import cmsp.sdk.widget.ViewDragLayout;

import com.bumptech.glide.load.Transformation;

import jp.wasabeef.glide.transformations.gpu.SketchFilterTransformation;

public class SketchFormat extends FormatEditor {
	
	@Override
	protected int getNameResId() {
		return R.string.edit_image_format_sketch;
	}
	
	@Override
	protected void populateParams(LinearLayout parent) {}
	
	public SketchFormat(EditState sourceSpec, ViewDragLayout root, ProjectFolder imageProject) {
		super(sourceSpec, root, imageProject);
	}
	
	/**
	 * This is a substring test rather than an equality test, so it matches any string that
	 * contains the key, including the one getName returns.
	 */
	public static boolean isSketchFormat(String spec) {
		return spec.contains("SketchFormat");
	}
	
	public static boolean isSketchSpec(EditState source) {
		return source instanceof SketchFormatSpec;
	}
	
	public static SketchFormatSpec createSpec() {
		return new SketchFormatSpec();
	}
	
	/**
	 * This spec has no fields, so copy and clone always return an equivalent new instance.
	 */
	public static class SketchFormatSpec implements EditState {
		public String getKey() {
			return "SketchFormat";
		}
		public String getName() {
			return getKey();
		}
		public Transformation<Bitmap> getPreview() {
			return new SketchFilterTransformation();
		}
		public EditState copy() {
			return new SketchFormatSpec();
		}
		/**
		 * This does nothing, because there is no state to take over from the other spec.
		 */
		public void applyState(EditState otherSpec) {}
		public Object clone() {
			return copy();
		}
	}
}
