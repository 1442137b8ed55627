package cmsp.obmevo.project;

public class ProjectItem
    extends
    ProjectBase {

  private ProjectFolder source;

  public ProjectFolder getSource() {
    return source;
  }

  public ProjectItem(ProjectFolder src, long time) {
    timestamp = time;
    source = src;
  }

  /**
   * Reads the source folder's metadata on every call. Null when it is missing or unreadable.
   */
  public String getName() {
    ProjectMeta meta = source.readMetadata();
    return meta == null ? null : meta.getObjectId();
  }
}
