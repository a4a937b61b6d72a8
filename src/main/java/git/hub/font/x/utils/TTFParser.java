package git.hub.font.x.utils;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the font name from the name table of a TrueType or OpenType (CFF) file. One instance can
 * parse many files; each parse starts afresh.
 */
public class TTFParser {

    private String mFullName;
    private String mFamilyName;

    public void parse(String path) throws IOException {
        mFullName = null;
        mFamilyName = null;
        RandomAccessFile file = new RandomAccessFile(path, "r");
        try {
            // sfnt version: 0x00010000 or "true" for TrueType, "OTTO" for CFF outlines
            int version = file.readInt();
            if (version != 0x00010000 && version != 0x74727565 && version != 0x4F54544F) {
                throw new IOException("Not a TrueType/OpenType file: " + path);
            }
            // After numTables come searchRange, entrySelector and rangeShift, which are the 6
            // bytes skipped.
            int numTables = file.readUnsignedShort();
            file.skipBytes(6);
            for (int i = 0; i < numTables; i++) {
                int tag = file.readInt();
                // Each table record is 16 bytes: tag, checksum (skipped), offset, length
                // (skipped).
                file.skipBytes(4);
                // Masked to read the offset as unsigned 32-bit, so values past 2^31 stay positive.
                long offset = file.readInt() & 0xFFFFFFFFL;
                file.skipBytes(4);
                if (tag == 0x6E616D65) { // "name"
                    readNameTable(file, offset);
                    break;
                }
            }
        } finally {
            file.close();
        }
    }

    private void readNameTable(RandomAccessFile file, long offset) throws IOException {
        file.seek(offset);
        // Header: format (skipped), record count, then the offset of string storage from the table
        // start.
        file.skipBytes(2);
        int count = file.readUnsignedShort();
        long storage = offset + file.readUnsignedShort();
        for (int i = 0; i < count; i++) {
            // Records start 6 bytes into the table and are 12 bytes each, so record 2 is at offset
            // + 30.
            long record = offset + 6 + i * 12;
            file.seek(record);
            int platform = file.readUnsignedShort();
            file.skipBytes(2);
            int language = file.readUnsignedShort();
            int nameId = file.readUnsignedShort();
            int length = file.readUnsignedShort();
            int stringOffset = file.readUnsignedShort();
            // Only name ids 1 and 4 on platforms 0, 1 and 3 are read.
            if ((nameId != 1 && nameId != 4) || platform > 3 || platform == 2) {
                continue;
            }
            // A Windows English name wins over the others; otherwise the first one found is kept.
            boolean preferred = platform == 3 && language == 0x409;
            String current = nameId == 4 ? mFullName : mFamilyName;
            // A later preferred record still replaces an earlier preferred one.
            if (current != null && !preferred) {
                continue;
            }
            byte[] bytes = new byte[length];
            file.seek(storage + stringOffset);
            file.readFully(bytes);
            // Unicode and Windows names are UTF-16BE, Macintosh names are single-byte
            String name = new String(bytes, platform == 1 ? "ISO-8859-1" : "UTF-16BE").trim();
            if (nameId == 4) {
                mFullName = name;
            } else {
                mFamilyName = name;
            }
        }
    }

    /**
     * Gives the full font name (name id 4), else the family name (name id 1), or null when the
     * font has neither.
     */
    public String getFontName() {
        // An empty full name also falls back to the family name.
        return mFullName != null && mFullName.length() > 0 ? mFullName : mFamilyName;
    }
}
