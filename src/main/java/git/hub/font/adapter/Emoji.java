/*
 * Serializable record of one emoji entry whose toString returns its name for text display.
 */
package git.hub.font.adapter;

import java.io.Serializable;

public class Emoji implements Serializable {
    public String url;
    public String name;
    public String key;
    public int size;
    public String tUrl;
    
    @Override
    public String toString() {
        return name;
    }
}
