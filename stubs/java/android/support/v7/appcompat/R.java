// Stand-in for the support library's AppCompat resource class (android.support.v7.appcompat.R): only the
// DrawerArrowToggle ids that DrawerArrowDrawable reads, pointing at the resources declared in the app's
// res/values (attrs.xml, styles.xml).
package android.support.v7.appcompat;

public final class R {

	public static final class attr {
		public static final int drawerArrowStyle = cmsp.obmevo.ii.R.attr.drawerArrowStyle;
	}

	public static final class style {
		public static final int Base_Widget_AppCompat_DrawerArrowToggle = cmsp.obmevo.ii.R.style.Base_Widget_AppCompat_DrawerArrowToggle;
	}

	public static final class styleable {
		public static final int[] DrawerArrowToggle = cmsp.obmevo.ii.R.styleable.DrawerArrowToggle;
		public static final int DrawerArrowToggle_arrowHeadLength = cmsp.obmevo.ii.R.styleable.DrawerArrowToggle_arrowHeadLength;
		public static final int DrawerArrowToggle_arrowShaftLength = cmsp.obmevo.ii.R.styleable.DrawerArrowToggle_arrowShaftLength;
		public static final int DrawerArrowToggle_barLength = cmsp.obmevo.ii.R.styleable.DrawerArrowToggle_barLength;
		public static final int DrawerArrowToggle_color = cmsp.obmevo.ii.R.styleable.DrawerArrowToggle_color;
		public static final int DrawerArrowToggle_drawableSize = cmsp.obmevo.ii.R.styleable.DrawerArrowToggle_drawableSize;
		public static final int DrawerArrowToggle_gapBetweenBars = cmsp.obmevo.ii.R.styleable.DrawerArrowToggle_gapBetweenBars;
		public static final int DrawerArrowToggle_spinBars = cmsp.obmevo.ii.R.styleable.DrawerArrowToggle_spinBars;
		public static final int DrawerArrowToggle_thickness = cmsp.obmevo.ii.R.styleable.DrawerArrowToggle_thickness;
	}
}
