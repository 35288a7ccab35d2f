/*
 * Walks every static int constant of R's nested classes by reflection and checks, through
 * Robolectric's resources, that the name resolves to the same id under the same type and that the
 * id resolves back to the same entry name.
 */
package com.branevel.suiguo;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.res.Resources;

/**
 * The app's R.java is hand-written: every resource the build defines must carry R.java's number.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	@Test
	public void everyDefinedResourceHasTheIdOfRJava() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int checked = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			if (type.getSimpleName().equals("styleable")) continue;
			for (Field field : type.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers()) || field.getType() != int.class) continue;
				int id = field.getInt(null);
				int byName = res.getIdentifier(field.getName(), type.getSimpleName(), "com.branevel.suiguo");
				// getIdentifier answers 0 when the build defines no resource of that name and
				// type, so such constants are skipped rather than failed.
				if (byName == 0) continue;
				assertEquals(type.getSimpleName() + "/" + field.getName(), id, byName);
				assertEquals(field.getName(), res.getResourceEntryName(id));
				checked++;
			}
		}
		// Without this count the test would pass even if every lookup had been skipped.
		assertEquals(true, checked > 100);
	}
}
