/*
 * Describes a toon filter with two integer settings: line weight and colour levels. populateParams
 * adds one seek row for each setting. Each row writes the slider value straight into the current
 * ToonFormatSpec and then passes that spec to resultListener, if one is set. The spec flattens to
 * "ToonFormat:w,c" through getName, and parseSpec reads that form back. getPreview scales the
 * stored integers into the floats that the Glide toon transformation takes.
 */
package cmsp.obmevo.controller.filter;

import android.graphics.Bitmap;
import android.widget.LinearLayout;

import obmevo.app.FormatEditor;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.ProjectFolder;
import cmsp.sdk.util.Callback;
import cmsp.sdk.widget.ViewDragLayout;

import com.bumptech.glide.load.Transformation;

import jp.wasabeef.glide.transformations.gpu.ToonFilterTransformation;

public class ToonFormat extends FormatEditor {
	
	@Override
	protected int getNameResId() {
		return R.string.edit_image_format_toon;
	}
	
	@Override
	protected void populateParams(LinearLayout parent) {
		// The cast assumes the editor was built with a ToonFormatSpec. Any other EditState throws
		// ClassCastException here.
		final ToonFormatSpec spec = (ToonFormatSpec) super.getFormat();
		
		// The line-weight slider runs from 1 to 10. getPreview later divides the value by 10.
		parent.addView(super.createSeekRow(
				1, 10, spec.lineWeight, new Callback<Integer>() {
					@Override
					public void onResult(Integer result) {
						spec.lineWeight = result;
						if (resultListener != null) {
							resultListener.onResult(spec);
						}
					}
				}));
		
		// The colour-levels slider runs from 1 to 100 and is passed to the filter unscaled.
		parent.addView(super.createSeekRow(
				1, 100, spec.colorLevels, new Callback<Integer>() {
					@Override
					public void onResult(Integer result) {
						spec.colorLevels = result;
						if (resultListener != null) {
							resultListener.onResult(spec);
						}
					}
				}));
	}
	
	public ToonFormat(EditState sourceSpec, ViewDragLayout root, ProjectFolder imageProject) {
		super(sourceSpec, root, imageProject);
	}
	
	public static boolean isToonFormat(String spec) {
		return spec.contains("ToonFormat");
	}
	
	public static boolean isToonSpec(EditState source) {
		return source instanceof ToonFormatSpec;
	}
	
	/**
	 * Reverses getName. For "ToonFormat:2,10", the text after the colon is "2,10", which splits
	 * into lineWeight 2 and colorLevels 10. With no colon, indexOf returns -1 and the whole string
	 * is split. A missing part throws ArrayIndexOutOfBoundsException, and a non-integer part
	 * throws NumberFormatException.
	 */
	public static ToonFormatSpec parseSpec(String flattenedState) {
		int d = flattenedState.indexOf(":");
		String key = flattenedState.substring(d + 1);
		String[] parts = key.split(",");
		int lineWeight = Integer.parseInt(parts[0]);
		int colorLevels = Integer.parseInt(parts[1]);
		return new ToonFormatSpec(lineWeight, colorLevels);
	}
	
	public static class ToonFormatSpec implements EditState {
		private int lineWeight = 2;
		private int colorLevels = 10;
		
		public ToonFormatSpec(int lineWeight, int colorLevels) {
			this.lineWeight = lineWeight;
			this.colorLevels = colorLevels;
		}
		
		public String getKey() {
			return "ToonFormat";
		}
		public String getName() {
			return getKey() + ":" + lineWeight + "," + colorLevels;
		}
		public Transformation<Bitmap> getPreview() {
			// For example, lineWeight 2 gives a threshold of 0.2f and colorLevels 10 gives 10.0f.
			return new ToonFilterTransformation(lineWeight/10.0f, colorLevels/1f);
		}
		public EditState copy() {
			return new ToonFormatSpec(lineWeight, colorLevels);
		}
		/**
		 * Copies both settings from another spec in place. A spec of a different type throws
		 * ClassCastException.
		 */
		public void applyState(EditState otherSpec) {
			ToonFormatSpec other = (ToonFormatSpec) otherSpec;
			lineWeight = other.lineWeight;
			colorLevels = other.colorLevels;
		}
		public Object clone() {
			return copy();
		}
	}
}
