/*
 * Checks the launcher in three steps. Left with back during its wait, it starts nothing. A first
 * launch creates the database with the Article table and opens Login. A later launch opens Home.
 */
package com.selnotro.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import host.AppHost;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * J1: the launcher prepares the database and opens Login on a first start, Home later; left with
 * back during its wait, it opens nothing.
 */
public class FirstStartTest extends AppTestCase {

    @Test
    public void firstStartOpensLoginThenHome() throws Exception {
        ViewSplashScreen left = Robolectric.buildActivity(ViewSplashScreen.class).setup().get();
        left.onBackPressed();
        // Pending work is drained before the check, so a null result means the delayed start never
        // happens, not just that it is not yet due.
        Steps.idle();
        assertNull(shadowOf(left).getNextStartedActivity());

        Activity first = AppHost.launch();
        assertEquals(ViewLoginScreen.class, first.getClass());
        assertTrue(first.getDatabasePath("selnotro.sqlite").exists());
        assertTrue(com.selnotro.books.common.CommonUtils.tableExists("Article"));

        Activity later = AppHost.launch();
        assertEquals(ViewHomePage.class, later.getClass());
    }
}
