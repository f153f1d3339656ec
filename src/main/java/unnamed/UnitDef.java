/*
 * One unit: its display symbol and base-units-per-unit factor; constructor takes factor first.
 */
package unnamed;

public final class UnitDef {
    public final String symbol;
    public final double factor;

    public UnitDef(double factor, String symbol) {
        this.symbol = symbol;
        this.factor = factor;
    }
}
