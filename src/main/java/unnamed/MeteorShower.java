package unnamed;

/**
 * One yearly meteor shower: name (string resource id), peak date, the number of days either side
 * of the peak it counts as active, zenithal hourly rate and radiant constellation.
 */
public final class MeteorShower {
    public final int nameRes;
    /**
     * month runs from 1 to 12, and day is the day of that month.
     */
    public final int month;
    public final int day;
    /**
     * Example: the Perseids, peaking 12 August with window 2, count as active from 10 to 14
     * August.
     */
    public final int windowDays;
    public final int rate;
    public final String radiant;

    public MeteorShower(int nameRes, int month, int day, int windowDays, int rate, String radiant) {
        this.nameRes = nameRes;
        this.month = month;
        this.day = day;
        this.windowDays = windowDays;
        this.rate = rate;
        this.radiant = radiant;
    }
}
