/*
 * Immutable pair of an id string and a label string with value equality: two pairs are equal when
 * both strings match, and the hash mixes them as 31 × id hash + label hash.
 */
package unnamed;

public final class IdLabelPair {
    public final String modelId;
    public final String modelLabel;

    public IdLabelPair(String id, String label) {
        this.modelId = id;
        this.modelLabel = label;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (other instanceof IdLabelPair) {
            IdLabelPair o = (IdLabelPair) other;
            return this.modelId.equals(o.modelId) && this.modelLabel.equals(o.modelLabel);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return (this.modelId.hashCode() * 31) + this.modelLabel.hashCode();
    }

    @Override
    public final String toString() {
        return "WxModel(id=" + this.modelId + ", label=" + this.modelLabel + ')';
    }
}
