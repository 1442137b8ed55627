package obmevo.app;

/**
 * Has no body; everything is inherited unchanged.
 */
public final class ImageAppModule extends com.a.a.e.a_2 {}
