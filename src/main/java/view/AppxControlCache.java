package view;

/**
 * A control whose options can be copied from a cached one.
 */
public interface AppxControlCache {
}
