package com.braverex.mobile.bms.batman.database.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import com.braverex.mobile.bms.batman.database.model.AntiTheftOperation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AntiTheftSQLiteImplTest {

	private static AntiTheftOperation op(long id, int status) {
		AntiTheftOperation op = new AntiTheftOperation();
		op.setId(id);
		op.setType(3);
		op.setChannel(1);
		op.setStatus(status);
		op.setSource("+84900000001");
		op.setReport("r" + id);
		return op;
	}

	@Test
	public void storesUpsertsListsAndRemovesOperations() {
		AntiTheftSQLiteImpl db = new AntiTheftSQLiteImpl();
		db.open(RuntimeEnvironment.getApplication());
		// Starts from an empty table so the counts below are exact.
		for (AntiTheftOperation old : db.getAllOperations()) db.removeOperation(old);

		db.insertOperation(op(1, 0));
		db.insertOperation(op(2, 1));
		db.insertOperation(op(3, 2));
		db.insertOperation(op(4, 3));
		// upsert: the same op_id updates the row instead of adding one
		db.insertOperation(op(2, 2));

		List<AntiTheftOperation> all = db.getAllOperations();
		// Four rows, because inserting op 2 a second time updated its row.
		assertEquals(4, all.size());
		assertEquals("+84900000001", all.get(0).getSource());
		assertEquals("r1", all.get(0).getReport());

		List<AntiTheftOperation> undone = db.getUndoneOperations();
		// Only status 0 counts as undone: op 1.
		assertEquals(1, undone.size());
		assertEquals(1, undone.get(0).getId());

		List<AntiTheftOperation> unreported = db.getUnreportedOperations();
		// Only status 2 counts as unreported: ops 2 (updated to 2) and 3, in id order. Statuses 1
		// and 3 are left out.
		assertEquals(2, unreported.size());
		assertEquals(2, unreported.get(0).getId());
		assertEquals(3, unreported.get(1).getId());

		// Rows are matched by id alone, since op 3 is stored with status 2 and this probe has 0.
		// The return is the number of rows removed, 0 for an unknown id.
		assertEquals(1, db.removeOperation(op(3, 0)));
		assertEquals(3, db.getAllOperations().size());
		assertEquals(0, db.removeOperation(op(99, 0)));
		db.close();
	}
}
