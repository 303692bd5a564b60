package events;

/**
 * Posted sticky when the user's categories were edited, so the home screen reloads them.
 */
public class CategoriesChangedEvent {
}
