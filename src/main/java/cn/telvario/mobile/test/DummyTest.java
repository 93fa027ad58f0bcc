/*
 * JUnit 3 TestCase that only writes setUp, tearDown and its one test to the Android log; it
 * asserts nothing, so it passes whenever it runs.
 */
package cn.telvario.mobile.test;

import android.util.Log;

import junit.framework.TestCase;

public class DummyTest extends TestCase {

	public static final String LOG_TAG = "DummyTest";

	@Override
	protected void setUp() throws Exception {
	    super.setUp();
	    Log.i(LOG_TAG, "setUp");
	}

	@Override
	protected void tearDown() throws Exception {
	    super.tearDown();
	    Log.i(LOG_TAG, "tearDown");
	}

	public void testHoge() {
	    System.out.println("testHoge");
	    Log.i(LOG_TAG, "testHoge");
	}

}
