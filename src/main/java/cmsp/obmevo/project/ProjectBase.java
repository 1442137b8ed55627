/*
 * Holds a timestamp that subclasses set and that callers read through getTimestamp.
 */
package cmsp.obmevo.project;

public abstract class ProjectBase
{
	protected long timestamp;
	public long getTimestamp() { return this.timestamp; }
	
	protected ProjectBase() { }
}
