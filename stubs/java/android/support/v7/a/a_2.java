// Stand-in for the support library's AppCompat resource class (R) under its shrunk name
// android.support.v7.a.a_2: only the DrawerArrowToggle ids that android/support/v7/d/a/b_2.java
// reads, pointing at the resources declared in the app's res/values (attrs.xml, styles.xml).
package android.support.v7.a;

import cmsp.obmevo.ii.R;

public final class a_2 {

	/** attr */
	public static final class a_3 {
		public static final int drawerArrowStyle = R.attr.drawerArrowStyle;
	}

	/** style */
	public static final class i {
		public static final int Base_Widget_AppCompat_DrawerArrowToggle = R.style.Base_Widget_AppCompat_DrawerArrowToggle;
	}

	/** styleable */
	public static final class j {
		public static final int[] DrawerArrowToggle = R.styleable.DrawerArrowToggle;
		public static final int DrawerArrowToggle_arrowHeadLength = R.styleable.DrawerArrowToggle_arrowHeadLength;
		public static final int DrawerArrowToggle_arrowShaftLength = R.styleable.DrawerArrowToggle_arrowShaftLength;
		public static final int DrawerArrowToggle_barLength = R.styleable.DrawerArrowToggle_barLength;
		public static final int DrawerArrowToggle_color = R.styleable.DrawerArrowToggle_color;
		public static final int DrawerArrowToggle_drawableSize = R.styleable.DrawerArrowToggle_drawableSize;
		public static final int DrawerArrowToggle_gapBetweenBars = R.styleable.DrawerArrowToggle_gapBetweenBars;
		public static final int DrawerArrowToggle_spinBars = R.styleable.DrawerArrowToggle_spinBars;
		public static final int DrawerArrowToggle_thickness = R.styleable.DrawerArrowToggle_thickness;
	}
}
