/*
 * Static unit tables: a temperature unit list and five categories (length, volume, mass, speed,
 * area), each an IndexedList pairing a string resource with its UnitDef entries. A factor counts
 * base units per unit, so multiplying by the source factor and dividing by the target factor
 * converts within one category: 3 ft → 3 × 0.3048 / 1.0 = 0.9144 m, and 36 km/h × 0.277777778 ≈ 10
 * m/s.
 */
package unnamed;

import ee.cylefen.celaje.R;

import java.util.List;

public abstract class UnitCatalog {
    /**
     * Temperature scales differ by an offset as well as a scale, so they carry no factors and sit
     * outside UNIT_CATEGORIES.
     */
    public static final List TEMPERATURE_UNITS = ListUtils.listOf(new String[]{"°C", "°F", "K"});
    // Conversion factors are relative to each category's base unit (m, L, kg, m/s, m²).
    public static final List<IndexedList> UNIT_CATEGORIES = ListUtils.listOf(new IndexedList[]{
        new IndexedList(R.string.cat_length, ListUtils.listOf(new UnitDef[]{
            new UnitDef(0.001, "mm"), new UnitDef(0.01, "cm"),
            new UnitDef(1.0, "m"), new UnitDef(1000.0, "km"),
            new UnitDef(0.0254, "in"), new UnitDef(0.3048, "ft"),
            new UnitDef(0.9144, "yd"), new UnitDef(1609.344, "mi"),
            new UnitDef(1852.0, "nmi")
        })),
        new IndexedList(R.string.cat_volume, ListUtils.listOf(new UnitDef[]{
            new UnitDef(0.001, "ml"), new UnitDef(1.0, "L"),
            new UnitDef(1000.0, "m³"), new UnitDef(0.00492892159, "tsp"),
            new UnitDef(0.0147867648, "tbsp"), new UnitDef(0.0295735296, "fl oz"),
            new UnitDef(0.2365882365, "cup"), new UnitDef(0.473176473, "pt"),
            new UnitDef(0.946352946, "qt"), new UnitDef(3.785411784, "gal US"),
            new UnitDef(4.54609, "gal UK")
        })),
        new IndexedList(R.string.cat_mass, ListUtils.listOf(new UnitDef[]{
            new UnitDef(0.001, "g"), new UnitDef(1.0, "kg"),
            new UnitDef(1000.0, "t"), new UnitDef(0.028349523125, "oz"),
            new UnitDef(0.45359237, "lb"), new UnitDef(6.35029318, "st")
        })),
        new IndexedList(R.string.cat_speed, ListUtils.listOf(new UnitDef[]{
            new UnitDef(1.0, "m/s"), new UnitDef(0.277777778, "km/h"),
            new UnitDef(0.44704, "mph"), new UnitDef(0.514444444, "kn"),
            new UnitDef(0.3048, "ft/s")
        })),
        new IndexedList(R.string.cat_area, ListUtils.listOf(new UnitDef[]{
            new UnitDef(0.0001, "cm²"), new UnitDef(1.0, "m²"),
            new UnitDef(10000.0, "ha"), new UnitDef(1000000.0, "km²"),
            new UnitDef(0.09290304, "ft²"), new UnitDef(0.83612736, "yd²"),
            new UnitDef(4046.8564224, "ac")
        }))
    });
}
