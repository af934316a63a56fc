package app.engine;

/**
 * Android layout id constants; res/values/public.xml keeps the packaged layouts at these values.
 */
public final class LayoutIds {
	/**
	 * Must equal the id public.xml assigns, or this constant names another layout or none.
	 */
	public static final int common_pop_pause = 0x7f0a0000;
}
