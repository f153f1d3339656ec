package unnamed;

/**
 * Common base of the number parsing helpers; it has no members.
 */
public abstract class NumberBase {
}
