package view;

/**
 * A control placed on the character grid.
 */
public interface AppxControl {
}
