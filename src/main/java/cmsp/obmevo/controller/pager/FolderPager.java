/*
 * Pages over project folders on disk, not database rows. Every method calls
 * ProjectStore.listProjects again, so the count, the position and the loaded pages each reflect
 * the folder list at the moment of that call. Sort preferences come from the edit-photo sort
 * setting.
 */
package cmsp.obmevo.controller.pager;

import cmsp.obmevo.project.AppSettings;
import cmsp.obmevo.project.ProjectItem;
import cmsp.obmevo.project.ProjectFolder;
import cmsp.obmevo.project.ProjectStore;
import cmsp.obmevo.project.SortPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderPager extends PagerBase {
		
		@Override
		public SortPreferences currentItem() {
			SortPreferences sort = AppSettings.getInstance().getEditPhotoSort();
			return sort;
		}
		
		@Override
		public int getPosition() {
			// Matches the last selected id against each project's folder name, not its full path.
			String active = currentItem().getLastSelectedId();
			List<String> allFiles = ProjectStore.listProjects();
			for (int i = 0; i < allFiles.size(); i++) {
				String openPath = allFiles.get(i);
				File projectFolder = new File(openPath);
				String pathEnd = projectFolder.getName();
				if (pathEnd.equals(active)) {
					return i;
				}
			}
			// When no folder matches, the pager starts at the first item.
			return 0;
		}
		
		@Override
		public int getCount() {
			List<String> allFiles = ProjectStore.listProjects();
			return allFiles.size();
		}
		
		
		public List<ProjectItem> loadItems(int from, int atMost) {
			List<String> allFiles = ProjectStore.listProjects();
			
			List<ProjectItem> loaded = new ArrayList<ProjectItem>();
			// Stops at atMost entries or at the end of the list, whichever comes first.
			for (int i = from; i < allFiles.size() && i < from + atMost; i++) {
				String openPath = allFiles.get(i);
				ProjectFolder project = new ProjectFolder(openPath);
				// Invalid folders are skipped, so a page can hold fewer than atMost items, while
				// getCount still includes them.
				if (project.isValid()) {
					File metadatafile = new File(project.getMetadataPath());
					// lastModified is in milliseconds and is divided down to whole seconds. For
					// example, 1500 ms becomes 1.
					ProjectItem summary = new ProjectItem(project, metadatafile.lastModified() / 1000);
					loaded.add(summary);
				}
			}
			return loaded;
		}
}
