package unnamed;

import java.util.regex.Matcher;

/**
 * A successful regex match; groupValues is built on first use by the caller and kept here.
 */
public final class RegexMatch {
    /**
     * The matcher must still sit on this match when groups are read, because GroupValues reads
     * from it.
     */
    public final Matcher matcher;
    public final CharSequence input;
    /**
     * Null until first built; the only mutable field.
     */
    public GroupValues groupValues;

    public RegexMatch(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
        this.input = input;
    }
}
