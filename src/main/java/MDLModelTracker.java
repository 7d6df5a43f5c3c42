/**
 * Callbacks from MDLModel. modelReady is called on the loader thread after loading completes.
 */
public interface MDLModelTracker {
  public abstract void modelReady();
  public abstract void showStatus(String newStatus);
  public abstract void debugOut(String newDebug);
}
