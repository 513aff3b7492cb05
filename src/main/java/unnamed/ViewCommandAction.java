package unnamed;

public abstract class ViewCommandAction {
  public final int priority;

  public final int order;

  /**
   * Stores priority and order exactly as given; neither is range-checked.
   */
  public ViewCommandAction(int priority, int order) {
    this.priority = priority;
    this.order = order;
  }

  /**
   * Apply command action to the database
   *
   * @param database database to execute action on
   */
  public abstract void execute(SqliteDatabase database);
}
