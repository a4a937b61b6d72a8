package git.hub.font.installer;

/**
 * One line of "ls -l": permissions, owner, group, size (absent on some lines), date and name.
 */
public class FileInfo {
    String permissions;
    String owner;
    String group;
    /**
     * Kept as the text ls printed; null on lines without a size.
     */
    String size;
    String date;
    String fileName;

    /**
     * For lines with no size column; size stays null.
     */
    public FileInfo(String permissions, String owner, String group, String date, String fileName) {
        this(permissions, owner, group, null, date, fileName);
    }

    public FileInfo(String permissions, String owner, String group, String size, String date, String fileName) {
        this.permissions = permissions;
        this.owner = owner;
        this.group = group;
        this.size = size;
        this.date = date;
        this.fileName = fileName;
    }
}
