/*
 * Accepts a file only when its name contains the '%'-separated tokens of a pattern in order and
 * its modification time falls within an inclusive range. The pattern and range are read once from
 * a parameter map at construction.
 */
package com.lannerex.waikiki.filesystem;

import com.lannerex.api.fs.AxFile;
import com.lannerex.api.fs.AxFileFilter;

import java.util.Map;

public final class FileNameTimeFilter implements AxFileFilter {
    private final String namePattern;
    private final long startModified;
    private final long endModified;

    /**
     * A missing or non-String "name" turns off the name check. A bound that is not a positive Long
     * falls back to 0 for the start, or to the construction time for the end.
     */
    public FileNameTimeFilter(Map params) {
        String name = null;
        Object nameObj = params.get("name");
        if (nameObj instanceof String) {
            name = (String) nameObj;
        }
        this.namePattern = name;
        long start = 0;
        Object startModifiedObj = params.get("startModified");
        if (startModifiedObj instanceof Long && ((Long) startModifiedObj).longValue() > 0) {
            start = ((Long) startModifiedObj).longValue();
        }
        this.startModified = start;
        long end = System.currentTimeMillis();
        Object endModifiedObj = params.get("endModified");
        if (endModifiedObj instanceof Long && ((Long) endModifiedObj).longValue() > 0) {
            end = ((Long) endModifiedObj).longValue();
        }
        this.endModified = end;
    }

    @Override
    public final boolean acceptFile(AxFile file) {
        boolean matchName = true;
        String name = file.getName();
        // '%' acts as a wildcard: every token must appear in the name in order
        if (this.namePattern != null) {
            for (String token : this.namePattern.split("%")) {
                int idx = name.indexOf(token);
                if (idx == -1) {
                    matchName = false;
                    break;
                }
                // Cutting past the match makes the next token match only later in the name:
                // pattern "a%c" accepts "abc" ("a" at 0, rest "bc" holds "c") but rejects "cba"
                // ("a" at 2, rest "" lacks "c").
                name = name.substring(token.length() + idx);
            }
        }
        if (!matchName) {
            return false;
        }
        long modified = file.getModified();
        // Both bounds are inclusive.
        if (!(this.startModified <= modified && this.endModified >= modified)) {
            return false;
        }
        return true;
    }
}
