/*
 * Builds a WHERE clause for the font table by adding column conditions through the inherited
 * addEquals and addLike helpers.
 */
package git.hub.font.provider.font;

import git.hub.font.provider.base.AbstractSelection;

public class FontSelection extends AbstractSelection<FontSelection> {

    /**
     * The primitive ids are boxed by toObjectArray before they go to addEquals.
     */
    public FontSelection fid(long... value) {
        addEquals("fid", toObjectArray(value));
        return this;
    }

    public FontSelection nameLike(String... value) {
        addLike("name", value);
        return this;
    }

    public FontSelection locale(String... value) {
        addEquals("locale", value);
        return this;
    }

    public FontSelection localeLike(String... value) {
        addLike("locale", value);
        return this;
    }

}
