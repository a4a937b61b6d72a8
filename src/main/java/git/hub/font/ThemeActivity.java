/*
 * Lets theme helpers read and store a chosen theme id, apply a theme resource and recreate the
 * activity.
 */
package git.hub.font;

public interface ThemeActivity {

	public int getMyTheme();

	public void setMyTheme(int theme);

	public void setTheme(int resid);

	public void recreate();
}
