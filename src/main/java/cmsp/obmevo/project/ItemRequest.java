package cmsp.obmevo.project;

public class ItemRequest
    extends
    ProjectBase {

  private ProjectFolder source;

  public ProjectFolder getSource() {
    return source;
  }

  public ItemRequest(ProjectFolder src, long time) {
    timestamp = time;
    source = src;
  }

  /**
   * Reads the source folder's metadata on every call.
   */
  public String getName() {
    return source.readMetadata().getObjectId();
  }
}
