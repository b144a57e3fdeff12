package com.selnotro.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import host.AppHost;

import org.junit.Test;

/** J1: the launcher prepares the database and opens Login on a first start, Home later. */
public class FirstStartTest extends AppTestCase {

    @Test
    public void firstStartOpensLoginThenHome() throws Exception {
        Activity first = AppHost.launch();
        assertEquals(ViewLoginScreen.class, first.getClass());
        assertTrue(first.getDatabasePath("selnotro.sqlite").exists());
        assertTrue(com.selnotro.books.common.CommonUtils.tableExists("Article"));

        Activity later = AppHost.launch();
        assertEquals(ViewHomePage.class, later.getClass());
    }
}
