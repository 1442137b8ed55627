package cmsp.obmevo.dao;

import static org.junit.Assert.assertEquals;

import cmsp.obmevo.ii.R;
import cmsp.sdk.util.AndroidUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ObmeVoDatabaseTest {
	private ObmeVoDatabase db;

	@Before
	public void open() throws Exception {
		AndroidUtils.setAppContext(RuntimeEnvironment.getApplication());
		db = new ObmeVoDatabase("100000000000000");
	}

	@Test
	public void taskRecordIsFoundByItsCodeWithItsPaging() {
		// As the sync stores a page to continue from: offset, edge limit, task code.
		db.taskDao().insert(50, 25, R.integer.GET_MY_PHOTOS);

		Task task = db.taskDao().findByTaskCode(R.integer.GET_MY_PHOTOS);
		assertEquals(50, task.getOffset());
		assertEquals(25, task.getEdgeLimit());
		assertEquals(1, db.taskDao().findAllByTaskCode(R.integer.GET_MY_PHOTOS).size());
	}

	@Test
	public void userTheGraphDidNotReturnIsNoLongerPending() throws Exception {
		db.userDao().addUserIds(Arrays.asList("100000000000002", "100000000000003"));
		assertEquals(2, db.userDao().listPending(10).size());

		db.userDao().markMissing("100000000000002");

		assertEquals("100000000000003", db.userDao().listPending(10).get(0).getId());
		assertEquals(1, db.userDao().listPending(10).size());
		assertEquals(2, db.userDao().count());
	}
}
