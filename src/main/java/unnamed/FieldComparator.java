/*
 * Orders objects by one field chosen by key: 0 uses TimedLabel.timeMillis, 1 uses
 * EpochOffset.epochMillis, and any other key uses SkyObject.magnitude. Both arguments must be of
 * the type matching the key, or the cast throws ClassCastException.
 */
package unnamed;

public final class FieldComparator implements java.util.Comparator {
    public final int key;

    public FieldComparator(int key) {
        this.key = key;
    }

    @Override
    public final int compare(Object first, Object second) {
        int result = 0;
        Object firstField;
        Object secondField;
        switch(this.key) {
            case 0:
                firstField = ((TimedLabel) first).timeMillis;
                secondField = ((TimedLabel) second).timeMillis;
                // When both references are the same object the result stays 0; otherwise the
                // field's own compareTo decides.
                if (firstField != secondField) {
                    result = ((Comparable) firstField).compareTo(secondField);
                }
                break;
            case 1:
                firstField = ((EpochOffset) first).epochMillis;
                secondField = ((EpochOffset) second).epochMillis;
                if (firstField != secondField) {
                    result = ((Comparable) firstField).compareTo(secondField);
                }
                break;
            default:
                firstField = ((SkyObject) first).magnitude;
                secondField = ((SkyObject) second).magnitude;
                if (firstField != secondField) {
                    result = ((Comparable) firstField).compareTo(secondField);
                }
        }
        return result;
    }
}
