/*
 * Holds a font's path and name as two public mutable fields.
 */
package git.hub.font.adapter;

public class Ttf {

    public String path;
    public String name;

    public Ttf(String path, String name) {
        this.path = path;
        this.name = name;
    }

}
