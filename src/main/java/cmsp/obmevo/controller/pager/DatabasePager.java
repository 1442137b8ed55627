/*
 * Base for pagers backed by the app database. It adds a loadItems contract on top of PagerBase's
 * sort and position methods.
 */
package cmsp.obmevo.controller.pager;

import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.dao.ObmeVoDatabase;
import cmsp.obmevo.project.ProjectSummary;
import cmsp.sdk.exception.DatabaseException;

import java.util.List;

public abstract class DatabasePager extends PagerBase {
		
		protected ObmeVoDatabase database;
		
		protected DatabasePager() throws DatabaseException {
			// The database is fetched before any subclass constructor body runs. Subclasses can
			// therefore query it in their own constructors.
			database = ErrorReporter.getInstance().getDatabase();
		}
		
		
		public abstract List<ProjectSummary> loadItems(int from, int atMost) throws DatabaseException;
}
