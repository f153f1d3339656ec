package unnamed;

/**
 * The groups of a match as a list: index 0 is the whole match, and a group that did not take part
 * reads as "".
 */
public final class GroupValues extends ReadOnlyList {
    public final RegexMatch match;

    public GroupValues(RegexMatch match) {
        this.match = match;
    }

    @Override
    public int getSize() {
        // groupCount leaves out group 0, hence the + 1. A pattern with two groups gives size 3.
        return this.match.matcher.groupCount() + 1;
    }

    @Override
    public Object get(int index) {
        // Matcher.group throws for an index outside 0..groupCount.
        String group = this.match.matcher.group(index);
        return group != null ? group : "";
    }
}
